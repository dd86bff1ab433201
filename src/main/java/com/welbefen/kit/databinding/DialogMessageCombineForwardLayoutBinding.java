/*
 * Holds typed references to the eighteen views of the dialog_message_combine_forward_layout
 * resource, so callers reach them as final fields instead of looking each one up by id. Callers
 * get an instance either by inflating the resource through one of the inflate overloads or by
 * wrapping an already inflated view with bind. Every overload without a component argument
 * forwards to its twin, passing DataBindingUtil's default component. The subclass in this package
 * locates the views and passes them to the protected constructor, which only stores them once
 * ViewDataBinding has recorded the root.
 */
package com.welbefen.kit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.kit.R;
import com.welbefen.kit.emoji.EmojiPanel;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.ui.widget.skin.MXThemeTextView;

/**
 * Abstract because instances are not built by calling a constructor here; bind and inflate obtain
 * them through ViewDataBinding from the layout id.
 */
public abstract class DialogMessageCombineForwardLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ImageView avatarExpandArrow;

  @NonNull
  public final ConstraintLayout clConversationInfoLayout;

  @NonNull
  public final View dividerLine;

  /**
   * Typed as the kit's ConversationEditText, so the cast in the subclass fails if the layout
   * declares a different widget under this id.
   */
  @NonNull
  public final ConversationEditText etMessageInput;

  @NonNull
  public final FrameLayout flIconContainer;

  @NonNull
  public final ImageView forwardArrow;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final LinearLayout llActionButton;

  @NonNull
  public final LinearLayout llForwardContent;

  @NonNull
  public final EmojiPanel messageSmileyPanel;

  /**
   * A RecyclerView, so it shows nothing until a caller gives it an adapter and a layout manager.
   */
  @NonNull
  public final RecyclerView multiSelectAvatarLayout;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final ImageButton smileBtn;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final MXThemeTextView tvConfirm;

  @NonNull
  public final SpannableTextView tvForwardContent;

  @NonNull
  public final MXVariableTextView tvReceiverName;

  @NonNull
  public final MXVariableTextView tvSendTo;

  protected DialogMessageCombineForwardLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView avatarExpandArrow, ConstraintLayout clConversationInfoLayout,
      View dividerLine, ConversationEditText etMessageInput, FrameLayout flIconContainer,
      ImageView forwardArrow, ImageView ivAvatar, LinearLayout llActionButton,
      LinearLayout llForwardContent, EmojiPanel messageSmileyPanel,
      RecyclerView multiSelectAvatarLayout, ScrollView scrollView, ImageButton smileBtn,
      TextView tvCancel, MXThemeTextView tvConfirm, SpannableTextView tvForwardContent,
      MXVariableTextView tvReceiverName, MXVariableTextView tvSendTo) {
    // The parent records the root view, which getRoot later returns, before any field is assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.avatarExpandArrow = avatarExpandArrow;
    this.clConversationInfoLayout = clConversationInfoLayout;
    this.dividerLine = dividerLine;
    this.etMessageInput = etMessageInput;
    this.flIconContainer = flIconContainer;
    this.forwardArrow = forwardArrow;
    this.ivAvatar = ivAvatar;
    this.llActionButton = llActionButton;
    this.llForwardContent = llForwardContent;
    this.messageSmileyPanel = messageSmileyPanel;
    this.multiSelectAvatarLayout = multiSelectAvatarLayout;
    this.scrollView = scrollView;
    this.smileBtn = smileBtn;
    this.tvCancel = tvCancel;
    this.tvConfirm = tvConfirm;
    this.tvForwardContent = tvForwardContent;
    this.tvReceiverName = tvReceiverName;
    this.tvSendTo = tvSendTo;
  }

  /**
   * Wraps a view already inflated from this layout; the default component is null unless the app
   * set one through DataBindingUtil.
   */
  public static DialogMessageCombineForwardLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast is needed because ViewDataBinding.bind is declared to return the base binding type.
   */
  @Deprecated
  public static DialogMessageCombineForwardLayoutBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (DialogMessageCombineForwardLayoutBinding)bind(component, view, R.layout.dialog_message_combine_forward_layout);
  }

  /**
   * With attachToRoot false, root only supplies layout parameters and the caller must add the view
   * itself; with true the inflated layout is added to root.
   */
  @NonNull
  public static DialogMessageCombineForwardLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogMessageCombineForwardLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogMessageCombineForwardLayoutBinding>inflateInternal(inflater, R.layout.dialog_message_combine_forward_layout, root, attachToRoot, component);
  }

  @NonNull
  public static DialogMessageCombineForwardLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogMessageCombineForwardLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false leave the inflated root detached and without layout parameters from
    // any container.
    return ViewDataBinding.<DialogMessageCombineForwardLayoutBinding>inflateInternal(inflater, R.layout.dialog_message_combine_forward_layout, null, false, component);
  }
}
