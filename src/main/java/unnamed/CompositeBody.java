package unnamed;

import com.welbefen.kit.mail.k9.mail.MessagingException;

/**
 * A mail body made of other parts; only 7bit or 8bit transfer encodings apply to it.
 */
public interface CompositeBody extends MessageBody {
    void setEncoding(String encoding) throws MessagingException;
}
