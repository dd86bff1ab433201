/*
 * Writes JSON punctuation and keys to an Appendable according to an int of flag bits. The
 * constructor turns the bits into three layout booleans, an HTML flag, and the quote checks and
 * string escaper that writeKey and escapeValue use. Every newline writer is empty and isIndent is
 * always false, so output from this class never has line breaks.
 */
package unnamed;

import java.io.IOException;

public class JsonFormatOptions {
    /**
     * The FLAG_ constants are bit values, combined with | into the constructor argument.
     */
    public static final int FLAG_ARRAY_NEWLINES = 1;
    public static final JsonFormatOptions DEFAULT_FORMAT;
    public static final JsonFormatOptions COMPACT_FORMAT;
    public static final int FLAG_COMPACT_COLON = 4;
    public static final int FLAG_ESCAPE_HTML_CHARS = 16;
    public static final int FLAG_ESCAPE_UNICODE = 8;
    public static final int FLAG_OBJECT_NEWLINES = 2;
    public static final JsonFormatOptions PRETTY_FORMAT;
    private boolean arrayNewlines;
    private boolean colonSpace;
    private boolean escapeHtml;
    private boolean objectNewlines;
    private JsonEscapers.StringEscaper keyEscaper;
    private JsonEscapers.StringEscaper valueEscaper;
    private JsonEscapers.EscaperRule stringEscaper;

    static {
        DEFAULT_FORMAT = new JsonFormatOptions();
        COMPACT_FORMAT = new JsonFormatOptions(-1);
        PRETTY_FORMAT = new JsonFormatOptions(2);
    }

    public JsonFormatOptions() {
        this(0);
    }

    /**
     * Bits 1, 4 and 2 each set their boolean to false when present and true when absent. Bits 16
     * and 8 enable their options only when present.
     */
    public JsonFormatOptions(int i) {
        boolean z;
        if ((i & 1) == 0) {
            z = true;
        } else {
            z = false;
        }
        this.arrayNewlines = z;
        if ((i & 4) == 0) {
            z = true;
        } else {
            z = false;
        }
        this.colonSpace = z;
        if ((i & 2) == 0) {
            z = true;
        } else {
            z = false;
        }
        this.objectNewlines = z;
        this.escapeHtml = (i & 16) > 0;
        // Check used wherever the matching flag bit is set
        JsonEscapers.StringEscaper c = ((i & 8) > 0) ? JsonEscapers.UNICODE_CHECK : JsonEscapers.STANDARD_CHECK;
        // With colonSpace true, every key uses the strict check, whatever bit 8 says. Bit 8
        // affects keys only when bit 4 is set.
        if (this.colonSpace) {
            this.keyEscaper = JsonEscapers.STRICT_CHECK;
        } else {
            this.keyEscaper = c;
        }
        // Values follow the same pattern, keyed on arrayNewlines, that is, bit 1.
        if (this.arrayNewlines) {
            this.valueEscaper = JsonEscapers.STRICT_CHECK;
        } else {
            this.valueEscaper = c;
        }
        // objectNewlines, that is a clear bit 2, selects the default escaper; otherwise the plain
        // escaper is used.
        if (this.objectNewlines) {
            this.stringEscaper = JsonEscapers.DEFAULT_ESCAPER;
        } else {
            this.stringEscaper = JsonEscapers.PLAIN_ESCAPER;
        }
    }

    public boolean isObjectNewlines() {
        return this.objectNewlines;
    }

    /**
     * The key check's mustQuote result decides whether writeKey quotes and escapes the key.
     */
    public boolean isEscapedKey(String str) {
        return this.keyEscaper.mustQuote(str);
    }

    public boolean isArrayNewlines() {
        return this.arrayNewlines;
    }

    /**
     * Answers with the value check picked in the constructor.
     */
    public boolean isEscapedValue(String str) {
        return this.valueEscaper.mustQuote(str);
    }

    public boolean isColonSpace() {
        return this.colonSpace;
    }

    public boolean isEscapeHtml() {
        return this.escapeHtml;
    }

    public boolean isIndent() {
        return false;
    }

    /**
     * A key that needs no quoting is appended raw, with no quotes or escaping.
     */
    public void writeKey(Appendable appendable, String str) throws IOException {
        if (isEscapedKey(str)) {
            appendable.append('\"');
            JsonStringWriter.writeEscaped(str, appendable, this);
            appendable.append('\"');
            return;
        }
        appendable.append(str);
    }

    /**
     * Escaping goes through the escaper rule chosen from bit 2.
     */
    public void escapeValue(String str, Appendable appendable) {
        this.stringEscaper.escape(str, appendable);
    }

    /**
     * The colon is written with no surrounding space, whatever isColonSpace returns.
     */
    public void writeKeyColon(Appendable appendable) throws IOException {
        appendable.append(':');
    }

    public void writeObjectOpen(Appendable appendable) throws IOException {
        appendable.append('{');
    }

    public void writeObjectComma(Appendable appendable) throws IOException {
        appendable.append(',');
    }

    public void writeObjectClose(Appendable appendable) throws IOException {
        appendable.append('}');
    }

    public void writeObjectNewline(Appendable appendable) throws IOException {
    }

    public void writeObjectNewlineEnd(Appendable appendable) throws IOException {
    }

    public void writeArrayOpen(Appendable appendable) throws IOException {
        appendable.append('[');
    }

    public void writeArrayComma(Appendable appendable) throws IOException {
        appendable.append(',');
    }

    public void writeArrayClose(Appendable appendable) throws IOException {
        appendable.append(']');
    }

    public void writeArrayNewline(Appendable appendable) throws IOException {
    }

    public void writeArrayEndNewline(Appendable appendable) throws IOException {
    }
}
