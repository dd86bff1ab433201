/*
 * Gives typed access to the five LinearLayouts that carry ids in layout
 * mx_dialog_fragment_date_choise and provides static factories. inflate creates the tree from the
 * layout, and bind wraps a tree created elsewhere. Every overload ends in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with
 * R.layout.mx_dialog_fragment_date_choise. Calls without a component use
 * DataBindingUtil.getDefaultComponent(). The concrete subclass fills the final fields through the
 * protected constructor in a fixed argument order.
 */
package com.welbefen.kit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.welbefen.kit.R;

/**
 * Binding of layout/mx_dialog_fragment_date_choise: the views with ids, in field-name order.
 */
public abstract class MxDialogFragmentDateChoiseBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.LinearLayout llClearTime;

  @NonNull
  public final android.widget.LinearLayout llNextMonday;

  @NonNull
  public final android.widget.LinearLayout llSelectTime;

  @NonNull
  public final android.widget.LinearLayout llToday;

  @NonNull
  public final android.widget.LinearLayout llTomorrow;

  /**
   * Receives slots 1 to 5 from the subclass in this order. All five are LinearLayouts, so a
   * swapped argument would not fail but would store the wrong row.
   */
  protected MxDialogFragmentDateChoiseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.LinearLayout llClearTime, android.widget.LinearLayout llNextMonday, android.widget.LinearLayout llSelectTime, android.widget.LinearLayout llToday, android.widget.LinearLayout llTomorrow) {
    super(_bindingComponent, _root, _localFieldCount);
    this.llClearTime = llClearTime;
    this.llNextMonday = llNextMonday;
    this.llSelectTime = llSelectTime;
    this.llToday = llToday;
    this.llTomorrow = llTomorrow;
  }

  @NonNull
  public static MxDialogFragmentDateChoiseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Adds the default component. With attachToRoot false, root only supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MxDialogFragmentDateChoiseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.mx_dialog_fragment_date_choise with the given parent, attach flag and
    // component, then returns the binding typed as this class.
    return ViewDataBinding.<MxDialogFragmentDateChoiseBinding>inflateInternal(inflater, R.layout.mx_dialog_fragment_date_choise, root, attachToRoot, component);
  }

  @NonNull
  public static MxDialogFragmentDateChoiseBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so nothing is attached and no container layout parameters apply.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MxDialogFragmentDateChoiseBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<MxDialogFragmentDateChoiseBinding>inflateInternal(inflater, R.layout.mx_dialog_fragment_date_choise, null, false, component);
  }

  /**
   * Requires a view from this layout. The component overload below casts the result to this type.
   */
  public static MxDialogFragmentDateChoiseBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MxDialogFragmentDateChoiseBinding bind(@NonNull View view, @Nullable Object component) {
    return (MxDialogFragmentDateChoiseBinding)bind(component, view, R.layout.mx_dialog_fragment_date_choise);
  }
}
