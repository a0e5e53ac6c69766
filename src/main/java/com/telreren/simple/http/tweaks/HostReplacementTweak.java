package com.telreren.simple.http.tweaks;

import android.database.Cursor;

import com.telreren.simple.Constants;
import com.telreren.simple.core.RequestHeader;
import com.telreren.simple.http.Tweak;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The CONNECT request goes out with the payload's host as its Host header, and as X-Online-Host
 * when that is switched on.
 */
public class HostReplacementTweak extends Tweak {

    public HostReplacementTweak(RequestHeader header, HostReplacementPayload payload) {
        super(header, payload);
    }

    @Override
    public void tweakify() {
        String host = getPayload().getHost();
        // Added after Host, so replaceHost still finds the Host header first
        if (getPayload().getAddXOnlineHost()) {
            getTweakedHeader().addHeader("X-Online-Host", host);
        }
        setTweakedHeader(new RequestHeader(getTweakedHeader().replaceHost(host)));
    }

    /**
     * The replacement host, stored under Constants.HOST_KEY.
     */
    public static class HostReplacementPayload extends Tweak.Payload {
        private String host;

        public HostReplacementPayload(Cursor c) {
            super(c);
        }

        public HostReplacementPayload(String name, String host) {
            super(name);
            this.host = host;
            setType(Constants.HOST_REPLACEMENT_MODE);
            setProtocol(Constants.HTTP_MODE);
        }

        @Override
        public String getHost() {
            return host;
        }

        @Override
        public String payloadString() {
            return host;
        }

        @Override
        public JSONObject toJSON() {
            JSONObject json = super.toJSON();
            try {
                json.put(Constants.HOST_KEY, host);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        public void fromJSON(JSONObject jsonObject) {
            host = jsonObject.optString(Constants.HOST_KEY, "<empty>");
        }
    }
}
