/*
 * Contract for a push handler that names its category and receives the three push objects for each
 * delivered action.
 */
package unnamed;

public interface PushMessageHandler {
    public abstract java.lang.String getCategory();
    public abstract void onReceive(com.xiaomi.push.hf pushAction, com.xiaomi.push.gg pushInfo, com.xiaomi.push.gt pushData);
}
