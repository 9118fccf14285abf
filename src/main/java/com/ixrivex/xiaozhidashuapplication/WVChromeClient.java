/*
 * Lets web pages open a system file chooser. onShowFileChooser keeps the page's callback and
 * starts the chooser. The activity's onActivityResult must forward to onActivityResultFileChooser,
 * which hands back at most one Uri and clears the callback.
 */
package com.ixrivex.xiaozhidashuapplication;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

// ai_art 页面的文件上传：打开文件选择器，把选中的文件交回页面
public class WVChromeClient extends WebChromeClient {
    /**
     * Must match the requestCode the activity forwards; other codes are ignored.
     */
    public static final int FILE_CHOOSER_REQUEST = 0x33;
    private final Activity activity;
    /**
     * Held between starting the chooser and its result; each callback is answered once, then
     * cleared.
     */
    private ValueCallback<Uri[]> filePathCallback;

    public WVChromeClient(Activity activity, Context context) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        filePathCallback = callback;
        try {
            activity.startActivityForResult(Intent.createChooser(params.createIntent(), "选择文件"), FILE_CHOOSER_REQUEST);
            return true;
        } catch (ActivityNotFoundException e) {
            // Returning false with no callback kept leaves the WebView to treat the request as
            // cancelled.
            filePathCallback = null;
            return false;
        }
    }

    // 取消时交回 null，页面可以再选
    public void onActivityResultFileChooser(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_REQUEST || filePathCallback == null) {
            return;
        }
        // Reads only data.getData(), so at most one file goes back even if several were picked.
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        filePathCallback = null;
    }
}
