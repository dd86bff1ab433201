/*
 * Conversation entry that adds an owner object and a boolean flag to ConversationBase, each
 * exposed through plain getters and setters.
 */
package unnamed;

import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;

public class ConversationItem2 extends ConversationBase {

    private ConversationOCUOwner owner;

    private boolean flag;

    public ConversationItem2() {
    }

    public ConversationOCUOwner getOwner() {
        return owner;
    }

    public void setOwner(ConversationOCUOwner owner) {
        this.owner = owner;
    }


    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean isFlag() {
        return flag;
    }
}
