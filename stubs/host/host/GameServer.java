/*
 * Stand-in for the game's web server (res-overseas.example, res-xx.example, preview-host.example)
 * and TapTap's callback host (dcc.iem.taptap.cn), which can't be had here. One HTTPS server on
 * 127.0.0.1:443 answers all four names (the JVM's hosts file, stubs/hosts, points them here; its
 * certificate is the one the build makes with keytool, trusted through javax.net.ssl.trustStore).
 * It serves the files under its root folder (stubs/game) by path and records each TapTap callback.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GameServer {
    public static final String TAPTAP_CALLBACK = "/v1/deep/callback";
    private static HttpsServer server;
    /** the folder whose files are served */
    public static volatile Path root;
    /** host and query of each TapTap callback received, oldest first */
    public static final List<String> taptapCallbacks = new ArrayList<>();

    /** Starts the server once; a later call only changes the folder served. */
    public static synchronized void start(Path folder) throws Exception {
        root = folder;
        if (server != null) {
            return;
        }
        // The server certificate sits beside the trust store that the build made.
        Path trustStore = Path.of(System.getProperty("javax.net.ssl.trustStore"));
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(trustStore.resolveSibling("stub-server.p12"))) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", GameServer::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals(TAPTAP_CALLBACK)) {
            synchronized (taptapCallbacks) {
                taptapCallbacks.add(exchange.getRequestHeaders().getFirst("Host") + "?" + exchange.getRequestURI().getRawQuery());
            }
            reply(exchange, 200, "{\"code\":0}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        serve(exchange, root, path);
    }

    /** Answers with the file at the path under the folder, or 404. */
    static void serve(HttpExchange exchange, Path folder, String path) throws IOException {
        Path file = folder.resolve(path.substring(1)).normalize();
        if (file.startsWith(folder) && Files.isRegularFile(file)) {
            reply(exchange, 200, Files.readAllBytes(file));
        } else {
            reply(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
