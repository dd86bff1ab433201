package unnamed;

import android.content.Context;

import com.welbefen.kit.R;

/**
 * Formats file sizes for screen display.
 */
public class FileSizeFormatter {

    /**
     * Formats a file size showing the human-readable units as well
     * as the numerical value.
     */
    public static String formatFileSize(Context context, long fileSize) {

        // Integer division comes first and then /10f, which leaves one decimal. 2048000000 gives
        // 20 and then 2.0 with the gigabyte suffix, and 2048 gives 20 and then 2.0 kilobytes. 1024
        // or less stays in bytes.
        if (fileSize > 1024 * 1000 * 1000) {
            return fileSize / (1024 * 100 * 1000) / 10f + context.getString(R.string.mx_mail_abbrev_gigabytes);
        } else if (fileSize > 1024 * 1000) {
            return fileSize / (1024 * 100) / 10f
                    + context.getString(R.string.mx_mail_abbrev_megabytes);
        } else if (fileSize > 1024) {
            return fileSize / (102) / 10f + context.getString(R.string.mx_mail_abbrev_kilobytes);
        } else {
            return fileSize + context.getString(R.string.mx_mail_abbrev_bytes);
        }

    }

}
