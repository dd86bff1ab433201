/*
 * Builds a full-width popup whose content is a vertical layout with one inflated row per number.
 * Clicking a row starts an SMS compose intent to that trimmed number and closes the popup. Clicks
 * on the layout itself and the Menu key also close it. The popup is focusable so the layout
 * receives key events, and touches outside it close it.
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

import com.welbefen.kit.R;

/**
 * Popup with one row per phone number. Tapping a row opens an SMS to that number; tapping
 * elsewhere in the layout or pressing Menu closes it.
 */
public class ContactSmsMenu extends PopupWindow {

    /**
     * Root of the popup's content; rows are added to it in the order of the numbers array.
     */
    private LinearLayout menuLayout = null;

    public ContactSmsMenu(final Context context, final String[] numbers) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        menuLayout = (LinearLayout) inflater.inflate(R.layout.mx_contact_list_menu_layout, null);

        // A null array leaves the popup with no rows.
        if (numbers != null) {
            for (final String number : numbers) {
                View view = inflater.inflate(R.layout.mx_contact_list_menu_item, null);
                TextView numberView = (TextView) view.findViewById(R.id.callnumber);
                numberView.setText(number.trim());
                numberView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The smsto URI opens a compose screen addressed to the number rather than
                        // sending. Since no new-task flag is set, the context must be one that can
                        // start an activity directly, such as an Activity.
                        Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number.trim()));
                        context.startActivity(it);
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
        // A background drawable is set so that outside touches and Back dismiss the popup on
        // platform versions where PopupWindow needs one for that.
        setBackgroundDrawable(new BitmapDrawable());

        menuLayout.setClickable(true);
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // The layout must be focusable in touch mode to receive the key events handled below.
        menuLayout.setFocusableInTouchMode(true);
        menuLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only Menu while the popup is showing is consumed; other keys pass on.
                if (keyCode == KeyEvent.KEYCODE_MENU && isShowing()) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
    }
}
