/*
 * Node whose delimiter provider wraps content in two tildes on each side, using one constant for
 * both prefix and suffix.
 */
package unnamed;

public class TildeValue extends VisitableNode implements DelimiterProvider {
    private static final String TILDES = "~~";

    @Override // unnamed.DelimiterProvider
    public String getPrefix() {
        return TILDES;
    }

    @Override // unnamed.DelimiterProvider
    public String getSuffix() {
        return TILDES;
    }
}
