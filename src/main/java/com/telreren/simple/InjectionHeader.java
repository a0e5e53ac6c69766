/*
 * Holds the parts of an HTTP injection header as observable properties for data binding. The
 * constructor parses a three-line summary (mode name, method, host), and getFullHeader rebuilds
 * that summary. reloadAttributes parses a full request written with [crlf] and [lf] markers into
 * method, URL, host, extra headers and line ending. Setters call notifyPropertyChanged with their
 * BR id so bound views refresh, but fields written by reloadAttributes are set directly without
 * any notification.
 */
package com.telreren.simple;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;

public class InjectionHeader extends BaseObservable {
    /**
     * Needs at least three newline-separated lines, and a first line equal to one of
     * Constants.modeStrings. Otherwise indexOf returns -1 or lines is too short, and an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public InjectionHeader(String header){
        fullHeader=header;
        editableHeader=fullHeader;
        String[] lines = fullHeader.split("\n");

        setInjectionMode(Arrays.asList(Constants.modeStrings).indexOf(lines[0]));
        setInjectionMethod(lines[1]);
        setInjectionHost(lines[2]);

    }

    /**
     * Only the first CRLF-delimited line is tested. "CONNECT host:443 HTTP/1.1" splits into three
     * tokens and passes, while "Host: a" gives two tokens and fails.
     */
    public boolean isHeader(String line){
        String[] headerLine = line.split(lineFeeds)[0].split(" ");

        return (headerLine.length==3 && !headerLine[0].isEmpty() && !headerLine[1].isEmpty());
    }

    private void reloadAttributes(){
        // Real newlines are dropped first and only then are the markers turned into line breaks,
        // so only the markers decide where lines end.
        String newValue=fullHeader.replace("\n","").replace("[crlf]",lineFeeds).replace("[lf]", "\n");
        int inj_end=0;

        // find the last character that is not a line feed
        for(int i=newValue.length()-1;i>0;i--){
            if(lineFeeds.indexOf(newValue.charAt(i))>=0) {inj_end=i-1; continue;}
            inj_end=i;
            break;
        }

        // The trailing CR/LF run, such as "\r\n\r\n" after "Host: a", is kept as injectionLine
        // after being turned back into markers, giving "[crlf][crlf]".
        String lineEnd=newValue.substring(inj_end+1,newValue.length());
        injectionLine=lineEnd.replace(lineFeeds,"[crlf]").replace("\n","[lf]");

        // Each occurrence of that run becomes a single CRLF so that readLine can split the
        // request. For example, "CONNECT a:443 HTTP/1.1\r\nHost: a\r\n\r\n" yields the lines
        // "CONNECT a:443 HTTP/1.1" and "Host: a".
        newValue=newValue.replace(lineEnd,lineFeeds);
        StringReader sr = new StringReader(newValue);
        BufferedReader reader = new BufferedReader(sr);
        String line;
        StringBuilder builder = new StringBuilder();
        try {
            line = reader.readLine();
            // The request line needs at least two space-separated tokens: the method is the first
            // and the URL the second.
            String[] headerValues=line.split(" ");
            injectionMethod=headerValues[0];
            injectionUrl=headerValues[1];

            while((line = reader.readLine()) != null) {
                String[] header= line.split(": ");
                // Only a line whose name is exactly "Host", followed by ": ", sets injectionHost.
                // Every other line is kept whole and joined to the others with ", ".
                if(header[0].equals("Host")){
                    injectionHost=header[1];
                }
                else{
                    if(builder.length()>0)
                        builder.append(", ");
                    builder.append(line);
                }

            }
            extraHeaders=builder.toString();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private String injectionUrl="";
    private String injectionHost="";
    private String injectionMethod="CONNECT";
    private String fullHeader="";
    private String extraHeaders="";
    private String editableHeader="";
    private String injectionLine="";

    private int injectionMode=Constants.NO_INJECTION;

    /**
     * Position i holds the code for Constants.modeStrings[i], so the mode is stored as a code but
     * exchanged with the UI as an index.
     */
    Integer[] modeArray = new Integer[] {
            Constants.NO_INJECTION,
            Constants.FRONT_INJECTION,
            Constants.BACK_INJECTION,
            Constants.MIDDLE_INJECTION
    };



    private String lineFeeds = "\r\n";
    private String TAG = "InjectionHeader";

    @Bindable
    public int getInjectionMode() {
        // Converts the stored code back to its position; for example BACK_INJECTION (3) returns 2.
        return Arrays.asList(modeArray).indexOf(injectionMode);
    }

    public void setInjectionMode(int val) {
        // val must be 0 to 3; for example, 1 stores FRONT_INJECTION.
        injectionMode = modeArray[val];
        notifyPropertyChanged(BR.injectionMode);
    }

    @Bindable
    public String getInjectionLine() {
        return injectionLine;
    }

    public void setInjectionLine(String val) {
        injectionLine = val;
        notifyPropertyChanged(BR.injectionLine);
    }

    @Bindable
    public String getInjectionUrl() {
        return injectionUrl;
    }

    public void setInjectionUrl(String val) {
        injectionUrl = val;
        notifyPropertyChanged(BR.injectionUrl);
    }

    @Bindable
    public String getInjectionHost() {
        return injectionHost;
    }

    public void setInjectionHost(String val) {
        injectionHost = val;
        notifyPropertyChanged(BR.injectionHost);
    }

    @Bindable
    public String getInjectionMethod() {
        return injectionMethod;
    }

    public void setInjectionMethod(String injectionMethod) {
        this.injectionMethod=injectionMethod;
        notifyPropertyChanged(BR.injectionMethod);
    }


    public void setEditableHeader(String editableHeader) {
        this.editableHeader=editableHeader;
        notifyPropertyChanged(BR.editableHeader);
    }

    @Bindable
    public String getEditableHeader() {
        return editableHeader;
    }

    public String getFullHeader() {
        // The output has the same three-line shape the constructor parses, so passing it back
        // rebuilds the same mode, method and host.
        String v = Constants.modeStrings[getInjectionMode()];

        return v+"\n"+injectionMethod + "\n"+ getInjectionHost();
    }

    public void setFullHeader(String val) {
        // Only stores the text, with no change notification. reloadAttributes reads this field.
        fullHeader = val;
    }

    public void setExtraHeaders(String value){
        extraHeaders=value;
        notifyPropertyChanged(BR.extraHeaders);

    }

    @Bindable
    public String getExtraHeaders(){
        return extraHeaders;
    }

}
