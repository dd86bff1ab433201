/*
 * Binds rows for a mixed search result list made of section titles, contacts, conversations, OCU
 * entries and expand/collapse rows. convert first needs a cached current user with a current
 * identity, then branches on the item's type code. For the contact, conversation and OCU rows,
 * select mode shows an icon on each row. The icon is drawn checked when
 * ConversationSelecterSearchActivity.findConversation returns a conversation for that type code,
 * the row's id and the current identity id; otherwise it is drawn normal. The three toggle rows
 * share one layout and differ only in their collapsed caption. Any row whose required data is
 * missing is left as bound before.
 */
package com.welbefen.kit.internal.contact.adapter;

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
import com.welbefen.kit.internal.im.ConversationSelecterSearchActivity;
import com.welbefen.kit.utils.ThemeUtils;

import java.util.List;

import unnamed.ContactHolder;
import unnamed.ConversationItem;
import unnamed.ConversationItem2;
import unnamed.EmojiUtils;
import unnamed.ImageUtil;
import unnamed.SearchItem;
import unnamed.StringUtils2;

public class ConversationSelectSearchAdapter extends BaseMultiItemQuickAdapter<SearchItem, BaseViewHolder> {

    /**
     * Shared by all rows; it decides whether the selection icon is shown at all.
     */
    private boolean selectMode = false;

    /**
     * Several types reuse one layout: the three toggle types share the more-tool layout, and the
     * contact and OCU types share the contact layout. Their views are therefore looked up by the
     * same ids.
     */
    public ConversationSelectSearchAdapter(List<SearchItem> data) {
        super(data);
        // item types: 101 title, 202 contact, 303/505/707 "more" toggles, 404 conversation, 606 OCU
        addItemType(101, R.layout.mx_conversation_select_search_item_title_layout);
        addItemType(202, R.layout.mx_conversation_select_search_item_contact_layout);
        addItemType(303, R.layout.mx_conversation_select_search_item_more_tool_layout);
        addItemType(505, R.layout.mx_conversation_select_search_item_more_tool_layout);
        addItemType(404, R.layout.mx_conversation_select_search_item_conversation_layout);
        addItemType(606, R.layout.mx_conversation_select_search_item_contact_layout);
        addItemType(707, R.layout.mx_conversation_select_search_item_more_tool_layout);

    }

