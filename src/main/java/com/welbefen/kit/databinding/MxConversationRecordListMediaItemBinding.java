/*
 * Wraps layout mx_conversation_record_list_media_item with two typed handles, an ImageView and a
 * plain View named videoMask. The static methods reach the same result: inflate creates a fresh
 * tree and bind adopts an existing one. Each overload ends in ViewDataBinding.inflateInternal or
 * ViewDataBinding.bind with R.layout.mx_conversation_record_list_media_item, and the default
 * component is filled in when none is given. The concrete subclass fills both final fields through
 * the protected constructor.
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
 * Binding of layout/mx_conversation_record_list_media_item: the views with ids, in field-name order.
 */
public abstract class MxConversationRecordListMediaItemBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView imageView;

  @NonNull
  public final android.view.View videoMask;

  /**
   * The subclass passes slot 1 as imageView and slot 2 as videoMask. Reordering these parameters
   * would mismatch those casts.
   */
  protected MxConversationRecordListMediaItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageView imageView, android.view.View videoMask) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView = imageView;
    this.videoMask = videoMask;
  }

  @NonNull
  public static MxConversationRecordListMediaItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses DataBindingUtil.getDefaultComponent() and keeps the caller's choice of parent and
    // attach mode.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MxConversationRecordListMediaItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<MxConversationRecordListMediaItemBinding>inflateInternal(inflater, R.layout.mx_conversation_record_list_media_item, root, attachToRoot, component);
  }

  @NonNull
  public static MxConversationRecordListMediaItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflated root is not attached and gets no container layout
    // parameters.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MxConversationRecordListMediaItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<MxConversationRecordListMediaItemBinding>inflateInternal(inflater, R.layout.mx_conversation_record_list_media_item, null, false, component);
  }

  /**
   * Expects a view inflated from this layout. The cast in the overload below assumes the binding
   * found is of this type.
   */
  public static MxConversationRecordListMediaItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MxConversationRecordListMediaItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (MxConversationRecordListMediaItemBinding)bind(component, view, R.layout.mx_conversation_record_list_media_item);
  }
}
