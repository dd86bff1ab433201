/*
 * A TypeValue that also exposes its source as a non-null KotlinType.
 */
package unnamed;

import kotlin.reflect.jvm.internal.impl.types.KotlinType;

import org.jetbrains.annotations.NotNull;

public interface DataSource3 extends TypeValue {

    @NotNull
    KotlinType getSource();


}
