/*
 * Builds one row for each ConversationItem2 card inside the container inherited from
 * SearchResultView; other card types add no view. Each row shows the card's avatar and its title
 * rendered as HTML, plus a subscribed label when the card's flag is set, with the row's checkbox
 * hidden. A tap follows the flag carried on the card. Subscribed owners open their conversation,
 * taken from the local database or else fetched from the conversation service, and other owners
 * open the public contact detail screen.
 */
package com.welbefen.kit.internal.common.search.view;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.contact.ContactDetailPublicActivity;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationActivity;

import unnamed.CardInfo;
import unnamed.ChatDatabase;
import unnamed.ConversationItem2;
import unnamed.ConversationService;
import unnamed.ImageUtil;

public class AllOcuSearchResultView extends SearchResultView {

    public AllOcuSearchResultView(Context context) {
        super(context);
    }

    public AllOcuSearchResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void addItemView(final CardInfo card) {

        if (card instanceof ConversationItem2) {
            View layout = LayoutInflater.from(context).inflate(R.layout.mx_cmcontact_public_item, null);
            ImageView avatarView = (ImageView) layout.findViewById(R.id.avatar);
            TextView nameView = (TextView) layout.findViewById(R.id.name);

            TextView subscribed = (TextView) layout.findViewById(R.id.subscribed_label);

            CheckBox checkbox = (CheckBox) layout.findViewById(R.id.mx_apps_add_check);
            // The layout's checkbox has no role in this view, so it is hidden for every row.
            checkbox.setVisibility(GONE);

            String avatarUrl = card.getAvatarUrl();

            // A null or empty URL gets the default avatar; any other URL is made absolute and
            // loaded with the kit's avatar display options.
            if (avatarUrl == null || "".equals(avatarUrl)) {
                avatarView.setImageResource(R.drawable.mx_default_icon_avatar);
            } else {
                ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(avatarUrl), avatarView, MXKit.getInstance().getAvatarDisplayImageOptions());
            }

            String name = card.getTitle();
            // The title may carry HTML markup, which Html.fromHtml renders; an empty title leaves
            // the layout's default text.
            if (!TextUtils.isEmpty(name)) {
                nameView.setText(Html.fromHtml(name));
            }

            // The label uses the card's isFlag, the same value the click handler uses to pick the
            // target screen.
            subscribed.setVisibility(((ConversationItem2) card).isFlag() ? VISIBLE : GONE);

            layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    ConversationItem2 item = (ConversationItem2) card;

                    if (item == null) {
                        return;
                    }

                    // The current identity id is needed for the local conversation lookup, so
                    // without a signed-in identity the tap does nothing.
                    UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
                    if (currentUser == null || currentUser.getCurrentIdentity() == null) {
                        return;
                    }

                    // The card's flag alone chooses between conversation and detail page; there is
                    // no cache or database check for this decision.
                    if (item.isFlag()) {
                        Conversation conversation = ChatDatabase.getInstance(context).queryConversationByGraph(item.getOwner().getPublic_person_id(), currentUser.getCurrentIdentity().getId(), null, false);
                        Intent intent = new Intent(context, ConversationActivity.class);
                        if (conversation != null) {
                            intent.putExtra("conversation_object", conversation);
                            WBSysUtils.handleUnreadMessage(context, conversation, intent);
                            context.startActivity(intent);
                        } else {
                            // When the local database has no conversation, it is fetched by the
                            // owner's public_person_id while WBViewCallBack shows the in-progress
                            // dialog; the activity starts only for a non-null result, which is
                            // marked with draft "true" first.
                            ConversationService conversationService = new ConversationService();
                            conversationService.queryConversationByOcu(item.getOwner().getPublic_person_id(), new WBViewCallBack(context, true, context.getResources().getString(R.string.mx_warning_dialog_title), context
                                    .getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                                @Override
                                public void failure(MXError error) {
                                    super.failure(error);
                                }

                                @Override
                                public void success(Object object) {
                                    Conversation conversation = (Conversation) object;
                                    if (conversation != null) {
                                        conversation.setDraft("true");
                                        intent.putExtra("conversation_object", conversation);
                                        mContext.startActivity(intent);
                                    }
                                }
                            });
                        }
                    } else {
                        // Unsubscribed owners go to the public contact detail page, given the
                        // owner's id as person_id.
                        Intent intent = new Intent(context, ContactDetailPublicActivity.class);
                        intent.putExtra("person_id", item.getOwner().getPublic_person_id());
                        context.startActivity(intent);
                    }
                }
            });
            containerLayout.addView(layout);
        }
    }
}
