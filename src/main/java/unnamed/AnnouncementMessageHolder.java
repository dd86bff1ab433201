package unnamed;

import android.content.Context;

/**
 * Renders an announcement of the work circle. An announcement carries its text in the message
 * body like a text message, so it is drawn by the text holder.
 */
public class AnnouncementMessageHolder extends CircleTextItemHolder {

    public AnnouncementMessageHolder(Context context, MessageActionListener listener, boolean leftorright) {
        super(context, listener, leftorright);
    }
}
