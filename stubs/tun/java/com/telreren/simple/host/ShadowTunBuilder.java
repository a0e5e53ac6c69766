// Stand-in for the TUN device that Android's VpnService.Builder.establish() gives the app: a
// Robolectric shadow of VpnService.Builder (named in robolectric.properties). establish() hands the
// service one end of a real packet socketpair (libtun, stubs/tun/tun.c); the other end is the device
// side, where the system's IP stack would be.
package com.telreren.simple.host;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;

@Implements(VpnService.Builder.class)
public class ShadowTunBuilder {

    static {
        System.loadLibrary("tun");
    }

    private static native int pair(java.io.FileDescriptor appSide, java.io.FileDescriptor deviceSide);

    private static RandomAccessFile device;

    @RealObject
    private VpnService.Builder builder;

    /** The device side of the interface established last: IP packets written here reach the app. */
    public static synchronized RandomAccessFile device() {
        return device;
    }

    // The String forms use InetAddress.parseNumericAddress, which only Android has.
    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) throws IOException {
        return builder.addAddress(InetAddress.getByName(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) throws IOException {
        return builder.addRoute(InetAddress.getByName(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) throws IOException {
        return builder.addDnsServer(InetAddress.getByName(address));
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        ParcelFileDescriptor app = ParcelFileDescriptor.open(new File("/dev/null"), ParcelFileDescriptor.MODE_READ_WRITE);
        RandomAccessFile side = new RandomAccessFile("/dev/null", "rw");
        int result = pair(app.getFileDescriptor(), side.getFD());
        if (result < 0) {
            throw new IOException("socketpair failed: errno " + -result);
        }
        synchronized (ShadowTunBuilder.class) {
            device = side;
        }
        return app;
    }
}
