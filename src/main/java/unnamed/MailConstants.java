package unnamed;

/**
 * Constants of the mail module.
 */
public final class MailConstants {
    public static final String LOG_TAG = "k9";

    private MailConstants() {
    }
}
