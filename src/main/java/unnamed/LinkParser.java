/*
 * Scans text for the parts of an inline Markdown link: destination, label end and title. Each
 * method takes a start index and returns the index just past what it found, or -1 when no valid
 * part is found. A backslash and the character after it are skipped as a pair whenever
 * Escaping.isEscapable accepts that character.
 */
package unnamed;

public class LinkParser {
    public static int parseDestination(CharSequence chars, int pos) {
        int len = chars.length();
        if (pos >= len) {
            return -1;
        }
        // In the angle-bracket form, a newline or an unescaped '<' fails, and so does reaching the
        // end. For "<a>b" from 0 the result is 3.
        if (chars.charAt(pos) == '<') {
            pos++;
            while (pos < len) {
                final char c = chars.charAt(pos);
                if (c == '\n' || c == '<') {
                    return -1;
                }
                if (c == '>') {
                    return pos + 1;
                }
                if (c == '\\' && Escaping.isEscapable(chars, pos + 1)) {
                    pos++;
                }
                pos++;
            }
            return -1;
        }
        return parseRawDestination(chars, pos);
    }

    /**
     * The bare form ends at a space, NUL, other control character or unmatched ')', and returns
     * that index. An empty destination gives -1. For "a(b)c d" from 0 the parentheses balance and
     * the result is 5.
     */
    private static int parseRawDestination(CharSequence chars, int pos) {
        int parenCount = 0;
        loop:
        for (int i = pos; i < chars.length(); i++) {
            final char c = chars.charAt(i);
            switch (c) {
                case 0:
                case ' ':
                    return i == pos ? -1 : i;
                case '\\':
                    if (Escaping.isEscapable(chars, i + 1)) {
                        i++;
                    }
                    continue loop;
                case '(':
                    parenCount++;
                    // More than 32 nested open parentheses rejects the destination.
                    if (parenCount > 32) {
                        return -1;
                    }
                    continue loop;
                case ')':
                    if (parenCount == 0) {
                        return i;
                    }
                    parenCount--;
                    continue loop;
            }
            if (Character.isISOControl(c)) {
                return i == pos ? -1 : i;
            }
        }
        return chars.length();
    }

    /**
     * Returns the index of the first unescaped ']', or -1 if an unescaped '[' comes first, or the
     * length if neither appears.
     */
    public static int findLabelEnd(CharSequence s, int pos) {
        final int len = s.length();
        for (int i = pos; i < len; i++) {
            switch (s.charAt(i)) {
                case ']':
                    return i;
                case '[':
                    return -1;
                case '\\':
                    if (Escaping.isEscapable(s, i + 1)) {
                        i++;
                    }
                    break;
            }
        }
        return len;
    }

    /**
     * The opening quote or parenthesis picks the closing delimiter. For 't' x from 0 the result is
     * 3.
     */
    public static int parseTitle(CharSequence s, int pos) {
        final int len = s.length();
        if (pos >= len) {
            return -1;
        }
        final char startDelim = s.charAt(pos);
        final char endDelim;
        switch (startDelim) {
            case '\"':
                endDelim = '\"';
                break;
            case '\'':
                endDelim = '\'';
                break;
            case '(':
                endDelim = ')';
                break;
            default:
                return -1;
        }
        final int e = findTitleEnd(s, pos + 1, endDelim);
        if (e == -1) {
            return -1;
        }
        // findTitleEnd returns the length when no delimiter is found, so this check turns an
        // unterminated title into -1.
        if (e < s.length() && s.charAt(e) == endDelim) {
            return e + 1;
        }
        return -1;
    }

    public static int findTitleEnd(CharSequence s, int pos, char endDelimiter) {
        final int len = s.length();
        for (int i = pos; i < len; i++) {
            char c = s.charAt(i);
            if (c == '\\' && Escaping.isEscapable(s, i + 1)) {
                i++;
            } else if (c == endDelimiter) {
                return i;
            } else if (endDelimiter == ')' && c == '(') {
                return -1;
            }
        }
        return len;
    }
}
