package unnamed;

/**
 * Base of the items an app center list holds.
 */
public abstract class BaseAppItem {
}
