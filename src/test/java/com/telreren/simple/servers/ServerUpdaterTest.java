/*
 * Checks server list updates against the local backend, which is started before each test. The
 * updates run three ways: through ServerUpdateService, through direct ServerUpdater.update calls
 * that collect the listener's messages, and through updateFromFirebase with a JSON string. Each
 * test reads the servers table through servers(), which lists rows as "id name ip" ordered by id,
 * and compares the result with an expected string.
 */
package com.telreren.simple.servers;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.baasbox.backend.Backend;
import com.telreren.simple.storage.StorageContentProvider;
import com.telreren.simple.FreshApp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServerUpdaterTest {
    @Rule
    public FreshApp freshApp = new FreshApp();

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void startBackend() throws Exception {
        // start returns at once after its first call, so one backend serves every test in the JVM.
        Backend.start();
    }

    /** The backend's newer list of active servers, by title, replaces the stored one. */
    @Test
    public void serversUpdateReplacesTheListFromTheBackend() {
        // A selection other than the first server, so that the reset to position 0 and id 1
        // checked below can be seen.
        prefs.edit().putInt("selected_server_position", 2).putLong("selected_server_id", 3).commit();
        Intent intent = new Intent(app, ServerUpdateService.class).putExtra(ServerUpdateService.UPDATE_TYPE, "servers");
        ServerUpdateService service = Robolectric.buildService(ServerUpdateService.class, intent).create().startCommand(0, 1).get();
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
        // The main looper then runs what the update posted to it, such as the toast read below.
        shadowOf(Looper.getMainLooper()).idle();

        // 203.0.113.1 is on the skip list and the inactive 127.0.0.5 is not fetched
        assertEquals("[1 Server-1 127.0.0.1, 2 Server-3 127.0.0.4]", servers());
        // The selection is reset to the first server, and the backend's version 2 is stored.
        assertEquals(0, prefs.getInt("selected_server_position", -1));
        assertEquals(1, prefs.getLong("selected_server_id", -1));
        assertEquals(2, prefs.getInt("server_version", 0));
        assertEquals("Server update completed successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateReportsWrongLoginAndUpToDateAndKeepsTheThrottle() throws Exception {
        String before = servers();
        List<String> messages = new ArrayList<String>();
        JSONObject users = Backend.data.getJSONObject("users");
        String password = users.getString("client");
        // Changing the client's password in the backend data makes the first update fail at login.
        // The finally block puts it back for the later calls and tests.
        users.put("client", "another password");
        try {
            // messages::add collects each listener message in order.
            ServerUpdater.getInstance().update(app, messages::add);
        } finally {
            users.put("client", password);
        }

        // An equal version tells so (and then reports success too)
        prefs.edit().putInt("server_version", 2).commit();
        ServerUpdater.getInstance().update(app, messages::add);

        // Within 30 minutes of the last update nothing is fetched, even when the version is older

        prefs.edit().putInt("server_version", 0).putLong("last_server_update", System.currentTimeMillis() / 1000 - 1790).commit();
        // 1790 seconds ago is 10 seconds inside the 1800-second limit, so this call returns before
        // the version check and adds no message.
        ServerUpdater.getInstance().update(app, messages::add);

        assertEquals(Arrays.asList("Remote server authentication error",
                "Servers are already up to date", "Server update completed successfully"), messages);
        // The list is unchanged: none of the three calls replaced it.
        assertEquals(before, servers());
    }

    /** A JSON list with a newer version replaces the servers; an equal version does not. */
    @Test
    public void updateFromFirebaseReplacesServersWhenNewer() throws Exception {
        // Version 1 is above the stored version of the fresh install, so both addresses replace
        // the list, named by position.
        ServerUpdater.getInstance().updateFromFirebase("{\"version\": 1, \"servers\": [\"127.0.0.7\", \"127.0.0.8\"]}", app);
        assertEquals("[1 Server-1 127.0.0.7, 2 Server-2 127.0.0.8]", servers());

        // An equal version leaves the list as it was.
        ServerUpdater.getInstance().updateFromFirebase("{\"version\": 1, \"servers\": [\"127.0.0.9\"]}", app);
        assertEquals("[1 Server-1 127.0.0.7, 2 Server-2 127.0.0.8]", servers());
    }

    private String servers() {
        List<String> rows = new ArrayList<String>();
        Cursor c = app.getContentResolver().query(StorageContentProvider.SERVERS_URI,
                new String[] {"_id", "servername", "serverip"}, null, null, "_id");
        while (c.moveToNext()) {
            rows.add(c.getLong(0) + " " + c.getString(1) + " " + c.getString(2));
        }
        c.close();
        return rows.toString();
    }
}
