/*
 * ResourceContext.Rule that only returns the values given to its constructor: a required regex,
 * recursive and enabled flags, and an optional alias and target style. All fields are final, so a
 * rule cannot change after it is built. toString is handed to ToStringBuilder.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.regex.Pattern;

/**
 * 模式规则
 */
public class PatternRule implements ResourceContext.Rule {
    private final Pattern       pattern;
    private final boolean       recursive;
    private final boolean       enabled;
    private final String        alias;
    private final ResourceContext.Style target;

    public PatternRule(@NonNull Pattern pattern,
                       boolean recursive,
                       boolean enabled,
                       @Nullable String alias,
                       @Nullable ResourceContext.Style target) {
        // Stored without copying or checks; the non-null rule on pattern is held only by the
        // annotation, not enforced at run time.
        this.pattern = pattern;
        this.recursive = recursive;
        this.enabled = enabled;
        this.alias = alias;
        this.target = target;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Nullable
    @Override
    public String alias() {
        return alias;
    }

    @Nullable
    @Override
    public ResourceContext.Style getTarget() {
        return target;
    }

    @NonNull
    @Override
    public Pattern getPattern() {
        return pattern;
    }

    @Override
    public boolean isRecursive() {
        return recursive;
    }

    @Override
    public String toString() {
        return ToStringBuilder.describe(this);
    }
}
