package unnamed;

import com.welbefen.kit.mail.k9.mail.MessagingException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The content of a mail part: read as a stream, or written out in its transfer encoding.
 */
public interface MessageBody {
    InputStream getInputStream() throws MessagingException;

    void setTransferEncoding(String transferEncoding);

    void writeTo(OutputStream out) throws IOException, MessagingException;
}
