package unnamed;

/**
 * Name-keyed lookup; getNames lists the names that lookup accepts.
 */
public interface NameLookup {
    /**
     * Returns the entry registered under the given name.
     *
     * @param name the name to look up.
     * @return the {@link LookupResult} for the given name.
     */
    LookupResult lookup(String name);

    /**
     * Returns the names supported by {@linkplain #lookup(String)}.
     *
     * @return the supported names.
     */
    String[] getNames();
}
