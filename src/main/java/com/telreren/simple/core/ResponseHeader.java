/*
 * Parses the text of an HTTP response header into a status code, a reason phrase and a map of
 * header values. It also stores the parsed text and optional body data. parse normalises the
 * version token, drops anything before "HTTP/1.1", splits the text on CRLF, and passes the map to
 * the private constructor, which moves the "Status" entry into mStatus. Body length comes from
 * Content-Length when present and otherwise stays 0.
 */
package com.telreren.simple.core;

import java.util.HashMap;

public class ResponseHeader {

    public String mainString = null;
    private HashMap<String, String> mHeaders;
    private int mStatus;
    private byte[] mBody = null;
    String mStatusText = "";
    Long mBodyLength = 0L;


    private ResponseHeader(HashMap<String, String> headers) {
        // Throws NumberFormatException if the status token is not numeric.
        mStatus = Integer.parseInt(headers.get("Status"));
        headers.remove("Status");
        mHeaders = headers;

    }

    public String getFullHeader() {
        return this.mainString;
    }

    public int getStatus() {
        return mStatus;
    }

    public byte[] getBody() {
        return mBody;
    }

    public void setBody(byte[] body) {
        mBody = body;
    }

    public void setStatusText(String text) {
        this.mStatusText = text;
    }

    public String getStatusText() {
        return this.mStatusText;
    }

    public String getHeaderValue(String name) {

        return mHeaders.get(name);

    }

    public void setBodyLength(Long length) {
        mBodyLength = length;
    }

    public Long getBodyLength() {
        return mBodyLength;
    }


    public static ResponseHeader parse(String buffer) {

        HashMap<String, String> headers = new HashMap<>();

        buffer = buffer.replace("HTTP/1.0", "HTTP/1.1");
        // A status line starting with this token is then parsed like an HTTP one.
        buffer = buffer.replace("STORY", "HTTP/1.1");

        // If "HTTP/1.1" is absent, indexOf returns -1 and substring throws.
        int startIdx = buffer.indexOf("HTTP/1.1");
        buffer = buffer.substring(startIdx);
        String[] entries = buffer.split("\r\n");
        // The reason phrase is the rest of the line, of any number of words or none
        String[] statusLine = entries[0].split(" ", 3);
        // "HTTP/1.1 200 Connection established" gives status "200" with text "Connection
        // established", while "HTTP/1.1 200" gives an empty text.
        String statusText = statusLine.length == 3 ? statusLine[2] : "";
        headers.put("Status", statusLine[1]);


        for (int i = 1; i < entries.length; i++) {
            String entry = entries[i];

            if (entry.length() <= 0)
                continue;

            if (entry.contains(": ")) {
                // The split happens at every ": ", so "X: a: b" stores only "a". Keys are
                // case-sensitive, and a repeated name keeps its last value.
                String[] entrySplit = entry.split(": ");
                headers.put(entrySplit[0], entrySplit[1]);
            }

        }

        ResponseHeader hd = new ResponseHeader(headers);
        // Holds the text from the status line onward, after the replacements above.
        hd.mainString = buffer;
        hd.setStatusText(statusText);
        if (hd.getHeaderValue("Content-Length") != null)
            hd.setBodyLength(Long.parseLong(hd.getHeaderValue("Content-Length")));

        return hd;
    }


}
