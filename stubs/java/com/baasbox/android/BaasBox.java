/*
 * Stand-in for the BaasBox Android client (not available here). It talks real HTTP to the backend
 * configured with BaasBox.Builder: http://<apiDomain>:<port>, or https:// with setUseHttps(true)
 * (the JVM's trust store must then trust the server's certificate for that name). The backend
 * stand-in serves this small REST protocol; all bodies are UTF-8 JSON.
 *
 *   Every request carries "X-BAASBOX-APPCODE: <app code>". Any status other than 200 is a failure.
 *
 *   POST /login
 *     Content-Type: application/json, body {"username": "<name>", "password": "<password>"}
 *     200 {"result": "ok", "data": {}} when the pair is one of the backend's users, else 401.
 *
 *   GET /document/<collection>[?where=..&params=..&orderBy=..&page=..&recordsPerPage=..]
 *     "Authorization: Basic base64(<name>:<password>)" of the user logged in last
 *     (BASIC_AUTHENTICATION); without a known user the reply is 401.
 *     200 {"result": "ok", "data": [<document>, ...]}: the collection's documents (JSON objects),
 *     an empty array for an unknown collection. The query parameters are all optional:
 *       where           "<field> = ?"; the ? is replaced by the params value
 *       params          the value for the ?, as text (String.valueOf): a document matches when its
 *                       field's value as text equals it, so "true" matches true
 *       orderBy         "<field> asc" or "<field> desc"
 *       page            0-based page of the filtered, ordered documents, of
 *       recordsPerPage  documents each
 *     Without them all documents of the collection come, in stored order.
 *
 * Only the synchronous calls the app makes exist (BaasUser.loginSync, BaasDocument.fetchAllSync).
 */
package com.baasbox.android;

import android.content.Context;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The client's connection settings, set once by Builder.init before any other call.
 */
public class BaasBox {
    private static BaasBox instance;

    private final String appCode;
    private final String apiDomain;
    private final boolean useHttps;
    private final int port;
    private final int httpTimeout;

    private BaasBox(Builder builder) {
        appCode = builder.appCode;
        apiDomain = builder.apiDomain;
        useHttps = builder.useHttps;
        port = builder.port;
        httpTimeout = builder.httpTimeout;
    }

    /**
     * Sends one request with the app code and the logged-in user's credentials, and returns the
     * reply's JSON object. A status other than 200 throws IOException.
     */
    static JSONObject request(String method, String path, JSONObject body) throws IOException, JSONException {
        URL url = new URL((instance.useHttps ? "https" : "http") + "://" + instance.apiDomain + ":" + instance.port + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(instance.httpTimeout);
            connection.setReadTimeout(instance.httpTimeout);
            connection.setRequestMethod(method);
            connection.setRequestProperty("X-BAASBOX-APPCODE", instance.appCode);
            if (BaasUser.current != null) {
                String credentials = BaasUser.current.username + ":" + BaasUser.current.password;
                connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }

            int status = connection.getResponseCode();
            if (status != 200) {
                throw new IOException("HTTP " + status + " for " + method + " " + path);
            }

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                reply.write(buffer, 0, read);
            }
            in.close();
            return new JSONObject(reply.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    public static class Config {
        public enum AuthType {
            BASIC_AUTHENTICATION
        }
    }

    /**
     * Collects the settings; init() makes them the client's.
     */
    public static class Builder {
        private String appCode;
        private String apiDomain;
        private boolean useHttps;
        private int port;
        private int httpTimeout;

        public Builder(Context context) {
        }

        /**
         * The stand-in sends the user's name and password with each request, the only kind of
         * authentication it has, so there is nothing to keep.
         */
        public Builder setAuthentication(Config.AuthType authType) {
            return this;
        }

        public Builder setAppCode(String appCode) {
            this.appCode = appCode;
            return this;
        }

        public Builder setApiDomain(String apiDomain) {
            this.apiDomain = apiDomain;
            return this;
        }

        public Builder setUseHttps(boolean useHttps) {
            this.useHttps = useHttps;
            return this;
        }

        public Builder setPort(int port) {
            this.port = port;
            return this;
        }

        /**
         * The stand-in has no session tokens, so nothing expires.
         */
        public Builder setSessionTokenExpires(boolean expires) {
            return this;
        }

        /**
         * Milliseconds allowed for connecting and for each read.
         */
        public Builder setHttpConnectionTimeout(int timeout) {
            this.httpTimeout = timeout;
            return this;
        }

        public BaasBox init() {
            instance = new BaasBox(this);
            return instance;
        }
    }
}
