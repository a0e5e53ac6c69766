/*
 * Exercises MainActivity through Robolectric as a user would. Each test calls start, which builds
 * the activity through resume and then idles the main looper. The helpers drive the screen: view,
 * choose, tap and fillForm act on it, and each action idles the looper so that posted work and
 * listeners run before the assertions. Usage time lives in the "reward_end_time" preference in
 * epoch seconds, and the progress bar shows the minutes left. setMinutesLeft writes that
 * preference directly so tests can begin from a known balance. The FreshApp rule clears static
 * singletons so that a database or manager from an earlier test does not leak in.
 */
package com.telreren.simple;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.telreren.simple.servers.ServerUpdateService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Runs before each test, ahead of any activity creation, so the activity gets a new database
     * helper and VPN manager.
     */
    @Rule
    public FreshApp freshApp = new FreshApp();


    /**
     * Null until start runs; stop relies on this to skip teardown.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;
    /**
     * These are the same default preferences the activity reads and writes, so tests can seed
     * values before start and check saved values afterwards.
     */
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    void start() {
        // setup drives the activity through create, start and resume, so the spinners and bar are
        // filled by the time idle returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    // LocalBroadcastManager outlives a test: pausing unregisters this screen's receiver
    @After
    public void stop() {
        // Teardown is needed because the LocalBroadcastManager receiver would otherwise stay
        // registered into later tests.
        if (controller != null) controller.pause().stop().destroy();
    }

    static void idle() {
        // Robolectric's paused looper queues posted tasks; idle runs everything due now, including
        // the adapter and listener callbacks the assertions wait for.
        shadowOf(Looper.getMainLooper()).idle();
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    String itemText(Spinner spinner, int position) {
        // The adapter builds a fresh dropdown row for the position, so its text can be read
        // without opening the spinner.
        View item = spinner.getAdapter().getView(position, null, spinner);
        return ((TextView) item.findViewById(R.id.dropdown_text_view)).getText().toString();
    }

    void choose(int spinnerId, int position) {
        ((Spinner) view(spinnerId)).setSelection(position);
        // Selection callbacks are posted, so the looper must idle before the saved choice or
        // visibility changes can be checked.
        idle();
    }

    void tap(int id) {
        view(id).performClick();
        idle();
    }

    void fillForm(String username, String password) {
        ((EditText) view(R.id.username)).setText(username);
        ((EditText) view(R.id.password)).setText(password);
    }

    void setMinutesLeft(int minutes) {
        // 30 s over the whole minutes, so the truncation to minutes is steady while the test runs
        prefs.edit().putLong("reward_end_time", System.currentTimeMillis() / 1000 + minutes * 60 + 30).commit();
    }

    int bar() {
        // The progress value is the number of whole minutes of usage time left.
        return ((ProgressBar) view(R.id.rewarded_progress)).getProgress();
    }

    @Test
    public void startShowsInbuiltTweaksAndServersUsageBarAndVersion() {
        start();

        Spinner tweaks = view(R.id.tweak_spinner);
        // The seven inbuilt tweaks appear in this order, and the first one is selected on a fresh
        // install.
        String[] names = {"Front Injection", "Host Replacement", "Raw HTTP", "Raw HTTP Repeater", "SNI SSL", "SOCKS", "SSH"};
        assertEquals(names.length, tweaks.getCount());
        for (int i = 0; i < names.length; i++) assertEquals(names[i], itemText(tweaks, i));
        assertEquals(0, tweaks.getSelectedItemPosition());

        Spinner servers = view(R.id.server_spinner);
        // A fresh install has three servers, named by number starting at 1.
        assertEquals(3, servers.getCount());
        for (int i = 0; i < 3; i++) assertEquals("Server-" + (i + 1), itemText(servers, i));

        // first launch: one hour of usage time on a bar in minutes up to 240
        ProgressBar usage = view(R.id.rewarded_progress);
        assertEquals(240, usage.getMax());
        // The stored hour can tick below 60 whole minutes if a second passes between writing and
        // reading, so either value is accepted.
        assertTrue(usage.getProgress() == 59 || usage.getProgress() == 60);

        // The version line joins the app's version text with the Android release that Robolectric
        // reports.
        assertEquals("v11.02 | OSv" + Build.VERSION.RELEASE, ((TextView) view(R.id.version_view)).getText().toString());
    }

    @Test
    public void connectChecksTheFormThenAsksForVpnConsent() {
        start();
        EditText username = view(R.id.username);
        EditText password = view(R.id.password);
        EditText server = view(R.id.server);

        // Each bad username is rejected with the same message; clearing the error first makes sure
        // the message seen comes from this attempt.
        for (String bad : new String[]{"abc", "al ice"}) {
            username.setError(null);
            fillForm(bad, "secret");
            tap(R.id.connect_button);
            assertEquals("Please provide a valid username", username.getError());
        }

        fillForm("alice", "");
        tap(R.id.connect_button);
        assertEquals("Please provide a password", password.getError());

        // Host Replacement takes its server from the server field
        fillForm("alice", "secret");
        // Position 1 is Host Replacement, which needs a server address typed in.
        choose(R.id.tweak_spinner, 1);
        tap(R.id.connect_button);
        assertEquals("Please provide a server address", server.getError());
        assertEquals("Not connected", ((TextView) view(R.id.connect_states)).getText().toString());
        // A failed check leaves the screen disconnected and never asks for VPN consent.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Front Injection uses the servers table: an empty server field is fine
        choose(R.id.tweak_spinner, 0);
        tap(R.id.connect_button);
        assertEquals("Connecting..", ((TextView) view(R.id.connect_states)).getText().toString());
        assertEquals("Disconnect", ((TextView) view(R.id.connect_button)).getText().toString());
        // Only a form that passes every check saves the credentials and starts the consent
        // request.
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult()); // the VPN consent request
        assertEquals("alice", prefs.getString("username", null));
        assertEquals("secret", prefs.getString("password", null));
    }

    @Test
    public void tweakAndServerChoicesAreShownSavedAndRestored() {
        start();
        // With Front Injection selected, the server picker row is visible while the free-text
        // server input and the server spinner are hidden.
        assertEquals(View.VISIBLE, view(R.id.server_layout).getVisibility());
        assertEquals(View.GONE, view(R.id.server_input_layout).getVisibility());
        assertEquals(View.GONE, view(R.id.server_spinner).getVisibility());

        choose(R.id.tweak_spinner, 1);
        assertEquals(View.GONE, view(R.id.server_layout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.server_input_layout).getVisibility());
        // Turning the switch on for Host Replacement brings up the server spinner.
        tap(R.id.random_server_switch);
        assertEquals(View.VISIBLE, view(R.id.server_spinner).getVisibility());
        choose(R.id.server_spinner, 2);

        // Recreating the screen shows that the tweak, the server and the switch state are restored
        // from preferences, not kept in the old activity.
        controller.pause().stop().destroy();
        start();
        assertEquals(1, ((Spinner) view(R.id.tweak_spinner)).getSelectedItemPosition());
        assertEquals(View.VISIBLE, view(R.id.server_input_layout).getVisibility());
        assertEquals(2, ((Spinner) view(R.id.server_spinner)).getSelectedItemPosition());
        assertEquals(View.VISIBLE, view(R.id.server_spinner).getVisibility());

        choose(R.id.tweak_spinner, 0);
        assertEquals(View.VISIBLE, view(R.id.server_layout).getVisibility());
        assertEquals(View.GONE, view(R.id.server_input_layout).getVisibility());
        // Here the switch flips back, hiding the spinner and saving auto_server_select as true.
        tap(R.id.random_server_switch);
        assertEquals(View.GONE, view(R.id.server_spinner).getVisibility());
        assertTrue(prefs.getBoolean("auto_server_select", false));
    }

    @Test
    public void rewardedAdAddsAnHourUpToFourHoursAndNoFillStillGrants() {
        setMinutesLeft(30);
        start();
        assertEquals(30, bar());

        tap(R.id.show_rewarded_ad_button);
        // One ad adds 60 minutes: 30 + 60 = 90.
        assertEquals(90, bar());
        for (int i = 0; i < 3; i++) tap(R.id.show_rewarded_ad_button);
        // Three more ads would give 90 + 180 = 270 minutes, but the balance is capped at 240.
        assertEquals(240, bar());
        // the bar stops at its maximum anyway: the stored end time shows the cap
        long left = prefs.getLong("reward_end_time", 0) - System.currentTimeMillis() / 1000;
        // 240 minutes is 14400 s; the lower bound leaves a few seconds for the test to run.
        assertTrue(left > 14390 && left <= 14400);

        // a failed load: no fill grants the hour anyway, a network error grants nothing
        setMinutesLeft(30);
        // Clearing the loaded ad and setting a load error makes the button take its failure path.
        activity.rewardedAd = null;
        activity.rewardedLoadError = new LoadAdError(AdRequest.ERROR_CODE_NO_FILL);
        tap(R.id.show_rewarded_ad_button);
        // No fill is still treated as a reward: 30 + 60 = 90, with an explanatory toast.
        assertEquals(90, bar());
        assertEquals("No Ad returned from server", ShadowToast.getTextOfLatestToast());

        activity.rewardedLoadError = new LoadAdError(AdRequest.ERROR_CODE_NETWORK_ERROR);
        tap(R.id.show_rewarded_ad_button);
        // A network error grants nothing, so the bar stays at 90.
        assertEquals(90, bar());
        assertEquals("Enable your internet connection and try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rewardTaskMovesTheBarAndOutOfMinutesGivesGraceAndReminder() {
        start();
        Intent reward = null;
        // This drains every service start queued during launch and keeps the last one whose update
        // type is "reward".
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            if ("reward".equals(i.getStringExtra(ServerUpdateService.UPDATE_TYPE))) reward = i;
        assertNotNull(reward);
        assertEquals(ServerUpdateService.class.getName(), reward.getComponent().getClassName());

        setMinutesLeft(100);
        // RewardTask is run by hand instead of waiting for the scheduled service.
        new RewardTask(RuntimeEnvironment.getApplication()).run();
        idle();
        assertEquals(100, bar());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // An end time 10 s in the past means the usage time has run out.
        prefs.edit().putLong("reward_end_time", System.currentTimeMillis() / 1000 - 10).commit();
        new RewardTask(RuntimeEnvironment.getApplication()).run();
        idle();
        assertEquals(5, bar());
        long grace = prefs.getLong("reward_end_time", 0) - System.currentTimeMillis() / 1000;
        // Running out resets the end time to about 300 s ahead, a five-minute grace, and the bar
        // shows 5.
        assertTrue(grace > 290 && grace <= 300);
        AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You are out of usage minutes. Watch a video now to avoid being disconnected.",
                shadowOf(reminder).getMessage().toString());

        // "WATCH VIDEO NOW" shows the rewarded ad: the grace time plus an hour
        reminder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The ad adds 60 minutes to the roughly 5-minute grace, so 64 or 65 depending on how many
        // seconds have passed.
        assertTrue(bar() == 64 || bar() == 65);
    }

    @Test
    public void interstitialShowsWhenTheStartCountReachesTheMaximum() {
        start();
        fillForm("alice", "secret");
        // Each valid connect tap raises the stored start count by one, up to the maximum.
        for (int i = 1; i <= Constants.MAX_VPN_STARTED_COUNT; i++) {
            tap(R.id.connect_button);
            assertEquals(i, prefs.getInt("vpn_started_count", 0));
        }
        assertEquals(View.VISIBLE, view(R.id.ad_show_alert).getVisibility());

        // no interstitial loaded: the count waits at the maximum for the next start
        activity.interstitialAd = null;
        tap(R.id.connect_button);
        assertEquals(Constants.MAX_VPN_STARTED_COUNT, prefs.getInt("vpn_started_count", 0));
        assertEquals(View.VISIBLE, view(R.id.ad_show_alert).getVisibility());

        activity.loadInterstitialAd();
        tap(R.id.connect_button);
        // Once an interstitial is loaded, the next start shows it, resets the count to 0 and hides
        // the alert.
        assertEquals(0, prefs.getInt("vpn_started_count", -1));
        assertEquals(View.GONE, view(R.id.ad_show_alert).getVisibility());
    }

    @Test
    public void ratePromptShowsOnceOnTheEleventhVpnStart() {
        start();
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(activity);
        // Twelve VPN-started broadcasts: no dialog through the 10th, exactly one on the 11th, and
        // the 12th adds none.
        for (int i = 1; i <= 12; i++) {
            broadcaster.sendBroadcast(new Intent(SimpleVPN.VPN_STARTED_ACTION));
            idle();
            assertEquals(i < 11 ? 0 : 1, ShadowDialog.getShownDialogs().size());
            if (i == 11) {
                AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
                assertEquals("Please Take a moment to rate us on Play store", shadowOf(rate).getMessage().toString());
                // Dismissing the prompt lets later broadcasts show that it does not come back.
                rate.dismiss();
            }
        }
    }
}
