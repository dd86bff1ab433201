package unnamed;

/**
 * A MIME part of a mail message that is offered as an attachment.
 */
public interface AttachmentHandle {

    String getContentType();

    String[] getHeader(String name);
}
