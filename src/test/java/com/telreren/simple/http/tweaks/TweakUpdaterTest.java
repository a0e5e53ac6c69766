/*
 * Runs a tweaks update against the local backend through ServerUpdateService and then checks the
 * stored tweak rows. A user row with id 100 is inserted first, and the service is started with the
 * "tweaks" update type. Its looper is idled, and then the inbuilt rows and row 100 are listed by
 * id.
 */
package com.telreren.simple.http.tweaks;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.baasbox.backend.Backend;
import com.telreren.simple.servers.ServerUpdateService;
import com.telreren.simple.storage.StorageContentProvider;
import com.telreren.simple.FreshApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TweakUpdaterTest {
    @Rule
    public FreshApp freshApp = new FreshApp();

    /** The backend's newer tweaks replace the inbuilt ones; the user's own tweak stays. */
    @Test
    public void tweaksUpdateReplacesInbuiltTweaksAndKeepsOwn() throws Exception {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        ContentValues own = new ContentValues();
        // Id 100 lies above the ids the five backend tweaks take, so those tweaks are numbered 1
        // to 5.
        own.put("_id", 100);
        own.put("tweakname", "Mine");
        own.put("body", "{}");
        own.put("tweaktype", 1);
        own.put("timeadded", 0);
        own.put("protocol", 1);
        app.getContentResolver().insert(StorageContentProvider.TWEAKS_URI, own);

        Intent intent = new Intent(app, ServerUpdateService.class).putExtra(ServerUpdateService.UPDATE_TYPE, "tweaks");
        ServerUpdateService service = Robolectric.buildService(ServerUpdateService.class, intent).create().startCommand(0, 1).get();
        // Idling the service's own looper runs the queued update on the test thread before the
        // query.
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();

        List<String> rows = new ArrayList<String>();
        Cursor c = app.getContentResolver().query(StorageContentProvider.TWEAKS_URI,
                new String[] {"_id", "tweakname", "inbuilt"}, "inbuilt = 1 or _id = 100", null, "_id");
        while (c.moveToNext()) {
            rows.add(c.getLong(0) + " " + c.getString(1) + " " + c.getInt(2));
        }
        c.close();
        // The backend's five tweaks replaced the inbuilt defaults. Row 100 remains with inbuilt 0,
        // though the insert set no inbuilt value.
        assertEquals("[1 Back Injection 1, 2 Raw HTTP Repeater 1, 3 SNI SSL 1, 4 SOCKS 1, 5 SSH 1, 100 Mine 0]", rows.toString());
    }
}
