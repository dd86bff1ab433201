/*
 * Renders people contacts as rows with avatar, name and title. Mode 101 in the contact parameters
 * adds a selection checkbox. Mode 100 adds quick mail, SMS, call and chat buttons on rows other
 * than the current user's. Permission bits on each contact decide which buttons are enabled: 1 for
 * phone, 2 for chat and 4 for mail. Selection state lives in the static selectedContacts map,
 * which every instance shares. setContactParam must be called before rows are drawn, because
 * getView reads the parameters without a null check, and every list entry must be a PeopleContact.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.client.R;
import com.welbefen.client.contact.bean.CustomContactParam;
import com.welbefen.client.contact.bean.ICustomContact;
import com.welbefen.client.contact.bean.PeopleContact;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.ui.contacts.ContactManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContactListAdapter extends BaseAdapter {
    private List<ICustomContact> contacts;
    private CustomContactParam contactParam;
    private Context context;
    /**
     * Static, so selections outlive any single adapter; LinkedHashMap keeps entries in insertion
     * order. Only its key set is read here.
     */
    public static Map<String, ICustomContact> selectedContacts = new LinkedHashMap<>();
    /**
     * When true, online status indicators are hidden on every row, whatever the preference says.
     */
    private boolean hideOnlineStatus;
    /**
     * Read once at construction; it decides whether the current user's row may be ticked.
     */
    private int currentUserId;

    public ContactListAdapter(Context context) {
        this.context = context;
        // A logged-in user is required, since currentUser() is dereferenced directly.
        MXAPI api = MXAPI.getInstance(context);
        currentUserId = api.currentUser().getId();
    }

    private boolean isNotSelected(PeopleContact contact) {//避免与已选择的人重复选择
        // Ids are compared as strings, so person 42 matches the entry "42"; any match returns
        // false.
        for (String id : contactParam.getSelectedPersons()) {
            if (TextUtils.equals(id, String.valueOf(contact.getPersonId()))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getCount() {
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private void dialContact(final PeopleContact contact, View parent) {

        String phone = contact.getMobileNumber();
        if (!TextUtils.isEmpty(phone)) {
            // Several numbers can share one string, separated by semicolons. For example,
            // "123;456" splits into two entries and goes to the call menu popup.
            String[] array = phone.split(";");
            if (array.length == 1) {
                String plusPhone = context.getString(R.string.mx_config_dial_plus);
                // A single number gets the popup only when the dial-plus string resource is
                // non-empty and the number passes the phone check.
                if (plusPhone != null && !"".equals(plusPhone) && AppUtils.isValidPhone(array[0])) {
                    ContactCallMenuPopup popup = new ContactCallMenuPopup(
                            context, contact.getName(),
                            contact.getAvatarUrl(), array);
                    if (!popup.isShowing()) {
                        // The popup sits at the bottom, raised by the navigation bar height; the
                        // cast requires the adapter's context to be an Activity.
                        popup.showAtLocation(parent, Gravity.BOTTOM, 0,
                                AppUtils
                                        .getNavigationBarHeight((Activity) context));
                    }

                } else {
                    // A dial listener registered with the contact manager takes precedence over
                    // the system dialer.
                    ContactManager.ContactDialListener listener = MXUIEngine.getInstance().getContactManager().getDialListener();
                    if (listener != null) {
                        listener.onDial(context, contact.getName(), contact.getAvatarUrl(), contact.getMobileNumber());
                    } else if (contact.getMobileNumber() != null && !"".equals(contact.getMobileNumber().trim())) {
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:" + contact.getMobileNumber().trim()));
                        context.startActivity(intent);
                    }
                }
            } else if (array.length > 1) {
                ContactCallMenuPopup popup = new ContactCallMenuPopup(
                        context, contact.getName(),
                        contact.getAvatarUrl(), array);
                if (!popup.isShowing()) {
                    popup.showAtLocation(parent, Gravity.BOTTOM, 0,
                            AppUtils
                                    .getNavigationBarHeight((Activity) context));
                }
            }
        }

    }

    private void composeEmail(PeopleContact contact, View parent) {
        Uri uri = Uri.parse("mailto:" + contact.getEmail());
        PackageManager manager = context.getPackageManager();
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra("com.android.browser.application_id", context.getPackageName());
        // The mailto intent starts only if some app can handle it; otherwise a toast asks the user
        // to install a mail app.
        if (manager.resolveActivity(it, 0) != null) {
            // With the mail feature and the built-in mail app both enabled, the same intent is
            // redirected to the in-app compose screen.
            if (MXAPI.getInstance(context).getFeatureOfMailEnable(context) && MXMail.isMailAppEnable(context)) {
                it.setClass(context, MessageCompose.class);
            }
            context.startActivity(it);
        } else {
            AppUtils.showToastMessage(context,
                    context.getString(R.string.mx_toast_please_install_mail_app),
                    Toast.LENGTH_SHORT);
        }
    }

    private void updateOnlineStatus(View coverView, ImageView statusIcon, PeopleContact people) {
        // Indicators are hidden when the display preference is off (its default), the contact's
        // role code is 1, or hiding was requested. An empty or "offline" status shows the cover,
        // while "mobile" and "web" show their own icon. Any other value leaves both views
        // untouched.
        if (!PreferenceUtils.getBoolean(context, "mx_contacts_online_status_display", false) || people.getRoleCode() == 1 || hideOnlineStatus) {
            coverView.setVisibility(View.GONE);
            statusIcon.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(people.getOnline()) || "offline".equals(people.getOnline())) {
            coverView.setVisibility(View.VISIBLE);
            statusIcon.setVisibility(View.GONE);
        } else if ("mobile".equals(people.getOnline())) {
            coverView.setVisibility(View.GONE);
            statusIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.contacts_online_mobile));
            statusIcon.setVisibility(View.VISIBLE);
        } else if ("web".equals(people.getOnline())) {
            coverView.setVisibility(View.GONE);
            statusIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.contacts_online_web));
            statusIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Caches a row's child views in its tag so recycled rows skip the lookups.
     */
    class ViewHolder {
        ImageView avatar;
        TextView nameText;
        TextView departmentText;
        TextView dutyText;
        ImageView selectIcon;
        ImageView emailIcon;
        ImageView smsIcon;
        ImageView callIcon;
        ImageView chatIcon;
        TextView mailAddressText;
        TextView cellNumText;
        View coverView;
        ImageView statusIcon;
    }

    private void sendSms(PeopleContact contact, View parent) {
        // The mobile number must be non-null here because it is trimmed. The SMS icon is enabled
        // only when a number exists.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"
                + contact.getMobileNumber().trim()));
        context.startActivity(intent);
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.custom_contact_person_item_layout, null);
            holder.avatar = (ImageView) view.findViewById(R.id.avatar);
            holder.selectIcon = (ImageView) view.findViewById(R.id.selectIcon);
            holder.emailIcon = (ImageView) view.findViewById(R.id.email_icon);
            holder.smsIcon = (ImageView) view.findViewById(R.id.sms_icon);
            holder.callIcon = (ImageView) view.findViewById(R.id.call_icon);
            holder.chatIcon = (ImageView) view.findViewById(R.id.chat_icon);
            holder.cellNumText = (TextView) view.findViewById(R.id.cell_num);
            holder.nameText = (TextView) view.findViewById(R.id.name);
            holder.departmentText = (TextView) view.findViewById(R.id.department);
            holder.mailAddressText = (TextView) view.findViewById(R.id.mail_address);
            holder.coverView = view.findViewById(R.id.contacts_avatar_cover);
            holder.statusIcon = (ImageView) view.findViewById(R.id.contacts_status_icon);
            holder.dutyText = (TextView) view.findViewById(R.id.duty);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        // Every optional field is reset, because a recycled row keeps whatever the previous
        // contact set.
        holder.departmentText.setVisibility(View.GONE);
        holder.mailAddressText.setVisibility(View.GONE);
        holder.cellNumText.setVisibility(View.GONE);
        holder.dutyText.setVisibility(View.VISIBLE);
        // The cast requires each entry to be a PeopleContact.
        final PeopleContact contact = (PeopleContact) contacts.get(position);

        holder.nameText.setText(contact.getName());
        holder.dutyText.setText(contact.getTitle());
        ImageLoader loader = ImageLoader.getInstance();
        // Avatar loading is skipped when the URL is null.
        if (contact.getAvatarUrl() != null) {
            loader.displayImage(contact.getAvatarUrl(), holder.avatar);
        }
        final String mobileNumber = contact.getMobileNumber();
        final String email = contact.getEmail();
        // In mode 100 and other modes the checkbox is hidden. In mode 101 its icon reflects
        // selectedContacts, and the checks below may hide it or replace the icon.
        if (contactParam.getMode() == 101) {
            holder.selectIcon.setVisibility(View.VISIBLE);
            // Keys are "user" plus the person id, for example "user42".
            if (selectedContacts.keySet().contains("user" + String.valueOf(contact.getPersonId()))) {
                holder.selectIcon.setBackgroundResource(R.drawable.icon_checkbox_selected);
            } else {
                holder.selectIcon.setBackgroundResource(R.drawable.icon_checkbox_no_check);
            }
            // When permission judging is on, rows lacking the required bit lose the checkbox. For
            // example, permission 5 (1 | 4) has no bit 2, so the IM check hides it while the mail
            // check keeps it.
            if (contactParam.isJudgeImPermission() && (contact.getPermission() & 2) != 2) {
                holder.selectIcon.setVisibility(View.GONE);
            }
            if (contactParam.isJudgeMailPermission() && (contact.getPermission() & 4) != 4) {
                holder.selectIcon.setVisibility(View.GONE);
            }
            // People chosen before, and the current user when self-selection is off, get the
            // normal checkbox icon instead of checked or unchecked.
            if (null != contactParam.getSelectedPersons() && !contactParam.getSelectedPersons().isEmpty() && !isNotSelected(contact)) {
                holder.selectIcon.setBackgroundResource(R.drawable.icon_checkbox_normal);
            }
            if (!contactParam.isAllowSelectSelf() && contact.getPersonId() == currentUserId) {
                holder.selectIcon.setBackgroundResource(R.drawable.icon_checkbox_normal);
            }
        } else {
            holder.selectIcon.setVisibility(View.GONE);
        }
        //单选模式开启快捷入口
        MXAPI api = MXAPI.getInstance(context);
        int currentUserId = api.currentUser().getId();
        // Quick buttons appear only in mode 100 and never on the current user's own row.
        if (contactParam.getMode() == 100 && contact.getPersonId() != currentUserId) {

            if (MXUIEngine.getInstance().getContactManager().isQuickBtnMailEnable() && MXAPI.getInstance(context).getFeatureOfMailEnable(context)) {
                holder.emailIcon.setVisibility(View.GONE);
                holder.emailIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        composeEmail(contact, parent);
                    }
                });
            } else {
                holder.emailIcon.setVisibility(View.GONE);
            }
            if (MXUIEngine.getInstance().getContactManager().isQuickBtnSMSEnable()) {
                holder.smsIcon.setVisibility(View.GONE);
                holder.smsIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendSms(contact, parent);
                    }
                });
            } else {
                holder.smsIcon.setVisibility(View.GONE);
            }
            // The call button is visible only when the contact manager enables it; clicks go
            // through dialContact.
            if (MXUIEngine.getInstance().getContactManager().isQuickBtnCallEnable()) {
                holder.callIcon.setVisibility(View.VISIBLE);
                holder.callIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialContact(contact, parent);
                    }
                });
            } else {
                holder.callIcon.setVisibility(View.GONE);
            }
            // Chat needs both the quick-chat setting and the IM feature. A click caches the
            // person's details first, then opens a chat with that single id.
            if (MXUIEngine.getInstance().getContactManager().isQuickBtnChatEnable() && MXAPI.getInstance(context).getFeatureOfIMEnable(context)) {
                holder.chatIcon.setVisibility(View.VISIBLE);
                holder.chatIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MXAPI api = MXAPI.getInstance(context);
                        api.saveCachePerson(context, contact.getPersonId(), contact.getName(), contact.getPinyin(), contact.getAvatarUrl(), contact.getLoginName());
                        api.chat(new String[]{String.valueOf(contact.getPersonId())});
                    }
                });
            } else {
                holder.chatIcon.setVisibility(View.GONE);
            }

        } else {
            holder.emailIcon.setVisibility(View.GONE);
            holder.smsIcon.setVisibility(View.GONE);
            holder.callIcon.setVisibility(View.GONE);
            holder.chatIcon.setVisibility(View.GONE);
        }
        // Enabled states are then recomputed from the permission bits, so these bits decide
        // clickability in every mode.
        holder.emailIcon.setEnabled(false);
        if ((contact.getPermission() & 4) == 4) {// 有邮件权限。
            // 判断是否有地址
            if (!TextUtils.isEmpty(email) && AppUtils.isValidEmail(email)) {
                // Reached only for a non-empty address that passes the email check.
                holder.emailIcon.setEnabled(true);
            } else {
                holder.emailIcon.setEnabled(false);
            }
        } else {
            holder.emailIcon.setEnabled(false);
            // Without the mail bit, the address text is also cleared and hidden.
            holder.mailAddressText.setText("");
            holder.mailAddressText.setVisibility(View.GONE);
        }

        if ((contact.getPermission() & 1) == 1) {// 有电话权限
            // 判断是否有号码
            if (TextUtils.isEmpty(mobileNumber)) {
                // An empty number disables both SMS and call, even when the phone bit is set.
                holder.smsIcon.setEnabled(false);
                holder.callIcon.setEnabled(false);
            } else {
                holder.smsIcon.setEnabled(true);
                holder.callIcon.setEnabled(true);
            }
        } else {
            holder.smsIcon.setEnabled(false);
            holder.callIcon.setEnabled(false);
            holder.cellNumText.setText("");
            holder.cellNumText.setVisibility(View.GONE);
        }

        if ((contact.getPermission() & 2) == 2) {// 有聊天权限
            holder.chatIcon.setEnabled(true);
        } else {
            holder.chatIcon.setEnabled(false);
        }
        updateOnlineStatus(holder.coverView, holder.statusIcon, contact);
        return view;
    }

    public List<ICustomContact> getContacts() {
        return contacts;
    }

    public void setContactParam(CustomContactParam contactParam) {
        // No refresh follows, so the new mode and selection rules apply when rows are next drawn.
        this.contactParam = contactParam;
    }

    public void setContacts(List<ICustomContact> contacts) {
        this.contacts = contacts;
        // Redraws the list immediately so rows match the new data.
        notifyDataSetChanged();
    }

    public void setHideOnlineStatus(boolean hideOnlineStatus) {
        // Takes effect on the next redraw, since no refresh is triggered here.
        this.hideOnlineStatus = hideOnlineStatus;
    }
}
