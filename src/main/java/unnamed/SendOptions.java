package unnamed;

/**
 * Chainable holder: every setter returns this. The ints default to 0 and the references to null
 * until set.
 */
public class SendOptions {
    private int flagA;
    private int flagB;
    private Sender sender;
    private Attachment2 attachment;

    public Attachment2 getAttachment() {
        return attachment;
    }

    public SendOptions setFlagA(int flag) {
        flagA = flag;
        return this;
    }


    public SendOptions setAttachment(Attachment2 attachment) {
        this.attachment = attachment;
        return this;
    }

    public SendOptions setSender(Sender sender) {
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

    public Sender getSender() {
        return sender;
    }
}
