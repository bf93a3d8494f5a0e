/*
 * Runs the game as a web page in a full-screen WebView and connects it to native Android features.
 * onCreate sets up the window, starts the splash animation chain and configures the WebView, all
 * synchronously. When the logo fade-in ends, initAll reads the bundled file list and picks the
 * release or debug start URL. An update check then fetches serverlist.json from the same directory
 * as the page, and the result decides one of three outcomes: load the page, offer a newer APK, or
 * open the network-settings dialog. While the page runs, requests whose path, minus
 * serverRootPath, is a key in the bundled list are answered from assets. JavaScript reaches native
 * code through PlatformClass.callJava, and permission results are sent back through
 * JSBridge.callJs.
 */
package com.drarorex.popx;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.PermissionRequest;
import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollazo.push.utils.PushSDkLoger;
import com.drarorex.skyfield.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implementing PermissionCallbacks lets the results that onRequestPermissionsResult forwards to
 * EasyPermissions arrive in onPermissionsGranted and onPermissionsDenied, keyed by request code.
 */
public class MainActivity extends Activity implements
        EasyPermissions.PermissionCallbacks {

    /**
     * Asset subfolder that holds filelist.json and every file served locally; an intercepted
     * request maps to the asset path cacheDir + "/" + basePath.
     */
    static String cacheDir = "bundle";
    public static String getAccountId = "";
    public static String getLoginType = "";
    public static String getToken = "";

    private static int REQUEST_CODE = 1002;
    boolean isLoad = false;
    boolean isExit = false;
    /**
     * Directory part of the current game URL's path, including the trailing slash. It is set by
     * initEngine or initEngineDebugEnd and is removed from each request path before the cache
     * lookup.
     */
    static String serverRootPath = "";
    private String gameOrigin = null;
    /**
     * Parsed filelist.json, of which only the keys are used, through isCache. It stays null if the
     * asset is missing or is not valid JSON, and then nothing is served from assets.
     */
    JSONObject cacheFiles = null;

    public WebView webView = null;

    /**
     * Selects initEngineDebug over initEngine in initAll and onActivityResult, and is written into
     * the page as window.isPpDebug (true or false).
     */
    public static boolean isDebug;
    public static boolean isGuangTestLocal; // 本地起的服务，使用热更服务指向，特殊测试时使用
    public static boolean isHuruiTestLocal; // 本地起的服务，使用当前服务指向。
    /**
     * Copied into JSBridge.isTestServer during onCreate.
     */
    public static boolean isTestServer;
    /**
     * Switches both the release start URL and the version-list URL used by the debug picker to
     * their alternate hosts.
     */
    public static boolean isXXF;

    public static boolean bNewBie = false;
    public static final int AR_CHECK_UPDATE = 1;
    /**
     * The four values are distinct, so setAnimationListener can tell from its type argument which
     * animation has just ended and start the next step.
     */
    private final int LOGO_FADE_IN_ANIMATION_END = 1;
    private final int LOGO_FADE_OUT_ANIMATION_END = 2;
    private final int GAME_TIPS_FADE_IN_ANIMATION_END = 3;
    private final int GAME_TIPS_FADE_OUT_ANIMATION_END = 4;
    /**
     * Request code for the settings screen that settingNetwork opens; onActivityResult matches it
     * and then retries loading the game.
     */
    public static int NET_REQUEST_CODE = 1007;
    private ImageView drarorex_game_logo;
    private ImageView drarorex_game_tips;
    private NetWorkStateReceiver netWorkStateReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // YouMeVoiceMgr is pre-initialised even before super.onCreate, and it is uninitialised
        // again in onDestroy.
        YouMeVoiceMgr.getInstance().preInit(this);
        super.onCreate(savedInstanceState);

        // Runs before the task-root check, so the extras are logged even when this instance closes
        // straight away.
        handleIntent(getIntent());

        // A second instance closes here before it sets JSBridge.mMainActivity or registers a
        // receiver, so the static bridge references keep pointing at the root instance.
        if (!isTaskRoot()) { //判断该Activity是不是任务空间的源Activity
            finish();
            return;//finish()之后该活动会继续执行后面的代码，加return避免可能的exception
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉Activity上面的标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideSystemUI();
        // Code in this file also reads JSBridge.mMainActivity for assets and strings inside the
        // WebView clients, so it must be set before any page loads.
        JSBridge.mMainActivity = this;
        JSBridge.isTestServer = isTestServer;
        FireStoreHLControl.mainActivity = this;
        // The layout must be set before lodingAni and initWebView, because both look up views by
        // id.
        setContentView(R.layout.main_activity);
        // The animation chain ends in initAll, which uses webView; initWebView runs synchronously
        // right after this, long before the 200 ms fade-in ends.
        lodingAni();
        initWebView();

        // 注册网络状态监听
        netWorkStateReceiver = new NetWorkStateReceiver();
        // The receiver gets a reference to this activity; it is unregistered in onDestroy.
        netWorkStateReceiver.activity = this;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkStateReceiver, intentFilter);

        Uri data = getIntent().getData();
        if (data != null) {
            String showAr = data.getQueryParameter("id");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to the already running instance are logged the same way as the launch
        // intent.
        handleIntent(intent);

    }

    /**
     * Logs each extra's key and value. It returns early with a log line when the intent or its
     * extras are null, and it changes no state.
     */
    public void handleIntent(Intent intent) {
        PushSDkLoger.d("pushLog", "点击通知栏进入acivity extras 为自定参数");
        if (intent == null) {
            PushSDkLoger.d("pushLog", "intent null");
            return;
        }

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            PushSDkLoger.d("pushLog", "extras null");
            return;
        }

        Set<String> set = bundle.keySet();
        for (String key : set) {
            PushSDkLoger.d("pushLog", "msg key: " + key + " value: " + bundle.get(key));
        }

    }

    /**
     * The file list must be loaded before the start URL so the interceptors can serve cached files
     * from the first request. This runs once, when the logo fade-in ends.
     */
    private void initAll() {
        listAssets(cacheDir);
        if (isDebug) {
            initEngineDebug();
        } else {
            initEngine();
        }
    }

    private void initWebView() {
        webView = findViewById(R.id.mywebview);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (gameOrigin != null && gameOrigin.equalsIgnoreCase(originOf(url))) {
                    view.loadUrl(url);// 游戏自己的网页重定向时由应用程序接管加载
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));// 其他网站交给浏览器，不能调用 PlatformClass
                }
                return true;
            }

            /***
             * 拦截链接，并替换本地静态资源
             */
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

                // The WebResourceRequest overload is called only on API 21 and later, so on older
                // devices every request goes to the network.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    // For example, a path of "/a/b/js/main.js" with root "/a/b/" becomes
                    // "js/main.js". That string is both the key looked up in filelist.json and the
                    // asset path bundle/js/main.js. Note that String.replace removes every
                    // occurrence of the root, not only a leading one.
                    String basePath = request.getUrl().getPath().replace(serverRootPath, "");

                    if (isCache(basePath)) {

                        try {
                            Log.d("Interceptor", "local:" + basePath);
                            // The MIME type comes from the file extension. If the asset cannot be
                            // opened, the IOException is printed and the request falls through to
                            // the network.
                            InputStream ims = JSBridge.mMainActivity.getAssets().open(cacheDir + "/" + basePath);
                            return new WebResourceResponse(
                                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(basePath)),
                                    "UTF-8",
                                    ims);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The default implementation returns null, which makes the WebView load the
                // resource normally.
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Sets page globals before scripts run: window.isOnAndroid, window.isOversea,
                // window.staChannel (the channel resource wrapped in single quotes) and
                // window.isPpDebug as a bare true or false literal.
                String channel_info = JSBridge.mMainActivity.getString(R.string.drarorex_channel_info);
                //配置标识  自己资源打包 本地测试，服务器测试和测试，正式区分
                webView.loadUrl("javascript:" +
                        "window.isOnAndroid=true;" +
                        "window.isOversea=true;" +
                        "window.staChannel='" + channel_info + "'; " +
                        "window.isPpDebug=" + isDebug);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Sets the same globals again once the page has loaded, so they hold whichever
                // event the page reads them after.
                String channel_info = JSBridge.mMainActivity.getString(R.string.drarorex_channel_info);
                webView.loadUrl("javascript:" +
                        "window.isOnAndroid=true;" +
                        "window.isOversea=true;" +
                        "window.staChannel='" + channel_info + "'; " +
                        "window.isPpDebug=" + isDebug);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                //支持js的弹窗 alert
                AlertDialog.Builder b = new AlertDialog.Builder(MainActivity.this);
                b.setMessage(message);
                b.setPositiveButton("知道了", new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                b.setCancelable(false);
                b.show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {


                // The message is shown as the title. The positive button confirms and the negative
                // button cancels; since the dialog cannot be cancelled otherwise, the page's
                // confirm() always gets an answer.
                AlertDialog.Builder b = new AlertDialog.Builder(MainActivity.this);
                b.setTitle(message);
                b.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                result.confirm();
                                dialog.dismiss();
                            }
                        });
                b.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                result.cancel();
                                dialog.dismiss();
                            }
                        });
                b.setCancelable(false);
                b.show();

                return true;

            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Only a request whose origin matches gameOrigin is granted, and it receives every
                // resource it asks for. Afterwards the Android RECORD_AUDIO permission is
                // requested with code 1003 if it is not already held, so the web grant happens
                // before the system prompt.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Uri requestOrigin = request.getOrigin();
                    if (gameOrigin == null || requestOrigin == null
                            || !gameOrigin.equalsIgnoreCase(originOf(requestOrigin.toString()))) {
                        request.deny();
                        return;
                    }
                    request.grant(request.getResources());
                    String[] params = new String[]{Manifest.permission.RECORD_AUDIO};
                    if (!EasyPermissions.hasPermissions(MainActivity.this, params)) {
                        EasyPermissions.requestPermissions(MainActivity.this, "需要录音权限",
                                1003, params);
                    }
                }
            }
        });

        // Set whether the Service Worker API can access file system, cache.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Service-worker fetches do not pass through the WebViewClient, so this client repeats
            // the same root-stripping and asset lookup for them. ServiceWorkerController exists
            // from API 24.
            ServiceWorkerController swController = ServiceWorkerController.getInstance();
            swController.getServiceWorkerWebSettings().setAllowContentAccess(true); // content://
            swController.getServiceWorkerWebSettings().setAllowFileAccess(true);    // file://
            swController.getServiceWorkerWebSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            swController.setServiceWorkerClient(new ServiceWorkerClient() {
                @Override
                public WebResourceResponse shouldInterceptRequest(WebResourceRequest request) {
                    String basePath = request.getUrl().getPath().replace(serverRootPath, "");

                    if (isCache(basePath)) {

                        try {
                            Log.d("Interceptor2", "local:" + basePath);
                            InputStream ims = JSBridge.mMainActivity.getAssets().open(cacheDir + "/" + basePath);
                            return new WebResourceResponse(
                                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(basePath)),
                                    "UTF-8",
                                    ims);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Returning the default null lets the service worker's request go to the
                    // network.
                    return super.shouldInterceptRequest(request);
                }
            });
        }

        webView.getSettings().setJavaScriptEnabled(true);
        // 设置可以访问文件
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDefaultTextEncodingName("GBK");
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        // Exposes this activity to page scripts as window.PlatformClass. From API 17 on, only
        // methods annotated with @JavascriptInterface, here callJava, can be called from
        // JavaScript.
        webView.addJavascriptInterface(this, "PlatformClass");

        JSBridge.mWebView = webView;
    }

    /**
     * WebView calls this on its own JavaScript thread, not the UI thread. It passes both strings
     * unchanged to JSBridge.callJava.
     */
    @JavascriptInterface
    public void callJava(String msg, final String json) {
        JSBridge.callJava(msg, json);
    }

    private static String originOf(String url) {
        Uri uri = Uri.parse(url);
        String origin = uri.getScheme() + "://" + uri.getHost();
        if (uri.getPort() != -1) {
            origin += ":" + uri.getPort();
        }
        return origin;
    }

    public void initEngine() {
        String url = "";
        if (isXXF) {
            url = "https://res-xx.example/xxappgame/index.html";
        } else {
            url = "https://res-overseas.example/appoverseas/index.html";
        }
        // Milliseconds divided by 60 and then by 1000 give whole minutes, so the cache-busting
        // value changes once a minute; for example, 120000 ms gives t=2.
        url = url + "?t=" + System.currentTimeMillis() / 60 / 1000;

        String tmpPath = url.replace("//", "");
        serverRootPath = tmpPath.substring(tmpPath.indexOf("/"), tmpPath.lastIndexOf("/") + 1);
        Log.d("", "serverRootPath:" + serverRootPath);
        final String finalUrl = url;
        // Set before the page loads so that the page's own redirects and permission requests pass
        // the origin checks.
        gameOrigin = originOf(finalUrl);
        isNeedUpdateApk(finalUrl, new CallBack() {
            @Override
            public void call(String androidApkUrl) {
                // The callback gets null when the page should load, "neterror" when
                // serverlist.json could not be parsed, or an APK URL. When an update is offered,
                // the game page is never loaded.
                if (androidApkUrl != null) {
                    if ("neterror".equals(androidApkUrl)) {
                        settingNetwork(MainActivity.this, NET_REQUEST_CODE);
                    } else {
                        toInstallNewVer(androidApkUrl);
                    }
                } else {
                    webView.loadUrl(finalUrl);
                }
            }
        });
    }


    /**
     * The version comes from the "ver_name" key in the "version_debug" preferences. When it is
     * empty, the first entry of the remote version list is used; a null or "neterror" result opens
     * the network dialog instead.
     */
    public void initEngineDebug() {
        SharedPreferences sp = getSharedPreferences("version_debug", Activity.MODE_PRIVATE);
        String lastVerName = sp.getString("ver_name", "");

        if ("".equals(lastVerName)) {
            getNewVer(new CallBack() {
                @Override
                public void call(String androidApkUrl) {
                    if (androidApkUrl == null || "neterror".equals(androidApkUrl)) {
                        settingNetwork(MainActivity.this, NET_REQUEST_CODE);
                    } else {
                        initEngineDebugEnd(androidApkUrl);
                    }
                }
            });
        } else {
            initEngineDebugEnd(lastVerName);
        }
    }

    /**
     * Builds the preview URL with the version as a path segment. The local-test flags override it,
     * and because isGuangTestLocal is checked last, it wins when both are set. Appending the full
     * millisecond time makes every launch's URL unique.
     */
    public void initEngineDebugEnd(String verName) {
        String url = "https://preview-host.example/popion/appoverseas/" + verName + "/index.html";

        if (isHuruiTestLocal) {
            url = "http://192.168.12.117:8903/bin/index.html";
        }

        if (isGuangTestLocal) {
            url = "http://192.168.12.55:8900/bin/index.html";
        }

        url = url + "?t=" + System.currentTimeMillis();
        String tmpPath = url.replace("//", "");
        serverRootPath = tmpPath.substring(tmpPath.indexOf("/"), tmpPath.lastIndexOf("/") + 1);
        Log.d("", "serverRootPath:" + serverRootPath);
        final String finalUrl = url;
        gameOrigin = originOf(finalUrl);
        // Adds the tappable version overlay that only this debug path uses.
        initMode();
        isNeedUpdateApk(finalUrl, new CallBack() {
            @Override
            public void call(String androidApkUrl) {
                if (androidApkUrl != null) {
                    if ("neterror".equals(androidApkUrl)) {
                        settingNetwork(MainActivity.this, NET_REQUEST_CODE);
                    } else {
                        toInstallNewVer(androidApkUrl);
                    }
                } else {
                    webView.loadUrl(finalUrl);
                }
            }
        });
    }

    /**
     * 前去版本更新
     *
     * @param androidApkUrl
     */
    public void toInstallNewVer(final String androidApkUrl) {
        // The dialog has only a positive button, which opens the URL through ACTION_VIEW. Only
        // touch-outside cancelling is turned off, so the back key can still dismiss it. A failure
        // to start the activity is caught and printed.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("版本更新").setMessage("前去更新版本");
        builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Uri uri = Uri.parse(androidApkUrl);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        AlertDialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /***
     * 校验网络
     * @param context
     * @return
     */
    public boolean isOpenNetwork(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Returns true only when an active network exists and reports both available and
        // connected; no active network gives false.
        if (connManager.getActiveNetworkInfo() != null) {
            return connManager.getActiveNetworkInfo().isAvailable() && connManager.getActiveNetworkInfo().isConnected();
        }

        return false;
    }

    /**
     * The dialog is built once and kept. Later calls only show it again, so they reuse the context
     * and request code captured by the first call.
     */
    public AlertDialog netalertdlg;

    /***
     * 触发网络设置
     * @param context
     */
    public void settingNetwork(final Context context, final int requestCode) {

        if (netalertdlg != null) {
            netalertdlg.show();
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("连接失败，请检查网络或与开发商联系").setMessage("是否对网络进行设置?");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = null;
                try {
                    // Above API 10 the standard wireless-settings action is used; older devices
                    // get an explicit intent for the settings app's wireless screen.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                        intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    } else {
                        intent = new Intent();
                        ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
                        intent.setComponent(comp);
                        intent.setAction("android.intent.action.VIEW");
                    }
                    ((Activity) context).startActivityForResult(intent, requestCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining closes the activity that was passed in.
                dialog.cancel();
                ((Activity) context).finish();
            }
        });
        netalertdlg = builder.create();

        netalertdlg.setCanceledOnTouchOutside(false);

        netalertdlg.show();
    }

    /**
     * Carries one string result, where null, "neterror" and any other value each mean different
     * outcomes to the caller.
     */
    interface CallBack {
        void call(String androidApkUrl);
    }

    // 网络设置页跳回去再次尝试登录
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any return from the settings screen, whatever its result code, retries the engine start,
        // but only while JSBridge.isInitSDKSuccess is false. If the network is still down, the
        // same cached dialog appears again.
        if (requestCode == NET_REQUEST_CODE && !JSBridge.isInitSDKSuccess) {
            if (isDebug) {
                initEngineDebug();
            } else {
                initEngine();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (JSBridge.isInitSDKSuccess) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (JSBridge.isInitSDKSuccess) {

            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }

    }

    @Override
    protected void onDestroy() {
        // The null check matters because an instance that was not task root returns from onCreate
        // before registering, yet onDestroy still runs after its finish().
        if (netWorkStateReceiver != null) {
            unregisterReceiver(netWorkStateReceiver);
        }
        YouMeVoiceMgr.getInstance().unInit();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the full-screen flags whenever focus changes, for example after a dialog
        // closes or the system bars were revealed.
        hideSystemUI();
    }

    private void hideSystemUI() {
        final WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        // From API 28 on, the window may extend into display cutouts on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            windowParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE // hide status bar & navigation bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN   // hide status bar
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  // hide navigation bar
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
    }

    /***
     * 初始化debug活跃版本输入框
     */
    private void initMode() {
        // Inflates the version overlay on top of the existing content. Tapping its text view opens
        // the version picker with the version read here.
        View mainView = getLayoutInflater().inflate(R.layout.version_view, null);
        addContentView(mainView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        final TextView mode = mainView.findViewById(R.id.textView);

        final SharedPreferences sp = getSharedPreferences("version_debug", Activity.MODE_PRIVATE);
        final String ver_name = sp.getString("ver_name", "");
        mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectVersion(ver_name, sp);
            }
        });
    }

    /**
     * 选择变更版本
     *
     * @param ver_name 当前使用版本
     * @param sp       版本存储
     */
    private void selectVersion(final String ver_name, final SharedPreferences sp) {
        // A random query value makes each request a different URL, so a cached list is not reused.
        String url = "https://preview-host.example/popion/appoverseas/appoverseas_verlist.json?a=";

        if (isXXF) {
            url = "https://preview-host.example/popion/jumpapp/xxjumpapp_verlist.json?a=";
        }
        url = url + Math.random();

        // The request runs on NetHelper's thread. The handler callback posts the work to the UI
        // thread, and the response string arrives as msg.obj.
        NetHelper.httpThreadStringGet(url, new Handler(new Handler.Callback() {
            public boolean handleMessage(final Message msg) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        final String responseStr = (String) msg.obj;
                        if (responseStr != null) {
                            try {
                                JSONArray jsonArray = new JSONArray(responseStr);
                                final int length = jsonArray.length();
                                int maxLen = 10;
                                // At most 10 entries are offered; for example, a list of 15 yields
                                // 10 items, taken from the start of the array.
                                final int count = (length > maxLen) ? maxLen : length;
                                final String[] listItems = new String[count];
                                final String[] joinItems = new String[count];
                                int defItem = 0;
                                for (int i = 0; i < count; i++) {
                                    JSONObject objectVerDes = jsonArray.getJSONObject(i);

                                    listItems[i] = objectVerDes.getString("version");
                                    // Labels read "branch_version", while listItems keeps the bare
                                    // version that gets saved.
                                    joinItems[i] = objectVerDes.getString("branch") + "_" + listItems[i];


                                    //Default selected
                                    if (listItems[i] != null && listItems[i].equals(ver_name)) {
                                        // The stored version is preselected when it appears among
                                        // the offered entries; otherwise the first entry is
                                        // selected.
                                        defItem = i;
                                    }
                                }
                                new AlertDialog.Builder(MainActivity.this)
                                        .setSingleChoiceItems(joinItems, defItem, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // commit writes the preference synchronously before
                                                // the restart, so the new instance reads the chosen
                                                // version. The app's launch intent with
                                                // FLAG_ACTIVITY_CLEAR_TOP starts it over, and this
                                                // instance finishes.
                                                sp.edit().putString("ver_name", listItems[which]).commit();
                                                dialog.dismiss();
                                                Intent i = getBaseContext().getPackageManager()
                                                        .getLaunchIntentForPackage(getBaseContext().getPackageName());
                                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(i);
                                                finish();
                                            }
                                        }).show();
                            } catch (Exception ex) {
                                // A parse error, such as a missing "version" or "branch" key, is
                                // printed and no dialog appears; a null response also shows
                                // nothing.
                                System.out.println(ex.getMessage());
                            }
                        }
                    }
                });

                // Returning false from a Handler.Callback lets the Handler's own handleMessage run
                // as well.
                return false;
            }
        }));
    }

    /**
     * 获取新版本
     *
     * @param callBack
     */
    private void getNewVer(final CallBack callBack) {
        // Resolves to null when the response is null or the array is empty, to "neterror" when
        // parsing fails, and otherwise to the first entry's version.
        String url = "https://preview-host.example/popion/appoverseas/appoverseas_verlist.json?a=";
        if (isXXF) {
            url = "https://preview-host.example/popion/jumpapp/xxjumpapp_verlist.json?a=";
        }
        url = url + Math.random();
        NetHelper.httpThreadStringGet(url, new Handler(new Handler.Callback() {
            public boolean handleMessage(final Message msg) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        final String responseStr = (String) msg.obj;
                        String selectVer = null;
                        if (responseStr != null) {
                            try {
                                JSONArray jsonArray = new JSONArray(responseStr);
                                if (jsonArray.length() > 0) {
                                    selectVer = jsonArray.getJSONObject(0).getString("version");
                                }
                            } catch (Exception ex) {
                                System.out.println(ex.getMessage());
                                selectVer = "neterror";
                            }
                        }
                        callBack.call(selectVer);
                    }
                });

                return false;
            }
        }));
    }

    /**
     * 是否需要更新apk
     *
     * @param url
     * @param callback
     */
    private void isNeedUpdateApk(String url, final CallBack callback) {
        NetHelper.httpThreadStringGet(url.substring(0, url.lastIndexOf("/")) + "/serverlist.json", new Handler(new Handler.Callback() {
            public boolean handleMessage(final Message msg) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    public void run() {

                        final String responseStr = (String) msg.obj;
                        String androidApkUrl = null;
                        if (responseStr != null) {
                            try {
                                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                System.out.println("-------versionCode------" + pInfo.versionCode);
                                JSONObject mainObj = new JSONObject(responseStr);
                                int minAndroidVer = mainObj.getInt("minAndroidVerCode");
                                // Example: an installed versionCode of 5 with minAndroidVerCode 6
                                // returns androidApkUrl; a minimum of 5 returns null and the game
                                // loads. A missing key throws, which the catch block turns into
                                // "neterror".
                                if (pInfo.versionCode < (minAndroidVer)) {
                                    androidApkUrl = mainObj.getString("androidApkUrl");
                                }
                            } catch (Exception ex) {
                                System.out.println(ex.getMessage());
                                androidApkUrl = "neterror";
                            }
                        }
                        callback.call(androidApkUrl);
                    }
                });
                return false;
            }
        }));
    }

    /***
     * 是否需要改文件立即路径
     * @param path
     * @return
     */
    private boolean isCache(String path) {
        // The match is on the exact key, so list keys must have the same form as the stripped
        // path, such as "js/main.js" without a leading slash.
        if (cacheFiles != null) {
            return cacheFiles.has(path);
        } else {
            return false;
        }
    }

    /**
     * 读取assets目录下的文件列表
     *
     * @param path
     */
    private void listAssets(String path) {
        // Always reads cacheDir/filelist.json, joining its lines without separators, which does
        // not change how the JSON parses. Either exception is printed and leaves cacheFiles as it
        // was.
        try {
            String fileName = "filelist.json";
            AssetManager asset = getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    asset.open(cacheDir + "/" + fileName)));

            StringBuilder stringBuilder = new StringBuilder();
            String line = null;

            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
            bf.close();
            cacheFiles = new JSONObject(stringBuilder.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 动画
     */
    private void lodingAni() {
        // Setting a click listener makes the splash layer clickable, so it takes taps instead of
        // passing them to views behind it.
        findViewById(R.id.drarorex_lay_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        drarorex_game_logo = findViewById(R.id.drarorex_game_logo);
        drarorex_game_tips = findViewById(R.id.drarorex_game_tips);
        // Starts the chain: logo fade-in (200 ms), then logo fade-out (500 ms), then tips fade-in
        // (100 ms), then tips fade-out (100 ms), and finally the whole splash layer is hidden.
        logoFadeInAnimations();
    }

    private void logoFadeInAnimations() {
        drarorex_game_logo.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = fadeInAnimations(drarorex_game_logo, 0, 1, 200);
        setAnimationListener(alphaAnimation, LOGO_FADE_IN_ANIMATION_END);
    }

    private void logoFadeOutAnimations() {
        AlphaAnimation alphaAnimation = fadeInAnimations(drarorex_game_logo, 1, 0, 500);
        setAnimationListener(alphaAnimation, LOGO_FADE_OUT_ANIMATION_END);
    }

    private void gameTipsFadeInAnimations() {
        drarorex_game_tips.setVisibility(View.VISIBLE);
        // The tips view becomes visible only once the logo has faded out and been set to GONE.
        AlphaAnimation alphaAnimation = fadeInAnimations(drarorex_game_tips, 0, 1, 100);
        setAnimationListener(alphaAnimation, GAME_TIPS_FADE_IN_ANIMATION_END);
    }

    private void gameTipsFadeOutAnimations() {
        AlphaAnimation alphaAnimation = fadeInAnimations(drarorex_game_tips, 1, 0, 100);
        setAnimationListener(alphaAnimation, GAME_TIPS_FADE_OUT_ANIMATION_END);
    }

    private void setAnimationListener(AlphaAnimation ang, final int type) {
        ang.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Each end event starts the next step, so the order in the chain comes entirely
                // from these cases.
                switch (type) {
                    case LOGO_FADE_IN_ANIMATION_END:
                        logoFadeOutAnimations();
                        // The engine starts as soon as the logo is fully visible, while the logo
                        // fades out, rather than waiting for the whole splash to finish.
                        initAll();
                        break;
                    case LOGO_FADE_OUT_ANIMATION_END:
                        drarorex_game_logo.setVisibility(View.GONE);
                        gameTipsFadeInAnimations();
                        break;
                    case GAME_TIPS_FADE_IN_ANIMATION_END:
                        gameTipsFadeOutAnimations();
                        break;
                    case GAME_TIPS_FADE_OUT_ANIMATION_END:
                        findViewById(R.id.drarorex_lay_logo).setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * 通用淡入效果
     *
     * @param view
     * @param fromAlpha         透明度初始值
     * @param toAlpha           透明度结束值
     * @param duration
     * @return
     */
    private AlphaAnimation fadeInAnimations(View view, float fromAlpha, float toAlpha, long duration) {
        // Also used for fade-outs by swapping the alpha values. setFillAfter keeps the final
        // alpha, so a faded-out view stays transparent until it is set to GONE.
        AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        alphaAnimation.setDuration(duration);
        // 动画结束时停留在最终状态（若不设置这个属性，动画执行完后会自动回到初始状态）
        alphaAnimation.setFillAfter(true);
        //一个逐渐加速的方式
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        // setAnimation does not give the animation a start time, so it begins on the view's next
        // draw; this is why callers can still attach the listener after this returns.
        view.setAnimation(alphaAnimation);
        return alphaAnimation;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions uses these results to call onPermissionsGranted or onPermissionsDenied
        // on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // These are separate if statements rather than else-if, so every block whose constant
        // equals requestCode runs. Location and voice recognition resume their pending work;
        // storage and phone-state send a "success" result to the page.
        if (requestCode == LocationInfoMgr.REQUEST_CODE_LOCATION) {
            System.out.println("定位权限授权点击完成");
            LocationInfoMgr.getInstance().getLocationAfterGranted();
        }
        if (requestCode == QCloudVoiceRecognizerMgr.REQUEST_CODE_VOICE_RECOG) {
            System.out.println("语音识别权限授权点击完成");
            QCloudVoiceRecognizerMgr.getInstance().startRecord();
        }
        if (requestCode == YouMeVoiceMgr.REQUEST_CODE_YOUME) {
            System.out.println("youme语音权限授权点击完成");
        }
        if (requestCode == JSBridge.REQUEST_CODE_EXTERNAL_STORAGE) {
            System.out.println("存储授权点击完成");
            Map<String, Object> map = new HashMap<>();
            map.put("success", "success");
            JSBridge.callJs("doStoragePermission", map);
        }
        if (requestCode == JSBridge.REQUEST_CODE_PHONE_STATE) {
            System.out.println("设备状态授权点击完成");
            Map<String, Object> map = new HashMap<>();
            map.put("success", "success");
            JSBridge.callJs("doReadPhoneStatePermission", map);
        }

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // For the location, voice-recognition and YouMeVoiceMgr codes, the app settings dialog
        // appears only when a permission was permanently denied; an ordinary denial does nothing
        // here.
        if (requestCode == LocationInfoMgr.REQUEST_CODE_LOCATION || requestCode == QCloudVoiceRecognizerMgr.REQUEST_CODE_VOICE_RECOG || requestCode == YouMeVoiceMgr.REQUEST_CODE_YOUME) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                new AppSettingsDialog.Builder(this).build().show();
            }
        }
        // A storage denial is reported to the page as "fail" through the same callback used for
        // success.
        if (requestCode == JSBridge.REQUEST_CODE_EXTERNAL_STORAGE) {
            System.out.println("存储授权失败");
            Map<String, Object> map = new HashMap<>();
            map.put("success", "fail");
            JSBridge.callJs("doStoragePermission", map);
        }

    }
}
