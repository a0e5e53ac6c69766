package com.telreren.simple;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.baasbox.android.BaasBox;

/**
 * Application that initialises the BaasBox client at startup and keeps a static reference for
 * getContext.
 */
public class SimpleVPNApp extends MultiDexApplication {
    private static Application app;
    public static Application getApp(){
        return app;
    }

    /**
     * app is set only at the end of onCreate, so calling this earlier throws a
     * NullPointerException.
     */
    public static Context getContext() {
        return getApp().getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any BaasBox call. It uses HTTPS on port 4050, and 45000 ms is a
        // 45-second connection timeout.
        new BaasBox.Builder(this)                      //the Builder
                .setAuthentication(BaasBox.Config.AuthType.BASIC_AUTHENTICATION)  //authentication
                .setAppCode("YOUR_APP_CODE")                        //the application code
                .setApiDomain("api.vpn.example")               //the API url (or the ip)
                .setUseHttps(true)                             //http or https
                .setPort(4050)                                 //the port
                .setSessionTokenExpires(true)                  //if the session token expires
                .setHttpConnectionTimeout(45000)                //set a timeout for the http connection
                .init();
                
        
        Log.i("APP", "initiating baasbox");
        app = this;
    }
}
