/*
 * Moves packets both ways between a local interface file descriptor and a remote Connector on a
 * pool of two threads. Subclasses supply the two copy tasks; start sets continueRunning, runs both
 * tasks together and blocks until both end. stop clears continueRunning and tears down the
 * connection and pool from a separate thread. timeLastReceived and syncObject are left for
 * subclasses to share state between the two tasks.
 */
package com.telreren.simple.core.abstracts;

import android.os.ParcelFileDescriptor;

import com.telreren.simple.core.listeners.TrackerListener;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This provide a generic Handler class. This class must be inherited
 * by all handler ojects.
 *
 * This object is reponsible for moving data
 * between the remote server and local interface and vice varsa.
 *
 * */
public abstract class IHandler {
    public boolean continueRunning = false;
    private int THREAD_POOL_SIZE = 2;
    private ParcelFileDescriptor localInterface;
    public FileInputStream localInterfaceInput;
    public FileOutputStream localInterfaceOutput;
    private Connector remote;
    private ExecutorService handlerService;
    protected long timeLastReceived = System.currentTimeMillis();
    protected final Object syncObject = new Object();
    public TrackerListener tracker;


    public IHandler(ParcelFileDescriptor localInterface, Connector remote, TrackerListener tracker){
        this.localInterface = localInterface;
        this.remote = remote;
        this.tracker = tracker;
        // Both streams wrap the same descriptor, one to read packets from the interface and one to
        // write packets back to it.
        localInterfaceOutput = new FileOutputStream(localInterface.getFileDescriptor());
        localInterfaceInput = new FileInputStream(localInterface.getFileDescriptor());
        // Two threads let both directions block at the same time without one waiting on the other.
        handlerService = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
    }
    public  abstract Runnable getRemoteToLocalTask();
    public abstract Runnable getLocalToRemoteTask();

    public ParcelFileDescriptor getLocalInterface(){
        return localInterface;
    }
    public FileInputStream getLocalInputStream(){
        return localInterfaceInput;
    }
    public void setRemote( Connector remoteConn) {
        remote = remoteConn;
    }
    public FileOutputStream getLocalOutputStream() {
        return localInterfaceOutput;
    }
    public void start() throws InterruptedException {

        continueRunning = true;

        List<Callable<Object>> tasks = new ArrayList<Callable<Object>>(2);
        tasks.add(Executors.callable(getLocalToRemoteTask()));
        tasks.add(Executors.callable(getRemoteToLocalTask()));

        // invokeAll waits until both tasks finish, so start blocks its caller for as long as the
        // tunnel runs, and throws InterruptedException if that wait is interrupted.
        handlerService.invokeAll(tasks);

    }

    public  Connector getRemote(){
        return remote;
    }

    public void stop (){
        continueRunning = false;

            // Runs on its own thread so stop returns at once even if disconnect or the wait below
            // takes time.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The connection is closed before the pool shuts down, so tasks blocked on
                        // the remote streams can fail out of their reads.
                        remote.disconnect();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // shutdown refuses new tasks; after a 200 ms grace, shutdownNow interrupts any
                    // thread still running.
                    handlerService.shutdown();
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handlerService.shutdownNow();
                }
            }).start();
    }
}
