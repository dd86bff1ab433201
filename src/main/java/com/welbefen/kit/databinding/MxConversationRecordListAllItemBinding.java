/*
 * Exposes the four views with ids in the mx_conversation_record_list_all_item layout: an avatar
 * image and text views for content, name and time. The inflate overloads create that layout. The
 * bind overloads wrap a view already inflated from it. The single-component-free overloads
 * delegate to deprecated ones, supplying DataBindingUtil's default component. A subclass provides
 * the view instances through the protected constructor.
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
 * Binding of layout/mx_conversation_record_list_all_item: the views with ids, in field-name order.
 */
public abstract class MxConversationRecordListAllItemBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView avatarImg;

  @NonNull
  public final android.widget.TextView contentText;

  @NonNull
  public final android.widget.TextView nameText;

  @NonNull
  public final android.widget.TextView timeText;

  /**
   * Subclasses pass the views in the same order as the fields: avatar, content, name, time.
   */
  protected MxConversationRecordListAllItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageView avatarImg, android.widget.TextView contentText, android.widget.TextView nameText, android.widget.TextView timeText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avatarImg = avatarImg;
    this.contentText = contentText;
    this.nameText = nameText;
    this.timeText = timeText;
  }

  @NonNull
  public static MxConversationRecordListAllItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MxConversationRecordListAllItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // attachToRoot true adds the view to root. false returns it detached but sized with root's
    // layout parameters when root is not null.
    return ViewDataBinding.<MxConversationRecordListAllItemBinding>inflateInternal(inflater, R.layout.mx_conversation_record_list_all_item, root, attachToRoot, component);
  }

  @NonNull
  public static MxConversationRecordListAllItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MxConversationRecordListAllItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Null root and false: the view is returned unattached and without parent layout parameters.
    return ViewDataBinding.<MxConversationRecordListAllItemBinding>inflateInternal(inflater, R.layout.mx_conversation_record_list_all_item, null, false, component);
  }

  public static MxConversationRecordListAllItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MxConversationRecordListAllItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be inflated from this layout, or the binding DataBindingUtil returns will not
    // be this type.
    return (MxConversationRecordListAllItemBinding)bind(component, view, R.layout.mx_conversation_record_list_all_item);
  }
}
