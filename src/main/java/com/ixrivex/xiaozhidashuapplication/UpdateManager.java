/*
 * Asks the user whether to update and, if they accept, downloads the APK from apkUrl to update.apk
 * in the external settings directory. checkUpdateInfo only shows the dialog; downloadApk streams
 * the file on a background thread with a horizontal progress dialog. It then posts back to the
 * thread that created the Handler to open the package installer or show a failure toast. setapkUrl
 * must be called before the user accepts.
 */
package com.ixrivex.xiaozhidashuapplication;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// 询问是否更新，下载新的 apk 并打开安装程序
public class UpdateManager {
    private static final String TAG = "UpdateManager";
    private final Context context;
    /**
     * "" until setapkUrl runs; new URL("") then throws MalformedURLException, an IOException, so
     * the download ends in the failure toast.
     */
    private String apkUrl = "";

    public UpdateManager(Context context) {
        this.context = context;
    }

    public void setapkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public void checkUpdateInfo() {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage("是否现在更新？")
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs on the dialog's thread, which is where downloadApk's Handler is
                        // created and where its posted results run.
                        downloadApk();
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    private void downloadApk() {
        final ProgressDialog progress = new ProgressDialog(context);
        progress.setTitle("正在下载新版本");
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable, so the dialog stays until the download thread dismisses it on success or
        // failure.
        progress.setCancelable(false);
        progress.show();
        final Handler handler = new Handler();
        // A previous update.apk at this path is overwritten.
        final File apk = new File(WriteToOuter.outerPath("update.apk"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(apkUrl).openConnection();
                    // The bar's maximum is the server-reported length, and each chunk written
                    // advances it by its byte count.
                    progress.setMax(connection.getContentLength());
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                            progress.incrementProgressBy(n);
                        }
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progress.dismiss();
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // Points the installer at the downloaded file; NEW_TASK lets the
                            // launch work when the context is not an activity.
                            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    });
                } catch (final IOException e) {
                    Log.w(TAG, "下载失败：" + e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progress.dismiss();
                            Toast.makeText(context, "下载失败，请稍后再试", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }
}
