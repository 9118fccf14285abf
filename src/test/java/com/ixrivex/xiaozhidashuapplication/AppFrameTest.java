/*
 * Robolectric tests that drive MainActivity through TestApp helpers, with settings files written
 * to the external paths before start. They cover settings copying, the first page chosen from the
 * user settings, the hidden password-protected exit, the error page, hidden system bars and
 * teardown. start first writes para.json with TestApp.SERVER_DOWN so no server answers during the
 * test.
 */
package com.ixrivex.xiaozhidashuapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.ixrivex.xiaozhidashuapplication.utils.MacTool;
import com.ixrivex.xiaozhidashuapplication.utils.MyLogcat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class AppFrameTest {
    private ActivityController<MainActivity> controller;

    private MainActivity start() throws Exception {
        TestApp.write(WriteToOuter.getParaJsonPath(), TestApp.SERVER_DOWN);
        controller = TestApp.start();
        return controller.get();
    }

    /**
     * Destroys the activity unless the test already did, so timers and services do not leak into
     * the next test.
     */
    @After
    public void end() {
        if (controller != null && !controller.get().isDestroyed()) {
            controller.destroy();
        }
    }

    @Test
    public void startCopiesMissingSettingsKeepsExistingAndShowsLoadingPage() throws Exception {
        TestApp.write(WriteToOuter.getUserJsonPath(), "{\"appname\":\"ajd\",\"isTeacher\":\"1\",\"stuNo\":\"5\"}");
        // Expects the activity to register itself as the default uncaught-exception handler.
        assertSame(start(), Thread.getDefaultUncaughtExceptionHandler());
        // The para.json written before start is kept, while the missing app.json is copied from
        // assets.
        assertEquals(JsonClass.readOuter(WriteToOuter.getParaJsonPath()), TestApp.SERVER_DOWN);
        assertTrue(JsonClass.readOuter(WriteToOuter.getAppJsonPath()).contains("lesson/index_teac.html?v=1"));
        // With isTeacher "1", stuNo "5" and appname "ajd", the loading page gets s=1, stuno=5 and
        // appname=ajd.
        assertEquals("file:///android_asset/fp.html?s=1&stuno=5&appname=ajd", TestApp.page());
    }

    @Test
    public void startGoesOnWhenSettingsCannotBeWritten() throws Exception {
        // A plain file where the settings folder should be makes every settings write fail.
        new File(WriteToOuter.getAppJsonPath()).getParentFile().createNewFile();
        Timer hang = new Timer(true);
        // Watchdog that halts the JVM after 60 s, so a hanging start fails the run instead of
        // blocking it.
        hang.schedule(new TimerTask() {
            public void run() {
                Runtime.getRuntime().halt(1);
            }
        }, 60000);
        controller = TestApp.start();
        hang.cancel();
        // With no readable settings, the page falls back to s=0, an empty stuno and appname=xzds.
        assertEquals("file:///android_asset/fp.html?s=0&stuno=&appname=xzds", TestApp.page());
    }

    @Test
    public void firstPageFollowsRoleModeAndStudent999() throws Exception {
        MainActivity activity = start();
        String server = "http://127.0.0.1:1/lesson/";
        // Columns are isTeacher, mode, stuNo and the expected page. A teacher in develop mode with
        // stuNo 999 gets the student dev page, and student 3 in normal mode gets index_stu.
        String[][] cases = {{"1", "normal", "3", "index_teac.html?v=1"}, {"1", "develop", "3", "dev_teac.html?v=1"},
                {"1", "develop", "999", "dev_stu.html?v=1"}, {"0", "develop", "3", "dev_stu.html?v=1"},
                {"0", "normal", "3", "index_stu.html?v=1"}};
        for (String[] c : cases) {
            TestApp.write(WriteToOuter.getUserJsonPath(),
                    "{\"isTeacher\":\"" + c[0] + "\",\"mode\":\"" + c[1] + "\",\"stuNo\":\"" + c[2] + "\"}");
            JsonClass.updateAppUserParaJsonString();
            // The MAC and IS_ROOT query parameters follow the page with "&", and IS_ROOT is 0
            // here.
            assertEquals(server + c[3] + "&MAC=" + MacTool.getMac(activity) + "&IS_ROOT=0", activity.getFirstPage());
        }
        TestApp.write(WriteToOuter.getAppJsonPath(), "{\"stuAppUrl\":\"http://lessons.vendor.example/a?b=1\"}");
        JsonClass.updateAppUserParaJsonString();
        // An absolute stuAppUrl is used unchanged, and the extra parameters are still appended.
        assertTrue(activity.getFirstPage().startsWith("http://lessons.vendor.example/a?b=1&MAC="));
    }

    /**
     * Five clicks on the floating button should open the password dialog; the caller chooses which
     * button to press.
     */
    private AlertDialog tapFiveTimes(MainActivity activity, String password) {
        for (int i = 0; i < 5; i++) {
            activity.findViewById(R.id.floatButton).performClick();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("输入密码", shadowOf(dialog).getTitle());
        ((EditText) shadowOf(dialog).getView()).setText(password);
        return dialog;
    }

    @Test
    public void hiddenExitAsksForPassword() throws Exception {
        MainActivity activity = start();
        // A wrong password shows a toast and leaves the activity running.
        tapFiveTimes(activity, "wrong").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.pump();
        assertEquals("密码不正确", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = tapFiveTimes(activity, "");
        // Cancel closes the dialog without exiting.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.pump();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // Only the configured password finishes the activity.
        tapFiveTimes(activity, "20240901").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.pump();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadErrorShowsErrorPageAndBackGoesBack() throws Exception {
        MainActivity activity = start();
        // Simulates a failed main-page load through the client SetWebView installed.
        shadowOf(MainActivity.webView).getWebViewClient().onReceivedError(MainActivity.webView, -2, "", "http://x/");
        assertEquals("file:///android_asset/404.html", TestApp.page());
        shadowOf(MainActivity.webView).setCanGoBack(true);
        // With history available, Back navigates the WebView back instead of closing the activity.
        activity.onBackPressed();
        assertEquals(1, shadowOf(MainActivity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void barsAreHiddenOnceStarted() throws Exception {
        int flags = start().getWindow().getDecorView().getSystemUiVisibility();
        int hidden = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        assertEquals(hidden, flags & hidden);
    }

    @Test
    public void destroyStopsTimersLogcatAndProcess() throws Exception {
        MainActivity activity = start();
        // A full teardown should stop MyLogcat, clear all three timers and kill the process.
        controller.pause().stop().destroy();
        assertEquals(MyLogcat.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.timerOfCheckCanToLinkURL == null && activity.timerOfSendHeart == null
                && activity.timerOfToWsURL == null);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // Releases the camera so its state does not carry into later tests.
        MainActivity.releaseCamera();
    }
}
