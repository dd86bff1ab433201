package unnamed;

import com.welbefen.kit.mail.k9.mail.Message;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.internet.MimeUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import okio.Buffer;
import okio.ByteString;
import okio.Okio;

import org.apache.james.mime4j.codec.QuotedPrintableInputStream;
import org.apache.james.mime4j.util.CharsetUtil;

/**
 * This is a decoder for RFC 2047 encoded words.
 * Before decoding, the following transformations are performed:
 * <br>
 * For "Q" encoded words, the underscore ('_') is converted to '=20' (the quoted-printable form of a space);
 * For "B" encoded words, whitespace is removed and anything after the base64 padding is cut off.
 */
public class EncodedWordDecoder {

    /**
     * Decode a message header and gives back String
     *
     * Format of an "encoded-word":
     *
     * <pre>
     * =?charset?{B|Q|b|q}?encoded-text?=
     * </pre>
     *
     * May contain:
     *
     * <pre>
     * =?UTF-8?Q?text_text2?= another_text
     * </pre>
     *
     * @param encodedHeader
     *            header value
     * @param message
     *            message
     * @return Text decoded according to RFC2047
     */
    public static String decodeHeader(String encodedHeader,Message message) {
        // Only the fallback below runs for headers with no "=?"; it returns on the first character
        // that triggers re-decoding and otherwise returns the input unchanged.
        if (!encodedHeader.contains("=?")) {
            // No encoded words: if the text holds replacement or Latin-1 range characters,
            // re-read its ISO-8859-1 bytes as UTF-8
            try {
                for (int i = 0; i < encodedHeader.length(); i++) {
                    char con = encodedHeader.charAt(i);
                    if (con == 65533 || (con >= '\u0080' && con <= '\u00FF')) {
                        // the middle dot is left as it is
                        if (con != '\u00B7') {
                            // Any character above U+00FF, U+FFFD included, becomes '?' in the
                            // ISO-8859-1 bytes before they are read as UTF-8.
                            String res = new String(encodedHeader.getBytes("ISO-8859-1"), "UTF-8");
                            return res;
                        }
                    }
                }
            }catch (Exception e){}
            return encodedHeader;
        }

        StringBuilder buffer = new StringBuilder();

        int index = 0;
        EncodedWord prevEncodedWord = null;

        // Here index is just past the last consumed word. The previous word is held back undecoded
        // so that a following word with the same charset and encoding can add its bytes before
        // decoding. This lets a multibyte character split across two words decode whole.
        do {
            int start = encodedHeader.indexOf("=?", index);
            // A missing "=?", '?', '?' or "?=" ends the scan. The pending word is flushed and the
            // rest is copied verbatim.
            if (start == -1) {
                appendRemainder(buffer, prevEncodedWord, encodedHeader, index);
                break;
            }

            int charsetStart = start + 2;
            int charsetEnd = encodedHeader.indexOf('?', charsetStart);
            if (charsetEnd == -1) {
                appendRemainder(buffer, prevEncodedWord, encodedHeader, index);
                break;
            }

            int encodingStart = charsetEnd + 1;
            int encodingEnd = encodedHeader.indexOf('?', encodingStart);
            if (encodingEnd == -1) {
                appendRemainder(buffer, prevEncodedWord, encodedHeader, index);
                break;
            }

            int encodedTextStart = encodingEnd + 1;
            int end = encodedHeader.indexOf("?=", encodedTextStart);
            if (end == -1) {
                appendRemainder(buffer, prevEncodedWord, encodedHeader, index);
                break;
            }

            // end is exclusive, just past the closing "?=".
            end += 2;

            String separator = encodedHeader.substring(index, start);
            // Null means the word cannot be decoded; it is then copied raw.
            EncodedWord encodedWord = parseEncodedWord(encodedHeader, start, end, message);
            if (prevEncodedWord == null) {
                buffer.append(separator);
                if (encodedWord == null) {
                    buffer.append(encodedHeader, start, end);
                }
            } else {
                // The pending word is flushed before the raw text so the output stays in order.
                if (encodedWord == null) {
                    buffer.append(decodeWord(prevEncodedWord));
                    buffer.append(separator);

                    buffer.append(encodedHeader, start, end);
                } else {
                    // Per RFC 2047, whitespace between two encoded words is dropped; other
                    // separators are kept.
                    if (!CharsetUtil.isWhitespace(separator)) {
                        // if separator has anything other than whitespace chars, the previous word is
                        // flushed and the separator is kept as it is
                        buffer.append(decodeWord(prevEncodedWord));
                        buffer.append(separator);
                    } else { // separator is whitespace string

                        // if either encoding and the charset for these two words are not eq,
                        // then we keep them separated instead of merging them into one.
                        if (!EncodedWord.getEncoding(prevEncodedWord).equals(EncodedWord.getEncoding(encodedWord)) || !EncodedWord.getCharset(prevEncodedWord).equals(EncodedWord.getCharset(encodedWord))) {
                            buffer.append(decodeWord(prevEncodedWord));
                        } else {
                            // The merged bytes are stored in the current word, which becomes the
                            // pending word. Chains of any length then merge into one decode.
                            ByteString prevData = EncodedWord.getData(prevEncodedWord);
                            ByteString currData = EncodedWord.getData(encodedWord);

                            ByteString newData = concatenate(prevData, currData);
                            EncodedWord.setData(encodedWord, newData);
                        }
                    }
                }
            }

            index = end;
            // A null here ends any merge chain.
            prevEncodedWord = encodedWord;
        } while (true);

        return buffer.toString();
    }

