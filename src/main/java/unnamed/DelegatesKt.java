package unnamed;

public final class DelegatesKt {

  /**
   * Property-delegate getter: every read calls invoke() again. thisRef is not used.
   */
  @org.jetbrains.annotations.NotNull
  public static final <T> T getValue(@org.jetbrains.annotations.NotNull mf2<? extends T> $this$getValue, @org.jetbrains.annotations.Nullable Object thisRef, @org.jetbrains.annotations.NotNull kn1<?> p) {
    pe1.p($this$getValue, "$this$getValue");
    pe1.p(p, "p");
    return $this$getValue.invoke();
  }

  /**
   * Same as getValue, except the result may be null.
   */
  @org.jetbrains.annotations.Nullable
  public static final <T> T getNullableValue(@org.jetbrains.annotations.NotNull kh2<? extends T> $this$getValue, @org.jetbrains.annotations.Nullable Object thisRef, @org.jetbrains.annotations.NotNull kn1<?> p) {
    pe1.p($this$getValue, "$this$getValue");
    pe1.p(p, "p");
    return $this$getValue.invoke();
  }

}
