/*
 * Exposes the five views with ids in the conversation-record fragment layout as final fields, and
 * offers static factories for getting an instance. The inflate overloads inflate
 * R.layout.mx_conversation_record_all_fragment. The bind overloads wrap a view already inflated
 * from that layout. Overloads without a component argument pass DataBindingUtil's default
 * component on to the deprecated overloads that take one.
 * MxConversationRecordAllFragmentBindingImpl fills the fields from the bindings array it maps out
 * of the view tree.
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
 * Binding of layout/mx_conversation_record_all_fragment: the views with ids, in field-name order.
 */
public abstract class MxConversationRecordAllFragmentBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView clearSearchBtn;

  @NonNull
  public final com.welbefen.kit.internal.im.record.ConversationRecordQueryConditionView dateSelectView;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView recyclerView;

  @NonNull
  public final android.widget.EditText searchEdit;

  @NonNull
  public final com.welbefen.kit.internal.im.record.ConversationRecordQueryConditionView userSelectView;

  /**
   * Only subclasses call this. _localFieldCount is the number of observed fields, and the shown
   * subclass passes 0.
   */
  protected MxConversationRecordAllFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageView clearSearchBtn, com.welbefen.kit.internal.im.record.ConversationRecordQueryConditionView dateSelectView, androidx.recyclerview.widget.RecyclerView recyclerView, android.widget.EditText searchEdit, com.welbefen.kit.internal.im.record.ConversationRecordQueryConditionView userSelectView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clearSearchBtn = clearSearchBtn;
    this.dateSelectView = dateSelectView;
    this.recyclerView = recyclerView;
    this.searchEdit = searchEdit;
    this.userSelectView = userSelectView;
  }

  @NonNull
  public static MxConversationRecordAllFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Passes the default component so callers need not supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MxConversationRecordAllFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated view is added to root. With a null root the layout's own
    // root parameters are not applied from a parent.
    return ViewDataBinding.<MxConversationRecordAllFragmentBinding>inflateInternal(inflater, R.layout.mx_conversation_record_all_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static MxConversationRecordAllFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MxConversationRecordAllFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Same as the four-argument form with a null root and attachToRoot false, so the returned view
    // is not attached to any parent.
    return ViewDataBinding.<MxConversationRecordAllFragmentBinding>inflateInternal(inflater, R.layout.mx_conversation_record_all_fragment, null, false, component);
  }

  public static MxConversationRecordAllFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MxConversationRecordAllFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must have been inflated from this layout. The cast depends on DataBindingUtil
    // returning the binding registered for that layout id.
    return (MxConversationRecordAllFragmentBinding)bind(component, view, R.layout.mx_conversation_record_all_fragment);
  }
}
