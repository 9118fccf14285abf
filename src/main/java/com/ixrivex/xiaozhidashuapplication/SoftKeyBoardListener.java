/*
 * Watches the decor view's visible height on every layout pass and reports a soft-keyboard show or
 * hide when it moves by more than 200 px from the last reported height.
 */
package com.ixrivex.xiaozhidashuapplication;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

// 窗口可见高度变化超过阈值时，告知软键盘显示或隐藏
public class SoftKeyBoardListener {
    private static final int THRESHOLD = 200;
    /**
     * 0 means no baseline yet; the first layout pass only records the height.
     */
    private int visibleHeight;
    private OnSoftKeyBoardChangeListener listener;

    public SoftKeyBoardListener(Activity activity) {
        final View rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int height = r.height();
                if (visibleHeight == 0) {
                    visibleHeight = height;
                } else if (listener != null && Math.abs(visibleHeight - height) > THRESHOLD) {
                    if (height < visibleHeight) {
                        // Example: baseline 1800, now 1000, so keyBoardShow(800) runs and the
                        // baseline becomes 1000. Returning to 1800 then gives keyBoardHide(800).
                        listener.keyBoardShow(visibleHeight - height);
                    } else {
                        listener.keyBoardHide(height - visibleHeight);
                    }
                    visibleHeight = height;
                }
            }
        });
    }

    public void setOnSoftKeyBoardChangeListener(OnSoftKeyBoardChangeListener listener) {
        this.listener = listener;
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
