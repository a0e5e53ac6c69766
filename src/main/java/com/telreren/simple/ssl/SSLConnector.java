/*
 * Connects to a server in two steps and then carries traffic over TLS. startConnect opens the
 * plain socket and reports that it is established. completeConnection must follow: it wraps that
 * socket in TLS, lets the SSLTweak adjust the TLS socket, and shakes hands. Success and failure
 * are reported through the listener. The stream getters and disconnect use the TLS socket, so
 * reads and writes need completeConnection to have succeeded first.
 */
package com.telreren.simple.ssl;

import com.telreren.simple.Utils;
import com.telreren.simple.core.abstracts.Connector;
import com.telreren.simple.core.listeners.ConnectListener;
import com.telreren.simple.http.Tweak;
import com.telreren.simple.http.tweaks.SSLTweak;
import com.telreren.simple.servers.Server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLSocket;

/**
 * Opens a TCP socket to the server's SSL port and runs TLS over it, with the payload's SNI host
 * set by the SSLTweak.
 */
public class SSLConnector extends Connector {

    private SSLSocket sslSocket;

    public SSLConnector(Server remoteServer, Tweak.Payload payload, ConnectListener listener) throws IOException {
        super(remoteServer, payload, listener);
        // The target is the server's SSL port, not its plain port, because TLS is started directly
        // on this connection.
        addr = new InetSocketAddress(remoteServer.getIpAddress(), remoteServer.getSslPort());
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return sslSocket.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return sslSocket.getOutputStream();
    }

    @Override
    public void startConnect() throws IOException {
        // The 10000 ms timeout bounds the TCP connect only; the TLS handshake happens later in
        // completeConnection.
        socket.connect(addr, 10000);
        listener.onConnectionEstablished();
    }

    /**
     * Closes the TLS socket, which closes the plain one under it, and the plain one in case TLS
     * never started.
     */
    @Override
    public void disconnect() throws IOException {
        if (sslSocket != null) {
            sslSocket.close();
        }
        socket.close();
    }

    @Override
    public boolean completeConnection() {
        // Without this check, completeConnection called before startConnect would try to layer TLS
        // over an unconnected socket.
        if (!socket.isConnected()) {
            listener.onConnectionFailed(new IllegalStateException("Incomplete connection"));
            return false;
        }
        try {
            // The payload must be an SSLTweakPayload; any other type throws ClassCastException,
            // which neither catch below handles.
            SSLTweak.SSLTweakPayload sslTweakPayload = (SSLTweak.SSLTweakPayload) getPayload();
            TweakSSLSocketFactory sslSocketFactory = new TweakSSLSocketFactory(
                    Utils.getSimpleVPNCertStream(),
                    Utils.getSimpleVPNKeyStream(),
                    true);
            // The payload's SNI host, not the server's IP, is passed as the host, so it is the
            // name sent in the handshake. With autoClose true, closing sslSocket also closes the
            // plain socket.
            sslSocket = (SSLSocket) sslSocketFactory.createSocket(socket, sslTweakPayload.getSniHost(),
                    getRemoteServer().getSslPort(), true);
            SSLTweak sslTweak = new SSLTweak(null, sslTweakPayload, sslSocket);
            sslTweak.tweakify();
            // The tweak may hand back a different socket, so the field is read again before the
            // handshake.
            sslSocket = sslTweak.getTweakedSocket();
            // Shaking hands explicitly makes certificate or protocol errors surface here as
            // IOException, so the listener hears of them now rather than on the first read.
            sslSocket.startHandshake();
            listener.onConnectionCompleted();
            return true;
        } catch (IOException e) {
            listener.onConnectionFailed(e);
            return false;
        } catch (GeneralSecurityException e) {
            listener.onConnectionFailed(e);
            return false;
        }
    }
}
