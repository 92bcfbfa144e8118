package com.selretix.app.DrivingRecord.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the bus company's staff server, which can't be had here. It answers the app's
 * HTTPS JSON calls at https://<host>.example:8443/api/staff/<entity>.php?action=<action> from the
 * seed data in stubs/seed.json and the records that the app saves, kept in memory. stubs/hosts
 * points every host name at this machine; stubs/server.p12 holds its key and certificate.
 */
public class StubServer {
    public static final int PORT = 8443;
    public static final String KEY_STORE = "stubs/server.p12";
    public static final char[] KEY_STORE_PASSWORD = "changeit".toCharArray();

    public static final Store store = new Store();
    private static final Map<String, Api> apis = new HashMap<>();
    private static HttpsServer server;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Server stand-in listening on port " + PORT);
    }

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keyStore.load(in, KEY_STORE_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, KEY_STORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(address(), PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/staff/", StubServer::api);
        server.createContext("/apk/staff/", StubServer::apk);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** The address that the hosts file gives the server's names; this machine's loopback without one. */
    private static InetAddress address() {
        try {
            return InetAddress.getByName("app.example");
        } catch (UnknownHostException e) {
            return InetAddress.getLoopbackAddress();
        }
    }

    private static void api(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            String action = query != null && query.startsWith("action=") ? query.substring(7) : "";
            Api api = api(path.substring(path.lastIndexOf('/') + 1));
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
            JSONObject request = new JSONObject(body.isEmpty() ? "{}" : body);
            if (api == null) {
                status = 404;
                answer = "no such endpoint: " + path;
            } else {
                synchronized (store) {
                    JSONObject caller = StaffApi.caller(request);
                    if (caller == null && !StaffApi.OPEN_ACTIONS.contains(action)) {
                        status = 403;
                        answer = Store.fail("Session expired, please login again.");
                    } else {
                        answer = api.handle(action, request, caller);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 400;
            answer = String.valueOf(e);
        }
        if (answer == null) {
            status = 404;
            answer = "no such action";
        }
        byte[] bytes;
        String type;
        if (answer instanceof byte[]) {
            bytes = (byte[]) answer;
            type = "image/jpeg";
        } else {
            bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
            type = answer instanceof JSONObject ? "application/json; charset=utf-8" : "text/html; charset=utf-8";
        }
        send(exchange, status, type, bytes);
    }

    /** The endpoint of a file name: travelRecord.php is served by TravelRecordApi; null if none. */
    private static synchronized Api api(String file) {
        if (!file.endsWith(".php") || file.length() < 5) {
            return null;
        }
        return apis.computeIfAbsent(file, f -> {
            String name = Character.toUpperCase(f.charAt(0)) + f.substring(1, f.length() - 4) + "Api";
            try {
                return (Api) Class.forName(StubServer.class.getPackage().getName() + "." + name)
                        .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                return null;
            }
        });
    }

    /** The update file, for a plain GET. */
    private static void apk(HttpExchange exchange) throws IOException {
        byte[] bytes = Files.readAllBytes(Paths.get(store.seed.optJSONObject("app").optString("updateFile")));
        send(exchange, 200, "application/vnd.android.package-archive", bytes);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
