/*
 * Holds typed references to the views of the activity_create_schedule_layout resource and offers
 * static factories that produce them. Each overload without a component argument fetches
 * DataBindingUtil's default component and passes it to the matching deprecated overload. That
 * overload asks ViewDataBinding either to bind a view that is already inflated or to inflate the
 * layout, and then casts the result back to this type. The four view fields are set once, through
 * the protected constructor, and never change afterwards.
 */
package com.welbefen.kit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.welbefen.kit.R;
import com.welbefen.kit.agenda.MXEditScheduleView;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarImageButton;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarRelativeLayout;

public abstract class ActivityCreateScheduleLayoutBinding extends ViewDataBinding {
  @NonNull
  public final MXEditScheduleView editScheduleContent;

  @NonNull
  public final MXThemeTitleBarImageButton ibBack;

  @NonNull
  public final MXThemeTitleBarRelativeLayout titleBar;

  @NonNull
  public final NestedScrollView translucentLayout;

  /**
   * Subclasses pass in views they have already located in the inflated hierarchy. _localFieldCount
   * tells the base class how many observable fields it must track.
   */
  protected ActivityCreateScheduleLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, MXEditScheduleView editScheduleContent,
      MXThemeTitleBarImageButton ibBack, MXThemeTitleBarRelativeLayout titleBar,
      NestedScrollView translucentLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.editScheduleContent = editScheduleContent;
    this.ibBack = ibBack;
    this.titleBar = titleBar;
    this.translucentLayout = translucentLayout;
  }

  /**
   * Binds to a view that already holds this layout instead of inflating a new copy.
   */
  public static ActivityCreateScheduleLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityCreateScheduleLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCreateScheduleLayoutBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds because the binding returned for this layout id is a subclass of this type.
    return (ActivityCreateScheduleLayoutBinding)bind(component, view, R.layout.activity_create_schedule_layout);
  }

  @Deprecated
  @NonNull
  public static ActivityCreateScheduleLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // With attachToParent true, the inflated root is added to parent. With false, parent only
    // supplies layout params for the root.
    return (ActivityCreateScheduleLayoutBinding)inflateInternal(inflater, R.layout.activity_create_schedule_layout, parent, attachToParent, component);
  }

  @NonNull
  public static ActivityCreateScheduleLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityCreateScheduleLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the root is inflated detached and the XML layout params
    // of its root are not resolved against any parent.
    return (ActivityCreateScheduleLayoutBinding)inflateInternal(inflater, R.layout.activity_create_schedule_layout, null, false, component);
  }
}
