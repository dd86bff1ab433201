/*
 * Shows recipients as chip buttons in a flexbox before an autocomplete input, mainly for display:
 * tapping a chip offers to write a mail to that address or to copy it. The address used is looked
 * up in the suggestion array given to setSuggestions, falling back to the contact's own email. The
 * contacts list and the leading children of the flexbox share order and index. The editable flag
 * starts false and is read when initViews runs and when each chip is added, deciding whether the
 * input takes clicks and keys and whether chips can be selected and deleted.
 */
package com.welbefen.kit.internal.common.view;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.flexbox.FlexboxLayout;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.mail.entity.MailContact;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.activity.MessageCompose;

import java.util.ArrayList;
import java.util.List;

import unnamed.AddressBoxFocusListener;
import unnamed.ContactEntry;
import unnamed.StringUtils2;

public class AddressBoxSimple extends LinearLayout {
    private MailAddressAutoCompleteSimple addressInput;
    /**
     * Entry i is shown by child i of contactContainer; the input follows the chips.
     */
    private List<MailContact>       contacts     = new ArrayList<MailContact>();
    private FlexboxLayout contactContainer;

    private boolean                 autoFocus;

    private AddressBoxFocusListener focusCallback;

    /**
     * When true, addContact gives chips whose email fails validation the error background.
     */
    private boolean                 highlightInvalid = false;
    private boolean                 editable = false;

    private Context context;

    /**
     * Indexed by a contact's loader id in lookupSuggestedAddress; it starts empty, so no lookup
     * matches until setSuggestions is called.
     */
    private ContactEntry[] recipientSuggestions = new ContactEntry[0];

    /**
     * Each constructor stores the context itself, since the two- and one-argument forms call super
     * directly rather than chaining.
     */
    public AddressBoxSimple(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public AddressBoxSimple(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AddressBoxSimple(Context context) {
        super(context);
        this.context = context;
    }

    public void resetInput() {
        addressInput.appendSeparator();
    }

    /**
     * Adds a chip just before the input and records the contact. Selection and delete handlers are
     * attached only if editable is already true at this call.
     */
    public void addContact(final MailContact contact) {
        final ViewGroup contactItemBox = (ViewGroup) View.inflate(context, R.layout.mx_mail_address_btn, null);
        final Button button = (Button) contactItemBox.findViewById(R.id.compose_addr_view_btn);

        if (highlightInvalid && !StringUtils2.isValidEmail(contact.getEmail()))
            button.setBackgroundResource(R.drawable.mx_s_compose_addr_btn_error);
        // Detached from the inflated carrier layout because a view that still has a parent cannot
        // be added to the container.
        contactItemBox.removeView(button);
        button.setText(contact.getName());

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Button but = (Button) v;
                // Lifts the width cap so the full name can show before the action menu opens.
                but.setMaxWidth(2000);
                v.invalidate();
                showContactMenu(contact);
            }
        });

