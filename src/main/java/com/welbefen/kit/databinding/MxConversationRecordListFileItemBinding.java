/*
 * Holds typed handles to the five id-bearing views of layout mx_conversation_record_list_file_item
 * and offers static ways to obtain them. The inflate methods build a new view tree from the
 * layout, and bind wraps a tree that already exists. Every overload ends in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with
 * R.layout.mx_conversation_record_list_file_item. The overloads that take no component pass
 * DataBindingUtil.getDefaultComponent(). A concrete subclass supplies the views in the
 * constructor's argument order, and the final fields keep them for the binding's life.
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
 * Binding of layout/mx_conversation_record_list_file_item: the views with ids, in field-name order.
 */
public abstract class MxConversationRecordListFileItemBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView avatarImg;

  @NonNull
  public final android.widget.TextView nameText;

  @NonNull
  public final android.widget.TextView senderNameText;

  @NonNull
  public final android.widget.TextView sizeText;

  @NonNull
  public final android.widget.TextView timeText;

  /**
   * _localFieldCount is the number of observed fields the base class tracks, and the subclass
   * passes 0. Each view is stored exactly as passed, so its argument position must match the field
   * it lands in.
   */
  protected MxConversationRecordListFileItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageView avatarImg, android.widget.TextView nameText, android.widget.TextView senderNameText, android.widget.TextView sizeText, android.widget.TextView timeText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avatarImg = avatarImg;
    this.nameText = nameText;
    this.senderNameText = senderNameText;
    this.sizeText = sizeText;
    this.timeText = timeText;
  }

  @NonNull
  public static MxConversationRecordListFileItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // When attachToRoot is true, the new tree is added to root. When it is false, root only
    // supplies layout parameters, as with LayoutInflater.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MxConversationRecordListFileItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout id through DataBindingUtil and returns the binding
    // created for that layout.
    return ViewDataBinding.<MxConversationRecordListFileItemBinding>inflateInternal(inflater, R.layout.mx_conversation_record_list_file_item, root, attachToRoot, component);
  }

  @NonNull
  public static MxConversationRecordListFileItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root view's layout parameters stay unresolved until it is
    // added to a container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MxConversationRecordListFileItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<MxConversationRecordListFileItemBinding>inflateInternal(inflater, R.layout.mx_conversation_record_list_file_item, null, false, component);
  }

  /**
   * The view must come from this layout. The cast in the two-argument form relies on the binding
   * returned for R.layout.mx_conversation_record_list_file_item.
   */
  public static MxConversationRecordListFileItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MxConversationRecordListFileItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (MxConversationRecordListFileItemBinding)bind(component, view, R.layout.mx_conversation_record_list_file_item);
  }
}
