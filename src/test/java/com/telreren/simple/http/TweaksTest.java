/*
 * Checks what the tweaks put on the wire and how payloads are stored. request runs HttpConnector
 * against a one-shot ServerSocket on loopback: it sends a scripted reply, lets completeConnection
 * read it, half-closes the client side and returns every byte the server got. Meanwhile the
 * listener logs the callbacks into events. The SSL test reads the ClientHello record straight off
 * the socket, and the storage test writes each default tweak and one custom payload through the
 * content provider and parses them back.
 */
package com.telreren.simple.http;

import android.content.ContentResolver;
import android.database.Cursor;

import com.telreren.simple.Constants;
import com.telreren.simple.Utils;
import com.telreren.simple.core.RequestHeader;
import com.telreren.simple.core.listeners.ConnectListener;
import com.telreren.simple.http.tweaks.HostReplacementTweak.HostReplacementPayload;
import com.telreren.simple.http.tweaks.InjectionTweak.InjectionTweakPayload;
import com.telreren.simple.http.tweaks.SSLTweak;
import com.telreren.simple.servers.Server;
import com.telreren.simple.ssl.SSLConnector;
import com.telreren.simple.storage.StorageContentProvider;
import com.telreren.simple.FreshApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The request (or SNI name) each kind of tweak makes the server receive, and payloads kept through
 * the provider.
 */
@RunWith(RobolectricTestRunner.class)
public class TweaksTest {
    @Rule
    public FreshApp freshApp = new FreshApp();


    /**
     * Cleared at the start of each request, so after a call it holds only that connection's
     * callbacks in order.
     */
    private final StringBuilder events = new StringBuilder();
    private final ConnectListener listener = new ConnectListener() {
        public void onConnectionEstablished() { events.append("established "); }
        public void onConnectionCompleted() { events.append("completed"); }
        public void onConnectionFailed(Exception e) { events.append("failed: ").append(e.getMessage()); }
    };

