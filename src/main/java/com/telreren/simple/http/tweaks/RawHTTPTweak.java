package com.telreren.simple.http.tweaks;

import android.database.Cursor;

import com.telreren.simple.core.RequestHeader;
import com.telreren.simple.http.Tweak;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request becomes the payload's raw text, with [crlf] and [lf] as line breaks, [host_port]
 * as the CONNECT target ("ip:port") and [host] as the target's host.
 */
public class RawHTTPTweak extends Tweak {

    public RawHTTPTweak(RequestHeader header, RawHTTPPayload payload) {
        super(header, payload);
    }

    @Override
    public void tweakify() {
        // The CONNECT request line is "CONNECT ip:port HTTP/1.1"
        String target = getHeader().buildHeaders().split(" ")[1];
        String raw = getPayload().payloadString()
                .replace("[crlf]", "\r\n")
                .replace("[lf]", "\n")
                .replace("[host_port]", target)
                .replace("[host]", getHeader().getHeader("Host"));
        setTweakedHeader(new RequestHeader(raw));
    }

    /**
     * The raw request text with its placeholders, stored under "raw".
     */
    public static class RawHTTPPayload extends Tweak.Payload {
        private static final String RAW_KEY = "raw";

        private String raw;

        public RawHTTPPayload(Cursor c) {
            super(c);
        }

        /**
         * A raw request names its host in its own text.
         */
        @Override
        public String getHost() {
            return null;
        }

        @Override
        public String payloadString() {
            return raw;
        }

        @Override
        public JSONObject toJSON() {
            JSONObject json = super.toJSON();
            try {
                json.put(RAW_KEY, raw);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        public void fromJSON(JSONObject jsonObject) {
            raw = jsonObject.optString(RAW_KEY, "");
        }
    }
}
