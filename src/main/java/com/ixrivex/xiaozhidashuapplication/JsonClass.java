/*
 * Holds the text of the three external settings files (app, user, para) and answers lookups from
 * it. updateAppUserParaJsonString re-reads all three from the WriteToOuter paths into the static
 * strings. Every getter parses the cached text on each call, so it returns "" when a file is
 * missing, unreadable or not JSON. The readOuter, writeOuter and copy helpers are shared with
 * ServerSocket, which rewrites the files and then reloads this cache.
 */
package com.ixrivex.xiaozhidashuapplication;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// 读外部的 app、user、para 设置文件
public class JsonClass {
    /**
     * Each string is replaced whole on reload, so a reader sees either the old text or the new
     * text, never a mix.
     */
    public static volatile String appString = "";
    public static volatile String userString = "";
    public static volatile String paraString = "";
    private static Context context;

    public static void setJsonClassContext(Context c) {
        context = c;
    }

    public static void updateAppUserParaJsonString() {
        appString = readOuter(WriteToOuter.getAppJsonPath());
        userString = readOuter(WriteToOuter.getUserJsonPath());
        paraString = readOuter(WriteToOuter.getParaJsonPath());
    }

    /**
     * Any IOException, including a missing file, yields "", which later parses as invalid JSON and
     * makes lookups return "".
     */
    static String readOuter(String path) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(path)) {
            copy(in, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    static void writeOuter(String path, InputStream in) throws IOException {
        // Creates missing directories first; if that fails, FileOutputStream throws and the
        // IOException reaches the caller.
        new File(path).getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(path)) {
            copy(in, out);
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at end of stream, which ends the loop; the bytes are copied unchanged.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    // 第一次运行时把 assets 中的文件写到外部；已有的文件保留
    public static void assetsJsonFileWriteToOuter(InputStream in, String path) throws IOException {
        // try-with-resources closes the asset stream whether or not the file was written.
        try (InputStream input = in) {
            if (!new File(path).exists()) {
                writeOuter(path, input);
            }
        }
    }

    public static String getJsonStringValueAccordingKey(String json, String key) {
        try {
            // optString returns "" for an absent key; the catch covers empty or malformed text.
            return new JSONObject(json).optString(key, "");
        } catch (Exception e) {
            return "";
        }
    }

    // 以 http 开头的原样使用，其余是班级服务器上的路径
    private static String appUrl(String key) {
        String value = getJsonStringValueAccordingKey(appString, key);
        return value.startsWith("http") ? value : "http://" + getAppServer() + ":" + getServerPort() + "/" + value;
    }

    public static String getPassword() {
        return getJsonStringValueAccordingKey(userString, "password");
    }

    public static boolean isTeacher() {
        // Only the exact string "1" counts as a teacher; a missing key gives "" and so false.
        return getJsonStringValueAccordingKey(userString, "isTeacher").equals("1");
    }

    public static boolean isDevMode() {
        return getJsonStringValueAccordingKey(userString, "mode").equals("develop");
    }

    public static String getStuNo() {
        return getJsonStringValueAccordingKey(userString, "stuNo");
    }

    public static String getAppServer() {
        return getJsonStringValueAccordingKey(paraString, "appServer");
    }

    public static String getServerPort() {
        return getJsonStringValueAccordingKey(paraString, "serverPort");
    }

    public static String getWsPort() {
        return getJsonStringValueAccordingKey(paraString, "wsPort");
    }

    public static String getTeacAppUrl() {
        return appUrl("teacAppUrl");
    }

    public static String getStuAppUrl() {
        return appUrl("stuAppUrl");
    }

    public static String getTeacDevAppUrl() {
        return appUrl("teacDevAppUrl");
    }

    public static String getStuDevAppUrl() {
        return appUrl("stuDevAppUrl");
    }

    public static String getUpdateUrl() {
        return appUrl("updateUrl");
    }
}
