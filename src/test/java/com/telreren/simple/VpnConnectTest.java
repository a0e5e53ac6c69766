/*
 * Drives the app from its main screen through each connection tweak to a local VpnServer, and
 * checks the results on the screen, in toasts and on the tunnel device from ShadowTunBuilder. Each
 * test calls connect, which picks a tweak in the spinner, fills in the login and server, and
 * clicks Connect. The host's part is done here: the started service is checked, the SimpleVPN
 * controller is created once per test, and startCommand is delivered. Then waitFor polls the
 * status text while running the main looper. ping writes an ICMP echo request into the device and
 * expects the reply to come back through the tunnel. The created flag and the service's mainThread
 * are shared across calls, so a session's run loop must end before the next connect.
 */
package com.telreren.simple;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.VpnService;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.telreren.simple.core.LocalPacketEncoder;
import com.telreren.simple.core.RemotePacketDecoder;
import com.telreren.simple.core.SimpleAuth;
import com.telreren.simple.core.User;
import com.telreren.simple.core.abstracts.IPacket;
import com.telreren.simple.core.interfaces.IAuth;
import com.telreren.simple.core.listeners.AuthListener;
import com.telreren.simple.core.listeners.ConnectListener;
import com.telreren.simple.host.ShadowTunBuilder;
import com.telreren.simple.http.HttpConnector;
import com.telreren.simple.http.Tweak;
import com.telreren.simple.http.tweaks.HostReplacementTweak;
import com.telreren.simple.http.tweaks.InjectionTweak;
import com.telreren.simple.servers.Server;
import com.telreren.vpnserver.VpnServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.io.ByteArrayInputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Connecting from the main screen through each connector to the VPN server stand-in, with the TUN
 * device stand-in on the other side of the tunnel.
 */
@RunWith(RobolectricTestRunner.class)
public class VpnConnectTest {
    /**
     * A JUnit rule applied around every test in this class.
     */
    @Rule
    public FreshApp freshApp = new FreshApp();

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private ServiceController<SimpleVPN> vpn;
    /**
     * Set after the first vpn.create(), so the controller is created only once per test, and
     * disconnect only clicks when a service exists.
     */
    private boolean created;

    @Before
    public void startServerAndScreen() throws Exception {
        // The server must be listening before any test connects to 127.0.0.1.
        VpnServer.start();
        // Traffic counters are static, so they are zeroed here; the "0 B" checks then reflect only
        // this test's traffic.
        SimpleVPN.UPLOADED = 0;
        SimpleVPN.DOWNLOADED = 0;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The host's part: consent given, the service's binder for bindService, created when started
        ShadowVpnService.setPrepareResult(null);
        vpn = Robolectric.buildService(SimpleVPN.class);
        // Any bindService to the SimpleVPN component now receives this controller's own binder, so
        // the screen talks to the same service instance that startCommand runs.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SimpleVPN.class), vpn.get().onBind(new Intent(app, SimpleVPN.class)));
    }

    @After
    public void disconnect() throws Exception {
        // Connect acts as a toggle, so it is clicked only while the VPN runs; a click in any other
        // state would start a new connection.
        if (created && VPNManager.isVPNRunning()) {
            activity.findViewById(R.id.connect_button).performClick();
        }
        // Waits up to 5 s for the service's run loop, so that no live loop carries over into the
        // next test or the next connect.
        if (vpn.get().mainThread != null) {
            vpn.get().mainThread.join(5000);
        }
    }

    /** HTTP tweak to a typed server; a ping is answered, counters move; Disconnect. */
    @Test
    public void connectsThroughHttpAnswersPacketsAndDisconnects() throws Exception {
        connect("Host Replacement", "alice", "wonderland");
        waitFor("VPN Connection complete");
        assertTrue(VpnServer.received.contains("CONNECT 127.0.0.1:80 HTTP/1.1\r\nHost: www.example.com\r\nX-Online-Host: www.example.com\r\n\r\n"));
        ping();
        // A non-"0 B" upload and download shows that the ping's bytes passed through the counters
        // both ways.
        assertNotEquals("0 B", text(R.id.upload_speed));
        assertNotEquals("0 B", text(R.id.download_speed));

        activity.findViewById(R.id.connect_button).performClick();
        idle();
        assertEquals("Disconnected", text(R.id.connect_states));
        assertEquals("Connect", text(R.id.connect_button));
    }

