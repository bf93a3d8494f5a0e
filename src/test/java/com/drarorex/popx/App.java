package com.drarorex.popx;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import com.drarorex.sdk.login.LoginManager;
import com.drarorex.sdk.manager.PayClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import host.GameServer;
import host.PageWebView;
import host.SdkServer;

/**
 * Test helper: runs the app as AppHost does, with the stand-in servers up (the game server on a
 * fresh copy of stubs/game per launch), and reads what the app sends the page.
 */
final class App {
    static Path gameRoot;
    static SdkServer sdkServer;
    /** where the next answer is looked for in PageWebView.loaded */
    private static int cursor;

    /** Launches MainActivity and waits for the page load or a dialog. */
    static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> !pages().isEmpty() || ShadowDialog.getLatestDialog() != null);
        return controller;
    }

    /** Starts the stand-in servers and forgets what earlier tests left. */
    static void startServers() throws Exception {
        sdkServer = SdkServer.start();
        gameRoot = Files.createTempDirectory("game");
        try (Stream<Path> files = Files.walk(Path.of("stubs/game"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = gameRoot.resolve(Path.of("stubs/game").relativize(file).toString());
                if (Files.isDirectory(file)) Files.createDirectories(copy);
                else Files.copy(file, copy);
            }
        }
        GameServer.start(gameRoot);
        synchronized (PageWebView.loaded) {
            PageWebView.loaded.clear();
        }
        cursor = 0;
        JSBridge.isInitSDKSuccess = false;
        MainActivity.isDebug = false;
        forget(LoginManager.class, "mInstance");
        forget(PayClient.class, "mInstance");
        forget(QCloudVoiceRecognizerMgr.class, "instance");
        forget(YouMeVoiceMgr.class, "instance");
    }

    static void writeGameFile(String path, String content) throws IOException {
        Files.createDirectories(gameRoot.resolve(path).getParent());
        Files.writeString(gameRoot.resolve(path), content);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            idle();
        }
    }

    /** Runs the main looper for about half a second, for what must not happen. */
    static void settle() {
        for (int i = 0; i < 10; i++) idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The page's call; the answers looked for next are those sent after it. */
    static void call(String method, String json) {
        cursor = loaded().size();
        JSBridge.mMainActivity.callJava(method, json);
    }

    /** Pages loaded into the WebView, javascript: calls left out. */
    static List<String> pages() {
        List<String> pages = new ArrayList<>();
        for (String url : loaded()) if (!url.startsWith("javascript:")) pages.add(url);
        return pages;
    }

    /** The data of each answer sent to the page under that method name, oldest first. */
    static List<JSONObject> answers(String method) {
        List<JSONObject> answers = new ArrayList<>();
        for (String url : loaded()) {
            JSONObject data = data(url, method);
            if (data != null) answers.add(data);
        }
        return answers;
    }

    /** Waits for the next answer under that method name, after the last one read or the last call. */
    static JSONObject answer(String method) {
        JSONObject[] found = new JSONObject[1];
        waitFor(() -> {
            List<String> all = loaded();
            for (int i = cursor; i < all.size() && found[0] == null; i++) {
                found[0] = data(all.get(i), method);
                cursor = i + 1;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The page's call, and its answer. */
    static JSONObject ask(String method, String json) {
        call(method, json);
        return answer(method);
    }

    /** The data of a javaCallJsWithArgs answer under that method name, or null. */
    private static JSONObject data(String url, String method) {
        JSONObject message = PageWebView.message(url);
        return message != null && message.optString("method").equals(method) ? message.optJSONObject("data") : null;
    }

    private static List<String> loaded() {
        synchronized (PageWebView.loaded) {
            return new ArrayList<>(PageWebView.loaded);
        }
    }

    /** initSdk, then the silent guest login it starts; answers the guest login. */
    static JSONObject initSdk() throws JSONException {
        assertTrue(ask("initSdk", "{}").getString("success").equals("success"));
        return answer("doGuestLogin");
    }

    /** Taps a dialog button and lets its handler run. */
    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The manifest meta-data as the app reads it. */
    static Bundle metaData() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData;
    }

    /** Waits until the app asks for an activity, then starts it as Android would. */
    static Activity waitForScreen() {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return open();
    }

    /** Starts the activity that the app asked for last, as Android would, and answers it. */
    static Activity open() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A private field's value. */
    static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** Forgets a singleton, as a fresh start of the app would. */
    static void forget(Class<?> singleton, String field) throws Exception {
        Field instance = singleton.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
