package unnamed;

/**
 * The base of the records NamedRecord builds on; it adds no state of its own.
 */
public abstract class BaseRecord {
}
