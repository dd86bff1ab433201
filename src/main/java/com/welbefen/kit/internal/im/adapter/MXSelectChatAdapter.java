/*
 * Binds existing conversations into rows for selection. Each row shows an avatar, loaded with the
 * current identity id or set to a default. The name is the conversation name, or the interlocutor
 * name when that is empty; a missing interlocutor name is computed and saved to ChatDatabase the
 * first time. Tags come from ChatMessageUtils. When showSelectIcon is on, the selection indicator
 * is made invisible for listed groups or disabled peers (unless hideSelected), or else drawn
 * checked or normal according to MXSelectChatActivity.findConversation.
 */
package com.welbefen.kit.internal.im.adapter;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.im.MXSelectChatActivity;
import com.welbefen.kit.utils.ThemeUtils;

import java.util.List;

import unnamed.ChatDatabase;
import unnamed.ChatMessageUtils;
import unnamed.EmojiUtils;
import unnamed.ImageUtil;

/**
 * 选择已有会话适配器
 */
public class MXSelectChatAdapter
    extends BaseQuickAdapter<Conversation, MXSelectChatAdapter.SelectViewHolder> {
  /**
   * Set only in the constructor; when false, convert returns before any selection logic runs.
   */
  private boolean showSelectIcon;

  /**
   * Holds the caller's list itself, not a copy, so later changes to it show on the next bind;
   * selectedIds holds group conversation ids as strings.
   */
  private List<String> selectedIds;
  /**
   * Holds the user ids of one-to-one peers whose conversations cannot be picked; it is kept by
   * reference like selectedIds.
   */
  private List<String> disabledIds;

  /**
   * When true, the selectedIds and disabledIds checks are skipped and every row shows a selectable
   * indicator.
   */
  private boolean hideSelected;

  /**
   * Read once at construction and left at 0 when there is no current user or identity; later
   * identity changes are not picked up by this adapter.
   */
  private int currentIdentityId;

  public MXSelectChatAdapter(@Nullable List<Conversation> data, boolean showSelectIcon) {
    super(R.layout.mx_select_chat_item_layout, data);
    this.showSelectIcon = showSelectIcon;

    UserAccount user = MXCacheManager.getInstance().getCurrentUser();
    if (user != null && user.getCurrentIdentity() != null) {
      currentIdentityId = user.getCurrentIdentity().getId();
    }
  }

  /**
   * 已经选中的Id列表
   */
  public void setSelectedIds(List<String> selectedIds) {
    this.selectedIds = selectedIds;
  }

  public void setHideSelected(boolean hideSelected) {
    this.hideSelected = hideSelected;
  }

  /**
   * 设置需要disable的userId
   */
  public void setDisabledIds(List<String> disabledIds) {
    this.disabledIds = disabledIds;
  }

  @Override
  protected void convert(SelectViewHolder helper, Conversation item) {
    if (item == null) {
      return;
    }
    if (!TextUtils.isEmpty(item.getDisplayAvatarUrl())) {
      ImageUtil.loadImageWithUid(helper.avatarView, item.getDisplayAvatarUrl(), currentIdentityId);
    } else {
      helper.avatarView.setImageResource(R.drawable.mx_default_icon_avatar);
    }
    if (!TextUtils.isEmpty(item.getConversation_name())) {
      helper.nameView.setText(EmojiUtils.getEmojiText(getContext(), item.getConversation_name(),
          helper.nameView.getTextSize()));
    } else {
      // The interlocutor name is filled in on the conversation object and saved to the database,
      // so later binds find it set and skip this work.
      if (TextUtils.isEmpty(item.getInterlocutor_user_name())) {
        item.convertInterlocutor_user_name(getContext());
        ChatDatabase.getInstance(getContext()).updateInterlocutorNames(item);
      }
      helper.nameView.setText(EmojiUtils.getEmojiText(getContext(), item.getInterlocutor_user_name(),
          helper.nameView.getTextSize()));
    }
    // Runs for every row before the selection checks, so the tags show even when the indicator is
    // hidden.
    ChatMessageUtils.bindConversationTags(getContext(), item, helper.nameView, helper.flagView,
        helper.deptFlagView, 165);
    // Returning here skips all the selection state below.
    if (showSelectIcon == false) {
      helper.selectIconView.setVisibility(View.GONE);
      return;
    } else {
      helper.selectIconView.setVisibility(View.VISIBLE);
    }

    // Only one-to-one conversations get a peer id; for groups it stays null, so the disabledIds
    // check applies only to one-to-one rows.
    String otherUserId = null;
    if (!item.isMultiUser()) {
      otherUserId = ChatMessageUtils.getOtherUserId(item.getInterlocutor_user_ids(),
          item.getCurrent_user_id());
    }
    if (!hideSelected) {
      // The numeric conversation id is turned into a string to match the list, so id 42 matches
      // the entry "42".
      if (item.isMultiUser() && selectedIds != null && selectedIds.contains(
          String.valueOf(item.getConversation_id()))) {
        // INVISIBLE keeps the indicator's space so names stay aligned with selectable rows.
        helper.selectIconView.setVisibility(View.INVISIBLE);
        return;
      } else if (!item.isMultiUser() && disabledIds != null && disabledIds.contains(otherUserId)) {
        helper.selectIconView.setVisibility(View.INVISIBLE);
        return;
      }
    }
    // This is set again because a recycled holder may have been made INVISIBLE for an earlier
    // conversation.
    helper.selectIconView.setVisibility(View.VISIBLE);
    // The checked state is looked up on each bind instead of stored here, so rebinding rows after
    // the selection changes updates the indicator.
    if (MXSelectChatActivity.findConversation(404, item.getConversation_id(), currentIdentityId) != null) {
      Drawable drawable =
          getContext().getResources().getDrawable(R.drawable.mx_icon_forwardmsg_checked).mutate();
      drawable.mutate()
          .setColorFilter(ThemeUtils.currentColor(getContext()), PorterDuff.Mode.SRC_IN);
      // The checked drawable is tinted with the current theme color by SRC_IN; unchecked rows use
      // the plain resource.
      helper.selectIconView.setBackground(drawable);
    } else {
      helper.selectIconView.setBackgroundResource(R.drawable.mx_icon_forwardmsg_normal);
    }
  }

  /**
   * Caches the indicator, avatar, name and both tag views for each inflated row.
   */
  static class SelectViewHolder extends BaseViewHolder {
    ImageView selectIconView;
    ImageView avatarView;
    TextView nameView;
    TextView flagView;
    TextView deptFlagView;

    public SelectViewHolder(View view) {
      super(view);
      selectIconView = (ImageView) view.findViewById(R.id.selectIcon);
      avatarView = (ImageView) view.findViewById(R.id.conversation_avatar);
      nameView = (TextView) view.findViewById(R.id.conversation_name);
      flagView = (TextView) view.findViewById(R.id.conversation_flag_text);
      deptFlagView = (TextView) view.findViewById(R.id.conversation_dept_flag_text);
    }
  }
}
