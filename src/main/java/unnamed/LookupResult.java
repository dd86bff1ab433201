package unnamed;

/**
 * What NameLookup finds under a name.
 */
public interface LookupResult {
}
