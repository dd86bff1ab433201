/*
 * Keeps one shared a_2<Object> instance, an anonymous subclass built once at class load, and
 * getAnyType returns that same instance each time.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

public final class AnyTypeHolder {
    @NotNull
    public static final kotlin.reflect.jvm.internal.impl.descriptors.a.a_2<Object> getAnyType() {
        return ANY_TYPE;
    }

    private static final kotlin.reflect.jvm.internal.impl.descriptors.a.a_2<Object> ANY_TYPE = (new kotlin.reflect.jvm.internal.impl.descriptors.a.a_2<Object>() { });
}