    /** SSL with SNI, SSH, SOCKS (SSH over TLS) and the repeater each carry a ping. */
    @Test
    public void connectsThroughSslSshSocksAndRepeater() throws Exception {
        // These names are matched against the tweakname column of the spinner's cursor in connect.
        String[] tweaks = {"SNI SSL", "SSH", "SOCKS", "Raw HTTP Repeater"};
        for (String tweak : tweaks) {
            connect(tweak, "alice", "wonderland");
            waitFor("VPN Connection complete");
            ping();
            // The @After method is reused here to end each session before the next tweak connects.
            disconnect();
        }
        assertTrue(VpnServer.received.contains("SNI www.example.com"));
    }

    /**
     * Disconnect before the service has bound stops it; the system's bind gets
     * VpnService's binder; while the VPN runs, the screen binds once however often it resumes.
     */
    @Test
    public void bindsToTheService() {
        ((TextView) activity.findViewById(R.id.username)).setText("alice");
        ((TextView) activity.findViewById(R.id.password)).setText("wonderland");
        // The first click asks for the service and the second cancels it, before the service was
        // ever created; the app must then stop the service instead of unbinding.
        activity.findViewById(R.id.connect_button).performClick();
        activity.findViewById(R.id.connect_button).performClick();
        assertEquals(SimpleVPN.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("Disconnected", text(R.id.connect_states));

        // An intent with the system's VPN action must get VpnService's own binder, not the app's
        // VPNBinder.
        assertFalse(vpn.get().onBind(new Intent(VpnService.SERVICE_INTERFACE)) instanceof SimpleVPN.VPNBinder);

        // The static flag makes VPNManager treat the VPN as running, so getInstance binds; two
        // calls must still leave exactly 1 connection.
        SimpleVPN.isRunning = true;
        try {
            VPNManager.getInstance(activity);
            VPNManager.getInstance(activity);
            assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        } finally {
            SimpleVPN.isRunning = false;
            // In finally, so the binding and the flag never leak into later tests.
            VPNManager.getInstance(activity).detach(activity);
        }
    }

    /** Wrong password and expired stop with the server's word; overload tries another server. */
    @Test
    public void loginResults() throws Exception {
        // The server rejects this password; the session must end at "Disconnected" and show the
        // server's message in a toast.
        connect("Host Replacement", "alice", "wrong");
        waitFor("Disconnected");
        assertEquals("Authentication Failed. Username or password incorrect", ShadowToast.getTextOfLatestToast());
        assertEquals(false, VPNManager.isVPNRunning());

        // This account is known to the server as expired.
        connect("Host Replacement", "bobby", "builder");
        waitFor("Disconnected");
        assertEquals("Your subscription has expired", ShadowToast.getTextOfLatestToast());

        // Auto-select: every server full, so it retries; once 127.0.0.3 has room it gets in there
        VpnServer.settings.setProperty("full", "127.0.0.1 127.0.0.2 127.0.0.3");
        try {
            // SSH with all three addresses marked full: the app keeps retrying and shows
            // "reconnecting..." until the setting below frees 127.0.0.3.
            connect("SSH", "alice", "wonderland");
            waitForToast("reconnecting...");
            VpnServer.settings.setProperty("full", "127.0.0.1 127.0.0.2");
            waitFor("VPN Connection complete");
            ping();
        } finally {
            // Runs even if a wait fails, leaving the full list at 127.0.0.2.
            VpnServer.settings.setProperty("full", "127.0.0.2");
        }
    }

    /** A dropped tunnel is noticed with the next packet and comes up again. */
    @Test
    public void droppedConnectionReconnects() throws Exception {
        connect("Host Replacement", "alice", "wonderland");
        waitFor("VPN Connection complete");
        // Keeps the current device; after the reconnect, ShadowTunBuilder.device() may hand back a
        // different one.
        RandomAccessFile before = ShadowTunBuilder.device();
        VpnServer.dropAll();
        // At most 100 rounds of 50 ms, about 5 s; packets keep being written because the drop is
        // only noticed when the app next uses the tunnel.
        for (int i = 0; i < 100 && !ShadowToast.showedToast("reconnecting..."); i++) {
            try {
                before.write(echoRequest());
            } catch (java.io.IOException closed) {
                // the app has closed its end: the tunnel is down
            }
            Thread.sleep(50);
            idle();
        }
        assertTrue(ShadowToast.showedToast("reconnecting..."));
        waitFor("VPN Connection complete");
        ping();
    }

    /** Each injection kind is what the server gets; reAuth resumes the session by id. */
    @Test
    public void tweakRequestsAndReAuth() throws Exception {
        // From here on, connectors are driven directly, without the screen or the service.
        Server server = new Server("Server 1", "127.0.0.1");
        String connect = "CONNECT 127.0.0.1:80 HTTP/1.1\r\nHost: 127.0.0.1\r\n";
        String get = "GET https://www.example.com/ HTTP/1.1\r\nHost: www.example.com\r\nX-Online-Host: www.example.com\r\n\r\n";
        // setMode takes the constant minus one, as in TweaksTest's injection helper.
        int[] modes = {Constants.FRONT_INJECTION, Constants.BACK_INJECTION, Constants.MIDDLE_INJECTION};
        // The expected chunks in the order the server receives them: front sends the GET before
        // the CONNECT, back sends it after, and middle splits the CONNECT after its request line
        // with the GET in between.
        String[][] heads = {{get, connect + "\r\n"}, {connect + "\r\n", get},
                {"CONNECT 127.0.0.1:80 HTTP/1.1\r\n" + get, "Host: 127.0.0.1\r\n\r\n"}};
        for (int i = 0; i < modes.length; i++) {
            InjectionTweak.InjectionTweakPayload payload = new InjectionTweak.InjectionTweakPayload("i", "www.example.com");
            payload.setMode(modes[i] - 1);
            payload.method = "GET";
            VpnServer.received.clear();
            HttpConnector connector = new HttpConnector(server, payload, listener);
            connector.startConnect();
            assertTrue(connector.completeConnection());
            // The whole list is compared, so both the order and the split into writes must match.
            assertEquals(java.util.Arrays.asList(heads[i]), VpnServer.received);
            connector.disconnect();
        }

        // Saves the login in the default shared preferences before User and SimpleAuth are created
        // below.
        prefs().edit().putString("username", "alice").putString("password", "wonderland").commit();
        Tweak.Payload payload = new HostReplacementTweak.HostReplacementPayload("h", "www.example.com");
        HttpConnector first = new HttpConnector(server, payload, listener);
        first.startConnect();
        first.completeConnection();
        User user = new SimpleAuth(app, authListener).authenticate(first, new User(app));
        assertEquals(IAuth.AuthState.SUCCESSFUL, user.getLoginState());
        first.disconnect();

        HttpConnector second = new HttpConnector(server, payload, listener);
        second.startConnect();
        second.completeConnection();
        // The second connection resumes the first session through reAuth with the user returned by
        // the first login; the ping below passes only if the server accepts it.
        new SimpleAuth(app, authListener).reAuth(second, user);
        // The echo request goes out as an upload frame, and the reply is read back as a download
        // frame.
        IPacket p = new LocalPacketEncoder().encode(new ByteArrayInputStream(echoRequest()));
        second.getOutputStream().write(p.bytes(), p.offset(), p.size());
        IPacket reply = new RemotePacketDecoder().decode(second.getInputStream());
        // Byte 20 is the ICMP type, and 0 means echo reply.
        assertEquals(0, reply.bytes()[20]);
        second.disconnect();
    }

    private void connect(String tweak, String username, String password) throws InterruptedException {
        // A failed login can still send a late "stopped", so the old run loop must end before this
        // click.
        if (created) {
            // The last session's run loop ends (a failed login still sends a late "stopped")
            vpn.get().mainThread.join(5000);
        }
        Spinner spinner = activity.findViewById(R.id.tweak_spinner);
        // Every entry is checked; if two entries had the same name, the last one would stay
        // selected.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (Utils.getStringFromCursor("tweakname", (Cursor) spinner.getItemAtPosition(i)).equals(tweak)) {
                spinner.setSelection(i);
            }
        }
        // Lets the selection listener run before the fields are filled in and Connect is clicked.
        idle();
        ((TextView) activity.findViewById(R.id.username)).setText(username);
        ((TextView) activity.findViewById(R.id.password)).setText(password);
        ((TextView) activity.findViewById(R.id.server)).setText("127.0.0.1");
        // Cleared so that getNextStartedService returns the start caused by this click and not an
        // earlier one.
        shadowOf(app).clearStartedServices();
        activity.findViewById(R.id.connect_button).performClick();
        idle();
        // The host starts the service the app asked for
        assertEquals(SimpleVPN.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // One controller serves the whole test; later connects only deliver another startCommand.
        if (!created) {
            vpn.create();
            created = true;
        }
        // flags 0, startId 1: the start the host would deliver for the click above.
        vpn.startCommand(0, 1);
    }

