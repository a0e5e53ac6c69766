package com.telreren.simple.http.tweaks;

import android.database.Cursor;

import com.telreren.simple.Constants;
import com.telreren.simple.core.RequestHeader;
import com.telreren.simple.http.Tweak;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the request the payload describes (method and host) before (front), after (back) or
 * inside (middle, right after the request line) the CONNECT request, or not at all.
 */
public class InjectionTweak extends Tweak {

    public InjectionTweak(RequestHeader header, Tweak.Payload payload) {
        super(header, payload);
    }

    @Override
    public void tweakify() {
        InjectionTweakPayload payload = (InjectionTweakPayload) getPayload();
        String connect = getTweakedHeader().buildHeaders();
        String injected = payload.request();
        // Right after the CONNECT request line
        int middle = connect.indexOf("\r\n") + 2;

        switch (payload.mode) {
            case Constants.FRONT_INJECTION:
                setTweakedHeader(new RequestHeader(injected + connect));
                break;
            case Constants.BACK_INJECTION:
                setTweakedHeader(new RequestHeader(connect + injected));
                break;
            case Constants.MIDDLE_INJECTION:
                setTweakedHeader(new RequestHeader(connect.substring(0, middle) + injected + connect.substring(middle)));
                break;
        }
    }

    /**
     * Injection mode (1-based, as Constants.NO_INJECTION), method and host. The JSON keys are
     * static, since fromJSON already runs inside Storeable's constructor.
     */
    public static class InjectionTweakPayload extends Tweak.Payload {
        private static final String METHOD_KEY = "method";
        private static final String MODE_KEY = "mode";

        public String method;
        private String host;
        private int mode;

        public InjectionTweakPayload(Cursor c) {
            super(c);
        }

        public InjectionTweakPayload(String name, String host) {
            super(name);
            this.host = host;
            setType(Constants.INJECTION_MODE);
            setProtocol(Constants.HTTP_MODE);
        }

        /**
         * Takes the 0-based position InjectionHeader.getInjectionMode() gives.
         */
        public void setMode(int position) {
            this.mode = position + 1;
        }

        /**
         * The injected request. The URL type picks http or https; a CONNECT names host and port
         * instead of a URL. X-Online-Host repeats the host when switched on.
         */
        String request() {
            boolean http = getUrlType() == Constants.HTTP;
            String url;
            if (method.equals("CONNECT")) {
                url = host + (http ? ":80" : ":443");
            } else {
                url = (http ? "http://" : "https://") + host + "/";
            }
            StringBuilder request = new StringBuilder(String.format("%s %s HTTP/1.1\r\nHost: %s\r\n", method, url, host));
            if (getAddXOnlineHost()) {
                request.append(String.format("X-Online-Host: %s\r\n", host));
            }
            return request.append("\r\n").toString();
        }

        @Override
        public String getHost() {
            return host;
        }

        /**
         * The three lines InjectionHeader parses: mode name, method and host.
         */
        @Override
        public String payloadString() {
            return Constants.modeStrings[mode - 1] + "\n" + method + "\n" + host;
        }

        @Override
        public JSONObject toJSON() {
            JSONObject json = super.toJSON();
            try {
                json.put(Constants.HOST_KEY, host);
                json.put(METHOD_KEY, method);
                json.put(MODE_KEY, mode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        public void fromJSON(JSONObject jsonObject) {
            host = jsonObject.optString(Constants.HOST_KEY, "<empty>");
            method = jsonObject.optString(METHOD_KEY, "CONNECT");
            mode = jsonObject.optInt(MODE_KEY, Constants.NO_INJECTION);
        }
    }
}
