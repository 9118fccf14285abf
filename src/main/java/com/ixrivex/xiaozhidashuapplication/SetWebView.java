/*
 * Applies the WebView settings the app's pages rely on and sends a failed main-page load to
 * MainActivity's error page.
 */
package com.ixrivex.xiaozhidashuapplication;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SetWebView {

    public void setWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        // JavaScript, DOM storage and file access are enabled so local asset pages can run and
        // read other files.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        // 有了 WebViewClient，链接就在本视图中打开
        webView.setWebViewClient(new WebViewClient() {
            // 只在主页面加载失败时调用（新系统经 onReceivedError(WebView, WebResourceRequest, WebResourceError) 转来）
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.loadUrl(MainActivity.errorPageUrl);
            }
        });
    }
}
