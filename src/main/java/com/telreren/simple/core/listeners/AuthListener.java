/*
 * Callback for an authentication outcome: one method receives the finished User, the other an
 * error text and its cause.
 */
package com.telreren.simple.core.listeners;

import com.telreren.simple.core.User;

public interface AuthListener {
    void onAuthComplete(User user);
    void onAuthError(String errMessage, Exception e);
}
