/*
 * Holds an ordered list of body parts for a multipart body, pointing each part's parent link at
 * this container when it is added or inserted and clearing that link when it is removed. Transfer
 * encodings other than 7bit or 8bit are rejected, and a charset can be pushed into the first part
 * when that part carries a text body.
 */
package unnamed;

import com.welbefen.kit.mail.k9.mail.MessagingException;

import java.util.ArrayList;

public abstract class AbstractMultipart implements CompositeBody {
    protected ArrayList<BodyPart> bodyParts;
    protected String contentType;
    protected Part parent;

    @Override
    public void setEncoding(String encoding) throws MessagingException {
        // Case is ignored, and any other value, null included, reaches the throw.
        if ("7bit".equalsIgnoreCase(encoding) || "8bit".equalsIgnoreCase(encoding)) {
            return;
        }
        throw new MessagingException("Incompatible content-transfer-encoding applied to a CompositeBody");
    }

    public AbstractMultipart() {
        this.bodyParts = new ArrayList<>();
    }

    public BodyPart getBodyPart(int i) {
        return this.bodyParts.get(i);
    }

    public void addBodyPart(BodyPart bodyPart) {
        this.bodyParts.add(bodyPart);
        bodyPart.setParent(this);
    }

    public void insertBodyPart(BodyPart bodyPart, int index) {
        // The index must lie between 0 and the current count, or ArrayList throws before the
        // parent is set.
        this.bodyParts.add(index, bodyPart);
        bodyPart.setParent(this);
    }

    public void applyContentType(String charset) throws MessagingException {
        if (this.bodyParts.isEmpty()) {
            return;
        }
        TextBody textBody;
        // Only the first part is changed: its header is rebuilt from the base content type,
        // followed by a folded charset parameter.
        Part bodyPart = this.bodyParts.get(0);
        MessageBody body = bodyPart.getBody();
        if (body instanceof TextBody) {
            textBody = (TextBody) body;
            bodyPart.setHeader("Content-Type", com.welbefen.kit.mail.k9.mail.internet.MimeUtils.baseContentType(bodyPart.getContentType()) + ";\r\n charset=" + charset);
            textBody.setCharset(charset);
        }
    }

    public void setParent(Part parent) {
        this.parent = parent;
    }

    public String getContentType() {
        return this.contentType;
    }

    public void removeBodyPartAt(int i) {
        // Reading the part first means an out-of-range index throws before anything changes.
        this.bodyParts.get(i).setParent(null);
        this.bodyParts.remove(i);
    }

    public boolean detachBodyPart(BodyPart bodyPart) {
        bodyPart.setParent(null);
        // The parent is cleared even when the part is not in the list, and then false is returned.
        return this.bodyParts.remove(bodyPart);
    }

    public int getBodyPartCount() {
        return this.bodyParts.size();
    }

    public Part getParent() {
        return this.parent;
    }
}
