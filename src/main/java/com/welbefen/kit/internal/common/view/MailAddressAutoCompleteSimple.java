/*
 * A recipient field that fills its suggestion adapter from the current identity's stored mail
 * contacts and turns comma-terminated text into MailContact entries for an AddressBoxSimple.
 * textWatcher rewrites a trailing separator into a comma. A trailing comma sends the text to
 * parseAndAddContacts, which builds one contact per comma-separated piece, passes each to the
 * address box and clears the field. appendSeparator, run on focus loss and before the add-contact
 * callback, adds that comma so unfinished text is converted. After every change the parent
 * FlexboxLayout is made to lay out again.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.google.android.flexbox.FlexboxLayout;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.mail.entity.MailContact;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChatDatabase;
import unnamed.ContactEntry;
import unnamed.MailContactAdapter;

public class MailAddressAutoCompleteSimple
        extends AutoCompleteTextView {
    private Context context;
    private int[] location = new int[2];

    public MailAddressAutoCompleteSimple(Context context) {
        super(context);
        init(context);
    }

    public MailAddressAutoCompleteSimple(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MailAddressAutoCompleteSimple(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        this.context = context;

        addTextChangedListener(textWatcher);
        setThreshold(0);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only an item with id -1001 reaches the listener; the comma appended first
                // converts any typed text into a contact before onAddContact runs.
                if (((MailContact) parent.getItemAtPosition(position)).getId() == -1001) {
                    if (selectListener != null) {
                        appendSeparator();
                        selectListener.onAddContact();
                    }
                }
            }
        });

        // Stays empty when there is no current user or the database search throws; the failure is
        // logged and the adapter gets the empty list.
        List<MailContact> contacts = new ArrayList<MailContact>();
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account != null) {
            try {
                contacts = ChatDatabase.getInstance(this.context).searchMailContacts(account.getCurrentIdentity().getId(), null);
            }
            catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            }
        }

        setAdapter(new MailContactAdapter(context, contacts, this));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void parseAndAddContacts(String text) {
        if (text == null) {
            return;
        }
        int textlen = text.length();
        if (textlen > 0) {
            if (!text.contains(",")) {
                return;
            }
            else {
                String[] contacts = text.split(",");
                for (int i = 0; i < contacts.length; i++) {
                    if (contacts[i] == null || "".equals(contacts[i])) {
                        continue;
                    }
                    String contact = contacts[i];
                    MailContact contactObj = new MailContact();
                    if (contact != null && !"".equals(contact)) {

                    String[] numStrings = contact.split("\\|");
                    if (numStrings != null && numStrings.length > 0) {
                        switch (numStrings.length) {
                            case 1:
                                ContactEntry[] entryies = ContactEntry.parse(contact.trim());
                                if (entryies != null && entryies.length > 0) {
                                    ContactEntry entry = entryies[0];
                                    String name = entry.getName();
                                    if (TextUtils.isEmpty(name)) {
                                        // With no display name, the untrimmed piece becomes the
                                        // name, while the e-mail still comes from the parsed
                                        // entry.
                                        contactObj.setName(numStrings[0]);
                                    }
                                    else {
                                        contactObj.setName(name);
                                    }
                                    contactObj.setLoaderId(i);
                                    contactObj.setEmail(entry.getAddress());
                                }
                                break;
                            case 2:
                                contactObj.setLoaderId(i);
                                contactObj.setName(numStrings[0]);
                                contactObj.setEmail(numStrings[1]);
                                break;
                            case 3:
                                contactObj.setLoaderId(i);
                                contactObj.setName(numStrings[0]);
                                contactObj.setEmail(numStrings[1]);
                                // Only the three-part form sets the type and the user id. A
                                // non-integer id is logged and left unset.
                                contactObj.setType("user");
                                try {
                                    contactObj.setUser_id(Integer.parseInt(numStrings[2]));
                                }
                                catch (NumberFormatException e) {
                                    MXLog.e("mx_app_warning", e);
                                }
                                break;
                        }
                    }
                    // Contacts are passed on without any check for a duplicate e-mail.
                    setSpannableText(contactObj);
                    }
                }
            }
        }
        // Clearing re-enters textWatcher with empty text, which returns before any parse.
        setText("");
    }

    private void updateDropDownOffset() {
        getLocationInWindow(location);
        setDropDownHorizontalOffset(-location[0]);
    }

    @Override
    public final void showDropDown() {
        // The offset is recomputed only when the popup opens; an open popup is still refreshed by
        // the base call.
        if (!isPopupShowing()) {
            updateDropDownOffset();
        }
        super.showDropDown();
    }

    private SimpleSelectListener selectListener;

    public void setSelectListener(SimpleSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void appendSeparator() {
        if (!"".equals(getText().toString().trim()))
            setText(getText().toString() + ",");
    }

    public interface SimpleSelectListener {
        void onAddContact();
    }

    private AddressBoxSimple addressBox;

    public void setAddressBox(AddressBoxSimple addressBox) {
        this.addressBox = addressBox;
    }

    private void setSpannableText(MailContact contactObj) {
        // addressBox must be set before a separator is typed, as it is used without a null check.
        addressBox.addContact(contactObj);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String text = s.toString();
            if (text.endsWith("；")) {
                text = text.replace("；", ",");
            }
            if (text.endsWith(";")) {
                text = text.replace(";", ",");
            }
            // Only the last space becomes a comma, so "a b " becomes "a b," and stays one piece;
            // the fallback replaces every space.
            if (text.endsWith(" ")) {
                try {
                    text = new StringBuilder(text).replace(text.lastIndexOf(" "), text.lastIndexOf(" ") + 1, ",").toString();
                }
                catch (Exception e) {
                    text = text.replace(" ", ",");
                }

            }
            if (text.endsWith("，")) {
                text = text.replace("，", ",");
            }
            // Blank text stops here, but afterTextChanged still runs for the same change.
            if (TextUtils.isEmpty(text.trim())) {
                return;
            }
            getSelectionEnd();
            if (text.endsWith(",")) {
                parseAndAddContacts(text);
            }
        }    @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }





        @Override
        public void afterTextChanged(Editable s) {
            // Adding and removing a hidden child makes the parent request a new layout, so the
            // flex rows follow the field's changing width. The parent must be a FlexboxLayout, or
            // the casts throw.
            View view = new View(context);
            view.setVisibility(View.GONE);
            ((FlexboxLayout) getParent()).addView(view);
            ((FlexboxLayout) getParent()).removeView(view);
        }
    };

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Appending before the base call turns unfinished text into a contact when focus leaves.
        if (!focused) {
            appendSeparator();
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }
}
