package unnamed;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;

/**
 * Creates new instances of a type by reflection, optionally passing a {@link Bitmap.Config}
 * to its constructor.
 *
 * @param <T> The type of the instances created by this factory.
 */
public class ReflectionFactory<T> implements InstanceFactory<T> {
  private final Class<? extends T> type;
  private final Bitmap.Config config;

  /**
   * Constructor for the factory
   *
   * @param type The type of the new instance that should be created.
   */
  public ReflectionFactory(@NonNull Class<? extends T> type) {
    this(type, null);
  }

  /**
   * Constructor for the factory
   *
   * @param type The type of the new instance that should be created.
   * @param config The bitmap config this should be initialized with; may be {@code null}.
   */
  public ReflectionFactory(@NonNull Class<? extends T> type,
      Bitmap.Config config) {
    this.type = type;
    this.config = config;
  }

  @NonNull
  @Override
  public T create()
      throws IllegalAccessException, InstantiationException,
             NoSuchMethodException, InvocationTargetException {
    // Without a config, the type needs an accessible no-argument constructor. With one, it needs a
    // public constructor taking Bitmap.Config, otherwise NoSuchMethodException is thrown.
    // Exceptions thrown by that constructor arrive wrapped in InvocationTargetException.
    if (config == null) {
      return type.newInstance();
    } else {
      return type.getConstructor(Bitmap.Config.class).newInstance(config);
    }
  }
}
