package com.telreren.simple.http.tweaks;

import android.database.Cursor;

/**
 * Holds the payload of SOCKS tweaks: SSH over TLS. SocksConnector applies it through SSLTweak, so
 * it is an SSL payload (its host is the SNI host).
 */
public class SocksTweak {

    public static class SocksPayload extends SSLTweak.SSLTweakPayload {

        public SocksPayload(Cursor c) {
            super(c);
        }
    }
}
