/*
 * Linked path nodes that render their location from the root. For example, root, then key "items",
 * then key 2 gives "$.items[2]".
 */
package unnamed;

import java.lang.reflect.Type;

/**
 * A node of a path, rendered as "$", "parent.key" or "parent[index]".
 */
public final class JsonPath {

  public final JsonPath parent;
  public Object value;
  public final Object key;
  private transient String cachedPath;

  public Type resolvedType;

  public JsonPath(JsonPath parent, Object value, Object key) {
    this.parent = parent;
    this.value = value;
    this.key = key;
  }

  @Override
  public final String toString() {
    // Built once and cached. Parent and key are final, so the cached string stays accurate even
    // when value or resolvedType change.
    if (cachedPath == null) {
      if (parent == null) {
        cachedPath = "$";
      } else if (key instanceof Integer) {
        cachedPath = parent.toString() + "[" + key + "]";
      } else {
        cachedPath = parent.toString() + "." + key;
      }
    }
    return cachedPath;
  }
}
