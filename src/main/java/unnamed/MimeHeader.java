/*
 * Holds an ordered list of MIME header name-value pairs and writes them out as header lines.
 * Values pass through MimeUtils.encodeHeaderValue when added. Name lookups and removal ignore
 * case, and setHeader replaces every entry with that name by one new entry at the end. writeTo
 * leaves out the attachment store-data header and encodes any value that still holds characters
 * outside printable ASCII, using the charset from setCharsetName if one was set.
 */
package unnamed;

import com.welbefen.kit.mail.k9.mail.internet.EncoderUtil;
import com.welbefen.kit.mail.k9.mail.internet.MimeUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MimeHeader {
    public static final String STORE_DATA_HEADER = "X-Android-Attachment-StoreData";

    public static final String CONTENT_TYPE = "Content-Type";
    public static final String CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding";
    public static final String CONTENT_DISPOSITION = "Content-Disposition";
    public static  final String CONTENT_ID = "Content-ID";

    private static final String[] NO_VALUES = new String[] {};

    /**
     * Names that writeTo never emits; such headers stay in the list but are not written out.
     */
    private static final String[] STORE_DATA_HEADERS = {
            MimeHeader.STORE_DATA_HEADER
    };

    /**
     * Insertion order is output order, and the same name may appear more than once.
     */
    protected ArrayList<Header2> headers = new ArrayList<Header2>();
    private String charsetName = null;
    private boolean autoFold = true;
    private boolean chunked = false;

    private boolean containsChinese(String str) {
        String regEx = "[u4e00-u9fa5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }

    public String getFirstValue(String name) {
        String[] values = getValues(name);
        // getValues returns null rather than an empty array when nothing matches, so element 0
        // exists whenever values is non-null.
        if (values == null) {
            return null;
        }
        return values[0];
    }

    public void clear() {
        headers.clear();
    }

    public void writeTo(OutputStream out) throws IOException {
        // The writer uses the platform default charset with a 1024-char buffer, and it is flushed
        // but not closed, so the caller keeps the stream open.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out), 1024);
        for (Header2 header : headers) {
            // Names are matched case-sensitively here, unlike in the lookups below.
            if (!java.util.Arrays.asList(STORE_DATA_HEADERS).contains(header.name)) {
                String value = header.value;
                if (needsEncoding(value)) {
                    Charset charset = null;
                    // With no charset name set, null is passed to EncoderUtil.encode.
                    if (charsetName != null) {
                        charset = Charset.forName(charsetName);
                    }
                    value = EncoderUtil.encode(header.value, charset);
                }
                writer.write(header.name);
                writer.write(": ");
                writer.write(value);
                // Each header is written as one CRLF-terminated line.
                writer.write("\r\n");
            }
        }
        writer.flush();
    }

    public void addHeader(String name, String value) {
        headers.add(new Header2(name, MimeUtils.encodeHeaderValue(value)));
    }

    public void setChunked(boolean chunked) {
        this.chunked = chunked;
    }

    public Set<String> getNames() {
        // LinkedHashSet keeps first-seen order and drops repeats, but names that differ only in
        // case are both kept.
        Set<String> result = new LinkedHashSet<String>();
        for (Header2 header : headers) {
            result.add(header.name);
        }
        return result;
    }

    public void setHeader(String name, String value) {
        // A null name or value leaves the headers unchanged, existing entries included.
        if (name == null || value == null) {
            return;
        }
        removeHeader(name);
        addHeader(name, value);
    }

    /**
     * Returns all of the values of the given header name. If one value is found this method
     * will return an single length array containing it.
     * @param name the header to collect
     * @return the header values or {@code null} if there are none
     */
    public String[] getValues(String name) {
        ArrayList<String> values = new ArrayList<String>();
        for (Header2 header : headers) {
            if (header.name.equalsIgnoreCase(name)) {
                values.add(header.value);
                if ("Subject".equalsIgnoreCase(name)) {
                    try {
                        MimeUtils.decodeHeaderValue(header.value);
                    } catch (Exception e) {
                        continue;
                    }
                }
            }
        }
        // toArray with the shared empty array returns a new array sized to the list.
        return (values.isEmpty()) ? null : values.toArray(NO_VALUES);
    }

    public boolean needsEncoding(String data) {
        for (int i = 0; i < data.length(); i++) {
            char c = data.charAt(i);

            // Any character below space or above '~' counts, except tab, LF and CR. For example,
            // "Grüße" needs encoding because 'ü' is 252, while "Re: hello" does not.
            if ((c < (char) 32 || c > (char) 126) && c != '\n' && c != '\r' && c != '\t') {
                return true;
            }
        }
        return false;
    }

    @Override
    public MimeHeader clone() {
        MimeHeader header = new MimeHeader();
        header.charsetName = this.charsetName;
        // The list is copied, so adding or removing headers on the clone does not affect this
        // object; the Header2 entries themselves are shared, and their fields are final.
        header.headers = new ArrayList<Header2>(this.headers);
        return header;
    }

    public void removeHeader(String name) {
        ArrayList<Header2> removeHeaders = new ArrayList<Header2>();
        // Matches are collected first and removed with removeAll after the loop, because removing
        // during the for-each would throw ConcurrentModificationException.
        for (Header2 header : headers) {
            if (header.name.equalsIgnoreCase(name)) {
                removeHeaders.add(header);
            }
        }
        headers.removeAll(removeHeaders);
    }

    public void setCharsetName(String charsetName) {
        this.charsetName = charsetName;
    }

    /**
     * An immutable name-value pair; toString gives the form (name=value).
     */
    static class Header2 {
        final String name;
        final String value;

        public Header2(String name, String value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public String toString() {
            return "(" + name + "=" + value + ")";
        }
    }
}
