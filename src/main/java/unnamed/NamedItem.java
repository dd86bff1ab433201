package unnamed;

/**
 * An item with a settable name and short code.
 */
public interface NamedItem {
    String getName();

    void setName(String name);

    void setCode(short code);
}
