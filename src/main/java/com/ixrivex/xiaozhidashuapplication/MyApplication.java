/*
 * Application entry point that starts the MyLogcat service at process creation, so logging covers
 * the whole run.
 */
package com.ixrivex.xiaozhidashuapplication;

import android.app.Application;
import android.content.Intent;

import com.ixrivex.xiaozhidashuapplication.utils.MyLogcat;

public class MyApplication extends Application {
    public static String AJD_OR_XZDS_FINAL = "xzds";

    @Override
    public void onCreate() {
        super.onCreate();
        startService(new Intent(this, MyLogcat.class));
    }
}
