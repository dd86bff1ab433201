/*
 * Shares an existing circle message to a group with an optional comment, reusing the text-message
 * screen of its superclass. The overridden initView inflates a share layout that holds the comment
 * field and a preview, and it restores any draft stored for circleId. onCreate then reads the
 * "message" extra and fills the preview. The comment draft is saved on pause and cleared after a
 * successful share, both keyed by circleId. publishMessage picks the receiver group, posts the
 * share through helper and returns the share list and the thread id to the caller.
 */
package com.welbefen.kit.internal.circle;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBTextBodyPO;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.ArrayList;

import unnamed.EmojiUtils;

public class NewMessageShareActivity extends NewMessageTextActivity {
    private MessagePO sharedMessage = null;
    private View shareView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.sharedMessage = (MessagePO) getIntent().getSerializableExtra("message");
        // Relies on initView having already set shareView, because bindSharedMessage reads its
        // child views. The "message" extra must also be present, since its fields are dereferenced
        // without null checks.
        bindSharedMessage();

    }

    @Override
    protected void onPause() {
        String draft = this.conversationEditText.getText().toString().trim();
        // The trimmed text is stored even when it is empty. The flag is then cleared, so later
        // pauses skip saving unless something sets it again.
        if (circleId != -1 && shouldSaveDraft) {
            MXPreferenceEngine.getInstance(this).saveCircleShareDraft(draft, circleId);
            shouldSaveDraft = false;
        }
        super.onPause();
    }

    private void bindSharedMessage() {
        ImageView avatarImageView = (ImageView) shareView.findViewById(R.id.avatar);
        TextView nameTextView = (TextView) shareView.findViewById(R.id.name);
        TextView groupTextView = (TextView) shareView.findViewById(R.id.group_name);
        TextView contentTextView = (TextView) shareView.findViewById(R.id.content);
        CachePerson extPerson = MXPersonCacheHolder.getInstance().getCachePersonByID(NewMessageShareActivity.this,
                sharedMessage.getMessageItemPO().getSender_id());

        // A sender missing from the person cache leaves the name and avatar at their layout
        // defaults.
        if (extPerson != null) {
            nameTextView.setText(extPerson.getName());
            WBSysUtils.initHead(extPerson.getAvatar_url(), avatarImageView);
        }

        groupTextView.setText(sharedMessage.getGroupPO().getName());
        WBTextBodyPO body = sharedMessage.getMessageItemPO().getBody();
        // A missing body gives an empty string and blank content, while a null rich string leaves
        // the content view untouched; rich text is rendered as HTML.
        String rich = body != null ? body.getRich() : "";
        if (rich != null) {
            contentTextView.setText(Html.fromHtml(rich));
        }
    }

    @Override
    protected void publishMessage(final ArrayList<String> uploadFileIDs) {
        String content = conversationEditText.getText().toString().trim();
        int receiverId;
        if (needSendContact && group != null) {
            receiverId = group.getId();
        } else {
            receiverId = selectedGroupId;
        }

        // With no group chosen, the method warns and returns before calling helper, so the screen
        // stays open.
        if (receiverId == -1) {
            WBSysUtils.toast(this, getResources().getString(R.string.mx_toast_receiver_select), Toast.LENGTH_SHORT);
            return;
        }

        // The shared item is referenced by its message item id as a string, with the action name
        // "share".
        helper.shareMessageWithAction(receiverId, String.valueOf(sharedMessage.getMessageItemPO().getId()), null, content, uploadFileIDs, selectedTopics, "share",
                new WBViewCallBack(this, true, getResources().getString(R.string.mx_warning_dialog_title), getResources()
                        .getString(R.string.mx_warning_dialog_in_progress)) {
                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                    }

                    @Override
                    public void success(Object obj) {
                        // A null result skips the toast, the result extras and the draft cleanup,
                        // but the screen still finishes below.
                        if (obj != null) {
                            WBSysUtils.toast(NewMessageShareActivity.this, getResources().getString(R.string.mx_toast_share_share_success),
                                    Toast.LENGTH_SHORT);
                            saveSelectedGroup();
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("share", (ArrayList) obj);
                            resultIntent.putExtra("messageID", String.valueOf(sharedMessage.getThreadVO().getId()));
                            NewMessageShareActivity.this.setResult(RESULT_OK, resultIntent);
                            // Cleared so that the onPause following finish does not save the
                            // just-sent text again as a draft.
                            shouldSaveDraft = false;
                            if (circleId != -1) {
                                MXPreferenceEngine.getInstance(mContext).clearCircleShareDraft(circleId);
                            }
                        }

                        NewMessageShareActivity.this.finish();
                    }
                });
    }

    @Override
    protected void initView() {
        RelativeLayout root = (RelativeLayout) rootView.findViewById(R.id.plugin);
        LayoutInflater inflater = LayoutInflater.from(this);
        shareView = inflater.inflate(R.layout.mx_new_message_sub_share, null);
        root.addView(shareView);
        // Rebinds the comment field to the one inside the share layout, so draft loading, draft
        // saving and publishing all read it.
        conversationEditText = (ConversationEditText) shareView.findViewById(R.id.text);
        titleLeftButton.setVisibility(View.VISIBLE);
        titleRightButton.setVisibility(View.VISIBLE);
        titleRightButton.setText(R.string.mx_share);

        if (circleId != -1) {
            String draft = MXPreferenceEngine.getInstance(this).getCircleShareDraft(circleId);
            if (draft != null && !"".equals(draft)) {
                // A non-empty draft is appended to the field after EmojiUtils parses it at the
                // field's text size.
                conversationEditText.getEditableText().append(EmojiUtils.parseEmoji(this, draft, conversationEditText.getTextSize()));
            }
        }

    }
}
