/*
 * Base activity that hides the status and navigation bars for immersive full-screen pages;
 * subclasses call the helper before super.onCreate.
 */
package com.ixrivex.xiaozhidashuapplication;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

public class BaseActivity extends Activity {

    // 隐藏状态栏和导航栏，触碰屏幕边缘时只短暂出现
    public void hideNavigationBarStatusBarFinal() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The LAYOUT_* flags lay content out as if the bars were absent, so the page does not jump
        // when a bar briefly reappears.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
