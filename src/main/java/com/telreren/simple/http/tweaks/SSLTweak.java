/*
 * Holds an SSLSocket from construction; tweakify sets that socket's list of server names to the
 * single SNI host from the payload, and getTweakedSocket hands back the same socket. The payload
 * half keeps that host, writes it to JSON under Constants.HOST_KEY and returns it as host and
 * payload string alike. Utils.parsePayload builds it from rows of type 5, and
 * Utils.getDefaultTweaks stores one as type 8.
 */
package com.telreren.simple.http.tweaks;

import android.database.Cursor;

import com.telreren.simple.Constants;
import com.telreren.simple.core.RequestHeader;
import com.telreren.simple.http.Tweak;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

/**
 * Makes the TLS handshake of the socket carry the payload's SNI host. No request header is
 * involved.
 */
public class SSLTweak extends Tweak {
    private SSLSocket socket;

    public SSLTweak(RequestHeader header, SSLTweakPayload payload, SSLSocket socket) {
        super(header, payload);
        this.socket = socket;
    }

    /**
     * Must run before the handshake starts.
     */
    @Override
    public void tweakify() {
        // The socket's other SSL parameters are kept; only the server names list is replaced, so
        // the SNI the socket would otherwise send gives way to the payload's host.
        SSLParameters parameters = socket.getSSLParameters();
        parameters.setServerNames(Collections.<SNIServerName>singletonList(
                new SNIHostName(((SSLTweakPayload) getPayload()).getSniHost())));
        socket.setSSLParameters(parameters);
    }

    /**
     * This is the socket passed to the constructor; tweakify changes it in place.
     */
    public SSLSocket getTweakedSocket() {
        return socket;
    }

    /**
     * The SNI host, stored under Constants.HOST_KEY.
     */
    public static class SSLTweakPayload extends Tweak.Payload {
        private String sniHost;

        public SSLTweakPayload(Cursor c) {
            super(c);
        }

        /**
         * Built in code, as Utils.getDefaultTweaks does. Type and protocol are set here, while the
         * cursor constructor reads them from the row.
         */
        public SSLTweakPayload(String name, String sniHost) {
            super(name);
            this.sniHost = sniHost;
            setType(Constants.SSL_TWEAK_MODE);
            setProtocol(Constants.SSL_MODE);
        }

        public String getSniHost() {
            return sniHost;
        }

        @Override
        public String getHost() {
            return sniHost;
        }

        @Override
        public String payloadString() {
            return sniHost;
        }

        @Override
        public JSONObject toJSON() {
            JSONObject json = super.toJSON();
            try {
                json.put(Constants.HOST_KEY, sniHost);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        public void fromJSON(JSONObject jsonObject) {
            sniHost = jsonObject.optString(Constants.HOST_KEY, "<empty>");
        }
    }
}
