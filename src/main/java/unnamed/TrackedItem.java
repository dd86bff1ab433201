package unnamed;

/**
 * An observed item that DedupTimeTracker times: its kind, its key parts (type 2 is keyed on the
 * alternate pair), its version and when it was first seen.
 */
public class TrackedItem {

    public boolean valid;
    public int type;
    public int major;
    public int minor;
    public int altMajor;
    public int altMinor;
    public int version;
    public long firstSeenTime;
}
