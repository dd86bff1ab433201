package unnamed;

/**
 * The decoder adapter a ServiceConfig carries.
 */
public interface MessageDecoder {
}
