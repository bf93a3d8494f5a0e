/*
 * Stand-in for the Android device and the game page: the start command (stubs/start) runs this.
 * Robolectric runs the app as Android would, with the stand-in servers up: MainActivity starts,
 * and each page the WebView loads, each dialog, toast and started activity is printed. Each input
 * line `METHOD {json}` goes to MainActivity.callJava as the page's call, and each
 * javaCallJsWithArgs answer is printed as `page <- METHOD DATA`. `tap NAME` taps the view with
 * that id name, or the link with that text, on the top screen, or the dialog button or item with
 * that text. The app's own activities are started and become the top screen; another app's
 * activity is printed and answered as cancelled. End of input ends the run.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drarorex.popx.MainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final List<Dialog> dialogsSeen = new ArrayList<>();
    private int pagesSeen;
    private int toastsSeen;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        SdkServer.start();
        GameServer.start(Path.of("stubs/game"));
        screens.add(Robolectric.buildActivity(MainActivity.class).setup());
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] parts = line.split("\\s+", 2);
            try {
                if (parts[0].equals("tap")) {
                    tap(parts.length > 1 ? parts[1] : "");
                } else {
                    ((MainActivity) screens.get(0).get()).callJava(parts[0], parts.length > 1 ? parts[1] : "{}");
                }
            } catch (RuntimeException e) {
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                System.out.println("error: " + cause);
            }
            settle();
        }
    }

    /** Runs the main looper until nothing new has happened for a second (15 s at most). */
    private void settle() throws InterruptedException {
        long quietSince = System.currentTimeMillis(), end = quietSince + 15000;
        while (System.currentTimeMillis() - quietSince < 1000 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (report()) {
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
    }

    /** Prints what happened since the last call; answers whether anything did. */
    private boolean report() {
        boolean any = false;
        List<String> loaded;
        synchronized (PageWebView.loaded) {
            loaded = new ArrayList<>(PageWebView.loaded.subList(pagesSeen, PageWebView.loaded.size()));
            pagesSeen = PageWebView.loaded.size();
        }
        for (String url : loaded) {
            any = true;
            org.json.JSONObject message = PageWebView.message(url);
            if (message != null) {
                System.out.println("page <- " + message.optString("method") + " " + message.opt("data"));
            } else if (!url.startsWith("javascript:")) {
                System.out.println("page load " + url);
            }
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialogsSeen.contains(dialog) && dialog.isShowing()) {
                dialogsSeen.add(dialog);
                any = true;
                System.out.println(describe(dialog));
            }
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            any = true;
            System.out.println("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            any = true;
            start(intent);
        }
        for (int i = screens.size() - 1; i > 0; i--) {
            Activity activity = screens.get(i).get();
            if (activity.isFinishing()) {
                any = true;
                System.out.println("screen " + activity.getClass().getSimpleName() + " finished");
                screens.remove(i).pause().stop().destroy();
            }
        }
        return any;
    }

    private void start(Intent intent) {
        Activity top = screens.get(screens.size() - 1).get();
        ShadowActivity.IntentForResult forResult = shadowOf(top).getNextStartedActivityForResult();
        String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        if (name != null && name.startsWith("com.drarorex.")) {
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

    private void tap(String name) {
        Activity top = screens.get(screens.size() - 1).get();
        for (int i = dialogsSeen.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogsSeen.get(i);
            if (dialog.isShowing() && dialog instanceof AlertDialog && tapDialog((AlertDialog) dialog, name)) {
                return;
            }
        }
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

    private boolean tapDialog(AlertDialog dialog, String text) {
        for (Button button : buttons(dialog)) {
            if (text.contentEquals(button.getText())) {
                button.performClick();
                return true;
            }
        }
        ShadowAlertDialog shadow = shadowOf(dialog);
        CharSequence[] items = dialog.getListView() == null ? null : shadow.getItems();
        for (int i = 0; items != null && i < items.length; i++) {
            if (text.contentEquals(items[i])) {
                shadow.clickOnItem(i);
                return true;
            }
        }
        return false;
    }

    /** The dialog's buttons that show: positive, negative, neutral. */
    private static List<Button> buttons(AlertDialog dialog) {
        List<Button> buttons = new ArrayList<>();
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            Button button = dialog.getButton(which);
            if (button != null && button.getVisibility() == View.VISIBLE) buttons.add(button);
        }
        return buttons;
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

    private static String describe(Dialog dialog) {
        if (dialog instanceof ProgressDialog) {
            return "dialog (progress) \"" + shadowOf((AlertDialog) dialog).getMessage() + "\"";
        }
        if (!(dialog instanceof AlertDialog)) {
            return "dialog " + dialog.getClass().getName();
        }
        AlertDialog alert = (AlertDialog) dialog;
        ShadowAlertDialog shadow = shadowOf(alert);
        StringBuilder text = new StringBuilder("dialog \"" + shadow.getTitle() + "\" \"" + shadow.getMessage() + "\"");
        for (Button button : buttons(alert)) {
            text.append(" [").append(button.getText()).append("]");
        }
        if (alert.getListView() != null) {
            for (CharSequence item : shadow.getItems()) {
                text.append(" (").append(item).append(")");
            }
        }
        return text.toString();
    }
}
