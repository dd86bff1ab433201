/*
 * Displays one pending up-coming item of a conversation with either a count badge or a complete
 * button. A tap opens the announcement screen and records the item id in the identity's read list
 * in preferences, which switches the view to the complete button; updateCountView uses the same
 * list to set the initial state. The complete button reports the item through ConversationService,
 * sets rStatus on the cached item and notifies the cache listener. A long press shows a popup menu
 * above the view.
 */
package com.welbefen.kit.internal.im.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationAnnounceActivity;
import com.welbefen.kit.internal.im.bean.ChatUpComing;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChatCacheManager;
import unnamed.ChatDatabase;
import unnamed.ChatUpComingPopup;
import unnamed.ConversationService;

public class MXChatUpComingView extends FrameLayout {
    private ChatUpComingPopup announcementPopup;
    private LinearLayout completeButton;
    private LinearLayout countLayout;
    private TextView countView;
    private ChatUpComing upComing;

    public MXChatUpComingView(@NonNull Context context, ChatUpComing upComing) {
        super(context);
        this.upComing = upComing;
        initViews();
    }

    /**
     * Needs a current identity and the conversation stored in ChatDatabase for that identity; if
     * either is missing, nothing opens and the read list is unchanged.
     */
    private void openAnnouncement() {
        if (upComing == null) {
            return;
        }
        UserAccount currentAccount = MXCacheManager.getInstance().getCurrentUser();
        if (currentAccount == null || currentAccount.getCurrentIdentity() == null) {
            return;
        }
        int identityId = currentAccount.getCurrentIdentity().getId();

        int messageId = upComing.getMessageId();
        String content = upComing.getContent();
        int converstationId = upComing.getConversationId();

        Conversation conversation = ChatDatabase.getInstance(getContext()).getConversation(converstationId, identityId);

        if (conversation == null)
            return;

        String conversationUpdatedAt = conversation.getmStrConversationUpdatedAt();
        int announcementCreatorId = conversation.getCreator_id();

        ConversationAnnounceActivity.launchWithAnnounce(getContext(), converstationId, announcementCreatorId, messageId, conversationUpdatedAt, content, identityId);

        // The read list is stored per identity as a JSON array of ids. The id is appended without
        // a duplicate check, so repeated taps store it again, which updateCountView tolerates
        // because one match is enough.
        List<String> beReadIds = MXPreferenceEngine.getInstance(getContext()).getChatUpComingReadIdList(identityId);
        if (beReadIds == null) {
            beReadIds = new ArrayList<String>();
        }

        beReadIds.add(String.valueOf(upComing.getId()));

        JSONArray jsonArray = new JSONArray();
        jsonArray.addAll(beReadIds);

        MXPreferenceEngine.getInstance(getContext()).saveChatUpComingReadIdList(identityId, jsonArray.toJSONString());

        completeButton.setVisibility(VISIBLE);
        countLayout.setVisibility(GONE);
    }

    private void onCompleteClick(View view) {
        completeUpComing();
    }

    /**
     * The button is disabled while the request runs and is re-enabled only on an ordinary failure,
     * so after a success or the status-99 path it stays disabled.
     */
    private void completeUpComing() {
        if(upComing == null){
            return;
        }

        long id = upComing.getId();

        completeButton.setEnabled(false);

        new ConversationService().replyAgency(id, 1, new WBViewCallBack(getContext()) {
            @Override
            public void success(Object object) {
                super.success(object);
                // The cached copy found by conversation and message id is the one updated, not the
                // item this view holds, and the listener is then told that the cache changed.
                ChatUpComing upComing = ChatCacheManager.getInstance().findUpComing(String.valueOf(MXChatUpComingView.this.upComing.getConversationId()), String.valueOf(MXChatUpComingView.this.upComing.getMessageId()));
                upComing.setrStatus(1);

                ChatCacheManager.CacheListener listener = ChatCacheManager.getInstance().getListener();
                if (listener != null) {
                    listener.onChanged();
                }
            }

            @Override
            public void failure(MXError error) {
                // The 403 is compared against getErrorCode and "20020" against getStatusCode,
                // whatever the local variable names suggest.
                int statusCode = error.getErrorCode();
                String errorCode = error.getStatusCode();
                // The item can no longer be completed normally; report it and mark it with status 99 instead
                if (statusCode == 403 && TextUtils.equals("20020", errorCode)) {
                    String errorMessage = error.getMessage();
                    WBSysUtils.toast(context, errorMessage, Toast.LENGTH_SHORT);
                    new ConversationService().replyAgency(id, 99, new WBViewCallBack(context) {
                        @Override
                        public void success(Object object) {
                            super.success(object);
                            ChatUpComing upComing = ChatCacheManager.getInstance().findUpComing(String.valueOf(MXChatUpComingView.this.upComing.getConversationId()), String.valueOf(MXChatUpComingView.this.upComing.getMessageId()));
                            upComing.setrStatus(99);

                            ChatCacheManager.CacheListener listener = ChatCacheManager.getInstance().getListener();
                            if (listener != null) {
                                listener.onChanged();
                            }
                        }

                        @Override
                        public void failure(MXError error) {
                            super.failure(error);
                        }
                    });
                } else {
                    // super.failure handles the error, and the button is re-enabled so the user
                    // can retry.
                    super.failure(error);
                    completeButton.setEnabled(true);
                }
            }
        });
    }

