/*
 * Tweak pairs an original RequestHeader with a working copy that subclasses change in tweakify,
 * plus a Payload of connection settings. Payload is stored as a database row: toContentValues
 * writes a few plain columns and puts most settings into a JSON "body" column. The Cursor
 * constructor and fromCursor read that row back, and any key missing from the body falls back to a
 * default. Subclasses supply the host, the payload string and their own JSON fields through
 * fromJSON.
 */
package com.telreren.simple.http;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.telreren.simple.Constants;
import com.telreren.simple.Utils;
import com.telreren.simple.core.RequestHeader;
import com.telreren.simple.storage.Storeable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Tweak {
    private RequestHeader header, tweakedHeader;
    private Payload payload;
    private String tweakString;

    public Tweak(RequestHeader header, Payload payload) {
        this.header = header;
        if(header != null) {
            // The copy lets tweakify change the headers while getHeader still returns the
            // unmodified one; with a null header, tweakedHeader stays null until setTweakedHeader
            // is called.
            this.tweakedHeader = header.copy();
        }
        this.payload = payload;
    }

    public Payload getPayload() {
        return payload;
    }

    public RequestHeader getTweakedHeader() {
        return tweakedHeader;
    }

    public RequestHeader getHeader() {return header; }

    public String getTweakString() { return tweakString; }

    public void setTweakedHeader(RequestHeader header) {
        this.tweakedHeader = header;
    }

    public abstract void tweakify();

    public static abstract class Payload extends Storeable {
        public String name;
        public int type = Constants.INJECTION_MODE;
        public int protocol = Constants.HTTP_MODE;
        public String body = "";
        public boolean proxyEnabled = false;
        private boolean needServer = false;
        private boolean useRepeater = false;
        private boolean persistTun = false;
        private boolean useDomainName = false;
        /**
         * These key names are per-instance fields rather than constants, and toJSON and fromCursor
         * must use the same names for a saved body to load back.
         */
        public String PROXY_SERVER_ENABLED_KEY = "proxy_server_enabled";
        public String PROXY_SERVER_IP = "proxy_server_ip";
        public String PROXY_SERVER_PORT = "proxy_server_port";
        public String X_ONLINE_HOST_KEY = "x_online_host";
        public String URL_TYPE_KEY = "url_type";
        public String NEED_SERVER_KEY = "need_server";
        public String SERVER_PORT = "server_port";
        public String USE_REPEATER = "use_repeater";
        public String PERSIST_TUN = "persist_tun";
        public String USE_DOMAIN_NAME = "use_domain_name";


        public String proxyServer = "";

        public int proxyPort = 8080;
        private int urlType = Constants.HTTPS;
        private int serverPort = 80;
        protected JSONObject json = null;

        private boolean addXOnlineHost = true;

        public Payload(String name) {
            super(new JSONObject());
            this.name = name;
        }

        /**
         * The body field is set to the incoming JSON text, but getBody rebuilds its result from
         * toJSON, so the two can differ once settings change.
         */
        public Payload(String name, JSONObject fromJSON) {
            super(fromJSON);
            this.name = name;
            this.body = fromJSON.toString();

            fromJSON(fromJSON);
        }

        /**
         * super(c) runs first, then fromCursor re-reads the body column itself and parses it, so
         * the body field assignment here is not what fromCursor works from.
         */
        public Payload(Cursor c) {
            super(c);
            this.body = Utils.getStringFromCursor("body",c);
            this.fromCursor(c);
        }

        public boolean getProxyEnabled() {
            return proxyEnabled;
        }

        public int getProxyPort() {
            return proxyPort;
        }

        public void setProxyEnabled(boolean b) {
            this.proxyEnabled = b;
        }

        public void setServerPort(int port) {
            this.serverPort = port;
        }

        public int getServerPort() {
            return serverPort;
        }

        public String getPortString() {
            return Integer.toString(getProxyPort());
        }

        public void setPortString(String s) {
            // Text that does not parse, such as "abc" or an empty string, falls back to 8080; any
            // text that parses as an int is stored as given.
            try {
                setProxyPort(Integer.parseInt(s));
            } catch (NumberFormatException e) {
                setProxyPort(8080);
            }
        }

        public void setPersistTun(boolean b) { this.persistTun = b; }

        public boolean getPersistTun() { return this.persistTun; }

        public void setNeedServer(boolean b) { this.needServer = b; }

        public void setUseDomainName(boolean b) {this.useDomainName = b; }

        public boolean getUseDomainName() {return  this.useDomainName; }

        public void setUseRepeater(boolean b) { this.useRepeater = b; }

        public boolean getUseRepeater() { return this.useRepeater; }

        public boolean getNeedServer() { return this.needServer; }

        public void setUrlType(int type) {
            this.urlType = type;
        }

        public int getUrlType() { return this.urlType; }

        public void setProxyPort(int port) {
            this.proxyPort = port;
        }

        public void setProxyServer(String proxyServer) {
            this.proxyServer = proxyServer;
        }

        public String getProxyServer() {
            return proxyServer;
        }

        public abstract String getHost();

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getProtocol() {
            return protocol;
        }

        public void setProtocol(int protocol) {
            this.protocol = protocol;
        }

        /**
         * This serializes the current field values on every call instead of returning the stored
         * body field.
         */
        public String getBody() {
            return toJSON().toString();
        }

        public boolean getAddXOnlineHost() { return this.addXOnlineHost; }

        public void setAddXOnlineHost(boolean b) { this.addXOnlineHost = b; }

        @Override
        public JSONObject toJSON() {
            // The protected json field is replaced on every call, so it always holds the most
            // recent serialization.
            json = new JSONObject();

            try {
                json.put(this.PROXY_SERVER_ENABLED_KEY, this.proxyEnabled);
                json.put(this.PROXY_SERVER_IP, this.proxyServer);
                json.put(this.PROXY_SERVER_PORT, this.proxyPort);
                json.put(this.X_ONLINE_HOST_KEY, this.getAddXOnlineHost());
                json.put(this.URL_TYPE_KEY, this.getUrlType());
                json.put(this.NEED_SERVER_KEY, this.getNeedServer());
                json.put(this.USE_REPEATER, this.getUseRepeater());
                json.put(this.SERVER_PORT, this.getServerPort());
                json.put(this.PERSIST_TUN, this.getPersistTun());
                json.put(this.USE_DOMAIN_NAME, this.getUseDomainName());

            } catch (JSONException e) {
                // If a put fails, the exception is only printed and the object is returned with
                // the keys added so far.
                e.printStackTrace();
            }

            return json;
        }

        @Override
        public void fromCursor(Cursor c) {
            String body = Utils.getStringFromCursor("body",c);
            this.protocol = Utils.getIntFromCursor("protocol",c);
            this.type = Utils.getIntFromCursor("tweaktype",c);
            this.name = Utils.getStringFromCursor("tweakname",c);
            // The needserver column holds an integer, and only the value 1 counts as true;
            // toContentValues writes this column from a boolean.
            this.needServer = Utils.getIntFromCursor("needserver",c) == 1;

            JSONObject bodyJson;
            try {
                // Each opt call uses a default when its key is absent, for example proxy port
                // 8080, URL type HTTPS and server port 80; fromJSON then lets the subclass read
                // its own keys from the same object. If the body fails to parse, the column-based
                // fields above are kept and the body-derived fields keep their previous values.
                bodyJson = new JSONObject(body);
                this.setProxyPort(bodyJson.optInt(PROXY_SERVER_PORT, 8080));
                this.setProxyServer(bodyJson.optString(PROXY_SERVER_IP, "your.server.com"));
                this.setProxyEnabled(bodyJson.optBoolean(PROXY_SERVER_ENABLED_KEY, false));
                this.setAddXOnlineHost(bodyJson.optBoolean(X_ONLINE_HOST_KEY, true));
                this.setUrlType(bodyJson.optInt(URL_TYPE_KEY, Constants.HTTPS));
                this.setServerPort(bodyJson.optInt(SERVER_PORT, 80));
                this.setUseRepeater(bodyJson.optBoolean(USE_REPEATER, false));
                this.setPersistTun(bodyJson.optBoolean(PERSIST_TUN, false));
                this.setUseDomainName(bodyJson.optBoolean(USE_DOMAIN_NAME, false));
                this.fromJSON(bodyJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        public String checksum() {
            // The sum adds each byte as an unsigned value from 0 to 255 into a short, so it wraps
            // on overflow. For example, the bytes 0x41 and 0x42 give 0x83, which is returned as
            // "83".
            byte[] bytes = (this.name + this.type + this.toJSON()).getBytes();
            short sum = 0;
            for(short n = 0; n < bytes.length; n++) {
                sum += bytes[n] & 0xFF;
            }

            Log.i("Checksum",Integer.toHexString(sum));

            return Integer.toHexString(sum);
        }

        abstract public String payloadString();

        static public String DEFAULT_CHECKSUM = "3c0f";

        /**
         * The caller supplies the row id. timeadded is in whole seconds since the epoch, and the
         * body is a fresh toJSON serialization rather than the stored body field.
         */
        public ContentValues toContentValues(int idx) {

            ContentValues values = new ContentValues();
            values.put("tweakname",this.getName());
            values.put("_id",idx);
            values.put("timeadded",System.currentTimeMillis() / 1000);
            values.put("body",this.toJSON().toString());
            values.put("tweaktype",this.getType());
            values.put("protocol",this.getProtocol());
            values.put("needserver",this.getNeedServer());

            return values;
        }
    }
}
