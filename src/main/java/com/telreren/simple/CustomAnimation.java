package com.telreren.simple;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's height: type 0 grows it from 0 to the height and then leaves it at its own
 * size, type 1 shrinks it from the height to 0 and then hides it. The height starts as the view's
 * current height.
 */
public class CustomAnimation extends Animation {

    private final View view;
    private final int type;
    private int height;

    public CustomAnimation(View view, int durationMs, int type) {
        this.view = view;
        this.type = type;
        this.height = view.getHeight();
        setDuration(durationMs);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (type == 0) {
            view.setVisibility(View.VISIBLE);
            params.height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (height * interpolatedTime);
        } else if (interpolatedTime == 1) {
            view.setVisibility(View.GONE);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            params.height = height - (int) (height * interpolatedTime);
        }
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
