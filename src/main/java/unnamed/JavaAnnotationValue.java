package unnamed;

/**
 * A Java annotation seen as a value.
 */
public interface JavaAnnotationValue {
}
