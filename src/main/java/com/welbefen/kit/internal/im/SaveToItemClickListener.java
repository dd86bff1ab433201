/*
 * Carries out the app picked in the save-to dialog, in one of three ways. The mail app, found by
 * matching app id, checks the mail feature, then loads messages directly for one account, opens an
 * account choice for several, or shows a setup toast when there are none. Entries named for saving
 * to local storage or to the phone download the selected messages. Any other entry is launched
 * through a launchApp URL that carries the conversation id and message ids.
 */
package com.welbefen.kit.internal.im;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

import java.util.List;

class SaveToItemClickListener
implements AdapterView.OnItemClickListener {
    final SaveToClickListener parent;
    final List messages;
    final Dialog dialog;

    SaveToItemClickListener(SaveToClickListener saveToClickListener, List list, Dialog dialog) {
        this.parent = saveToClickListener;
        this.messages = list;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ConversationActivity conversationActivity = this.parent.activity;
        // The position indexes the parent's raw app list, the same list the dialog adapter was
        // built from.
        AppInfo appInfo = (AppInfo) this.parent.apps.get(position);
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        // The mail branch also requires a logged-in user; without one, even the mail app entry
        // falls through to the later branches.
        if (appInfo != null && userAccount != null && MXMail.getInstance().getMailAppID(conversationActivity).equals(appInfo.getApp_id())) {
            if (!MXFeatureEngine.getInstance(conversationActivity).isMailEnable()) {
                WBSysUtils.toast(conversationActivity, R.string.mx_license_content, 0);
                // Returning here skips the dismiss at the end, so the dialog stays open after the
                // license toast.
                return;
            }
            Account[] accounts = AccountManager.getInstance(conversationActivity).getAccounts();
            // With exactly one account there is nothing to choose, so loading runs with a null
            // email.
            if (accounts != null && accounts.length == 1) {
                conversationActivity.loadMessagesInBackground(null);
                conversationActivity.refreshMessages();
            } else if (accounts != null && accounts.length > 1) {
                // Emails are copied in account order, so a dialog position maps to the same
                // account index.
                String[] names = new String[accounts.length];
                int index = 0;
                while (index < accounts.length) {
                    names[index] = accounts[index].getEmail();
                    ++index;
                }
                ConversationActivity.openOutBoxDialog(conversationActivity, names, accounts);
            } else {
                WBSysUtils.toast(conversationActivity, R.string.mx_mail_app_config, 0);
            }
        } else if (appInfo != null && (conversationActivity.getString(R.string.mx_multi_choice_more_save_to_local).equals(appInfo.getName()) || conversationActivity.getString(R.string.mx_multi_choice_more_save_to_phone).equals(appInfo.getName()))) {
            conversationActivity.downloadSelectedMessages(this.messages, appInfo.getName());
        } else {
            NativeOperation operation = new NativeOperation();
            operation.construct("launchApp://" + appInfo.getApp_id());
            // Draft conversations are launched without the conversation id and message ids.
            if (!conversationActivity.conversation.isDraft()) {
                operation.getExtParamMap().put("conversation_id", String.valueOf(conversationActivity.conversation.getConversation_id()));
                // Reads the id text that SaveToClickListener built before it showed this dialog.
                operation.getExtParamMap().put("mx_msg_ids", this.parent.messageIdsText.toString());
            }
            operation.setScenarioId(ConversationActivity.accessGetConversationType(conversationActivity));
            UrlAppLaunchHelper.getInstance().launchAnyUrl(conversationActivity, operation, "launchApp://" + appInfo.getApp_id(), null, false);
            conversationActivity.refreshMessages();
        }
        // Every path except the missing-license return closes the dialog.
        this.dialog.dismiss();
    }
}
