/*
 * Provides the two pump loops of a tunnel. One reads from the local VPN interface, encodes with
 * LocalPacketEncoder and writes frames to the remote socket. The other decodes frames from the
 * socket with RemotePacketDecoder and writes VPN packets back to the interface. Both loops run
 * while the inherited continueRunning flag is true, report byte counts to the tracker, and end on
 * the first IOException, which is printed.
 */
package com.telreren.simple.core;

import android.os.ParcelFileDescriptor;

import com.telreren.simple.core.abstracts.Connector;
import com.telreren.simple.core.abstracts.IHandler;
import com.telreren.simple.core.abstracts.IPacket;
import com.telreren.simple.core.interfaces.PacketDecoder;
import com.telreren.simple.core.interfaces.PacketEncoder;
import com.telreren.simple.core.listeners.TrackerListener;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PacketHandler extends IHandler {

    String TAG = "PacketHandler";

    public PacketHandler(ParcelFileDescriptor vpn, Connector conn, TrackerListener tracker) {
        super(vpn, conn, tracker);
    }


    @Override
    public Runnable getLocalToRemoteTask() {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    FileInputStream vpnFismW = getLocalInputStream();
                    OutputStream socketOutW = getRemote().getOutputStream();
                    // Each task builds its own encoder or decoder, so their reused buffers and
                    // packets are not shared between the two directions.
                    PacketEncoder encoder = new LocalPacketEncoder();

                    while (continueRunning) {
                        IPacket p = encoder.encode(vpnFismW);
                        socketOutW.write(p.bytes(), p.offset(), p.size());
                        // Counts the framed, compressed size, not the raw packet size.
                        tracker.onUpload(p.size());
                        // Flushes after every frame so none waits behind a buffered stream.
                        socketOutW.flush();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public Runnable getRemoteToLocalTask() {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    FileOutputStream vpnFosW = getLocalOutputStream();
                    InputStream socketInW = getRemote().getInputStream();
                    PacketDecoder decoder = new RemotePacketDecoder();
                    while (continueRunning) {
                        IPacket p = decoder.decode(socketInW);

                        // Frames of any other type are read and then dropped.
                        if (p.type() == IPacket.VPN_PACKET) {
                            vpnFosW.write(p.bytes(), p.offset(), p.size());
                            vpnFosW.flush();
                            // Counts the decompressed payload size.
                            tracker.onDownload(p.size());
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
    }

}
