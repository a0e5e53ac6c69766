/*
 * Stand-in for the BaasBox backend (not available here): a small HTTPS server on this machine that
 * serves the REST protocol described in stubs/java/com/baasbox/android/BaasBox.java, seeded from
 * stubs/backend/backend.json ("users": name to password; "collections": name to its documents).
 * Its certificate for api.vpn.example is in stubs/backend/backend.p12, which the JVM also trusts,
 * and stubs/backend/hosts maps api.vpn.example to 127.0.0.1 (both set in the pom's host.args).
 */
package com.baasbox.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The backend, started once per JVM by start() on the port SimpleVPNApp configures.
 */
public class Backend {
    public static final int PORT = 4050;
    private static final String DIR = "stubs/backend/";
    private static final char[] PASSWORD = "stand-in".toCharArray();

    /**
     * The seed data the backend serves; its "users" may be changed while it runs.
     */
    public static JSONObject data;
    private static HttpsServer server;

    /**
     * Loads the seed and starts serving on 127.0.0.1; does nothing when already started.
     */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        data = new JSONObject(new String(read(new FileInputStream(DIR + "backend.json")), "UTF-8"));

        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(DIR + "backend.p12"), PASSWORD);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    String path = exchange.getRequestURI().getPath();
                    if (exchange.getRequestMethod().equals("POST") && path.equals("/login")) {
                        JSONObject body = new JSONObject(new String(read(exchange.getRequestBody()), "UTF-8"));
                        reply(exchange, isUser(body.optString("username"), body.optString("password")) ? new JSONObject() : null);
                    } else if (exchange.getRequestMethod().equals("GET") && path.startsWith("/document/")) {
                        reply(exchange, isUser(exchange.getRequestHeaders().getFirst("Authorization"))
                                ? documents(path.substring("/document/".length()), exchange.getRequestURI().getRawQuery()) : null);
                    } else {
                        exchange.sendResponseHeaders(404, -1);
                    }
                } catch (JSONException e) {
                    exchange.sendResponseHeaders(400, -1);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    private static boolean isUser(String name, String password) throws JSONException {
        return data.getJSONObject("users").has(name) && data.getJSONObject("users").getString(name).equals(password);
    }

    /**
     * Whether the "Basic base64(name:password)" header names one of the users.
     */
    private static boolean isUser(String authorization) throws IOException, JSONException {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return false;
        }
        String pair = new String(Base64.getDecoder().decode(authorization.substring(6)), "UTF-8");
        int colon = pair.indexOf(':');
        return colon > 0 && isUser(pair.substring(0, colon), pair.substring(colon + 1));
    }

    /**
     * The collection's documents that the query's where/params select, in its orderBy and page.
     */
    private static JSONArray documents(String collection, String query) throws IOException, JSONException {
        Map<String, String> parameters = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                parameters.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        JSONArray all = data.getJSONObject("collections").optJSONArray(collection);
        List<JSONObject> documents = new ArrayList<JSONObject>();
        String where = parameters.get("where");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject document = all.getJSONObject(i);
            // Only the field name before '=' is used, and its value is compared as a string with
            // "params", so any other operator or condition in where is ignored in this stub;
            // BaasBox itself evaluates the whole where clause.
            if (where == null || String.valueOf(document.opt(where.substring(0, where.indexOf('=')).trim())).equals(parameters.get("params"))) {
                documents.add(document);
            }
        }
        String orderBy = parameters.get("orderBy");
        if (orderBy != null) {
            final String[] order = orderBy.trim().split("\\s+");
            Collections.sort(documents, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    int sign = order.length > 1 && order[1].equalsIgnoreCase("desc") ? -1 : 1;
                    // Values are compared as strings here, so 10 sorts before 9, whereas BaasBox
                    // orders numeric fields by value.
                    return sign * String.valueOf(a.opt(order[0])).compareTo(String.valueOf(b.opt(order[0])));
                }
            });
        }
        if (parameters.containsKey("recordsPerPage")) {
            int size = Integer.parseInt(parameters.get("recordsPerPage"));
            int from = Math.min(documents.size(), Integer.parseInt(parameters.get("page")) * size);
            documents = documents.subList(from, Math.min(documents.size(), from + size));
        }
        return new JSONArray(documents);
    }

    /**
     * 200 {"result": "ok", "data": data}, or 401 when data is null.
     */
    private static void reply(HttpExchange exchange, Object data) throws IOException, JSONException {
        byte[] body = new JSONObject().put("result", data == null ? "error" : "ok").put("data", data).toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(data == null ? 401 : 200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        return out.toByteArray();
    }
}
