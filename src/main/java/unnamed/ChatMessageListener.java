/*
 * Declares a listener type that adds no members of its own to BaseListener.
 */
package unnamed;

public interface ChatMessageListener extends BaseListener {

}
