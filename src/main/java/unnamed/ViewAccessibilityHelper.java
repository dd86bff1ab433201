package unnamed;

import android.view.View;

/**
 * Told what the user does with the text selection popup of a message: tapping the text, copying,
 * forwarding, favouriting the selection, or using a selected phone number; and told the selected
 * text whenever it changes.
 */
public abstract class ViewAccessibilityHelper {

    /**
     * The text itself was tapped.
     */
    public abstract void onViewAttached(View view);

    /**
     * Copy was chosen.
     */
    public abstract void onHintSet(View view, CharSequence hint);

    /**
     * Forward was chosen for the selected text.
     */
    public abstract void onLabelSet(View view, CharSequence label);

    /**
     * Favourite was chosen for the selected text.
     */
    public abstract void onTextAnnounced(View view, CharSequence text);

    /**
     * A selected phone number is to be saved as a contact.
     */
    public abstract void onDescriptionSet(View view, String description);

    /**
     * The selection changed; nothing to do unless a screen wants it.
     */
    public void onTitleSet(CharSequence selectedText) {
    }
}
