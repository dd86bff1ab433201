/*
 * Routes outgoing activity launches through an in-app policy before they reach the parent class,
 * and hides the soft keyboard when the screen finishes. startActivity intervenes only for VIEW
 * intents not marked BROWSABLE and for SENDTO intents, unless a true "direct" extra is set. Among
 * those, mailto data goes to the built-in composer or to an external mail app. Which one depends
 * on feature flags and the number of accounts. A fixed set of schemes passes straight through,
 * file data launches only when some activity can handle it, and any other data opens inside
 * MXWebActivity.
 */
package com.welbefen.kit.internal;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.RootActivity;
import com.welbefen.kit.ui.widget.MXDialog;

public class BaseActivity extends RootActivity {
    @Override
    public void finish() {
        // The focused view's window token names the window whose keyboard is closed; with no
        // focused view there is nothing to hide.
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
        }
        super.finish();
    }

    @Override
    public void startActivity(final Intent intent) {
        // Example: a VIEW intent with the BROWSABLE category, or any other action such as SEND,
        // falls to the final else and launches unchanged; a VIEW intent without categories, or a
        // SENDTO intent, enters the routing below.
        if (intent.getAction() != null &&
                (("android.intent.action.VIEW".equals(intent.getAction()) && (intent.getCategories() == null || !intent
                        .getCategories().contains("android.intent.category.BROWSABLE"))) || "android.intent.action.SENDTO"
                        .equals(intent.getAction()))) {
            // A true "direct" extra lets a caller skip every routing rule that follows.
            if (intent.getBooleanExtra("direct", false)) {
                super.startActivity(intent);
            } else {
                final String dataStr = intent.getDataString();
                // Empty data and smsto: addresses skip routing and launch unchanged through the
                // super call after this block.
                if (!TextUtils.isEmpty(dataStr) && !dataStr.startsWith("smsto:")) {
                    // Null means no installed activity matches the intent; only the mailto and
                    // file branches act on it.
                    ResolveInfo resolveInfo = this.getPackageManager().resolveActivity(intent, 0);
                    // indexOf finds "mailto:" anywhere in the data string, not only as its scheme.
                    int i = dataStr.indexOf("mailto:");
                    if (i != -1) {
                        if (resolveInfo == null) {
                            WBSysUtils.toast(this, getString(R.string.mx_toast_please_install_mail_app), Toast.LENGTH_SHORT);
                        } else if (!MXFeatureEngine.getInstance(this).isMailEnable() || !MXMail.isMailAppEnable(this)) {
                            MXMail.setMailAppUnable(this, false);
                            super.startActivity(intent);
                        } else {
                            Account[] accounts = AccountManager.getInstance(this).getAccounts();
                            // With exactly one account the original intent, extras included, is
                            // retargeted at the composer; with no accounts or a null array nothing
                            // launches, yet the method still returns below.
                            if (accounts != null && accounts.length == 1) {
                                intent.setClass(this, MessageCompose.class);
                                super.startActivity(intent);
                            } else if (accounts != null && accounts.length > 1) {
                                final String[] accountNames;
                                accountNames = new String[accounts.length];
                                for (int index = 0; index < accounts.length; ++index) {
                                    accountNames[index] = accounts[index].getEmail();
                                }
                                // Item positions match accountNames, so the clicked index picks
                                // the sender address put into the new intent.
                                new MXDialog.Builder(this).setTitle(getString(R.string.mx_mail_select_out_box)).setItems(
                                        accountNames, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                String name = accountNames[which];
                                                Uri uri = Uri.parse(dataStr);
                                                // The fresh SENDTO intent carries only the uri and
                                                // the sender, so extras on the original intent are
                                                // not forwarded.
                                                Intent composeIntent = new Intent(Intent.ACTION_SENDTO, uri);
                                                composeIntent.putExtra("extra_new_message_from", name);
                                                composeIntent.setClass(BaseActivity.this, MessageCompose.class);
                                                // Calling the parent's startActivity skips this
                                                // override, so the compose intent is not routed a
                                                // second time.
                                                BaseActivity.super.startActivity(composeIntent);
                                            }
                                        }).show();
                            }
                        }
                        return;
                    }

                    // Each scheme is matched as a substring anywhere in the data, and these launch
                    // without the resolveActivity check.
                    if (dataStr.indexOf("tel:") != -1 || dataStr.indexOf("sms:") != -1 || dataStr.indexOf("geo:") != -1
                            || dataStr.indexOf("market:") != -1 || dataStr.indexOf("content:") != -1 || dataStr.indexOf("data:") != -1) {
                        super.startActivity(intent);
                        return;
                    } else {
                        if (dataStr.indexOf("file://") != -1) {
                            if (resolveInfo == null) {
                                WBSysUtils.toast(this, getString(R.string.mx_toast_can_not_open_this_file), Toast.LENGTH_SHORT);
                            } else {
                                super.startActivity(intent);
                            }
                        } else {
                            // Example: an http address on a non-browsable VIEW intent ends here;
                            // the new intent has no action, so the recursive startActivity call
                            // passes it straight to the parent at the final else.
                            Intent launchIntent = new Intent(this, MXWebActivity.class);
                            launchIntent.putExtra("MXKIT_WEB_LAUNCH_URL", dataStr);
                            this.startActivity(launchIntent);
                        }
                        return;
                    }
                }
                super.startActivity(intent);
            }
        } else {
            super.startActivity(intent);
        }
    }
}
