/*
 * Timer task that, on each run, reads the reward end time from default shared preferences and
 * turns the time left into whole minutes. It saves that number as reward_value and broadcasts it
 * locally under SimpleVPN.REWARD_ACTION. Once the minutes reach zero, it also broadcasts
 * REWARD_FINISHED_ACTION and calls the optional listener.
 */
package com.telreren.simple;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.TimerTask;

public class RewardTask extends TimerTask {
    public interface OnRewardFinishedListener {
        void rewardFinished();
    }
    public static String REWARD_FINISHED_ACTION = "com.telreren.simple.REWARD_FINISHED";
    Context context = null;
    OnRewardFinishedListener listener = null;
    LocalBroadcastManager broadcaster;
    public RewardTask (Context context) {
        super();
        this.context = context;
        broadcaster = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void run() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        long endTime = pref.getLong("reward_end_time", 0);
        // Seconds since the epoch, matching the units the subtraction assumes for reward_end_time.
        long now = System.currentTimeMillis() / 1000;
        long remaining = endTime - now;
        int remainingMinutes = 0;
        if (remaining > 0) {
            // The cast applies before the division and integer division truncates: 150 seconds
            // left gives 2 minutes, 59 seconds gives 0.
            remainingMinutes = (int) remaining / 60;
        }
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("reward_value", remainingMinutes);
        editor.apply();
        sendEvent(remainingMinutes, SimpleVPN.REWARD_ACTION);

        // Anything under a minute, a past end time or a missing key (default 0) counts as
        // finished, so the finish broadcast repeats on every run in that state.
        if (0 == remainingMinutes) {
            sendEvent("", REWARD_FINISHED_ACTION);
            if (null != listener) {
                listener.rewardFinished();
            }
        }
    }

    /**
     * The text variant puts its payload under "msg"; the int variant below uses "msgInt", so
     * receivers must read the key that matches the action.
     */
    public void sendEvent(String message, String event) {
        Intent i = new Intent(event);
        i.putExtra("msg", message);
        broadcaster.sendBroadcast(i);
    }

    public void sendEvent(int message, String event) {
        Intent i = new Intent(event);
        i.putExtra("msgInt", message);
        broadcaster.sendBroadcast(i);
    }

    public void setRewardListener(OnRewardFinishedListener l) {
        listener = l;
    }
}
