/*
 * Two-way binds an InjectionHeader model to a dialog layout that holds three CustomEditText fields
 * and a spinner. setInjectionHeader and the per-property change callbacks only set bits in
 * mDirtyFlags and request a rebind. executeBindings then snapshots and clears those bits, reads
 * only the model properties whose bits are set, and pushes them into the views. On the first pass
 * it also installs inverse listeners that copy user edits back into whatever model is current,
 * which keeps model and views in step in both directions.
 */
package com.telreren.simple.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.telreren.simple.BR;
import com.telreren.simple.R;

public class InjectionHeaderDialogBindingImpl extends InjectionHeaderDialogBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The two layout containers are mapped to binding slots 5 and 6 by id instead of by tag;
        // no expression reads them, so they are only handed to the superclass constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.split_header_layout, 5);
        sViewsWithIds.put(R.id.raw_header_layout, 6);
    }
    // views
    @NonNull
    private final androidx.appcompat.widget.AppCompatSpinner mboundView1;

    public InjectionHeaderDialogBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a 7-slot array: slots 0 to 4 are the views carrying binding tags and
        // slots 5 and 6 come from sViewsWithIds; the private constructor below casts each slot by
        // index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private InjectionHeaderDialogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observable local fields, which is only injectionHeader at local
        // id 0; the slot order here must match the field order the superclass constructor expects.
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[0]
            , (com.telreren.simple.CustomEditText) bindings[3]
            , (com.telreren.simple.CustomEditText) bindings[2]
            , (com.telreren.simple.CustomEditText) bindings[4]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[5]
            );
        // Clearing these tags after mapBindings has used them to locate the views leaves the views
        // with a null tag once binding setup is done.
        this.injectionHeaderDialogView.setTag(null);
        this.injectionHost.setTag(null);
        this.injectionMethod.setTag(null);
        // The spinner at slot 1 has no field in the superclass, so this class keeps its own
        // reference for the spinner's bindings and its inverse listener.
        this.mboundView1 = (androidx.appcompat.widget.AppCompatSpinner) bindings[1];
        this.mboundView1.setTag(null);
        this.rawHeader.setTag(null);
        setRootTag(root);
        // This queues the first bind; until it runs, hasPendingBindings reports true.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns instead of OR-ing because every read and write mask in
                // executeBindings includes 0x20, so this one bit alone forces all values to be
                // read and all listeners to be installed.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any variable other than `injectionHeader` is rejected and the method returns false.
        if (BR.injectionHeader == variableId) {
            setInjectionHeader((com.telreren.simple.InjectionHeader) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setInjectionHeader(@Nullable com.telreren.simple.InjectionHeader InjectionHeader) {
        // This moves the change observer from the old model to the new one under local id 0, so
        // later property notifications reach onFieldChange with localFieldId 0.
        updateRegistration(0, InjectionHeader);
        this.mInjectionHeader = InjectionHeader;
        synchronized(this) {
            // Bit 0x1 is part of every read mask, so swapping the model refreshes all four views;
            // it does not include 0x20, so the listeners installed on the first pass are not set
            // again.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.injectionHeader);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0 is registered, so any other id is ignored and returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeInjectionHeader((com.telreren.simple.InjectionHeader) object, fieldId);
        }
        return false;
    }
    private boolean onChangeInjectionHeader(com.telreren.simple.InjectionHeader InjectionHeader, int fieldId) {
        // BR._all signals that the whole object changed, so it marks the same bit as replacing the
        // model and refreshes every view.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.injectionMode) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.injectionMethod) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.injectionHost) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.editableHeader) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and zeroing the flags under the lock means a change arriving during this bind
            // sets fresh bits for the next pass instead of being wiped afterwards.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults apply when the model is null: the text fields receive null and the
        // spinner is set to position 0.
        java.lang.String injectionHostJavaLangStringInjectionHost = null;
        int injectionHeaderInjectionMode = 0;
        java.lang.String injectionHeaderEditableHeader = null;
        com.telreren.simple.InjectionHeader injectionHeader = mInjectionHeader;
        java.lang.String injectionHeaderInjectionMethod = null;

        // 0x3f covers all six flag bits, so this block is skipped only when nothing is dirty.
        if ((dirtyFlags & 0x3fL) != 0) {


            // Example: dirtyFlags 0x8 (host changed) gives 0x8 & 0x29 = 0x8, so the host is read,
            // while 0x8 & 0x23, 0x31 and 0x25 are all zero, so the other getters are not called.
            if (((dirtyFlags & 0x29L) != 0) && (injectionHeader != null)) {
                    // read injectionHeader.injectionHost
                    injectionHostJavaLangStringInjectionHost = injectionHeader.getInjectionHost();
            }
            if (((dirtyFlags & 0x23L) != 0) && (injectionHeader != null)) {
                    // read injectionHeader.injectionMode
                    injectionHeaderInjectionMode = injectionHeader.getInjectionMode();
            }
            if (((dirtyFlags & 0x31L) != 0) && (injectionHeader != null)) {
                    // read injectionHeader.editableHeader
                    injectionHeaderEditableHeader = injectionHeader.getEditableHeader();
            }
            if (((dirtyFlags & 0x25L) != 0) && (injectionHeader != null)) {
                    // read injectionHeader.injectionMethod
                    injectionHeaderInjectionMethod = injectionHeader.getInjectionMethod();
            }
        }
        if ((dirtyFlags & 0x29L) != 0) {

            com.telreren.simple.CustomEditText.setInputValue(this.injectionHost, injectionHostJavaLangStringInjectionHost);
        }
        // Only the first pass carries 0x20, so each listener is attached once per binding
        // instance; for the edit texts the AfterTextChanged argument is null and only the inverse
        // listener is supplied.
        if ((dirtyFlags & 0x20L) != 0) {

            com.telreren.simple.CustomEditText.setListeners(this.injectionHost, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, injectionHostinputValueAttrChanged);
            com.telreren.simple.CustomEditText.setListeners(this.injectionMethod, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, injectionMethodinputValueAttrChanged);
            androidx.databinding.adapters.AdapterViewBindingAdapter.setOnItemSelectedListener(this.mboundView1, (androidx.databinding.adapters.AdapterViewBindingAdapter.OnItemSelected)null, (androidx.databinding.adapters.AdapterViewBindingAdapter.OnNothingSelected)null, mboundView1androidSelectedItemPositionAttrChanged);
            com.telreren.simple.CustomEditText.setListeners(this.rawHeader, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, rawHeaderinputValueAttrChanged);
        }
        if ((dirtyFlags & 0x25L) != 0) {

            com.telreren.simple.CustomEditText.setInputValue(this.injectionMethod, injectionHeaderInjectionMethod);
        }
        if ((dirtyFlags & 0x23L) != 0) {

            // The integer injectionMode is used directly as the spinner's selected index, so mode
            // values must line up with the spinner's item positions.
            androidx.databinding.adapters.AdapterViewBindingAdapter.setSelectedItemPosition(this.mboundView1, injectionHeaderInjectionMode);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            com.telreren.simple.CustomEditText.setInputValue(this.rawHeader, injectionHeaderEditableHeader);
        }
    }
    /**
     * Runs when the host field's input value changes: it reads the text back from the view and
     * stores it on the current model; if no model is set yet, the edit is dropped.
     */
    private androidx.databinding.InverseBindingListener injectionHostinputValueAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of injectionHeader.injectionHost
            //         is injectionHeader.setInjectionHost((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = com.telreren.simple.CustomEditText.getInputValue(injectionHost);
            // injectionHeader != null
            boolean injectionHeaderJavaLangObjectNull = false;
            // injectionHeader
            com.telreren.simple.InjectionHeader injectionHeader = mInjectionHeader;



            injectionHeaderJavaLangObjectNull = (injectionHeader) != (null);
            if (injectionHeaderJavaLangObjectNull) {




                injectionHeader.setInjectionHost(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Same pattern as the host listener, but it copies the method field's value into
     * injectionMethod.
     */
    private androidx.databinding.InverseBindingListener injectionMethodinputValueAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of injectionHeader.injectionMethod
            //         is injectionHeader.setInjectionMethod((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = com.telreren.simple.CustomEditText.getInputValue(injectionMethod);
            // injectionHeader != null
            boolean injectionHeaderJavaLangObjectNull = false;
            // injectionHeader
            com.telreren.simple.InjectionHeader injectionHeader = mInjectionHeader;



            injectionHeaderJavaLangObjectNull = (injectionHeader) != (null);
            if (injectionHeaderJavaLangObjectNull) {




                injectionHeader.setInjectionMethod(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * The spinner's selected position is written straight into injectionMode, which is the mirror
     * of executeBindings applying the mode as a position.
     */
    private androidx.databinding.InverseBindingListener mboundView1androidSelectedItemPositionAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of injectionHeader.injectionMode
            //         is injectionHeader.setInjectionMode((int) callbackArg_0)
            int callbackArg_0 = mboundView1.getSelectedItemPosition();
            // injectionHeader
            com.telreren.simple.InjectionHeader injectionHeader = mInjectionHeader;
            // injectionHeader != null
            boolean injectionHeaderJavaLangObjectNull = false;



            injectionHeaderJavaLangObjectNull = (injectionHeader) != (null);
            if (injectionHeaderJavaLangObjectNull) {




                injectionHeader.setInjectionMode(((int) (callbackArg_0)));
            }
        }
    };
    /**
     * Copies the raw header field's value into editableHeader, the same property executeBindings
     * pushes into that field under mask 0x31.
     */
    private androidx.databinding.InverseBindingListener rawHeaderinputValueAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of injectionHeader.editableHeader
            //         is injectionHeader.setEditableHeader((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = com.telreren.simple.CustomEditText.getInputValue(rawHeader);
            // injectionHeader != null
            boolean injectionHeaderJavaLangObjectNull = false;
            // injectionHeader
            com.telreren.simple.InjectionHeader injectionHeader = mInjectionHeader;



            injectionHeaderJavaLangObjectNull = (injectionHeader) != (null);
            if (injectionHeaderJavaLangObjectNull) {




                injectionHeader.setEditableHeader(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): injectionHeader
        flag 1 (0x2L): injectionHeader.injectionMode
        flag 2 (0x4L): injectionHeader.injectionMethod
        flag 3 (0x8L): injectionHeader.injectionHost
        flag 4 (0x10L): injectionHeader.editableHeader
        flag 5 (0x20L): null
    flag mapping end*/
}
