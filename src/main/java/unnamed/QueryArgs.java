package unnamed;

/**
 * The query arguments ContentCursorLoader reads: account id (count), parent id (sequence), group
 * flag (enabled), title name (content), search condition (label, read as the keyword) and query
 * model (state). The model starts as STATE_READY and the account id as 0.
 */
public class QueryArgs {
    /**
     * Consecutive codes from 20001 to 20004.
     */
    public static final int STATE_PENDING = 20001;
    public static final int STATE_READY = 20002;
    public static final int STATE_SENT = 20003;
    public static final int STATE_FAILED = 20004;
    private long sequence;
    private boolean enabled;
    private String label;
    private int count = 0;
    private String content;
    private int state = STATE_READY;

    public String getContent() {
        return content;
    }

    public void setAccountId(int count) {
        this.count = count;

    }

    public void setParentId(long sequence) {
        this.sequence = sequence;
    }

    public void setTitleName(String content) {
        this.content = content;
    }

    public void setGroup(boolean enabled) {
        this.enabled = enabled;
    }

    public int getCount() {
        return count;
    }

    public void setQueryModel(int state) {
        this.state = state;
    }

    public void setCondition(String label) {
        this.label = label;
    }

    public long getSequence() {
        return sequence;
    }

    public int getState() {
        return state;
    }

    public String getKeyword() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
