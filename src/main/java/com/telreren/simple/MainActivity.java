/*
 * Runs the main VPN screen: it restores saved login, tweak and server choices from default
 * SharedPreferences, fills the tweak and server spinners from StorageContentProvider through two
 * cursor loaders, and starts or stops the tunnel through VPNManager when the connect button is
 * tapped. Usage time is stored as reward_end_time in epoch seconds, shown in minutes on a progress
 * bar, and extended by rewarded ads up to a four-hour cap. Between onResume and onPause a local
 * broadcast receiver turns SimpleVPN events into status text, traffic figures and usage-time
 * updates. Interstitial ads, a rating prompt and ServerUpdateService runs are triggered by
 * counters and loader results along the way.
 */
package com.telreren.simple;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.textfield.TextInputLayout;
import com.telreren.simple.servers.ServerUpdateService;
import com.telreren.simple.storage.StorageContentProvider;

import java.util.ArrayList;

/**
 * Serves as its own LoaderCallbacks for both cursor loaders; the callbacks tell them apart by the
 * LOAD_TWEAKS and LOAD_SERVERS ids.
 */
public class MainActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private Button connectButton = null;
    private EditText usernameView;
    private EditText passwordView;
    private EditText serverInput;
    private EditText hostView;
    private TextView connectState;
    private TextInputLayout serverInputLayout;
    private RelativeLayout speedLayout;
    private TextView uploaded;
    private TextView downloaded;
    /**
     * Assigned in onResume from VPNManager.getInstance, so it is null until the first onResume;
     * onPause detaches it but leaves the reference in place.
     */
    private VPNManager vpnManager = null;
    private TextView versionView;
    EventReceiver receiver;
    /**
     * Request code for the VpnService consent screen; onActivityResult starts the VPN only for
     * this code together with RESULT_OK.
     */
    private static int VPN_START_CODE = 80;
    /**
     * Loader ids passed to initLoader and checked again in onCreateLoader and onLoadFinished; the
     * two must stay distinct.
     */
    private static int LOAD_TWEAKS = 800;
    private static int LOAD_SERVERS = 1316;
    int adRetry = 0;
    SimpleCursorAdapter tweaksAdapter = null;
    SimpleCursorAdapter serversAdapter = null;
    LinearLayout serverLayout;
    Spinner tweakSpinner;
    Spinner serverSpinner;
    SwitchCompat randomServerSwitch = null;
    SharedPreferences defPrefs;
    private Button manageTweaksButton;
    private Button showRewardedAdButton;
    TextView showAdAlert = null;

    ProgressBar rewardedProgress = null;
    AdView bannerAdView = null;
    InterstitialAd interstitialAd = null;
    RewardedAd rewardedAd = null;
    /**
     * Holds the last rewarded-ad load failure so showRewardedAd can tell the user why no ad is
     * ready; a successful load clears it, and so does showing its message once.
     */
    LoadAdError rewardedLoadError = null;
    int rewardValue = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        connectButton = findViewById(R.id.connect_button);
        usernameView = findViewById(R.id.username);
        passwordView = findViewById(R.id.password);
        serverInput = findViewById(R.id.server);
        hostView = findViewById(R.id.host);
        connectState = findViewById(R.id.connect_states);
        speedLayout = findViewById(R.id.speed_layout);
        serverInputLayout = findViewById(R.id.server_input_layout);
        uploaded = findViewById(R.id.upload_speed);
        downloaded = findViewById(R.id.download_speed);
        tweakSpinner = findViewById(R.id.tweak_spinner);
        serverSpinner = findViewById(R.id.server_spinner);
        versionView = findViewById(R.id.version_view);
        randomServerSwitch = findViewById(R.id.random_server_switch);
        serverLayout = findViewById(R.id.server_layout);
        rewardedProgress = findViewById(R.id.rewarded_progress);
        bannerAdView = findViewById(R.id.banner_ad);
        showAdAlert = findViewById(R.id.ad_show_alert);
        showRewardedAdButton = findViewById(R.id.show_rewarded_ad_button);

        defPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // first launch gets one hour of usage time
        if(defPrefs.getLong("reward_end_time", 0) == 0){
            // Times are in epoch seconds, and a stored value of 0 only means the key has never
            // been written.
            defPrefs.edit().putLong("reward_end_time", (System.currentTimeMillis() / 1000) + 3600).apply();
        }

        // Progress counts minutes; 240 matches the four-hour cap that addReward enforces.
        rewardedProgress.setMax(240);

        // The long difference in seconds is cast to int before the integer division, so an end
        // time 3600 s ahead gives 60 minutes and a past one gives a negative value that the next
        // line clamps to 0.
        int timLeft = (int) (defPrefs.getLong("reward_end_time", 0) - (System.currentTimeMillis() / 1000)) / 60;
        timLeft = timLeft <= 0 ? 0 : timLeft;
        rewardedProgress.setProgress(timLeft);
        // RewardTask then reports the minutes left (REWARD_ACTION) every five minutes.
        runBackgroundService("reward");

        long serverID = defPrefs.getLong("selected_server_id", 1L);

        // A stored server id that Utils.isValidId rejects is reset to id 1 at position 0; commit
        // writes synchronously, so onLoadFinished later reads the corrected position.
        if(!Utils.isValidId(this, serverID)){
            SharedPreferences.Editor ed = defPrefs.edit();
            ed.putLong("selected_server_id", 1L);
            ed.putInt("selected_server_position", 0);
            ed.commit();
        }

        String finalUsername = defPrefs.getString("username", "");

        if(! defPrefs.getBoolean("clear_pass", false)){
            // clear the stored password once
            SharedPreferences.Editor ed = defPrefs.edit();
            ed.putString("password", "");
            ed.putBoolean("clear_pass", true);
            ed.commit();
        }

        String finalPassword = defPrefs.getString("password","");

        // Automatic server selection defaults to on, which hides the server spinner; the switch
        // listener keeps the spinner visibility and the stored flag in step.
        boolean autoServerSelect = defPrefs.getBoolean("auto_server_select", true);
        serverSpinner.setVisibility(autoServerSelect ? View.GONE : View.VISIBLE);
        randomServerSwitch.setChecked(autoServerSelect);
        randomServerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                serverSpinner.setVisibility(isChecked ? View.GONE : View.VISIBLE);

                SharedPreferences.Editor editor = defPrefs.edit();
                editor.putBoolean("auto_server_select", isChecked);
                editor.commit();
            }
        });

        showRewardedAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRewardedAd();
            }
        });
        // Loading starts here, but showRewardedAd and doShowInterstitialAd use an ad only after
        // its load callback has stored it in the field.
        loadRewardedAd();
        loadInterstitialAd();

        String finalHost = defPrefs.getString(Constants.HOST_KEY, "");
        String finalServerAddress = defPrefs.getString("server_address", "");

        //setup defaults
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        usernameView.setText(finalUsername);
        passwordView.setText(finalPassword);
        hostView.setText(finalHost);
        serverInput.setText(finalServerAddress);
        // The traffic figures come from VPNManager's static totals, so a tunnel still running from
        // an earlier session shows its counts at once.
        uploaded.setText(Utils.getBytesFormalValue(VPNManager.getUploadedBytes()));
        downloaded.setText(Utils.getBytesFormalValue(VPNManager.getDownloadedBytes()));

        // Restores the connected look (red tint, Disconnect label, speed panel) when the activity
        // is recreated while the tunnel is up.
        if(VPNManager.isVPNRunning()){
            connectButton.getBackground().setColorFilter(new LightingColorFilter(0xffcc0505,0xffcc0505));
            connectButton.setText("Disconnect");
            showCounter();
        }

        getLoaderManager().initLoader(LOAD_TWEAKS,null,this);
        getLoaderManager().initLoader(LOAD_SERVERS,null,this);

        try{
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pinfo.versionName;
            String androidVersion = Build.VERSION.RELEASE;

            // Produces text of the form v<versionName> | OSv<Android release>; a missing package
            // entry just leaves the view unchanged.
            String txt = String.format("v%s | OSv%s", version, androidVersion);
            versionView.setText(txt);
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }

        tweakSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, final long id) {
                // Both the id and the position are saved: onLoadFinished restores by id and falls
                // back to the position, and the connect button reads the id.
                SharedPreferences.Editor ed = defPrefs.edit();
                ed.putLong("selected_tweak_id", id);
                ed.putInt("selected_tweak_position", position);
                ed.apply();

                // A tweak that needs a server swaps the server list for the free-text server
                // field, and the connect button then requires that field to be filled.
                if(Utils.tweakNeedServer(MainActivity.this, id))
                {
                    MainActivity.this.serverLayout.setVisibility(View.GONE);
                    MainActivity.this.serverInputLayout.setVisibility(View.VISIBLE);
                }else{
                    MainActivity.this.serverLayout.setVisibility(View.VISIBLE);
                    MainActivity.this.serverInputLayout.setVisibility(View.GONE);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        serverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, final long id) {
                // The server choice is restored by position only, so selected_server_position must
                // match the row order of the _id-sorted server cursor.
                SharedPreferences.Editor ed = defPrefs.edit();
                ed.putLong("selected_server_id", id);
                ed.putInt("selected_server_position", position);
                ed.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

         connectButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                SharedPreferences.Editor ed = defPrefs.edit();

                // The running flag alone decides between stop and start, so the button label, set
                // elsewhere, does not affect what a tap does.
                if(VPNManager.isVPNRunning()){
                    ed.putBoolean("vpn_started", false);
                    ed.apply();
                    // vpnManager is assigned in onResume, which always runs before the activity
                    // can receive taps.
                    vpnManager.stopVPN(MainActivity.this);
                    connectState.setText("Disconnected");
                    showConnector();
                    connectButton.setText("Connect");
                    connectButton.getBackground().clearColorFilter();
                }else{

                    String finalUsername = usernameView.getText().toString();
                    String finalPassword = passwordView.getText().toString();
                    String finalHost = hostView.getText().toString();
                    String finalServerAddress = serverInput.getText().toString();

                    // A username must be at least four characters long and contain no spaces; each
                    // failed check marks its field and returns before anything is saved.
                    if(finalUsername.contains(" ") || finalUsername.length() < 4 || finalUsername.isEmpty()){
                        usernameView.setError("Please provide a valid username");
                        return;
                    }

                    if(finalPassword.isEmpty()) {
                        passwordView.setError("Please provide a password");
                        return;
                    }

                    // With no tweak saved yet, id 1 is assumed, the same default that
                    // onLoadFinished uses.
                    long tweakID = defPrefs.getLong("selected_tweak_id", 1l);

                    if(finalServerAddress.isEmpty() && Utils.tweakNeedServer(MainActivity.this, tweakID)){
                        serverInput.setError("Please provide a server address");
                        return;
                    }

                    usernameView.setError(null);
                    passwordView.setError(null);

                    ed.putString("username", finalUsername);
                    ed.putString("password", finalPassword);
                    ed.putString(Constants.HOST_KEY, finalHost);
                    ed.putString("server_address", finalServerAddress);

                    ed.putBoolean("vpn_started", true);
                    // commit, not apply, so the credentials, host and server address are written
                    // to disk before doStartVPN starts the tunnel.
                    ed.commit();
                    doStartVPN();
                }
            }
         });

        defPrefs.getBoolean("device_subscribed", false);

    }

    public void loadRewardedAd(){
        // Each load replaces both fields: a success stores the ad and clears the old error, a
        // failure clears the ad and keeps the error for showRewardedAd.
        RewardedAd.load(this, "ca-app-pub-0000000000000000/0000000000",
                new AdRequest.Builder().build(), new RewardedAdLoadCallback(){
                    @Override
                    public void onAdLoaded(RewardedAd ad){
                        rewardedAd = ad;
                        rewardedLoadError = null;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError){
                        rewardedAd = null;
                        rewardedLoadError = adError;
                    }
                });
    }

    public void loadInterstitialAd(){
        // Kept until doShowInterstitialAd shows it, which then loads the next one.
        InterstitialAd.load(this, Constants.INTERSTITIAL_AD_ID,
                new AdRequest.Builder().build(), new InterstitialAdLoadCallback(){
                    @Override
                    public void onAdLoaded(InterstitialAd ad){
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError){
                        // Without an ad, doShowInterstitialAd cannot show one, and the start
                        // counter waits at its maximum until a later load succeeds.
                        interstitialAd = null;
                    }
                });
    }

    public void showRewardedAd(){
        // A loaded ad is used once: the dismiss callback clears it, and the next load starts only
        // from the reward callback or from showWatchAdReminder.
        if(rewardedAd != null){
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback(){

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError){

                }

                @Override
                public void onAdShowedFullScreenContent(){

                }

                @Override
                public void onAdDismissedFullScreenContent(){
                    rewardedAd = null;

                }
            });

            rewardedAd.show(this, new OnUserEarnedRewardListener(){
                @Override
                public void onUserEarnedReward(RewardItem reward){
                    // new Handler() binds to the looper of the thread running this callback, so
                    // addReward and the reload run after the callback returns rather than inside
                    // it.
                    Handler handler = new Handler();
                    handler.post(new Runnable(){
                        @Override
                        public void run(){
                            addReward();
                            loadRewardedAd();
                        }
                    });
                }
            });
        }else{
            if(rewardedLoadError != null){
                String error;
                // Each branch turns a load error code into a toast; only ERROR_CODE_NO_FILL also
                // grants the hour, so the user is not blocked when the server has no ad to return.
                if(rewardedLoadError.getCode() == AdRequest.ERROR_CODE_NETWORK_ERROR)
                    error = "Enable your internet connection and try again";
                else if(rewardedLoadError.getCode() == AdRequest.ERROR_CODE_NO_FILL) {
                    addReward();
                    error =  "No Ad returned from server";
                }else
                    error = rewardedLoadError.getCode() == AdRequest.ERROR_CODE_INVALID_REQUEST ? "invalid ad request" : "ad not ready";
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                // Clearing the error makes a second tap without a new load do nothing at all, not
                // even show a toast.
                rewardedLoadError = null;
            }
        }
    }

    public void startManageTweaks(View v){
        // Opens the same screen as the manage_tweaks menu item; the View parameter is what a
        // layout onClick handler is given.
        startActivity(new Intent(this, TweakManagerActivity.class));
    }

    /**
     * Adds one hour to whatever time is left and rewrites reward_end_time as now plus the result,
     * so stacked rewards add up until the cap is reached.
     */
    public void addReward(){
        int rewardValue = defPrefs.getInt("reward_value",0);
        long endTime = defPrefs.getLong("reward_end_time", 0);

        // Example: with 600 s left, newTime becomes 4200 s, the end time moves to now + 4200 and
        // the bar shows 70 minutes; with 12000 s left, 15600 s is over 240 minutes and is cut to
        // 14400.
        long newTime = endTime - (System.currentTimeMillis() / 1000);
        newTime += 3600;

        // cap the remaining time at 240 minutes
        if((newTime / 60) > 240)
            newTime = 14400;

        long countDownTime = (System.currentTimeMillis() / 1000) + newTime;

        SharedPreferences.Editor editor = defPrefs.edit();

        editor.putLong("reward_end_time",  countDownTime);

        editor.apply();

        Log.i("Add Reward","adding reward");
        // The bar is set straight from newTime, so it updates before the asynchronous apply has
        // reached disk.
        rewardedProgress.setProgress((int) newTime / 60);
        refreshProgressBar();

    }

    /**
     * Under 60 minutes the bar switches to the red drawable; each call sets one of the two
     * drawables again, so it has to be repeated after every progress change.
     */
    public void refreshProgressBar(){
        if(rewardedProgress.getProgress() < 60){
            rewardedProgress.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.red_progress_drawable));
        }else{
            rewardedProgress.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.progress_drawable));
        }
    }


    /**
     * Starts ServerUpdateService in daemon mode. updateType is "tweaks" or "servers", one for each
     * finished loader, or "reward" for the usage-time timer onCreate starts.
     */
    public void runBackgroundService(String updateType){
        final Intent connectIntent = new Intent(MainActivity.this, ServerUpdateService.class);
        connectIntent.putExtra(ServerUpdateService.DAEMON_MODE_KEY, true);
        connectIntent.putExtra(ServerUpdateService.UPDATE_TYPE, updateType);
        // Every call sends a fresh intent, so onCreate and each cursor delivery from either loader
        // reach ServerUpdateService again.
        startService(connectIntent);
    }

    private void showRateRequest(){
        // Offers to open this package's store listing through a market: URI; Cancel only dismisses
        // the dialog and nothing is stored.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Please Take a moment to rate us on Play store");
        builder.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("market://details?id="+getPackageName()));
                startActivity(goToMarket);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * A new receiver is built on each call and stored in receiver, which onPause unregisters, so
     * calls have to alternate with onPause to avoid duplicate registrations.
     */
    private void registerActions(){

        receiver = new EventReceiver();
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(SimpleVPN.VPN_STARTED_ACTION);
        filter.addAction(SimpleVPN.VPN_STOPPED_ACTION);
        filter.addAction(SimpleVPN.AUTHENTICATED_ACTION);
        filter.addAction(SimpleVPN.CONNECTED_ACTION);
        filter.addAction(SimpleVPN.BYTE_DOWNLOAD_ACTION);
        filter.addAction(SimpleVPN.BYTE_UPLOAD_ACTION);
        filter.addAction(SimpleVPN.RECONNECT_ACTION);
        filter.addAction(SimpleVPN.REWARD_ACTION);
        filter.addAction(SimpleVPN.MESSAGE_ACTION);
        bm.registerReceiver(receiver,filter);
    }

    /**
     * Translates SimpleVPN local broadcasts into UI changes; it is only registered while the
     * activity is between onResume and onPause.
     */
    public class EventReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent){
            String action = intent.getAction();
            String msg = intent.getStringExtra("msg");

            // Any action can carry a msg extra, which is shown as a toast before the action itself
            // is handled.
            if(null != msg && !msg.isEmpty())
                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();

            if(action.equals(SimpleVPN.CONNECTED_ACTION)){
                connectState.setText("Authenticating...");
            }else if(action.equals(SimpleVPN.MESSAGE_ACTION)){
                // message broadcasts only show the toast above
            }else if(action.equals(SimpleVPN.AUTHENTICATED_ACTION)){
                connectState.setText("Authentication complete");
            }else if(action.equals(SimpleVPN.RECONNECT_ACTION)){
                connectState.setText("Reconnecting...");
            }else if(action.equals(SimpleVPN.VPN_STARTED_ACTION)){
                connectState.setText("VPN Connection complete");
                // A completed start swaps the status text for the speed panel and advances the
                // usage counter that handleRating watches.
                showCounter();
                handleRating();
            }else if(action.equals(SimpleVPN.BYTE_UPLOAD_ACTION)){
                // Upload and download actions carry no figures; the totals are re-read from
                // VPNManager's static counters.
                uploaded.setText(Utils.getBytesFormalValue(VPNManager.getUploadedBytes()));
            }else if(action.equals(SimpleVPN.BYTE_DOWNLOAD_ACTION)){
                downloaded.setText(Utils.getBytesFormalValue(VPNManager.getDownloadedBytes()));
            }else if(action.equals(SimpleVPN.VPN_STOPPED_ACTION)){
                connectState.setText("Disconnected");
                showConnector();
                resetButton();
            }else if(action.equals(SimpleVPN.REWARD_ACTION)){
                if(rewardedProgress != null){
                    // msgInt carries the minutes left, and a zero value means the extra was
                    // missing; showWatchAdReminder then checks the stored end time itself.
                    int timLeft = intent.getIntExtra("msgInt",0);
                    rewardedProgress.setProgress(timLeft);
                    refreshProgressBar();
                    showWatchAdReminder();
                }
            }
        }
    };

    /**
     * showCounter and showConnector are mirror images: one of the status text and the speed panel
     * is visible at a time.
     */
    private void showCounter(){
        connectState.setVisibility(View.GONE);
        speedLayout.setVisibility(View.VISIBLE);
    }

    private void showConnector(){
        connectState.setVisibility(View.VISIBLE);
        speedLayout.setVisibility(View.GONE);
    }


    @Override
    protected void onPause(){
        super.onPause();
        if(vpnManager != null){
            // The VPNManager is detached and the receiver removed on every pause, so no broadcast
            // reaches this activity while it is in the background.
            vpnManager.detach(this);
        }
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);
        bm.unregisterReceiver(receiver);
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
    protected void onResume(){

        super.onResume();

        // The minutes are recomputed from the stored end time because broadcasts sent while paused
        // were missed; the arithmetic matches onCreate.
        int timLeft = (int) (defPrefs.getLong("reward_end_time", 0) - (System.currentTimeMillis() / 1000)) / 60;
        timLeft = timLeft <= 0 ? 0 : timLeft;

        rewardedProgress.setProgress(timLeft);
        refreshProgressBar();

        // The manager is fetched and the receiver registered again on each resume, pairing with
        // the teardown in onPause.
        vpnManager = VPNManager.getInstance(this);
        registerActions();
    }

    public void resetButton(){
        connectButton.setText("Connect");
        connectButton.getBackground().clearColorFilter();
    }

    /**
     * Shared by the connect button; the tunnel starts here only when consent is already granted.
     */
    public void doStartVPN(){

        Intent i = VpnService.prepare(this);

        // A non-null intent means the user has not yet granted VPN consent, so the start is left
        // to onActivityResult.
        if( i != null ){
            startActivityForResult(i, VPN_START_CODE);
        }else{
            vpnManager.startVPN(this);
        }

        // The button switches to Disconnect before the tunnel is confirmed; resetButton, driven by
        // VPN_STOPPED_ACTION, undoes it.
        connectButton.getBackground().setColorFilter(new LightingColorFilter(0xffcc0505,0xffcc0505));
        connectButton.setText("Disconnect");
        connectState.setText("Connecting..");
        // Every connect attempt passes through the interstitial counter, whether or not consent is
        // still pending.
        doShowInterstitialAd();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){

        super.onActivityResult( requestCode, resultCode, data );
        // A refused consent leaves the VPN stopped.
        if( requestCode == VPN_START_CODE && resultCode == RESULT_OK ){
            vpnManager.startVPN(this);
        }
    }

    /**
     * Counts connect attempts in vpn_started_count; the ad is shown only when the count equals
     * Constants.MAX_VPN_STARTED_COUNT and an ad is loaded.
     */
    void doShowInterstitialAd(){
        int vpnStartedCount = defPrefs.getInt("vpn_started_count",0);

        SharedPreferences.Editor ed = defPrefs.edit();

        // Example: starting from 0, each attempt adds one until the count reaches the maximum;
        // attempts at the maximum try to show the ad, and the count stays there while no ad is
        // loaded.
        if(vpnStartedCount == Constants.MAX_VPN_STARTED_COUNT && interstitialAd != null){
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError){

                }

                @Override
                public void onAdShowedFullScreenContent(){
                    // Resetting here rather than before show means a failed show leaves the count
                    // at the maximum, so the next connect tries again.
                    SharedPreferences.Editor ed = defPrefs.edit();
                    ed.putInt("vpn_started_count", 0);
                    ed.apply();

                    Handler handler = new Handler();
                    handler.post(new Runnable(){
                        @Override
                        public void run(){
                            showAdAlert.setVisibility(View.GONE);
                            showAdAlert.invalidate();
                        }
                    });
                    // The shown ad is dropped and the next one requested, so a fresh ad can be
                    // ready when the counter next reaches the maximum.
                    interstitialAd = null;
                    loadInterstitialAd();
                }
            });
            interstitialAd.show(MainActivity.this);
        }else{
            if(vpnStartedCount != Constants.MAX_VPN_STARTED_COUNT)
                ed.putInt("vpn_started_count", vpnStartedCount+1);
        }

        // Applies the increment from the else branch; in the show branch this editor holds no
        // changes.
        ed.apply();
    }

    /**
     * Called for every REWARD_ACTION; it only acts once the stored usage time has run out.
     */
    protected void showWatchAdReminder(){
        long rt = defPrefs.getLong("reward_end_time", 0) - (System.currentTimeMillis() / 1000);

        // Expiry grants 300 s of grace, so the reminder does not come back on the next few
        // REWARD_ACTION broadcasts until that time runs out too.
        if(rt <= 0){
            loadRewardedAd();
            SharedPreferences.Editor editor = defPrefs.edit();
            // grant five minutes of grace time
            long countDownTime = (System.currentTimeMillis() / 1000) + 300;
            editor.putLong("reward_end_time",  countDownTime);
            editor.apply();

            // 5 is the 300 s of grace in minutes, which is under 60 and so also turns the bar red.
            rewardedProgress.setProgress(5);
            refreshProgressBar();



            // The positive button goes through showRewardedAd, which also covers an ad that is
            // still loading or failed to load.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage("You are out of usage minutes. Watch a video now to avoid being disconnected.")
                    .setPositiveButton("WATCH VIDEO NOW", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            showRewardedAd();
                        }
                    })
                    .setNegativeButton("DISMISS", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            AlertDialog dialog = alert.create();
            dialog.show();
        }

    }

    /**
     * Counts completed VPN starts in usage_count; the prompt appears only when the stored count is
     * exactly 10, that is on the eleventh start, and the count keeps rising past it.
     */
    public void handleRating(){
        int usageCount = defPrefs.getInt("usage_count", 0);

        if(usageCount == 10)
            showRateRequest();

        SharedPreferences.Editor ed = defPrefs.edit();

        ed.putInt("usage_count", usageCount+1);
        ed.apply();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String sort = "";
        ArrayList<String> projections  = new ArrayList<>();
        // _id comes first because SimpleCursorAdapter needs that column and onLoadFinished reads
        // the row id with getLong(0).
        projections.add("_id");
        Uri relation = null;

        if(id == LOAD_TWEAKS){
            sort = "tweakname";
            projections.add("tweakname");
            projections.add("inbuilt");
            projections.add("timeadded");
            relation = StorageContentProvider.TWEAKS_URI;
        }else if(id == LOAD_SERVERS){
            sort = "_id";
            projections.add("servername");
            relation = StorageContentProvider.SERVERS_URI;
        }

        String[] proj = Utils.convertToStringArray(projections);

        // Example: tweaks are ordered by "tweakname ASC" and servers by "_id ASC".
        String sortBy = sort + " ASC";

        return new CursorLoader(MainActivity.this, relation, proj, null, null, sortBy);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        ArrayList<String> from  = new ArrayList<>();
        // Servers bind a single text view; tweaks below replace this with two targets, one for
        // each of their two columns.
        int [] itemLayouts = new int[]{R.id.dropdown_text_view};

        if(loader.getId() == LOAD_TWEAKS){

            itemLayouts = new int []{R.id.dropdown_text_view, R.id.new_indicator};
            from.add("tweakname");
            from.add("inbuilt");
            tweaksAdapter = new SimpleCursorAdapter(this, R.layout.dropdown_view, data, Utils.convertToStringArray(from), itemLayouts, 0);
            // TweakDropdownBinder decides how tweakname and inbuilt are drawn into the text and
            // the new-indicator views.
            tweaksAdapter.setViewBinder(new TweakDropdownBinder());
            tweaksAdapter.setDropDownViewResource(R.layout.dropdown_view);
            tweakSpinner.setAdapter(tweaksAdapter);

            // The selection is restored by id, as set-as-active saves it, since the list is sorted
            // by name; the saved position is the fallback when the id is gone.
            int tweakPosition = defPrefs.getInt("selected_tweak_position", 0);
            // The scan leaves the saved position in place when no row has the saved id; the
            // adapter moves the cursor itself when it draws, so leaving it after the last row does
            // no harm.
            for(data.moveToFirst(); !data.isAfterLast(); data.moveToNext())
                if(data.getLong(0) == defPrefs.getLong("selected_tweak_id", 1L))
                    tweakPosition = data.getPosition();
            tweakSpinner.setSelection(tweakPosition);

            // Repeats the spinner listener's field switch for the saved tweak, so the layout is
            // right even before the spinner reports a selection.
            if(Utils.tweakNeedServer(this, defPrefs.getLong("selected_tweak_id", 1L))){
                serverLayout.setVisibility(View.GONE);
                serverInputLayout.setVisibility(View.VISIBLE);
            }else{
                serverLayout.setVisibility(View.VISIBLE);
                serverInputLayout.setVisibility(View.GONE);
            }

            runBackgroundService("tweaks");

        }else if(loader.getId() == LOAD_SERVERS){
            from.add("servername");
            serversAdapter = new SimpleCursorAdapter(this, R.layout.dropdown_view, data, Utils.convertToStringArray(from), itemLayouts, 0);
            serversAdapter.setDropDownViewResource(R.layout.dropdown_view);
            serverSpinner.setAdapter(serversAdapter);
            // The adapter was built with this same cursor, so the swap leaves its data unchanged.
            serversAdapter.swapCursor(data);
            // Restores by saved position, which assumes the server rows have not been reordered
            // since it was saved.
            serverSpinner.setSelection(defPrefs.getInt("selected_server_position", 0));

            runBackgroundService("servers");

            // first_run is cleared after the first server load; this class only writes the flag
            // and does not read it elsewhere.
            if(defPrefs.getBoolean("first_run", true))
                defPrefs.edit().putBoolean("first_run", false).apply();

        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_layout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Opens the tweak manager and still passes the item to the superclass, which handles any
        // other item.
        if (item.getItemId() == R.id.manage_tweaks) {
            startActivity(new Intent(this, TweakManagerActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

}
