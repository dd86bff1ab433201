/*
 * Read-only view of a Java class: kind flags, constructors, fields and methods as Kotlin
 * reflection structures, nested classes, outer class, type parameters, and light-class origin
 * kind.
 */
package unnamed;

import java.util.Collection;

import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaConstructor;
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaField;
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaMethod;
import kotlin.reflect.jvm.internal.impl.load.java.structure.LightClassOriginKind;
import kotlin.reflect.jvm.internal.impl.name.FqName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JavaClassInfo extends CompositeInterface, ModifierOwner, Selectable {
    boolean isAnnotation();

    @NotNull
    Collection<JavaConstructor> getConstructors();

    @NotNull
    Collection<JavaField> getFields();

    @Nullable
    LightClassOriginKind getLightClassOriginKind();

    @NotNull
    Collection<JavaMethod> getMethods();

    @NotNull
    Collection<ItemProvider> getNestedClasses();

    @Nullable
    FqName getOuterClass();

    /**
     * Returns this same interface type, so a hierarchy can be walked link by link until null.
     */
    @Nullable
    JavaClassInfo getSuperClass();

    @NotNull
    Collection<ClassifierName> getTypeParameters();

    boolean isEnum();

    boolean isInterface();

    boolean isSealed();
}
