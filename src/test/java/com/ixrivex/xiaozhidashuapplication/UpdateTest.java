/*
 * Tests the app's update check against a local ClassServer. With the stubs/server/www folder, the
 * app must show a dialog, download the APK when the positive button is clicked and start the
 * package installer on the downloaded file. With a folder whose update.json names version 1.04, no
 * dialog may appear. Each test first waits for a fixed toast mentioning 1.04, and end stops the
 * server.
 */
package com.ixrivex.xiaozhidashuapplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import classserver.ClassServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private ClassServer server;

    private void start(File folder) throws Exception {
        server = new ClassServer(8080, 8081, folder);
        TestApp.useStandIn();
        TestApp.start();
        // The toast text must match exactly, including the full-width colon.
        TestApp.pumpUntil(() -> "当前版本为：1.04".equals(ShadowToast.getTextOfLatestToast()));
    }

    @After
    public void end() throws Exception {
        server.shutdown();
    }

    @Test
    public void newerVersionAsksDownloadsApkAndStartsInstaller() throws Exception {
        start(new File("stubs/server/www"));
        TestApp.pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's title must match this text exactly before its positive button is clicked.
        assertEquals("发现新版本", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        TestApp.pumpUntil(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The file the install intent points at must hold exactly the bytes of app.apk served over
        // HTTP, so a partial download fails here.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/www/app.apk").toPath()),
                Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
    }

    @Test
    public void sameVersionAsksNothing() throws Exception {
        // A fresh temporary folder holds only update.json, so a request for app.apk would get a
        // 404.
        File folder = Files.createTempDirectory("update").toFile();
        // versionCode 1.04 matches the version in the toast the test waits for, so the app must
        // not offer an update.
        TestApp.write(new File(folder, "update.json").getPath(), "{\"versionCode\":\"1.04\",\"apkUrl\":\"app.apk\"}");
        start(folder);
        // Ten pumps, about one second each of looper and wall time, give the check time to show a
        // dialog if it were going to.
        for (int i = 0; i < 10; i++) {
            TestApp.pump();
        }
        // Robolectric resets its shadow state between tests, so a dialog from the other test
        // cannot show up here.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
