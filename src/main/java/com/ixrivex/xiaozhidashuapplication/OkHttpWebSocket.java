/*
 * Keeps one client WebSocket to the classroom server at appServer:wsPort and turns its messages
 * into shared flags. socketClient opens a connection unless one is open or pending. OkHttp's
 * listener callbacks update the static isConnect/connecting/oWebSocket state, and lost resets it
 * so the next call retries. Incoming openWindow, closeWindow and shutdown messages set fields that
 * MainActivity and OpenWindowActivity poll, or run a root shutdown. regStu and okSendMessage send
 * JSON over the current socket.
 */
package com.ixrivex.xiaozhidashuapplication;

import android.content.Context;
import android.util.Log;

import com.ixrivex.xiaozhidashuapplication.utils.MacTool;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

// 与班级（教师）服务器的 WebSocket 连接
public class OkHttpWebSocket {
    private static final String TAG = "OkHttpWebSocket";
    /**
     * isConnect, connecting and oWebSocket are written from OkHttp's callback threads and read
     * from the caller's thread, hence volatile.
     */
    public static volatile boolean isConnect = false;
    public static volatile boolean isShutDowning = false;
    public static volatile WebSocket oWebSocket = null;
    private static volatile boolean connecting = false;
    /**
     * One shared client for all connection attempts, so repeated retries reuse its thread pools.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static Context context;

    public static void setOkHttpWebSocketContext(Context c) {
        context = c;
    }

    // MainActivity 每秒调用：没有连接、也没有正在连接时，连接设置中的服务器
    public void socketClient() {
        if (isConnect || connecting) {
            return;
        }
        // Marked before the asynchronous connect so the next per-second call does not start a
        // second attempt while this one is pending.
        connecting = true;
        Request request = new Request.Builder()
                .url("ws://" + JsonClass.getAppServer() + ":" + JsonClass.getWsPort()).build();
        client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                Log.w(TAG, "已连接班级服务器");
                oWebSocket = webSocket;
                isConnect = true;
                connecting = false;
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                onTeacherMessage(text);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                lost(webSocket);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                Log.w(TAG, "连接班级服务器失败：" + t);
                lost(webSocket);
            }
        });
    }

    private static void lost(WebSocket webSocket) {
        // A close or failure from an older socket is ignored once a newer one is recorded. A
        // failure before onOpen finds oWebSocket null, clears connecting and lets the next tick
        // retry.
        if (oWebSocket == webSocket || oWebSocket == null) {
            oWebSocket = null;
            isConnect = false;
            connecting = false;
        }
    }

    private static void onTeacherMessage(String text) {
        Log.w(TAG, "收到：" + text);
        try {
            JSONObject message = new JSONObject(text);
            // optString gives "" for a missing type, and unknown types fall through without
            // action.
            switch (message.optString("type")) {
                case "openWindow":
                    // The URL is stored before the flag is raised, so whoever reacts to
                    // canOpenWindow finds the page address already set.
                    OpenWindowActivity.pageUrl = message.optString("content");
                    MainActivity.canOpenWindow = true;
                    break;
                case "closeWindow":
                    MainActivity.canCloseWindow = true;
                    break;
                case "shutdown":
                    isShutDowning = true;
                    // Through su only; on a device without su this does nothing beyond setting
                    // isShutDowning.
                    RootCmd.execRootCmd("reboot -p");
                    break;
            }
        } catch (JSONException e) {
            Log.w(TAG, "消息格式不正确：" + text);
        }
    }

    // 向班级服务器登记本学生
    public void regStu() {
        String stuNo = JsonClass.getStuNo();
        // Sends this device's MAC address as content and "<stuNo>,0" as msgID, e.g. stuNo "5"
        // gives "5,0". When not connected, oWebSocket is null and nothing is sent.
        okSendMessage(oWebSocket, stuNo, "regStu", MacTool.getMac(context), stuNo + ",0");
    }

    public static void okSendMessage(WebSocket webSocket, String studentAccount, String type, String content, String msgID) {
        // Quietly drops the message when there is no socket, so callers need not check the
        // connection first.
        if (webSocket == null) {
            return;
        }
        JSONObject message = new JSONObject();
        try {
            message.put("studentAccount", studentAccount);
            message.put("type", type);
            message.put("content", content);
            message.put("msgID", msgID);
        } catch (JSONException e) {
            return;
        }
        webSocket.send(message.toString());
    }
}
