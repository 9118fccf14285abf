/*
 * Probes whether an HTTP(S) URL answers.
 */
package com.ixrivex.xiaozhidashuapplication;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utils {

    // 地址能否在几秒内应答
    public static boolean networkConnected(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            // Any response code, even 404 or 500, counts as reachable. Only an IOException, such
            // as a 3 s connect or read timeout, gives false, so a call can take about 6 s.
            connection.getResponseCode();
            connection.disconnect();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
