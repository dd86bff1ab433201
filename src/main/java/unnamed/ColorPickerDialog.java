/*
 * Alert dialog that shows a ColorPicker, inflated from a layout and preset to the start color. Its
 * OK button passes the picker's current color to the listener. Its cancel button closes the dialog
 * without a callback.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.welbefen.colorpicker.ColorPicker;
import com.welbefen.kit.R;

public class ColorPickerDialog extends AlertDialog {

    ColorPicker colorPicker;

    OnColorSelectedListener listener;

    public ColorPickerDialog(Context context, final OnColorSelectedListener listener, int startColor) {
        super(context);

        this.listener = listener;

        View view = LayoutInflater.from(context).inflate(R.layout.mx_mail_color_picker_dialog, null);

        colorPicker = (ColorPicker) view.findViewById(R.id.color_picker);
        colorPicker.setColor(startColor);

        setView(view);

        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.mx_mail_okay_action), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                    int which) {
                // A null listener is allowed; OK then just closes the dialog.
                if (ColorPickerDialog.this.listener != null) {
                    ColorPickerDialog.this.listener.onColorSelected(colorPicker.getColor());
                }
            }
        });

        // Passing a null click listener leaves only the dialog's default dismissal on cancel.
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.mx_mail_cancel_action), (DialogInterface.OnClickListener) null);
    }

    /**
     * Moves the picker to a new color after construction without notifying the listener.
     */
    public void setColor2(int color) {
        colorPicker.setColor(color);
    }

    public interface OnColorSelectedListener {
        public void onColorSelected(int color);
    }

}
