/*
 * Static factories that return the two ResourceCache implementations: a DefaultStrategy, or a
 * ContextStrategy built around the given Context.
 */
package unnamed;

import android.content.Context;

public class ComponentFactory {

    // 默认组件
    public static ResourceCache createDefault() {
        return new DefaultStrategy();
    }

    // 上下文组件
    public static ResourceCache createWithContext(Context context) {
        return new ContextStrategy(context);
    }
}
