/*
 * Keeps the tweak settings screen and a PayloadBindingAdapter in sync in both directions. When
 * setPayload is called or the payload reports a property change, bits are set in mDirtyFlags and a
 * rebind is requested. executeBindings then takes those bits, calls only the payload getters whose
 * bits are set, and pushes the values into the switches, input views, radio selection views and
 * HTTP/HTTPS buttons. In the other direction, the InverseBindingListener fields read a view's
 * current value and write it back through the matching payload setter, and the two click callbacks
 * set the URL type. Bit 0x800 marks a full pass, which is the only kind of pass that attaches the
 * listeners.
 */
package com.telreren.simple.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telreren.simple.BR;
import com.telreren.simple.Constants;
import com.telreren.simple.R;

/**
 * Implements the callback Listener so that mCallback1 and mCallback2 can route clicks back into
 * _internalCallbackOnClick, each carrying its own source id.
 */
public class ActivityTweakBindingImpl extends ActivityTweakBinding implements com.telreren.simple.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The layout has no included layouts, so mapBindings gets nothing to resolve for them.
        sIncludes = null;
        // Lists views that have an id but no binding expression, mapped to slots 11 to 20 of the
        // bindings array. Slots 0 to 10 are filled from views tagged in the layout, so the two
        // ranges must not overlap and together must fit the 21 slots passed to mapBindings.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tweak_toolbar, 11);
        sViewsWithIds.put(R.id.enable_proxy_layout, 12);
        sViewsWithIds.put(R.id.enable_proxy, 13);
        sViewsWithIds.put(R.id.enable_proxy_description, 14);
        sViewsWithIds.put(R.id.enable_online_host_layout, 15);
        sViewsWithIds.put(R.id.enable_online_host, 16);
        sViewsWithIds.put(R.id.enable_online_host_description, 17);
        sViewsWithIds.put(R.id.url_type_layout, 18);
        sViewsWithIds.put(R.id.url_protocol, 19);
        sViewsWithIds.put(R.id.url_protocol_description, 20);
    }
    // views
    @NonNull
    private final com.telreren.simple.TweakInputView mboundView1;
    // listeners
    private final android.view.View.OnClickListener mCallback2;
    /**
     * Built in the constructor with source ids 2 and 1. The id, not the listener instance, picks
     * the branch in _internalCallbackOnClick.
     */
    private final android.view.View.OnClickListener mCallback1;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener enableOnlineHostSwitchandroidCheckedAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Runs when the online-host switch reports a checked change. The value is read from the
        // view first and dropped if no payload is bound, so toggling before setPayload changes
        // only the view. The other inverse listeners below follow the same read-then-guard
        // pattern.
        @Override
        public void onChange() {
            // Inverse of payload.enableXOnlineHost
            //         is payload.setEnableXOnlineHost((boolean) callbackArg_0)
            boolean callbackArg_0 = enableOnlineHostSwitch.isChecked();
            // localize variables for thread safety
            // payload
            com.telreren.simple.PayloadBindingAdapter payload = mPayload;

            if ((payload != null)) {
                payload.setEnableXOnlineHost(callbackArg_0);
            }
        }
    };
    /**
     * Copies the host header radio view's inner text into payload.host.
     */
    private androidx.databinding.InverseBindingListener hostHeaderModeinnerValueAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of payload.host
            //         is payload.setHost((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = com.telreren.simple.RadioSelectionView.getInnerValue(hostHeaderMode);
            // localize variables for thread safety
            // payload != null
            boolean payloadJavaLangObjectNull = false;
            // payload
            com.telreren.simple.PayloadBindingAdapter payload = mPayload;

            payloadJavaLangObjectNull = (payload) != (null);
            if (payloadJavaLangObjectNull) {
                payload.setHost(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * hostHeaderMode, injectionMode and sslHostMode each have a listener like this one, and all
     * three write the same payload.type. Whichever radio view last reports a change therefore
     * decides the type.
     */
    private androidx.databinding.InverseBindingListener hostHeaderModeradioDataValueAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of payload.type
            //         is payload.setType((int) callbackArg_0)
            int callbackArg_0 = com.telreren.simple.RadioSelectionView.getRadioDataValue(hostHeaderMode);
            // localize variables for thread safety
            // payload != null
            boolean payloadJavaLangObjectNull = false;
            // payload
            com.telreren.simple.PayloadBindingAdapter payload = mPayload;

            payloadJavaLangObjectNull = (payload) != (null);
            if (payloadJavaLangObjectNull) {
                payload.setType(((int) (callbackArg_0)));
            }
        }
    };
    /**
     * Copies the injection radio view's inner text into payload.injectionHeader.
     */
    private androidx.databinding.InverseBindingListener injectionModeinnerValueAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of payload.injectionHeader
            //         is payload.setInjectionHeader((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = com.telreren.simple.RadioSelectionView.getInnerValue(injectionMode);
            // localize variables for thread safety
            // payload != null
            boolean payloadJavaLangObjectNull = false;
            // payload
            com.telreren.simple.PayloadBindingAdapter payload = mPayload;

            payloadJavaLangObjectNull = (payload) != (null);
            if (payloadJavaLangObjectNull) {
                payload.setInjectionHeader(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Same write to payload.type as the host header listener, but reading the injection radio
     * view.
     */
    private androidx.databinding.InverseBindingListener injectionModeradioDataValueAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of payload.type
            //         is payload.setType((int) callbackArg_0)
            int callbackArg_0 = com.telreren.simple.RadioSelectionView.getRadioDataValue(injectionMode);
            // localize variables for thread safety
            // payload != null
            boolean payloadJavaLangObjectNull = false;
            // payload
            com.telreren.simple.PayloadBindingAdapter payload = mPayload;

            payloadJavaLangObjectNull = (payload) != (null);
            if (payloadJavaLangObjectNull) {
                payload.setType(((int) (callbackArg_0)));
            }
        }
    };
    /**
     * mboundView1 has no id of its own and is reached only through this field; its text goes to
     * payload.name.
     */
    private androidx.databinding.InverseBindingListener mboundView1valueAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of payload.name
            //         is payload.setName((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = com.telreren.simple.TweakInputView.getValue(mboundView1);
            // localize variables for thread safety
            // payload != null
            boolean payloadJavaLangObjectNull = false;
            // payload
            com.telreren.simple.PayloadBindingAdapter payload = mPayload;

            payloadJavaLangObjectNull = (payload) != (null);
            if (payloadJavaLangObjectNull) {
                payload.setName(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * The port is passed on as the raw string taken from the input view, with no conversion in
     * this class.
     */
    private androidx.databinding.InverseBindingListener proxyPortInputvalueAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of payload.portString
            //         is payload.setPortString((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = com.telreren.simple.TweakInputView.getValue(proxyPortInput);
            // localize variables for thread safety
            // payload != null
            boolean payloadJavaLangObjectNull = false;
            // payload
            com.telreren.simple.PayloadBindingAdapter payload = mPayload;

            payloadJavaLangObjectNull = (payload) != (null);
            if (payloadJavaLangObjectNull) {
                payload.setPortString(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Copies the proxy server input's text into payload.proxyServer.
     */
    private androidx.databinding.InverseBindingListener proxyServerInputvalueAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of payload.proxyServer
            //         is payload.setProxyServer((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = com.telreren.simple.TweakInputView.getValue(proxyServerInput);
            // localize variables for thread safety
            // payload != null
            boolean payloadJavaLangObjectNull = false;
            // payload
            com.telreren.simple.PayloadBindingAdapter payload = mPayload;

            payloadJavaLangObjectNull = (payload) != (null);
            if (payloadJavaLangObjectNull) {
                payload.setProxyServer(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Copies the proxy switch's checked state into payload.proxyEnabled.
     */
    private androidx.databinding.InverseBindingListener proxySwitchandroidCheckedAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of payload.proxyEnabled
            //         is payload.setProxyEnabled((boolean) callbackArg_0)
            boolean callbackArg_0 = proxySwitch.isChecked();
            // localize variables for thread safety
            // payload
            com.telreren.simple.PayloadBindingAdapter payload = mPayload;

            if ((payload != null)) {
                payload.setProxyEnabled(callbackArg_0);
            }
        }
    };
    /**
     * Copies the SNI host radio view's inner text into payload.sniHost.
     */
    private androidx.databinding.InverseBindingListener sslHostModeinnerValueAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of payload.sniHost
            //         is payload.setSniHost((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = com.telreren.simple.RadioSelectionView.getInnerValue(sslHostMode);
            // localize variables for thread safety
            // payload != null
            boolean payloadJavaLangObjectNull = false;
            // payload
            com.telreren.simple.PayloadBindingAdapter payload = mPayload;

            payloadJavaLangObjectNull = (payload) != (null);
            if (payloadJavaLangObjectNull) {
                payload.setSniHost(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * A third writer of payload.type, reading the SNI host radio view.
     */
    private androidx.databinding.InverseBindingListener sslHostModeradioDataValueAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of payload.type
            //         is payload.setType((int) callbackArg_0)
            int callbackArg_0 = com.telreren.simple.RadioSelectionView.getRadioDataValue(sslHostMode);
            // localize variables for thread safety
            // payload != null
            boolean payloadJavaLangObjectNull = false;
            // payload
            com.telreren.simple.PayloadBindingAdapter payload = mPayload;

            payloadJavaLangObjectNull = (payload) != (null);
            if (payloadJavaLangObjectNull) {
                payload.setType(((int) (callbackArg_0)));
            }
        }
    };
    /**
     * Starts with every bit set so that hasPendingBindings is true until the constructor's
     * invalidateAll narrows it to 0x800. Bits: 0x1 whole payload (new instance or BR._all), 0x2
     * name, 0x4 proxyEnabled, 0x8 proxyServer, 0x10 portString, 0x20 injectionHeader, 0x40 type,
     * 0x80 host, 0x100 sniHost, 0x200 enableXOnlineHost, 0x400 urlType, 0x800 full pass.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ActivityTweakBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // ViewDataBinding walks the root view once and collects 21 view slots, the tagged views
        // plus the ids in sViewsWithIds. The resulting array is then handed to the private
        // constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    private ActivityTweakBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed objects: only the payload, which setPayload registers in
        // slot 0. The casts pick array slots by index, so every index here must match the slot the
        // layout and sViewsWithIds give that view.
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[0]
            , (com.telreren.simple.CustomTextView) bindings[16]
            , (com.telreren.simple.CustomTextView) bindings[17]
            , (android.widget.RelativeLayout) bindings[15]
            , (androidx.appcompat.widget.SwitchCompat) bindings[8]
            , (com.telreren.simple.CustomTextView) bindings[13]
            , (com.telreren.simple.CustomTextView) bindings[14]
            , (android.widget.RelativeLayout) bindings[12]
            , (com.telreren.simple.RadioSelectionView) bindings[6]
            , (android.widget.RadioButton) bindings[9]
            , (android.widget.RadioButton) bindings[10]
            , (com.telreren.simple.RadioSelectionView) bindings[5]
            , (com.telreren.simple.TweakInputView) bindings[4]
            , (com.telreren.simple.TweakInputView) bindings[3]
            , (androidx.appcompat.widget.SwitchCompat) bindings[2]
            , (com.telreren.simple.RadioSelectionView) bindings[7]
            , (androidx.appcompat.widget.Toolbar) bindings[11]
            , (com.telreren.simple.CustomTextView) bindings[19]
            , (com.telreren.simple.CustomTextView) bindings[20]
            , (android.widget.RelativeLayout) bindings[18]
            );
        // Clears the binding tags on the tagged views; the root instead gets a tag pointing at
        // this binding through setRootTag.
        this.activityTweak.setTag(null);
        this.enableOnlineHostSwitch.setTag(null);
        this.hostHeaderMode.setTag(null);
        this.httpType.setTag(null);
        this.httpsType.setTag(null);
        this.injectionMode.setTag(null);
        // bindings[1] is not passed to the superclass, so it is kept in this class's own field.
        this.mboundView1 = (com.telreren.simple.TweakInputView) bindings[1];
        this.mboundView1.setTag(null);
        this.proxyPortInput.setTag(null);
        this.proxyServerInput.setTag(null);
        this.proxySwitch.setTag(null);
        this.sslHostMode.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new com.telreren.simple.generated.callback.OnClickListener(this, 2);
        mCallback1 = new com.telreren.simple.generated.callback.OnClickListener(this, 1);
        // Schedules the first full pass, which attaches all listeners and reads every payload
        // value. Until that pass runs, no view reflects the payload.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. Every payload mask in executeBindings includes 0x800,
                // so this one bit makes the next pass read and push every value and attach all
                // listeners.
                mDirtyFlags = 0x800L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any bit is set, including the case where only 0x800 is waiting for the
            // first pass.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Starts true and is cleared only on the branch for an unknown id.
        boolean variableSet = true;
        // Only the payload variable is accepted. Any other id returns false so the caller
        // knows it was not handled.
        if (BR.payload == variableId) {
            // A value of another type fails this cast with ClassCastException.
            setPayload((com.telreren.simple.PayloadBindingAdapter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPayload(@Nullable com.telreren.simple.PayloadBindingAdapter Payload) {
        // Slot 0 observes the new payload for property changes, and the library drops the
        // registration on the previous object. Changes on an old payload therefore stop marking
        // this binding dirty.
        updateRegistration(0, Payload);
        this.mPayload = Payload;
        synchronized(this) {
            // Bit 0x1 is part of every payload mask, so a new payload, even null, refreshes every
            // bound view. With null, the views get false, 0 or null.
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding itself that its payload variable changed.
        notifyPropertyChanged(BR.payload);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the payload registered by setPayload and is the only observed slot, so any
        // other slot returns false.
        switch (localFieldId) {
            case 0 :
                return onChangePayload((com.telreren.simple.PayloadBindingAdapter) object, fieldId);
        }
        return false;
    }
    /**
     * Maps each payload property id to one dirty bit and returns true so the base class schedules
     * a rebind; BR._all sets 0x1, which refreshes everything. A property id not listed returns
     * false and leaves the views as they are.
     */
    private boolean onChangePayload(com.telreren.simple.PayloadBindingAdapter Payload, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.name) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.proxyEnabled) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.proxyServer) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.portString) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.injectionHeader) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == BR.type) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == BR.host) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == BR.sniHost) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == BR.enableXOnlineHost) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == BR.urlType) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are taken and cleared under the lock. A change that arrives during this pass
        // sets fresh bits and gets its own pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults remain when the payload is null, so the views are then set to 0, false or
        // null.
        int payloadType = 0;
        boolean payloadProxyEnabled = false;
        java.lang.String payloadPortString = null;
        java.lang.String payloadInjectionHeader = null;
        java.lang.String payloadHost = null;
        java.lang.String payloadProxyServer = null;
        int payloadUrlType = 0;
        java.lang.String payloadSniHost = null;
        com.telreren.simple.PayloadBindingAdapter payload = mPayload;
        boolean payloadTypeMtTypeSnihost = false;
        java.lang.String payloadName = null;
        boolean payloadUrlTypeIsHTTP = false;
        boolean payloadUrlTypeIsHTTPS = false;
        boolean payloadTypeMtTypeInjection = false;
        boolean payloadTypeMtTypeHost = false;
        boolean payloadEnableXOnlineHost = false;

        // 0xfff covers all twelve bits. Each inner mask pairs one property bit with 0x1 (new
        // payload) and 0x800 (full pass). For example, a name change sets 0x2, and 0x2 & 0x803 is
        // non-zero, so only name is read and only mboundView1 is updated.
        if ((dirtyFlags & 0xfffL) != 0) {

            if ((dirtyFlags & 0x803L) != 0) {

                    if (payload != null) {
                        // read payload.name
                        payloadName = payload.getName();
                    }
            }
            if ((dirtyFlags & 0x805L) != 0) {

                    if (payload != null) {
                        // read payload.proxyEnabled
                        payloadProxyEnabled = payload.getProxyEnabled();
                    }
            }
            if ((dirtyFlags & 0x809L) != 0) {

                    if (payload != null) {
                        // read payload.proxyServer
                        payloadProxyServer = payload.getProxyServer();
                    }
            }
            if ((dirtyFlags & 0x811L) != 0) {

                    if (payload != null) {
                        // read payload.portString
                        payloadPortString = payload.getPortString();
                    }
            }
            if ((dirtyFlags & 0x821L) != 0) {

                    if (payload != null) {
                        // read payload.injectionHeader
                        payloadInjectionHeader = payload.getInjectionHeader();
                    }
            }
            // Example: a type of 2 makes only the host flag true, so only hostHeaderMode shows as
            // selected. A type equal to none of 1, 2 or 5 leaves all three radio views unselected.
            if ((dirtyFlags & 0x841L) != 0) {

                    if (payload != null) {
                        // read payload.type
                        payloadType = payload.getType();
                    }

                    // each radio view is selected for its own tweak type
                    payloadTypeMtTypeSnihost = (payloadType) == (0x5);
                    payloadTypeMtTypeInjection = (payloadType) == (0x1);
                    payloadTypeMtTypeHost = (payloadType) == (0x2);
            }
            if ((dirtyFlags & 0x881L) != 0) {

                    if (payload != null) {
                        // read payload.host
                        payloadHost = payload.getHost();
                    }
            }
            if ((dirtyFlags & 0x901L) != 0) {

                    if (payload != null) {
                        // read payload.sniHost
                        payloadSniHost = payload.getSniHost();
                    }
            }
            if ((dirtyFlags & 0xa01L) != 0) {

                    if (payload != null) {
                        // read payload.enableXOnlineHost
                        payloadEnableXOnlineHost = payload.getEnableXOnlineHost();
                    }
            }
            // urlType feeds two flags at once. If it equals neither Constants.HTTP nor
            // Constants.HTTPS, both flags stay false and both buttons end up unchecked.
            if ((dirtyFlags & 0xc01L) != 0) {

                    if (payload != null) {
                        // read payload.urlType
                        payloadUrlType = payload.getUrlType();
                    }

                    payloadUrlTypeIsHTTP = (Constants.HTTP) == (payloadUrlType);
                    payloadUrlTypeIsHTTPS = (Constants.HTTPS) == (payloadUrlType);
            }
        }
        // batch finished
        if ((dirtyFlags & 0xa01L) != 0) {

            // The library's setChecked skips the call when the switch already shows that value, so
            // pushing an unchanged value does not fire the inverse listener again.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.enableOnlineHostSwitch, payloadEnableXOnlineHost);
        }
        // Runs only on a full pass. It gives each radio view the tweak type that its selected flag
        // above is compared against, and attaches every inverse and click listener. The null
        // arguments mean no extra user listener is wrapped alongside the inverse ones.
        if ((dirtyFlags & 0x800L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.enableOnlineHostSwitch, (android.widget.CompoundButton.OnCheckedChangeListener)null, enableOnlineHostSwitchandroidCheckedAttrChanged);
            this.hostHeaderMode.setTweakType(0x2);
            com.telreren.simple.RadioSelectionView.setListeners(this.hostHeaderMode, (android.view.View.OnClickListener)null, hostHeaderModeradioDataValueAttrChanged);
            com.telreren.simple.RadioSelectionView.setInnerValueListeners(this.hostHeaderMode, (com.telreren.simple.TweakInputView.OnValueChangedListener)null, hostHeaderModeinnerValueAttrChanged);
            // httpType and httpsType have no inverse binding; their clicks go through mCallback1
            // and mCallback2 to set urlType directly.
            this.httpType.setOnClickListener(mCallback1);
            this.httpsType.setOnClickListener(mCallback2);
            this.injectionMode.setTweakType(0x1);
            com.telreren.simple.RadioSelectionView.setListeners(this.injectionMode, (android.view.View.OnClickListener)null, injectionModeradioDataValueAttrChanged);
            com.telreren.simple.RadioSelectionView.setInnerValueListeners(this.injectionMode, (com.telreren.simple.TweakInputView.OnValueChangedListener)null, injectionModeinnerValueAttrChanged);
            com.telreren.simple.TweakInputView.setListeners(this.mboundView1, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, mboundView1valueAttrChanged);
            com.telreren.simple.TweakInputView.setListeners(this.proxyPortInput, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, proxyPortInputvalueAttrChanged);
            com.telreren.simple.TweakInputView.setListeners(this.proxyServerInput, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, proxyServerInputvalueAttrChanged);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.proxySwitch, (android.widget.CompoundButton.OnCheckedChangeListener)null, proxySwitchandroidCheckedAttrChanged);
            this.sslHostMode.setTweakType(0x5);
            com.telreren.simple.RadioSelectionView.setListeners(this.sslHostMode, (android.view.View.OnClickListener)null, sslHostModeradioDataValueAttrChanged);
            com.telreren.simple.RadioSelectionView.setInnerValueListeners(this.sslHostMode, (com.telreren.simple.TweakInputView.OnValueChangedListener)null, sslHostModeinnerValueAttrChanged);
        }
        if ((dirtyFlags & 0x881L) != 0) {

            com.telreren.simple.RadioSelectionView.setInnerValue(this.hostHeaderMode, payloadHost);
        }
        if ((dirtyFlags & 0x841L) != 0) {

            // All three radio views receive the full type value, while setRadioValue gets whether
            // that value equals the view's own tweak type.
            this.hostHeaderMode.setRadioValue(payloadTypeMtTypeHost);
            com.telreren.simple.RadioSelectionView.setRadioDataValue(this.hostHeaderMode, payloadType);
            this.injectionMode.setRadioValue(payloadTypeMtTypeInjection);
            com.telreren.simple.RadioSelectionView.setRadioDataValue(this.injectionMode, payloadType);
            this.sslHostMode.setRadioValue(payloadTypeMtTypeSnihost);
            com.telreren.simple.RadioSelectionView.setRadioDataValue(this.sslHostMode, payloadType);
        }
        if ((dirtyFlags & 0xc01L) != 0) {

            // Both buttons are updated together from one urlType read, so they never show values
            // from two different reads.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.httpType, payloadUrlTypeIsHTTP);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.httpsType, payloadUrlTypeIsHTTPS);
        }
        // Pushes the injection header text into the injection radio view's inner input.
        if ((dirtyFlags & 0x821L) != 0) {

            com.telreren.simple.RadioSelectionView.setInnerValue(this.injectionMode, payloadInjectionHeader);
        }
        if ((dirtyFlags & 0x803L) != 0) {

            // mboundView1 shows payload.name.
            com.telreren.simple.TweakInputView.setValue(this.mboundView1, payloadName);
        }
        if ((dirtyFlags & 0x811L) != 0) {

            com.telreren.simple.TweakInputView.setValue(this.proxyPortInput, payloadPortString);
        }
        if ((dirtyFlags & 0x809L) != 0) {

            com.telreren.simple.TweakInputView.setValue(this.proxyServerInput, payloadProxyServer);
        }
        // Drives the proxy switch from proxyEnabled.
        if ((dirtyFlags & 0x805L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.proxySwitch, payloadProxyEnabled);
        }
        if ((dirtyFlags & 0x901L) != 0) {

            // Pushes sniHost into the SNI host radio view's inner input.
            com.telreren.simple.RadioSelectionView.setInnerValue(this.sslHostMode, payloadSniHost);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // payload != null
        boolean payloadJavaLangObjectNull = false;
        // payload
        com.telreren.simple.PayloadBindingAdapter payload = mPayload;

        // sourceId is the number each callback was created with: 1 comes from httpType and sets
        // HTTP, 2 comes from httpsType and sets HTTPS. A click with no payload bound does nothing,
        // and any other id matches no case.
        switch(sourceId) {
            case 1: {

                payloadJavaLangObjectNull = (payload) != (null);
                if (payloadJavaLangObjectNull) {
                    // The buttons' checked state is not set here. It follows urlType on the next
                    // pass with bit 0x400, 0x1 or 0x800 set, and bit 0x400 is set only if the
                    // payload reports BR.urlType.
                    payload.setUrlType(Constants.HTTP);
                }
                break;
            }
            case 2: {

                payloadJavaLangObjectNull = (payload) != (null);
                if (payloadJavaLangObjectNull) {
                    payload.setUrlType(Constants.HTTPS);
                }
                break;
            }
        }
    }
}
