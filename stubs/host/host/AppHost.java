/*
 * Stand-in for the Android device and the game page: the start command (stubs/start) runs this.
 * Robolectric runs the app as Android would, with the stand-in servers up: MainActivity starts,
 * and each page the WebView loads, each dialog shown or closed, toast and started activity is
 * printed, as is each request the stand-in servers get, and the alias and account that the push
 * and analytics stand-ins are given. Each input line is one event; README.md lists them. A line
 * `METHOD {json}` goes to MainActivity.callJava as the page's call, and each javaCallJsWithArgs
 * answer is printed as `page <- METHOD DATA`. The app's own activities are started and become the
 * top screen; another app's activity is printed and answered as cancelled, and a permission request
 * waits for `tap Allow` or `tap Deny`. The run ends with the input, or when MainActivity finishes.
 * With the argument `debug`, the app runs as a debug build (MainActivity.isDebug).
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.drarorex.popx.MainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import stubs.analytics.Analytics;
import stubs.push.PushService;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** the dialogs that show, oldest first */
    private final List<Dialog> showing = new ArrayList<>();
    private SdkServer sdkServer;
    /** the permission request that waits for Allow or Deny */
    private ShadowActivity.IntentForResult permissionRequest;
    /** the page's last confirm: Robolectric records its cancel without calling the receiver */
    private JsResult confirm;
    private int pagesSeen, toastsSeen, sdkRequestsSeen, taptapCallbacksSeen;
    private String alias, account;

    public static void main(String[] args) {
        // AppHost runs again inside Robolectric's class loader, where only system properties carry over.
        System.setProperty("host.debug", String.valueOf(Arrays.asList(args).contains("debug")));
        Result result = new JUnitCore().run(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        sdkServer = SdkServer.start();
        GameServer.start(Path.of("stubs/game"));
        MainActivity.isDebug = Boolean.getBoolean("host.debug");
        screens.add(Robolectric.buildActivity(MainActivity.class).setup());
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; mainScreen() != null && (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] parts = line.split("\\s+", 2);
            try {
                play(parts[0], parts.length > 1 ? parts[1] : "");
            } catch (Exception e) {
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                System.out.println("error: " + cause);
            }
            settle();
        }
    }

    /** Plays one input line: an event of the device or the page, or else the page's call. */
    private void play(String command, String argument) throws Exception {
        MainActivity main = (MainActivity) mainScreen().get();
        Application app = RuntimeEnvironment.getApplication();
        WebChromeClient chrome = shadowOf(main.webView).getWebChromeClient();
        switch (command) {
            case "tap":
                tap(argument);
                break;
            case "say": {
                SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
                if (recognizer == null) {
                    System.out.println("no speech recogniser listens");
                } else if (argument.isEmpty()) {
                    shadowOf(recognizer).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
                } else {
                    Bundle results = new Bundle();
                    results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(argument)));
                    shadowOf(recognizer).triggerOnResults(results);
                }
                break;
            }
            case "offline":
            case "online": {
                ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
                connectivity.clearAllNetworks();
                NetworkInfo wifi = null;
                if (command.equals("online")) {
                    wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
                    connectivity.addNetwork(ShadowNetwork.newInstance(1), wifi);
                }
                connectivity.setActiveNetworkInfo(wifi);
                app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                break;
            }
            case "alert":
                chrome.onJsAlert(main.webView, main.webView.getUrl(), argument, new JsResult(done -> System.out.println("page alert closed")));
                break;
            case "confirm":
                confirm = new JsResult(done -> System.out.println("page confirm " + done.getResult()));
                chrome.onJsConfirm(main.webView, main.webView.getUrl(), argument, confirm);
                break;
            case "mic":
                chrome.onPermissionRequest(PageWebView.microphone(argument,
                        granted -> System.out.println("page microphone " + (granted == null ? "denied" : "granted"))));
                break;
            case "fetch":
            case "worker": {
                WebResourceResponse response = command.equals("fetch")
                        ? shadowOf(main.webView).getWebViewClient().shouldInterceptRequest(main.webView, PageWebView.request(argument))
                        : ServiceWorkers.client.shouldInterceptRequest(PageWebView.request(argument));
                if (response == null) {
                    System.out.println("left to the network");
                } else {
                    BufferedReader content = new BufferedReader(new InputStreamReader(response.getData(), StandardCharsets.UTF_8));
                    System.out.println("answered from the bundle: " + content.readLine());
                }
                break;
            }
            case "notify": {
                Intent tapped = new Intent(app, MainActivity.class);
                for (String extra : argument.split("\\s+")) {
                    String[] pair = extra.split("=", 2);
                    tapped.putExtra(pair[0], pair.length > 1 ? pair[1] : "");
                }
                int logged = ShadowLog.getLogsForTag("pushLog").size();
                mainScreen().newIntent(tapped);
                List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("pushLog");
                for (ShadowLog.LogItem log : logs.subList(logged, logs.size())) {
                    System.out.println("log pushLog: " + log.msg);
                }
                break;
            }
            default:
                main.callJava(command, argument.isEmpty() ? "{}" : argument);
        }
    }

    /** The screen of the MainActivity that runs, or null once it has finished. */
    private ActivityController<? extends Activity> mainScreen() {
        for (ActivityController<? extends Activity> screen : screens) {
            if (screen.get() instanceof MainActivity) return screen;
        }
        return null;
    }

    /** Runs the main looper until nothing new has happened for a second (15 s at most). */
    private void settle() throws InterruptedException, JSONException {
        long quietSince = System.currentTimeMillis(), end = quietSince + 15000;
        while (System.currentTimeMillis() - quietSince < 1000 && System.currentTimeMillis() < end) {
            // Unlike a device, where the main looper runs all the time, here it runs only in
            // settle(), 50 ms of looper time per step, between input lines.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (report()) {
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
    }

    /** Prints what happened since the last call; answers whether anything did. */
    private boolean report() throws JSONException {
        boolean any = false;
        List<String> loaded;
        synchronized (PageWebView.loaded) {
            loaded = new ArrayList<>(PageWebView.loaded.subList(pagesSeen, PageWebView.loaded.size()));
            pagesSeen = PageWebView.loaded.size();
        }
        for (String url : loaded) {
            any = true;
            JSONObject message = PageWebView.message(url);
            if (message != null) {
                System.out.println("page <- " + message.optString("method") + " " + message.opt("data"));
            } else if (!url.startsWith("javascript:")) {
                System.out.println("page load " + url);
            }
        }
        for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (dialog.isShowing() && !showing.contains(dialog)) {
                showing.add(dialog);
                any = true;
                System.out.println(describe(dialog));
            } else if (!dialog.isShowing() && showing.remove(dialog)) {
                any = true;
                System.out.println("closed " + describe(dialog));
            }
        }
        if (confirm != null && shadowOf(confirm).wasCancelled()) {
            confirm = null;
            any = true;
            System.out.println("page confirm false");
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            any = true;
            System.out.println("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        for (; sdkRequestsSeen < sdkServer.requests.size(); sdkRequestsSeen++) {
            any = true;
            JSONObject body = new JSONObject(sdkServer.requests.get(sdkRequestsSeen).toString());
            System.out.println("sdk server <- " + body.remove("path") + " " + body);
        }
        synchronized (GameServer.taptapCallbacks) {
            for (; taptapCallbacksSeen < GameServer.taptapCallbacks.size(); taptapCallbacksSeen++) {
                any = true;
                System.out.println("taptap <- https://" + GameServer.taptapCallbacks.get(taptapCallbacksSeen).replaceFirst("\\?", GameServer.TAPTAP_CALLBACK + "?"));
            }
        }
        if (!Objects.equals(alias, PushService.alias)) {
            alias = PushService.alias;
            any = true;
            System.out.println("push alias " + alias);
        }
        if (!Objects.equals(account, Analytics.accountId)) {
            account = Analytics.accountId;
            any = true;
            System.out.println("analytics account " + account);
        }
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            any = true;
            start(intent);
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity activity = screens.get(i).get();
            if (activity.isFinishing()) {
                any = true;
                System.out.println("screen " + activity.getClass().getSimpleName() + " finished");
                screens.remove(i).pause().stop().destroy();
            }
        }
        return any;
    }

    /**
     * Unlike a device, another app's activity never opens. A request for a result is answered at
     * once with RESULT_CANCELED and no data, and a plain start gets nothing back.
     */
    private void start(Intent intent) {
        Activity top = screens.get(screens.size() - 1).get();
        ShadowActivity.IntentForResult forResult = shadowOf(top).getNextStartedActivityForResult();
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            permissionRequest = forResult;
            System.out.println("permission request " + names(intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
            return;
        }
        String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        if (name != null && (name.startsWith("com.drarorex.") || name.startsWith("pub.devrel.easypermissions."))) {
            try {
                Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
                System.out.println("activity " + name + " started");
                screens.add(Robolectric.buildActivity(cls, intent).setup());
                return;
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        System.out.println("activity " + (name != null ? name : intent.getAction() + " " + intent.getDataString())
                + " started (another app: answered cancelled)");
        if (forResult != null && forResult.requestCode >= 0) {
            shadowOf(top).receiveResult(forResult.intent, Activity.RESULT_CANCELED, null);
        }
    }

    /** The user allows or denies the waiting permission request; MainActivity, which makes them all, gets the result. */
    private void answerPermissions(boolean allow) {
        String[] permissions = permissionRequest.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Every permission in the request gets the same answer. Android's own dialog lets the user
        // allow some and deny others.
        int[] results = new int[permissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permissions);
        }
        System.out.println("permission " + names(permissions) + (allow ? " granted" : " denied"));
        Intent result = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        Intent request = permissionRequest.intent;
        permissionRequest = null;
        shadowOf(mainScreen().get()).receiveResult(request, Activity.RESULT_OK, result);
    }

    private static String names(String[] permissions) {
        StringBuilder names = new StringBuilder();
        for (String permission : permissions) {
            names.append(names.length() > 0 ? ", " : "").append(permission.substring(permission.lastIndexOf('.') + 1));
        }
        return names.toString();
    }

    private void tap(String name) {
        if (permissionRequest != null && (name.equals("Allow") || name.equals("Deny"))) {
            answerPermissions(name.equals("Allow"));
            return;
        }
        Activity top = screens.get(screens.size() - 1).get();
        for (int i = showing.size() - 1; i >= 0; i--) {
            Dialog dialog = showing.get(i);
            Context owner = dialog.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            // A dialog of a screen below the top one is hidden behind it.
            if (owner == top && dialog.isShowing() && tapDialog(dialog, name)) {
                return;
            }
        }
        // A tap is found by a view's id name, a dialog button's or list item's text, or a link's
        // text, not by a position on the screen as a device would.
        int id = top.getResources().getIdentifier(name, "id", top.getPackageName());
        View view = id == 0 ? null : top.findViewById(id);
        if (view != null) {
            view.performClick();
            return;
        }
        if (!tapLink(top.getWindow().getDecorView(), name)) {
            System.out.println("nothing to tap: " + name);
        }
    }

    /** Taps the dialog's button or list item with that text. */
    private boolean tapDialog(Dialog dialog, String text) {
        for (View view : shown(dialog)) {
            if (view instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view;
                for (int i = 0; i < list.getCount(); i++) {
                    if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
                        list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                        return true;
                    }
                }
            } else if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
                view.performClick();
                return true;
            }
        }
        return false;
    }

    /** Taps the clickable span with that text in any TextView under the view. */
    private boolean tapLink(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
            Spanned spanned = (Spanned) ((TextView) view).getText();
            for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
                if (text.contentEquals(spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)))) {
                    span.onClick(view);
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tapLink(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The dialog's texts as they show: "title" "message" (list item) [button]. */
    private static String describe(Dialog dialog) {
        StringBuilder text = new StringBuilder(dialog instanceof ProgressDialog ? "dialog (progress)" : "dialog");
        for (View view : shown(dialog)) {
            if (view instanceof AdapterView) {
                Adapter items = ((AdapterView<?>) view).getAdapter();
                for (int i = 0; items != null && i < items.getCount(); i++) {
                    text.append(" (").append(items.getItem(i)).append(")");
                }
            } else if (view instanceof Button) {
                text.append(" [").append(((Button) view).getText()).append("]");
            } else if (((TextView) view).length() > 0) {
                text.append(" \"").append(((TextView) view).getText()).append("\"");
            }
        }
        return text.toString();
    }

    /** The lists and texts that show in the dialog, in layout order. */
    private static List<View> shown(Dialog dialog) {
        List<View> found = new ArrayList<>();
        collectShown(dialog.getWindow().getDecorView(), found);
        return found;
    }

    private static void collectShown(View view, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof AdapterView || view instanceof TextView) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectShown(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}
