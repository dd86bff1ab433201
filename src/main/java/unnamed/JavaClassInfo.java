package unnamed;

import java.util.Collection;

import kotlin.reflect.jvm.internal.impl.load.java.structure.LightClassOriginKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JavaClassInfo extends CompositeInterface, ModifierOwner, Selectable {
    boolean isAnnotation();

    @NotNull
    Collection<ConstructorInfo> getConstructors();

    @NotNull
    Collection<FieldInfo> getFields();

    @Nullable
    LightClassOriginKind getLightClassOriginKind();

    @NotNull
    Collection<MethodInfo> getMethods();

    @NotNull
    Collection<ItemProvider> getNestedClasses();

    @Nullable
    QualifiedName getOuterClass();

    @Nullable
    JavaClassInfo getSuperClass();

    @NotNull
    Collection<ClassifierName> getTypeParameters();

    boolean isEnum();

    boolean isInterface();

    boolean isSealed();
}
