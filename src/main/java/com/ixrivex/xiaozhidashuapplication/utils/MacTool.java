/*
 * Finds a MAC address for the device by scanning its network interfaces.
 */
package com.ixrivex.xiaozhidashuapplication.utils;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.Collections;

public class MacTool {

    // 本机网卡的硬件地址，优先 wlan0，格式 aa:bb:cc:dd:ee:ff
    public static String getMac(Context context) {
        String mac = "";
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = ni.getHardwareAddress();
                // The first interface with a 6-byte address is taken; after that, only wlan0 may
                // replace it. So wlan0 wins when present, otherwise the first such interface.
                if (address == null || address.length != 6 || (!mac.isEmpty() && !ni.getName().equals("wlan0"))) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : address) {
                    // Each byte becomes two lowercase hex digits joined by colons, e.g. bytes 0A
                    // and FF give "0a:ff".
                    sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
                }
                mac = sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // "" when no interface qualifies or the lookup throws.
        return mac;
    }
}
