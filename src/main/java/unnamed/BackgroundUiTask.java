package unnamed;

/**
 * Marks a UI-thread action that does background work: its runs are not traced as UI execution.
 */
public interface BackgroundUiTask {
}
