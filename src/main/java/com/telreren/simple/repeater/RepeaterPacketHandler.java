/*
 * Runs two loops over one connector, each in its own task returned to the caller. The upload task
 * reads packets from the VPN file descriptor and writes each one to the remote stream behind a
 * copy of the raw request. The download task reads HTTP replies from the remote stream and writes
 * the VPN packets inside their bodies to the VPN file descriptor. Both loop while continueRunning
 * holds and report the bytes moved to the tracker; an IOException ends a loop after printing its
 * stack trace.
 */
package com.telreren.simple.repeater;

import android.os.ParcelFileDescriptor;

import com.telreren.simple.core.HTTPHeaderReader;
import com.telreren.simple.core.LocalPacketEncoder;
import com.telreren.simple.core.RemotePacketDecoder;
import com.telreren.simple.core.ResponseHeader;
import com.telreren.simple.core.abstracts.Connector;
import com.telreren.simple.core.abstracts.IHandler;
import com.telreren.simple.core.abstracts.IPacket;
import com.telreren.simple.core.interfaces.PacketDecoder;
import com.telreren.simple.core.interfaces.PacketEncoder;
import com.telreren.simple.core.listeners.TrackerListener;
import com.telreren.simple.http.HttpConnector;
import com.telreren.simple.http.Tweak;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Moves packets like PacketHandler, but each upload is sent right after the raw HTTP request the
 * payload describes, and the downloads come as the bodies of the server's HTTP replies.
 */
public class RepeaterPacketHandler extends IHandler {

    String TAG = "RepeaterPacketHandler";
    private byte[] request;

    /**
     * The request bytes are built once here and reused for every upload.
     */
    public RepeaterPacketHandler(ParcelFileDescriptor vpn, Connector conn, TrackerListener tracker, Tweak.Payload payload) {
        super(vpn, conn, tracker);
        // The same raw HTTP request the connection was opened with, repeated before every upload
        request = HttpConnector.tweakedRequest(conn.getRemoteServer(), payload).buildHeaders().getBytes();
    }

    @Override
    public Runnable getLocalToRemoteTask() {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    FileInputStream vpnFismW = getLocalInputStream();
                    // Buffered so the request and its packet leave together on flush
                    OutputStream socketOutW = new BufferedOutputStream(getRemote().getOutputStream());
                    PacketEncoder encoder = new LocalPacketEncoder();

                    while (continueRunning) {
                        IPacket p = encoder.encode(vpnFismW);
                        socketOutW.write(request);
                        socketOutW.write(p.bytes(), p.offset(), p.size());
                        // Only the packet's size is counted; the request bytes written before it
                        // are not.
                        tracker.onUpload(p.size());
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
                    HTTPHeaderReader headerReader = new HTTPHeaderReader(socketInW);
                    // The body is read from the same socket stream, right after headerReader has
                    // read the header.
                    DataInputStream bodyReader = new DataInputStream(socketInW);
                    PacketDecoder decoder = new RemotePacketDecoder();
                    while (continueRunning) {
                        // A reply's body holds zero or more packets, its length in Content-Length
                        ResponseHeader responseHeader = headerReader.read();
                        // The array is sized from the header's body length. readFully blocks until
                        // it is filled, or throws EOFException when the stream ends first, which
                        // ends the loop.
                        byte[] body = new byte[responseHeader.getBodyLength().intValue()];
                        bodyReader.readFully(body);
                        InputStream bodyIn = new ByteArrayInputStream(body);

                        // available on a ByteArrayInputStream is exactly the number of bytes left,
                        // so decoding stops at the body's end; an empty body yields no packets.
                        while (bodyIn.available() > 0) {
                            IPacket p = decoder.decode(bodyIn);

                            // Packets of any other type are read and dropped.
                            if (p.type() == IPacket.VPN_PACKET) {
                                vpnFosW.write(p.bytes(), p.offset(), p.size());
                                vpnFosW.flush();
                                tracker.onDownload(p.size());
                            }
                        }
                    }
                } catch (IOException e) {
                    // Either loop's exception ends only its own task; continueRunning is left
                    // unchanged here.
                    e.printStackTrace();
                }
            }
        };
    }

}
