/*
 * Dispatches a choice from the long-press menu of ImageDetailsActivity. The chosen text is
 * compared with each menu string, then the listener forwards, collects, saves to the album, opens
 * cloud storage, routes QR text or opens the image editor. It works on the activity's shared
 * state: cm, mFileId and selectedImageUrl.
 */
package com.welbefen.kit.internal.common;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.welbefen.kit.R;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

import unnamed.ChatDatabase;
import unnamed.ChatMessageUtils;
import unnamed.MessageCollectionApi;

class MenuItemClickListener implements DialogInterface.OnClickListener {
        final ImageDetailsActivity activity;
        final ImageUrl imageUrl;
        final String text;
        /**
         * The same array the dialog displays, so which indexes it directly.
         */
        final CharSequence[] sequences;

        MenuItemClickListener(ImageDetailsActivity activity, CharSequence[] sequences, ImageUrl imageUrl, String text) {
            this.activity = activity;
            this.sequences = sequences;
            this.imageUrl = imageUrl;
            this.text = text;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Matching by text rather than by index keeps dispatch correct whichever optional
            // items were left out of the menu.
            String menuText = sequences[which].toString();
            if (TextUtils.equals(menuText, activity.getString( R.string
                    .mx_conversation_image_select_forward))) {
                // cm is non-null here, because showLongPressDialog adds forward only when a
                // message was found.
                activity.forwardSingleMessage(activity.cm);
            } else if (TextUtils.equals(menuText, activity.getString( R.string
                    .mx_collection))) {
                MessageCollectionApi api = new MessageCollectionApi();
                api.collectMessage(imageUrl.getMessage_id(), new CollectionCallBack(this, activity, true,
                        activity.getResources().getString( R.string
                                .mx_warning_dialog_title), activity.getResources().getString( R.string
                        .mx_warning_dialog_in_progress)));
            } else if (TextUtils.equals(menuText, activity.getString( R.string
                    .mx_save_album))) {
                // The save runs through SaveAlbumTask on the single-thread pool, so it never
                // blocks the dialog callback.
                ThreadPoolManager.getGlobalSingleThreadPool().execute(new SaveAlbumTask(this));
            } else if (TextUtils.equals(menuText, activity.getString( R.string
                    .mx_storage_save))) {
                // Same client id rule as the save button: 1002 for a multi-user conversation, 1001
                // for a one-to-one one, 1000 without a message or conversation.
                int appClientId = 1000;
                if (activity.cm != null) {
                    Conversation conversation = ChatDatabase.getInstance(activity).getConversation
                            (activity.cm.getConversation_id(), activity.cm.getCurrent_user_id());
                    if (conversation != null) {
                        appClientId = conversation.isMultiUser() ? 1002 : 1001;
                    }
                }
                UrlAppLaunchHelper.getInstance().launchCloudDriveApp(activity, activity.mFileId,
                        appClientId);
            } else if (TextUtils.equals(menuText, activity.getString( R.string
                    .mx_identify_qrcode))) {
                // The text decoded when the menu was built, not a new scan.
                activity.recognitionQR(text);
            } else if (TextUtils.equals(menuText, activity.getString( R.string
                    .mx_ask_edit_conversation_message))) {
                // Edit is listed in this menu only when cm is non-null. It passes the message's
                // local original together with the selected image's original and normal URLs.
                ChatMessageUtils.editImage(activity, activity.cm.getLocalOriginal(),
                        activity.selectedImageUrl.getOrignalUrl(), activity.selectedImageUrl
                                .getNormalUrl());
            }
        }
    }
