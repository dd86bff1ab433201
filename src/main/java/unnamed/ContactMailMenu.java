/*
 * A full-width popup menu with one row per email address. Tapping a row sends a mailto intent and
 * then closes the popup. The intent goes to the in-app composer when both mail checks pass, and to
 * the system handler otherwise. If no app can handle the intent, the user sees a toast and the
 * popup stays open. Tapping the empty area of the layout, touching outside, or pressing the menu
 * key all dismiss it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.activity.MessageCompose;

import java.util.List;

/**
 *  选择邮件地址菜单
 *
 */

public class ContactMailMenu extends PopupWindow {

    private Context context;

    private LinearLayout menuLayout = null;

    public ContactMailMenu(final Context context,final List<String> mailList) {
        super(context);
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);

        menuLayout = (LinearLayout) inflater.inflate(R.layout.mx_contact_list_menu_layout, null);

        String mail = context.getResources().getString(R.string.mx_contact_list_mail);

        // A null or empty list still builds a working popup, but it holds only the inflated
        // container with no address rows.
        if(mailList != null && !mailList.isEmpty()){
            for(int i = 0; i < mailList.size(); i++){
                View view = inflater.inflate(R.layout.mx_contact_list_menu_item_mail, null);

                // This is a per-iteration final copy, so each row's click listener captures its
                // own address and not the last one in the list.
                final String email = mailList.get(i);

                TextView email_address_tv = (TextView) view.findViewById(R.id.email_address);
                // The row label is the localized mail prefix, then one space, then the address.
                email_address_tv.setText(mail + " " + email);

                email_address_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Uri uri = Uri.parse("mailto:" + email);

                        PackageManager packageManager = context.getPackageManager();
                        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                        intent.putExtra("com.android.browser.application_id", context
                               .getPackageName());
                        // This check runs before the intent is redirected. So even when the in-app
                        // composer is available, a device with no outside mailto handler gets only
                        // the toast.
                        if (packageManager.resolveActivity(intent, 0) != null) {
                            if(MXFeatureEngine.getInstance(context).isMailEnable() && MXMail.isMailAppEnable(context)){
                                // setClass makes the intent explicit but keeps the ACTION_SENDTO
                                // action, the mailto data and the extra.
                                intent.setClass(context, MessageCompose.class);
                            }
                            context.startActivity(intent);
                        } else {
                            WBSysUtils.toast(context
                                    , context.getString(R.string.mx_toast_please_install_mail_app), Toast.LENGTH_SHORT);
                            // Returning here skips dismiss(), so the menu stays visible after the
                            // toast.
                            return;
                        }

                        // The popup is dismissed only after an activity has been started.
                        dismiss();
                    }
                });

                menuLayout.addView(view);
            }
        }

        setContentView(menuLayout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.mx_popup_animation);
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        // A non-null background is what lets outside touches and the back key dismiss a
        // PopupWindow on older platform versions.
        setBackgroundDrawable(new BitmapDrawable());

        // Clicks on the container area not covered by a row land here and close the menu. Each
        // address TextView has its own listener, so taps on a row do not reach this one.
        menuLayout.setClickable(true);
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The layout must be focusable in touch mode to receive key events, which the menu-key
        // listener below depends on.
        menuLayout.setFocusableInTouchMode(true);
        menuLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The menu key closes a showing popup and consumes the event. Every other key, and
                // the menu key while hidden, returns false so normal handling goes on.
                if(keyCode == KeyEvent.KEYCODE_MENU) {
                    if(isShowing()) {
                        dismiss();
                        return true;
                    }
                }

                return false;
            }
        });
    }

}
