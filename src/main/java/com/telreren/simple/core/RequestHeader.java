/*
 * Builds an HTTP request header as text from a request line, ordered header entries and a suffix.
 * With the one-string constructor it instead returns that raw string unchanged. The setters
 * rebuild the request line from the method, url and version fields. buildHeaders joins entries
 * with CRLF and appends the suffix, whose default "\r\n" ends the header block. replaceHost
 * rewrites the first "Host" line of the built text.
 */
package com.telreren.simple.core;

import android.util.Pair;

import java.util.ArrayList;

public class RequestHeader {
    /**
     * The no-argument default. Setters rebuild from the fields instead, so setUrl("x") yields
     * "CONNECT x HTTP/1.1\r\n".
     */
    private String mRequestLine = "POST /newpacket HTTP/1.1\r\n";
    private String TAG = "Request RequestHeader";
    private ArrayList<Pair<String, String>> mHeaders;
    private String mSuffix = "\r\n";
    /**
     * When set, no CRLF follows the last entry, leaving the replacement suffix to end the block.
     */
    private boolean mReplacementUsed = false;

    private String method = "CONNECT";
    private String url = "";
    private String version = "HTTP/1.1";

    private String raw = "";
    private boolean useRaw = false;

    public RequestHeader() {
        mHeaders = new ArrayList<>();
    }

    public RequestHeader(String rawRequestLine) {
        mHeaders = new ArrayList<>();
        raw = rawRequestLine;
        useRaw = true;
    }

    RequestHeader(String method, String url) {
        mHeaders = new ArrayList<>();
        mRequestLine = String.format("%s %s HTTP/1.1\r\n", method, url);
        this.method = method;
        this.url = url;
    }

    public RequestHeader(String method, String url, String version) {
        mHeaders = new ArrayList<>();
        this.method = method;
        this.url = url;
        this.version = version;
        mRequestLine = String.format("%s %s %s\r\n", method, url, version);
    }

    public String getMethod() {
        return this.method;
    }

    public void addSuffix(String suffix) {
        // Appends rather than replaces, so addSuffix("X") on the default gives "\r\nX".
        mSuffix = new StringBuilder(mSuffix).append(suffix).toString();
    }

    public void replaceSuffix(String newSuffix) {
        mReplacementUsed = true;
        mSuffix = newSuffix;
    }

    /**
     * Method, url and version are not copied, so a setter on a copy rebuilds the line from
     * "CONNECT", an empty url and "HTTP/1.1".
     */
    public RequestHeader copy() {
        RequestHeader header = new RequestHeader();
        header.mRequestLine = mRequestLine;
        for (int i = 0; i < mHeaders.size(); i++) {
            // android.util.Pair has final fields, so sharing the pairs leaves the two lists
            // independent.
            header.mHeaders.add(mHeaders.get(i));
        }
        header.mSuffix = mSuffix;
        header.mReplacementUsed = mReplacementUsed;
        header.raw = raw;
        header.useRaw = useRaw;
        return header;
    }


    public String getHeader(String name) {
        for (Pair<String, String> pair : mHeaders) {
            // Matches by exact, case-sensitive name. Whole lines added without a name have the
            // name "".
            if (pair.first.equals(name))
                return pair.second;
        }
        return null;
    }

    public void addHeader(String h) {
        mHeaders.add(new Pair<String, String>("", h));
    }

    public void addHeader(String name, String value) {

        // An earlier entry with the same name is replaced, and the new pair goes to the end of the
        // order.
        for (int i = 0; i < mHeaders.size(); i++) {
            if (mHeaders.get(i).first.equals(name)) {
                mHeaders.remove(i);
            }
        }

        mHeaders.add(new Pair<String, String>(name, value));
    }

    public void setMethod(String method) {
        this.method = method;
        mRequestLine = String.format("%s %s %s\r\n", this.method, this.url, this.version);
    }

    public void setVersion(String version) {
        this.version = version;
        mRequestLine = String.format("%s %s %s\r\n", this.method, this.url, this.version);
    }

    public void setUrl(String url) {
        this.url = url;
        mRequestLine = String.format("%s %s %s\r\n", this.method, this.url, this.version);
    }


    public String buildHeaders() {

        // Raw text is returned as given, with no suffix appended.
        if (useRaw) {
            return this.raw;
        }

        StringBuilder out = new StringBuilder(mRequestLine);


        for (int i = 0; i < mHeaders.size(); i++) {
            Pair<String, String> pair = mHeaders.get(i);
            // A whole line from addHeader(String) has no name
            out.append(pair.first.isEmpty() ? pair.second : pair.first + ": " + pair.second);


            // With entries "A: 1" and "B: 2", the default suffix gives "A: 1\r\nB: 2\r\n\r\n"
            // after the request line. With replaceSuffix("X") it gives "A: 1\r\nB: 2X". With no
            // entries, only the request line and the suffix are returned.
            if (i != mHeaders.size() - 1) {
                out.append("\r\n");
            } else if (i == mHeaders.size() - 1) {
                if (!mReplacementUsed)
                    out.append("\r\n");
            }

        }

        out.append(mSuffix);

        return out.toString();

    }

    public String replaceHost(String hostname) {
        String headers = buildHeaders();
        // Finds the first occurrence of the text "Host" anywhere in the built string, matched
        // case-sensitively.
        int idx = headers.indexOf("Host");
        if (idx < 0) {
            return headers;
        }

        StringBuilder ogHostnameBuilder = new StringBuilder();
        // Copies from that match through the next '\n' inclusive, or to the end if there is none.
        for (int i = idx; i < headers.length(); i++) {
            char ch = headers.charAt(i);
            ogHostnameBuilder.append(ch);
            if (ch == '\n')
                break;
        }

        String modifiedHost = String.format("Host: %s\r\n", hostname);
        // Every occurrence of that exact line is replaced, and the new line always ends in "\r\n".
        headers = headers.replace(ogHostnameBuilder, modifiedHost);

        return headers;
    }

}
