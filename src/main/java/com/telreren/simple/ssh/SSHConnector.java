package com.telreren.simple.ssh;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SocketFactory;
import com.telreren.simple.core.abstracts.Connector;
import com.telreren.simple.core.listeners.ConnectListener;
import com.telreren.simple.http.Tweak;
import com.telreren.simple.servers.Server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.channels.SocketChannel;

/**
 * Opens a TCP socket to the server's SSH port and runs an SSH session over it that forwards a
 * local port to the VPN port; the data goes through the local socket to that port.
 */
public class SSHConnector extends Connector {

    private Socket localServerSocket;
    private Session sshSession;

    public SSHConnector(Server remoteServer, Tweak.Payload payload, ConnectListener listener) throws IOException {
        super(remoteServer, payload, listener);
        addr = new InetSocketAddress(remoteServer.getIpAddress(), 22);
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
        socket.connect(addr, 10000);
        listener.onConnectionEstablished();
    }

    /**
     * The socket the SSH session runs over.
     */
    public Socket getSshSocket() {
        return socket;
    }

    /**
     * Ending the session also closes its socket and frees the forwarded local port.
     */
    @Override
    public void disconnect() throws IOException {
        if (sshSession != null) {
            sshSession.disconnect();
        }
        socket.close();
        localServerSocket.close();
    }

    @Override
    public boolean completeConnection() {
        if (!socket.isConnected()) {
            listener.onConnectionFailed(new IllegalStateException("Incomplete connection"));
            return false;
        }
        try {
            JSch jsch = new JSch();
            sshSession = jsch.getSession(remoteServer.getUser(), remoteServer.getIpAddress(), 22);
            sshSession.setPassword(remoteServer.getToken());
            sshSession.setConfig("StrictHostKeyChecking", "no");
            // SSH runs over the socket opened in startConnect
            sshSession.setSocketFactory(new SocketFactory() {
                @Override
                public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
                    return socket;
                }

                @Override
                public InputStream getInputStream(Socket socket) throws IOException {
                    return socket.getInputStream();
                }

                @Override
                public OutputStream getOutputStream(Socket socket) throws IOException {
                    return socket.getOutputStream();
                }
            });
            sshSession.connect(0);
            // Forwarded once connected, so a failed login leaves no local port bound
            sshSession.setPortForwardingL(5070, remoteServer.getIpAddress(), 8552);
            localServerSocket.connect(new InetSocketAddress("localhost", 5070));
            listener.onConnectionCompleted();
            return true;
        } catch (JSchException e) {
            listener.onConnectionFailed(e);
            return false;
        } catch (IOException e) {
            listener.onConnectionFailed(e);
            return false;
        }
    }
}
