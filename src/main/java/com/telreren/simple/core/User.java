/*
 * Holds one login's credentials and the results the server returned for it. Credentials come from
 * the default SharedPreferences, and generateServerRequest packs them with device and app details
 * into the JSON body that SimpleAuth sends. updateFromServerResponse then fills in the interface
 * address, expiry, connection id and login state from the reply. The connection id set there is
 * what a later reconnect request carries, so it stays empty until a response has been applied.
 */
package com.telreren.simple.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.telreren.simple.Constants;
import com.telreren.simple.core.interfaces.IAuth;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.zip.CRC32;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

    //User properties starts here ...

    public static String USERNAME_KEY = "username";
    public static String PASSWORD_KEY = "password";

    /**
     * Stays FAILED until a server response sets another state, and keeps its previous value if a
     * reply's status code matches none of the handled cases.
     */
    private IAuth.AuthState loginState = IAuth.AuthState.FAILED; //Default is FAILED
    private SharedPreferences prefs;
    private String interfaceIp = "";
    private String expiryDate = "";
    public Context context;
    private String connId = "";


    public User(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }
    public String getConnId(){
        return connId;
    }
    public IAuth.AuthState getLoginState() {
        return loginState;
    }
    public void setLoginState(IAuth.AuthState loginState) {
        this.loginState = loginState;
    }
    public String getAndroidId(){
        return Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
    }
    public String username() {
        // Falls back to a default name when none has been stored.
        return prefs.getString(USERNAME_KEY, "demo_user");
    }
    public String password() {
        return prefs.getString(PASSWORD_KEY, "PASSWORD_PLACEHOLDER");
    }
    public String generateServerRequest() throws JSONException, GeneralSecurityException {
        JSONObject json = new JSONObject();
        json.put("email", "vpnuser@mail.example");
        json.put("username", this.username());
        json.put("password", this.password());
        json.put("deviceid",this.getAndroidId());
        json.put("usehttp", false);
        json.put("servername", "Server_1");
        json.put("mtu", 1420);
        json.put("device_token",this.getToken());
        // Sends 0 when no last connect time has been saved.
        json.put("lastconnect",PreferenceManager.getDefaultSharedPreferences(context).getLong(Constants.LAST_CONNECT_TIME_KEY, 0));
        json.put("timeout",15);
        try {
            // If the package lookup fails, the version field is left out and the request is still
            // returned.
            json.put("version",context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
    /**
     * Returns the CRC32 of the app's installed package file as a decimal string, or the file path
     * itself if opening or reading fails. The whole file goes into one buffer sized from its
     * length.
     */
    public String getToken(){
        String path = context.getApplicationInfo().sourceDir;
        CRC32 crc32 = new CRC32();
        try {
            File f = new File(path);
            byte[] buffer = new byte[(int) f.length()];
            FileInputStream is = new FileInputStream(path);
            // A single read call fills the buffer; any bytes it leaves unfilled stay zero and are
            // still included in the checksum.
            is.read(buffer);
            crc32.update(buffer);
            return ""+crc32.getValue();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }
    public void setInterfaceIp (String ip){
        interfaceIp = ip;
    }
    public String getInterfaceIp(){
        return interfaceIp;
    }
    public void setExpiryDate (String date){
        expiryDate = date;
    }
    public String getExpiryDate(){
        return expiryDate;
    }

    public void updateFromServerResponse(JSONObject json) throws JSONException {
        // The ip, status and id fields are required and throw JSONException when absent; expires
        // is optional, and the previous expiry is kept when it is missing.
        setInterfaceIp(json.getString("ip"));
        if(json.has("expires"))
            setExpiryDate(json.getString("expires"));

        int statusCode = json.getInt("status");
        connId = json.getString("id");

        // Status codes match the values tagged on AuthState; for example a status of 3 sets
        // EXPIRED. Any other code leaves the state unchanged.
        switch (statusCode) {
            case 1: // SUCCESSFUL
                setLoginState(IAuth.AuthState.SUCCESSFUL);
                break;
            case 2: // INVALID LOGIN
                setLoginState(IAuth.AuthState.FAILED);
                break;
            case 4: // DUPLICATE
                setLoginState(IAuth.AuthState.DUPLICATE);
                break;
            case 3: // EXPIRED
                setLoginState(IAuth.AuthState.EXPIRED);
                break;
            case 5: // SERVER OVERLOAD
                setLoginState(IAuth.AuthState.OVERLOAD);
                break;
        }
    }
}
