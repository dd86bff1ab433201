package unnamed;

/**
 * A node written between an opening and a closing delimiter (e.g. "~~" for strikethrough).
 */
public interface DelimiterProvider {

    String getPrefix();

    String getSuffix();
}
