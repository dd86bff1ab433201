package unnamed;

import java.lang.reflect.InvocationTargetException;

/**
 * Creates new instances of T, by reflection or otherwise.
 */
public interface InstanceFactory<T> {

    T create() throws IllegalAccessException, InstantiationException,
            NoSuchMethodException, InvocationTargetException;
}
