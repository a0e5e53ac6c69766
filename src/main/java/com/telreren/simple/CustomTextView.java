/*
 * A text view that sets its typeface from a font file in the app assets. The attribute
 * constructors read fontName and pass it to the public setCustomFont, which can also be called
 * later to switch fonts by file name.
 */
package com.telreren.simple;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomTextView extends AppCompatTextView{
    private static final String TAG = "CustomTextView";

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
        
    }


    /**
     * The font file name comes from the fontName attribute and is loaded from assets/fonts/.
     */
    private void setCustomFont(Context context, AttributeSet attrs) {
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        String fontName = arr.getString(R.styleable.CustomTextView_fontName);
        setCustomFont(context, fontName);
        arr.recycle();
    }

    /**
     * If loading throws, for example because no asset exists at the built path, this logs the
     * error, keeps the current typeface and returns false. A null name builds the path
     * "fonts/null".
     */
    public boolean setCustomFont(Context context, String asset) {
        Typeface tf=null;
        try {
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + asset);
        }
        catch (Exception e) {
            Log.e(TAG, "Unable to load typeface: " + e.getMessage());
            return false;
        }
        setTypeface(tf);
        return true;
    }



}
