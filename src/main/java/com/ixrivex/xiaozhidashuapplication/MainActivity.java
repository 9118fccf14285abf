/*
 * Runs a full-screen WebView kiosk whose start page comes from JSON config that is first copied
 * out of the app's assets. onCreate writes the app, user and para JSON files, picks the "ajd" or
 * "xzds" flavour, schedules a delayed update check, starts a local server on port 8089 and builds
 * linkURL. It then starts Timer loops: one probes whether the start page is reachable and loads it
 * or the setting page, one keeps an OkHttp websocket client connecting and sends heartbeats, and
 * one watches a shutdown flag and a request to open OpenWindowActivity. Static fields such as
 * webView, linkURL and the connection flags are shared with other classes. onDestroy cancels the
 * timers, closes both sockets, blanks the WebView and kills the process.
 */
package com.ixrivex.xiaozhidashuapplication;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixrivex.xiaozhidashuapplication.newpart.NewUtils;
import com.ixrivex.xiaozhidashuapplication.utils.MacTool;
import com.ixrivex.xiaozhidashuapplication.utils.MyLogcat;
import com.ys.rkapi.MyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.WebSocket;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements Thread.UncaughtExceptionHandler {
private UpdateManager mUpdateManager;

    /**
     * Request code for the device-admin prompt; onActivityResult matches results against it,
     * separately from the WebView file-chooser code.
     */
    private static final int REQUEST_CODE = 1;


    private static Camera camera;
    private Thread checkThread;

    protected static String urlAppserver1 = "";
    protected static String updateUrl = "";
    /**
     * Written on timer threads and read inside runnables posted to the UI thread, hence volatile.
     */
    public static volatile String linkURL = "";
    protected static String errorPageUrl = "file:///android_asset/404.html";
    public static WebView webView;

    /**
     * Gets its "?s=..&stuno=.." query appended once by addParaToURL; fpUrl gets the same query
     * plus an appname parameter.
     */
    protected static String settingPageUrl = "file:///android_asset/setting.html";
    protected static String fpUrl = "file:///android_asset/fp.html";
    /**
     * Counts taps on the transparent floating button; every fifth tap resets it and opens the
     * password dialog.
     */
    private static int clickCount;
    /**
     * Set true only when the app server's test page answers, false when a probe fails.
     */
    public static boolean canToLinkURL = false;
    /**
     * Once true, the link-check timer stops rebuilding and reloading linkURL; it is reset to false
     * when a probe fails and in onCreate and onDestroy.
     */
    public static boolean isConnectingLinkURL = false;
    /**
     * Makes a failure streak load the setting page once; the app-server branch of the link check
     * clears it on success.
     */
    public static boolean haveToSettingPage = false;
    /**
     * Set elsewhere and consumed by the checkIfRunOnMainactivity loop, which starts
     * OpenWindowActivity and clears it again.
     */
    public static boolean canOpenWindow = false;
    public static boolean canCloseWindow=false;
    private String appJsonSavePath="";
    String downloadUrl = "";
    String versionCode = "";
    String versionDes = "";
    String versionName = "";
    String apkUrl = "";

    /**
     * Flags passed to StatusBarManager.disable through reflection; disableStatusBar picks the low
     * value below JELLY_BEAN_MR1.
     */
    public static final int DISABLE_EXPAND = 0x00010000;
    public static final int DISABLE_EXPAND_LOW = 0x00000001;
    public static final int OPEN_SERVER = 1;
    public static final int NOT_OPEN_SERVER = 0;

    public static boolean haveCheckUpdate =false;
    public static boolean haveBeginUpdate = false;
    /**
     * Set by checkRunnable from the version comparison and reset to true in onDestroy.
     */
    private static boolean needToUpdate = true;
    /**
     * Local version compared as a double with the server's versionCode; for example "1.05" parses
     * to 1.05 > 1.04 and starts an update.
     */
    double version=1.04;


    public static Activity sInstance;

    public static final String TAG = "MainActivity";

    ServerManager sm=new ServerManager();
    private int notConnectCount=0;
    JsonClass jsonClass=new JsonClass();
    OkHttpWebSocket okHttpWebSocket=null;
    SetWebView setWebView=new SetWebView();
    /**
     * Target files for the copied asset JSON; appParaUserWriteToOut loops until all three exist.
     */
    File fsApp=new File(WriteToOuter.getAppJsonPath());
    File fsUser=new File(WriteToOuter.getUserJsonPath());
    File fsPara=new File(WriteToOuter.getParaJsonPath());

    /**
     * All intervals are in milliseconds: heartbeat every 10 s, websocket connect attempt and link
     * check every 1 s, update check after 1 s (10 s when offline).
     */
    int sendHeartTime=10*1000;
    int checkCanToWsURLTime=1000;
    int checkCanToLinkURLTime=1000;
    int checkUpdateDelayTime=1000;

    /**
     * Each Timer runs its tasks on its own background thread, so UI work inside the tasks goes
     * through runOnUiThread; closeTimer cancels and nulls these pairs.
     */
    Timer timerOfCheckCanToLinkURL=new Timer();
    TimerTask timerTaskOfcheckCanToLinkURL = null;

    Timer timerOfSendHeart=new Timer();
    TimerTask timerTaskOfSendHeart = null;

    Timer timerOfToWsURL=new Timer();
    TimerTask timerTaskOfToWsURL = null;

    private WVChromeClient wv = null;

    SoftKeyBoardListener softKeyBoardListener;

    WindowManager windowManager=null;

    /**
     * Lets the shutdown toast appear only once while the shutdown flag stays set.
     */
    private int shutdownCount=0;

    private void activateDeviceAdmin() {
        // Asks the user to make MyDeviceAdminReceiver a device admin; the outcome comes back to
        // onActivityResult with REQUEST_CODE and is shown as a toast.
        ComponentName mAdminComponentName = new ComponentName(this, MyDeviceAdminReceiver.class);
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mAdminComponentName);
        startActivityForResult(intent, REQUEST_CODE);
    }
    @SuppressLint("AddJavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // sInstance and the default exception handler are set before anything else, so crashes in
        // the threads started below reach uncaughtException.
        sInstance=this;
        Thread.setDefaultUncaughtExceptionHandler(this);
        // Starts the AIDLService by explicit package and action rather than by class.
        startKillSelfService();
        // The system bars are hidden before super.onCreate, again at the end of onCreate, and
        // whenever the soft keyboard shows or hides.
        hideNavigationBarStatusBarFinal();
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        //把xml文件加载进来，就是刚才我们所写的那些组件了
        setContentView(R.layout.activity_main);
        // Cleared so the link-check timer rebuilds and loads linkURL afresh.
        isConnectingLinkURL=false;
        // 获取 MyManager 实例
        MyManager myManager = MyManager.getInstance(this);

// 绑定 AIDL 服务
        myManager.bindAIDLService(this);

// 设置服务连接成功时的回调接口
        myManager.setConnectClickInterface(new MyManager.ServiceConnectedInterface() {
            @Override
            public void onConnect() {
                // 在这里处理连接成功时的逻辑
                Log.w(TAG,"回调成功=======================");
            }
        });
        // Allocates the websocket slots used by ServerSocket; onDestroy resets the index and nulls
        // the array.
        ServerSocket.webSocketArray=new WebSocket[ServerSocket.webSocketArrayLength];
        Log.w(TAG,"版本号"+Build.VERSION.SDK_INT+" 代码版本号："+Build.VERSION_CODES.M);
        // Routes audio over Bluetooth SCO; any failure here is only logged and startup continues.
        try{
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setBluetoothScoOn(true);
            audioManager.startBluetoothSco();
        }catch (Exception e){
            Log.w(TAG, "onCreate: "+"出问题了");
        }
        Log.w(TAG, "onCreate: "+"没问题" );
        Button button = findViewById(R.id.floatButton);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCount++;
                if(clickCount==5) {
                    clickCount=0;
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("输入密码");
                    final EditText input = new EditText(MainActivity.this);
                    input.setTransformationMethod(new PasswordTransformationMethod());
                    builder.setView(input);
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The typed text is compared with the password from the JSON config; a
                            // match opens system settings if something can handle that intent,
                            // then finishes this activity.
                            if (input.getText().toString().equals(jsonClass.getPassword())) {

                                Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                                if (intent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(intent);
                                }
                                finish();
                            } else {
                                Toast.makeText(MainActivity.this, "密码不正确", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });

        // Order matters: the JSON files must exist before confirmAJDOrXZDS reads them, and the
        // flavour must be set before addParaToURL appends it to fpUrl.
        appParaUserWriteToOut();
        confirmAJDOrXZDS();
        determineDelayTimeAndCheckUpdate();
        sm.Start(8089);

        AndroidBug5497Workaround.assistActivity(this);

        setSoftKeyBoardListener();
        ServerSocket.setServerSocketContext(this);
        JsonClass.setJsonClassContext(this);
        OkHttpWebSocket.setOkHttpWebSocketContext(this);

        webView = findViewById(R.id.web_view);
        WebChromeClient webChromeClient = new WebChromeClient();
        // getLinkURL fills linkURL first, so the ai_art checks at the end of onCreate and the
        // timer start delay in checkCanToLinkURL see a value.
        getLinkURL();
        checkMode();
        addParaToURL();
        checkCanToLinkURL();
        setWebView.setWebView(webView);

        // Creates okHttpWebSocket, which the link-check tasks call regStu on once they reach the
        // UI thread.
        checkCanToWsURL();
        checkIfRunOnMainactivity();

        // Non-ai_art pages first show the local fp page as a loading screen; ai_art pages at an
        // index above 0 instead get wide viewport, JavaScript and a WVChromeClient.
        if(linkURL.indexOf("ai_art")<0){
            loading();
        }
        hideNavigationBarStatusBarFinal();
        // Tells StateVariable users that onCreate has finished its setup.
        StateVariable.getInstance().initFinished=true;
        if(linkURL.indexOf("ai_art")>0) {
            WebSettings settings = webView.getSettings();
            settings.setUseWideViewPort(true);
            settings.setJavaScriptEnabled(true);
            // WVChromeClient handles file chooser requests; their results come back through
            // onActivityResult.
            wv = new WVChromeClient(this, this);
            webView.setWebChromeClient(wv);
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // 设备管理权限已获得
                Toast.makeText(this, "设备管理权限已获得", Toast.LENGTH_SHORT).show();
            } else {
                // 设备管理权限未获得
                Toast.makeText(this, "设备管理权限未获得", Toast.LENGTH_SHORT).show();
            }
        }
        // File-chooser results go to wv, which is created only in the ai_art branch of onCreate.
        if(requestCode == WVChromeClient.FILE_CHOOSER_REQUEST){
            wv.onActivityResultFileChooser(requestCode, resultCode, data);
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    /**
     * Calls the hidden StatusBarManager.disable method through reflection; every exception is
     * printed and ignored, leaving the status bar as it was.
     */
    public void disableStatusBar() {
        System.out.println("==============================================");

        Object statusBarManager = getSystemService("statusbar");
        System.out.println("==============================================11111111111111111111111");

        Method disable;
        try {
            Class<?> cls = Class.forName("android.app.StatusBarManager");
            disable = cls.getMethod("disable", int.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                disable.invoke(statusBarManager, DISABLE_EXPAND);
            } else {
                disable.invoke(statusBarManager, DISABLE_EXPAND_LOW);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startKillSelfService(){
        Intent intent = new Intent();
        intent.setPackage("com.ixrivex.xiaozhidashuapplication");
        intent.setAction("com.ixrivex.xiaozhidashuapplication.AIDLService");
        startService(intent);
    }
    /**
     * 获取当前手机的桌面Activity
     *
     * @param context
     * @return home Activity
     */
    public static String getCurrentHome(Context context) {
        // Resolves the default HOME activity and maps a few known launcher packages to readable
        // labels; any other package name is returned as is, and null comes back when no
        // activityInfo is resolved.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = context.getPackageManager().
                resolveActivity(intent, 0);

        if (resolveInfo.activityInfo == null) return null;

        if (resolveInfo.activityInfo.packageName.equals("android")) {
            return "Launcher3 (AOSP)";
        } else if (resolveInfo.activityInfo.packageName.equals("com.android.launcher3")) {
            return "Launcher3 (Google)";
        } else if (resolveInfo.activityInfo.packageName.equals("com.lge.launcher2")) {
            return "Launcher2 (LG)";
        } else if (resolveInfo.activityInfo.packageName.equals("com.sec.android.app.launcher")) {
            return "Launcher3 (Samsung)";
        } else if (resolveInfo.activityInfo.packageName.equals("com.sonyericsson.home")) {
            return "Home (Sony)";
        } else if (resolveInfo.activityInfo.packageName.equals("com.huawei.android.launcher")) {
            return "Launcher (Huawei)";
        }

        return resolveInfo.activityInfo.packageName;
    }
    /**
     * 申请成为默认launcher。
     *
     * @param context
     */
    public static void suggestSetAsDefaultLauncher(Activity context) {
        // Only launches the HOME intent; what the user then sees depends on the system's launcher
        // selection.
        Intent selector = new Intent(Intent.ACTION_MAIN);
        selector.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(selector);
    }


    private void confirmAJDOrXZDS(){
        // Re-reads the user, app and para JSON strings first; "ajd" selects ajd, and every other
        // value selects xzds.
        jsonClass.updateAppUserParaJsonString();
        switch (JsonClass.getJsonStringValueAccordingKey(JsonClass.userString, "appname")) {
            case "ajd":
                MyApplication.AJD_OR_XZDS_FINAL = "ajd";
                break;
            case "xzds":
                MyApplication.AJD_OR_XZDS_FINAL = "xzds";
                break;
            default:
                MyApplication.AJD_OR_XZDS_FINAL = "xzds";
                break;
        }
    }

    private void determineDelayTimeAndCheckUpdate(){
        // The reachability probe runs on a worker thread because Android forbids network calls on
        // the main thread. When it fails, the update check waits 10000 ms instead of 1000 ms. The
        // delay is then posted on the UI thread's Handler, and checkUpdates runs only when an
        // update URL is configured.
        new Thread(new Runnable() {
            @Override
            public void run() {
                    if(!Utils.networkConnected("http://www.baidu.com")){
                        checkUpdateDelayTime=10000;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    if(jsonClass.getUpdateUrl()!=null) {
                                        try {
                                            checkUpdates();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }, checkUpdateDelayTime);
                        }
                    });
            }
        }).start();

    }

    private void checkMode(){
        // Needs root. "develop" clears overscan, and any other mode sets a bottom overscan of -50
        // pixels, which extends the drawn area 50 pixels past the bottom edge.
        switch (JsonClass.getJsonStringValueAccordingKey(JsonClass.userString, "mode")) {
            case "develop":
                RootCmd.execRootCmd("wm overscan 0,0,0,0");
                break;
            default:
                RootCmd.execRootCmd("wm overscan 0,0,0,-50");
                break;
        }
    }

    private void appParaUserWriteToOut(){
        // Repeats the asset copy until all three files exist; a copy that throws ends the loop at
        // once, so a failing storage path cannot spin it.
        do{
                if(!jsonWriteToOut()) break;//第一次进程写入文件；写不了就不再重试

        }while(!fsApp.exists() || !fsUser.exists() || !fsPara.exists());

    }

    private void checkIfRunOnMainactivity(){
        // Starts after 2 s, ticks every 1 s and does its work on the UI thread, because it shows
        // toasts and starts activities.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // While a shutdown is in progress, "正在关机..." is shown once and only on
                        // rooted devices; shutdownCount stays at 1 afterwards.
                        if(OkHttpWebSocket.isShutDowning){
                            Log.w(TAG, "定时任务checkIfRunOnMainactivity");
                            if(shutdownCount==0){
                                if(RootCmd.haveRoot()) {
                                    Toast.makeText(MainActivity.this, "正在关机...", Toast.LENGTH_LONG).show();
                                }
                                shutdownCount=1;
                            }
                        }
                        if(canOpenWindow==true) {
                            Log.w(TAG, "定时任务checkIfRunOnMainactivity");
                            Intent intent = new Intent(MainActivity.this, OpenWindowActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            canOpenWindow=false;
                        }
                    }
                });
            }
        }, 2000, 1000);

    }




    public void onResume() {
        // WebView timers are paused in onPause and resumed here; pauseTimers acts on all WebViews
        // in the process, not just this one.
        if (webView != null) {
            webView.resumeTimers();
            webView.onResume();
        }
        super.onResume();
    }

    public void onPause() {
        // Applies the fade_out exit animation before pausing the WebView.
        overridePendingTransition(0, R.anim.fade_out);
        if (webView != null) {
            webView.pauseTimers();
            webView.onPause();
        }
        super.onPause();
    }

    public void finishSelf() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Tears down in order: clear ServerSocket slots, cancel timers, reset update flags, close
        // the server and client websockets (1001 is the going-away close code), then blank the
        // WebView before the process is killed.
        Log.w(TAG, "MainActivity的onDestroy执行了"+"0"+ServerSocket.sWebSocket);
        ServerSocket.webSocketArrayIndex=0;
        ServerSocket.webSocketArray=null;
        OpenWindowActivity.canDeleteOpenWindowActivityItem=false;

        closeTimer();

        haveCheckUpdate=false;
        haveBeginUpdate=false;
        needToUpdate=true;
        if(ServerSocket.sWebSocket!=null){
            ServerSocket.sWebSocket.close();
        }
        if(OkHttpWebSocket.oWebSocket!=null){
            OkHttpWebSocket.oWebSocket.close(1001,"MainActivity的onDestroy");
        }
        if (webView != null) {
            webView.stopLoading();
            webView.clearCache(true);
            webView.clearHistory();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            unregisterForContextMenu(webView);
        }
        if (webView != null) {
            webView.loadDataWithBaseURL(null,"", "text/html", "utf-8",null);
        }
        isConnectingLinkURL=false;
        Log.e(TAG, "onDestroy: "+android.os.Process.myPid());
        android.os.Process.killProcess(android.os.Process.myPid());
        super.onDestroy();
        stopService(new Intent(this, MyLogcat.class));

    }

    public void closeTimer(){
        // Each Timer and TimerTask is cancelled and then nulled; the null checks let repeated
        // calls pass through without effect.
        if(timerOfCheckCanToLinkURL!=null){
            timerOfCheckCanToLinkURL.cancel();
            timerOfCheckCanToLinkURL=null;
        }
        if (timerTaskOfcheckCanToLinkURL != null) {
            timerTaskOfcheckCanToLinkURL.cancel();
            timerTaskOfcheckCanToLinkURL = null;
        }

        if(timerOfSendHeart!=null){
            timerOfSendHeart.cancel();
            timerOfSendHeart=null;
        }
        if (timerTaskOfSendHeart != null) {
            timerTaskOfSendHeart.cancel();
            timerTaskOfSendHeart = null;
        }

        if(timerOfToWsURL!=null){
            timerOfToWsURL.cancel();
            timerOfToWsURL=null;
        }
        if (timerTaskOfToWsURL != null) {
            timerTaskOfToWsURL.cancel();
            timerTaskOfToWsURL = null;
        }
    }

    // 设置软键盘监听事件
    private void setSoftKeyBoardListener() {
        // Both keyboard events re-apply the bar hiding, so showing or dismissing the keyboard
        // leaves the screen immersive.
        softKeyBoardListener = new SoftKeyBoardListener(this);
        softKeyBoardListener.setOnSoftKeyBoardChangeListener(new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {//软键盘显示
                hideNavigationBarStatusBarFinal();
            }

            @Override
            public void keyBoardHide(int height) {//软键盘消失
                hideNavigationBarStatusBarFinal();
            }
        });
    }



    private void addParaToURL(){
        // s is 1 for a teacher and 0 otherwise; a teacher with stuNo 12 gives
        // setting.html?s=1&stuno=12, and fp.html also gets &appname=xzds or &appname=ajd.
        boolean isTeacher=jsonClass.isTeacher();
        int s=isTeacher?1:0;
        Log.w(TAG, "addParaToURL: "+s);
        String stuNo=jsonClass.getStuNo();
        settingPageUrl=settingPageUrl+ "?s=" +s+"&stuno="+stuNo;
        fpUrl=fpUrl+ "?s=" +s+"&stuno="+stuNo;
        switch (MyApplication.AJD_OR_XZDS_FINAL){
            case "xzds":
                fpUrl=fpUrl+"&appname="+"xzds";
                break;
            case "ajd":
                fpUrl=fpUrl+"&appname="+"ajd";
                break;
        }

    }

    public void checkCanToLinkURL(){

        // urlAppserver1 is the app server's test page, used as the reachability probe when linkURL
        // is not on the lessons host.
        urlAppserver1="http://" + jsonClass.getAppServer() + ":" + jsonClass.getServerPort() + "/test_index_teac.html";
        linkURL = getFirstPage();

        Log.w(TAG, "checkCanToLinkURL: "+getFirstPage());
        // Each tick that runs before a successful load rebuilds both URLs, because the config or
        // network may change. It probes with openStream: a linkURL on the lessons host is probed
        // directly, and any other linkURL is probed through the app server's test page. On success
        // it registers the student and loads linkURL on the UI thread. On failure it loads the
        // setting page once per failure streak, except for ai_art pages.
        timerTaskOfcheckCanToLinkURL =new TimerTask() {
            @Override
            public void run() {
                if(linkURL!=""){
                    // isConnectingLinkURL is set only inside the UI runnable, so after a success
                    // later ticks skip both rebuild and probe.
                    if (isConnectingLinkURL==false){
                        Log.w(TAG, "定时任务checkCanToLinkURL");
                        urlAppserver1="http://" + jsonClass.getAppServer() + ":" + jsonClass.getServerPort() + "/test_index_teac.html";
                        linkURL = getFirstPage();
                    }
                    if(isConnectingLinkURL==false){
                        if(linkURL.contains("lessons.vendor.example")){
                            try {
                                URL url = new URL(linkURL);
                                InputStream in = url.openStream();
                                in.close();

                                    Log.w(TAG, "run: "+linkURL);
                                    MainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        okHttpWebSocket.regStu();
                                        isConnectingLinkURL = true;
                                        webView.loadUrl(linkURL);
                                    }
                                });


                            } catch (Exception e) {
                                // A failed open of the lessons-host URL does not clear
                                // haveToSettingPage on any later success from this branch; only
                                // the app-server branch resets it.
                                canToLinkURL = false;
                                isConnectingLinkURL=false;
                                if (haveToSettingPage == false) {
                                    haveToSettingPage = true;
                                    MainActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(linkURL.indexOf("ai_art")<0){
                                                webView.loadUrl(settingPageUrl);
                                            }
                                        }
                                    });
                                }
                            }
                        } else{
                            try {
                                    URL url = new URL(urlAppserver1);
                                    InputStream in = url.openStream();
                                    in.close();
                                    // A success here marks the server reachable and re-arms the
                                    // setting-page fallback for the next failure.
                                    canToLinkURL = true;
                                    haveToSettingPage=false;
                                    MainActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            okHttpWebSocket.regStu();
                                            Log.w(TAG, "1run: "+linkURL);
                                            webView.loadUrl(linkURL);
                                            isConnectingLinkURL = true;
                                        }
                                    });


                            } catch (Exception e) {
                                canToLinkURL = false;
                                isConnectingLinkURL=false;
                                if (haveToSettingPage == false) {
                                    haveToSettingPage = true;
                                    MainActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(linkURL.indexOf("ai_art")<0){
                                                webView.loadUrl(settingPageUrl);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }
        };
        // ai_art pages start checking after 10 ms, all others after 2000 ms, then both repeat
        // every checkCanToLinkURLTime.
        int timerTime=0;
        if(linkURL.indexOf("ai_art")>0){
            timerTime=10;
        }else{
            timerTime=2000;
        }
        timerOfCheckCanToLinkURL.schedule(timerTaskOfcheckCanToLinkURL,timerTime,checkCanToLinkURLTime);
    }

    private void loading() {
        webView.loadUrl(fpUrl);
    }

    private void getLinkURL(){
        // Reads the exported app JSON, then parses assets user.txt. A parse failure throws
        // JSONException to the outer catch, which skips the linkURL assignment. Otherwise
        // getFirstPage is retried until it returns a non-empty URL.
        appJsonSavePath=WriteToOuter.getAppJsonPath();
        File file = new File(appJsonSavePath);
        try {
            FileInputStream in = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(in, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }

            bufferedReader.close();
            inputStreamReader.close();

            try {
                InputStream is = getResources().getAssets().open("user.txt");
                InputStreamReader userStreamReader = new InputStreamReader(is, "UTF-8");
                BufferedReader reader = new BufferedReader(userStreamReader);
                StringBuilder sb = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                JSONObject userJsonObject = new JSONObject(sb.toString());
                do {
                    linkURL = getFirstPage();
                } while (linkURL == "");
                System.out.println("获得了linkURL:" + linkURL);

                reader.close();
                userStreamReader.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
    }


    public String getFirstPage() {
        // Every returned URL ends with "&MAC=<device mac>&IS_ROOT=<1 or 0>".
        int i=NewUtils.isRoot()?1:0;
       String iMac="&MAC="+MacTool.getMac(this)+"&IS_ROOT="+i;
        // Teacher in dev mode: stuNo 999 gets the student dev URL and other numbers get the
        // teacher dev URL. Teacher otherwise gets the teacher URL. Students get the student dev or
        // normal URL. Integer.parseInt throws on a non-numeric stuNo.
        if (jsonClass.isTeacher()) {
            if(jsonClass.isDevMode()){
                if(Integer.parseInt(jsonClass.getStuNo())==999){
                    return jsonClass.getStuDevAppUrl()+iMac;
                }else{
                    return jsonClass.getTeacDevAppUrl()+iMac;
                }
            }else {
                return jsonClass.getTeacAppUrl()+iMac;
            }
        } else {
            if(jsonClass.isDevMode()){
                return jsonClass.getStuDevAppUrl()+iMac;
            }else {
                return jsonClass.getStuAppUrl()+iMac;
            }
        }
    }

    private boolean jsonWriteToOut() {
        // All three assets are opened before any is written, so a missing asset writes nothing;
        // any exception returns false, which stops the retry loop in appParaUserWriteToOut.
        try {
            InputStream appInputStream = getResources().getAssets().open("app.txt");
            InputStream userInputStream = getResources().getAssets().open("user.txt");
            InputStream paraInputStream = getResources().getAssets().open("para.txt");
            jsonClass.assetsJsonFileWriteToOuter(appInputStream,WriteToOuter.getAppJsonPath());
            jsonClass.assetsJsonFileWriteToOuter(userInputStream,WriteToOuter.getUserJsonPath());
            jsonClass.assetsJsonFileWriteToOuter(paraInputStream,WriteToOuter.getParaJsonPath());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void checkCanToWsURL(){
        // socketClient is called every 1000 ms after a 10 ms delay. The heartbeat task starts
        // after 2 s, repeats every 10 s and sends only while OkHttpWebSocket.isConnect is true.
        okHttpWebSocket=new OkHttpWebSocket();
        timerTaskOfToWsURL =new TimerTask() {
            @Override
            public void run() {
                okHttpWebSocket.socketClient();
            }
        };
        timerOfToWsURL.schedule(timerTaskOfToWsURL,10,checkCanToWsURLTime);
        timerTaskOfSendHeart=new TimerTask() {
            @Override
            public void run() {
                if(OkHttpWebSocket.isConnect){
                    Log.w(TAG, "定时任务sendMessagetoTech");
                    sendMessagetoTech("1","heartcheck","","1");
                }

            }
        };
        timerOfSendHeart.schedule(timerTaskOfSendHeart,2000,sendHeartTime);
    }

    public void sendMessagetoTech(String studentAccount, String type, String content,String msgID){
        // The last argument joins stuNo and msgID with a comma; for stuNo 12 and msgID "1" it is
        // "12,1".
        OkHttpWebSocket.okSendMessage(OkHttpWebSocket.oWebSocket, studentAccount, type, content, jsonClass.getStuNo()+","+msgID);
    }


    private void checkUpdates() {
        // The UpdateManager is bound to this activity, and the fetch runs on its own thread
        // because checkRunnable does network I/O.
        mUpdateManager = new UpdateManager(this);
        checkThread=new Thread(checkRunnable);
        checkThread.start();

    }
    private final Runnable checkRunnable =new Runnable() {
        @Override
        public void run() {
            try {
                // Looper.prepare lets the Toast and UpdateManager calls work on this background
                // thread, and Looper.loop at the end keeps it serving their messages.
                Looper.prepare();
                String url=jsonClass.getUpdateUrl();
                URL updateUrl = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) updateUrl.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();
                InputStream inputStream = connection.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                BufferedReader reader = new BufferedReader(inputStreamReader);
                StringBuilder responseBuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    responseBuilder.append(line);
                }
                reader.close();
                inputStreamReader.close();
                JSONObject importJsonObject = new JSONObject(responseBuilder.toString());

                // optString returns "" for a missing versionCode; parseDouble then throws
                // NumberFormatException, which the generic catch absorbs, leaving needToUpdate
                // unchanged.
                versionCode = importJsonObject.optString("versionCode");
                apkUrl = importJsonObject.optString("apkUrl");
                Toast.makeText(MainActivity.this, "当前版本为：" + version, Toast.LENGTH_SHORT).show();
                // Example: a server "1.10" parses to 1.10 > 1.04, so apkUrl goes to the
                // UpdateManager; "1.04" or lower sets needToUpdate to false.
                if (Double.parseDouble(versionCode) > version) {
                    mUpdateManager.setapkUrl(apkUrl);
                    mUpdateManager.checkUpdateInfo();
                    needToUpdate = true;

                } else {
                    needToUpdate = false;
                    Log.w(TAG, "OPEN_SERVER\u4e861");
                }

            } catch (IOException e) {
                StateVariable.getInstance().haveCheckUpdate = true;
                Log.w(TAG, "连不上更新地址后也开启了websocket");
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set after every path, success or any caught exception, so code waiting on
            // haveCheckUpdate never waits forever on a failed check.
            StateVariable.getInstance().haveCheckUpdate = true;

            Looper.loop();
        }
    };

    private void readInner() {
        try {
            FileInputStream in = openFileInput("newUpdate.Json");
            InputStreamReader inputStreamReader = new InputStreamReader(in, "UTF-8");
            char[] inputBuffer = new char[in.available()];
            inputStreamReader.read(inputBuffer);
            inputStreamReader.close();
            in.close();
            String content = new String(inputBuffer);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void releaseCamera() {
        // A no-op when no camera is held; after releasing, the field is nulled so a second call
        // returns early.
        if (camera == null) return;
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    public void onBackPressed() {
        // Back navigates the WebView history first and only leaves the activity when there is no
        // page to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        //thread 抛出的异常
        Log.w(TAG, "uncaughtException: "+"关闭ServerSocket.sWebSocket了"+ServerSocket.sWebSocket);

        if(ServerSocket.sWebSocket!=null){
            ServerSocket.sWebSocket.close();
        }
    }
    public void checkUpdate() {
        String updateJsonString = "";

//         确认版本更新
        try {
            // Fetches the update JSON from the static updateUrl; the body is read and parsed only
            // on HTTP 200, and every exception is printed and ignored.
            URL url = new URL(updateUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();

            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {

                InputStream inputStream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer buffer = new StringBuffer();
                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                reader.close();
                inputStream.close();

                updateJsonString = buffer.toString();
                JSONObject updateJsonObject = new JSONObject(updateJsonString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
