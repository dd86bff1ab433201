/*
 * An e-mail recipient field that turns typed text into contacts for an AddressBox. Every text
 * change goes through changeWatcher, which rewrites a trailing semicolon, full-width semicolon,
 * full-width comma or space into a comma. A trailing comma sends the text to parseAndAddContacts,
 * which builds a MailContact per comma-separated piece, hands those with a new e-mail to the
 * AddressBox and clears the field. appendSeparator, run on focus loss and before the add-contact
 * callback, adds that comma so unfinished text is converted the same way. Input connections are
 * wrapped in one BackspaceInputConnection so a backspace listener can be set at any time.
 */
package com.welbefen.kit.internal.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.mail.entity.MailContact;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import unnamed.ContactEntry;
import unnamed.KeyboardHelper;
import unnamed.MailContactAdapter;
import unnamed.StringUtils2;

@SuppressLint({"AppCompatCustomView"})
public class MailAddressAutoComplete
        extends AutoCompleteTextView {
    private Context context;
    // Reused buffer for getLocationInWindow, so opening the drop-down allocates no new array.
    private int[] location = new int[2];
    // When true, non-blank changes are forwarded to the external textWatcher; false until
    // setDispatchWatcher is called.
    private boolean dispatchWatcher = false;


    public MailAddressAutoComplete(Context context) {
        super(context);
        init(context);
    }

    public MailAddressAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MailAddressAutoComplete(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(final Context context) {
        this.context = context;

        // Field initializers run before the constructor body, so changeWatcher is already set here
        // although it is declared further down.
        addTextChangedListener(changeWatcher);
        // The platform raises values below 1 to 1, so filtering starts from the first typed
        // character.
        setThreshold(0);
        setDropDownBackgroundDrawable(context.getResources().getDrawable(R.drawable.mx_transparent));

        // Final so the item click handler below can read it; it is the same list object handed to
        // the adapter.
        final List<MailContact> contacts = new ArrayList<MailContact>();

        setAdapter(new MailContactAdapter(context, contacts, this));
        setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A picked suggestion needs a non-empty, valid e-mail address; otherwise a long
                // toast is shown and the click goes no further.
                if (TextUtils.isEmpty(contacts.get(position).getEmail()) || !StringUtils2.isValidEmail(
                        contacts.get(position).getEmail())) {
                    Resources res = context.getResources();
                    String txt_fail = res.getString(R.string.mx_mail_contact_address_config_fail);
                    WBSysUtils.toast(context, txt_fail, Toast.LENGTH_LONG);
                    return;
                }

                // Only an item with id -1001 reaches the listener, and the comma appended first
                // makes changeWatcher turn any typed text into a contact before onAddContact runs.
                if (((MailContact) parent.getItemAtPosition(position)).getId() == -1001) {
                    if (selectListener != null) {
                        appendSeparator();
                        selectListener.onAddContact();
                    }
                }


            }
        });
        // Created with no target so setBackSpaceLisetener works before the view has an input
        // connection; onCreateInputConnection supplies the target later.
        backspaceConnection = new BackspaceInputConnection(null, true);

    }

    @SuppressLint({"ClickableViewAccessibility"})
    private void hookPopupTouch() {
        final Field mPopup;
        try {
            // Reads the private popup of AutoCompleteTextView by reflection; if the field is
            // absent or inaccessible, the exceptions are caught and no touch hook is set.
            mPopup = AutoCompleteTextView.class.getDeclaredField("mPopup");
            mPopup.setAccessible(true);
            ListPopupWindow popupWindow = (ListPopupWindow) mPopup.get(this);
            if (null != popupWindow) {
                // The list view exists only while the popup is showing, which is why showDropDown
                // calls this after the base call.
                View listView = popupWindow.getListView();
                if (null != listView) {
                    listView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Touching the suggestion list hides the soft keyboard; returning
                            // false leaves scrolling and item clicks to the list itself.
                            KeyboardHelper.hideKeyboard(getContext());
                            return false;
                        }
                    });
                }
            }
        }
        catch (NoSuchFieldException e) {
        }
        catch (IllegalAccessException e) {
        }

    }

    private void updateDropDownOffset() {
        getLocationInWindow(location);
        // Shifts the popup left by the view's x position in the window so it starts at the
        // window's left edge; a view at x 48 gives an offset of -48.
        setDropDownHorizontalOffset(-location[0]);
    }

    @Override
    public final void showDropDown() {
        // Set before the base call so the popup is positioned with the new offset.
        updateDropDownOffset();
        super.showDropDown();
        hookPopupTouch();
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
                        // Four or more parts match no case, so the still-empty contact is passed
                        // on as it is.
                        switch (numStrings.length) {
                            case 1:
                                ContactEntry[] entryies = ContactEntry.parse(contact.trim());
                                if (entryies != null && entryies.length > 0) {
                                    ContactEntry entry = entryies[0];
                                    String name = entry.getName();
                                    if (TextUtils.isEmpty(name)) {
                                        // With no display name, the address itself is used as the
                                        // name.
                                        contactObj.setName(entry.getAddress());
                                    }
                                    else {
                                        contactObj.setName(name);
                                    }
                                    contactObj.setEmail(entry.getAddress());
                                    contactObj.setType("user");
                                }
                                break;
                            case 2:
                                contactObj.setName(numStrings[0]);
                                contactObj.setEmail(numStrings[1]);
                                contactObj.setType("user");
                                break;
                            case 3:
                                contactObj.setName(numStrings[0]);
                                contactObj.setEmail(numStrings[1]);
                                contactObj.setType("user");
                                // A third part that is not an integer leaves the user id unset.
                                try {
                                    contactObj.setUser_id(Integer.parseInt(numStrings[2]));
                                }
                                catch (NumberFormatException e) {
                                }
                                break;
                        }
                    }
                    // Each built contact goes through setSpannableText, which drops duplicates by
                    // e-mail.
                    setSpannableText(contactObj);
                    }
                }
            }
        }
        // Clearing re-enters changeWatcher with empty text, which parses nothing; also reached for
        // empty input.
        setText("");
    }

    private SelectListener selectListener;

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void appendSeparator() {
        // Only non-blank text gets a comma; setting it re-runs changeWatcher, which sees the
        // trailing comma and converts the text at once.
        if (!"".equals(getText().toString().trim()))
            setText(getText().toString() + ",");
    }

    public SelectListener getmSelectListener() {
        return selectListener;
    }

    public interface SelectListener {
        public void onAddContact();
    }

    // Latest separator-normalized text recorded by changeWatcher.
    private String content;
    private AddressBox addressBox;

    public void setAddressBox(AddressBox addressBox) {
        this.addressBox = addressBox;
    }

    // Skips a contact whose e-mail matches one already in the address box; a contact with a null
    // e-mail is always added. addressBox must be set before any separator is typed, as it is used
    // without a null check.
    private void setSpannableText(MailContact contactObj) {
        List<MailContact> addrs = addressBox.getInputContacts();
        if (addrs != null && addrs.size() > 0) {
            for (MailContact contact : addrs) {
                if (contactObj.getEmail() != null && contactObj.getEmail().equals(contact.getEmail()))
                    return;
            }
        }
        addressBox.addContact(contactObj);
    }

    public String getmContent() {
        return content;
    }

    public void setmContent(String content) {
        this.content = content;
    }

    private TextWatcher textWatcher;

    public void setTextWatcher(TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
    }

    private TextWatcher changeWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String text = s.toString();
            // The external watcher gets the raw sequence, before separators are rewritten, and
            // only for non-blank text.
            if (dispatchWatcher && textWatcher != null && !TextUtils.isEmpty(text.trim())) {
                textWatcher.onTextChanged(s, start, before, count);
            }
            // Each replace changes every occurrence, not only the last: "a b " becomes "a,b,",
            // which parses as two pieces.
            if (text.endsWith("；")) {
                text = text.replace("；", ",");
            }
            if (text.endsWith(";")) {
                text = text.replace(";", ",");
            }
            if (text.endsWith(" ")) {
                text = text.replace(" ", ",");
            }
            if (text.endsWith("，")) {
                text = text.replace("，", ",");
            }
            if (!TextUtils.isEmpty(text.trim())) {
                getSelectionEnd();
                if (text.endsWith(",")) {
                    parseAndAddContacts(text);
                }
            }

            // Runs after any parse; the nested call from setText("") sets content to empty first,
            // so this call leaves content holding the text from before clearing.
            setmContent(text);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }    @Override
        public void afterTextChanged(Editable s) {


        }
    };

    private BackspaceInputConnection backspaceConnection;

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Each new platform connection is wrapped by the same backspaceConnection, so a listener
        // set once keeps working across reconnections.
        backspaceConnection.setTarget(super.onCreateInputConnection(outAttrs));
        return backspaceConnection;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Appending before the base call turns unfinished text into a contact when the user leaves
        // the field.
        if (!focused) {
            appendSeparator();
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    public void setBackSpaceLisetener(BackspaceInputConnection.OnBackspaceListener listener) {
        backspaceConnection.setOnBackspaceListener(listener);
    }

    public void setDispatchWatcher(boolean dispatchWatcher) {
        this.dispatchWatcher = dispatchWatcher;
    }
}
