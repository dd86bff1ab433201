/*
 * Builds a full-width popup menu with one call entry per phone number, each showing a masked form
 * of the number. Tapping an entry dials the raw number through the dial listener registered with
 * the contact manager, or through the system dialer when none is registered, and then dismisses
 * the popup. For numbers that pass the China-mobile check, and only when the configured prefix
 * string is non-empty, a second entry dials the prefix followed by the trimmed number. Taps on the
 * root layout that the rows do not consume, and key code 82, also close the popup.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.ui.contacts.ContactManager;

public class CallMenuPopup extends PopupWindow {
    /**
     * Root container that receives one inflated row per number and later becomes the popup's
     * content view.
     */
    private LinearLayout menuLayout = null;
    private Context context;

    public CallMenuPopup(final Context context, final String scene, final String source, final String[] numbers) {
        super(context);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        this.menuLayout = (LinearLayout) inflater.inflate(R.layout.mx_contact_list_menu_layout, null);

        String title = this.context.getResources().getString(R.string.mx_contact_list_call);
        // A null or empty array adds no rows, but the popup is still configured and can be shown
        // empty.
        if (numbers != null && numbers.length > 0) {
            for (int i = 0; i < numbers.length; i++) {
                final View layout = inflater.inflate(R.layout.mx_contact_list_menu_item, null);
                final String number = numbers[i];
                // Only the label uses the masked form; the click handlers capture the raw number,
                // so dialing uses the unmasked value.
                String encryptStirng = WBSysUtils.getEncryptCellPhone(number);

                TextView callNumberView = ((TextView) layout.findViewById(R.id.callnumber));
                TextView callPlusView = ((TextView) layout.findViewById(R.id.callplus));
                callNumberView.setText(title + " " + encryptStirng);
                callNumberView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // The listener is looked up at click time, so one registered after the
                        // popup is built still takes effect.
                        ContactManager.ContactDialListener dialListener = MXUIEngine.getInstance().getContactManager().getDialListener();
                        if (dialListener != null) {
                            dialListener.onDial(CallMenuPopup.this.context, scene, source, number);
                        } else {
                            WBSysUtils.dialSystem(CallMenuPopup.this.context, number);
                        }
                        dismiss();
                    }
                });

                //处理加号
                if (number != null && !"".equals(number.trim()) && StringUtils2.isChinaMobileNumber(number)) {
                    //获取加号公司信息
                    String plusTele = CallMenuPopup.this.context.getString(R.string.mx_config_dial_plus);
                    // Only this branch makes the prefix view visible; otherwise it keeps whatever
                    // visibility the item layout gives it.
                    if (plusTele != null && !"".equals(plusTele)) {
                        callPlusView.setVisibility(View.VISIBLE);
                        callPlusView.setText(CallMenuPopup.this.context.getString(R.string.mx_contact_call_plus) + " " + plusTele);
                        final String finalPlusTele = plusTele;
                        callPlusView.setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                ContactManager.ContactDialListener dialListener = MXUIEngine.getInstance().getContactManager().getDialListener();
                                if (dialListener != null) {
                                    // The dialed string is the prefix followed by the trimmed
                                    // number, e.g. prefix "X" and number " 123 " dial "X123".
                                    dialListener.onDial(CallMenuPopup.this.context, scene, source, finalPlusTele + number.trim());
                                } else {
                                    WBSysUtils.dialSystem(CallMenuPopup.this.context, finalPlusTele + number.trim());
                                }
                                dismiss();
                            }
                        });
                    }
                }
                // Rows are appended in array order, so the menu order matches the order of
                // numbers.
                this.menuLayout.addView(layout);
            }
        }

        setContentView(this.menuLayout);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.mx_popup_animation);
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        // A non-null background is set together with the focus and outside-touch flags so the
        // window can react to touches outside it.
        setBackgroundDrawable(new BitmapDrawable());

        // Taps on the root that no row consumes dismiss the popup.
        this.menuLayout.setClickable(true);
        this.menuLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        // The root must be focusable in touch mode to receive the key events handled below.
        this.menuLayout.setFocusableInTouchMode(true);
        this.menuLayout.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returns true only when it consumed the key by dismissing; other keys pass
                // through.
                if ((keyCode == 82) && (isShowing())) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
    }
}
