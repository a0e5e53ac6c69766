/*
 * Reads an HTTP response header one byte at a time until the blank line "\r\n\r\n", then parses it
 * with ResponseHeader.parse. Any body bytes stay unread in the stream, and each byte becomes one
 * char.
 */
package com.telreren.simple.core;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class HTTPHeaderReader {
    InputStream in;

    public HTTPHeaderReader(InputStream in) {
        this.in = in;
    }

    public ResponseHeader read() throws IOException {
        StringBuilder buff = new StringBuilder();

        while (!buff.toString().endsWith("\r\n\r\n")) {
            int nextByte = in.read();
            Log.i("http reader", "reading bytes");
            if (nextByte == -1)
                throw new IOException("EOF reached. Aborting header read");
            buff.append((char) nextByte);
        }
        return ResponseHeader.parse(buff.toString());

    }

}
