package unnamed;

import kotlin.reflect.jvm.internal.impl.resolve.constants.ConstantValue;

/**
 * Adds nothing; it only passes the value to ConstantValue through a protected constructor.
 */
public abstract class ValueHolderBase<T> extends ConstantValue<T> {
    protected ValueHolderBase(T t) {
        super(t);
    }
}
