/*
 * Extracts attribute values from a distinguished name, read once from the principal in RFC 2253
 * text form. Each public lookup resets the shared cursor fields, copies the text into a char array
 * and walks it pair by pair. readKeyword reads an attribute type and consumes the '='; then
 * readQuotedValue, readHexString or readValue reads the value, chosen by its first character. A
 * ',', ';' or '+' must separate pairs. Value readers unescape by writing back into the same array,
 * so every lookup starts from a fresh copy.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.security.auth.x500.X500Principal;

/**
 * Parses the RFC 2253 form of a distinguished name and looks up attribute values by their type.
 */
public class DistinguishedNameParser {

    /**
     * The DN text, kept unchanged so each lookup can rebuild chars from it.
     */
    private final String dn;
    private final int length;
    /**
     * Read cursor into chars, shared by all readers; each reader leaves it on the next unread
     * character.
     */
    private int pos;
    /**
     * Bounds of the current token in chars; while a value is unescaped, tokenEnd is the write
     * index and never passes pos, since every escape consumes at least as many characters as it
     * writes.
     */
    private int tokenStart;
    private int tokenEnd;
    /**
     * Write index just before the latest run of spaces in a value, used to drop trailing spaces.
     */
    private int trailingEnd;
    private char[] chars;

    public DistinguishedNameParser(X500Principal principal) {
        dn = principal.getName("RFC2253");
        length = dn.length();
    }

    /**
     * Converts the two hex digits at i and i + 1, in either case, to a value from 0 to 255; throws
     * if the pair runs past the end or holds a non-hex character.
     */
    private int readHexPair(int i) {
        if (i + 1 >= length) {
            throw new IllegalStateException("Malformed DN: " + this.dn);
        }

        char c;
        byte b1;
        if ((c = this.chars[i]) >= '0' && c <= '9') {
            b1 = (byte) (c - 48);
        } else if (c >= 'a' && c <= 'f') {
            b1 = (byte) (c - 97 + 10);
        } else {
            if (c < 'A' || c > 'F') {
                throw new IllegalStateException("Malformed DN: " + this.dn);
            }

            b1 = (byte) (c - 65 + 10);
        }

        byte b2;
        if ((c = this.chars[i + 1]) >= '0' && c <= '9') {
            b2 = (byte) (c - 48);
        } else if (c >= 'a' && c <= 'f') {
            b2 = (byte) (c - 97 + 10);
        } else {
            if (c < 'A' || c > 'F') {
                throw new IllegalStateException("Malformed DN: " + this.dn);
            }

            b2 = (byte) (c - 65 + 10);
        }

        // For example '4' and 'F' give (4 << 4) + 15 = 79.
        return (b1 << 4) + b2;
    }

    /**
     * Reads an unquoted value from pos, copying it to the front of its own span in chars with
     * escapes resolved, and stops before an unconsumed ',', '+' or ';' or at the end of the text.
     */
    private String readValue() {
        this.tokenEnd = this.tokenStart = this.pos;

        char c;
        while (this.pos < this.length) {
            switch (this.chars[this.pos]) {
                case ' ':
                    // remember where the value ends in case only spaces follow
                    this.trailingEnd = this.tokenEnd;

                    ++this.pos;

                    chars[this.tokenEnd++] = ' ';
                    while (this.pos < this.length && chars[this.pos] == ' ') {
                        chars[this.tokenEnd++] = ' ';
                        ++this.pos;
                    }

                    // For 'ab  ,' the value is 'ab' because trailingEnd is 2 at the separator,
                    // while 'a b' keeps its inner space since more text follows the run.
                    if (this.pos == this.length || (c = chars[pos]) == ',' || c == '+' || c == ';') {
                        return new String(chars, tokenStart, trailingEnd - tokenStart);
                    }

                    break;
                case '\\':
                    chars[this.tokenEnd++] = this.readEscapedChar();
                    ++this.pos;
                    break;
                case ';':
                case '+':
                case ',':
                    return new String(this.chars, this.tokenStart, this.tokenEnd - this.tokenStart);
                default:
                    chars[this.tokenEnd++] = this.chars[this.pos];
                    ++this.pos;
            }
        }

        return new String(this.chars, this.tokenStart, this.tokenEnd - this.tokenStart);
    }

    /**
     * Called with pos on a backslash; a following special character is returned as itself,
     * anything else is read as hex-encoded UTF-8, and a backslash at the very end throws.
     */
    private char readEscapedChar() {
        if (++this.pos == this.length) {
            throw new IllegalStateException("Unexpected end of DN: " + this.dn);
        }

        char c = this.chars[this.pos];
        switch (c) {
            case ' ':
            case '"':
            case '#':
            case '%':
            case '*':
            case '+':
            case ',':
            case ';':
            case '<':
            case '=':
            case '>':
            case '\\':
            case '_':
                return c;
            default:
                return this.readUtf8Char();
        }
    }

