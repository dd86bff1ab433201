package unnamed;

/**
 * A named declaration and the declaration it belongs to.
 */
public interface BaseListener {

    BaseListener getContainingDeclaration();

    ClassifierName getName();
}
