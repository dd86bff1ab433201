package unnamed;

import java.util.regex.Pattern;

/**
 * The context an ItemResolver resolves resources in. A Style is a resolved resource; a Rule is one
 * pattern of it, with its alias and the Style that applies inside a match.
 */
public interface ResourceContext {

    interface Style {
    }

    interface Rule {
        boolean isEnabled();

        String alias();

        Style getTarget();

        Pattern getPattern();

        boolean isRecursive();
    }
}
