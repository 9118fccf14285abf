/*
 * Full-screen WebView showing the page the teacher's openWindow message set in pageUrl. While
 * open, it polls MainActivity.canCloseWindow every 500 ms and finishes when the flag is raised.
 */
package com.ixrivex.xiaozhidashuapplication;

import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;

// 教师的 openWindow 命令打开的全屏页面窗口；closeWindow 时关闭
public class OpenWindowActivity extends BaseActivity {
    public static volatile String pageUrl = "";
    public static boolean canDeleteOpenWindowActivityItem = false;
    private final Handler handler = new Handler();
    private WebView webView;

    private final Runnable checkClose = new Runnable() {
        @Override
        public void run() {
            if (MainActivity.canCloseWindow) {
                // The flag is cleared before finishing, so one closeWindow message closes one
                // window and is not seen again.
                MainActivity.canCloseWindow = false;
                finish();
            } else {
                // Re-posts itself to keep polling until a close is requested.
                handler.postDelayed(this, 500);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hideNavigationBarStatusBarFinal();
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        new SetWebView().setWebView(webView);
        webView.loadUrl(pageUrl);
        handler.postDelayed(checkClose, 500);
    }

    @Override
    protected void onDestroy() {
        // Stops the poll so a destroyed activity does not keep rescheduling or consuming a later
        // close request.
        handler.removeCallbacks(checkClose);
        webView.destroy();
        super.onDestroy();
    }
}
