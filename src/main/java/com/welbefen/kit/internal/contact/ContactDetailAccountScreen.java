/*
 * Builds a detail panel for a person with one labelled row per column that the person's extension
 * lists for display. Phone values are masked and tappable to open a dial or add-to-contacts bottom
 * sheet, email values are tappable to compose mail, and other values are shown as text. The
 * constructor fills the rows through initView and populateDetails, then adds the panel's root view
 * to this LinearLayout at full size. Rows are never produced for the qrcode, avatar and name
 * columns.
 */
package com.welbefen.kit.internal.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserDetailShow;
import com.welbefen.kit.internal.common.bean.WBPersonExtension;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.dialog.ContactDetailBottomDialog;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.activity.MessageCompose;

import java.util.List;

import unnamed.StringUtils2;

public class ContactDetailAccountScreen extends LinearLayout {

    private View rootView = null;
    private Activity activity;
    private LinearLayout detailContent = null;
    private LinearLayout contentContainer = null;
    private WBPersonExtension personExtension;
    /**
     * A new dialog is created and stored here on each tap of a phone row.
     */
    private ContactDetailBottomDialog bottomDialog = null;

    private LayoutInflater inflater = null;

    public ContactDetailAccountScreen(Activity context, WBPersonExtension personExtension, boolean showDivider, boolean isSelf) {
        super(context);
        this.activity = context;
        this.personExtension = personExtension;
        inflater = LayoutInflater.from(context);
        // Must run before addView, because initView creates rootView.
        initView(context);
        addView(rootView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    private void initView(Context context) {

        rootView = LayoutInflater.from(activity).inflate(R.layout.mx_person_detail_simple, null);
        detailContent = rootView.findViewById(R.id.detail_content);
        contentContainer = rootView.findViewById(R.id.detail_content_container);
        populateDetails(context);

    }

    /**
     * Fills the container with one row per shown user detail.
     */
    private void populateDetails(Context context) {
        // Cleared first so that filling again does not duplicate rows.
        contentContainer.removeAllViews();
        View item;
        List<UserDetailShow> showUserList = personExtension.getUserShow();
        // With no columns to show the container is left empty.
        if (showUserList == null || showUserList.isEmpty()) {
            return;
        }
        for (final UserDetailShow show : showUserList) {
            final String key = show.getColumn();
            final String value = show.getValue();
            // The qrcode, avatar and name columns never produce a row.
            if (!"qrcode".equals(key) && !"avatar".equals(key) && !"name".equals(key)) {
                if (value == null || "".equals(value.trim())) {
                    if ("name".equals(key) && !personExtension.isActived()) {
                        item = inflater.inflate(R.layout.mx_person_detail_simple_item, null);
                        continue;
                    }
                    // A null or whitespace-only value gets a name-only row layout, so just the
                    // label is shown.
                    item = inflater.inflate(R.layout.mx_person_detail_name_only_item, null);
                } else {
                    item = inflater.inflate(R.layout.mx_person_detail_simple_item, null);
                    final TextView valueShow = (TextView) item.findViewById(R.id.item_value);
                    final TextView valueShowClick = (TextView) item.findViewById(R.id.item_value_click);
                    if (show.isDial()) {
                        valueShow.setVisibility(View.GONE);
                        valueShowClick.setVisibility(View.VISIBLE);
                        // Only the displayed number is masked; the unmasked value is what goes to
                        // the dialog and its callbacks.
                        final String disPalyCellPhoneNum = WBSysUtils.getEncryptCellPhone(value);
                        valueShowClick.setText(disPalyCellPhoneNum);
                        valueShowClick.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // The last flag is true only for the cellvoice1 column.
                                bottomDialog = new ContactDetailBottomDialog(activity, personExtension.getName(), personExtension.getAvatar_url(), value, TextUtils.equals("cellvoice1", key) ? true : false);

                                bottomDialog.setListener(new ContactDetailBottomDialog.ContactDetailClickListener() {

                                    @Override
                                    public void onClickDialBack(String param) {
                                        // Dial-back uses the number the dialog hands back together
                                        // with the person's name and avatar.
                                        WBSysUtils.dialWaitForCall(activity, personExtension.getName(), personExtension.getAvatar_url(), param);
                                    }

                                    @Override
                                    public void onAddToMobile(String param) {
                                        String name = personExtension.getName();
                                        JSONObject contact = new JSONObject();
                                        contact.put("name", name);
                                        contact.put("mobile", param);
                                        // Creates or saves a device contact from the person's name
                                        // and the number passed back by the dialog.
                                        WBSysUtils.createAddOrSaveContact(v.getContext(), name, param);

                                    }
                                });
                                if (!bottomDialog.isShowing()) {
                                    bottomDialog.show();
                                }

                            }
                        });

                    } else if (StringUtils2.isValidEmail(value)) {
                        valueShow.setVisibility(View.GONE);
                        valueShowClick.setVisibility(View.VISIBLE);
                        valueShowClick.setText(value);
                        valueShowClick.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Builds a mailto: SENDTO intent; if no app resolves it, a toast
                                // asks the user to install a mail app and nothing is launched.
                                Uri uri = Uri.parse("mailto:" + value);
                                PackageManager packageManager = activity.getPackageManager();
                                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                                intent.putExtra("com.android.browser.application_id", activity.getPackageName());
                                ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
                                if (resolveInfo == null) {
                                    WBSysUtils.toast(activity, activity.getString(R.string.mx_toast_please_install_mail_app), Toast.LENGTH_SHORT);
                                    return;
                                }
                                // When both the mail feature and the kit's mail app are enabled,
                                // the intent is redirected to MessageCompose; otherwise the
                                // resolved external app handles it.
                                if (MXFeatureEngine.getInstance(activity).isMailEnable()) {
                                    if (MXMail.isMailAppEnable(activity)) {
                                        intent.setClass(activity, MessageCompose.class);
                                    }
                                }

                                activity.startActivity(intent);
                            }
                        });
                    } else {
                        valueShow.setVisibility(View.VISIBLE);
                        valueShowClick.setVisibility(View.GONE);
                        if ("name".equals(show.getColumn()) && !personExtension.isActived()) {
                            if (TextUtils.isEmpty(value) || "null".equals(value)) {
                                valueShow.setText("");
                            } else {
                                valueShow.setText(value + "（已删除）");
                                show.setDeleted(true);
                            }
                        } else {
                            // The literal string "null" is treated like an empty value and shown
                            // as blank.
                            if (TextUtils.isEmpty(value) || "null".equals(value)) {
                                valueShow.setText("");
                            } else {
                                // id_number values go through setHideCardId instead of being shown
                                // as given.
                                if (TextUtils.equals(show.getColumn(), "id_number")) {
                                    WBSysUtils.setHideCardId(valueShow, value);
                                } else {
                                    valueShow.setText(value);
                                }
                                show.setDeleted(false);
                            }
                        }
                    }
                }
                View divider = item.findViewById(R.id.item_divider);
                // The first row added hides its divider, so dividers appear only between rows.
                if (contentContainer.getChildCount() == 0) {
                    divider.setVisibility(View.GONE);
                }
                TextView name = item.findViewById(R.id.item_name);
                // Concatenating with "" turns a null label into the text "null" rather than
                // throwing.
                name.setText(show.getName() + "");
                contentContainer.addView(item);
            }
        }
    }
}
