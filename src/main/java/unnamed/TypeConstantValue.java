package unnamed;

import org.jetbrains.annotations.NotNull;

public final class TypeConstantValue extends r10<m7> {
    public TypeConstantValue(@NotNull m7 value) {
        super(value);
        pe1.p(value, "value");
    }

    @Override
    @NotNull
    public ro1 a(@NotNull jb2 module) {
        // The module is only null-checked. The type comes from the wrapped value.
        pe1.p(module, "module");
        return b().getType();
    }
}
