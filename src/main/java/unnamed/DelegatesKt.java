/*
 * Adapts lazily computed storage values to Kotlin property delegation. Each form rejects a null
 * lazy value or property and ignores thisRef. It returns whatever invoking the lazy value yields.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KProperty;
import kotlin.reflect.jvm.internal.impl.storage.NotNullLazyValue;
import kotlin.reflect.jvm.internal.impl.storage.NullableLazyValue;

public final class DelegatesKt {

  @org.jetbrains.annotations.NotNull
  public static final <T> T getValue(@org.jetbrains.annotations.NotNull NotNullLazyValue<? extends T> $this$getValue, @org.jetbrains.annotations.Nullable Object thisRef, @org.jetbrains.annotations.NotNull KProperty<?> p) {
    Intrinsics.checkNotNullParameter($this$getValue, "$this$getValue");
    Intrinsics.checkNotNullParameter(p, "p");
    return $this$getValue.invoke();
  }

  /**
   * Same path as getValue, but the lazy value's result may be null, so callers of this form must
   * handle a null return.
   */
  @org.jetbrains.annotations.Nullable
  public static final <T> T getNullableValue(@org.jetbrains.annotations.NotNull NullableLazyValue<? extends T> $this$getValue, @org.jetbrains.annotations.Nullable Object thisRef, @org.jetbrains.annotations.NotNull KProperty<?> p) {
    Intrinsics.checkNotNullParameter($this$getValue, "$this$getValue");
    Intrinsics.checkNotNullParameter(p, "p");
    return $this$getValue.invoke();
  }

}
