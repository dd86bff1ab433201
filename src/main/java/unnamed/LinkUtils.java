package unnamed;

import android.text.Spannable;
import android.text.util.Linkify;
import android.util.Patterns;

import java.util.regex.Matcher;

/**
 * Finds links in text.
 */
public class LinkUtils {

    /** Marks the links of the given kinds (Linkify's mask: web, email, phone, map) as URLSpans. */
    public static boolean addLinks(Spannable text, int mask) {
        return Linkify.addLinks(text, mask);
    }

    /** The first web address in the text, or "" when it has none. */
    public static String extractUrl(String text) {
        if (text == null) {
            return "";
        }
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        return matcher.find() ? matcher.group() : "";
    }
}
