/*
 * Maps file names and MIME types to each other, resolves content types, parses header values and
 * their parameters, and converts messages between the store's form and jakarta.mail. Type lookups
 * try EXTENSION_MIME_TYPES first, then Android's MimeTypeMap, and fall back to
 * application/octet-stream. The resolve methods treat that fallback as carrying no information, so
 * a better source can replace it. splitParts sorts a fetched message into its texts and other
 * leaves for LocalStore.storeMessage, and toMimeMessage rebuilds a sendable message from a stored
 * LocalMessage and its LocalPart rows. Attachment bodies write a static progress counter while
 * they are copied out, and getProgress reads it.
 */
package com.welbefen.kit.mail.k9.mail.internet;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.welbefen.kit.mail.k9.mail.Message;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.store.LocalStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AttachmentHandle;
import unnamed.EncodedWordDecoder;
import unnamed.ExtractCallback;
import unnamed.Part;

/**
 * MIME helpers: content types from file names, header values and parameters, and the parts of a
 * message.
 */
public class MimeUtils {
    /**
     * Fallback for every lookup that finds nothing; isDefault also treats this type as no type at
     * all, in any case and with or without parameters.
     */
    public static final String DEFAULT_ATTACHMENT_MIME_TYPE = "application/octet-stream";

    /**
     * File extensions with their MIME types.
     */
    public static final String[][] EXTENSION_MIME_TYPES = {
            {"3gp", "video/3gpp"}, {"aac", "audio/aac"}, {"apk", "application/vnd.android.package-archive"},
            {"avi", "video/x-msvideo"}, {"bmp", "image/bmp"}, {"csv", "text/csv"}, {"doc", "application/msword"},
            {"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {"eml", "message/rfc822"}, {"gif", "image/gif"}, {"gz", "application/gzip"}, {"htm", "text/html"},
            {"html", "text/html"}, {"ics", "text/calendar"}, {"jpeg", "image/jpeg"}, {"jpg", "image/jpeg"},
            {"json", "application/json"}, {"m4a", "audio/mp4"}, {"mov", "video/quicktime"}, {"mp3", "audio/mpeg"},
            {"mp4", "video/mp4"}, {"pdf", "application/pdf"}, {"png", "image/png"},
            {"ppt", "application/vnd.ms-powerpoint"},
            {"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
            {"rar", "application/x-rar-compressed"}, {"rtf", "application/rtf"}, {"svg", "image/svg+xml"},
            {"tif", "image/tiff"}, {"tiff", "image/tiff"}, {"txt", "text/plain"}, {"vcf", "text/x-vcard"},
            {"wav", "audio/x-wav"}, {"webp", "image/webp"}, {"xls", "application/vnd.ms-excel"},
            {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"}, {"xml", "text/xml"},
            {"zip", "application/zip"}, {"dat", "application/ms-tnef"}
    };

    /**
     * Returns the text after the last dot in lower case, or the whole name lower-cased when there
     * is no dot, so "Report.PDF" gives "pdf" and "README" gives "readme"; a trailing dot yields an
     * empty string, which callers treat as no extension.
     */
    private static String extensionOf(String fileName) {
        if (fileName == null) {
            return null;
        }
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? fileName.toLowerCase(Locale.US) : fileName.substring(dot + 1).toLowerCase(Locale.US);
    }

    /**
     * The MIME type of a file name's extension, or the default attachment type.
     */
    public static String getMimeTypeByExtension(String fileName) {
        // Lookup order: the table, where the first matching row wins, then MimeTypeMap, then the
        // default; a null or empty extension skips both lookups. Example: "photo.JPG" gives "jpg",
        // which the table maps to image/jpeg.
        String ext = extensionOf(fileName);
        if (!TextUtils.isEmpty(ext)) {
            for (String[] entry : EXTENSION_MIME_TYPES) {
                if (entry[0].equals(ext)) {
                    return entry[1];
                }
            }
            // Reached only for extensions the table lacks; MimeTypeMap returns null for unknown
            // ones, which falls through to the default.
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (type != null) {
                return type;
            }
        }
        return DEFAULT_ATTACHMENT_MIME_TYPE;
    }

    /**
     * This and the next two methods return exactly what getMimeTypeByExtension does; they take the
     * whole file name, not just its extension.
     */
    public static String getMimeTypeByFileName(String fileName) {
        return getMimeTypeByExtension(fileName);
    }

    public static String getMimeTypeByName(String fileName) {
        return getMimeTypeByExtension(fileName);
    }

    public static String getMimeType(String fileName) {
        return getMimeTypeByExtension(fileName);
    }

    /**
     * The extension of a MIME type (parameters ignored), or null.
     */
    public static String getExtensionByMimeType(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        // Normalizing first lets "TEXT/HTML; charset=utf-8" match as text/html. The first table
        // row with the type wins, so text/html gives "htm", image/jpeg gives "jpeg" and image/tiff
        // gives "tif"; types missing from the table go to MimeTypeMap, which may return null.
        String type = normalizeMimeType(mimeType);
        for (String[] entry : EXTENSION_MIME_TYPES) {
            if (entry[1].equals(type)) {
                return entry[0];
            }
        }
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
    }

    /**
     * The type without parameters.
     */
    public static String baseContentType(String mimeType) {
        return normalizeMimeType(mimeType);
    }

    /**
     * An attachment file name with its encoded words decoded.
     */
    public static String decodeFileName(String name) {
        return decode(name);
    }

    /**
     * The Java name of a MIME charset; an unsupported one fails.
     */
    public static String fixupCharset(String charset, Message message) throws MessagingException {
        // A missing charset, or the literal "0", is read as US-ASCII instead of being rejected.
        if (charset == null || "0".equals(charset)) {
            return "US-ASCII";
        }
        // Lower-cased so the aliases match in any case: cp932 becomes shift_jis, and gb2312 and
        // gbk both become GB18030, a superset of them.
        String name = charset.toLowerCase(Locale.US);
        if ("cp932".equals(name)) {
            name = "shift_jis";
        } else if ("gb2312".equals(name) || "gbk".equals(name)) {
            name = "GB18030";
        }
        try {
            // isSupported throws IllegalCharsetNameException for a malformed name, such as one
            // containing a space. A malformed name and a well-formed but unknown one both end in
            // MessagingException; only the first keeps a cause.
            if (java.nio.charset.Charset.isSupported(name)) {
                return name;
            }
        } catch (java.nio.charset.IllegalCharsetNameException e) {
            throw new MessagingException("Unsupported charset " + charset, e);
        }
        throw new MessagingException("Unsupported charset " + charset);
    }

    /**
     * True when every character is a CJK ideograph.
     */
    public static boolean isChinese(CharSequence text) {
        // Null or empty text is false. Each char is checked on its own, so a single character
        // outside the three CJK blocks, even a space or a digit, makes the whole result false.
        if (text == null || text.length() == 0) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            Character.UnicodeBlock block = Character.UnicodeBlock.of(text.charAt(i));
            if (block != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    && block != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                    && block != Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when every character is a Latin letter a-z or A-Z.
     */
    public static boolean isLetter(CharSequence text) {
        // Null or empty is false; only ASCII letters count, so "abc" is true while "abc1" and
        // accented letters are false.
        if (text == null || text.length() == 0) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The type without parameters, lower case.
     */
    public static String normalizeMimeType(String mimeType) {
        // Cuts at the first ';', then trims and lower-cases, so " Image/PNG ; name=a.png" becomes
        // "image/png".
        if (mimeType == null) {
            return null;
        }
        int semicolon = mimeType.indexOf(';');
        String type = semicolon < 0 ? mimeType : mimeType.substring(0, semicolon);
        return type.trim().toLowerCase(Locale.US);
    }

    private static boolean isDefault(String mimeType) {
        // True for null, empty, or application/octet-stream with or without parameters; the
        // resolve methods treat such a type as saying nothing.
        return TextUtils.isEmpty(mimeType) || DEFAULT_ATTACHMENT_MIME_TYPE.equalsIgnoreCase(normalizeMimeType(mimeType));
    }

    /**
     * The given type, or the one the file name shows when the given one says nothing.
     */
    public static String guessContentType(String mimeType, String fileName) {
        // Example: ("application/octet-stream; name=a.pdf", "a.pdf") gives application/pdf, while
        // ("image/png", "a.pdf") keeps image/png, parameters and all. When the file name is
        // unknown too, the result is the default type.
        return isDefault(mimeType) ? getMimeTypeByExtension(fileName) : mimeType;
    }

    public static String resolveMimeType(String mimeType, String fileName) {
        return guessContentType(mimeType, fileName);
    }

    /**
     * The type the content resolver reports for the uri, else the given type or the file name's.
     */
    public static String resolveMimeType(Context context, Uri uri, String mimeType, String fileName) {
        if (!isDefault(mimeType)) {
            return mimeType;
        }
        if (uri != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // getType may return null or the default type; isDefault rejects both, so the file
            // name still gets its turn.
            String type = context.getContentResolver().getType(uri);
            if (!isDefault(type)) {
                return type;
            }
        }
        return getMimeTypeByExtension(fileName);
    }

    public static String resolveContentType(Context context, Uri uri, String mimeType, String fileName) {
        return resolveMimeType(context, uri, mimeType, fileName);
    }

    public static String getQualityContentType(Context context, Uri uri, String mimeType, String fileName) {
        return resolveMimeType(context, uri, mimeType, fileName);
    }

    public static String inferMimeType(Context context, String uri, String mimeType, String fileName) {
        // A null string becomes a null Uri, which skips the resolver step; any other string is
        // parsed as given.
        return resolveMimeType(context, uri == null ? null : Uri.parse(uri), mimeType, fileName);
    }

    /**
     * The type to open a file with: a known type of its name wins over a generic given type.
     */
    public static String getMimeTypeForViewing(String mimeType, String fileName) {
        // Normalizing first drops parameters and case from the given type: "Text/Plain; charset=x"
        // with "a.txt" gives text/plain.
        return guessContentType(normalizeMimeType(mimeType), fileName);
    }

    /**
     * The transfer encoding for a body of the type.
     */
    public static String getEncodingForType(String type) {
        // message/rfc822 is tested first because it also starts with message/ and would otherwise
        // get quoted-printable; null and every type outside text/ and message/ get base64.
        if (type != null && type.toLowerCase(Locale.US).startsWith("message/rfc822")) {
            return "8bit";
        }
        if (type != null && (type.toLowerCase(Locale.US).startsWith("text/") || type.toLowerCase(Locale.US).startsWith("message/"))) {
            return "quoted-printable";
        }
        return "base64";
    }

    /**
     * Bytes of the attachment being written out so far.
     */
    private static volatile int progress;

    /**
     * The field is volatile so a reader on another thread sees the latest count. Every writer
     * shares this one value, and LocalAttachmentBody.writeTo resets it to zero at the start of
     * each copy.
     */
    public static int getProgress() {
        return progress;
    }

    public static void setProgress(int bytes) {
        progress = bytes;
    }

    /**
     * Reads the stream to its end as text in the charset.
     */
    public static String readToString(InputStream in, String charset) throws IOException {
        // Reads 4 KiB at a time into memory until read returns -1, then decodes all the bytes at
        // once, so a multi-byte character split across two reads still decodes whole. An unknown
        // charset name fails with UnsupportedEncodingException only after the whole stream is
        // read.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString(charset);
    }

    /**
     * Joins folded header lines.
     */
    public static String unfold(String s) {
        // Removes every CR and LF but keeps the whitespace that begins a continuation line, so
        // "a;" followed by CRLF and " b" becomes "a; b".
        return s == null ? null : s.replaceAll("\r|\n", "");
    }

    public static String unfoldAndDecode(String s) {
        // Unfolding comes first so an encoded word split across lines is whole before it is
        // decoded; null stays null.
        return decode(unfold(s));
    }

    /**
     * Decodes RFC 2047 encoded words.
     */
    public static String decode(String s) {
        return s == null ? null : EncodedWordDecoder.decodeHeader(s, null);
    }

    public static String decodeHeaderValue(String s) {
        return decode(s);
    }

    /**
     * Encodes a header value as an RFC 2047 word when it holds characters outside ASCII.
     */
    public static String encodeHeaderValue(String s) {
        if (s == null) {
            return null;
        }
        // A single char above 127 is enough to encode the whole value as one UTF-8 base64 word
        // through EncoderUtil; pure ASCII, including an empty string, is returned unchanged.
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) > 127) {
                return EncoderUtil.encode(s, java.nio.charset.StandardCharsets.UTF_8);
            }
        }
        return s;
    }

    /**
     * A parameter of a header value, or the value before the first ';' when name is null.
     */
    public static String getHeaderParameter(String header, String name) {
        if (header == null) {
            return null;
        }
        // The lookahead splits only at semicolons followed by an even number of quotes, that is,
        // outside quoted strings: attachment; filename="a;b.txt" splits into "attachment" and the
        // whole filename parameter. The header is unfolded first so a folded parameter is matched
        // whole.
        String[] parts = unfold(header).split(";(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
        if (name == null) {
            // split yields at least one element, so the bare value exists even for an empty
            // header.
            return parts[0].trim();
        }
        // The pattern is anchored at the start and the name is quoted, so "name" does not match a
        // filename parameter and a name with regex characters is taken literally. Group 1 holds an
        // optional '*', which marks the RFC 2231 extended form, and group 2 holds the value
        // without its surrounding quotes.
        Pattern pattern = Pattern.compile("^\\s*" + Pattern.quote(name) + "(\\*?)\\s*=\\s*\"?([^\"]*)\"?\\s*$", Pattern.CASE_INSENSITIVE);
        for (int i = 1; i < parts.length; i++) {
            Matcher m = pattern.matcher(parts[i]);
            if (m.find()) {
                // The first matching parameter wins. Example: filename*=utf-8''a%20b.txt gives
                // group 1 "*", and the value decodes to "a b.txt".
                return m.group(1).isEmpty() ? m.group(2) : decodeExtendedValue(m.group(2));
            }
        }
        return null;
    }

    /** An RFC 2231 value (charset'language'percent-encoded) as text, or the value as given. */
    private static String decodeExtendedValue(String value) {
        // The charset is the text before the first apostrophe and the encoded text follows the
        // second one; the language between them is ignored. A value without two apostrophes is
        // returned unchanged.
        int first = value.indexOf('\'');
        int second = first < 0 ? -1 : value.indexOf('\'', first + 1);
        if (second < 0) {
            return value;
        }
        try {
            // '+' becomes %2B first because URLDecoder would read it as a space, while in RFC 2231
            // it is a literal plus. An unknown charset raises UnsupportedEncodingException and a
            // bad escape raises IllegalArgumentException; both return the raw value.
            return java.net.URLDecoder.decode(value.substring(second + 1).replace("+", "%2B"), value.substring(0, first));
        } catch (IOException | IllegalArgumentException e) {
            return value;
        }
    }

    /**
     * The stored parts of a message other than its texts: its attachments and inline images.
     */
    public static List<Part> collectParts(Message message) throws MessagingException {
        // Only a LocalMessage has stored parts; any other Message, and null, gives an empty list.
        // The list is new on every call, so callers may change it without touching the message.
        return message instanceof LocalStore.LocalMessage
                ? new ArrayList<>(((LocalStore.LocalMessage) message).getParts()) : new ArrayList<>();
    }

    /**
     * The parts of a message that are offered as attachments: all but the inline ones.
     */
    public static List<AttachmentHandle> collectAttachments(Message message) throws MessagingException {
        List<AttachmentHandle> attachments = new ArrayList<>();
        // Every element of collectParts is a LocalPart, which implements AttachmentHandle, so the
        // cast holds; whether a part is inline depends only on its Content-Disposition, as
        // isInline decides.
        for (Part part : collectParts(message)) {
            if (!isInline(part)) {
                attachments.add((AttachmentHandle) part);
            }
        }
        return attachments;
    }

    /**
     * Walks a fetched MIME part: the first plain and HTML texts that are not attachments go to
     * texts[0] and texts[1], every other leaf part to parts.
     */
    public static void splitParts(jakarta.mail.Part part, String[] texts, List<jakarta.mail.Part> parts)
            throws jakarta.mail.MessagingException, IOException {
        // Multiparts are walked depth first in body order, so "first" follows the message's
        // layout. For example, a multipart/mixed holding a plain/HTML alternative and a PDF puts
        // both texts in texts and the PDF in parts.
        if (part.isMimeType("multipart/*")) {
            jakarta.mail.Multipart multipart = (jakarta.mail.Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                splitParts(multipart.getBodyPart(i), texts, parts);
            }
            return;
        }
        // A part with a file name counts as attached even when its disposition is inline, so a
        // named text part is never taken as the body.
        boolean attached = jakarta.mail.Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition()) || part.getFileName() != null;
        int text = attached ? -1 : part.isMimeType("text/plain") ? 0 : part.isMimeType("text/html") ? 1 : -1;
        // Only the first plain and the first HTML text fill their slots; a second text/plain leaf
        // goes to parts like any other leaf. texts must have length 2 and start with nulls for the
        // first-wins rule to work.
        if (text >= 0 && texts[text] == null) {
            texts[text] = String.valueOf(part.getContent());
        } else {
            parts.add(part);
        }
    }

    /**
     * The MIME form of a stored message for sending: its addresses, subject and date, its texts
     * (plain and HTML as alternatives) and its parts, inline ones in a related part beside the
     * HTML.
     */
    public static jakarta.mail.internet.MimeMessage toMimeMessage(jakarta.mail.Session session, Message message)
            throws MessagingException, jakarta.mail.MessagingException, IOException {
        // Headers come from the Message getters; addresses turns null address lists into empty
        // arrays, and the subject is set with UTF-8 so jakarta.mail can encode non-ASCII text.
        jakarta.mail.internet.MimeMessage mime = new jakarta.mail.internet.MimeMessage(session);
        mime.addFrom(addresses(message.getFrom()));
        mime.setReplyTo(addresses(message.getReplyTo()));
        mime.setRecipients(jakarta.mail.Message.RecipientType.TO, addresses(message.getRecipients(Message.RecipientType.TO)));
        mime.setRecipients(jakarta.mail.Message.RecipientType.CC, addresses(message.getRecipients(Message.RecipientType.CC)));
        mime.setRecipients(jakarta.mail.Message.RecipientType.BCC, addresses(message.getRecipients(Message.RecipientType.BCC)));
        mime.setSubject(message.getSubject(), "UTF-8");
        mime.setSentDate(message.getSentDate());
        // The cast requires a stored LocalMessage, because the texts and parts are reachable only
        // there.
        LocalStore.LocalMessage local = (LocalStore.LocalMessage) message;
        jakarta.mail.internet.MimeMultipart body = new jakarta.mail.internet.MimeMultipart("alternative");
        jakarta.mail.internet.MimeBodyPart plain = new jakarta.mail.internet.MimeBodyPart();
        // The plain alternative is always added, falling back to the stored preview when there is
        // no plain text, so an HTML-only message still gets a plain part.
        plain.setText(local.getTextContent() != null ? local.getTextContent() : local.getPreview(), "UTF-8");
        body.addBodyPart(plain);
        if (local.getHtmlContent() != null) {
            jakarta.mail.internet.MimeBodyPart html = new jakarta.mail.internet.MimeBodyPart();
            html.setText(local.getHtmlContent(), "UTF-8", "html");
            body.addBodyPart(html);
        }
        List<jakarta.mail.internet.MimeBodyPart> inline = new ArrayList<>();
        List<jakarta.mail.internet.MimeBodyPart> attached = new ArrayList<>();
        // ByteArrayDataSource reads each part's content fully into memory and labels it with the
        // part's bare MIME type.
        for (LocalStore.LocalPart part : local.getParts()) {
            jakarta.mail.internet.MimeBodyPart mimePart = new jakarta.mail.internet.MimeBodyPart();
            try (InputStream in = part.getBody().getInputStream()) {
                mimePart.setDataHandler(new jakarta.activation.DataHandler(
                        new jakarta.mail.util.ByteArrayDataSource(in, part.getMimeType())));
            }
            mimePart.setFileName(part.getName());
            String[] contentId = part.getHeader("Content-ID");
            // A part stays inline only when it has an inline disposition and a Content-ID to
            // reference it by; an inline part without one is sent as an attachment.
            boolean isInline = isInline(part) && contentId.length > 0;
            mimePart.setDisposition(isInline ? jakarta.mail.Part.INLINE : jakarta.mail.Part.ATTACHMENT);
            if (isInline) {
                mimePart.setContentID(contentId[0]);
            }
            (isInline ? inline : attached).add(mimePart);
        }
        // The nesting is mixed around related around alternative. With one inline image and one
        // PDF the result is mixed[related[alternative[plain, html], image], pdf]; with neither,
        // the alternative is the whole body.
        body = enclose(body, "related", inline);
        mime.setContent(enclose(body, "mixed", attached));
        // saveChanges makes jakarta.mail fill in the derived headers, such as Content-Type with
        // its boundaries and a Message-ID.
        mime.saveChanges();
        return mime;
    }

    /** The multipart alone, or a multipart of the subtype holding it and then the parts. */
    private static jakarta.mail.internet.MimeMultipart enclose(jakarta.mail.internet.MimeMultipart multipart, String subtype,
            List<jakarta.mail.internet.MimeBodyPart> parts) throws jakarta.mail.MessagingException {
        // An empty list leaves the multipart unwrapped, which lets toMimeMessage call this twice
        // without checks.
        if (parts.isEmpty()) {
            return multipart;
        }
        jakarta.mail.internet.MimeMultipart outer = new jakarta.mail.internet.MimeMultipart(subtype);
        jakarta.mail.internet.MimeBodyPart inner = new jakarta.mail.internet.MimeBodyPart();
        inner.setContent(multipart);
        outer.addBodyPart(inner);
        for (jakarta.mail.internet.MimeBodyPart part : parts) {
            outer.addBodyPart(part);
        }
        return outer;
    }

    private static jakarta.mail.Address[] addresses(unnamed.ContactEntry[] entries) throws MessagingException {
        // Null gives an empty array, so every header setter receives an array.
        if (entries == null) {
            return new jakarta.mail.Address[0];
        }
        jakarta.mail.Address[] addresses = new jakarta.mail.Address[entries.length];
        for (int i = 0; i < entries.length; i++) {
            try {
                // Display names are encoded as UTF-8; an UnsupportedEncodingException from that is
                // rethrown as MessagingException naming the entry.
                addresses[i] = new jakarta.mail.internet.InternetAddress(entries[i].getAddress(), entries[i].getName(), "UTF-8");
            } catch (java.io.UnsupportedEncodingException e) {
                throw new MessagingException("Bad address " + entries[i], e);
            }
        }
        return addresses;
    }

    public static List<AttachmentHandle> collectAttachmentParts(Message message) throws MessagingException {
        return collectAttachments(message);
    }

    public static boolean isInline(Part part) {
        // The disposition is unfolded and decoded before the case-insensitive prefix test, so
        // "INLINE; filename=x.png" counts as inline; a part with no Content-Disposition does not.
        String disposition = unfoldAndDecode(part.getDisposition());
        return disposition != null && disposition.toLowerCase(Locale.US).startsWith("inline");
    }

    /**
     * A message whose only attachment is a winmail.dat (TNEF) file.
     */
    public static boolean isTnefMessage(Message message, List<? extends AttachmentHandle> attachments) {
        // Exactly one attachment is required; its type is compared without parameters or case, in
        // both the ms-tnef and vnd.ms-tnef spellings.
        if (attachments == null || attachments.size() != 1) {
            return false;
        }
        String type = normalizeMimeType(attachments.get(0).getContentType());
        return "application/ms-tnef".equals(type) || "application/vnd.ms-tnef".equals(type);
    }

    /**
     * TNEF files cannot be unpacked here: the callback is told so.
     */
    public static void extractTnef(String path, String outPath, ExtractCallback callback) {
        // Fails at once on the calling thread without reading either path.
        callback.onExtractFailed("TNEF extraction is not available");
    }
}
