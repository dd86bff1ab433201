/*
 * Binds search results on the chat-selection screen to one of five row layouts, chosen by each
 * SearchItem's numeric type: section titles (101), contact rows (202), conversation rows (404),
 * and two expand/collapse rows (303, 505) that share one layout and differ only in their collapsed
 * label. The host sets the existing-id lists and the ignore flag, and convert reads them together
 * with the selectable flag to decide whether a row's selection icon is hidden, shown unchecked or
 * shown checked. Checked state comes from MXSelectChatActivity.findConversation, which is asked
 * with the row type, an id and the current identity id.
 */
package com.welbefen.kit.internal.im.adapter;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.MXSelectChatActivity;
import com.welbefen.kit.utils.ThemeUtils;

import java.util.List;

import unnamed.ChatMessageUtils;
import unnamed.ConversationItem;
import unnamed.ImageUtil;
import unnamed.StringUtils2;
import unnamed.ContactHolder;
import unnamed.SearchItem;
import unnamed.EmojiUtils;

public class MXSelectChatSearchAdapter extends BaseMultiItemQuickAdapter<SearchItem, BaseViewHolder> {

    /**
     * Fixed at construction. When false, every contact and conversation row sets its selection
     * icon to GONE, so the icon takes no space.
     */
    private boolean        selectable;
    /**
     * Group conversation ids compared against String.valueOf(conversation_id), so entries must be
     * in that form. A match makes the icon INVISIBLE (space kept, nothing drawn) unless
     * ignoreExistingSelection is set. Null turns the check off.
     */
    private List<String>   existingConversationIds;
    /**
     * Checked for contact rows against String.valueOf(person_id), and for one-to-one conversation
     * rows against the other participant's id. Null turns the check off.
     */
    private List<String>   existingPersonIds;
    /**
     * When true, rows listed in the existing-id lists still get a visible, selectable icon. False
     * by default.
     */
    private boolean        ignoreExistingSelection;

    /**
     * Set from the cached user's current identity at construction. Stays 0 when there is no user
     * or no identity.
     */
    private int            currentIdentityId;

    /**
     * Registers the layout for each of the five item types. Types 303 and 505 use the same
     * resource, so their holders expose the same view ids.
     */
    public MXSelectChatSearchAdapter(List<SearchItem> data, boolean selectable) {
        super(data);
        addItemType(101, R.layout.mx_conversation_select_search_item_title_layout);
        addItemType(202, R.layout.mx_conversation_select_search_item_contact_layout);
        addItemType(303, R.layout.mx_conversation_select_search_item_more_tool_layout);
        addItemType(505, R.layout.mx_conversation_select_search_item_more_tool_layout);
        addItemType(404, R.layout.mx_conversation_select_search_item_conversation_layout);
        this.selectable = selectable;
        UserAccount currentAccount = MXCacheManager.getInstance().getCurrentUser();
        if (currentAccount != null && currentAccount.getCurrentIdentity() != null) {
            this.currentIdentityId = currentAccount.getCurrentIdentity().getId();
        }
    }

    /**
     * The list is kept as given and read on every later bind. Rows already on screen only reflect
     * a change after they are rebound.
     */
    public void setExistingConversationIds(List<String> existingConversationIds) {
        this.existingConversationIds = existingConversationIds;
    }

    public void setIgnoreExistingSelection(boolean ignoreExistingSelection) {
        this.ignoreExistingSelection = ignoreExistingSelection;
    }

    public void setExistingPersonIds(List<String> existingPersonIds) {
        this.existingPersonIds = existingPersonIds;
    }

