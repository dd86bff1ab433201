package unnamed;

/**
 * The field of a property, as the annotations it carries are attached to.
 */
public interface PropertyAnnotation {
}
