package unnamed;

/**
 * A refresh header: told when the pull has passed the trigger offset and the refresh starts.
 */
public interface RefreshTrigger {
    void onRefresh();
}
