/*
 * Abstract constant holder that passes its value straight to the ConstantValue base constructor.
 */
package unnamed;

import kotlin.reflect.jvm.internal.impl.resolve.constants.ConstantValue;

public abstract class DefaultValue<T> extends ConstantValue<T> {

	protected DefaultValue(T value) {
		super(value);
	}

}
