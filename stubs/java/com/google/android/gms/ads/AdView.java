/*
 * Stand-in for the Google Mobile Ads SDK (not available here): the banner is a plain, empty view
 * that layouts can hold. No ad network is contacted.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Banner ad view, inflated from a layout.
 */
public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
