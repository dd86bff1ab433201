package unnamed;

/**
 * A purchase or other transaction reported to the analytics backend.
 */
public interface TransactionData {
}
