/*
 * Runs shell commands as root by launching su from one of two fixed system paths; haveRoot reports
 * whether either exists.
 */
package com.ixrivex.xiaozhidashuapplication;

import android.util.Log;

import java.io.File;
import java.io.OutputStream;

public class RootCmd {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su"};

    /**
     * Returns the first existing path in SU_PATHS order, or null when neither exists.
     */
    private static String suPath() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return path;
            }
        }
        return null;
    }

    public static boolean haveRoot() {
        return suPath() != null;
    }

    // 通过 su 执行命令；没有 root 时什么也不做
    public static void execRootCmd(String cmd) {
        String su = suPath();
        if (su == null) {
            return;
        }
        try {
            Process process = Runtime.getRuntime().exec(su);
            OutputStream os = process.getOutputStream();
            // The trailing exit makes the su shell end after the command, so waitFor returns.
            os.write((cmd + "\nexit\n").getBytes());
            os.flush();
            // Blocks the calling thread until su exits; the command's output is not read.
            process.waitFor();
        } catch (Exception e) {
            Log.w("RootCmd", "执行失败：" + cmd + " " + e);
        }
    }
}
