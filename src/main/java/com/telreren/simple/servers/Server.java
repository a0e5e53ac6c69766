/*
 * Holds one server's connection settings (name, address, HTTP and SSL ports, user, token and
 * domain name) and moves them between a JSON object, a database cursor row and plain fields.
 * toJSON and fromJSON share one set of keys, while fromCursor reads differently named columns, so
 * a new field needs a key, a column and a line in each method. Ports default to 80 and 443 and the
 * text fields to empty strings when nothing overrides them.
 */
package com.telreren.simple.servers;

import android.database.Cursor;
import android.util.Log;

import com.telreren.simple.Utils;
import com.telreren.simple.storage.Storeable;

import org.json.JSONException;
import org.json.JSONObject;

public class Server extends Storeable {
    private String name;
    private String ipAddress;
    private int httpPort = 80;
    private int sslPort = 443;
    private String user = "";
    private String token = "";
    private String domainName = "";

    /**
     * JSON keys only; the database columns read in fromCursor have their own names, such as
     * serverip for the address.
     */
    private String NAME_KEY = "name";
    private String IP_KEY = "ip";
    private String HTTP_PORT_KEY = "httpport";
    private String SSL_PORT_KEY = "sslport";
    private String USER_KEY = "user";
    private String TOKEN_KEY = "token";
    private String DOMAIN_NAME_KEY = "domainName";

    public Server(Cursor cursor) {
        super(cursor);

        // Field initializers run after super returns, so reading the cursor here, after them,
        // leaves the cursor's values in place rather than the defaults.
        fromCursor(cursor);
    }

    public Server(String name, String ipAddress) {
        // Starts from an empty JSON object; ports, user, token and domain name keep their defaults
        // until the setters change them.
        super(new JSONObject());
        this.name = name;
        this.ipAddress = ipAddress;
    }

    public Server(JSONObject jsonObject) {
        super(jsonObject);
    }

    public String getName() {
        return name;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getUser() {
        return user;
    }

    public String getToken() {
        return token;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public int getHttpPort() {
        return httpPort;
    }

    public int getSslPort() {
        return sslPort;
    }

    public void setHttpPort(int httpPort) {
        this.httpPort = httpPort;
    }

    public void setSslPort(int sslPort) {
        this.sslPort = sslPort;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        // A JSONException is printed and the partly filled object is still returned.
        try {
            jsonObject.put(NAME_KEY, this.name);
            jsonObject.put(IP_KEY, this.ipAddress);
            jsonObject.put(HTTP_PORT_KEY, this.httpPort);
            jsonObject.put(SSL_PORT_KEY, this.sslPort);
            jsonObject.put(USER_KEY, this.user);
            jsonObject.put(TOKEN_KEY, this.token);
            jsonObject.put(DOMAIN_NAME_KEY, this.domainName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public void fromJSON(JSONObject jsonObject) {
        // optString without a fallback gives an empty string for a missing address or name;
        // missing ports fall back to 80 and 443, the same as the field defaults.
        this.ipAddress = jsonObject.optString(IP_KEY);
        this.name = jsonObject.optString(NAME_KEY);
        this.httpPort = jsonObject.optInt(HTTP_PORT_KEY, 80);
        this.sslPort = jsonObject.optInt(SSL_PORT_KEY, 443);
        this.user = jsonObject.optString(USER_KEY, "");
        this.token = jsonObject.optString(TOKEN_KEY, "");
        this.domainName = jsonObject.optString(DOMAIN_NAME_KEY, "");
    }

    @Override
    public void fromCursor(Cursor cursor) {
        Log.i("Server","called");
        this.name = Utils.getStringFromCursor("servername", cursor);
        this.ipAddress = Utils.getStringFromCursor("serverip", cursor);
        this.httpPort = Utils.getIntFromCursor("httpport", cursor);
        this.sslPort = Utils.getIntFromCursor("sslport", cursor);
        this.user = Utils.getStringFromCursor("user", cursor);
        this.token = Utils.getStringFromCursor("token", cursor);
        this.domainName = Utils.getStringFromCursor("domainname", cursor);
    }
}
