/*
 * Runs one of three background jobs chosen by an intent extra: refreshing the server list,
 * refreshing tweaks, or starting a repeating reward timer. onStartCommand prepares the handler and
 * tweak updater before the intent reaches onHandleIntent on the worker thread. Progress messages
 * from the updaters come back through onMessage and appear as short toasts unless daemon mode is
 * set.
 */
package com.telreren.simple.servers;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.telreren.simple.RewardTask;
import com.telreren.simple.http.tweaks.TweakUpdater;

import java.util.Timer;

public class ServerUpdateService extends IntentService implements ServerUpdater.ServerUpdateListener{
    public static String DAEMON_MODE_KEY = "daemon_mode";
    public static String UPDATE_TYPE = "update_type";

    Handler handler = null;
    boolean daemonMode = false;
    public TweakUpdater tweakUpdater = null;
    Timer rewardScheduler = null;

    public ServerUpdateService() {
        super("ServerUpdater");
    }

    public ServerUpdateService(String name) {
        super(name);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Created here on the main thread, so runnables posted from the worker thread in sendToUI
        // run on the main looper; it must exist before super queues the intent.
        this.handler = new Handler();
        this.tweakUpdater = new TweakUpdater(this, this);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        this.daemonMode = intent.getBooleanExtra(DAEMON_MODE_KEY, false);
        String typeOfUpdate = intent.getStringExtra(UPDATE_TYPE);

        this.sendToUI("Server update started");

        if(typeOfUpdate.equals("servers")) {
            ServerUpdater.getInstance().update(this, this);
        } else if(typeOfUpdate.equals("tweaks")) {
            if(this.tweakUpdater != null) {
                this.tweakUpdater.update();
            }
        } else if(typeOfUpdate.equals("reward")) {
            this.rewardScheduler = new Timer("Reward Scheduler");
            // 1000 * 60 * 5 is 300000 ms: the first task runs 300000 ms after scheduling, then
            // again every 300000 ms.
            this.rewardScheduler.scheduleAtFixedRate(new RewardTask(this), 1000 * 60 * 5, 1000*60*5);
        }
    }

    public void sendToUI(final String msg) {
        if(daemonMode)
            return;

        this.handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ServerUpdateService.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onMessage(String msg) {
        this.sendToUI(msg);
    }
}