    private void onItemClick(View view) {
        openAnnouncement();
    }

    private void initViews() {
        View rootView = View.inflate(getContext(), R.layout.mx_chat_up_coming_layout, null);
        countView = (TextView) rootView.findViewById(R.id.mx_up_coming_complete_num_view);
        countLayout = rootView.findViewById(R.id.mx_up_coming_complete_num_layout);
        completeButton = (LinearLayout) rootView.findViewById(R.id.mx_up_coming_complete_btn);
        addView(rootView);
        completeButton.setOnClickListener(v -> onCompleteClick(v));
        rootView.setOnClickListener(view -> onItemClick(view));
        rootView.setOnLongClickListener(v -> onItemLongClick(v));
        updateCountView();
    }

    /**
     * Returning true consumes the long press, so the click listener does not also fire and open
     * the announcement.
     */
    private boolean onItemLongClick(View view) {
        showPopupMenu();
        return true;
    }

    private void showPopupMenu() {
        if(upComing == null){
            return;
        }

        // Any earlier popup is dismissed first, so at most one is open at a time.
        if (announcementPopup != null) {
            announcementPopup.dismiss();
            announcementPopup = null;
        }

        int menuHeight = 0;

        int width = getWidth();
        int popupHeight = getHeight();

        announcementPopup = new ChatUpComingPopup(getContext(), upComing, width);

        menuHeight = announcementPopup.getPopupHeight();

        // Offset example: a view height of 60px, a popup height of 120px and 8dp as 24px at 3x
        // density give a y offset of -204, which moves the popup from below the view to 24px above
        // its top.
        int dimission = WindowUtils.dip2px(getContext(), 8);

        // Show the popup above this view
        announcementPopup.showAsDropDown(this, 0, -(menuHeight + popupHeight + dimission));
    }

    /**
     * An id found in the read list shows the complete button and hides the count. Otherwise the
     * button is hidden and the count shows ansNumber, or stays hidden when ansNumber is 0. With no
     * item or no current identity, the visibility from the inflated layout is left unchanged.
     */
    private void updateCountView() {
        if(upComing == null){
            return;
        }
        UserAccount currentAccount = MXCacheManager.getInstance().getCurrentUser();
        if (currentAccount == null || currentAccount.getCurrentIdentity() == null) {
            return;
        }

        int identityId = currentAccount.getCurrentIdentity().getId();
        List<String> beReadIds = MXPreferenceEngine.getInstance(getContext()).getChatUpComingReadIdList(identityId);
        if (beReadIds != null && !beReadIds.isEmpty()) {
            for (String upComingIdString : beReadIds) {
                if (TextUtils.equals(upComingIdString, String.valueOf(upComing.getId()))) {
                    completeButton.setVisibility(VISIBLE);
                    countLayout.setVisibility(GONE);
                    return;
                }
            }
        }


        completeButton.setVisibility(GONE);
        int ansNumber = upComing.getAnsNumber();
        if (ansNumber == 0) {
            countLayout.setVisibility(GONE);
        } else {
            countLayout.setVisibility(VISIBLE);
            countView.setText(String.valueOf(ansNumber));
        }
    }
}
