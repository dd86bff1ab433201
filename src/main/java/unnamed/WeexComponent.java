package unnamed;

import com.taobao.weex.common.WXException;

/**
 * A component type registered with Weex: the methods it exposes to scripts, and a check that it
 * can be loaded.
 */
public interface WeexComponent {
    String[] getMethods();

    void validate() throws WXException;
}
