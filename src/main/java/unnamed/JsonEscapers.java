package unnamed;

import net.minidev.json.JSONStyle;


/**
 * The quoting checks and string escapers that JsonFormatOptions picks from, answered by the
 * served json-smart style rules.
 */
public final class JsonEscapers {

    /**
     * Tells whether a string must be written quoted.
     */
    public interface StringEscaper {
        boolean mustQuote(String str);
    }

    /**
     * Writes a string with its special characters escaped.
     */
    public interface EscaperRule {
        void escape(String str, Appendable appendable);
    }

    /** Every string is quoted. */
    public static final StringEscaper STRICT_CHECK = str -> true;

    /** Quotes strings that would not read back as the same plain token. */
    public static final StringEscaper STANDARD_CHECK = new JSONStyle(JSONStyle.FLAG_PROTECT_KEYS)::mustProtectKey;

    /** Like STANDARD_CHECK, but also quotes strings holding unicode or special characters. */
    public static final StringEscaper UNICODE_CHECK = new JSONStyle(JSONStyle.FLAG_PROTECT_KEYS | JSONStyle.FLAG_AGRESSIVE)::mustProtectKey;

    /** Escapes control characters and quotes, and "/" as well, for output embedded in web pages. */
    public static final EscaperRule DEFAULT_ESCAPER = new JSONStyle(0)::escape;

    /** Escapes control characters and quotes only. */
    public static final EscaperRule PLAIN_ESCAPER = new JSONStyle(JSONStyle.FLAG_PROTECT_4WEB)::escape;

    private JsonEscapers() {
    }
}
