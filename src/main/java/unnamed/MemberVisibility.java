package unnamed;

/**
 * The visibility a declaration's modifiers give it.
 */
public interface MemberVisibility {
}
