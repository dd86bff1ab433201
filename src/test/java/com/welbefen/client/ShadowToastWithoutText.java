package com.welbefen.client;

import android.content.Context;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Toast.makeText accepts a null text on a device (the app passes null and sets the text after);
 * Robolectric's shadow calls toString on it. This one takes null as empty text.
 */
@Implements(Toast.class)
public class ShadowToastWithoutText extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setText(text == null ? "" : text);
        return toast;
    }
}
