/*
 * Exposes the six id-bearing views of layout mx_conversation_record_list_link_item as public final
 * fields and provides the static inflate and bind entry points. Inflation runs through
 * ViewDataBinding.inflateInternal and wrapping an existing tree runs through ViewDataBinding.bind,
 * both keyed by R.layout.mx_conversation_record_list_link_item. Overloads without a component fall
 * back to DataBindingUtil.getDefaultComponent(). The concrete subclass passes the views in
 * constructor order, and descText is typed as the kit's SpannableTextView rather than a plain
 * TextView.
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
 * Binding of layout/mx_conversation_record_list_link_item: the views with ids, in field-name order.
 */
public abstract class MxConversationRecordListLinkItemBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView avatarImg;

  @NonNull
  public final com.welbefen.kit.internal.common.view.SpannableTextView descText;

  @NonNull
  public final android.widget.ImageView graphThumb;

  @NonNull
  public final android.widget.TextView senderNameText;

  @NonNull
  public final android.widget.TextView timeText;

  @NonNull
  public final android.widget.TextView titleText;

  /**
   * The argument order must match the subclass's casts of slots 1 to 6. Swapping two TextView
   * arguments compiles but puts the wrong views in the fields.
   */
  protected MxConversationRecordListLinkItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageView avatarImg, com.welbefen.kit.internal.common.view.SpannableTextView descText, android.widget.ImageView graphThumb, android.widget.TextView senderNameText, android.widget.TextView timeText, android.widget.TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avatarImg = avatarImg;
    this.descText = descText;
    this.graphThumb = graphThumb;
    this.senderNameText = senderNameText;
    this.timeText = timeText;
    this.titleText = titleText;
  }

  @NonNull
  public static MxConversationRecordListLinkItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Delegates with the default component. attachToRoot decides whether the tree joins root or
    // root only provides layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MxConversationRecordListLinkItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Both inflate paths end here with the same layout id. Only parent, attach flag and component
    // differ.
    return ViewDataBinding.<MxConversationRecordListLinkItemBinding>inflateInternal(inflater, R.layout.mx_conversation_record_list_link_item, root, attachToRoot, component);
  }

  @NonNull
  public static MxConversationRecordListLinkItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so layout parameters from a container are not applied to the inflated
    // root.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MxConversationRecordListLinkItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<MxConversationRecordListLinkItemBinding>inflateInternal(inflater, R.layout.mx_conversation_record_list_link_item, null, false, component);
  }

  /**
   * The view must be the root of a tree inflated from this layout. The result is cast to this type
   * in the overload below.
   */
  public static MxConversationRecordListLinkItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MxConversationRecordListLinkItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (MxConversationRecordListLinkItemBinding)bind(component, view, R.layout.mx_conversation_record_list_link_item);
  }
}
