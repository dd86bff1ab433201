package unnamed;

import android.view.View;

/**
 * Told when an address box asks for focus after its views are set up.
 */
public interface AddressBoxFocusListener {

    void onFocusRequested(View addressBox);
}
