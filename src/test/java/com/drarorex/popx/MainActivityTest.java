/*
 * Checks MainActivity under Robolectric against local servers that serve files written into a game
 * file root through App. Each test launches the activity, or builds it directly, then drives its
 * WebViewClient, WebChromeClient, dialogs, broadcasts, activity results and permission callbacks
 * by hand. Results are read from the pages App records as loaded, the intents the activity
 * started, the latest dialog or toast, logs, and bridge answers. serverlist.json decides whether
 * launch loads the page, shows the update dialog or shows the network dialog; in debug mode a
 * version list chooses the path the page loads from.
 */
package com.drarorex.popx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.view.View;

import com.drarorex.skyfield.R;
import com.sollazo.push.utils.PushSDkLoger;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.Consumer;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import host.PageWebView;
import host.ServiceWorkers;
import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

/** Launch, debug versions, bundled files, network watcher, page dialogs, notification tap. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The Robolectric application, used here for the connectivity service and for sending
     * broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void servers() throws Exception {
        // Started before each launch, so serverlist.json and the game page can be fetched.
        App.startServers();
    }

    @Test
    public void launchShowsTheSplashThenLoadsTheGamePageWithTheBridge() throws Exception {
        MainActivity activity = App.launch().get();
        assertNotNull(activity.findViewById(R.id.drarorex_game_logo));
        assertNotNull(activity.findViewById(R.id.drarorex_game_tips));
        // The activity itself is the page's JavaScript interface, registered under PlatformClass.
        assertSame(activity, shadowOf(activity.webView).getJavascriptInterface("PlatformClass"));
        // The first page loaded is the game index with a t= query parameter appended.
        assertTrue(App.pages().get(0).startsWith("https://res-overseas.example/appoverseas/index.html?t="));
        // The splash hides in the background, so the test polls until the logo layout is GONE.
        App.waitFor(() -> activity.findViewById(R.id.drarorex_lay_logo).getVisibility() == View.GONE);

        // The game's own links stay in the view with the bridge; others go to the browser.
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        client.shouldOverrideUrlLoading(activity.webView, "https://res-overseas.example/appoverseas/next.html");
        client.shouldOverrideUrlLoading(activity.webView, "https://elsewhere.example/");
        // The game's link is appended to the loaded pages after the first one, while the outside
        // link only shows up as a started intent carrying that URL as data.
        assertEquals(Arrays.asList(App.pages().get(0), "https://res-overseas.example/appoverseas/next.html"), App.pages());
        assertEquals("https://elsewhere.example/", shadowOf(activity).getNextStartedActivity().getDataString());

        // A reply is read in the charset asked for.
        Files.write(App.gameRoot.resolve("gbk.txt"), "版本".getBytes("GBK"));
        assertEquals("版本", NetHelper.httpStringGet("https://res-overseas.example/gbk.txt", "GBK"));
    }

    @Test
    public void aNewerRequiredVersionShowsTheUpdateDialogWhoseButtonOpensTheApk() throws IOException {
        // A minAndroidVerCode of 2 brings up the update dialog, while 1 in other tests lets the
        // page load.
        App.writeGameFile("appoverseas/serverlist.json", "{\"minAndroidVerCode\": 2, \"androidApkUrl\": \"https://res-overseas.example/new.apk\"}");
        MainActivity activity = App.launch().get();
        AlertDialog dialog = App.latestDialog();
        assertEquals("版本更新", shadowOf(dialog).getTitle());
        App.click(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://res-overseas.example/new.apk"), opened.getData());
        // While an update is required no page is loaded.
        assertTrue(App.pages().isEmpty());
    }

    @Test
    public void aBadOrMissingServerListShowsTheNetworkDialog() throws IOException {
        App.writeGameFile("appoverseas/serverlist.json", "<html>not json</html>");
        MainActivity activity = App.launch().get();
        // A reply that is not JSON shows the network dialog just as an unreachable file does.
        assertTrue(activity.netalertdlg.isShowing());
        assertEquals("连接失败，请检查网络或与开发商联系", shadowOf(activity.netalertdlg).getTitle());

        // Yes opens the settings; coming back retries, now against a good file.
        App.click(activity.netalertdlg, AlertDialog.BUTTON_POSITIVE);
        // The settings screen is started for result; the return is then simulated by calling
        // onActivityResult with NET_REQUEST_CODE, and result code 0 with null data still retries.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        App.writeGameFile("appoverseas/serverlist.json", "{\"minAndroidVerCode\": 1, \"androidApkUrl\": \"\"}");
        activity.onActivityResult(MainActivity.NET_REQUEST_CODE, 0, null);
        App.waitFor(() -> App.pages().size() == 1);

        // An unreachable file is the same: No closes the app.
        new java.io.File(App.gameRoot.toFile(), "appoverseas/serverlist.json").delete();
        activity.onActivityResult(MainActivity.NET_REQUEST_CODE, 0, null);
        App.waitFor(() -> activity.netalertdlg.isShowing());
        App.click(activity.netalertdlg, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theDebugBuildLoadsTheNewestVersionAndItsVersionViewSwitchesVersions() throws IOException {
        StringBuilder versions = new StringBuilder("[");
        // Builds twelve entries, newest first, from 1.0.12 down to 1.0.1, all on branch dev; only
        // the two newest get a serverlist.json.
        for (int i = 12; i >= 1; i--) versions.append("{\"version\":\"1.0.").append(i).append("\",\"branch\":\"dev\"}").append(i > 1 ? "," : "]");
        App.writeGameFile("popion/appoverseas/appoverseas_verlist.json", versions.toString());
        App.writeGameFile("popion/appoverseas/1.0.12/serverlist.json", "{\"minAndroidVerCode\": 1}");
        App.writeGameFile("popion/appoverseas/1.0.11/serverlist.json", "{\"minAndroidVerCode\": 1}");
        // A static switch read at launch; when true, pages come from the preview host and the
        // version view becomes clickable.
        MainActivity.isDebug = true;
        MainActivity activity = App.launch().get();
        assertTrue(App.pages().get(0).startsWith("https://preview-host.example/popion/appoverseas/1.0.12/index.html?t="));

        activity.findViewById(R.id.textView).performClick();
        App.waitFor(() -> App.latestDialog() != null);
        ShadowAlertDialog list = shadowOf(App.latestDialog());
        // The version list shows ten entries, newest first, each labelled branch and version
        // joined by an underscore, so item 1 is dev_1.0.11.
        assertEquals(10, list.getItems().length);
        assertEquals("dev_1.0.11", list.getItems()[1].toString());
        list.clickOnItem(1);
        // Picking a version finishes the activity and starts another one in its place.
        assertTrue(activity.isFinishing());
        assertNotNull(shadowOf(activity).getNextStartedActivity());

        // The next launch loads the picked version rather than the newest, so the choice outlasts
        // the activity.
        App.launch();
        App.waitFor(() -> App.pages().size() == 2);
        assertTrue(App.pages().get(1).startsWith("https://preview-host.example/popion/appoverseas/1.0.11/index.html?t="));
    }

    @Test
    public void listedFilesAreAnsweredFromTheBundleForThePageAndItsServiceWorker() throws IOException {
        MainActivity activity = App.launch().get();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        String bundled = "https://res-overseas.example/appoverseas/js/bundled.js";
        // A file named in the bundle's list is answered with the bundled content, both to the
        // page's client and to the service worker client.
        assertEquals("window.bundledByApp = true;\n", read(client.shouldInterceptRequest(activity.webView, PageWebView.request(bundled))));
        assertEquals("window.bundledByApp = true;\n", read(ServiceWorkers.client.shouldInterceptRequest(PageWebView.request(bundled))));
        // A file missing from the list returns null, and so does filelist.json itself, leaving
        // both requests to the network.
        assertNull(client.shouldInterceptRequest(activity.webView, PageWebView.request("https://res-overseas.example/appoverseas/js/other.js")));
        assertNull(ServiceWorkers.client.shouldInterceptRequest(PageWebView.request("https://res-overseas.example/appoverseas/filelist.json")));
    }

    @Test
    public void goingOfflineShowsTheNetworkDialogAndComingBackClosesItAndRetries() {
        MainActivity activity = App.launch().get();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // All networks are cleared and there is no active info, leaving one network with no info,
        // so the watcher has to treat a missing info as offline.
        shadowOf(connectivity).clearAllNetworks();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(connectivity).addNetwork(ShadowNetwork.newInstance(8), null); // gone before its info is read
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        App.settle();
        assertTrue(activity.netalertdlg.isShowing());
        // Going offline also shows a toast.
        assertEquals("网络已断开", ShadowToast.getTextOfLatestToast());

        // A connected wifi network becomes the active one; its broadcast closes the dialog and
        // reloads the page, giving a second recorded page.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).addNetwork(ShadowNetwork.newInstance(7), wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        App.waitFor(() -> App.pages().size() == 2);
        assertFalse(activity.netalertdlg.isShowing());
    }

    @Test
    public void thePageAlertAndConfirmBecomeNativeDialogs() {
        MainActivity activity = App.launch().get();
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        boolean[] confirmed = new boolean[1];
        // The JsResult callback records the result it is given, so pressing OK on the native alert
        // confirms the page's alert.
        chrome.onJsAlert(activity.webView, "", "hello", new JsResult(done -> confirmed[0] = done.getResult()));
        assertEquals("hello", shadowOf(App.latestDialog()).getMessage());
        App.click(App.latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(confirmed[0]);

        // For a confirm, the negative button cancels the JsResult rather than confirming it.
        JsResult confirm = new JsResult(done -> { });
        chrome.onJsConfirm(activity.webView, "", "sure?", confirm);
        assertEquals("sure?", shadowOf(App.latestDialog()).getTitle());
        App.click(App.latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(shadowOf(confirm).wasCancelled());
    }

    @Test
    public void theMicrophoneIsGrantedOnlyToTheGamesOwnOrigin() {
        MainActivity activity = App.launch().get();
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        String[] granted = new String[1];
        // The answer records "denied" when no resources are granted, otherwise the first granted
        // resource.
        Consumer<String[]> answer = resources -> granted[0] = resources == null ? "denied" : resources[0];
        // A foreign origin is denied without any Android permission being requested.
        chrome.onPermissionRequest(PageWebView.microphone("https://evil.example", answer));
        assertEquals("denied", granted[0]);
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // The game's own origin is granted audio capture, and RECORD_AUDIO is then requested from
        // Android with request code 1003.
        chrome.onPermissionRequest(PageWebView.microphone("https://res-overseas.example", answer));
        assertEquals(PermissionRequest.RESOURCE_AUDIO_CAPTURE, granted[0]);
        assertEquals(1003, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void notificationExtrasAreLogged() {
        // Push logging must be on for extras to reach the pushLog tag.
        PushSDkLoger.setLogEnabled(true);
        Intent tap = new Intent(app, MainActivity.class).putExtra("push_id", "42");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, tap).create();
        // The first intent's extras are logged during create and the second's on new intent; all
        // log messages are joined into one string before the checks.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("push_id", "43"));
        String logged = ShadowLog.getLogsForTag("pushLog").stream().map(log -> log.msg).reduce("", String::concat);
        assertTrue(logged.contains("msg key: push_id value: 42"));
        assertTrue(logged.contains("msg key: push_id value: 43"));
    }

    @Test
    public void permissionResultsAreRoutedByRequestCode() throws JSONException {
        MainActivity activity = App.launch().get();
        // The recognizer is set up first so the voice permission grant below has something to
        // start.
        QCloudVoiceRecognizerMgr.getInstance().initVoiceRecognizerSdk(activity);
        // Storage and phone state grants and denials are answered to the page as the
        // doStoragePermission and doReadPhoneStatePermission calls.
        activity.onPermissionsGranted(JSBridge.REQUEST_CODE_EXTERNAL_STORAGE, Collections.emptyList());
        assertEquals("success", App.answer("doStoragePermission").getString("success"));
        activity.onPermissionsDenied(JSBridge.REQUEST_CODE_EXTERNAL_STORAGE, Collections.emptyList());
        assertEquals("fail", App.answer("doStoragePermission").getString("success"));
        activity.onPermissionsGranted(JSBridge.REQUEST_CODE_PHONE_STATE, Collections.emptyList());
        assertEquals("success", App.answer("doReadPhoneStatePermission").getString("success"));

        // A voice recognition grant starts speech recognition once pending work settles.
        activity.onPermissionsGranted(QCloudVoiceRecognizerMgr.REQUEST_CODE_VOICE_RECOG, Collections.emptyList());
        App.settle();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent().getAction());

        // Denying RECORD_AUDIO under the voice chat code opens the app settings dialog.
        activity.onPermissionsDenied(YouMeVoiceMgr.REQUEST_CODE_YOUME, Arrays.asList(Manifest.permission.RECORD_AUDIO));
        assertTrue(App.open() instanceof AppSettingsDialogHolderActivity);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Reads the whole intercepted response body as UTF-8.
     */
    private static String read(WebResourceResponse response) throws IOException {
        return new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
    }
}