    /**
     * Does not refresh the list; rows already on screen keep their old icon state until the caller
     * rebinds them.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, SearchItem searchItem) {
        // Without a current user or identity, convert returns before touching any view, so a
        // recycled row keeps what it last showed.
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null) {
            return;
        }
        if(userAccount.getCurrentIdentity() == null){
            return;
        }
        // Passed to every findConversation call below so selection is checked within this
        // identity.
        int currentId = userAccount.getCurrentIdentity().getId();
        if (searchItem.getItemType() == 101) {
            baseViewHolder.setText(R.id.mx_search_title, searchItem.getTitleText());

        } else if (searchItem.getItemType() == 202) {
            ContactHolder contactHolder = searchItem.getContactHolder();
            if (contactHolder == null) {
                return;
            }
            // Assumes the holder's contact is a ContactPeople; any other contact type makes this
            // cast throw ClassCastException.
            ContactPeople contactPeople = (ContactPeople) contactHolder.getContact();
            if (contactPeople == null) {
                return;
            }
            ImageView avatar = (ImageView) baseViewHolder.getView(R.id.avatar);
            TextView name = baseViewHolder.getView(R.id.contact_name);
            TextView department = baseViewHolder.getView(R.id.department);
            ImageView selectIconTemp = baseViewHolder.getView(R.id.selectIcon);
            if (selectMode) {
                selectIconTemp.setVisibility(View.VISIBLE);
                // Looks up by the contact's person id with item type 202. A non-null result means
                // the contact is already chosen and gets the checked icon.
                Conversation cSession = ConversationSelecterSearchActivity.findConversation(searchItem.getItemType(), contactPeople.getPerson_id(), currentId);
                if (cSession == null) {
                    selectIconTemp.setBackgroundResource(R.drawable.mx_icon_forwardmsg_normal);
                } else {
                    // mutate gives this drawable its own state, so the color filter below does not
                    // tint other users of the same resource.
                    Drawable drawable = getContext().getResources().getDrawable(R.drawable.mx_icon_forwardmsg_checked).mutate();
                    // SRC_IN keeps the icon's shape and paints it entirely in the current theme
                    // color.
                    drawable.mutate().setColorFilter(ThemeUtils.currentColor(getContext()), PorterDuff.Mode.SRC_IN);
                    selectIconTemp.setBackground(drawable);
                }


            } else {
                selectIconTemp.setVisibility(View.GONE);
            }
            // Null or empty URL falls back to the default avatar; other URLs are first made
            // absolute with ImageUtil.
            if (contactHolder.getAvatarUrl() == null || "".equals(contactHolder.getAvatarUrl())) {
                avatar.setImageResource(R.drawable.mx_default_icon_avatar);
            } else {
                ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(contactHolder.getAvatarUrl()), avatar, MXKit.getInstance().getAvatarDisplayImageOptions());
            }
            if (!TextUtils.isEmpty(contactHolder.getTitle())) {
                // The title is parsed as HTML, so markup in it renders as styled text instead of
                // appearing literally.
                name.setText(Html.fromHtml(contactHolder.getTitle()));
            } else {
                // Cleared explicitly so a recycled row never shows a previous contact's name.
                name.setText("");
            }

            // The department line takes space only when there is a description to show.
            if (!TextUtils.isEmpty(contactHolder.getStructureDesc())) {
                department.setVisibility(View.VISIBLE);
                department.setText(contactHolder.getStructureDesc());
            } else {
                department.setVisibility(View.GONE);
            }

        } else if (searchItem.getItemType() == 303) {
            ImageView imageView = baseViewHolder.getView(R.id.mx_search_arrow_icon);
            TextView textView = baseViewHolder.getView(R.id.mx_search_more_btn);
            // Expanded rows show the collapse caption with an up arrow, collapsed ones the contact
            // "more" caption with a down arrow.
            if (searchItem.isExpanded()) {
                textView.setText(R.string.mx_text_content_collapsing);
                imageView.setImageResource(R.drawable.mx_arrow_up_black);
            } else {
                textView.setText(R.string.mx_common_search_contact_more_tip);
                imageView.setImageResource(R.drawable.mx_arrow_down_black);
            }

        } else if (searchItem.getItemType() == 505) {
            ImageView imageView = baseViewHolder.getView(R.id.mx_search_arrow_icon);
            TextView textView = baseViewHolder.getView(R.id.mx_search_more_btn);
            // Same toggle as the contact row, but the collapsed caption refers to conversations.
            if (searchItem.isExpanded()) {
                textView.setText(R.string.mx_text_content_collapsing);
                imageView.setImageResource(R.drawable.mx_arrow_up_black);
            } else {
                textView.setText(R.string.mx_common_search_conversation_more_tip);
                imageView.setImageResource(R.drawable.mx_arrow_down_black);
            }

        } else if (searchItem.getItemType() == 404) {
            // Both the item and its conversation must exist, or the row is left unbound.
            ConversationItem conversationSearchItem = searchItem.getConversationItem();
            if (conversationSearchItem == null) {
                return;
            }
            Conversation conversation = conversationSearchItem.getConversation();
            if (conversation == null) {
                return;
            }
            ImageView avatar = (ImageView) baseViewHolder.getView(R.id.avatar);
            SpannableTextView name = (SpannableTextView) baseViewHolder.getView(R.id.conversation_name);
            TextView searchResult = (TextView) baseViewHolder.getView(R.id.search_result);
            ImageView selectIconTemp = baseViewHolder.getView(R.id.selectIcon);

            if (selectMode) {
                selectIconTemp.setVisibility(View.VISIBLE);
                // For conversations, the lookup key is the conversation id instead of a person id.
                Conversation cSession = ConversationSelecterSearchActivity.findConversation(searchItem.getItemType(), conversation.getConversation_id(), currentId);
                if (cSession == null) {
                    selectIconTemp.setBackgroundResource(R.drawable.mx_icon_forwardmsg_normal);
                } else {
                    Drawable drawable = getContext().getResources().getDrawable(R.drawable.mx_icon_forwardmsg_checked).mutate();
                    drawable.mutate().setColorFilter(ThemeUtils.currentColor(getContext()), PorterDuff.Mode.SRC_IN);
                    selectIconTemp.setBackground(drawable);
                }
            } else {
                selectIconTemp.setVisibility(View.GONE);
            }

            if (conversationSearchItem.getAvatarUrl() == null || "".equals(conversationSearchItem.getAvatarUrl())) {
                avatar.setImageResource(R.drawable.mx_default_icon_avatar);
            } else {
                // Conversation avatars go through ImageUtil.loadImage, while contact and OCU
                // avatars use ImageLoader with the kit's avatar options.
                ImageUtil.loadImage(avatar, ImageUtil.toAbsoluteUrl(conversationSearchItem.getAvatarUrl()));
            }
            if (!TextUtils.isEmpty(conversationSearchItem.getTitle())) {
                // Link color is set to the normal text color so spans in the title look like plain
                // text. A null movement method keeps links from taking taps, leaving the tap to
                // the row.
                name.setLinkColor(name.getCurrentTextColor());
                name.setText(conversationSearchItem.getTitle());
                name.setMovementMethod(null);

            } else {
                name.setText("");
            }
            if (!TextUtils.isEmpty(conversationSearchItem.getStructureDesc())) {
                // The description is turned from HTML into text whose links are colored dark gray,
                // then emoji are swapped in at the view's text size.
                SpannableStringBuilder searchResultSb = StringUtils2.htmlToLinkColoredText(getContext(), conversationSearchItem.getStructureDesc(), R.color.mx_dark_gray);
                searchResult.setText(EmojiUtils.replaceEmoji(getContext(), searchResultSb, searchResult.getTextSize()));
                searchResult.setVisibility(View.VISIBLE);
            } else {
                searchResult.setVisibility(View.GONE);
            }

        } else if (searchItem.getItemType() == 606) {
            ConversationItem2 ocuItem = searchItem.getOcuItem();
            if (ocuItem == null) {
                return;
            }

            ImageView avatar = (ImageView) baseViewHolder.getView(R.id.avatar);
            TextView name = baseViewHolder.getView(R.id.contact_name);
            TextView department = baseViewHolder.getView(R.id.department);
            ImageView selectIconTemp = baseViewHolder.getView(R.id.selectIcon);

            if (selectMode) {
                selectIconTemp.setVisibility(View.VISIBLE);
                // When the OCU item has no owner, 0 is passed as the id to the lookup.
                Conversation cSession = ConversationSelecterSearchActivity.findConversation(searchItem.getItemType(), ocuItem.getOwner()!=null?ocuItem.getOwner().getPublic_person_id():0, currentId);
                if (cSession == null) {
                    selectIconTemp.setBackgroundResource(R.drawable.mx_icon_forwardmsg_normal);
                } else {
                    Drawable drawable = getContext().getResources().getDrawable(R.drawable.mx_icon_forwardmsg_checked).mutate();
                    drawable.mutate().setColorFilter(ThemeUtils.currentColor(getContext()), PorterDuff.Mode.SRC_IN);
                    selectIconTemp.setBackground(drawable);
                }


            } else {
                selectIconTemp.setVisibility(View.GONE);
            }
            if (ocuItem.getAvatarUrl() == null || "".equals(ocuItem.getAvatarUrl())) {
                avatar.setImageResource(R.drawable.mx_default_icon_avatar);
            } else {
                ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(ocuItem.getAvatarUrl()), avatar, MXKit.getInstance().getAvatarDisplayImageOptions());
            }
            if (!TextUtils.isEmpty(ocuItem.getTitle())) {
                name.setText(Html.fromHtml(ocuItem.getTitle()));
            } else {
                name.setText("");
            }

            // OCU rows reuse the contact layout but never show a department line.
            department.setVisibility(View.GONE);

        }  else if (searchItem.getItemType() == 707) {
            ImageView imageView = baseViewHolder.getView(R.id.mx_search_arrow_icon);
            TextView textView = baseViewHolder.getView(R.id.mx_search_more_btn);
            // Same toggle again; when collapsed, the caption refers to subscribed OCU entries.
            if (searchItem.isExpanded()) {
                textView.setText(R.string.mx_text_content_collapsing);
                imageView.setImageResource(R.drawable.mx_arrow_up_black);
            } else {
                textView.setText(R.string.mx_common_search_subscribed_ocu_more_tip);
                imageView.setImageResource(R.drawable.mx_arrow_down_black);
            }

        }

    }
}
