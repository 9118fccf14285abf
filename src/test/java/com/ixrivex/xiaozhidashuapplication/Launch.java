/*
 * Run alone with -Dtest=Launch, it starts the app with the settings copied by useStandIn and keeps
 * the main looper running, printing changes to standard output. Each round pumps the looper and
 * builds any activity the app has started. It then drops finished activities and reports each open
 * activity's loaded URL, the latest toast and the latest dialog title. It stops after -Dseconds
 * seconds.
 */
package com.ixrivex.xiaozhidashuapplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Starts the app in its host, Robolectric (not a test): mvn -q test -Dtest=Launch [-Dseconds=N]
@RunWith(RobolectricTestRunner.class)
public class Launch {
    /**
     * Last text printed for each label, so report prints a value only when it changes.
     */
    private final Map<String, String> shown = new HashMap<>();

    @Test
    public void run() throws Exception {
        TestApp.useStandIn();
        List<ActivityController<? extends Activity>> running = new ArrayList<>();
        running.add(TestApp.start());
        // Without -Dseconds the limit is 1L << 40 seconds, over 34,000 years, so the loop in
        // effect never ends; times 1000 this is about 1.1e15 ms, far from overflowing a long.
        long end = System.currentTimeMillis() + Long.getLong("seconds", 1L << 40) * 1000;
        while (System.currentTimeMillis() < end) {
            TestApp.pump();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // An intent with no component names no class to build, so it is only printed.
            if (started != null && started.getComponent() != null) {
                running.add(Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                        .asSubclass(Activity.class), started).setup());
            } else if (started != null) {
                System.out.println("[启动] " + started);
            }
            // Iterates over a copy because finished controllers are removed from running inside
            // the loop; removing from the list being iterated would throw
            // ConcurrentModificationException.
            for (ActivityController<? extends Activity> controller : new ArrayList<>(running)) {
                Activity activity = controller.get();
                String name = activity.getClass().getSimpleName();
                if (activity.isFinishing()) {
                    System.out.println("[" + name + "] 已关闭");
                    running.remove(controller);
                    controller.pause().stop().destroy();
                } else {
                    // MainActivity keeps its WebView in a static field; any other activity must
                    // have a WebView as the first child of its content view, or the cast throws.
                    WebView webView = activity instanceof MainActivity ? MainActivity.webView
                            : (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                    report("[" + name + "] 页面：", shadowOf(webView).getLastLoadedUrl());
                }
            }
            report("[提示] ", ShadowToast.getTextOfLatestToast());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            report("[对话框] ", dialog == null ? null : shadowOf(dialog).getTitle());
        }
    }

    private void report(String label, CharSequence value) {
        // Map.put returns the text stored before, so the line prints when a label is new or its
        // text differs; a null value is skipped and the stored text stays.
        if (value != null && !value.toString().equals(shown.put(label, value.toString()))) {
            System.out.println(label + value);
        }
    }
}
