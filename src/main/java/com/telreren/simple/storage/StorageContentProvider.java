/*
 * Exposes the tweaks and servers tables through content URIs and defines their table names, column
 * names and create statements, which DatabaseHelper also uses. Each operation takes the table name
 * from the URI's last path segment, runs it on the shared DatabaseHelper database, and notifies
 * observers of that URI so cursors returned by query reload after any change. The provider gets
 * its helper in onCreate, which Android calls before the other methods.
 */
package com.telreren.simple.storage;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

public class StorageContentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.telreren.simple.contentprovider";

    /**
     * Serves both as the table name and as the URI path segment that picks the table.
     */
    public static final String TWEAKS_PATH = "tweaks";
    public static final int TWEAKS_MATCH = 3918;
    public static final String TWEAK_BODY_COLUMN = "body";
    public static final String TWEAK_TYPE_COLUMN = "tweaktype";
    public static final String TWEAK_NAME_COLUMN = "tweakname";
    public static final String TWEAK_TIME_ADDED_COLUMN = "timeadded";
    public static final String TWEAK_PROTOCOL_COLUMN = "protocol";
    public static final String TWEAK_INBUILT_COLUMN = "inbuilt";
    public static final String TWEAK_NEED_SERVER_COLUMN = "needserver";
    /**
     * Built from the content scheme, the authority and tweaks; its last segment is the table name
     * the operations use.
     */
    public static final Uri TWEAKS_URI = Uri.parse(
            ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + TWEAKS_PATH);

    public static final String SERVERS_PATH = "servers";
    public static final int SERVERS_MATCH = 3934;
    public static final String SERVER_NAME_COLUMN = "servername";
    public static final String SERVER_IP_COLUMN = "serverip";
    public static final String SERVER_USER_COLUMN = "user";
    public static final String SERVER_TOKEN_COLUMN = "token";
    public static final String SERVER_DOMAIN_NAME_COLUMN = "domainname";
    public static final String SERVER_SSL_PORT_COLUMN = "sslport";
    public static final String SERVER_HTTP_PORT_COLUMN = "httpport";
    public static final Uri SERVERS_URI = Uri.parse(
            ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + SERVERS_PATH);

    /**
     * Shared key column of both tables; addData fills it with positions 1 to n.
     */
    public static final String ID_COLUMN = "_id";

    /**
     * needserver and inbuilt default to 0, so a tweak inserted without them counts as user-added
     * and is kept by resetTables.
     */
    public static final String TWEAK_TABLE_SQL = new StringBuilder().append("create table ")
            .append(TWEAKS_PATH).append("(\n")
            .append(ID_COLUMN).append(" int unsigned primary key,\n")
            .append(TWEAK_BODY_COLUMN).append(" text not null,\n")
            .append(TWEAK_TYPE_COLUMN).append(" int unsigned not null,\n")
            .append(TWEAK_NAME_COLUMN).append(" varchar(256) not null,\n")
            .append(TWEAK_TIME_ADDED_COLUMN).append(" int unsigned not null,\n")
            .append(TWEAK_PROTOCOL_COLUMN).append(" int unsigned not null,\n")
            .append(TWEAK_NEED_SERVER_COLUMN).append(" int unsigned not null default 0,\n")
            .append(TWEAK_INBUILT_COLUMN).append(" int unsigned not null default 0);").toString();

    /**
     * Every column except _id is not null with no default, so an insert must supply those seven
     * values or SQLite rejects the row.
     */
    public static final String SERVER_TABLE_SQL = new StringBuilder().append("create table ")
            .append(SERVERS_PATH).append("(\n")
            .append("    ").append(ID_COLUMN).append(" int unsigned primary key,\n")
            .append("    ").append(SERVER_NAME_COLUMN).append(" varchar(256) not null,\n")
            .append("    ").append(SERVER_IP_COLUMN).append(" varchar(256) not null,\n")
            .append("    ").append(SERVER_USER_COLUMN).append(" varchar(256) not null,\n")
            .append("    ").append(SERVER_DOMAIN_NAME_COLUMN).append(" varchar(256) not null,\n")
            .append("    ").append(SERVER_TOKEN_COLUMN).append(" varchar(256) not null,\n")
            .append("    ").append(SERVER_SSL_PORT_COLUMN).append(" int unsigned not null,\n")
            .append("    ").append(SERVER_HTTP_PORT_COLUMN).append(" int unsigned not null\n")
            .append(");").toString();

    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(AUTHORITY, TWEAKS_PATH, TWEAKS_MATCH);
        uriMatcher.addURI(AUTHORITY, SERVERS_PATH, SERVERS_MATCH);
    }

    DatabaseHelper databaseHelper = null;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        uriMatcher.match(uri);
        // SQLite returns the number of rows removed; a null selection deletes every row of the
        // table.
        int count = databaseHelper.getWritableDatabase().delete(
                uri.getLastPathSegment(), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        uriMatcher.match(uri);
        long newRowId = databaseHelper.getWritableDatabase().insert(
                uri.getLastPathSegment(), null, values);
        // When the insert fails, SQLiteDatabase.insert gives -1 and the returned URI ends in -1.
        Uri nu = ContentUris.withAppendedId(uri, newRowId);
        getContext().getContentResolver().notifyChange(uri, null);
        return nu;
    }

    @Override
    public boolean onCreate() {
        // Reuses the process-wide helper, so this provider and other users of getInstance share
        // one open database.
        databaseHelper = DatabaseHelper.getInstance(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        uriMatcher.match(uri);
        Cursor c = databaseHelper.getReadableDatabase().query(uri.getLastPathSegment(),
                projection, selection, selectionArgs, null, null, sortOrder);
        // Registers the cursor on the request URI so the notifyChange calls in insert, update and
        // delete mark it changed.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        uriMatcher.match(uri);
        // Returns the number of rows SQLite changed; a null selection updates every row.
        int rowsAffected = databaseHelper.getWritableDatabase().update(uri.getLastPathSegment(),
                values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsAffected;
    }

}
