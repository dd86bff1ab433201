/*
 * Data binding for the mx_edit_schedule_view layout, exposing its schedule text input, confirm
 * button and time label as fields. Every inflate overload ends in ViewDataBinding.inflateInternal
 * with that layout id. The overloads without a component argument pass DataBindingUtil's default
 * component. The bind overloads wrap a view that is already inflated instead of inflating a new
 * one.
 */
package com.welbefen.kit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.welbefen.kit.R;
import com.welbefen.kit.agenda.MXCopyInterceptEditText;

public abstract class MxEditScheduleViewBinding extends ViewDataBinding {
  @NonNull
  public final MXCopyInterceptEditText etScheduleContent;

  @NonNull
  public final ImageButton ibConfirm;

  @NonNull
  public final TextView tvScheduleTime;

  /**
   * The three view arguments are stored as-is; the concrete subclass supplies them from the views
   * it finds in the inflated hierarchy.
   */
  protected MxEditScheduleViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MXCopyInterceptEditText etScheduleContent, ImageButton ibConfirm, TextView tvScheduleTime) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etScheduleContent = etScheduleContent;
    this.ibConfirm = ibConfirm;
    this.tvScheduleTime = tvScheduleTime;
  }

  @NonNull
  public static MxEditScheduleViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching, so the caller must add the returned root
    // view to a hierarchy itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MxEditScheduleViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<MxEditScheduleViewBinding>inflateInternal(inflater, R.layout.mx_edit_schedule_view, null, false, bindingComponent);
  }

  @NonNull
  public static MxEditScheduleViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MxEditScheduleViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // When attachToRoot is true the inflated view is added to root; when false, root only supplies
    // layout parameters.
    return ViewDataBinding.<MxEditScheduleViewBinding>inflateInternal(inflater, R.layout.mx_edit_schedule_view, root, attachToRoot, bindingComponent);
  }

  public static MxEditScheduleViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MxEditScheduleViewBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // The cast expects the view to have been inflated from mx_edit_schedule_view.
    return (MxEditScheduleViewBinding)bind(bindingComponent, view, R.layout.mx_edit_schedule_view);
  }
}
