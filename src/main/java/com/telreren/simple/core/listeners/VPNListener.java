package com.telreren.simple.core.listeners;

/**
 * This is the VPN tracker interface
 *
 * */
public interface VPNListener {
    void vpnStopped();
}
