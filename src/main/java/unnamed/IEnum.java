package unnamed;

/**
 * Marks an enum that is converted by its own value rather than by its name.
 */
public interface IEnum {
}
