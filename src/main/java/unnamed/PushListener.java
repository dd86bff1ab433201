package unnamed;

/**
 * Marks a receiver of push registration results; PushTokenListener adds the token setter.
 */
public interface PushListener {
}