        if (editable) {
            button.setFocusableInTouchMode(true);
            button.setOnFocusChangeListener(new OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus)
                        button.setSelected(true);
                    else button.setSelected(false);
                }
            });

            // 监听backspace按钮
            button.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only a chip selected through its focus handler is removed, and focus then
                    // goes back to the input.
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && button.isSelected()) {
                        int index = contactContainer.indexOfChild(button);
                        contactContainer.removeView(button);
                        contacts.remove(index);
                        focusInput();
                        return true;
                    }
                    return false;
                }
            });

            // 删除联系人
            button.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The view's position among the container's children equals its index in
                    // contacts, so both are removed together.
                    int index = contactContainer.indexOfChild(
                            v);
                    contactContainer.removeView(v);
                    contacts.remove(index);
                    return true;
                }
            });
        }

        // Index contacts.size() places the chip after the existing chips and ahead of the input,
        // because the contact is appended to the list only afterwards.
        contactContainer.addView(button, contacts.size());
        contactContainer.setVisibility(VISIBLE);

        contacts.add(contact);
    }

    /**
     * Focuses the input, opens the soft keyboard and shows the suggestion drop-down; initViews
     * installs it as this box's click handler only when editable. The input method manager is
     * looked up on each click.
     */
    public class ShowKeyboardListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            addressInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(addressInput,
                    InputMethodManager.SHOW_FORCED);
            addressInput.showDropDown();
        }
    }

    /**
     * Skips text that isContactPresent matches against an existing contact; any other text is
     * appended to the input unchanged.
     */
    public void appendAddress(String text) {
        if (isContactPresent(text))
            return;
        addressInput.append(text);
    }

    /**
     * Init views in this container.
     */
    public void initViews(String typeText, AddressBoxFocusListener notifyReady,
                          boolean autoFocus, boolean showArrow) {
        // The fields assigned here are used by the other methods, so this must run before them.
        addressInput = (MailAddressAutoCompleteSimple) findViewById(R.id.to_address);
        addressInput.setDropDownBackgroundResource(R.color.mx_transparent);

        this.focusCallback = notifyReady;
        this.autoFocus = autoFocus;
        addressInput.setAddressBox(this);

        contactContainer = (FlexboxLayout) findViewById(R.id.contact_btn_container);

        ImageView arrowImg = (ImageView) findViewById(R.id.arrow_right);
        if (!showArrow)
            arrowImg.setVisibility(GONE);
        TextView typeTextView = (TextView) findViewById(R.id.mail_sent_to_text);
        typeTextView.setText(typeText);

        // editable is read only here, so changing it after initViews does not switch the input
        // between clickable and disabled.
        if (this.editable)
            setOnClickListener(new ShowKeyboardListener());
        else {
            addressInput.setClickable(false);
            addressInput.setEnabled(false);
        }

        // 退格逻辑
        addressInput.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // In read-only mode every key is consumed, so none reaches the input.
                if (!editable) {
                    return true;
                }
                // Delete on an empty or all-whitespace input focuses the last chip, and the next
                // press removes it; the -1 given when there are no chips is ignored by
                // removeContactAt.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if ("".equals(addressInput.getText().toString().trim())) {
                        removeContactAt(contacts.size() - 1);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Replaces the suggestion array by reference and returns that same array.
     */
    public ContactEntry[] setSuggestions(ContactEntry[] suggestions) {
        recipientSuggestions = suggestions;
        return suggestions;
    }

    /**
     * Clear the address input text
     */
    public void clearText() {
        addressInput.setText("");
    }

    public boolean isContactPresent(String input) {
        if (TextUtils.isEmpty(input))
            return false;
        String[] inputs = input.split(",");
        for (String contactfld : inputs) {
            if (TextUtils.isEmpty(contactfld))
                continue;
            for (MailContact c : contacts) {
                if (contactfld.trim().equals(c.getEmail()) || contactfld.trim().equals(c.getName()))
                    return true;
            }
        }
        return false;
    }

    /**
     * An unselected chip is only given focus, which marks it selected when chips were added while
     * editable. A call on a selected chip removes it from both the container and the list, with no
     * width refit.
     */
    public void removeContactAt(int idx) {
        if (idx < 0) {
            return;
        }
        Button toBeRemoved = (Button) contactContainer.getChildAt(idx);
        if (!toBeRemoved.isSelected()) {
            toBeRemoved.requestFocus();
        } else {
            contactContainer.removeView(toBeRemoved);
            contacts.remove(idx);
        }
    }

    public String getText() {
        // 返回中文收件人 拼接上邮箱地址
        List<MailContact> contacts = getInputContacts();
        StringBuffer resultstr = new StringBuffer();
        for (MailContact contact : contacts) {
            String contactTxt = "";
            if ("user".equals(contact.getType())) {
                contactTxt = "\"" + contact.getName() + "\" <" + contact.getEmail() + ">";
            } else {
                contactTxt = contact.getEmail();
            }
            resultstr.append(contactTxt + ",");
        }
        return resultstr.toString();
    }

    /**
     * Checks every contact regardless of editable, stopping at the first invalid email.
     */
    public boolean areAllEmailsValid() {
        for (MailContact contact : contacts) {
            if (!StringUtils2.isValidEmail(contact.getEmail())) {
                return false;
            }
        }
        return true;
    }

    /**
     * A suggestion can match only at the index equal to the contact's loader id, and only if its
     * display name or its address equals the contact's name. Example: loader id 2, with
     * suggestions[2] named N and a contact named N, gives suggestions[2]'s address. Otherwise,
     * including when there are no suggestions, the contact's email is used.
     */
    private String lookupSuggestedAddress(MailContact contact) {
        String computedAddress = null;
        if (recipientSuggestions != null && recipientSuggestions.length > 0)
            for (int i = 0; i < recipientSuggestions.length; ++i) {
                if (contact.getLoaderId() == i && (recipientSuggestions[i].getDisplayName() != null && recipientSuggestions[i].getDisplayName().equals(contact.getName()) || (recipientSuggestions[i].getAddress() != null && recipientSuggestions[i].getAddress().equals(contact.getName())))) {
                    computedAddress = recipientSuggestions[i].getAddress();
                    break;
                }
            }
        if (computedAddress == null)
            computedAddress = contact.getEmail();
        return computedAddress;
    }

    /**
     * Offers two actions in a cancelable list dialog: index 0 writes a mail and any other index
     * copies the address resolved by lookupSuggestedAddress.
     */
    private void showContactMenu(final MailContact c) {
        final List<CharSequence> actions = new ArrayList<CharSequence>();
        actions.add(context.getString(R.string.mx_mail_address_box_simple_choose_action_send));
        actions.add(context.getString(R.string.mx_mail_address_box_simple_choose_action_copy));

        new AlertDialog.Builder(context).setItems(actions.toArray(new CharSequence[actions.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                final String computedAddress = lookupSuggestedAddress(c);
                if (which == 0) {
                    // To open Mail app with received address
                    Uri url = Uri.parse("mailto:" + computedAddress);
                    PackageManager pm = context.getPackageManager();
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, url);
                    emailIntent.putExtra("com.android.browser.application_id", context.getPackageName());
                    // When no app can handle the mailto intent, a toast asks for a mail app to be
                    // installed instead of starting one.
                    if (pm.resolveActivity(emailIntent, 0) == null) {
                        WBSysUtils.toast(context, context.getString(R.string.mx_toast_please_install_mail_app), Toast.LENGTH_SHORT);
                    } else {
                        // When both the mail feature and the mail app are enabled, the intent is
                        // aimed explicitly at MessageCompose so the in-app composer opens.
                        if (MXFeatureEngine.getInstance(context).isMailEnable() && MXMail.isMailAppEnable(context))
                            emailIntent.setClass(context, MessageCompose.class);
                        context.startActivity(emailIntent);
                    }
                } else {
                    ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // A plain text clip with an empty label holding the resolved address.
                    ClipData copy = ClipData.newPlainText("", computedAddress);
                    clipboardManager.setPrimaryClip(copy);
                    WBSysUtils.toast(context, "已复制", Toast.LENGTH_LONG);
                }
            }
        }).setCancelable(true).show();
    }

    public void focusInput() {
        addressInput.requestFocus();
    }

    /**
     * Calls the callback only when autoFocus was true in initViews.
     */
    public void getFocuse() {
        if (autoFocus) focusCallback.onFocusRequested(this);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<MailContact> getInputContacts() {
        return contacts;
    }

    public void setSelectListener(MailAddressAutoCompleteSimple.SimpleSelectListener selectListener) {
        addressInput.setSelectListener(selectListener);
    }
}
