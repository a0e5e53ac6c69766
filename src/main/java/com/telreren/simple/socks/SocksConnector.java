/*
 * Builds a tunnel in layers: a TCP connection to the server's SSL port, TLS over it with the
 * payload's SNI host, and an SSH session carried over that TLS stream. SSH forwards local port
 * 5070 to port 8552 on the server, and callers read and write through localServerSocket, which
 * connects to that forwarded port. startConnect must run before completeConnection, and the
 * streams work only after completeConnection returns true. disconnect tears the layers down from
 * SSH outward.
 */
package com.telreren.simple.socks;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SocketFactory;
import com.telreren.simple.Utils;
import com.telreren.simple.core.abstracts.Connector;
import com.telreren.simple.core.listeners.ConnectListener;
import com.telreren.simple.http.Tweak;
import com.telreren.simple.http.tweaks.SSLTweak;
import com.telreren.simple.servers.Server;
import com.telreren.simple.ssl.TweakSSLSocketFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.channels.SocketChannel;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;

import javax.net.ssl.SSLSocket;

public class SocksConnector extends Connector {

    /**
     * Loopback socket to the SSH forwarded port; it is created unconnected in the constructor and
     * connected at the end of startSSH.
     */
    private Socket localServerSocket;
    private Session sshSession;
    /**
     * TLS layer over the plain socket; after tweakify it holds the socket SSLTweak returns, which
     * SSH and disconnect use.
     */
    private SSLSocket sslSocket;

    public SocksConnector(Server remoteServer, Tweak.Payload tweak, ConnectListener connectListener) throws IOException {
        super(remoteServer, tweak, connectListener);
        addr = new InetSocketAddress(remoteServer.getIpAddress(), remoteServer.getSslPort());
        localServerSocket = SocketChannel.open().socket();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return localServerSocket.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return localServerSocket.getOutputStream();
    }

    @Override
    public void startConnect() throws IOException {
        // Connects the inherited socket to the server IP and SSL port set in the constructor,
        // waiting up to 10000 ms before Socket.connect throws.
        socket.connect(addr, 10000);
        listener.onConnectionEstablished();
    }

    @Override
    public void disconnect() throws IOException {
        // Ending the session also frees its forwarded local port
        if (sshSession != null) {
            sshSession.disconnect();
        }
        // An SSL socket can't be half closed. Closing it closes the socket under it; before TLS,
        // socket is that plain socket.
        if (sslSocket != null) {
            sslSocket.close();
        }
        socket.close();
        if (localServerSocket != null) {
            localServerSocket.close();
        }
    }

    public Socket getLocalServerSocket() {
        return localServerSocket;
    }

    private void startSSH() throws JSchException, IOException {
        JSch jsch = new JSch();
        sshSession = jsch.getSession(remoteServer.getUser(), remoteServer.getIpAddress(), 22);
        sshSession.setPassword(remoteServer.getToken());
        sshSession.setConfig("StrictHostKeyChecking", "no");
        sshSession.setPortForwardingL(5070, remoteServer.getIpAddress(), 8552);
        // SSH runs over the already established SSL socket
        sshSession.setSocketFactory(new SocketFactory() {
            @Override
            public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
                // Ignores host and port and hands JSch the existing TLS socket, so no second TCP
                // connection is opened.
                return sslSocket;
            }

            @Override
            public InputStream getInputStream(Socket socket) throws IOException {
                return sslSocket.getInputStream();
            }

            @Override
            public OutputStream getOutputStream(Socket socket) throws IOException {
                return sslSocket.getOutputStream();
            }
        });
        // A timeout of 0 lets the SSH handshake wait without limit.
        sshSession.connect(0);
        // Connects only after the session is up, so the forwarded port has a live session behind
        // it; this socket's streams become the connector's streams.
        localServerSocket.connect(new InetSocketAddress("localhost", 5070));
    }

    @Override
    public boolean completeConnection() {
        if (!socket.isConnected()) {
            listener.onConnectionFailed(new IllegalStateException("Incomplete connection"));
            return false;
        }
        try {
            // The payload must be an SSLTweakPayload; any other type throws ClassCastException,
            // which the catches below do not handle.
            SSLTweak.SSLTweakPayload sslTweakPayload = (SSLTweak.SSLTweakPayload) getPayload();
            TweakSSLSocketFactory sslSocketFactory = new TweakSSLSocketFactory(
                    Utils.getSimpleVPNCertStream(),
                    Utils.getSimpleVPNKeyStream(),
                    true);
            // autoClose is true, so closing the TLS socket also closes the plain one; socket now
            // refers to this TLS socket, not the later tweaked one.
            socket = sslSocket = (SSLSocket) sslSocketFactory.createSocket(socket, sslTweakPayload.getSniHost(),
                    getRemoteServer().getSslPort(), true);
            SSLTweak sslTweak = new SSLTweak(null, sslTweakPayload, sslSocket);
            sslTweak.tweakify();
            sslSocket = sslTweak.getTweakedSocket();
            // The handshake is forced here so TLS failures surface as IOException before SSH
            // starts writing through the socket.
            sslSocket.startHandshake();
            startSSH();
            listener.onConnectionCompleted();
            return true;
        } catch (KeyManagementException e) {
            listener.onConnectionFailed(e);
            return false;
        } catch (NoSuchAlgorithmException e) {
            listener.onConnectionFailed(e);
            return false;
        } catch (IOException e) {
            listener.onConnectionFailed(e);
            return false;
        } catch (CertificateException e) {
            listener.onConnectionFailed(e);
            return false;
        } catch (KeyStoreException e) {
            listener.onConnectionFailed(e);
            return false;
        } catch (JSchException e) {
            listener.onConnectionFailed(e);
            return false;
        } catch (NoSuchProviderException e) {
            listener.onConnectionFailed(e);
            return false;
        } catch (UnrecoverableKeyException e) {
            listener.onConnectionFailed(e);
            return false;
        } catch (InvalidKeySpecException e) {
            listener.onConnectionFailed(e);
            return false;
        }
    }
}