    /**
     * What a server on this machine receives from HttpConnector for the payload, when it answers
     * with reply; the server's port is shown as PORT.
     */
    private String request(Tweak.Payload payload, String reply) throws Exception {
        events.setLength(0);
        // Port 0 picks any free port, and a backlog of 1 is enough for the single connector.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Server remote = new Server("Server", "127.0.0.1");
            // Points the connector at the local listener instead of a fixed HTTP port.
            remote.setHttpPort(server.getLocalPort());
            HttpConnector connector = new HttpConnector(remote, payload, listener);
            connector.startConnect();
            try (Socket s = server.accept()) {
                // The reply is written before completeConnection, so the connector finds the
                // status line already waiting when it reads.
                s.getOutputStream().write(reply.getBytes());
                connector.completeConnection();
                // Half-closing the client's output makes the server's read loop below end at -1
                // without waiting for a timeout.
                connector.getSocket().shutdownOutput();
                InputStream in = s.getInputStream();
                ByteArrayOutputStream got = new ByteArrayOutputStream();
                for (int b; (b = in.read()) != -1; ) got.write(b);
                connector.getSocket().close();
                // ISO-8859-1 maps each byte to one char, so the request comes back byte for byte;
                // the random port is replaced so the expected strings stay fixed.
                return got.toString("ISO-8859-1").replace(":" + server.getLocalPort(), ":PORT");
            }
        }
    }

    private static InjectionTweakPayload injection(int mode, String method, int urlType, boolean xOnlineHost) {
        InjectionTweakPayload payload = new InjectionTweakPayload("Injection", "h.example");
        // The mode constants are one above what setMode takes.
        payload.setMode(mode - 1);
        payload.method = method;
        payload.setUrlType(urlType);
        payload.setAddXOnlineHost(xOnlineHost);
        return payload;
    }

    @Test
    public void eachHttpTweakSendsItsRequest() throws Exception {
        String ok = "HTTP/1.1 200 OK\r\n\r\n";
        String connect = "CONNECT 127.0.0.1:PORT HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n";
        String get = "GET https://h.example/ HTTP/1.1\r\nHost: h.example\r\nX-Online-Host: h.example\r\n\r\n";

        // With no injection, only the plain CONNECT is sent, and the listener sees "established"
        // and then "completed".
        assertEquals(connect, request(injection(Constants.NO_INJECTION, "GET", Constants.HTTPS, true), ok));
        assertEquals("established completed", events.toString());
        assertEquals(get + connect, request(injection(Constants.FRONT_INJECTION, "GET", Constants.HTTPS, true), ok));
        assertEquals(connect + get, request(injection(Constants.BACK_INJECTION, "GET", Constants.HTTPS, true), ok));
        // Middle injection splits the CONNECT after its request line and puts the whole GET in
        // between.
        assertEquals("CONNECT 127.0.0.1:PORT HTTP/1.1\r\n" + get + "Host: 127.0.0.1\r\n\r\n",
                request(injection(Constants.MIDDLE_INJECTION, "GET", Constants.HTTPS, true), ok));
        assertEquals("GET http://h.example/ HTTP/1.1\r\nHost: h.example\r\n\r\n" + connect,
                request(injection(Constants.FRONT_INJECTION, "GET", Constants.HTTP, false), ok));
        // Method CONNECT makes the injected request a CONNECT to the front host on port 80.
        assertEquals("CONNECT h.example:80 HTTP/1.1\r\nHost: h.example\r\nX-Online-Host: h.example\r\n\r\n" + connect,
                request(injection(Constants.FRONT_INJECTION, "CONNECT", Constants.HTTP, true), ok));

        // Host Replacement keeps the real server in the request line and changes only the headers.
        assertEquals("CONNECT 127.0.0.1:PORT HTTP/1.1\r\nHost: h.example\r\nX-Online-Host: h.example\r\n\r\n",
                request(new HostReplacementPayload("Host", "h.example"), ok));

        // The inbuilt raw tweak: CONNECT [host_port] HTTP/1.1[crlf]Host: [host][crlf]Connection: Keep-Alive[crlf][crlf]
        Tweak.Payload raw = Utils.getDefaultTweaks()[2];
        assertEquals("CONNECT 127.0.0.1:PORT HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: Keep-Alive\r\n\r\n",
                request(raw, ok));

        // Any reply but 200 fails the connection
        request(raw, "HTTP/1.1 403 Forbidden\r\n\r\n");
        // A non-200 status fails the connection, and its message carries the status code and
        // reason.
        assertEquals("established failed: Server replied 403 Forbidden", events.toString());
        request(raw, "HTTP/1.1 407 Proxy Authentication Required\r\n\r\n");
        assertEquals("established failed: Server replied 407 Proxy Authentication Required", events.toString());
        request(raw, "HTTP/1.1 200\r\n\r\n");
        // A bare "200" with no reason phrase still counts as success.
        assertEquals("established completed", events.toString());
    }

    /** The request header's own edits: request-line setters, whole lines, raw requests, no Host. */
    @Test
    public void requestHeaderEdits() {
        RequestHeader header = new RequestHeader("CONNECT", "h.example:443", "HTTP/1.1");
        header.setMethod("GET");
        header.setUrl("/");
        header.setVersion("HTTP/1.0");
        header.addHeader("Host: h.example");
        assertEquals("GET / HTTP/1.0\r\nHost: h.example\r\n\r\n", header.buildHeaders());
        // replaceHost on a header with no Host line leaves the text unchanged.
        assertEquals("GET / HTTP/1.0\r\n\r\n", new RequestHeader("GET", "/", "HTTP/1.0").replaceHost("h.example"));

        RequestHeader raw = new RequestHeader("GET / HTTP/1.1\r\n\r\n");
        raw.addHeader("Host", "h.example");
        // A header built from raw text keeps that text: the Host added through addHeader does not
        // appear, and neither does it in a copy.
        assertEquals("GET / HTTP/1.1\r\n\r\n", raw.copy().buildHeaders());
    }

    /**
     * Through SSLConnector, as the app makes the handshake. (Under Robolectric, Conscrypt takes
     * itself for an Android older than 24, since android-all is on the class path, and drops the
     * server names SSLTweak sets through SSLParameters; the name comes from createSocket's host.)
     */
    @Test
    public void sslConnectorSendsTheSniHost() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Server remote = new Server("Server", "127.0.0.1");
            remote.setSslPort(server.getLocalPort());
            SSLConnector connector = new SSLConnector(remote, new SSLTweak.SSLTweakPayload("SNI", "sni.example"), listener);
            connector.startConnect();
            try (Socket s = server.accept()) {
                // No server hello comes: the handshake gives up once its ClientHello is out
                connector.getSocket().setSoTimeout(100);
                assertFalse(connector.completeConnection());
                // The ClientHello record: 5-byte header ending in the record's length, then the record
                DataInputStream in = new DataInputStream(s.getInputStream());
                byte[] header = new byte[5];
                in.readFully(header);
                // A TLS record header is type, version (2 bytes) and length (2 bytes, big-endian),
                // so bytes 3 and 4 give the record's size.
                byte[] hello = new byte[((header[3] & 0xff) << 8) | (header[4] & 0xff)];
                in.readFully(hello);
                // The SNI name is written as ASCII in the ClientHello's server name extension, so
                // it shows up in the raw bytes.
                assertTrue(new String(hello, "ISO-8859-1").contains("sni.example"));
            }
            connector.disconnect();
        }
    }

    /**
     * Joins every stored property, including the JSON and payload text, so a field lost in storage
     * changes the string.
     */
    private static String fields(Tweak.Payload p) {
        return p.getName() + "|" + p.getType() + "|" + p.getProtocol() + "|" + p.getNeedServer() + "|"
                + p.toJSON() + "|" + p.payloadString();
    }

    @Test
    public void payloadsSurviveSaveAndReload() {
        InjectionTweakPayload mine = injection(Constants.MIDDLE_INJECTION, "HEAD", Constants.HTTP, false);
        mine.setProxyEnabled(true);
        mine.setProxyServer("10.0.0.8");
        mine.setProxyPort(3128);
        mine.setNeedServer(true);
        mine.setServerPort(8080);
        List<Tweak.Payload> payloads = new ArrayList<>(Arrays.asList(Utils.getDefaultTweaks()));
        payloads.add(mine);

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Each payload gets its own _id from 100 upward and is read back by that id before the
        // next one is inserted.
        for (int i = 0; i < payloads.size(); i++) {
            Tweak.Payload saved = payloads.get(i);
            resolver.insert(StorageContentProvider.TWEAKS_URI, saved.toContentValues(100 + i));
            Cursor cursor = resolver.query(StorageContentProvider.TWEAKS_URI, null, "_id = ?",
                    new String[]{Integer.toString(100 + i)}, null);
            cursor.moveToFirst();
            Tweak.Payload loaded = Utils.parsePayload(cursor);
            cursor.close();
            assertEquals(fields(saved), fields(loaded));
            // The checksum must match after reload, because it is computed from stored fields.
            assertEquals(saved.checksum(), loaded.checksum());
        }

        String before = mine.checksum();
        mine.setAddXOnlineHost(true);
        // Changing the X-Online-Host setting alone must change the checksum.
        assertNotEquals(before, mine.checksum());
    }
}
