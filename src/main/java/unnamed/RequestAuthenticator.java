/*
 * Named, switchable component that prepares from a Node2, encodes strings and decorates string
 * maps.
 */
package unnamed;

import java.util.Map;

public interface RequestAuthenticator {

    void prepare(Node2 node);
    Settings2 getSettings();
    String getName();
    String encode(String str);
    boolean isEnabled();
    Map<String, String> decorate(Node2 node, String str, Map<String, String> map);

}
