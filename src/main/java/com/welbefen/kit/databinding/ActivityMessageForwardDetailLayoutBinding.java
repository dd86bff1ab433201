/*
 * Holds typed references to the seven views of the activity_message_forward_detail_layout
 * resource, together with static bind and inflate factories. Overloads that take no component look
 * up DataBindingUtil's default component and delegate to the deprecated variants. Those variants
 * call ViewDataBinding's bind or inflateInternal with this layout id and cast the result to this
 * type. All view fields are final and annotated non-null. They are assigned once in the protected
 * constructor, in its parameter order.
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
import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarImageButton;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarRelativeLayout;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarTextCompoundDrawableTextView;

public abstract class ActivityMessageForwardDetailLayoutBinding extends ViewDataBinding {
  /**
   * Title bar button. It shares its type with titleLeftButton, so only the constructor's argument
   * position tells the two apart.
   */
  @NonNull
  public final MXThemeTitleBarImageButton btnMore;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final NestedScrollView scrollContent;

  @NonNull
  public final MXThemeTitleBarRelativeLayout title;

  /**
   * Title bar button on the left. It has the same type as btnMore.
   */
  @NonNull
  public final MXThemeTitleBarImageButton titleLeftButton;

  @NonNull
  public final MXThemeTitleBarTextCompoundDrawableTextView titleName;

  @NonNull
  public final MXVariableTextView tvContent;

  /**
   * Parameters are in alphabetical field order, and subclasses must supply the views in exactly
   * this sequence. Swapping the two image buttons would still compile but would swap the fields.
   */
  protected ActivityMessageForwardDetailLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, MXThemeTitleBarImageButton btnMore, RecyclerView recyclerView,
      NestedScrollView scrollContent, MXThemeTitleBarRelativeLayout title,
      MXThemeTitleBarImageButton titleLeftButton, MXThemeTitleBarTextCompoundDrawableTextView titleName,
      MXVariableTextView tvContent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnMore = btnMore;
    this.recyclerView = recyclerView;
    this.scrollContent = scrollContent;
    this.title = title;
    this.titleLeftButton = titleLeftButton;
    this.titleName = titleName;
    this.tvContent = tvContent;
  }

  /**
   * Uses the default component and binds an existing view rather than inflating a new one.
   */
  public static ActivityMessageForwardDetailLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityMessageForwardDetailLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMessageForwardDetailLayoutBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds because the binding returned for this layout id is a subclass of this type.
    return (ActivityMessageForwardDetailLayoutBinding)bind(component, view, R.layout.activity_message_forward_detail_layout);
  }

  @Deprecated
  @NonNull
  public static ActivityMessageForwardDetailLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // With attachToParent true, the root is added to parent. With false, parent only supplies
    // layout params for the root.
    return (ActivityMessageForwardDetailLayoutBinding)inflateInternal(inflater, R.layout.activity_message_forward_detail_layout, parent, attachToParent, component);
  }

  @NonNull
  public static ActivityMessageForwardDetailLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityMessageForwardDetailLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Uses a null parent and false, so the root is inflated without a parent and its layout params
    // are not resolved against one.
    return (ActivityMessageForwardDetailLayoutBinding)inflateInternal(inflater, R.layout.activity_message_forward_detail_layout, null, false, component);
  }
}