    /**
     * Decodes a UTF-8 character written as backslash hex pairs, leaving pos on the last hex digit
     * read on success; malformed sequences yield '?'.
     */
    private char readUtf8Char() {
        int b1 = this.readHexPair(this.pos);
        ++this.pos;
        if (b1 < 128) {
            return (char) b1;
        } else if (b1 >= 192 && b1 <= 247) {
            int continuationBytes;
            int b;
            if (b1 <= 223) {
                continuationBytes = 1;
                b = b1 & 31;
            } else if (b1 <= 239) {
                continuationBytes = 2;
                b = b1 & 15;
            } else {
                continuationBytes = 3;
                b = b1 & 7;
            }

            for (int i = 0; i < continuationBytes; ++i) {
                int npos = ++this.pos;
                // Each continuation byte must be its own backslash escape right after the previous
                // pair, otherwise the result is '?'.
                if (npos != this.length && this.chars[npos] == '\\') {
                    ++npos;
                    this.pos = npos;

                    int b2 = this.readHexPair(npos);
                    ++this.pos;
                    if ((b2 & 192) != 128) {
                        return '?';
                    }

                    // For \C3\A9: 0xC3 & 31 = 3, then (3 << 6) + (0xA9 & 63) = 192 + 41 = 233,
                    // which is U+00E9.
                    b = (b << 6) + (b2 & 63);
                } else {
                    return '?';
                }
            }

            return (char) b;
        } else {
            return '?';
        }
    }

    /**
     * Reads a '#'-prefixed hex value ending at a separator, at a space (skipping the whole run) or
     * at the end of the text, and returns it as text including the '#'.
     */
    private String readHexString() {
        if (this.pos + 4 >= this.length) {
            throw new IllegalStateException("Unexpected end of DN: " + this.dn);
        }

        this.tokenStart = this.pos++;

        char c;
        // read hex string
        label70:
        while (true) {
            if (this.pos != this.length) {
                char[] chars = this.chars;
                int i = this.pos;
                switch (c = chars[i]) {
                    case '+':
                    case ',':
                    case ';':
                        this.tokenEnd = i;
                        break label70;
                    case ' ':
                        this.tokenEnd = i;
                        ++this.pos;

                        while (this.pos < this.length && this.chars[pos] == ' ') {
                            ++this.pos;
                        }
                        break label70;
                }

                // Upper-case hex letters are lowered in place, so the returned text has lower-case
                // digits.
                if (c >= 'A' && c <= 'F') {
                    char lowerCase = (char) (c + 32);
                    this.chars[i] = lowerCase;
                }

                ++this.pos;
                continue;
            }

            this.tokenEnd = this.pos;
            break;
        }

        // BER encoded byte array
        byte[] encoded;
        int hexLen = this.tokenEnd - this.tokenStart;
        // hexLen counts the '#', so an odd value of at least 5 means an even number of digits, at
        // least four; '#0A1B2' fails.
        if (hexLen >= 5 && (hexLen & 1) != 0) {
            int i = hexLen / 2;
            encoded = new byte[i];
            int hexPos = this.tokenStart + 1;

            for (int pos = 0; pos < encoded.length; ++pos) {
                // Decoding each pair makes readHexPair throw on any non-hex digit, rejecting the
                // whole DN.
                encoded[pos] = (byte) readHexPair(hexPos);
                hexPos += 2;
            }

            return new String(this.chars, this.tokenStart, hexLen);
        } else {
            throw new IllegalStateException("Unexpected end of DN: " + this.dn);
        }
    }

    /**
     * Skips leading spaces and reads a type up to '=', consuming the '=' and the spaces after it;
     * returns null when only spaces remain and throws when no '=' follows.
     */
    private String readKeyword() {
        while (this.pos < this.length && this.chars[this.pos] == ' ') {
            ++this.pos;
        }
        if (pos == length) {
            // no more tokens
            return null;
        }

        this.tokenEnd = this.tokenStart = this.pos;

        // read OID or token
        ++this.pos;
        // The first character is taken unchecked; the type ends at the first '=' or space.
        while (true) {
            while (this.pos < this.length) {
                char c = this.chars[this.pos];
                if (c == '=' || c == ' ') {
                    this.tokenEnd = this.pos;

                    if (c == ' ') {
                        while (this.pos < this.length) {
                            c = this.chars[this.pos];
                            if (c == '=') {
                                break;
                            }

                            if (c != ' ') {
                                throw new IllegalStateException("Unexpected end of DN: " + dn);
                            }
                            ++this.pos;
                        }
                        if (this.chars[this.pos] != '=' || this.pos == this.length) {
                            throw new IllegalStateException("Unexpected end of DN: " + this.dn);
                        }
                    }

                    ++this.pos;

                    while (this.pos < this.length && this.chars[this.pos] == ' ') {
                        ++this.pos;
                    }

                    int len = this.tokenEnd - this.tokenStart;

                    // strip an "OID." prefix from the type
                    if (len > 4 && this.chars[this.tokenStart + 3] == '.' && (this.chars[this.tokenStart] == 'O' || this.chars[this.tokenStart] == 'o') && (this.chars[this.tokenStart + 1] == 'I' || this.chars[this.tokenStart + 1] == 'i') && (this.chars[this.tokenStart + 2] == 'D' || this.chars[this.tokenStart + 2] == 'd')) {
                        this.tokenStart += 4;
                    }

                    return new String(this.chars, this.tokenStart, this.tokenEnd - this.tokenStart);
                }
                ++this.pos;
            }
            throw new IllegalStateException("Unexpected end of DN: " + this.dn);
        }
    }

