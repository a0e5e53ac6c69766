/*
 * Opens a TCP connection to a remote server and prepares an HTTP CONNECT request for it, altered
 * by the tweak that matches the payload's type. The constructor fixes the target address,
 * startConnect makes the socket connection with a ten-second timeout, and completeConnection,
 * which expects that connection to be up, builds the request and applies the tweak. Each stage
 * reports to the listener: established after connecting, then either completed or failed.
 */
package com.telreren.simple.repeater;

import android.util.Log;

import com.telreren.simple.Constants;
import com.telreren.simple.core.RequestHeader;
import com.telreren.simple.core.abstracts.Connector;
import com.telreren.simple.core.listeners.ConnectListener;
import com.telreren.simple.http.Tweak;
import com.telreren.simple.http.tweaks.HostReplacementTweak;
import com.telreren.simple.http.tweaks.InjectionTweak;
import com.telreren.simple.http.tweaks.RawHTTPTweak;
import com.telreren.simple.servers.Server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class RepeaterConnector extends Connector {

    public RepeaterConnector(Server remoteServer, Tweak.Payload payload, ConnectListener listener) throws IOException {
        super(remoteServer, payload, listener);
        Log.i("Repeater","Starting repeater connector");
        // The port comes from the payload, not from the server's own HTTP or SSL port.
        addr=new InetSocketAddress(remoteServer.getIpAddress(), payload.getServerPort());
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    @Override
    public void startConnect() throws IOException {
        // Blocks for up to 10000 ms; a timeout or refusal throws IOException before the listener
        // hears anything.
        socket.connect(addr,10000);
        listener.onConnectionEstablished();
    }

    @Override
    public boolean completeConnection() {
        // Called before startConnect has succeeded, this reports the failure to the listener and
        // returns false.
        if(!socket.isConnected()) {
            listener.onConnectionFailed(new IllegalStateException("Incomplete connection"));
            return false;
        }
        RequestHeader requestHeader=new RequestHeader("CONNECT",String.format("%s:%s",remoteServer.getIpAddress(),remoteServer.getHttpPort()),"HTTP/1.1");

        requestHeader.addHeader("Host",remoteServer.getIpAddress());
        Tweak tweak = null;

        switch (getPayload().getType()) {
            case Constants.INJECTION_MODE:
                // This is an injection
                InjectionTweak.InjectionTweakPayload injectionTweakPayload = (InjectionTweak.InjectionTweakPayload) getPayload();
                tweak = new InjectionTweak(requestHeader, injectionTweakPayload);
                break;
            case Constants.HOST_REPLACEMENT_MODE:
                // This is HostReplacement
                HostReplacementTweak.HostReplacementPayload hostReplacementPayload = (HostReplacementTweak.HostReplacementPayload) getPayload();
                tweak = new HostReplacementTweak(requestHeader, hostReplacementPayload);
                break;
            case Constants.RAW_HTTP_MODE:
                // This is Raw Http Tweak
                RawHTTPTweak.RawHTTPPayload rawHTTPPayload = (RawHTTPTweak.RawHTTPPayload) getPayload();
                tweak = new RawHTTPTweak(requestHeader, rawHTTPPayload);
                break;
            default:
                listener.onConnectionFailed(new IllegalStateException("No HTTP tweak for type " + getPayload().getType()));
                return false;
        }

        // tweakify runs before the tweaked header is fetched and built, and completion is reported
        // only after both.
        tweak.tweakify();
        tweak.getTweakedHeader().buildHeaders();
        listener.onConnectionCompleted();
        return true;
    }



}
