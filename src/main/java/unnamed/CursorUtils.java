package unnamed;

import android.database.Cursor;
import android.text.TextUtils;
import android.widget.TextView;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Small helpers of the mail screens: cursors, text fields, joined header values, subjects of
 * threads, and file names for saved attachments.
 */
public final class CursorUtils {

    /** Reply and forward prefixes, e.g. "Re: Fwd: Plan" shows as "Plan" for a thread. */
    private static final Pattern SUBJECT_PREFIX = Pattern.compile(
            "^\\s*((re|fw|fwd|aw|wg|回复|答复|转发)\\s*(\\[\\d+\\])?\\s*[:：]\\s*)+", Pattern.CASE_INSENSITIVE);
    private static final Pattern INVALID_FILE_CHARS = Pattern.compile("[\\\\/:*?\"<>|\\x00-\\x1f]");

    private CursorUtils() {
    }

    public static void close(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    public static void closeQuietly(Cursor cursor) {
        try {
            close(cursor);
        } catch (RuntimeException e) {
            // already closed or broken: nothing left to free
        }
    }

    public static boolean hasText(TextView view) {
        return view != null && !TextUtils.isEmpty(view.getText()) && view.getText().toString().trim().length() > 0;
    }

    /** The values joined by the separator, "" for none. */
    public static String combine(Object[] parts, char separator) {
        if (parts == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(parts[i]);
        }
        return sb.toString();
    }

    public static String formatThreadSubject(String subject) {
        return SUBJECT_PREFIX.matcher(subject).replaceFirst("").trim();
    }

    /** Characters not allowed in a file name become "_". */
    public static String sanitizeFilename(String name) {
        return name == null ? null : INVALID_FILE_CHARS.matcher(name).replaceAll("_");
    }

    public static String normalizeFileName(String name) {
        return sanitizeFilename(name);
    }

    /** A file in the folder named like name but not yet there: "a.pdf", then "a-1.pdf", "a-2.pdf"... */
    public static File createUniqueFile(File dir, String name) {
        File file = new File(dir, name);
        if (!file.exists()) {
            return file;
        }
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; ; i++) {
            file = new File(dir, base + "-" + i + ext);
            if (!file.exists()) {
                return file;
            }
        }
    }

    public static File getUniqueFile(File dir, String name) {
        return createUniqueFile(dir, name);
    }
}
