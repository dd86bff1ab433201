package unnamed;

/**
 * Single method that builds an EventRegistry from the given renderer context.
 */
public interface Transformer2 {
    EventRegistry transform(NodeRendererContext context);
}
