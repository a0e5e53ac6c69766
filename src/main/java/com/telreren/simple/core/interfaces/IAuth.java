/*
 * Declares the authentication contract and the login states a server reply can produce, each
 * tagged with the numeric status code the server sends.
 */
package com.telreren.simple.core.interfaces;

import com.telreren.simple.core.User;
import com.telreren.simple.core.abstracts.Connector;

public interface IAuth {

    public enum AuthState {
        SUCCESSFUL(1), FAILED(2), DUPLICATE(4), EXPIRED(3), OVERLOAD(5);

        int value = 0;
        private AuthState(int value) {
            this.value = value;
        }
    }

    User authenticate(Connector peer, User user);
}