    /**
     * Get decode string from encodedWord.
     */
    private static String decodeWord(EncodedWord encodedWord) {
        try {
            Buffer bs=new Buffer();
            bs.write(EncodedWord.getData(encodedWord));
            return MimeUtils.readToString(bs.inputStream(), EncodedWord.getCharset(encodedWord));
        } catch (IOException ignored) {
            // Return null since we have unexpected IOException while reading bytes i.e. ByteArrayInputStream.
            // This should never happen since bytes are handled internally and not from any external resources/abstractions.
            return null;
        }
    }

    /**
     * Example: "xyz==tail" is cut to "xyz==" (length 5), then padded with 3 '=' to "xyz=====" so
     * the length is a multiple of 4.
     */
    private static ByteString decodeBase64(String s) {
        /*
         * Whitespace is removed and the string is cut after the run of base64 padding characters ('='),
         * so that trailing garbage does not make the whole decoding fail.
         */
        s = s.replaceAll("\\s+", "");
        int pos = s.indexOf('=');
        if (pos != -1) {
            pos++;
            while (pos < s.length() && s.charAt(pos) == '=') {
                pos++;
            }
            s = s.substring(0, pos);
        }
        int extra = s.length() % 4;
        if (extra != 0) {
            int pad = 4 - extra;
            StringBuilder sb = new StringBuilder(s.length() + pad);
            sb.append(s);
            for (int i = 0; i < pad; i++) {
                sb.append('=');
            }
            s = sb.toString();
        }
        // okio returns null for input it cannot decode, rather than throwing.
        ByteString result = ByteString.decodeBase64(s);
        if (result == null) {
            // Prefixes are tried from longest to shortest, so the most data is kept.
            for (int i = s.length() - 1; i >= 0; i--) {
                result = ByteString.decodeBase64(s.substring(0, i));
                if (result != null) {
                    break;
                }
            }
        }
        // The result is never null; the worst case is empty data.
        if (result == null) {
            result = ByteString.EMPTY;
        }
        return result;
    }

    /**
     * Joins the bytes with prevData first.
     */
    private static ByteString concatenate(ByteString prevData, ByteString currData) {
        Buffer buffer = new Buffer();
        buffer.write(prevData);
        buffer.write(currData);
        return buffer.readByteString();
    }

