/*
 * Replaces the locally stored server list with a newer remote one, either from a JSON string
 * passed to updateFromFirebase or from a remote document store reached through update. Both paths
 * compare a remote version number with the server_version preference, reset the selected-server
 * preferences, delete every stored server, insert the new ones through the content provider, then
 * save the new version. update adds a 30-minute throttle, a login before any fetch and
 * getVersion's lookup, and it reports progress through the listener. Callers obtain the shared
 * instance from getInstance.
 */
package com.telreren.simple.servers;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.baasbox.android.BaasDocument;
import com.baasbox.android.BaasQuery;
import com.baasbox.android.BaasResult;
import com.baasbox.android.BaasUser;
import com.telreren.simple.Utils;
import com.telreren.simple.storage.StorageContentProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerUpdater {
    public interface ServerUpdateListener {
        public void onMessage(String msg);
    }

    /**
     * Single shared instance, created lazily by getInstance; the constructor is private.
     */
    static ServerUpdater updater;
    private String serversPath="servers";
    private String versionPath="servers-version";
    Request versionRequest=null;
    Request serversRequest=null;
    BaasUser user=null;

    public String TAG = "Updater";

    /**
     * Addresses listed here are left out when update inserts downloaded servers.
     */
    ArrayList<String> skipServers = new ArrayList<String>(Arrays.asList("203.0.113.1"));
    ArrayList<String> dnsServers = new ArrayList<String>(Arrays.asList("203.0.113.2","203.0.113.3","203.0.113.4","203.0.113.5"));

    private ServerUpdater() {}

    public boolean login() {
        user=BaasUser.withUserName("client").setPassword("PASSWORD_PLACEHOLDER");
        // loginSync blocks the calling thread until the remote store answers; update runs it on
        // the service's worker thread.
        BaasResult<BaasUser> res = user.loginSync();
        if(res.isSuccess())
            return true;
        return false;
    }

    public synchronized void updateFromFirebase(String content, Context context) throws JSONException {
        // Expects an object with a servers array of address strings and an integer version; a
        // missing key throws JSONException to the caller before any preference or row changes.
        JSONObject jsonObject = new JSONObject(content);
        String servers = jsonObject.getJSONArray("servers").toString();
        int version = jsonObject.getInt("version");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int prefVersion = preferences.getInt("server_version", 0);
        SharedPreferences.Editor editor = preferences.edit();

        // Equal versions also count as up to date, so applying the same content twice changes
        // nothing.
        if(version <= prefVersion) {
            Toast.makeText(context, "Servers are already up to date", Toast.LENGTH_SHORT).show();
            return;
        }

        // Reset selected server to 1 and reset the selected server position to 0
        editor.putLong("selected_server_id", 1);
        editor.putInt("selected_server_position", 0);
        editor.commit();

        context.getContentResolver().delete(StorageContentProvider.SERVERS_URI, null, null);

        try {
            // Names and positions follow the array index, e.g. the third address becomes Server-3
            // at position 2.
            JSONArray serversArray = new JSONArray(servers);

            for(int i = 0; i < serversArray.length(); i++) {
                String serverName = String.format("Server-%d", i+1);
                String ip = serversArray.getString(i);

                Server newServer = new Server(serverName, ip);
                ContentValues contentValues = Utils.serverToContentValue(newServer, i);
                context.getContentResolver().insert(StorageContentProvider.SERVERS_URI, contentValues);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        editor.putInt("server_version", version);
        editor.commit();
        Toast.makeText(context, "Server update successful", Toast.LENGTH_SHORT).show();
    }

    public void update(Context context, ServerUpdateListener serverUpdateListener) {
        // Check with preferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int prefVersion = preferences.getInt("server_version", 0);
        SharedPreferences.Editor editor = preferences.edit();
        long lastServerUpdate = preferences.getLong("last_server_update", 0);
        // Seconds, matching the stored last_server_update: 1800 seconds is 30 minutes, so a last
        // update at 1000 with now at 2500 gives a diff of 1500 and an early return.
        long unixNow = System.currentTimeMillis()/1000L;
        long diff = unixNow - lastServerUpdate;

        // Check if there were updates in the last 30 minutes
        if(diff < 1800) {
            return;
        }

        if(!login()) {
            serverUpdateListener.onMessage("Remote server authentication error");
            return;
        }

        Integer version = getVersion();
        if(version == null) {
            serverUpdateListener.onMessage("Error while retrieving the remote server version");
            return;
        }

        // last_server_update is written only in this branch, after a successful download, so a
        // check that finds nothing new does not start the 30-minute wait.
        if(version > prefVersion) {
            // Download all of the servers and insert it to the ContentResolver
            BaasQuery.Builder builder = BaasQuery.builder();

            // Fetches only documents whose active field is true, sorted by title, and reads only
            // the first page of up to 400 of them.
            BaasQuery.Criteria criteria=builder
                    .pagination(0, 400)
                    .orderBy("title asc")
                    .where("active = ?")
                    .whereParams(true)
                    .criteria();

            BaasResult<List<BaasDocument>> result = BaasDocument.fetchAllSync(serversPath, criteria);
            if(!result.isSuccess()) {
                serverUpdateListener.onMessage("Error while downloading new servers");
                return;
            }
            // Record the update time so no update is tried for another 30 minutes
            editor.putLong("last_server_update", unixNow);

            // Reset selected server to 1 and reset the selected server position to 0
            editor.putLong("selected_server_id", 1);
            editor.putInt("selected_server_position", 0);
            editor.commit();

            context.getContentResolver().delete(StorageContentProvider.SERVERS_URI, null, null);

            // i is the document index, so skipped servers leave gaps in the names, e.g. skipping the
            // second document gives Server-1, Server-3. The ids run 1..count, as getRandomServerID
            // draws them.
            int position = 0;
            for(int i = 0; i < result.value().size(); i++) {
                String serverName = String.format("Server-%d", i+1);
                String ip = result.value().get(i).getString("ip_address");
                String domainName = result.value().get(i).getString("domainName", "");
                String user = result.value().get(i).getString("user");
                String token = result.value().get(i).getString("password");

                if(skipServers.contains(ip)) {
                    continue;
                }

                Server newServer = new Server(serverName, ip);
                newServer.setDomainName(domainName);
                newServer.setToken(token);
                newServer.setUser(user);

                // position counts only inserted servers, so positions stay contiguous from 0 even
                // when a skipped address leaves a gap in the names.
                ContentValues contentValues = Utils.serverToContentValue(newServer, position++);
                context.getContentResolver().insert(StorageContentProvider.SERVERS_URI, contentValues);
            }
        } else {
            serverUpdateListener.onMessage("Servers are already up to date");
        }

        // Written in both branches, so the stored version becomes the remote one even when it is
        // not higher.
        editor.putInt("server_version", version);
        editor.commit();

        serverUpdateListener.onMessage("Server update completed successfully");
    }

    public Integer getVersion() {

        // Reads every document in the version collection and takes version from the first one; a
        // failed fetch gives null, which update reports as an error.
        BaasResult<List<BaasDocument>> res = BaasDocument.fetchAllSync(versionPath);
        if(!res.isSuccess())
            return null;

        return res.value().get(0).getInt("version");
    }

    public static ServerUpdater getInstance() {
        if(updater==null) {
            updater=new ServerUpdater();
        }

        return updater;
    }
}
