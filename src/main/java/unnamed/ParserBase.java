package unnamed;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;

import net.minidev.json.parser.JSONParser;
import net.minidev.json.parser.ParseException;

/**
 * Base of the JSON token readers (ValueParser): the reading position, the current char, the text
 * of the last token, the mode switches (json-smart's JSONParser mode bits) and the scanning
 * helpers. Subclasses read the chars; char 0x1A marks the end of input.
 */
abstract class ParserBase {

    /** End of input. */
    protected static final char EOI = '\u001a';

    /** Chars below this one may be looked up in a stop array. */
    protected static final char MAX_STOP = 126;

    /** Chars that end an unquoted token: , : ] } and the end of input. */
    protected static final boolean[] stopChars = new boolean[MAX_STOP];

    static {
        stopChars[','] = stopChars[':'] = stopChars[']'] = stopChars['}'] = stopChars[EOI] = true;
    }

    protected int pos;

    protected char currentChar;

    /** The text of the token just read. */
    protected String value;

    /** Collects the chars of a string with escapes. */
    protected final TextBuffer buffer = new TextBuffer();

    protected final boolean allowSingleQuote;
    protected final boolean allowUnquotedStrings;
    protected final boolean lenientNumbers;
    protected final boolean ignoreControlChars;
    protected final boolean useIntegerStorage;
    protected final boolean useHiPrecisionFloat;
    protected final boolean reject127;

    public ParserBase(int mode) {
        allowSingleQuote = (mode & JSONParser.ACCEPT_SIMPLE_QUOTE) != 0;
        allowUnquotedStrings = (mode & JSONParser.ACCEPT_NON_QUOTE) != 0;
        lenientNumbers = (mode & JSONParser.ACCEPT_LEADING_ZERO) != 0;
        ignoreControlChars = (mode & JSONParser.IGNORE_CONTROL_CHAR) != 0;
        useIntegerStorage = (mode & JSONParser.USE_INTEGER_STORAGE) != 0;
        useHiPrecisionFloat = (mode & JSONParser.USE_HI_PRECISION_FLOAT) != 0;
        reject127 = (mode & JSONParser.REJECT_127_CHAR) != 0;
    }

    /** Moves to the next char, setting currentChar (EOI at the end) and pos. */
    protected abstract void read() throws IOException;

    protected abstract void readNonQuoteString(boolean[] stop) throws IOException;

    protected abstract void readString() throws ParseException, IOException;

    protected abstract Object readNumber(boolean[] stop) throws ParseException, IOException;

    protected void skipDigits() throws IOException {
        while (currentChar >= '0' && currentChar <= '9') {
            read();
        }
    }

    protected void skipSpaces() throws IOException {
        while (currentChar <= ' ' && currentChar != EOI) {
            read();
        }
    }

    /** Reads up to the end of input or the first char marked in stop. */
    protected void skipUntilStop(boolean[] stop) throws IOException {
        while (currentChar != EOI && !(currentChar < stop.length && stop[currentChar])) {
            read();
        }
    }

    /**
     * An integer token: an Integer when integer storage is on and it fits, else a Long, or a
     * BigInteger when it does not fit a long.
     */
    protected Number parseNumber(String s) throws ParseException {
        if (!lenientNumbers) {
            checkNumber();
        }
        try {
            long l = Long.parseLong(s);
            if (useIntegerStorage && l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
                return (int) l;
            }
            return l;
        } catch (NumberFormatException e) {
            try {
                return new BigInteger(s);
            } catch (NumberFormatException e2) {
                throw new ParseException(pos, ParseException.ERROR_UNEXPECTED_TOKEN, s);
            }
        }
    }

    /** The token in value as a fraction: a BigDecimal in high-precision mode, else a Double. */
    protected Number parseDecimal() throws ParseException {
        if (!lenientNumbers) {
            checkNumber();
        }
        try {
            if (useHiPrecisionFloat) {
                return new BigDecimal(value);
            }
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new ParseException(pos, ParseException.ERROR_UNEXPECTED_TOKEN, value);
        }
    }

    /** Rejects a number in value with a leading zero, such as "01" or "-01". */
    protected void checkNumber() throws ParseException {
        String s = value;
        if (s == null) {
            return;
        }
        int start = s.startsWith("-") ? 1 : 0;
        if (s.length() > start + 1 && s.charAt(start) == '0' && Character.isDigit(s.charAt(start + 1))) {
            throw new ParseException(pos, ParseException.ERROR_UNEXPECTED_LEADING_0, s);
        }
    }

    /** Rejects control chars in the string in value, unless they are allowed. */
    protected void checkString() throws ParseException {
        if (ignoreControlChars || value == null) {
            return;
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c <= 31 || (c == 127 && reject127)) {
                throw new ParseException(pos + i, ParseException.ERROR_UNEXPECTED_CHAR, c);
            }
        }
    }

    /**
     * Reads a string from its opening quote (currentChar) through its closing one, resolving
     * escapes into buffer; value gets the text and the reader ends past the closing quote.
     */
    protected void readEscapedString() throws ParseException, IOException {
        char quote = currentChar;
        while (true) {
            read();
            char c = currentChar;
            if (c == EOI) {
                throw new ParseException(pos - 1, ParseException.ERROR_UNEXPECTED_EOF, null);
            }
            if (c == quote) {
                read();
                value = buffer.toString();
                return;
            }
            if (c != '\\') {
                if (!ignoreControlChars && (c <= 31 || (c == 127 && reject127))) {
                    throw new ParseException(pos, ParseException.ERROR_UNEXPECTED_CHAR, c);
                }
                buffer.append(c);
                continue;
            }
            read();
            switch (currentChar) {
                case 't':
                    buffer.append('\t');
                    break;
                case 'r':
                    buffer.append('\r');
                    break;
                case 'n':
                    buffer.append('\n');
                    break;
                case 'f':
                    buffer.append('\f');
                    break;
                case 'b':
                    buffer.append('\b');
                    break;
                case 'u':
                    buffer.append(readUnicode());
                    break;
                default:
                    // \\ \/ \" \' and any other escaped char stand for themselves
                    buffer.append(currentChar);
                    break;
            }
        }
    }

    /** Reads the four hex digits of a \\u escape. */
    private char readUnicode() throws ParseException, IOException {
        int code = 0;
        for (int i = 0; i < 4; i++) {
            read();
            int digit = Character.digit(currentChar, 16);
            if (digit < 0) {
                throw new ParseException(pos, ParseException.ERROR_UNEXPECTED_UNICODE, currentChar);
            }
            code = code * 16 + digit;
        }
        return (char) code;
    }

    /** A reusable char buffer. */
    protected static final class TextBuffer {
        private final StringBuilder chars = new StringBuilder();

        public void clear() {
            chars.setLength(0);
        }

        public void append(char c) {
            chars.append(c);
        }

        @Override
        public String toString() {
            return chars.toString();
        }
    }
}
