/*
 * Stand-in for the BaasBox Android client (not available here): a user that logs in with
 * POST /login (the protocol is described in BaasBox.java). The user logged in last is the one
 * whose credentials go with every later request.
 */
package com.baasbox.android;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * A backend user, made by withUserName.
 */
public class BaasUser {
    static BaasUser current;

    final String username;
    String password;

    private BaasUser(String username) {
        this.username = username;
    }

    public static BaasUser withUserName(String username) {
        return new BaasUser(username);
    }

    public BaasUser setPassword(String password) {
        this.password = password;
        return this;
    }

    /**
     * Succeeds with this user when the backend accepts the name and password.
     */
    public BaasResult<BaasUser> loginSync() {
        try {
            JSONObject body = new JSONObject();
            body.put("username", username);
            body.put("password", password);
            BaasBox.request("POST", "/login", body);
        } catch (IOException | JSONException e) {
            return BaasResult.failure(e);
        }
        current = this;
        return BaasResult.success(this);
    }
}
