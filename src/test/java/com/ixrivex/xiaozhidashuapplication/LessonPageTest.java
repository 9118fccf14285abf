/*
 * Covers start-up with the class server up and with it down. Up, the app must load the lesson page
 * with role, MAC and IS_ROOT parameters and send a regStu message. Down, it must load the bundled
 * setting page only once. It must also reject bad input sent to its WebSocket on port 8089 and
 * save valid settings, which the next probe then uses to reach a server started meanwhile. end
 * destroys the activity and stops any server after each test.
 */
package com.ixrivex.xiaozhidashuapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ixrivex.xiaozhidashuapplication.utils.MacTool;

import classserver.ClassServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

@RunWith(RobolectricTestRunner.class)
public class LessonPageTest {
    private ActivityController<MainActivity> controller;
    private ClassServer server;

    @After
    public void end() throws Exception {
        controller.destroy();
        if (server != null) {
            server.shutdown();
        }
    }

    @Test
    public void serverUpRegistersStudentAndLoadsLessonPage() throws Exception {
        server = new ClassServer(8080, 8081, new File("stubs/server/www"));
        TestApp.useStandIn();
        controller = TestApp.start();
        TestApp.pumpUntil(() -> TestApp.page().startsWith("http"));
        // The page must equal this URL exactly, with the parameters in this order and the MAC as
        // MacTool reports it for this activity.
        assertEquals("http://127.0.0.1:8080/test_index_stu.html?role=stu&MAC=" + MacTool.getMac(controller.get())
                + "&IS_ROOT=0", TestApp.page());
        TestApp.pumpUntil(() -> server.received.stream().anyMatch(m -> m.contains("\"regStu\"")));
    }

    @Test
    public void serverDownShowsSettingPageOnceAndSavedSettingsReachTheNextProbe() throws Exception {
        TestApp.write(WriteToOuter.getParaJsonPath(), TestApp.SERVER_DOWN);
        controller = TestApp.start();
        TestApp.pumpUntil(() -> TestApp.page().equals("file:///android_asset/setting.html?s=0&stuno=1"));
        // Replacing the page and then pumping 25 times, about 2.5 s of looper time and 2.5 s of
        // wall time, shows the app does not load the setting page again by itself.
        MainActivity.webView.loadUrl("about:blank");
        for (int i = 0; i < 25; i++) {
            TestApp.pump();
        }
        assertEquals("the setting page is not reloaded", "about:blank", TestApp.page());

        BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        // Connects to the app's WebSocket the way the setting page would; each answer the app
        // sends goes into the queue.
        WebSocket page = new OkHttpClient().newWebSocket(new Request.Builder().url("ws://127.0.0.1:8089").build(),
                new WebSocketListener() {
                    public void onMessage(WebSocket webSocket, String text) {
                        answers.add(text);
                    }
                });
        page.send("not json");
        // A message that is not JSON must get an answer other than ok, or none within 5 seconds,
        // since a null poll also passes; the saved parameters file must still hold SERVER_DOWN.
        assertNotEquals("ok", answers.poll(5, TimeUnit.SECONDS));
        assertEquals(TestApp.SERVER_DOWN, JsonClass.readOuter(WriteToOuter.getParaJsonPath()));

        // The server starts only now, so the probe that follows the saved settings can reach it.
        server = new ClassServer(8080, 8081, new File("stubs/server/www"));
        // Valid settings must be answered with ok, the student number must be readable through
        // JsonClass and written to the user file, and the app must then load the lesson page from
        // the server given.
        page.send("{\"appServer\":\"127.0.0.1\",\"serverPort\":\"8080\",\"stuNo\":\"7\"}");
        assertEquals("ok", answers.poll(5, TimeUnit.SECONDS));
        assertEquals("7", JsonClass.getStuNo());
        assertTrue(JsonClass.readOuter(WriteToOuter.getUserJsonPath()).contains("\"stuNo\":\"7\""));
        TestApp.pumpUntil(() -> TestApp.page().startsWith("http://127.0.0.1:8080/lesson/index_stu.html"));
    }
}
