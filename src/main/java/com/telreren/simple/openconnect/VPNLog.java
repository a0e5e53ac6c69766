package com.telreren.simple.openconnect;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.LinkedList;

/**
 * The service's log entries, kept in memory and saved as a serialized list.
 */
public class VPNLog {

    private LinkedList<String> logbuffer = new LinkedList<String>();

    /**
     * Replaces the entries with the list saved in the file when the file exists. A file that
     * cannot be read leaves the entries as they are.
     */
    @SuppressWarnings("unchecked")
    public void restoreFromFile(String filename) {
        File file = new File(filename);
        if (!file.exists()) {
            return;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            logbuffer = (LinkedList<String>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
