/*
 * Stand-in for the SDK's account and order server, which can't be had here. It listens on this
 * machine at the address of the manifest's SDK_HTTP_URL setting and serves the paths the SDK uses
 * (API.java, PayProxy, DataLogApi, ReportDataManager), and the agreement pages (GET, from stubs/sdk).
 * Each request's sign is checked the way the app computes it, with MERID, GAME_ID and SECRETKEY from
 * the manifest. Accounts, tokens, orders and requests are kept in memory. Replies: {"state":0,"msg":...,"error":""}; a bad sign, unknown token,
 * account or order answers a non-zero state with an error text.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.uns.util.MD5;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkServer {
    public static final int BAD_REQUEST = 1000, BAD_SIGN = 1001, BAD_TOKEN = 1002, NO_ORDER = 1003,
            NO_GUEST = 1004, ALREADY_BOUND = 1005, ORDER_HANDLED = 839;
    private static SdkServer running;

    private final String merId, gameId, secret;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, Boolean> ordersPaid = new HashMap<>();
    /** every request received, oldest first, with its path under "path" */
    public final List<JSONObject> requests = new CopyOnWriteArrayList<>();
    private int nextAccountId = 10001, nextOrder = 1;

    static class Account {
        final int id;
        final String name;

        Account(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private SdkServer(String merId, String gameId, String secret) {
        this.merId = merId;
        this.gameId = gameId;
        this.secret = secret;
    }

    /** Starts the server once, with the settings of the app's manifest. */
    public static synchronized SdkServer start() throws IOException {
        if (running == null) {
            String manifest = Files.readString(Path.of("src/main/AndroidManifest.xml"));
            running = new SdkServer(metaData(manifest, "MERID"), metaData(manifest, "GAME_ID"), metaData(manifest, "SECRETKEY"));
            URI address = URI.create(metaData(manifest, "SDK_HTTP_URL"));
            HttpServer server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
            server.createContext("/", running::handle);
            server.start();
        }
        return running;
    }

    static String metaData(String manifest, String name) {
        Matcher m = Pattern.compile("android:name=\"" + name + "\"\\s+android:value=\"([^\"]*)\"").matcher(manifest);
        if (!m.find()) throw new IllegalStateException("no meta-data " + name);
        return m.group(1);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (exchange.getRequestMethod().equals("GET")) {
            GameServer.serve(exchange, Path.of("stubs/sdk"), path);
            return;
        }
        JSONObject reply;
        try {
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            requests.add(body.put("path", path));
            synchronized (this) {
                reply = answer(path, body);
            }
        } catch (JSONException e) {
            reply = result(BAD_REQUEST, "", "bad request: " + e.getMessage());
        }
        if (reply == null) {
            GameServer.reply(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            GameServer.reply(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(String path, JSONObject in) throws JSONException {
        switch (path) {
            case "/sdk/v2/guest.login": {
                if (!signed(in, "sign", in.optString("ChannelID"), in.optString("GameID"), text(in, "GuestAccountName"))) return badSign();
                String key = "guest:" + text(in, "GuestAccountName");
                return login(accounts.computeIfAbsent(key, k -> newAccount(in.optString("GuestAccountName"))));
            }
            case "/sdk/usrlogin.facebook": {
                if (!signed(in, "sign", in.optString("MerId"), text(in, "Token"))) return badSign();
                return login(accounts.computeIfAbsent("facebook:" + in.optString("UserId"), k -> newAccount(k)));
            }
            case "/sdk/usrlogin.google": {
                if (!signed(in, "sign", in.optString("MerId"), text(in, "IdToken"))) return badSign();
                return login(accounts.computeIfAbsent("google:" + in.optString("IdToken"), k -> newAccount(k)));
            }
            case "/sdk/guestexchange.facebook":
                return bind(in, "facebook:" + in.optString("UserId"));
            case "/sdk/guestexchange.google":
                return bind(in, "google:" + in.optString("IdToken"));
            case "/sdk/v2/token.login": {
                String token = in.optString("AccessToken");
                if (!signed(in, "Sign", in.optString("MerId"), token, text(in, "DeviceCode"), gameId)) return badSign();
                Account account = tokens.remove(token);
                if (account == null) return result(BAD_TOKEN, "", "token invalid");
                return login(account);
            }
            case "/sdk/create/order/googleplay": {
                String price = String.format(Locale.US, "%.2f", in.optDouble("OrderAmt"));
                if (!signed(in, "sign", in.optString("MerId"), text(in, "AccountName"), price)) return badSign();
                String order = "JO" + System.currentTimeMillis() + (nextOrder++);
                ordersPaid.put(order, false);
                return result(0, order, "");
            }
            case "/sdk/iap/googleplay": {
                String order = in.optString("OrderSN");
                if (!signed(in, "sign", in.optString("MerId"), order, text(in, "packageName"))) return badSign();
                Boolean paid = ordersPaid.get(order);
                if (paid == null) return result(NO_ORDER, "", "order not found: " + order);
                if (paid) return result(ORDER_HANDLED, "", "order already handled: " + order);
                ordersPaid.put(order, true);
                return result(0, order, "");
            }
            case "/sdk/data/report":
            case "/sdk/data/online":
                return result(0, "", "");
            default:
                return null;
        }
    }

    /** Guest to Facebook or Google: the guest account keeps its id and is reached by the new id from now on. */
    private JSONObject bind(JSONObject in, String key) throws JSONException {
        if (!signed(in, "sign", in.optString("ChannelID"), in.optString("GameID"), text(in, "GuestAccountName"))) return badSign();
        Account guest = accounts.get("guest:" + text(in, "GuestAccountName"));
        if (guest == null) return result(NO_GUEST, "", "guest account not found");
        Account bound = accounts.get(key);
        if (bound != null && bound != guest) return result(ALREADY_BOUND, "", "already bound to another account");
        accounts.remove("guest:" + guest.name);
        accounts.put(key, guest);
        return login(guest);
    }

    private Account newAccount(String name) {
        return new Account(nextAccountId++, name);
    }

    private JSONObject login(Account account) throws JSONException {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        JSONObject data = new JSONObject().put("AccountID", account.id).put("AccountName", account.name);
        return result(0, new JSONObject().put("AccessToken", token).put("Data", data).toString(), "");
    }

    /** The sign is the MD5 of the given parts, then the secret; MerId must be the manifest's. */
    private boolean signed(JSONObject in, String key, String... parts) {
        if (in.has("MerId") && !merId.equals(in.optString("MerId"))) return false;
        StringBuilder text = new StringBuilder();
        for (String part : parts) text.append(part);
        return MD5.MD52String(text.append(secret).toString()).equals(in.optString(key));
    }

    /** a field as the app's StringBuilder writes it: "null" when absent */
    private static String text(JSONObject in, String key) {
        return in.isNull(key) ? "null" : in.optString(key);
    }

    private static JSONObject badSign() throws JSONException {
        return result(BAD_SIGN, "", "sign error");
    }

    private static JSONObject result(int state, String msg, String error) {
        try {
            return new JSONObject().put("state", state).put("msg", msg).put("error", error);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
