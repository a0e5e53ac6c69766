/*
 * Holds the editable settings of one tweak payload as an observable data-binding model. Each
 * setter stores its value and calls notifyPropertyChanged with the matching BR id, so bound views
 * refresh. The Cursor constructor rebuilds the model from a stored row through Utils.parsePayload.
 * toPayload goes the other way: it builds a Tweak.Payload subclass chosen by type and copies the
 * shared proxy, X-Online-Host and URL-type settings onto it.
 */
package com.telreren.simple;

import android.database.Cursor;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.telreren.simple.http.Tweak;
import com.telreren.simple.http.tweaks.HostReplacementTweak;
import com.telreren.simple.http.tweaks.InjectionTweak;
import com.telreren.simple.http.tweaks.SSLTweak;

public class PayloadBindingAdapter extends BaseObservable {
    public String name;
    /**
     * Selects which of the payload-string fields toPayload reads; it starts as injection mode, so
     * a fresh model converts through the injection branch.
     */
    public int type = Constants.INJECTION_MODE;
    public int protocol = Constants.HTTP_MODE;
    public static String DEFAULT_CHECKSUM = "";
    public String body = "";
    public boolean proxyEnabled = false;
    public String proxyServer = "your.proxy.server";
    public int proxyPort = 8080;
    /**
     * Newline-separated text that toPayload hands to InjectionHeader, which yields the host, mode
     * and method for an injection payload.
     */
    private String injectionHeader = "No Injection\nCONNECT\n<empty>";
    private boolean enableXOnlineHost;

    PayloadBindingAdapter() {
    }

    /**
     * Only one of injection header, host, queries or SNI host is filled from payloadString, picked
     * by the payload type; the others keep their field defaults. For an unmatched type, none of
     * the four is set.
     */
    PayloadBindingAdapter(Cursor cursor) {
        Tweak.Payload payload = Utils.parsePayload(cursor);
        if (payload.getType() == Constants.INJECTION_MODE) {
            setInjectionHeader(payload.payloadString());
        } else if (payload.getType() == Constants.HOST_REPLACEMENT_MODE) {
            setHost(payload.payloadString());
        } else if (payload.getType() == Constants.QUERIES_MODE) {
            setQueries(payload.payloadString());
        } else if (payload.getType() == Constants.SSL_TWEAK_MODE) {
            setSniHost(payload.payloadString());
        }
        setName(payload.name);
        setProxyEnabled(payload.proxyEnabled);
        setProxyServer(payload.proxyServer);
        setProxyPort(payload.proxyPort);
        setType(payload.getType());
        setEnableXOnlineHost(payload.getAddXOnlineHost());
        setUrlType(payload.getUrlType());
    }

    @Bindable
    public boolean getEnableXOnlineHost() {
        return enableXOnlineHost;
    }

    public void setEnableXOnlineHost(boolean xOnlineHosts) {
        this.enableXOnlineHost = xOnlineHosts;
        notifyPropertyChanged(BR.enableXOnlineHost);
    }

    @Bindable
    public String getProxyServer() {
        return proxyServer;
    }

    public void setProxyServer(String proxyServer) {
        this.proxyServer = proxyServer;
        notifyPropertyChanged(BR.proxyServer);
    }

    /**
     * Defaults to HTTPS until the Cursor constructor or a bound view sets it; toPayload copies it
     * onto every payload it builds.
     */
    private int urlType = Constants.HTTPS;

    public void setUrlType(int uType) {
        urlType = uType;
        notifyPropertyChanged(BR.urlType);
    }

    @Bindable
    public int getUrlType() {
        return urlType;
    }

    @Bindable
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        notifyPropertyChanged(BR.name);
    }

    @Bindable
    public String getPortString() {
        return Integer.toString(getProxyPort());
    }

    /**
     * Any text that Integer.parseInt rejects, such as "", null or "80a", resets the port to 8080.
     * A number like "99999" parses and is kept unchanged.
     */
    public void setPortString(String portString) {
        try {
            setProxyPort(Integer.parseInt(portString));
        } catch (NumberFormatException ex) {
            setProxyPort(8080);
        }
    }

    public int getProxyPort() {
        return proxyPort;
    }

    /**
     * Notifies BR.portString rather than a port id, so views bound to the text form refresh
     * whenever the port changes, including from setPortString.
     */
    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
        notifyPropertyChanged(BR.portString);
    }

    @Bindable
    public boolean getProxyEnabled() {
        return proxyEnabled;
    }

    public void setProxyEnabled(boolean proxyEnabled) {
        this.proxyEnabled = proxyEnabled;
        notifyPropertyChanged(BR.proxyEnabled);
    }

    public void setInjectionHeader(String header) {
        injectionHeader = header;
        notifyPropertyChanged(BR.injectionHeader);
    }

    @Bindable
    public String getInjectionHeader() {
        return injectionHeader;
    }

    private String queries = "";

    @Bindable
    public String getQueries() {
        return queries;
    }

    private String host = "<empty>";

    @Bindable
    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
        notifyPropertyChanged(BR.host);
    }


    public void setQueries(String queries) {
        this.queries = queries;

        notifyPropertyChanged(BR.queries);
    }

    public void setType(int type) {
        this.type = type;
        notifyPropertyChanged(BR.type);
    }

    @Bindable
    public int getType() {
        return type;
    }

    public void setSniHost(String host) {
        sniHost = host;
        notifyPropertyChanged(BR.sniHost);
    }

    private String sniHost = "<empty>";

    @Bindable
    public String getSniHost() {
        return sniHost;
    }

    /**
     * Builds a payload only for injection, host-replacement and SSL types; for any other type,
     * including QUERIES_MODE, payload stays null and null is returned.
     */
    public Tweak.Payload toPayload() {
        Tweak.Payload payload = null;
        switch (type) {
            case Constants.INJECTION_MODE:
                // Parses the header text into host, mode and method; mode and method are set after
                // construction because the constructor takes only the name and host.
                InjectionHeader h = new InjectionHeader(getInjectionHeader());
                payload = new InjectionTweak.InjectionTweakPayload(name, h.getInjectionHost());
                ((InjectionTweak.InjectionTweakPayload) payload).setMode(h.getInjectionMode());
                ((InjectionTweak.InjectionTweakPayload) payload).method = h.getInjectionMethod();
                break;
            case Constants.HOST_REPLACEMENT_MODE:
                payload = new HostReplacementTweak.HostReplacementPayload(name, getHost());
                break;
            case Constants.SSL_TWEAK_MODE:
                payload = new SSLTweak.SSLTweakPayload(getName(), getSniHost());
                break;
        }
        // The null check skips copying the shared proxy and URL settings when no branch matched.
        if (null != payload) {
            payload.setProxyEnabled(getProxyEnabled());
            payload.setProxyServer(getProxyServer());
            payload.setProxyPort(getProxyPort());
            payload.setAddXOnlineHost(getEnableXOnlineHost());
            payload.setUrlType(getUrlType());
        }
        return payload;
    }
}
