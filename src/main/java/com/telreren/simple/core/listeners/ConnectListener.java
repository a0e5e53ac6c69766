/*
 * HttpConnector reports the socket connect, the 200 reply, and any failure here.
 */
package com.telreren.simple.core.listeners;

public interface ConnectListener {
    void onConnectionEstablished();
    void onConnectionCompleted();
    void onConnectionFailed(Exception e);
}
