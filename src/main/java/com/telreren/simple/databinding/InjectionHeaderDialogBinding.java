/*
 * Declares the views and the injectionHeader variable for the injection_header_dialog layout,
 * along with the static ways to obtain a binding for it. The inflate methods build new views from
 * that layout, while bind wraps views already inflated. The variants without a component pass
 * DataBindingUtil's default component. Storing the variable is left to a subclass through the
 * abstract setter.
 */
package com.telreren.simple.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.telreren.simple.CustomEditText;

public abstract class InjectionHeaderDialogBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout injectionHeaderDialogView;

  @NonNull
  public final CustomEditText injectionHost;

  @NonNull
  public final CustomEditText injectionMethod;

  @NonNull
  public final CustomEditText rawHeader;

  @NonNull
  public final LinearLayout rawHeaderLayout;

  @NonNull
  public final LinearLayout splitHeaderLayout;

  /**
   * Returned by getInjectionHeader; stays null until something assigns it.
   */
  @Bindable
  protected com.telreren.simple.InjectionHeader mInjectionHeader;

  /**
   * The views arrive already resolved from the layout, and _localFieldCount goes straight to
   * ViewDataBinding as the number of observable slots.
   */
  protected InjectionHeaderDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout injectionHeaderDialogView, CustomEditText injectionHost,
      CustomEditText injectionMethod, CustomEditText rawHeader, LinearLayout rawHeaderLayout,
      LinearLayout splitHeaderLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.injectionHeaderDialogView = injectionHeaderDialogView;
    this.injectionHost = injectionHost;
    this.injectionMethod = injectionMethod;
    this.rawHeader = rawHeader;
    this.rawHeaderLayout = rawHeaderLayout;
    this.splitHeaderLayout = splitHeaderLayout;
  }

  public abstract void setInjectionHeader(@Nullable com.telreren.simple.InjectionHeader injectionHeader);

  @Nullable
  public com.telreren.simple.InjectionHeader getInjectionHeader() {
    return mInjectionHeader;
  }

  @NonNull
  public static InjectionHeaderDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true and a non-null root, the inflated layout is added to root, as with
    // LayoutInflater.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static InjectionHeaderDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // The layout id tells ViewDataBinding which binding to build for the inflated views.
    return ViewDataBinding.<InjectionHeaderDialogBinding>inflateInternal(inflater, com.telreren.simple.R.layout.injection_header_dialog, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static InjectionHeaderDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static InjectionHeaderDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // No parent is given, so the layout is inflated detached and never attached to a parent.
    return ViewDataBinding.<InjectionHeaderDialogBinding>inflateInternal(inflater, com.telreren.simple.R.layout.injection_header_dialog, null, false, bindingComponent);
  }

  @NonNull
  public static InjectionHeaderDialogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static InjectionHeaderDialogBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The cast expects view to be the root of an injection_header_dialog layout; the layout id is
    // what selects the binding class.
    return (InjectionHeaderDialogBinding)bind(bindingComponent, view, com.telreren.simple.R.layout.injection_header_dialog);
  }
}
