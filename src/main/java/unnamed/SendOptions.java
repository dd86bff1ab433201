/*
 * Carries two integer flags, a long-click listener and a click listener. Each setter returns this
 * so calls can be chained, and the getters return the values unchanged.
 */
package unnamed;

public class SendOptions {
    private int flagA;
    private int flagB;
    private android.view.View.OnLongClickListener sender;
    private android.view.View.OnClickListener attachment;

    public android.view.View.OnClickListener getAttachment() {
        return attachment;
    }

    public SendOptions setFlagA(int flag) {
        flagA = flag;
        return this;
    }


    public SendOptions setAttachment(android.view.View.OnClickListener attachment) {
        this.attachment = attachment;
        return this;
    }

    public SendOptions setSender(android.view.View.OnLongClickListener sender) {
        this.sender = sender;
        return this;
    }

    public int getFlagA() {
        return flagA;
    }
    public SendOptions setFlagB(int flag) {
        flagB = flag;
        return this;
    }

    public int getFlagB() {
        return flagB;
    }

    public android.view.View.OnLongClickListener getSender() {
        return sender;
    }
}