    private void waitFor(String state) throws InterruptedException {
        // At most 400 rounds of 50 ms, about 20 s; running the looper each round lets state
        // updates posted from background threads reach the view.
        for (int i = 0; i < 400 && !text(R.id.connect_states).equals(state); i++) {
            Thread.sleep(50);
            idle();
        }
        // The latest toast becomes the failure message, and String.valueOf also covers the case
        // where no toast was shown.
        assertEquals(String.valueOf(ShadowToast.getTextOfLatestToast()), state, text(R.id.connect_states));
    }

    /** "Reconnecting..." shows only until the next try connects: its toast stays. */
    private void waitForToast(String toast) throws InterruptedException {
        // Checks every toast shown so far, not just the latest, because the next attempt can
        // replace the status before this loop sees it.
        for (int i = 0; i < 400 && !ShadowToast.showedToast(toast); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(toast, ShadowToast.showedToast(toast));
    }

    /** An echo request written on the device side comes back as the reply. */
    private void ping() throws Exception {
        final RandomAccessFile device = ShadowTunBuilder.device();
        device.write(echoRequest());
        // The device read blocks, so it runs on its own thread, and get's 10 s timeout bounds the
        // wait.
        Future<byte[]> reply = Executors.newSingleThreadExecutor().submit(new Callable<byte[]>() {
            @Override
            public byte[] call() throws Exception {
                byte[] b = new byte[100];
                // Keeps only as many bytes as this one read returned.
                return java.util.Arrays.copyOf(b, device.read(b));
            }
        });
        byte[] packet = reply.get(10, TimeUnit.SECONDS);
        // 28 bytes is a 20-byte IPv4 header plus an 8-byte ICMP message; byte 20 equal to 0 is an
        // echo reply, and byte 16 equal to 10 means it is addressed back to 10.x.
        assertEquals(28, packet.length);
        assertEquals(0, packet[20]);
        assertEquals(10, packet[16]);
        // Gives the app time to account the traffic and runs the UI updates it posted before the
        // caller checks the counters.
        Thread.sleep(100);
        idle();
    }

    /** IPv4 ICMP echo request from 10.8.0.2 to 8.8.8.8. */
    private static byte[] echoRequest() {
        // Bytes: 0x45 is IPv4 with a 20-byte header, total length 28, TTL 64, protocol 1 (ICMP),
        // then the source and destination addresses; the ICMP part is type 8, code 0, checksum
        // f7fe, id 1, seq 0. The checksum is the one's complement of 0x0800 + 0x0001 = 0x0801,
        // which is 0xf7fe; the IP header checksum is left at 0.
        return new byte[]{0x45, 0, 0, 28, 0, 1, 0, 0, 64, 1, 0, 0, 10, 8, 0, 2, 8, 8, 8, 8,
                8, 0, (byte) 0xf7, (byte) 0xfe, 0, 1, 0, 0};
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void idle() {
        // Runs the tasks queued on the main looper; under Robolectric, work posted there does not
        // run until this is called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private android.content.SharedPreferences prefs() {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Does nothing on any event; the direct connector calls in tweakRequestsAndReAuth check return
     * values and server input instead.
     */
    private final ConnectListener listener = new ConnectListener() {
        @Override
        public void onConnectionEstablished() {
        }

        @Override
        public void onConnectionCompleted() {
        }

        @Override
        public void onConnectionFailed(Exception e) {
        }
    };

    /**
     * Does nothing on either callback; tweakRequestsAndReAuth checks the returned User's login
     * state instead.
     */
    private final AuthListener authListener = new AuthListener() {
        @Override
        public void onAuthComplete(User user) {
        }

        @Override
        public void onAuthError(String errMessage, Exception e) {
        }
    };
}
