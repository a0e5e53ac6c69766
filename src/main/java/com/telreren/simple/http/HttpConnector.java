package com.telreren.simple.http;

import com.telreren.simple.Constants;
import com.telreren.simple.core.HTTPHeaderReader;
import com.telreren.simple.core.RequestHeader;
import com.telreren.simple.core.ResponseHeader;
import com.telreren.simple.core.abstracts.Connector;
import com.telreren.simple.core.listeners.ConnectListener;
import com.telreren.simple.http.tweaks.HostReplacementTweak;
import com.telreren.simple.http.tweaks.InjectionTweak;
import com.telreren.simple.http.tweaks.RawHTTPTweak;
import com.telreren.simple.servers.Server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * Opens a plain TCP socket to the server's HTTP port, or to the proxy, sends the CONNECT request
 * that the payload's tweak alters and expects a 200 reply before the tunnel is used.
 */
public class HttpConnector extends Connector {

    public HttpConnector(Server remoteServer, Tweak.Payload payload, ConnectListener listener) throws IOException {
        super(remoteServer, payload, listener);
        addr = new InetSocketAddress(remoteServer.getIpAddress(), remoteServer.getHttpPort());
    }

    /**
     * The socket goes to the proxy, the CONNECT target stays the remote server.
     */
    public HttpConnector(Server remoteServer, Server proxyServer, Tweak.Payload payload, ConnectListener listener) throws IOException {
        super(remoteServer, payload, listener);
        addr = new InetSocketAddress(proxyServer.getIpAddress(), proxyServer.getHttpPort());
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
        socket.connect(addr, 10000);
        listener.onConnectionEstablished();
    }

    @Override
    public boolean completeConnection() {
        if (!socket.isConnected()) {
            listener.onConnectionFailed(new IllegalStateException("Incomplete connection"));
            return false;
        }
        try {
            getOutputStream().write(tweakedRequest(remoteServer, getPayload()).buildHeaders().getBytes());
            getOutputStream().flush();
            ResponseHeader responseHeader = new HTTPHeaderReader(getInputStream()).read();
            if (responseHeader.getStatus() != 200) {
                throw new IOException(String.format("Server replied %s %s", responseHeader.getStatus(), responseHeader.getStatusText()));
            }
        } catch (IOException e) {
            listener.onConnectionFailed(e);
            return false;
        }
        listener.onConnectionCompleted();
        return true;
    }

    /**
     * The CONNECT request for the server's HTTP port, as the payload's tweak (type 1, 2 or 6)
     * changes it. The repeater sends the same request before every upload.
     */
    public static RequestHeader tweakedRequest(Server server, Tweak.Payload payload) {
        RequestHeader requestHeader = new RequestHeader("CONNECT", String.format("%s:%s", server.getIpAddress(), server.getHttpPort()), "HTTP/1.1");
        requestHeader.addHeader("Host", server.getIpAddress());
        Tweak tweak = null;

        switch (payload.getType()) {
            case Constants.INJECTION_MODE:
                // This is an injection
                tweak = new InjectionTweak(requestHeader, payload);
                break;
            case Constants.HOST_REPLACEMENT_MODE:
                // This is HostReplacement
                tweak = new HostReplacementTweak(requestHeader, (HostReplacementTweak.HostReplacementPayload) payload);
                break;
            case Constants.RAW_HTTP_MODE:
                // This is Raw Http Tweak
                tweak = new RawHTTPTweak(requestHeader, (RawHTTPTweak.RawHTTPPayload) payload);
                break;
        }

        tweak.tweakify();
        return tweak.getTweakedHeader();
    }
}
