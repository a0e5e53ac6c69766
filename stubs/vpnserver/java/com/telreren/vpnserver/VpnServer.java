/*
 * Stand-in for the VPN server (it can't be had): on this machine it accepts what each of the app's
 * connectors sends, logs users in with the "/initiate" request against the users in
 * stubs/vpnserver/vpnserver.properties, then exchanges the LZO frames LocalPacketEncoder and
 * RemotePacketDecoder define and answers what it can: an ICMP echo reply for an echo request.
 * Ports: 80 (HTTP, with any tweak's requests first, and the repeater), 443 (TLS with the app's client
 * certificate; then the tunnel, or SSH for SOCKS), 22 (SSH, org.apache.sshd) and 8552 (the port the
 * SSH forward goes to), on each address the settings name. Its TLS key is in vpnserver.p12.
 */
package com.telreren.vpnserver;

import org.anarres.lzo.LzoAlgorithm;
import org.anarres.lzo.LzoCompressor;
import org.anarres.lzo.LzoDecompressor;
import org.anarres.lzo.LzoLibrary;
import org.anarres.lzo.lzo_uintp;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * The server, started once per JVM by start().
 */
public class VpnServer {
    private static final String DIR = "stubs/vpnserver/";

    /** What the server received before the tunnel: each request head, "SNI host", "/reconnect id". */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    /** The settings read from vpnserver.properties; "full" may be changed while it runs. */
    public static Properties settings;
    private static SSLContext tls;
    /** Logged-in sessions by their id: username, device id and the socket, while it is open. */
    private static final Map<String, String[]> sessions = new HashMap<String, String[]>();
    private static final List<Socket> tunnels = Collections.synchronizedList(new ArrayList<Socket>());
    private static int nextIp = 2;

