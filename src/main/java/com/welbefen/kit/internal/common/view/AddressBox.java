/*
 * Shows mail recipients as chip buttons in a flexbox row, followed by an autocomplete input where
 * new addresses are typed. The contacts list and the leading children of the flexbox stay in the
 * same order, so the removal paths use a chip's child index as its list index. initViews wires up
 * the child views and listeners and must run before the other methods, because the input and
 * container fields are only set there. Deleting on an empty input works in two steps: the first
 * selects the last chip and the second removes it. Adding a chip, or removing one through
 * removeContactAt, posts a width refit for the input, and editMode gates removal, chip focus and
 * address validation.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.mail.entity.MailContact;

import java.util.ArrayList;
import java.util.List;

import unnamed.AddressBoxFocusListener;
import unnamed.StringUtils2;

public class AddressBox extends LinearLayout {
    /**
     * Minimum width in pixels the input keeps beside the last chip; adjustInputWidth uses it when
     * the space left on the row is smaller than this.
     */
    private static final int    MIN_INPUT_WIDTH    = 25;
    private MailAddressAutoComplete addressInput;
    /**
     * Kept in step with the chip buttons: entry i is shown by child i of contactContainer, and the
     * input follows the chips.
     */
    private List<MailContact>   contacts           = new ArrayList<MailContact>();
    /**
     * When false, chips are not focusable, long-press and delete do not remove them, the add
     * button only enables the dispatch watcher, and areAllEmailsValid skips validation.
     */
    private boolean             editMode           = true;
    private FlexboxLayout contactContainer;

    private boolean             autoFocus;

    private AddressBoxFocusListener focusCallback;

    private ExpandListener      expandListener;

    private Context             context;

    /**
     * Fetched once in the constructor; showKeyboard checks it for null before use.
     */
    private InputMethodManager  inputMethodManager;

    private View.OnClickListener  onAddressItemClickListener;

    public AddressBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public AddressBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddressBox(Context context) {
        this(context, null);
    }

    public void resetInput() {
        addressInput.appendSeparator();
    }

    /**
     * Adds one contact as a chip placed just before the input, with the error background when its
     * email fails validation. The contact is recorded only after the view is added, so
     * contacts.size() still gives the insertion index during the add.
     */
    public void addContact(final MailContact contact) {
        FlexboxLayout.LayoutParams params = (FlexboxLayout.LayoutParams) addressInput.getLayoutParams();
        // Shrinks the input before the chip goes in so the chip can fit; adjustInputWidth sets the
        // real width once layout has run.
        params.width = 10;
        addressInput.setLayoutParams(params);

        final ViewGroup contactItemBox = (ViewGroup) View.inflate(context,
                R.layout.mx_mail_address_btn, null);
        final Button button = (Button) contactItemBox
                .findViewById(R.id.compose_addr_view_btn);

        if (!StringUtils2.isValidEmail(contact.getEmail())) {
            button.setBackgroundResource(R.drawable.mx_s_compose_addr_btn_error);
        }
        // The inflated layout only carries the button, which is detached from it because a view
        // that has a parent cannot be added to another group.
        contactItemBox.removeView(button);
        if (!editMode) {
            button.setFocusable(false);
            button.setFocusableInTouchMode(false);
        }else {
            button.setFocusableInTouchMode(true);
        }
        button.setText(contact.getName());
        button.setOnFocusChangeListener(new OnFocusChangeListener() {
            // Focus goes straight back to the input so typing continues there, while the chip's
            // selected state follows hasFocus; a selected chip is what the delete handlers remove.
            public void onFocusChange(View v, boolean hasFocus) {
                addressInput.requestFocus();
                if (!editMode) {
                    return;
                }
                if (hasFocus) {
                    button.setSelected(true);
                } else {
                    button.setSelected(false);
                }
            }
        });
        button.setOnClickListener(onAddressItemClickListener);

        // Index contacts.size() puts the chip after the existing chips and before the input, since
        // the list grows only at the end of this method.
        contactContainer.addView(button, contacts.size());

        adjustInputWidth(button, false);

        // 删除联系人
        button.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (!editMode) {
                    return true;
                }
                // The child index doubles as the list index, which holds because chips occupy the
                // first positions in the same order as contacts.
                int index = contactContainer.indexOfChild(
                        v);
                contactContainer.removeView(v);
                contacts.remove(index);
                return true;
            }
        });

        // 监听backspace按钮
        button.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a chip already selected by an earlier delete is removed here, after which
                // focus returns to the input.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && button.isSelected()) {
                    if (!editMode) {
                        return false;
                    }
                    int index = contactContainer.indexOfChild(
                            button);
                    contactContainer.removeView(button);
                    contacts.remove(index);
                    focusInput();
                    return true;
                }
                return false;
            }
        });

        //设置contact容器可见
        contactContainer.setVisibility(contactContainer.getChildCount() <= 0 ? GONE : VISIBLE);
        contacts.add(contact);
    }

    /**
     * Click handler for the add button. It enables the input's dispatch watcher even in read-only
     * mode. In edit mode it also opens the suggestion drop-down and tells the select listener that
     * a contact is being added.
     */
    public class AddressInputClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            addressInput.setDispatchWatcher(true);

            if (!editMode) {
                return;
            }
            addressInput.showDropDown();
            addressInput.getmSelectListener().onAddContact();
        }
    }

    public void appendText(String text) {
        if (text != null) {
            text = text.replace(" ", "");
        }
        addressInput.append(text);
    }

    /**
     * Init views in this container.
     */
    public void initViews(String typeText, AddressBoxFocusListener notifyReady,
                          boolean autoFocus, boolean showArrow) {
        // The fields assigned here are used by almost every other method, so this must run once
        // after inflation before them.
        addressInput = (MailAddressAutoComplete) findViewById(R.id.to_address);
        addressInput.setDropDownBackgroundResource(R.color.mx_list_bg_contact_dropdown_item);
        this.focusCallback = notifyReady;
        this.autoFocus = autoFocus;
        addressInput.setAddressBox(this);

        contactContainer = (FlexboxLayout) findViewById(R.id.contact_btn_container);

        contactContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard();
            }
        });

        ImageView arrowImg = (ImageView) findViewById(R.id.arrow_right);
        if (!showArrow) {
            arrowImg.setVisibility(GONE);
        }
        TextView typeTextView = (TextView) findViewById(R.id.mail_sent_to_text);
        typeTextView.setText(typeText);

        // 退格逻辑
        addressInput.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Delete on an input that is empty or only whitespace goes to the last chip: the
                // first press selects it and the second removes it. With no chips, the index is -1
                // and removeContactAt returns.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if ("".equals(addressInput.getText().toString().trim())) {
                        removeContactAt(contacts.size() - 1);
                        return true;
                    }
                }
                return false;
            }
        });

        ImageView addBtn = (ImageView) findViewById(R.id.iv_add_contact);
        addBtn.setOnClickListener(new AddressInputClickListener());
        // Applies the same rule through the input connection's backspace callback, so deletes from
        // a soft keyboard that arrive without a key event are also caught.
        addressInput.setBackSpaceLisetener(new BackspaceInputConnection.OnBackspaceListener() {

            @Override
            public boolean onBackspace() {
                if ("".equals(addressInput.getText().toString().trim())) {
                    removeContactAt(contacts.size() - 1);
                    return true;
                }
                return false;
            }
        });
        addressInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A child count of one means the input is alone, so it spans the row. Otherwise
                // the child at childCount - 2 is the last chip, and the width is measured from its
                // right edge.
                if (addressInput.getParent() instanceof FlexboxLayout) {
                    int childCount = contactContainer.getChildCount();
                    if (childCount == 1) {
                        ViewGroup.LayoutParams params = addressInput.getLayoutParams();
                        params.width = LayoutParams.MATCH_PARENT;
                        addressInput.setLayoutParams(params);
                    } else {
                        View leftContact = contactContainer.getChildAt(childCount - 2);
                        adjustInputWidth(leftContact, false);
                    }
                }
            }
        });
    }

    /**
     * Clear the address input text
     */
    public void clearText() {
        addressInput.setText("");
    }

    /**
     * Removes only the first contacts.size() children, which are the chips, leaving the input in
     * the container.
     */
    public void clearContacts() {
        contactContainer.removeViews(0, contacts.size());
        contacts.clear();
        addressInput.setText("");
    }

    /**
     * Posted so it runs after layout, when edges and widths are measured. Example: a container 600
     * px wide with the last chip's right edge at 450 gives a minimum width of 150. An edge at 590
     * gives 10, which is raised to 25. An edge at or past 600 gives the whole container width.
     * With left true, the removed chip's left edge is used instead, reclaiming the space it held.
     */
    private void adjustInputWidth(final View lastContact, final boolean left) {
        contactContainer.post(new Runnable() {
            @Override
            public void run() {
                int containerWidth = contactContainer.getWidth();
                int width = left ? lastContact.getLeft() : lastContact.getRight();
                int minimumWidth = containerWidth - width;
                ViewGroup.LayoutParams params = addressInput.getLayoutParams();
                if (minimumWidth <= 0) {
                    addressInput.setMinimumWidth(containerWidth);
                } else if (minimumWidth < MIN_INPUT_WIDTH) {
                    addressInput.setMinimumWidth(MIN_INPUT_WIDTH);
                } else {
                    addressInput.setMinimumWidth(minimumWidth);
                }
                params.width = LayoutParams.WRAP_CONTENT;
                addressInput.setLayoutParams(params);
            }
        });
    }

    /**
     * An unselected chip is only focused, which through its focus handler marks it selected. A
     * later call then removes it from the container and from contacts and refits the input. A
     * negative index, such as -1 from an empty list, is ignored.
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
            adjustInputWidth(toBeRemoved, true);
        }
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean getEditMode() {
        return editMode;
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
     * In read-only mode this returns true without checking any address; in edit mode it stops at
     * the first contact whose email fails validation.
     */
    public boolean areAllEmailsValid() {
        for (MailContact contact : contacts) {
            if (editMode && !StringUtils2.isValidEmail(contact.getEmail())) {
                return false;
            }
        }
        return true;
    }

    public void appendSpace() {
        addressInput.append(" ");
    }

    /**
     * Notifies the focus callback only when autoFocus was passed as true to initViews.
     */
    public void getFocuse() {
        if (autoFocus) focusCallback.onFocusRequested(this);
    }

    public View.OnClickListener getOnAdderssItemClickListener() {
        return onAddressItemClickListener;
    }

    public void focusInput() {
        addressInput.requestFocus();
    }

    public String getInputText() {
        clearFocus();
        return addressInput.getmContent();
    }

    /**
     * Returns the live list, so a caller's changes alter what this box holds without touching the
     * chips.
     */
    public List<MailContact> getInputContacts() {
        return contacts;
    }

    /**
     * Does nothing until initViews has assigned the input; otherwise it makes the input focusable,
     * focuses it and asks for the soft keyboard with SHOW_FORCED.
     */
    public void showKeyboard() {
        if (addressInput != null && inputMethodManager != null) {
            addressInput.setFocusable(true);
            addressInput.setFocusableInTouchMode(true);
            addressInput.requestFocus();
            inputMethodManager.showSoftInput(addressInput,
                    InputMethodManager.SHOW_FORCED);
        }
    }

    public void setOnAdderssItemClickListener(View.OnClickListener listener) {
        this.onAddressItemClickListener = listener;
    }

    public void setSelectListener(MailAddressAutoComplete.SelectListener selectListener) {
        addressInput.setSelectListener(selectListener);
    }

    public void setTextChangedListener(TextWatcher watcher) {
        addressInput.setTextWatcher(watcher);
    }

    public void setmExpandAddressBoxListener(ExpandListener expandAddressBoxListener) {
        this.expandListener = expandAddressBoxListener;
    }

    public interface ExpandListener {
        void onExpand();
    }
}
