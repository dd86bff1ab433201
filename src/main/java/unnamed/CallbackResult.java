package unnamed;

/**
 * The item a ResultCallback2 receives.
 */
public class CallbackResult {
}
