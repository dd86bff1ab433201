package unnamed;

/**
 * One part of a mail: its body, its Content-Type and its Content-Disposition header value (null
 * when absent).
 */
public interface Part {
    MessageBody getBody();

    String getDisposition();

    String getContentType();
}
