package unnamed;

/**
 * Text forms of resource rules, for toString.
 */
final class ToStringBuilder {

    private ToStringBuilder() {
    }

    /** Names the rule's class and lists its pattern, flags, alias and target. */
    static String describe(ResourceContext.Rule rule) {
        return rule.getClass().getSimpleName() + "{"
                + "pattern=" + rule.getPattern()
                + ", recursive=" + rule.isRecursive()
                + ", enabled=" + rule.isEnabled()
                + ", alias='" + rule.alias() + '\''
                + ", target=" + rule.getTarget()
                + '}';
    }
}
