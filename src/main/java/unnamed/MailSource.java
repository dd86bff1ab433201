package unnamed;

/**
 * What the mail screens list and open: a mail account or a search over the accounts.
 */
public interface MailSource {
    String getDescription();
}
