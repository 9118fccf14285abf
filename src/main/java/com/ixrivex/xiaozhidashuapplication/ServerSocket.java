/*
 * Local WebSocket server for this app's own settings page. onMessage takes a JSON object of
 * settings and writes each key into whichever of the app, user and para files already has that
 * key. It then reloads JsonClass's cache and replies "ok" or an error text. onOpen keeps the
 * newest connection and, once webSocketArray is allocated, a ring of recent ones.
 */
package com.ixrivex.xiaozhidashuapplication;

import android.content.Context;
import android.util.Log;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Iterator;

public class ServerSocket extends WebSocketServer {
    private static final String TAG = "ServerSocket";
    public static int webSocketArrayLength = 10;
    /**
     * Null until assigned elsewhere; onOpen skips the ring while it is null.
     */
    public static WebSocket[] webSocketArray;
    public static int webSocketArrayIndex = 0;
    public static WebSocket sWebSocket;
    private static Context context;

    public ServerSocket(InetSocketAddress address) {
        super(address);
    }

    public static void setServerSocketContext(Context c) {
        context = c;
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        sWebSocket = conn;
        if (webSocketArray != null) {
            webSocketArray[webSocketArrayIndex] = conn;
            // Wraps around, so with length 10 the eleventh connection overwrites slot 0.
            webSocketArrayIndex = (webSocketArrayIndex + 1) % webSocketArrayLength;
        }
    }

    // 页面发来设置的 JSON 对象：每个键替换外部文件中的同名键
    @Override
    public void onMessage(WebSocket conn, String message) {
        try {
            JSONObject settings = new JSONObject(message);
            // Files are handled in this order; an unreadable or invalid file throws, and files
            // already rewritten before it stay rewritten.
            for (String path : new String[]{WriteToOuter.getAppJsonPath(), WriteToOuter.getUserJsonPath(), WriteToOuter.getParaJsonPath()}) {
                JSONObject file = new JSONObject(JsonClass.readOuter(path));
                boolean changed = false;
                for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (file.has(key)) {
                        file.put(key, settings.get(key));
                        changed = true;
                    }
                }
                // Files with no matching key are left untouched rather than rewritten.
                if (changed) {
                    JsonClass.writeOuter(path, new ByteArrayInputStream(file.toString().getBytes("UTF-8")));
                }
            }
            // Reloaded after all writes so getters see the new values before the page gets "ok".
            JsonClass.updateAppUserParaJsonString();
            conn.send("ok");
        } catch (JSONException | IOException e) {
            Log.w(TAG, "设置没有保存：" + e);
            conn.send("设置没有保存：" + e.getMessage());
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Log.w(TAG, "页面断开：" + reason);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        Log.w(TAG, "本机服务出错：" + ex);
    }

    @Override
    public void onStart() {
        Log.w(TAG, "本机服务已启动：" + getPort());
    }
}
