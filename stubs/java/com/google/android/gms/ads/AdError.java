/*
 * Stand-in for the Google Mobile Ads SDK (not available here): an ad error holding its code, one
 * of the AdRequest.ERROR_CODE_* values.
 */
package com.google.android.gms.ads;

/**
 * Error reported when an ad fails to load or show.
 */
public class AdError {
    private final int code;

    public AdError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
