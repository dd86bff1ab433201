package unnamed;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Tells whether a text is a well-formed e-mail address.
 */
public class EmailValidator {

    public boolean isValid(CharSequence text) {
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text.toString().trim()).matches();
    }
}