    /**
     * Called with pos on the opening quote; copies the content with escapes resolved, throws if
     * the closing quote is missing, then skips the quote and the spaces after it.
     */
    private String readQuotedValue() {

        this.tokenStart = ++this.pos;
        this.tokenEnd = this.pos;

        while (true) {
            if (this.pos == this.length) {
                throw new IllegalStateException("Unexpected end of DN: " + this.dn);
            }
            char c = chars[this.pos];
            if (c == '\"') {
                break;
            } else if (c == '\\') {
                this.chars[this.tokenEnd] = this.readEscapedChar();
            } else {
                this.chars[this.tokenEnd] = c;
            }
            ++this.pos;
            ++this.tokenEnd;
        }

        ++this.pos;

        // skip trailing spaces
        while (this.pos < this.length && this.chars[this.pos] == ' ') {
            ++this.pos;
        }
        return new String(chars, tokenStart, tokenEnd - tokenStart);
    }

    /**
     * Returns the value of the first pair, in left-to-right text order, whose type equals oid
     * ignoring case, or null if none matches or the DN is empty.
     */
    public String findValue(String oid) {
        this.tokenEnd = this.tokenStart = this.trailingEnd = this.pos = 0;
        this.chars = dn.toCharArray();

        String attType = readKeyword();
        if (attType == null) {
            return null;
        }
        while (true) {
            // A type that ends the text has no value and yields null.
            if (this.pos == length) {
                return null;
            }

            String attValue = null;
            // The first value character picks the reader; a separator right after '=' means an
            // empty value.
            switch (chars[pos]) {
                case '\"':
                    attValue = readQuotedValue();
                    break;
                case '+':
                case ',':
                case ';':
                    attValue = "";
                    break;
                case '#':
                    attValue = readHexString();
                    break;
                default:
                    attValue = readValue();
            }

            if (oid.equalsIgnoreCase(attType)) {
                return attValue;
            }

            if (this.pos >= length) {
                return null;
            }

            char c = this.chars[this.pos];
            // ',', ';' and '+' are treated alike, so pairs inside a multi-valued RDN are searched
            // the same way as separate RDNs.
            if (c != ',' && c != ';' && c != '+') {
                throw new IllegalStateException("Malformed DN: " + this.dn);
            }
            ++this.pos;

            // A separator followed only by spaces or the end of the text is malformed.
            if ((attType = readKeyword()) == null) {
                throw new IllegalStateException("Malformed DN: " + this.dn);
            }
        }
    }

    /**
     * Collects, in text order, every value whose type equals oid ignoring case, with the same
     * parsing and errors as findValue.
     */
    public List<String> findValues(String oid) {
        this.tokenEnd = this.tokenStart = this.trailingEnd = this.pos = 0;
        this.chars = dn.toCharArray();

        List<String> res = Collections.emptyList();

        String attType = readKeyword();
        if (attType == null) {
            return res;
        }

        while (true) {
            if (this.pos >= length) {
                return res;
            }

            String attValue;
            switch (chars[pos]) {
                case '\"':
                    attValue = readQuotedValue();
                    break;
                case '+':
                case ',':
                case ';':
                    // empty string
                    attValue = "";
                    break;
                case '#':
                    attValue = readHexString();
                    break;
                default:
                    attValue = readValue();
            }

            if (oid.equalsIgnoreCase(attType)) {
                if (res.isEmpty()) {
                    // make result list modifiable
                    res = new ArrayList<>();
                }
                res.add(attValue);
            }

            if (this.pos >= this.length) {
                return res;
            }

            char c = this.chars[this.pos];

            if (c != ',' && c != ';' && c != '+') {
                throw new IllegalStateException("Malformed DN: " + this.dn);
            }
            ++this.pos;

            if ((attType = readKeyword()) == null) {
                throw new IllegalStateException("Malformed DN: " + this.dn);
            }
        }
    }

}
