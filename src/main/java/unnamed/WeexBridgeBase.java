package unnamed;

/**
 * Marks an object that crosses the Weex bridge.
 */
public interface WeexBridgeBase {
}
