package unnamed;

import org.jetbrains.annotations.NotNull;

public final class StringValue extends r10<String> {
   @Override
   @NotNull
   public ComputedType a(@NotNull jb2 module) {
      ComputedType stringType = module.s().U();
      return stringType;
   }

   @Override
   @NotNull
   public String toString() {
      // The value is wrapped in double quotes without escaping. For example, abc prints as "abc"
      // and a"b prints as "a"b".
      return '\"' + this.b() + '\"';
   }

   public StringValue(@NotNull String value) {
      super(value);
   }
}