    /**
     * Called for each row being bound. It returns without touching any view when the item is null
     * or no cached user has a current identity; otherwise it branches on item type. Holders are
     * recycled between items of the same type, so most views are set on both sides of each
     * condition.
     */
    @Override
    protected void convert(BaseViewHolder holder, SearchItem item) {
        if (item == null) {
            return;
        }

        UserAccount currentAccount = MXCacheManager.getInstance().getCurrentUser();
        if (currentAccount == null || currentAccount.getCurrentIdentity() == null) {
            return;
        }
        // Read again on every bind, so a change of identity after construction still affects which
        // rows show as checked.
        int currentIdentityId = currentAccount.getCurrentIdentity().getId();

        if (item.getItemType() == 101) {
            holder.setText(R.id.mx_search_title, item.getTitle());
        } else if (item.getItemType() == 303) {
            ImageView arrowImageView = holder.getView(R.id.mx_search_arrow_icon);
            TextView expandButton = holder.getView(R.id.mx_search_more_btn);
            if (item.isExpanded()) {
                expandButton.setText(R.string.mx_text_content_collapsing);
                arrowImageView.setImageResource(R.drawable.mx_arrow_up_black);
            } else {
                expandButton.setText(R.string.mx_common_search_contact_more_tip);
                arrowImageView.setImageResource(R.drawable.mx_arrow_down_black);
            }

        } else if (item.getItemType() == 505) {
            ImageView arrowImageView = holder.getView(R.id.mx_search_arrow_icon);
            TextView expandButton = holder.getView(R.id.mx_search_more_btn);
            if (item.isExpanded()) {
                expandButton.setText(R.string.mx_text_content_collapsing);
                arrowImageView.setImageResource(R.drawable.mx_arrow_up_black);
            } else {
                expandButton.setText(R.string.mx_common_search_conversation_more_tip);
                arrowImageView.setImageResource(R.drawable.mx_arrow_down_black);
            }
        } else if (item.getItemType() == 202) {
            // Returns before touching any view when the holder or its contact is missing. The cast
            // below throws ClassCastException if a 202 row carries a contact that is not a
            // ContactPeople.
            ContactHolder contactHolder = item.getContactHolder();
            if (contactHolder == null) {
                return;
            }

            ContactPeople contactPeople = (ContactPeople) contactHolder.getContact();
            if (contactPeople == null) {
                return;
            }

            ImageView avatorView = holder.getView(R.id.avatar);
            TextView contactNameView = holder.getView(R.id.contact_name);
            ImageView selectIcon = holder.getView(R.id.selectIcon);

            // The icon has three states: GONE when the adapter is not selectable, INVISIBLE when
            // the person is listed and existing selections are not ignored, and VISIBLE otherwise.
            // For example, person_id 42 with existingPersonIds ["42"] and the ignore flag false
            // gives INVISIBLE.
            if (selectable) {
                if (ignoreExistingSelection == false && existingPersonIds != null && existingPersonIds.contains(String.valueOf(contactPeople.getPerson_id()))) {
                    selectIcon.setVisibility(View.INVISIBLE);
                } else {
                    selectIcon.setVisibility(View.VISIBLE);
                    // Asked with row type 202 and the person id. A non-null result draws the
                    // checked icon.
                    if (MXSelectChatActivity.findConversation(item.getItemType(), contactPeople.getPerson_id(), currentIdentityId) == null) {
                        selectIcon.setBackgroundResource(R.drawable.mx_icon_forwardmsg_normal);
                    } else {
                        // mutate() gives this drawable its own state, so the SRC_IN tint in the
                        // theme color does not recolor other uses of the same resource.
                        Drawable checkedBackground = getContext().getResources().getDrawable(R.drawable.mx_icon_forwardmsg_checked).mutate();
                        checkedBackground.mutate().setColorFilter(ThemeUtils.currentColor(getContext()), PorterDuff.Mode.SRC_IN);
                        selectIcon.setBackground(checkedBackground);
                    }
                }
            } else {
                selectIcon.setVisibility(View.GONE);
            }

            // A null or empty URL falls back to the default avatar. Otherwise the URL is made
            // absolute and loaded with the kit's avatar display options.
            if (null != contactHolder.getAvatarUrl() && !"".equals(contactHolder.getAvatarUrl())) {
                ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(contactHolder.getAvatarUrl()), avatorView, MXKit
                    .getInstance().getAvatarDisplayImageOptions());
            } else {
                avatorView.setImageResource(R.drawable.mx_default_icon_avatar);
            }

            // The title is parsed as HTML, so markup inside it is rendered rather than shown
            // literally. An empty title clears the text, so a recycled row keeps no old name.
            if (!TextUtils.isEmpty(contactHolder.getTitle())) {
                contactNameView.setText(Html.fromHtml(contactHolder.getTitle()));
            } else {
                contactNameView.setText("");
            }
        } else if (item.getItemType() == 404) {
            ConversationItem conversationItem = item.getConversationItem();
            if (conversationItem == null) {
                return;
            }

            Conversation conversation = conversationItem.getConversation();
            if (conversation == null) {
                return;
            }

            // Only one-to-one conversations resolve the other participant from the interlocutor
            // ids and the current user id. For groups toPersonId stays null, and the person-id
            // check below requires a non-group conversation, so it is skipped.
            String toPersonId = null;
            if (!conversation.isMultiUser()) {
                toPersonId = ChatMessageUtils.getOtherUserId(conversation.getInterlocutor_user_ids(), conversation.getCurrent_user_id());
            }

            ImageView avatorView = holder.getView(R.id.avatar);
            SpannableTextView nameTextView = holder.getView(R.id.conversation_name);
            TextView searchResultView = holder.getView(R.id.search_result);
            ImageView selectIcon = holder.getView(R.id.selectIcon);
            // The do/while(false) lets the ignore flag skip all existence checks with a plain
            // break, which lands on the visible-icon path. A match instead uses break selection to
            // leave the whole if with the icon left INVISIBLE. Example: a group with id 7 and
            // existingConversationIds ["7"] gives INVISIBLE; the same group with
            // ignoreExistingSelection true gives VISIBLE, checked or unchecked.
            selection:
            if (selectable) {
                do {
                    if (ignoreExistingSelection) {
                        break;
                    }
                    if (conversation.isMultiUser() && existingConversationIds != null && existingConversationIds.contains(String.valueOf(conversation.getConversation_id()))) {
                        selectIcon.setVisibility(View.INVISIBLE);
                        break selection;
                    }
                    if (conversation.isMultiUser() == false && existingPersonIds != null && existingPersonIds.contains(toPersonId)) {
                        selectIcon.setVisibility(View.INVISIBLE);
                        break selection;
                    }
                } while (false);

                selectIcon.setVisibility(View.VISIBLE);
                // Asked with row type 404 and the conversation id. Non-null means the conversation
                // is already picked.
                if (MXSelectChatActivity.findConversation(item.getItemType(), conversation.getConversation_id(), currentIdentityId) == null) {
                    selectIcon.setBackgroundResource(R.drawable.mx_icon_forwardmsg_normal);
                } else {
                    Drawable checkedBackground = getContext().getResources().getDrawable(R.drawable.mx_icon_forwardmsg_checked).mutate();
                    checkedBackground.mutate().setColorFilter(ThemeUtils.currentColor(getContext()), PorterDuff.Mode.SRC_IN);
                    selectIcon.setBackground(checkedBackground);
                }
            } else {
                selectIcon.setVisibility(View.GONE);
            }

            // Unlike contact rows, conversation avatars load through ImageUtil.loadImage instead
            // of ImageLoader with the avatar options.
            if (null != conversationItem.getAvatarUrl() && !"".equals(conversationItem.getAvatarUrl())) {
                ImageUtil.loadImage(avatorView, ImageUtil.toAbsoluteUrl(conversationItem.getAvatarUrl()));
            } else {
                avatorView.setImageResource(R.drawable.mx_default_icon_avatar);
            }

            if (!TextUtils.isEmpty(conversationItem.getTitle())) {
                // The link color is given the view's own current text color, and the movement
                // method is cleared after setText, so the list row does not handle link taps in
                // the title.
                nameTextView.setLinkColor(nameTextView.getCurrentTextColor());
                nameTextView.setText(conversationItem.getTitle());
                nameTextView.setMovementMethod(null);
            } else {
                nameTextView.setText("");
            }

            // The description is turned into link-colored text in dark gray, then emoji are built
            // at the view's text size. When empty, the line is GONE, so the row shows only the
            // name.
            if (!TextUtils.isEmpty(conversationItem.getStructureDesc())) {
                SpannableStringBuilder build = StringUtils2.htmlToLinkColoredText(getContext(), conversationItem.getStructureDesc(), R.color.mx_dark_gray);
                searchResultView.setText(EmojiUtils.buildEmojiText(getContext(), build, searchResultView.getTextSize()));
                searchResultView.setVisibility(View.VISIBLE);
            } else {
                searchResultView.setVisibility(View.GONE);
            }
        }
    }
}
