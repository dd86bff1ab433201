package unnamed;

/**
 * A speech synthesis event from the speech server: its header (name, status, task id).
 */
public class NlsMessage extends NlsHeader {
}
