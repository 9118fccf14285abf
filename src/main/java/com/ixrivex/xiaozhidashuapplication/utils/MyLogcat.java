/*
 * Service that, while running, keeps a logcat child process writing this process's log lines to
 * log.txt in the external settings folder. It is stopped when MainActivity is destroyed.
 */
package com.ixrivex.xiaozhidashuapplication.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ixrivex.xiaozhidashuapplication.WriteToOuter;

import java.io.IOException;

// 运行期间把本应用的日志（logcat -f）记到外部文件旁边的 log.txt
public class MyLogcat extends Service {
    private static final String TAG = "MyLogcat";
    /**
     * Null when exec failed, which onDestroy checks before killing it.
     */
    private Process logcat;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String log = WriteToOuter.outerPath("log.txt");
        try {
            logcat = Runtime.getRuntime().exec(new String[]{"logcat", "-f", log,
                    "--pid=" + android.os.Process.myPid()});
        } catch (IOException e) {
            Log.w(TAG, "日志记录没有启动：" + e);
        }
    }

    @Override
    public void onDestroy() {
        if (logcat != null) {
            logcat.destroy();
        }
        super.onDestroy();
    }
}
