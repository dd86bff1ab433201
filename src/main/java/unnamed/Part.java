package unnamed;

/**
 * One part of a mail: its body and its Content-Disposition header value (null when absent).
 */
public interface Part {
    MessageBody getBody();

    String getDisposition();
}
