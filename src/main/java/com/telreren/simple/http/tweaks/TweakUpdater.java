/*
 * Refreshes the stored tweaks from the backend, at most once per 30 minutes after the last
 * successful run. update runs its steps in order and stops at the first that fails: the throttle
 * check, login through the shared ServerUpdater instance, reading the remote version, fetching the
 * tweak documents, deleting the inbuilt rows, inserting the new ones, and finally saving the
 * selection, version and time to the default preferences. Every stop except the throttle one
 * reports a message to the listener, and so does success.
 */
package com.telreren.simple.http.tweaks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.baasbox.android.BaasDocument;
import com.baasbox.android.BaasResult;
import com.telreren.simple.Constants;
import com.telreren.simple.servers.ServerUpdater;
import com.telreren.simple.storage.StorageContentProvider;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * ServerUpdater.update's twin for tweaks: when the backend's tweaks version is newer, its tweaks
 * replace the inbuilt rows (inbuilt = 1); the user's own rows stay. Each document holds "name",
 * "type", "protocol", "needserver" and "body" (the payload's JSON).
 */
public class TweakUpdater {
    private String tweaksPath = "tweaks";
    private String versionPath = "tweaks-version";
    private Context context;
    private ServerUpdater.ServerUpdateListener listener;

    public TweakUpdater(Context context, ServerUpdater.ServerUpdateListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void update() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // 0 when no update has been stored yet, so any remote version above 0 counts as newer.
        int prefVersion = preferences.getInt(Constants.TWEAKS_VERSION_KEY, 0);
        // Seconds, as last_tweaks_update is stored
        long unixNow = System.currentTimeMillis() / 1000L;

        // Check if there were updates in the last 30 minutes
        if (unixNow - preferences.getLong(Constants.LAST_TWEAKS_UPDATE, 0) < 1800) {
            // Returns without a message. LAST_TWEAKS_UPDATE is written only after a completed
            // update, so failed attempts do not start the 30-minute wait.
            return;
        }

        if (!ServerUpdater.getInstance().login()) {
            listener.onMessage("Remote server authentication error");
            return;
        }

        BaasResult<List<BaasDocument>> versionResult = BaasDocument.fetchAllSync(versionPath);
        if (!versionResult.isSuccess()) {
            listener.onMessage("Error while retrieving the remote tweaks version");
            return;
        }
        // Only the first document of the version collection is read. Its integer "version" field
        // is compared with the stored one, and an equal or lower value stops here.
        int version = versionResult.value().get(0).getInt("version");
        if (version <= prefVersion) {
            listener.onMessage("Tweaks are already up to date");
            return;
        }

        BaasResult<List<BaasDocument>> result = BaasDocument.fetchAllSync(tweaksPath);
        if (!result.isSuccess()) {
            listener.onMessage("Error while downloading new tweaks");
            return;
        }

        ContentResolver resolver = context.getContentResolver();
        // Deleting first means the id query below sees only the user's own rows, and the ids of
        // the old inbuilt rows become free again.
        resolver.delete(StorageContentProvider.TWEAKS_URI, StorageContentProvider.TWEAK_INBUILT_COLUMN + " = ?", new String[] {"1"});

        // The new rows take the lowest ids the user's own rows leave free
        Set<Long> usedIds = new HashSet<>();
        Cursor cursor = resolver.query(StorageContentProvider.TWEAKS_URI, new String[] {StorageContentProvider.ID_COLUMN}, null, null, null);
        while (cursor.moveToNext()) {
            usedIds.add(cursor.getLong(0));
        }
        cursor.close();

        // Each document takes the next id above the last one that no kept row uses. Example: kept
        // ids {2, 5} and four documents give ids 1, 3, 4 and 6.
        long id = 0;
        for (BaasDocument document : result.value()) {
            do {
                id++;
            } while (usedIds.contains(id));
            ContentValues values = new ContentValues();
            values.put(StorageContentProvider.ID_COLUMN, id);
            values.put(StorageContentProvider.TWEAK_NAME_COLUMN, document.getString("name"));
            values.put(StorageContentProvider.TWEAK_TIME_ADDED_COLUMN, unixNow);
            values.put(StorageContentProvider.TWEAK_BODY_COLUMN, document.getString("body"));
            values.put(StorageContentProvider.TWEAK_TYPE_COLUMN, document.getInt("type"));
            values.put(StorageContentProvider.TWEAK_PROTOCOL_COLUMN, document.getInt("protocol"));
            values.put(StorageContentProvider.TWEAK_NEED_SERVER_COLUMN, document.getInt("needserver"));
            // Marking the rows inbuilt lets the next update delete them again.
            values.put(StorageContentProvider.TWEAK_INBUILT_COLUMN, 1);
            resolver.insert(StorageContentProvider.TWEAKS_URI, values);
        }

        SharedPreferences.Editor editor = preferences.edit();
        // The selected tweak was an inbuilt one if it is not among the rows kept
        if (!usedIds.contains(preferences.getLong(Constants.SELECTED_TWEAK_ID, 1))) {
            editor.putLong(Constants.SELECTED_TWEAK_ID, 1);
            editor.putInt(Constants.SELECTED_TWEAK_POS, 0);
        }
        editor.putInt(Constants.TWEAKS_VERSION_KEY, version);
        editor.putLong(Constants.LAST_TWEAKS_UPDATE, unixNow);
        // commit writes synchronously, so the new version and time are stored before the success
        // message.
        editor.commit();

        listener.onMessage("Tweak update completed successfully");
    }
}
