/*
 * Starts a local ClassServer and the app with the settings copied by useStandIn, waits for the
 * app's heartcheck message, then sends it teacher commands over the WebSocket. openWindow must
 * start OpenWindowActivity, whose WebView loads the given URL. closeWindow must finish that
 * activity, and shutdown must set OkHttpWebSocket.isShutDowning. The finally block stops the
 * server so ports 8080 and 8081 are free for the next test even when an assertion fails.
 */
package com.ixrivex.xiaozhidashuapplication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import classserver.ClassServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ClassSocketTest {

    @Test
    public void heartbeatAndTeacherCommands() throws Exception {
        ClassServer server = new ClassServer(8080, 8081, new File("stubs/server/www"));
        try {
            TestApp.useStandIn();
            TestApp.start();
            // The heartcheck message proves the app's socket is connected; a broadcast sent before
            // that would reach no client and the command would be lost.
            TestApp.pumpUntil(() -> server.received.stream().anyMatch(m -> m.contains("\"heartcheck\"")));

            String page = "http://127.0.0.1:8080/test_index_stu.html?w=1";
            server.broadcast("{\"type\":\"openWindow\",\"content\":\"" + page + "\"}");
            Intent[] started = new Intent[1];
            // getNextStartedActivity removes the next recorded start from the queue, so the lambda
            // keeps it in a one-element array for use after pumpUntil; a second call would not
            // return it again.
            TestApp.pumpUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
            assertEquals(OpenWindowActivity.class.getName(), started[0].getComponent().getClassName());
            // Robolectric only records the start; building the activity with the same intent runs
            // its lifecycle so its WebView exists.
            OpenWindowActivity window = Robolectric.buildActivity(OpenWindowActivity.class, started[0]).setup().get();
            WebView webView = (WebView) ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(page, shadowOf(webView).getLastLoadedUrl());

            server.broadcast("{\"type\":\"closeWindow\"}");
            TestApp.pumpUntil(window::isFinishing);
            server.broadcast("{\"type\":\"shutdown\"}");
            TestApp.pumpUntil(() -> OkHttpWebSocket.isShutDowning);
        } finally {
            server.shutdown();
        }
    }
}
