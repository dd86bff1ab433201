/*
 * Wraps one incoming JSON message as a runnable task ordered by its data.seq value. The sequence
 * number is read once in the constructor. parseMessage builds the ConversationMessage from the
 * data object only when called.
 */
package unnamed;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

public abstract class SequencedTask implements Runnable, Comparable<SequencedTask> {

    private JSONObject message;

    private int seq;

    public SequencedTask(JSONObject object) {
        // A missing data object makes this line throw. The whole object is kept, not just data.
        JSONObject message = object.getJSONObject("data");
        this.seq = message.getIntValue("seq");
        this.message = object;
    }

    @Override
    public int compareTo(SequencedTask another) {
        if (this.getSeq() > another.getSeq()) {
            return 1;
        } else if (this.getSeq() < another.getSeq()) {
            return -1;
        } else {
            return 0;
        }
    }

    public ConversationMessage parseMessage() {
        JSONObject data = message.getJSONObject("data");
        // A new parser is made and the data is parsed again on every call.
        ConversationParser parser = new ConversationParser(true);
        return parser.parseMessageWithReplies(data);
    }

    public int getSeq() {
        return seq;
    }
}
