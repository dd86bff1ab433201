package unnamed;

/**
 * The card parser under the name the file helpers use; it is CardMessageParser.
 */
public class CardParser extends CardMessageParser {
}
