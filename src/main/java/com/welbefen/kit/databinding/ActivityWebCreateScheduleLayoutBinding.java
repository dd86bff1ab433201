/*
 * Holds typed references to the five views of the activity_web_create_schedule_layout resource and
 * offers static factories to bind or inflate it. The overloads without a component fetch
 * DataBindingUtil's default component and forward to their deprecated counterparts. Those call
 * ViewDataBinding's bind or inflateInternal with this layout id and cast the result back. Fields
 * are assigned once in the protected constructor and stay fixed for the life of the binding.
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

public abstract class ActivityWebCreateScheduleLayoutBinding extends ViewDataBinding {
  @NonNull
  public final MXEditScheduleView editScheduleContent;

  /**
   * Title bar button. It has the same type as ibEdit, so the two are told apart only by their
   * position in the constructor.
   */
  @NonNull
  public final MXThemeTitleBarImageButton ibClose;

  @NonNull
  public final MXThemeTitleBarImageButton ibEdit;

  @NonNull
  public final MXThemeTitleBarRelativeLayout titleBar;

  @NonNull
  public final NestedScrollView translucentLayout;

  /**
   * Subclasses must pass views in this parameter order. ibClose and ibEdit share a type, so
   * exchanging them compiles but binds the wrong buttons.
   */
  protected ActivityWebCreateScheduleLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, MXEditScheduleView editScheduleContent,
      MXThemeTitleBarImageButton ibClose, MXThemeTitleBarImageButton ibEdit,
      MXThemeTitleBarRelativeLayout titleBar, NestedScrollView translucentLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.editScheduleContent = editScheduleContent;
    this.ibClose = ibClose;
    this.ibEdit = ibEdit;
    this.titleBar = titleBar;
    this.translucentLayout = translucentLayout;
  }

  /**
   * Binds an already inflated view using the default component.
   */
  public static ActivityWebCreateScheduleLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityWebCreateScheduleLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityWebCreateScheduleLayoutBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds because the binding returned for this layout id is a subclass of this type.
    return (ActivityWebCreateScheduleLayoutBinding)bind(component, view, R.layout.activity_web_create_schedule_layout);
  }

  @Deprecated
  @NonNull
  public static ActivityWebCreateScheduleLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // If attachToParent is true, the root is added to parent. Otherwise parent only supplies
    // layout params.
    return (ActivityWebCreateScheduleLayoutBinding)inflateInternal(inflater, R.layout.activity_web_create_schedule_layout, parent, attachToParent, component);
  }

  @NonNull
  public static ActivityWebCreateScheduleLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityWebCreateScheduleLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Uses a null parent and false, so the root stays detached and its XML layout params are not
    // resolved against a parent.
    return (ActivityWebCreateScheduleLayoutBinding)inflateInternal(inflater, R.layout.activity_web_create_schedule_layout, null, false, component);
  }
}
