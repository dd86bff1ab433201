/*
 * Runs once at start: asks the emoji service for the account's group list, stores every group
 * under the account id, then requests the detail of each group that still has no emojis stored.
 * Each detail reply stores that group's emoji list and sends a change notice for the group through
 * EmojiManager. One notice with no group is sent after the list is stored and the detail requests
 * are issued.
 */
package com.welbefen.kit.emoji;

import android.content.Context;

import com.welbefen.kit.api.bean.EmojiGroup;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.WrappedEmoji;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.List;

import unnamed.AccountManager;
import unnamed.ChatDatabase;
import unnamed.EmojiService;

/**
 * Brings the account's emoji groups from the server into the local store at start, fetching the
 * emojis of each group that has none stored yet.
 */
public class EmojiLoader {

    public static void init(final Context context) {
        // The account id is read once up front, so every row stored by the callbacks goes under
        // the account that was current at start, even if replies come later.
        final int accountId = AccountManager.getAccountId();
        final EmojiService service = new EmojiService();
        service.getEmojiGroupList(new WBViewCallBack(context) {
            @Override
            public void success(Object response) {
                List<EmojiGroup> groups = (List<EmojiGroup>) response;
                ChatDatabase database = ChatDatabase.getInstance(context);
                database.insertEmojiGroups(groups, accountId);
                for (final EmojiGroup group : groups) {
                    // Groups that already have stored emojis cost no request: of five groups with
                    // two empty, only two detail requests go out.
                    if (!database.queryEmojisByGroup(group.getUuid(), accountId).isEmpty()) {
                        continue;
                    }
                    service.getEmojiGroupDetail(group.getUuid(), new WBViewCallBack(context) {
                        @Override
                        public void success(Object detail) {
                            WrappedEmoji wrapped = (WrappedEmoji) detail;
                            ChatDatabase.getInstance(context).insertEmojiList(wrapped.mEmojiList, accountId, false);
                            // true marks this group's emojis as added in the notice.
                            EmojiManager.updateGroup(group, true);
                        }

                        @Override
                        public void failure(MXError error) {
                        }
                    });
                }
                // The notice carries a null group uuid and added false.
                EmojiManager.updateGroup(null, false);
            }

            @Override
            public void failure(MXError error) {
            }
        });
    }
}
