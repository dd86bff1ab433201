package unnamed;

/**
 * The settings a property is declared with: its description and the other names it may be read
 * under.
 */
public interface PropertyMeta {
    String description();

    String[] aliases();
}
