package unnamed;

import java.util.HashMap;

/**
 * The styles of one component node, by name.
 */
public class StyleMap extends HashMap<String, Object> {
}
