/*
 * Started (never bound) service whose only job is to end the process when the user swipes the
 * app's task away.
 */
package com.ixrivex.xiaozhidashuapplication;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

// 应用的任务被移除时结束本进程，和 MainActivity.onDestroy 一样
public class KillSelfService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.w("KillSelfService", "任务被移除，结束进程");
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
