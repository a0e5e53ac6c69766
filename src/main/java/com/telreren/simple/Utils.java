package com.telreren.simple;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.telreren.simple.http.Tweak;
import com.telreren.simple.http.tweaks.HostReplacementTweak;
import com.telreren.simple.http.tweaks.InjectionTweak;
import com.telreren.simple.http.tweaks.RawHTTPTweak;
import com.telreren.simple.http.tweaks.SSHTweak;
import com.telreren.simple.http.tweaks.SSLTweak;
import com.telreren.simple.http.tweaks.SocksTweak;
import com.telreren.simple.servers.Server;
import com.telreren.simple.storage.StorageContentProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Static helpers for cursors, stored tweaks and servers, the inbuilt data the database starts
 * with, and the client certificate in the assets.
 */
public class Utils {

    /**
     * The assets file with the inbuilt servers: a JSON array of objects in Server's JSON form.
     */
    public static final String SERVERS_FILE_NAME = "servers.json";

    /**
     * The PKCS#8 PEM private key of the certificate Constants.CERT_FILE_NAME names.
     */
    public static final String KEY_FILE_NAME = "simplevpn.key";

    public static String[] convertToStringArray(ArrayList<String> list) {
        return list.toArray(new String[list.size()]);
    }

    /**
     * Byte count as counter text in steps of 1024, e.g. 512 gives "512 B" and 1536 "1.5 KB".
     */
    public static String getBytesFormalValue(int bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", bytes / 1024.0);
        }
        if (bytes < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.1f GB", bytes / (1024.0 * 1024 * 1024));
    }

