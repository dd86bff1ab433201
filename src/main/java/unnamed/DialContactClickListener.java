/*
 * Tap handler for a telephone card. It keeps the card's holder, context, name and mobile, and on a
 * tap opens a dialog offering add-to-contacts and dial. ContactActionDialogListener reads these
 * package-visible fields directly. Its which values follow the item order built in onClick: index
 * 0 is add, index 1 is dial.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.MXDialog;

class DialContactClickListener implements View.OnClickListener {
    final BusinessCardHolder holder;
    final Context context;
    final String name;
    final String mobile;

    DialContactClickListener(BusinessCardHolder holder, Context context, String name, String mobile) {
        this.holder = holder;
        this.context = context;
        this.name = name;
        this.mobile = mobile;
    }

    public void onClick(View v) {
        MXDialog.Builder builder = new MXDialog.Builder(context);
        String[] items = new String[]{context.getString(R.string.mx_dialog_operation_item_add_to_contacts), context.getString(R.string.mx_dialog_operation_item_dial)};
        builder.setItems(items, new ContactActionDialogListener(this));
        builder.show();
    }
}
