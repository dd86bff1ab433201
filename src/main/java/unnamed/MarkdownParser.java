package unnamed;

/**
 * Parses markdown text into a Node2 tree; the card data carries one for its markdown nodes.
 */
public interface MarkdownParser {

    Node2 parse(String markdown);
}
