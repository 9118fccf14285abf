/*
 * Builds paths for this app's external files, all inside an "ixrivex" folder at the root of
 * external storage.
 */
package com.ixrivex.xiaozhidashuapplication;

import android.os.Environment;

import java.io.File;

// 外部存储中的设置文件
public class WriteToOuter {

    public static String outerPath(String name) {
        // Example: outerPath("app.json") gives <external storage>/ixrivex/app.json; the folder is
        // not created here.
        return new File(new File(Environment.getExternalStorageDirectory(), "ixrivex"), name).getPath();
    }

    public static String getAppJsonPath() {
        return outerPath("app.json");
    }

    public static String getUserJsonPath() {
        return outerPath("user.json");
    }

    public static String getParaJsonPath() {
        return outerPath("para.json");
    }
}
