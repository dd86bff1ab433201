/*
 * Final record holding a name and a short code set through NamedItem methods; only the name can be
 * read back from this class.
 */
package unnamed;

public final class NamedRecord extends BaseRecord implements NamedItem {
    private String name;
    private short code;

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final void setName(final String name) {
        this.name = name;
    }

    @Override
    public final void setCode(final short code) {
        this.code = code;
    }
}
