/*
 * Resizes the activity's content view when the soft keyboard opens in full-screen mode, where the
 * system does not shrink the layout itself. assistActivity attaches a global-layout listener to
 * the first child of the content frame. On each layout pass, resizeContent compares the bottom of
 * the visible window frame with the root view height. It sets the child's height to that bottom
 * while the keyboard is up, and back to MATCH_PARENT once it closes.
 */
package com.ixrivex.xiaozhidashuapplication;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

// 全屏时软键盘弹出，内容不会自动让出位置：把内容高度调成窗口的可见高度
public class AndroidBug5497Workaround {
    /**
     * First child of android.R.id.content, so assistActivity must run after setContentView, or
     * getChildAt(0) returns nothing to resize.
     */
    private final View content;
    /**
     * Starts at 0, so the first layout pass always applies a height; after that, only changes in
     * the visible bottom trigger a new layout.
     */
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        // The instance is not stored; the anonymous listener keeps it alive through the view tree
        // observer.
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout frame = activity.findViewById(android.R.id.content);
        content = frame.getChildAt(0);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeContent();
            }
        });
    }

    private void resizeContent() {
        Rect r = new Rect();
        content.getWindowVisibleDisplayFrame(r);
        int usableHeight = r.bottom;
        if (usableHeight != usableHeightPrevious) {
            int fullHeight = content.getRootView().getHeight();
            ViewGroup.LayoutParams params = content.getLayoutParams();
            // The keyboard counts as open when it hides more than a quarter of the root. Example:
            // root 1920, visible bottom 1100 gives 820 > 480, so the height becomes 1100. A bottom
            // of 1850 gives 70, so the height stays MATCH_PARENT.
            params.height = fullHeight - usableHeight > fullHeight / 4 ? usableHeight : ViewGroup.LayoutParams.MATCH_PARENT;
            // The new height only takes effect after a fresh layout; that layout fires the
            // listener again, but the unchanged bottom stops a loop.
            content.requestLayout();
            usableHeightPrevious = usableHeight;
        }
    }
}
