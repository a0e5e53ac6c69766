package com.telreren.simple.http.tweaks;

import android.database.Cursor;

import com.telreren.simple.http.Tweak;

import org.json.JSONObject;

/**
 * Holds the payload of SSH tweaks. No request is tweaked: SSHConnector takes the user, token and
 * address from the server and the rest from the payload's common settings.
 */
public class SSHTweak {

    /**
     * Only the settings every payload has.
     */
    public static class SSHTweakPayload extends Tweak.Payload {

        public SSHTweakPayload(Cursor c) {
            super(c);
        }

        /**
         * The SSH host is the server's, not the payload's.
         */
        @Override
        public String getHost() {
            return null;
        }

        @Override
        public String payloadString() {
            return null;
        }

        @Override
        public void fromJSON(JSONObject jsonObject) {
        }
    }
}
