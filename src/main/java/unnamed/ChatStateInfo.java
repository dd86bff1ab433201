package unnamed;

/**
 * Plain holder for a chat state. state starts as STATE_READY and count as 0. setState accepts any
 * int, not just the STATE_ constants.
 */
public class ChatStateInfo {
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

    public void setCount(int count) {
        this.count = count;

    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getCount() {
        return count;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getSequence() {
        return sequence;
    }

    public int getState() {
        return state;
    }

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
