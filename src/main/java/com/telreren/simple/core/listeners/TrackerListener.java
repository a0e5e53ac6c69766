package com.telreren.simple.core.listeners;

/**
 * This is the byte tracker interface
 *
 * */
public interface TrackerListener {
    void onUpload(int uploaded);
    void onDownload(int downloaded);
}
