/*
 * Helpers shared by the tests: they write the outer settings files, start MainActivity with the
 * launcher intent after resetting its static fields, and run the main looper. pump advances the
 * looper clock by 100 ms, then sleeps 100 ms so work on other threads, such as socket replies, has
 * real time to arrive. pumpUntil repeats pump until a condition holds, and fails the test if it
 * never does.
 */
package com.ixrivex.xiaozhidashuapplication;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

// Test helper: outer settings files, MainActivity started as the launcher starts it, the main looper pumped with the clock
class TestApp {
    /**
     * Parameters naming port 1 on the loopback for both HTTP and WebSocket; the tests write them
     * when the class server must be out of reach, and the setting page then appears.
     */
    static final String SERVER_DOWN = "{\"appServer\":\"127.0.0.1\",\"serverPort\":\"1\",\"wsPort\":\"1\"}";

    static void write(String path, String json) throws IOException {
        JsonClass.writeOuter(path, new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
    }

    // the settings of stubs/config: the class server stand-in on 127.0.0.1
    static void useStandIn() throws IOException {
        // Each outer file is filled from the file of the same name in stubs/config, so all three
        // must exist there under those names.
        for (String path : new String[]{WriteToOuter.getAppJsonPath(), WriteToOuter.getUserJsonPath(), WriteToOuter.getParaJsonPath()}) {
            write(path, JsonClass.readOuter("stubs/config/" + new File(path).getName()));
        }
    }

    // the same JVM runs several starts: reset what a new process would start with
    static ActivityController<MainActivity> start() {
        MainActivity.settingPageUrl = "file:///android_asset/setting.html";
        MainActivity.fpUrl = "file:///android_asset/fp.html";
        MainActivity.haveToSettingPage = false;
        Application app = RuntimeEnvironment.getApplication();
        // setup runs create, start and resume, so MainActivity's start-up work has begun when this
        // returns.
        return Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
    }

    static void pumpUntil(BooleanSupplier done) throws InterruptedException {
        boolean reached = done.getAsBoolean();
        // At most 200 rounds, about 20 s of looper time plus 20 s of wall time; the condition is
        // checked once before the first round, so a condition already true costs no pump.
        for (int i = 0; i < 200 && !reached; i++) {
            pump();
            reached = done.getAsBoolean();
        }
        assertTrue(reached);
    }

    static void pump() throws InterruptedException {
        // idleFor runs every task due within the next 100 ms of the paused main looper clock, so
        // delayed posts fire without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(100);
    }

    static String page() {
        return shadowOf(MainActivity.webView).getLastLoadedUrl();
    }
}
