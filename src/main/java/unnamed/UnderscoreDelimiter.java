/*
 * Configures its CharSequenceRule parent with the underscore character as its only setting.
 */
package unnamed;

public class UnderscoreDelimiter extends CharSequenceRule {
    public UnderscoreDelimiter() {
        super('_');
    }
}
