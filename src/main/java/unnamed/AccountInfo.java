package unnamed;

/**
 * The account a UserProperty fetches.
 */
public class AccountInfo {
}
