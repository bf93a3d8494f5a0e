/*
 * Stand-in for the game page's side of the WebView under Robolectric, which keeps only the last
 * URL a WebView loads: this shadow records every URL loaded, so each javaCallJsWithArgs message
 * that the app sends to the page can be read back in order, and parses those messages.
 */
package host;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class PageWebView extends ShadowWebView {
    /** every URL loaded by any WebView, oldest first */
    public static final List<String> loaded = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        synchronized (loaded) {
            loaded.add(url);
        }
        super.loadUrl(url);
    }

    /** The {"method":…,"data":…} message of a javaCallJsWithArgs URL, or null for any other URL. */
    public static JSONObject message(String url) {
        String prefix = "javascript:javaCallJsWithArgs('";
        if (!url.startsWith(prefix)) return null;
        try {
            return new JSONObject(url.substring(prefix.length(), url.length() - 2).replace("\\'", "'"));
        } catch (JSONException e) {
            throw new IllegalStateException("not a message: " + url, e);
        }
    }
}
