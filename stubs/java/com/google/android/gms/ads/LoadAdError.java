/*
 * Stand-in for the Google Mobile Ads SDK (not available here): the error a failed load reports.
 * The stand-in's loads always succeed, so only callers make these.
 */
package com.google.android.gms.ads;

/**
 * Error reported to a load callback's onAdFailedToLoad.
 */
public class LoadAdError extends AdError {
    public LoadAdError(int code) {
        super(code);
    }
}
