// Stand-in for the maker's ad server (https://ads.example), which can't be had here. It runs on
// 127.0.0.1:443; the hosts file beside it points ads.example there and adserver.p12 is both its key
// store and the client's trust store (see the README). Compiled with the tests, not into the app.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * POST /advertising answers get_interstitial with data/ads.json and records register_* events;
 * GET /media/interstitial/NAME serves data/icons/NAME.
 */
public class AdServer {

    private static HttpsServer server;
    private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Starts the server once per process; later calls do nothing.
     */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        String storePath = System.getProperty("javax.net.ssl.trustStore");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        final File data = new File(new File(storePath).getParentFile(), "data");

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(storePath)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/advertising", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String tag = form.get("tag");
                if ("get_interstitial".equals(tag)) {
                    send(exchange, 200, Files.readAllBytes(new File(data, "ads.json").toPath()));
                } else if (tag != null && tag.startsWith("register_")) {
                    events.add(tag + " " + form);
                    send(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 400, "unknown tag".getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        server.createContext("/media/interstitial/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/media/interstitial/".length());
                File icon = new File(new File(data, "icons"), new File(name).getName());
                if (icon.isFile()) {
                    send(exchange, 200, Files.readAllBytes(icon.toPath()));
                } else {
                    send(exchange, 404, new byte[0]);
                }
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * The recorded events, oldest first, each as "tag {field=value, ...}".
     */
    public static List<String> events() {
        return events;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
