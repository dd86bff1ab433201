/*
 * Sends a link card plus an optional comment to a work circle, reusing the text-post screen's
 * editor, receiver fields, draft flag and send helper. initView reads the link from the intent and
 * inflates the card layout into the plugin container. It then points the inherited editor and
 * counter at the card's views and restores any saved draft for the current circle. publishMessage
 * checks that a receiver is chosen, sends the link and the trimmed comment, and on success clears
 * the draft and either shows the confirm dialog or finishes. onPause and the success path share
 * circleId and shouldSaveDraft to decide whether the text is kept as a draft.
 */
package com.welbefen.kit.internal.circle;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.ArrayList;

import unnamed.EmojiUtils;
import unnamed.ImageUtil;

/**
 * Screen for sharing a link card (the "MXKIT_WEB_SHARE_GRAPH" extra) to the work circle, with an
 * optional comment. The created messages go back under "share".
 */
public class NewMessageShareGraphActivity extends NewMessageTextActivity {
    /**
     * Stays null if the intent carries no link; bindShareLink then leaves the card as inflated,
     * and publishMessage still passes the null on.
     */
    private ShareLink shareLink = null;

    @Override
    protected void onPause() {
        // Same draft handling as NewMessageShareActivity: the trimmed text is stored once per pause
        // while a circle is known.
        String draft = this.conversationEditText.getText().toString().trim();
        // Once saved, the flag is false, so later pauses skip saving while it stays false. An
        // emptied editor still stores "" over any older draft.
        if (circleId != -1 && shouldSaveDraft) {
            MXPreferenceEngine.getInstance(this).saveCircleShareDraft(draft, circleId);
            shouldSaveDraft = false;
        }
        super.onPause();
    }

    /**
     * Shows the link's thumbnail, title and description; a missing thumbnail keeps the layout's
     * image.
     */
    private void bindShareLink(View graphView) {
        ImageView thumbnailView = (ImageView) graphView.findViewById(R.id.avatar);
        TextView titleView = (TextView) graphView.findViewById(R.id.name);
        TextView descView = (TextView) graphView.findViewById(R.id.content);
        // The three views are looked up first, but with no link none of them is touched, so the
        // layout's own title and description remain.
        if (shareLink == null) {
            return;
        }
        titleView.setText(shareLink.getTitle());
        descView.setText(shareLink.getDesc());
        if (!TextUtils.isEmpty(shareLink.getThumbnail())) {
            ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(shareLink.getThumbnail()), thumbnailView);
        }
    }

    @Override
    protected void publishMessage(final ArrayList<String> uploadFileIDs) {
        // Only surrounding whitespace is removed. An empty comment is not rejected here, so the
        // link can go out with no text.
        String content = conversationEditText.getText().toString().trim();
        int receiverId;
        // Both conditions must hold to use the group. For example, needSendContact true with group
        // null falls back to selectedGroupId.
        if (needSendContact && group != null) {
            receiverId = group.getId();
        } else {
            receiverId = selectedGroupId;
        }

        // -1 means no receiver has been chosen. A toast is shown and no request is made.
        if (receiverId == -1) {
            WBSysUtils.toast(this, getResources().getString(R.string.mx_toast_receiver_select), Toast.LENGTH_SHORT);
            return;
        }

        helper.shareMessage(receiverId, null, shareLink, content, uploadFileIDs, selectedTopics,
                new WBViewCallBack(this, true, getResources().getString(R.string.mx_warning_dialog_title), getResources()
                        .getString(R.string.mx_warning_dialog_in_progress)) {
                    @Override
                    public void failure(MXError error) {
                        // Only the base handling runs. No result is set and the screen stays open,
                        // so the user can send again.
                        super.failure(error);
                    }

                    @Override
                    public void success(Object obj) {
                        WBSysUtils.toast(NewMessageShareGraphActivity.this, getResources().getString(R.string.mx_toast_share_share_success),
                                Toast.LENGTH_SHORT);
                        // The group is saved before the result is built, on every successful
                        // share.
                        saveSelectedGroup();
                        Intent resultIntent = new Intent();
                        // The whole returned list goes back, not just its first entry.
                        resultIntent.putExtra("share", (ArrayList) obj);
                        NewMessageShareGraphActivity.this.setResult(RESULT_OK, resultIntent);
                        // finish() triggers onPause. Clearing the flag first stops the sent text
                        // from being saved back as a draft.
                        shouldSaveDraft = false;
                        if (circleId != -1) {
                            MXPreferenceEngine.getInstance(mContext).clearCircleShareDraft(circleId);
                        }
                        // With confirmation on, the dialog is shown instead of finishing here.
                        if (isConfirmAfterShare(NewMessageShareGraphActivity.this)) {
                            triggerShareSuccessDialog(NewMessageShareGraphActivity.this);
                        } else {
                            NewMessageShareGraphActivity.this.finish();
                        }
                    }
                });
    }

    @Override
    protected void initView() {
        shareLink = (ShareLink) getIntent().getSerializableExtra("MXKIT_WEB_SHARE_GRAPH");
        RelativeLayout root = (RelativeLayout) rootView.findViewById(R.id.plugin);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent, so the root's XML layout params are dropped and the
        // RelativeLayout's default params apply on addView.
        View graphView = inflater.inflate(R.layout.mx_new_message_sub_share_graph, null);
        root.addView(graphView);
        // Rebinding the inherited editor here is what makes onPause, publishMessage and the draft
        // restore below read and write the card's text box. The restore depends on it running
        // first.
        conversationEditText = (ConversationEditText) graphView.findViewById(R.id.text);
        // The typed comment's length, which the editor's text watcher shows as in the text post.
        countTips = (TextView) graphView.findViewById(R.id.count_tips);
        titleLeftButton.setVisibility(View.VISIBLE);
        titleRightButton.setVisibility(View.VISIBLE);
        titleRightButton.setText(R.string.mx_share);
        bindShareLink(graphView);

        // Without a known circle no draft is read. The draft is appended to any text already in
        // the editor, with emoji rendered at the editor's text size.
        if (circleId != -1) {
            String draft = MXPreferenceEngine.getInstance(this).getCircleShareDraft(circleId);
            if (draft != null && !"".equals(draft)) {
                conversationEditText.getEditableText().append(EmojiUtils.parseEmoji(this, draft, conversationEditText.getTextSize()));
            }
        }
    }
}
