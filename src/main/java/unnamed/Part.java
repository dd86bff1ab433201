package unnamed;

import com.welbefen.kit.mail.k9.mail.MessagingException;

/**
 * One part of a mail: its body, its Content-Type and its Content-Disposition header value (null
 * when absent).
 */
public interface Part {
    MessageBody getBody();

    String getDisposition();

    String getContentType();

    void setHeader(String name, String value) throws MessagingException;
}