    /**
     * Reads the settings and starts listening; does nothing when already started.
     */
    public static synchronized void start() throws Exception {
        if (settings != null) {
            return;
        }
        Properties p = new Properties();
        p.load(new FileInputStream(DIR + "vpnserver.properties"));

        char[] password = "stand-in".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(DIR + "vpnserver.p12"), password);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        // Clients must show the app's certificate
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("simplevpn", CertificateFactory.getInstance("X.509")
                .generateCertificate(new FileInputStream("src/main/assets/simplevpn.crt")));
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trusted);
        tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);

        final String[] ssh = p.getProperty("ssh").split(" ");
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost(p.getProperty("addresses").trim().replace(' ', ','));
        sshd.setPort(22);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((user, pass, session) -> user.equals(ssh[0]) && pass.equals(ssh[1]));
        sshd.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
        sshd.start();

        for (String address : p.getProperty("addresses").trim().split(" +")) {
            listen(address, 80, false);
            listen(address, 443, true);
            listen(address, 8552, false);
        }
        settings = p;
    }

    /** Closes every tunnel, as a dropped connection would. */
    public static void dropAll() throws IOException {
        synchronized (tunnels) {
            for (Socket s : tunnels) {
                s.close();
            }
        }
    }

    private static void listen(String address, int port, final boolean isTls) throws IOException {
        final ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(address), port));
        daemon(() -> {
            while (true) {
                final Socket s;
                try {
                    s = server.accept();
                } catch (IOException e) {
                    return;
                }
                daemon(() -> {
                    try {
                        if (isTls) {
                            serveTls(s);
                        } else {
                            serve(s, s.getInputStream(), s.getOutputStream());
                        }
                    } catch (Exception e) {
                        // the client went away
                    } finally {
                        tunnels.remove(s);
                        close(s);
                    }
                });
            }
        });
    }

    private static void serveTls(Socket plain) throws Exception {
        SSLSocket s = (SSLSocket) tls.getSocketFactory().createSocket(plain, null, plain.getPort(), true);
        s.setUseClientMode(false);
        s.setNeedClientAuth(true);
        s.startHandshake();
        // The JVM's TLS here is Conscrypt's (under Robolectric), whose session names the SNI host this way
        java.lang.reflect.Method sni = s.getSession().getClass().getMethod("getRequestedServerName");
        sni.setAccessible(true);
        received.add("SNI " + sni.invoke(s.getSession()));
        BufferedInputStream in = new BufferedInputStream(s.getInputStream());
        in.mark(4);
        byte[] start = new byte[4];
        new DataInputStream(in).readFully(start);
        in.reset();
        if (new String(start, "US-ASCII").equals("SSH-")) {
            // SOCKS: SSH over TLS, to this server's SSH port
            Socket sshd = new Socket(plain.getLocalAddress(), 22);
            pipe(sshd.getInputStream(), s.getOutputStream());
            copy(in, sshd.getOutputStream());
            return;
        }
        serve(plain, in, s.getOutputStream());
    }

    /**
     * One connection: tweak requests (answered once with 200 when they stop coming), the login or
     * "/reconnect", then frames, each upload maybe after a repeated request (then downloads go in
     * HTTP replies).
     */
    private static void serve(Socket s, InputStream raw, OutputStream out) throws Exception {
        DataInputStream in = new DataInputStream(raw.markSupported() ? raw : new BufferedInputStream(raw));
        boolean answered = false;
        boolean repeater = false;
        String[] session = null;
        try {
            while (true) {
                in.mark(1);
                int first = in.read();
                if (first == -1) {
                    return;
                }
                in.reset();
                if (first == 0x60 && session != null) {
                    byte[] reply = answer(readFrame(in));
                    if (reply != null) {
                        if (repeater) {
                            out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + reply.length + "\r\n\r\n").getBytes("US-ASCII"));
                        }
                        out.write(reply);
                        out.flush();
                    }
                    continue;
                }
                String head = readHead(in);
                if (head.startsWith("____ /initiate ")) {
                    session = login(s, new JSONObject(body(in, head)), out);
                    if (session == null) {
                        return;
                    }
                } else if (head.startsWith("____ /reconnect ")) {
                    String id = new JSONObject(body(in, head)).getString("conn_id");
                    received.add("/reconnect " + id);
                    synchronized (sessions) {
                        session = sessions.get(id);
                    }
                    if (session == null) {
                        return;
                    }
                    session[2] = "open";
                    tunnels.add(s);
                } else if (session != null) {
                    repeater = true;
                } else {
                    received.add(head);
                    if (!answered && !more(in)) {
                        out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
                        out.flush();
                        answered = true;
                    }
                }
            }
        } finally {
            if (session != null) {
                synchronized (sessions) {
                    session[2] = null;
                }
            }
        }
    }

    /** Whether more of the client's requests follow at once. */
    private static boolean more(InputStream in) throws Exception {
        for (int i = 0; i < 5 && in.available() == 0; i++) {
            Thread.sleep(20);
        }
        return in.available() > 0;
    }

    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        while (!head.toString().endsWith("\r\n\r\n")) {
            int b = in.read();
            if (b == -1) {
                throw new IOException("closed");
            }
            head.append((char) b);
        }
        return head.toString();
    }

    private static String body(DataInputStream in, String head) throws IOException {
        int length = 0;
        for (String line : head.split("\r\n")) {
            if (line.startsWith("Content-Length: ")) {
                length = Integer.parseInt(line.substring(16).trim());
            }
        }
        byte[] body = new byte[length];
        in.readFully(body);
        return new String(body, "UTF-8");
    }

    /**
     * Answers the login with {ip, status, id, expires}: 1 success, 2 wrong user or password,
     * 3 expired, 4 logged in from another device, 5 this server is full. A session on success.
     */
    private static String[] login(Socket s, JSONObject request, OutputStream out) throws Exception {
        String name = request.optString("username");
        String device = request.optString("deviceid");
        String[] user = settings.getProperty("user." + name, "").split(" ");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String id = UUID.randomUUID().toString();
        String[] session = null;
        int status;
        synchronized (sessions) {
            boolean elsewhere = false;
            for (String[] other : sessions.values()) {
                elsewhere |= other[0].equals(name) && other[2] != null && !other[1].equals(device);
            }
            if (user.length < 2 || !user[0].equals(request.optString("password"))) {
                status = 2;
            } else if (user[1].compareTo(today) < 0) {
                status = 3;
            } else if (elsewhere) {
                status = 4;
            } else if (Arrays.asList(settings.getProperty("full").trim().split(" +"))
                    .contains(s.getLocalAddress().getHostAddress())) {
                status = 5;
            } else {
                status = 1;
                session = new String[]{name, device, "open"};
                sessions.put(id, session);
                tunnels.add(s);
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("ip", status == 1 ? "10.8.0." + (nextIp++ % 250 + 2) : "");
        reply.put("status", status);
        reply.put("id", id);
        reply.put("expires", user.length < 2 ? "" : user[1]);
        byte[] body = reply.toString().getBytes("UTF-8");
        out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes("US-ASCII"));
        out.write(body);
        out.flush();
        return session;
    }

    /** An uploaded frame: 0x60, length, 0xf0, unpacked size, LZO of (packet size, packet). */
    private static byte[] readFrame(DataInputStream in) throws IOException {
        in.readByte();
        int length = in.readInt() - 5;
        in.readByte();
        int size = in.readInt();
        byte[] packed = new byte[length];
        in.readFully(packed);
        byte[] plain = new byte[size];
        LzoDecompressor lzo = LzoLibrary.getInstance().newDecompressor(LzoAlgorithm.LZO1X, null);
        lzo_uintp plainSize = new lzo_uintp(size);
        if (lzo.decompress(packed, 0, length, plain, 0, plainSize) != 0) {
            throw new IOException("bad frame");
        }
        DataInputStream packet = new DataInputStream(new java.io.ByteArrayInputStream(plain));
        byte[] ip = new byte[packet.readInt()];
        packet.readFully(ip);
        return ip;
    }

    /** A downloaded frame: length, 0xf0, unpacked size, LZO of (size + 1, type 0, packet). */
    private static byte[] frame(byte[] ip) throws IOException {
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(plain);
        d.writeInt(ip.length + 1);
        d.writeByte(0);
        d.write(ip);
        byte[] packed = new byte[plain.size() + plain.size() / 16 + 64 + 3];
        lzo_uintp packedSize = new lzo_uintp(packed.length);
        LzoCompressor lzo = LzoLibrary.getInstance().newCompressor(LzoAlgorithm.LZO1X, null);
        lzo.compress(plain.toByteArray(), 0, plain.size(), packed, 0, packedSize);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        d = new DataOutputStream(frame);
        d.writeInt(packedSize.value + 5);
        d.writeByte(0xf0);
        d.writeInt(plain.size());
        d.write(packed, 0, packedSize.value);
        return frame.toByteArray();
    }

    /** The frame answering an IPv4 ICMP echo request, else null. */
    private static byte[] answer(byte[] ip) throws IOException {
        int header = (ip[0] & 0x0f) * 4;
        if (ip.length < header + 8 || (ip[0] & 0xf0) != 0x40 || ip[9] != 1 || ip[header] != 8) {
            return null;
        }
        byte[] reply = ip.clone();
        System.arraycopy(ip, 12, reply, 16, 4);
        System.arraycopy(ip, 16, reply, 12, 4);
        reply[header] = 0;
        checksum(reply, header + 2, header, reply.length - header);
        checksum(reply, 10, 0, header);
        return frame(reply);
    }

    private static void checksum(byte[] b, int at, int from, int length) {
        b[at] = 0;
        b[at + 1] = 0;
        long sum = 0;
        for (int i = 0; i < length; i += 2) {
            sum += ((b[from + i] & 0xff) << 8) | (i + 1 < length ? b[from + i + 1] & 0xff : 0);
        }
        while ((sum >> 16) != 0) {
            sum = (sum & 0xffff) + (sum >> 16);
        }
        b[at] = (byte) (~sum >> 8);
        b[at + 1] = (byte) ~sum;
    }

    private static void pipe(final InputStream in, final OutputStream out) {
        daemon(() -> copy(in, out));
    }

    private static void copy(InputStream in, OutputStream out) {
        byte[] buffer = new byte[8192];
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // one side closed
        } finally {
            close(in);
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "vpnserver");
        t.setDaemon(true);
        t.start();
    }
}
