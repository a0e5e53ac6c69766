/*
 * Creates and seeds the SQLite database behind StorageContentProvider. On first creation both
 * tables are built and filled with the default tweaks and servers. On any upgrade, resetTables
 * clears saved selections, drops every server and the inbuilt tweaks, rebuilds the servers table
 * and seeds again. User-added tweaks, marked inbuilt = 0, survive upgrades. getInstance keeps one
 * shared helper for the process.
 */
package com.telreren.simple.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.telreren.simple.Utils;
import com.telreren.simple.http.Tweak;
import com.telreren.simple.servers.Server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on existing installs, which wipes
     * and reseeds the bundled data.
     */
    public static final int DATABASE_VERSION = 265;
    public static final String DATABASE_NAME = "simple.db";

    private Context context;

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(StorageContentProvider.TWEAK_TABLE_SQL);
        sqLiteDatabase.execSQL(StorageContentProvider.SERVER_TABLE_SQL);
        addData(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        resetTables(sqLiteDatabase, newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Keeps SQLiteOpenHelper's default, which refuses a downgrade by throwing, so an install
        // with a newer schema fails to open.
        super.onDowngrade(db, oldVersion, newVersion);
    }

    public void resetTables(SQLiteDatabase sqLiteDatabase, int newVersion) {
        // Preferences are reset first so the selections point at id 1 and position 0, matching the
        // first rows addData inserts; commit writes them synchronously.
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
        e.putInt("server_version", 0);
        e.putLong("last_server_update", 0);
        e.putLong("selected_tweak_id", 1);
        e.putInt("selected_tweak_position", 0);
        e.putLong("selected_server_id", 1);
        e.putInt("selected_server_position", 0);
        e.commit();
        sqLiteDatabase.delete(StorageContentProvider.SERVERS_PATH, null, null);
        // Only inbuilt tweaks are removed; rows added through the provider keep the column default
        // of 0 and survive, while the tweaks table itself is never rebuilt.
        sqLiteDatabase.execSQL("delete from " + StorageContentProvider.TWEAKS_PATH + " where " + StorageContentProvider.TWEAK_INBUILT_COLUMN + " = 1");
        // Dropping and recreating the servers table lets a changed SERVER_TABLE_SQL take effect.
        sqLiteDatabase.execSQL("drop table if exists " + StorageContentProvider.SERVERS_PATH);
        sqLiteDatabase.execSQL(StorageContentProvider.SERVER_TABLE_SQL);
        addData(sqLiteDatabase);
    }

    private void addData(SQLiteDatabase sqLiteDatabase) {
        Tweak.Payload[] defaultTweaks = Utils.getDefaultTweaks();
        for (int i = 0; i < defaultTweaks.length; i++) {
            Tweak.Payload tweakPayload = defaultTweaks[i];
            Log.i("Tweak json", tweakPayload.toJSON().toString());
            ContentValues values = new ContentValues();
            values.put(StorageContentProvider.TWEAK_NAME_COLUMN, tweakPayload.getName());
            // Ids are assigned by position, 1 to n; a surviving user tweak that already holds one
            // of those ids makes that insert fail, and SQLiteDatabase.insert reports that by
            // returning -1 rather than throwing.
            values.put(StorageContentProvider.ID_COLUMN, i + 1);
            values.put(StorageContentProvider.TWEAK_TIME_ADDED_COLUMN, System.currentTimeMillis() / 1000);
            values.put(StorageContentProvider.TWEAK_BODY_COLUMN, tweakPayload.toJSON().toString());
            values.put(StorageContentProvider.TWEAK_TYPE_COLUMN, tweakPayload.getType());
            values.put(StorageContentProvider.TWEAK_PROTOCOL_COLUMN, tweakPayload.getProtocol());
            values.put(StorageContentProvider.TWEAK_INBUILT_COLUMN, 1);
            values.put(StorageContentProvider.TWEAK_NEED_SERVER_COLUMN, tweakPayload.getNeedServer());
            sqLiteDatabase.insert(StorageContentProvider.TWEAKS_PATH, null, values);
        }
        // Default servers come first; with 2 defaults and 3 asset servers, ids and names run 1 to
        // 5, with the asset servers getting 3 to 5.
        Server[] servers = joinServers(Utils.getDefaultServers(), Utils.loadServersFromAssets(context));
        for (int i = 0; i < servers.length; i++) {
            Server server = servers[i];
            String serverNameStr = String.format("Server-%d", i + 1);
            ContentValues values = new ContentValues();
            values.put(StorageContentProvider.SERVER_NAME_COLUMN, serverNameStr);
            values.put(StorageContentProvider.ID_COLUMN, i + 1);
            values.put(StorageContentProvider.SERVER_IP_COLUMN, server.getIpAddress());
            values.put(StorageContentProvider.SERVER_HTTP_PORT_COLUMN, server.getHttpPort());
            values.put(StorageContentProvider.SERVER_SSL_PORT_COLUMN, server.getSslPort());
            values.put(StorageContentProvider.SERVER_USER_COLUMN, server.getUser());
            values.put(StorageContentProvider.SERVER_TOKEN_COLUMN, server.getToken());
            values.put(StorageContentProvider.SERVER_DOMAIN_NAME_COLUMN, server.getDomainName());
            sqLiteDatabase.insert(StorageContentProvider.SERVERS_PATH, null, values);
        }
    }

    private Server[] joinServers(Server[] s1, Server[] s2) {
        List<Server> l = new ArrayList<>();
        List<Server> l1 = Arrays.asList(s1);
        List<Server> l2 = Arrays.asList(s2);
        l.addAll(l1);
        l.addAll(l2);
        return l.toArray(new Server[l.size()]);
    }

    private static DatabaseHelper databaseHelper;

    /**
     * Synchronized so concurrent first calls create one helper; the Context from the first call is
     * kept and later arguments are ignored.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (databaseHelper != null) return databaseHelper;
        databaseHelper = new DatabaseHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
        return databaseHelper;
    }

}
