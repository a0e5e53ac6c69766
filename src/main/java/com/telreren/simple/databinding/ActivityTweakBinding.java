/*
 * Gives typed access to the views of the activity_tweak layout and to the PayloadBindingAdapter
 * bound to it. The static inflate and bind methods pass the layout resource to the data-binding
 * library, which creates a concrete subclass and hands every view to the protected constructor.
 * Each view field is final and set once there. The payload variable lives in mPayload and changes
 * only through the subclass's setPayload.
 */
package com.telreren.simple.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.telreren.simple.CustomTextView;
import com.telreren.simple.PayloadBindingAdapter;
import com.telreren.simple.R;
import com.telreren.simple.RadioSelectionView;
import com.telreren.simple.TweakInputView;

/**
 * Abstract because setPayload is left for the concrete binding the library creates.
 */
public abstract class ActivityTweakBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout activityTweak;

  @NonNull
  public final CustomTextView enableOnlineHost;

  @NonNull
  public final CustomTextView enableOnlineHostDescription;

  @NonNull
  public final RelativeLayout enableOnlineHostLayout;

  @NonNull
  public final SwitchCompat enableOnlineHostSwitch;

  @NonNull
  public final CustomTextView enableProxy;

  @NonNull
  public final CustomTextView enableProxyDescription;

  @NonNull
  public final RelativeLayout enableProxyLayout;

  @NonNull
  public final RadioSelectionView hostHeaderMode;

  @NonNull
  public final RadioButton httpType;

  @NonNull
  public final RadioButton httpsType;

  @NonNull
  public final RadioSelectionView injectionMode;

  @NonNull
  public final TweakInputView proxyPortInput;

  @NonNull
  public final TweakInputView proxyServerInput;

  @NonNull
  public final SwitchCompat proxySwitch;

  @NonNull
  public final RadioSelectionView sslHostMode;

  @NonNull
  public final Toolbar tweakToolbar;

  @NonNull
  public final CustomTextView urlProtocol;

  @NonNull
  public final CustomTextView urlProtocolDescription;

  @NonNull
  public final RelativeLayout urlTypeLayout;

  @Bindable
  protected PayloadBindingAdapter mPayload;

  /**
   * _localFieldCount goes unchanged to ViewDataBinding, and each view argument is stored in the
   * field of the same name.
   */
  protected ActivityTweakBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout activityTweak, CustomTextView enableOnlineHost,
      CustomTextView enableOnlineHostDescription, RelativeLayout enableOnlineHostLayout,
      SwitchCompat enableOnlineHostSwitch, CustomTextView enableProxy,
      CustomTextView enableProxyDescription, RelativeLayout enableProxyLayout,
      RadioSelectionView hostHeaderMode, RadioButton httpType, RadioButton httpsType,
      RadioSelectionView injectionMode, TweakInputView proxyPortInput,
      TweakInputView proxyServerInput, SwitchCompat proxySwitch, RadioSelectionView sslHostMode,
      Toolbar tweakToolbar, CustomTextView urlProtocol, CustomTextView urlProtocolDescription,
      RelativeLayout urlTypeLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activityTweak = activityTweak;
    this.enableOnlineHost = enableOnlineHost;
    this.enableOnlineHostDescription = enableOnlineHostDescription;
    this.enableOnlineHostLayout = enableOnlineHostLayout;
    this.enableOnlineHostSwitch = enableOnlineHostSwitch;
    this.enableProxy = enableProxy;
    this.enableProxyDescription = enableProxyDescription;
    this.enableProxyLayout = enableProxyLayout;
    this.hostHeaderMode = hostHeaderMode;
    this.httpType = httpType;
    this.httpsType = httpsType;
    this.injectionMode = injectionMode;
    this.proxyPortInput = proxyPortInput;
    this.proxyServerInput = proxyServerInput;
    this.proxySwitch = proxySwitch;
    this.sslHostMode = sslHostMode;
    this.tweakToolbar = tweakToolbar;
    this.urlProtocol = urlProtocol;
    this.urlProtocolDescription = urlProtocolDescription;
    this.urlTypeLayout = urlTypeLayout;
  }

  public abstract void setPayload(@Nullable PayloadBindingAdapter payload);

  @Nullable
  public PayloadBindingAdapter getPayload() {
    return mPayload;
  }

  @NonNull
  public static ActivityTweakBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component; with attachToRoot false, the root only supplies layout
    // parameters and the view is not added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityTweakBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The component argument goes straight to inflateInternal together with the activity_tweak
    // layout id.
    return ViewDataBinding.<ActivityTweakBinding>inflateInternal(inflater, R.layout.activity_tweak, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityTweakBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller must add the root view itself,
    // for example with setContentView.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityTweakBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Behaves like the three-argument form with a null root and attachToRoot false.
    return ViewDataBinding.<ActivityTweakBinding>inflateInternal(inflater, R.layout.activity_tweak, null, false, component);
  }

  @NonNull
  public static ActivityTweakBinding bind(@NonNull View view) {
    // Binds to a view already inflated from activity_tweak rather than inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityTweakBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind looks up the binding for the activity_tweak layout id, and the cast only holds
    // for a view inflated from that layout.
    return (ActivityTweakBinding)bind(component, view, R.layout.activity_tweak);
  }
}