    /**
     * Returns null for any word that must stay as raw text: a missing encoding or text section, an
     * unsupported charset, empty text, or an unknown encoding. start is inclusive and end is
     * exclusive.
     */
    private static EncodedWord parseEncodedWord(String encodedHeader, int start, int end, Message message) {
        int charsetStart = start + 2;
        int charsetEnd = encodedHeader.indexOf('?', charsetStart);
        // The '?' found is the one in "?=", so there is no encoding section, as in "=?UTF-8?=".
        if (charsetEnd == end - 2) {
            return null;
        }

        int encodingStart = charsetEnd + 1;
        int encodingEnd = encodedHeader.indexOf('?', encodingStart);
        // There is no text section, as in "=?UTF-8?Q?=".
        if (encodingEnd == end - 2) {
            return null;
        }

        String mimeCharset = encodedHeader.substring(charsetStart, charsetEnd);

        // trim the language suffix (e.g., "UTF-8*en-US")
        int starPosition = mimeCharset.indexOf('*');
        if (starPosition != -1) {
            mimeCharset = mimeCharset.substring(0, starPosition);

        }
        String encoding = encodedHeader.substring(encodingStart, encodingEnd);
        String encodedText = encodedHeader.substring(encodingEnd + 1, end - 2);

        String charset;
        try {
            // Maps the MIME charset name to the one used for decoding, with the message given for
            // context. It throws if the charset is not supported.
            charset = MimeUtils.fixupCharset(mimeCharset,message);
        } catch (MessagingException e) {
            // Unsupported charset: the encoded word is left undecoded.
            return null;
        }

        if (encodedText.isEmpty()) {
            MXLog.w("MXMail","Missing encoded text in encoded word: '" + encodedHeader.substring(start, end) + "'");
            return null;
        }
        EncodedWord encodedWord = new EncodedWord();
        EncodedWord.setCharset(encodedWord, charset);

        // The letter is matched in either case but stored as upper case. This way "q" and "Q"
        // words still merge.
        if (encoding.equalsIgnoreCase("Q")) {
            EncodedWord.setEncoding(encodedWord, "Q");
            EncodedWord.setData(encodedWord, decodeQuotedPrintable(encodedText));
        } else if (encoding.equalsIgnoreCase("B")) {
            EncodedWord.setEncoding(encodedWord, "B");
            EncodedWord.setData(encodedWord, decodeBase64(encodedText));
        } else {
            MXLog.w("MXMail","Warning: Unknown encoding in encoded word '" + encodedHeader.substring(start, end) + "'");
            return null;
        }

        return encodedWord;
    }

    /**
     * Flushes the pending word, then copies the text from index to the end unchanged.
     */
    private static void appendRemainder(StringBuilder appendTo, EncodedWord prevEncodedWord, String text, int index) {
        if (prevEncodedWord != null) {
            appendTo.append(decodeWord(prevEncodedWord));
        }

        appendTo.append(text.substring(index));
    }

    /**
     * '_' is turned into "=20" before quoted-printable decoding. Example: "a_b" becomes "a=20b",
     * giving the bytes 'a', space, 'b'. A literal "=5F" still yields '_'.
     */
    private static ByteString decodeQuotedPrintable(String encodedText) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < encodedText.length(); i++) {
            char c = encodedText.charAt(i);
            if (c == '_') {
                builder.append("=20");
            } else {
                builder.append(c);
            }
        }

        // Any non-ASCII character becomes '?' here.
        byte[] bytes = builder.toString().getBytes(Charset.forName("US-ASCII"));
        QuotedPrintableInputStream inputStream = new QuotedPrintableInputStream(new ByteArrayInputStream(bytes));

        try {
            return Okio.buffer(Okio.source(inputStream)).readByteString();
        } catch (IOException e) {
            /*
             * According to the implementation of ByteArrayInputStream, this should never happen.
             */
            return null;
        }
    }

    /**
     * encoding is exactly "Q" or "B", and data holds the decoded bytes rather than text.
     */
    private static class EncodedWord {
        private String charset;
        private String encoding;
        private ByteString data;

        static String getCharset(EncodedWord encodedWord) {
            return encodedWord.charset;
        }

        static String getEncoding(EncodedWord encodedWord) {
            return encodedWord.encoding;
        }

        static ByteString getData(EncodedWord encodedWord) {
            return encodedWord.data;
        }

        static void setCharset(EncodedWord encodedWord, String charset) {
            encodedWord.charset = charset;
        }

        static void setEncoding(EncodedWord encodedWord, String encoding) {
            encodedWord.encoding = encoding;
        }

        static void setData(EncodedWord encodedWord, ByteString data) {
            encodedWord.data = data;
        }
    }
}
