/*
 * Defines the base for a link to a remote server. Subclasses start and complete the connection and
 * supply its streams. This class holds the target server, the payload settings, the listener and
 * one socket created at construction. disconnect shuts both directions before closing.
 */
package com.telreren.simple.core.abstracts;

import com.telreren.simple.core.listeners.ConnectListener;
import com.telreren.simple.http.Tweak;
import com.telreren.simple.servers.Server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SocketChannel;

/**
 * This is the base class for all connector objects.
 * a Connector object represents a connection with the remote end.
 *
 * */
public abstract class Connector {

    public InetSocketAddress addr;
    public Socket socket = null;
    public Server remoteServer = null;
    public Tweak.Payload payload = null;
    public ConnectListener listener;

    public Connector(Server remoteServer, Tweak.Payload payload, ConnectListener listener) throws IOException {
        this.listener = listener;
        this.remoteServer = remoteServer;
        this.payload = payload;
        // The socket comes from a newly opened, unconnected SocketChannel, so each Connector owns
        // its own socket for subclasses to connect.
        socket = SocketChannel.open().socket();
    }
    public abstract void startConnect() throws IOException;
    public abstract boolean completeConnection() throws IOException;
    public abstract InputStream getInputStream() throws IOException ;
    public abstract OutputStream getOutputStream() throws IOException ;

    public Tweak.Payload getPayload () {
        return payload;
    }

    public Server getRemoteServer () {
        return remoteServer;
    }

    public Socket getSocket () {
        return socket;
    }
    /**
     * close runs in finally, so the socket is released even when a shutdown call throws, such as
     * on a socket that never connected.
     */
    public void disconnect() throws IOException {
        try {
            socket.shutdownInput();
            socket.shutdownOutput();
        } finally {
            socket.close();
        }
    }
}
