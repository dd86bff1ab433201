/*
 * Exposes the four views of the dialog_message_long_click_options resource as final fields: two
 * ImageViews, a ScrollView and a GridLayout. Instances come from inflating the resource or from
 * binding a view already inflated from it. The overloads without a component argument forward to
 * those that take one, using DataBindingUtil's default component, and the two-argument inflate
 * supplies no parent.
 */
package com.welbefen.kit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.welbefen.kit.R;

public abstract class DialogMessageLongClickOptionsBinding extends ViewDataBinding {
  @NonNull
  public final ImageView bottomArrowView;

  @NonNull
  public final GridLayout optionsLayout;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final ImageView topArrowView;

  protected DialogMessageLongClickOptionsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView bottomArrowView, GridLayout optionsLayout,
      ScrollView scrollView, ImageView topArrowView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomArrowView = bottomArrowView;
    this.optionsLayout = optionsLayout;
    this.scrollView = scrollView;
    this.topArrowView = topArrowView;
  }

  public static DialogMessageLongClickOptionsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogMessageLongClickOptionsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast is needed because ViewDataBinding.bind returns the base binding type.
    return (DialogMessageLongClickOptionsBinding)bind(component, view, R.layout.dialog_message_long_click_options);
  }

  @NonNull
  public static DialogMessageLongClickOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogMessageLongClickOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root may be null; with attachToRoot true the inflated view is also added to it.
    return ViewDataBinding.<DialogMessageLongClickOptionsBinding>inflateInternal(inflater, R.layout.dialog_message_long_click_options, root, attachToRoot, component);
  }

  @NonNull
  public static DialogMessageLongClickOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogMessageLongClickOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false leave the inflated root unattached and without container layout
    // parameters.
    return ViewDataBinding.<DialogMessageLongClickOptionsBinding>inflateInternal(inflater, R.layout.dialog_message_long_click_options, null, false, component);
  }
}
