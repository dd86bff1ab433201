package selneLio;

/**
 * Callback that receives an event, named by its type string, together with its raw byte content.
 */
public abstract interface EventHandler {
    public abstract void handleEvent(String eventType, byte[] content);
}
