package unnamed;

import com.welbefen.kit.mail.k9.mail.internet.MimeUtils;

/**
 * Mail parts that are kept out of the download records and never opened: RTF bodies.
 */
public final class ContentTypeChecker {

    private ContentTypeChecker() {
    }

    public static boolean isExcludedType(String contentType) {
        String type = MimeUtils.baseContentType(contentType);
        return "text/rtf".equals(type) || "application/rtf".equals(type);
    }
}
