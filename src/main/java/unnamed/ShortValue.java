package unnamed;

import org.jetbrains.annotations.NotNull;

public final class ShortValue extends ValueHolderBase<Short> {
   public ShortValue(short value) {
      super(value);
   }

   @Override
   @NotNull
   public ComputedType getType(@NotNull jb2 module) {
      pe1.p(module, "module");
      ComputedType type = module.s().R();
      pe1.o(type, "module.builtIns.shortType");
      return type;
   }

   @Override
   @NotNull
   public String toString() {
      // Renders as a literal with a conversion suffix; for example, value 5 gives "5.toShort()".
      return (new StringBuilder()).append(((Number)this.getValue()).shortValue()).append(".toShort()").toString();
   }
}
