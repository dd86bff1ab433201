/*
 * Exposes the three id-bearing views of layout mx_conversation_search_chat_record_layout: a
 * Material TabLayout and two plain Views. The static entry points either inflate the layout or
 * bind an already inflated tree. Every overload ends in ViewDataBinding.inflateInternal or
 * ViewDataBinding.bind with R.layout.mx_conversation_search_chat_record_layout, and
 * DataBindingUtil.getDefaultComponent() is passed where the caller gives no component. The
 * concrete subclass supplies the views through the protected constructor.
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
 * Binding of layout/mx_conversation_search_chat_record_layout: the views with ids, in field-name order.
 */
public abstract class MxConversationSearchChatRecordLayoutBinding extends ViewDataBinding {
  @NonNull
  public final android.view.View systemTitle;

  @NonNull
  public final com.google.android.material.tabs.TabLayout tabLayout;

  @NonNull
  public final android.view.View waterView;

  /**
   * The subclass hands in slots 1, 2 and 3 as systemTitle, tabLayout and waterView, so the
   * parameter order must stay in step with those casts.
   */
  protected MxConversationSearchChatRecordLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.view.View systemTitle, com.google.android.material.tabs.TabLayout tabLayout, android.view.View waterView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.systemTitle = systemTitle;
    this.tabLayout = tabLayout;
    this.waterView = waterView;
  }

  @NonNull
  public static MxConversationSearchChatRecordLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Forwards with the default component. Whether the tree joins root depends on attachToRoot.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MxConversationSearchChatRecordLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Creates the tree from R.layout.mx_conversation_search_chat_record_layout and returns its
    // binding typed as this class.
    return ViewDataBinding.<MxConversationSearchChatRecordLayoutBinding>inflateInternal(inflater, R.layout.mx_conversation_search_chat_record_layout, root, attachToRoot, component);
  }

  @NonNull
  public static MxConversationSearchChatRecordLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the new root is left unattached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MxConversationSearchChatRecordLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<MxConversationSearchChatRecordLayoutBinding>inflateInternal(inflater, R.layout.mx_conversation_search_chat_record_layout, null, false, component);
  }

  /**
   * The view must belong to this layout. The overload below casts the found binding to this type.
   */
  public static MxConversationSearchChatRecordLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MxConversationSearchChatRecordLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    return (MxConversationSearchChatRecordLayoutBinding)bind(component, view, R.layout.mx_conversation_search_chat_record_layout);
  }
}
