package com.telreren.simple;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telreren.simple.core.abstracts.Connector;
import com.telreren.simple.http.HttpConnector;
import com.telreren.simple.http.tweaks.InjectionTweak;
import com.telreren.simple.repeater.RepeaterConnector;
import com.telreren.simple.socks.SocksConnector;
import com.telreren.simple.ssh.SSHConnector;
import com.telreren.simple.ssl.SSLConnector;
import com.telreren.simple.storage.StorageContentProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;

/**
 * The connector SimpleVPN.run builds for each kind of tweak, and the address it connects to.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectorChoiceTest {
    @Rule
    public FreshApp freshApp = new FreshApp();


    @Test
    public void runPicksTheConnectorForEachPayloadType() throws Exception {
        InjectionTweak.InjectionTweakPayload proxied = new InjectionTweak.InjectionTweakPayload("Proxied", "h.example");
        proxied.setProxyEnabled(true);
        proxied.setProxyServer("127.0.0.9");
        proxied.setProxyPort(3128);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(StorageContentProvider.TWEAKS_URI, proxied.toContentValues(20));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putBoolean("auto_server_select", false).putLong("selected_server_id", 1)
                .putString("server_address", "127.0.0.5").commit();

        SimpleVPN vpn = Robolectric.buildService(SimpleVPN.class).create().get();
        vpn.broadcaster = LocalBroadcastManager.getInstance(vpn);  // as onStartCommand sets them
        vpn.mainThread = new Thread();
        Field connector = SimpleVPN.class.getDeclaredField("connector");
        connector.setAccessible(true);

        // Tweaks 1-7 are the inbuilt ones, in Utils.getDefaultTweaks' order; server 1 is 127.0.0.1,
        // ports 80 and 443; tweaks that need a server take "server_address"
        Object[][] cases = {
                {1L, HttpConnector.class, "127.0.0.1:80"},        // injection, type 1
                {2L, HttpConnector.class, "127.0.0.5:80"},        // host replacement, type 2
                {3L, HttpConnector.class, "127.0.0.1:80"},        // raw HTTP, type 6
                {4L, RepeaterConnector.class, "127.0.0.5:80"},    // raw HTTP with use_repeater
                {5L, SSLConnector.class, "127.0.0.5:443"},        // SNI SSL, type 5
                {6L, SocksConnector.class, "127.0.0.1:443"},      // SOCKS, type 8
                {7L, SSHConnector.class, "127.0.0.1:22"},         // SSH, type 7
                {20L, HttpConnector.class, "127.0.0.9:3128"},     // injection through a proxy
        };
        for (Object[] c : cases) {
            prefs.edit().putLong("selected_tweak_id", (Long) c[0]).commit();
            connector.set(vpn, null);
            // Interrupted, the connector's connect fails at once, touching no network; with
            // "vpn_started" off, run makes one pass and returns
            Thread.currentThread().interrupt();
            vpn.run();
            Thread.interrupted();
            Connector built = (Connector) connector.get(vpn);
            assertEquals("tweak " + c[0], c[1], built.getClass());
            assertEquals("tweak " + c[0], c[2], built.addr.getAddress().getHostAddress() + ":" + built.addr.getPort());
        }
    }
}
