/*
 * Forwards a View click to a shared Listener along with the source id fixed at construction, so a
 * single Listener can serve several views and tell them apart by that id.
 */
package com.telreren.simple.generated.callback;

public final class OnClickListener implements android.view.View.OnClickListener {
    final Listener mListener;
    final int mSourceId;
    public OnClickListener(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }
    @Override
    public void onClick(android.view.View p0) {
        mListener._internalCallbackOnClick(mSourceId, p0);
    }

    public interface Listener {
        public void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0);
    }
}
