/*
 * Builds a full-width popup menu with one row per phone number of a contact. Each row shows a
 * masked number and dials the real number when tapped. Dialing goes first to a dial listener
 * registered with the contact manager held by MXUIEngine, and falls back to an ACTION_DIAL intent
 * when no listener is set. Rows whose number passes AppUtils.isValidPhone can also show a second
 * button that dials the number with a configured prefix. A tap on either button or on the
 * background layout dismisses the popup, and so does the menu key while it is showing.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.client.R;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.ui.contacts.ContactManager;

public class ContactCallMenuPopup extends PopupWindow {
    private LinearLayout menuLayout = null;
    /**
     * The constructor's context, returned by getContext so the click handlers can start the
     * dialer.
     */
    private Context $context;

    public ContactCallMenuPopup(final Context context, final String id, final String reduserid, String[] phones) {
        super(context);
        this.$context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        menuLayout = (LinearLayout) inflater.inflate(
                R.layout.contact_list_menu_layout, null);

        String callText = context.getResources().getString(
                R.string.contact_list_call);
        // With a null or empty array no rows are added, so the popup shows an empty menu.
        if (phones == null || phones.length <= 0) {
        } else {
            for (int i = 0; i < phones.length; i++) {
                View view = inflater.inflate(R.layout.contact_list_menu_item,
                        null);
                // realphone keeps the unmasked number for dialing; the masked showphone is only
                // displayed.
                final String realphone = phones[i];
                String showphone = AppUtils.maskCellphone(phones[i]);

                TextView call_number = (TextView) view
                        .findViewById(R.id.callnumber);
                TextView dial_plus = (TextView) view.findViewById(R.id.callplus);

                call_number.setText(callText + " " + showphone);
                call_number.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener is looked up on each tap rather than at construction, so a
                        // listener set after the popup was built still takes effect.
                        ContactManager.ContactDialListener dialListener = MXUIEngine.getInstance().getContactManager().getDialListener();
                        if (dialListener != null) {
                            dialListener.onDial(getContext(), id, reduserid, realphone);
                        } else {
                            // Without a listener, a null or blank number dials nothing but the
                            // popup still closes. The number is trimmed, so " 123 " opens the
                            // dialer with tel:123.
                            if (realphone != null
                                    && !"".equals(realphone.trim())) {
                                Intent intent = new Intent(Intent.ACTION_DIAL,
                                        Uri.parse("tel:" + realphone.trim()));
                                getContext().startActivity(intent);
                            }
                        }
                        // Dismissal follows every tap, whether or not anything was dialed.
                        ContactCallMenuPopup.this.dismiss();
                    }
                });

                // The plus button is made visible and wired only when the number is non-blank,
                // passes AppUtils.isValidPhone, and the configured prefix is non-empty.
                if (realphone != null && !"".equals(realphone.trim()) && AppUtils.isValidPhone(realphone)) {
                    String plusing = context
                            .getString(R.string.mx_config_dial_plus);
                    // An empty configured prefix leaves the button exactly as the item layout
                    // inflated it.
                    if (plusing == null || "".equals(plusing)) {

                    } else {
                        dial_plus.setVisibility(View.VISIBLE);
                        final String dialPlus = plusing;
                        dial_plus.setText(context.getString(R.string.contact_call_plus) + " " + dialPlus);
                        dial_plus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ContactManager.ContactDialListener dialListener = MXUIEngine.getInstance().getContactManager().getDialListener();
                                if (dialListener != null) {
                                    // The prefix is joined to the trimmed number with no
                                    // separator, so prefix "12" and number " 345 " give "12345".
                                    dialListener.onDial(getContext(), id, reduserid, dialPlus + realphone.trim());
                                } else {
                                    if (realphone != null
                                            && !"".equals(realphone.trim())) {
                                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                                Uri.parse("tel:" + dialPlus + realphone.trim()));
                                        getContext().startActivity(intent);
                                    }
                                }
                                ContactCallMenuPopup.this.dismiss();
                            }
                        });
                    }
                }

                // Rows are added in the order of the phones array.
                menuLayout.addView(view);

            }
        }
        this.setContentView(menuLayout);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setAnimationStyle(R.style.popup_animation);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        // A background drawable, together with the outside-touchable and focusable settings, lets
        // PopupWindow dismiss itself on outside touches.
        this.setBackgroundDrawable(new BitmapDrawable());
        // Taps on the layout outside any row button close the menu.
        menuLayout.setClickable(true);
        menuLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ContactCallMenuPopup.this.dismiss();

            }
        });

        // Focusable in touch mode lets the layout receive key events, so the menu key listener
        // below can fire.
        menuLayout.setFocusableInTouchMode(true);
        menuLayout.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the menu key is consumed, and only while the popup is showing. Other keys
                // return false, so their default handling still applies.
                if (keyCode == android.view.KeyEvent.KEYCODE_MENU) {
                    if (ContactCallMenuPopup.this.isShowing()) {
                        ContactCallMenuPopup.this.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });
    }
    /**
     * Returns the constructor's context; the anonymous listeners call it through the enclosing
     * instance.
     */
    Context getContext(){
        return $context;
    }
}
