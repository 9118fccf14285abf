package com.ixrivex.xiaozhidashuapplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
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

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Starts the app in its host, Robolectric (not a test): mvn -q test -Dtest=Launch [-Dseconds=N].
 * Copies stubs/config/*.json to the outer files, starts the launcher activity, creates each activity
 * of this app that the app starts, and prints each page loaded, each toast and each dialog title.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void run() throws Exception {
        for (String[] file : new String[][]{{"app", WriteToOuter.getAppJsonPath()},
                {"user", WriteToOuter.getUserJsonPath()}, {"para", WriteToOuter.getParaJsonPath()}}) {
            new File(file[1]).getParentFile().mkdirs();
            Files.copy(new File("stubs/config/" + file[0] + ".json").toPath(), new File(file[1]).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<ActivityController<? extends Activity>> running = new ArrayList<>();
        running.add(Robolectric.buildActivity(MainActivity.class, launcher).setup());
        Map<Object, String> shown = new HashMap<>();
        long end = System.currentTimeMillis() + Long.getLong("seconds", Long.MAX_VALUE / 2000) * 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && started.getComponent() != null
                    && started.getComponent().getPackageName().equals(app.getPackageName())) {
                Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                running.add(Robolectric.buildActivity(type, started).setup());
            } else if (started != null) {
                System.out.println("[启动] " + started);
            }
            for (ActivityController<? extends Activity> controller : new ArrayList<>(running)) {
                Activity activity = controller.get();
                String name = activity.getClass().getSimpleName();
                if (activity.isFinishing()) {
                    System.out.println("[" + name + "] 已关闭");
                    running.remove(controller);
                    controller.pause().stop().destroy();
                    continue;
                }
                WebView webView = findWebView(activity.getWindow().getDecorView());
                if (webView != null) {
                    report(shown, activity, "[" + name + "] 页面：", shadowOf(webView).getLastLoadedUrl());
                }
            }
            report(shown, "toast", "[提示] ", ShadowToast.getTextOfLatestToast());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            report(shown, "dialog", "[对话框] ", dialog == null ? null : shadowOf(dialog).getTitle());
        }
    }

    private static void report(Map<Object, String> shown, Object key, String label, CharSequence value) {
        if (value != null && !Objects.equals(shown.put(key, value.toString()), value.toString())) {
            System.out.println(label + value);
        }
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
