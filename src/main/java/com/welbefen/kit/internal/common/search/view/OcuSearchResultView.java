/*
 * Shows one search-result section for official-account cards, where each card is a
 * ConversationItem2. The base class builds the header and the item container, and this class adds
 * a row for each card. A tap on a row opens a chat when the card's flag is set, and opens the
 * public contact detail page when it is not. The chat is read from the local ChatDatabase first,
 * and ConversationService is asked for it only when no local record exists. The overridden
 * showHeader also hides a thin trailing image in the inflated header layout.
 */
package com.welbefen.kit.internal.common.search.view;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import unnamed.ChatDatabase;
import unnamed.ConversationService;
import unnamed.ConversationItem2;
import unnamed.CardInfo;
import unnamed.ImageUtil;

public class OcuSearchResultView extends SearchResultView {
    public OcuSearchResultView(Context context) {
        super(context);
    }

    public OcuSearchResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void showHeader(String label, String btnLabel, View.OnClickListener viewAllClickListener) {
        super.showHeader(label, btnLabel, viewAllClickListener);
        // The base showHeader has just inflated rootView, so the last child of that layout is the
        // one checked; this only applies when the inflated root is a LinearLayout whose last child
        // is an ImageView.
        if (rootView != null && rootView instanceof LinearLayout) {
            LinearLayout rootLayout = (LinearLayout)rootView;
            int childCount = rootLayout.getChildCount();
            if (childCount > 0) {
                View childView = rootLayout.getChildAt(childCount - 1);
                if (childView instanceof ImageView) {
                    ImageView imageView = (ImageView)childView;
                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                    // Only an explicit pixel height from 1 to 50 hides the image, e.g. height 1 is
                    // hidden while 60 stays; MATCH_PARENT (-1) and WRAP_CONTENT (-2) are not above
                    // zero, so they are left visible.
                    if (layoutParams != null && layoutParams.height > 0 && layoutParams.height <= 50) {
                        imageView.setVisibility(View.GONE);
                    }

                }
            }
        }
    }

    @Override
    protected void addItemView(final CardInfo ci) {
        // Cards of any other type add no row, yet they still use up one of the slots that
        // showResults allows.
        if (ci instanceof ConversationItem2) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated without a parent, so the row's root layout attributes from XML are dropped
            // and containerLayout's defaults apply when it is added below.
            View contactItemView = inflater.inflate(R.layout.mx_cmcontact_public_item, null);
            ImageView avatar = (ImageView)contactItemView.findViewById(R.id.avatar);
            TextView contactName = (TextView)contactItemView.findViewById(R.id.name);
            CheckBox checkBox = (CheckBox)contactItemView.findViewById(R.id.mx_apps_add_check);
            // The shared contact-row layout has a selection checkbox; search rows are not
            // selectable, so it is hidden.
            checkBox.setVisibility(View.GONE);
            // A non-empty relative avatar path is turned into an absolute URL and loaded
            // asynchronously with the kit's avatar options; a null or empty path shows the bundled
            // default avatar instead.
            if (ci.getAvatarUrl() != null && !"".equals(ci.getAvatarUrl())) {
                ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(ci.getAvatarUrl()), avatar, MXKit.getInstance().getAvatarDisplayImageOptions());
            } else {
                avatar.setImageResource(R.drawable.mx_default_icon_avatar);
            }

            // The title may carry HTML markup, which Html.fromHtml renders as styled text; an
            // empty title leaves whatever text the layout declares.
            if (!TextUtils.isEmpty(ci.getTitle())) {
                contactName.setText(Html.fromHtml(ci.getTitle()));
            }

            contactItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ConversationItem2 conversationItem2 = (ConversationItem2)ci;
                    if (conversationItem2 == null) {
                        return;
                    }

                    // Without a logged-in user or a current identity the tap does nothing, because
                    // the conversation lookup needs the identity id.
                    UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
                    if (userAccount != null && userAccount.getCurrentIdentity() != null) {
                        if (conversationItem2.isFlag()) {
                            // The local lookup is keyed by the account's public person id together
                            // with the current identity id.
                            Conversation conversation = ChatDatabase.getInstance(OcuSearchResultView.this.context).queryConversationByGraph(conversationItem2.getOwner().getPublic_person_id(), userAccount.getCurrentIdentity().getId(), null, false);
                            final Intent conversationIntent = new Intent(OcuSearchResultView.this.context, ConversationActivity.class);
                            if (conversation != null) {
                                conversationIntent.putExtra("conversation_object", conversation);
                                // Unread-message handling runs against the same intent before the
                                // activity starts, so whatever it changes is in place when
                                // ConversationActivity opens.
                                WBSysUtils.handleUnreadMessage(OcuSearchResultView.this.context, conversation, conversationIntent);
                                OcuSearchResultView.this.context.startActivity(conversationIntent);
                            } else {
                                // No local conversation exists yet, so the service fetches one by
                                // the public person id; the callback is built with the
                                // warning-dialog title and the in-progress strings.
                                ConversationService conversationService = new ConversationService();
                                conversationService.queryConversationByOcu(conversationItem2.getOwner().getPublic_person_id(), new WBViewCallBack(OcuSearchResultView.this.context, true, OcuSearchResultView.this.context.getResources().getString(R.string.mx_warning_dialog_title), OcuSearchResultView.this.context.getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                                    @Override
                                    public void success(Object o) {
                                        Conversation conversation = (Conversation)o;
                                        if (conversation != null) {
                                            // The fetched conversation gets its draft marked as
                                            // "true" and is put into the intent that was built
                                            // above the lookup; a null result starts nothing.
                                            conversation.setDraft("true");
                                            conversationIntent.putExtra("conversation_object", conversation);
                                            mContext.startActivity(conversationIntent);
                                        }

                                    }

                                    @Override
                                    public void failure(MXError error) {
                                        // Failures are left to the base callback's handling.
                                        super.failure(error);
                                    }
                                });
                            }
                        } else {
                            // When the flag is not set, the row leads to the public account's
                            // detail page, keyed by the same public person id.
                            Intent detailIntent = new Intent(OcuSearchResultView.this.context, ContactDetailPublicActivity.class);
                            detailIntent.putExtra("person_id", conversationItem2.getOwner().getPublic_person_id());
                            OcuSearchResultView.this.context.startActivity(detailIntent);
                        }

                    }
                }
            });
            // Rows are appended in the order showResults calls this method, so they follow the
            // order of the result list.
            this.containerLayout.addView(contactItemView);
        }

    }
}
