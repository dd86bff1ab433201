/*
 * Checks whether the contact directory has changed and downloads it when it has.
 * checkContactUpdate runs only when both preference flags are true. It asks the ContactManager
 * through checkContactUpdateOut for the current user's id and, on a success reporting an update,
 * calls downLoadContact for that user; failures are ignored.
 */
package com.welbefen.kit.ui.contacts;

import android.content.Context;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;

import unnamed.PreferenceHelper;

public class ContactsController {

    /**
     * The holder class creates the instance once, on the first getInstance call, through JVM class
     * initialization.
     */
    public static ContactsController getInstance() {
        return ContactsControllerInstanceProvider.instance;
    }

    private static class ContactsControllerInstanceProvider {
        static ContactsController instance = new ContactsController();
    }

    private ContactsController() {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user != null) {
            user.getCurrentIdentity();
        }
    }

    public void checkContactUpdate(Context context) {
        boolean reminderEnabled = PreferenceHelper.getBoolean(context.getApplicationContext(), "client_call_reminder_enable");
        boolean showOn = PreferenceHelper.getBoolean(context.getApplicationContext(), "client_call_show_on");
        // Both the reminder and show-on flags must be true before any check is made.
        if (reminderEnabled && showOn) {
            final ContactManager contactManager = MXUIEngine.getInstance().getContactManager();
            final int userId = MXAPI.getInstance(context.getApplicationContext()).currentUser().getId();
            if (contactManager != null) {
                contactManager.checkContactUpdateOut(context.getApplicationContext(), userId, new ContactManager.MXUpdateCallBack() {
                    @Override
                    public void success(boolean updated) {
                        // An unchanged directory triggers no download.
                        if (updated) {
                            contactManager.downLoadContact(context.getApplicationContext(), userId, false, false, null);
                        }
                    }

                    @Override
                    public void fail(MXError error) {

                    }
                });
            }
        }
    }

}
