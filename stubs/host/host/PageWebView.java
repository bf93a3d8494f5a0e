/*
 * Stand-in for the game page's side of the WebView under Robolectric, which keeps only the last
 * URL a WebView loads: this shadow records every URL loaded, so each javaCallJsWithArgs message
 * that the app sends to the page can be read back in order, and parses those messages. It also
 * makes the page's requests for a URL and for the microphone.
 */
package host;

import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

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
            return new JSONObject(script(url.substring(prefix.length(), url.length() - 2)));
        } catch (JSONException e) {
            throw new IllegalStateException("not a message: " + url, e);
        }
    }

    /** The string that the page's script reads from the body of a quoted JavaScript string literal. */
    private static String script(String literal) {
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < literal.length(); i++) {
            char c = literal.charAt(i);
            if (c == '\\') {
                c = literal.charAt(++i);
                int escape = "bfnrtv".indexOf(c);
                if (escape >= 0) {
                    c = "\b\f\n\r\t\u000B".charAt(escape);
                } else if (c == 'u') {
                    c = (char) Integer.parseInt(literal.substring(i + 1, i + 5), 16);
                    i += 4;
                }
            }
            value.append(c);
        }
        return value.toString();
    }

    /** The page's GET request for the URL. */
    public static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    /** A page at the origin asks for the microphone; the answer gets the resources granted, or null when denied. */
    public static PermissionRequest microphone(String origin, Consumer<String[]> answer) {
        return new PermissionRequest() {
            public Uri getOrigin() {
                return Uri.parse(origin);
            }

            public String[] getResources() {
                return new String[]{RESOURCE_AUDIO_CAPTURE};
            }

            public void grant(String[] resources) {
                answer.accept(resources);
            }

            public void deny() {
                answer.accept(null);
            }
        };
    }
}
