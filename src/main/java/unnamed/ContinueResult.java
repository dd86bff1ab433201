package unnamed;

/**
 * What a block parser answers when asked whether its block goes on at the current line: no (null)
 * or yes, with parsing resumed at a given index of the line.
 */
public class ContinueResult {
    private final int newIndex;

    private ContinueResult(int newIndex) {
        this.newIndex = newIndex;
    }

    public static ContinueResult none() {
        // Returns null, not an instance, as Combiner.empty() does; callers check for null.
        return null;
    }

    public static ContinueResult atIndex(int newIndex) {
        return new ContinueResult(newIndex);
    }

    public int getNewIndex() {
        return newIndex;
    }
}
