/*
 * Stand-in for the Google Mobile Ads SDK (not available here): an ad request carries nothing, as
 * no ad network is contacted. It keeps the error codes the app compares load errors with.
 */
package com.google.android.gms.ads;

/**
 * A request for an ad, built with AdRequest.Builder.
 */
public class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
