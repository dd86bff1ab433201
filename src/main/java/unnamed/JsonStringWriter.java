package unnamed;

/**
 * Writes JSON string content under the given format options.
 */
public final class JsonStringWriter {

    private JsonStringWriter() {
    }

    /**
     * Appends str escaped by the options' value escaper, without surrounding quotes.
     */
    public static void writeEscaped(String str, Appendable appendable, JsonFormatOptions options) {
        options.escapeValue(str, appendable);
    }
}
