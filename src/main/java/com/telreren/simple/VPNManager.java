/*
 * Keeps one process-wide instance that starts, binds to and stops the SimpleVPN service, and
 * reports whether a tunnel is up. getInstance creates the instance lazily and binds it if
 * SimpleVPN.isRunning and no connection exists yet. startVPN binds first and then starts the
 * service. Once bound, the manager registers itself as the service's listener, so vpnStopped
 * clears the static started flag. stopVPN stops the service through its binder, or through an
 * intent if no binder has arrived, and then unbinds.
 */
package com.telreren.simple;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.telreren.simple.core.listeners.VPNListener;

public class VPNManager implements VPNListener {
    private static VPNManager vpnManager;
    private ServiceConnection serviceConnection;
    /**
     * Set as soon as a start or attach is requested, before the service reports running;
     * isVPNRunning ORs it with SimpleVPN.isRunning.
     */
    private static boolean vpnStarted = false;
    private SimpleVPN simpleVPN = null;

    private VPNManager(Context context) {
    }

    public ServiceConnection createServiceConnection() {
        return new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                SimpleVPN.VPNBinder binder = (SimpleVPN.VPNBinder) service;
                simpleVPN = binder.getService();
                simpleVPN.setListener(VPNManager.this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
    }

    public void attachToVPN(Context ctx) {
        vpnStarted = true;
        serviceConnection = createServiceConnection();
        Intent intent = new Intent(ctx, SimpleVPN.class);
        // With flags 0 the bind does not create the service; the connection is delivered only once
        // the service has been started.
        ctx.bindService(intent, serviceConnection, 0);
    }

    public void startVPN(Context ctx) {
        vpnStarted = true;
        Intent intent = new Intent(ctx, SimpleVPN.class);
        // Binding before starting is enough, because the pending bind connects when the start
        // below creates the service.
        attachToVPN(ctx);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26, startForegroundService obliges the service to call startForeground
            // shortly after it starts.
            ctx.startForegroundService(intent);
        } else {
            ctx.startService(intent);
        }

    }

    public void stopVPN(Context ctx) {
        vpnStarted = false;
        if (simpleVPN != null) {
            simpleVPN.stopVpnService();
        } else {
            // Not bound yet: the service is stopped before its binder arrives
            ctx.stopService(new Intent(ctx, SimpleVPN.class));
        }
        detach(ctx);
    }

    public static int getDownloadedBytes() {
        return SimpleVPN.DOWNLOADED;
    }

    public static int getUploadedBytes() {
        return SimpleVPN.UPLOADED;
    }

    public void detach(Context ctx) {
        vpnStarted = false;
        if (serviceConnection != null) {
            // unbindService throws if the connection is not registered, so clearing the field
            // prevents a second unbind and lets getInstance bind again later.
            ctx.unbindService(serviceConnection);
            serviceConnection = null;
        }
    }

    public static boolean isVPNRunning() {
        return vpnStarted || SimpleVPN.isRunning;
    }

    public static VPNManager getInstance(Context ctx) {
        if (vpnManager == null) {
            vpnManager = new VPNManager(ctx);
        }

        // Bound once, until detach
        if (SimpleVPN.isRunning && vpnManager.serviceConnection == null) {
            vpnManager.attachToVPN(ctx);
        }

        return vpnManager;
    }

    @Override
    public void vpnStopped() {
        vpnStarted = false;
    }
}