    public static String getStringFromCursor(String column, Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(column));
    }

    public static int getIntFromCursor(String column, Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(column));
    }

    public static long getLongFromCursor(String column, Cursor cursor) {
        return cursor.getLong(cursor.getColumnIndex(column));
    }

    /**
     * True when a servers row has this _id.
     */
    public static boolean isValidId(Context context, long serverId) {
        Cursor cursor = context.getContentResolver().query(StorageContentProvider.SERVERS_URI,
                new String[]{StorageContentProvider.ID_COLUMN}, "_id = ?",
                new String[]{Long.toString(serverId)}, null);
        boolean valid = cursor.getCount() > 0;
        cursor.close();
        return valid;
    }

    /**
     * True when the tweak with this _id has its needserver column set to 1.
     */
    public static boolean tweakNeedServer(Context context, long tweakId) {
        Cursor cursor = context.getContentResolver().query(StorageContentProvider.TWEAKS_URI,
                new String[]{StorageContentProvider.TWEAK_NEED_SERVER_COLUMN}, "_id = ?",
                new String[]{Long.toString(tweakId)}, null);
        boolean needServer = cursor.moveToFirst()
                && getIntFromCursor(StorageContentProvider.TWEAK_NEED_SERVER_COLUMN, cursor) == 1;
        cursor.close();
        return needServer;
    }

    /**
     * The payload of the tweaks row the cursor is on, by its "tweaktype": 1 injection, 2 host
     * replacement, 5 SSL, 6 raw HTTP, 7 SSH, 8 SOCKS, as SimpleVPN.getCurrentPayload maps them.
     * Any other type gives null.
     */
    public static Tweak.Payload parsePayload(Cursor cursor) {
        int type = getIntFromCursor(StorageContentProvider.TWEAK_TYPE_COLUMN, cursor);
        if (type == Constants.HOST_REPLACEMENT_MODE) {
            return new HostReplacementTweak.HostReplacementPayload(cursor);
        } else if (type == Constants.INJECTION_MODE) {
            return new InjectionTweak.InjectionTweakPayload(cursor);
        } else if (type == Constants.SSL_TWEAK_MODE) {
            return new SSLTweak.SSLTweakPayload(cursor);
        } else if (type == Constants.RAW_HTTP_MODE) {
            return new RawHTTPTweak.RawHTTPPayload(cursor);
        } else if (type == Constants.SSH_TWEAK_MODE) {
            return new SSHTweak.SSHTweakPayload(cursor);
        } else if (type == Constants.SOCKS_TWEAK_MODE) {
            return new SocksTweak.SocksPayload(cursor);
        }
        return null;
    }

    /**
     * A servers row for the server at this 0-based position; its _id is position + 1, so a list
     * stored from position 0 has the ids 1..count.
     */
    public static ContentValues serverToContentValue(Server server, int position) {
        ContentValues values = new ContentValues();
        values.put(StorageContentProvider.SERVER_NAME_COLUMN, server.getName());
        values.put(StorageContentProvider.ID_COLUMN, position + 1);
        values.put(StorageContentProvider.SERVER_IP_COLUMN, server.getIpAddress());
        values.put(StorageContentProvider.SERVER_HTTP_PORT_COLUMN, server.getHttpPort());
        values.put(StorageContentProvider.SERVER_SSL_PORT_COLUMN, server.getSslPort());
        values.put(StorageContentProvider.SERVER_USER_COLUMN, server.getUser());
        values.put(StorageContentProvider.SERVER_TOKEN_COLUMN, server.getToken());
        values.put(StorageContentProvider.SERVER_DOMAIN_NAME_COLUMN, server.getDomainName());
        return values;
    }

    /**
     * The inbuilt tweaks, stored with the ids 1..n in this order, which is also their order by
     * name. Host replacement, SNI SSL and the repeater take their server from the server field;
     * the others use the servers table, whose user and token SSH and SOCKS log in with.
     */
    public static Tweak.Payload[] getDefaultTweaks() {
        InjectionTweak.InjectionTweakPayload injection =
                new InjectionTweak.InjectionTweakPayload("Front Injection", "www.example.com");
        injection.setMode(Constants.FRONT_INJECTION - 1);
        injection.method = "GET";

        HostReplacementTweak.HostReplacementPayload hostReplacement =
                new HostReplacementTweak.HostReplacementPayload("Host Replacement", "www.example.com");
        hostReplacement.setNeedServer(true);

        // [host_port] and [host] are the CONNECT target and its host, as RawHTTPTweak fills them
        Cursor row = tweakRow("Raw HTTP", Constants.RAW_HTTP_MODE, Constants.HTTP_MODE, false,
                "CONNECT [host_port] HTTP/1.1[crlf]Host: [host][crlf]Connection: Keep-Alive[crlf][crlf]");
        RawHTTPTweak.RawHTTPPayload rawHttp = new RawHTTPTweak.RawHTTPPayload(row);
        row.close();

        // Sent again before every packet that goes up
        row = tweakRow("Raw HTTP Repeater", Constants.RAW_HTTP_MODE, Constants.HTTP_MODE, true,
                "GET http://[host_port]/ HTTP/1.1[crlf]Host: [host][crlf]Connection: Keep-Alive[crlf][crlf]");
        RawHTTPTweak.RawHTTPPayload rawHttpRepeater = new RawHTTPTweak.RawHTTPPayload(row);
        row.close();
        rawHttpRepeater.setUseRepeater(true);

        SSLTweak.SSLTweakPayload ssl = new SSLTweak.SSLTweakPayload("SNI SSL", "www.example.com");
        ssl.setNeedServer(true);

        // Stored as type 8, the row is read back as a SocksPayload, an SSL payload with the same
        // SNI host.
        SSLTweak.SSLTweakPayload socks = new SSLTweak.SSLTweakPayload("SOCKS", "www.example.com");
        socks.setType(Constants.SOCKS_TWEAK_MODE);

        row = tweakRow("SSH", Constants.SSH_TWEAK_MODE, Constants.SSH_MODE, false, null);
        SSHTweak.SSHTweakPayload ssh = new SSHTweak.SSHTweakPayload(row);
        row.close();

        return new Tweak.Payload[]{injection, hostReplacement, rawHttp, rawHttpRepeater, ssl, socks, ssh};
    }

    /**
     * The inbuilt server kept in code, on this machine, ahead of those from the assets.
     */
    public static Server[] getDefaultServers() {
        Server server = new Server("Server 1", "127.0.0.1");
        server.setUser("simplevpn");
        server.setToken("simplevpn-token");
        server.setDomainName("localhost");
        return new Server[]{server};
    }

    /**
     * The servers in the SERVERS_FILE_NAME assets file. Server(JSONObject) leaves its fields at
     * their defaults, so each is filled by fromJSON once built. An unreadable file gives none.
     */
    public static Server[] loadServersFromAssets(Context context) {
        ArrayList<Server> servers = new ArrayList<Server>();
        try {
            InputStream in = context.getAssets().open(SERVERS_FILE_NAME);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();

            JSONArray array = new JSONArray(out.toString("UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                Server server = new Server(jsonObject);
                server.fromJSON(jsonObject);
                servers.add(server);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return servers.toArray(new Server[servers.size()]);
    }

    public static InputStream getSimpleVPNCertStream() throws IOException {
        return SimpleVPNApp.getContext().getAssets().open(Constants.CERT_FILE_NAME);
    }

    public static InputStream getSimpleVPNKeyStream() throws IOException {
        return SimpleVPNApp.getContext().getAssets().open(KEY_FILE_NAME);
    }

    /**
     * A one-row cursor shaped like a tweaks row, for the payloads that are built from a cursor.
     * A raw request goes into the body under "raw", RawHTTPPayload's key.
     */
    private static Cursor tweakRow(String name, int type, int protocol, boolean needServer, String raw) {
        String body = raw == null ? "{}" : "{\"raw\": " + JSONObject.quote(raw) + "}";
        MatrixCursor cursor = new MatrixCursor(new String[]{
                StorageContentProvider.TWEAK_NAME_COLUMN,
                StorageContentProvider.TWEAK_BODY_COLUMN,
                StorageContentProvider.TWEAK_PROTOCOL_COLUMN,
                StorageContentProvider.TWEAK_TYPE_COLUMN,
                StorageContentProvider.TWEAK_NEED_SERVER_COLUMN});
        cursor.addRow(new Object[]{name, body, protocol, type, needServer ? 1 : 0});
        cursor.moveToFirst();
        return cursor;
    }
}
