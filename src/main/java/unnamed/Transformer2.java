package unnamed;

/**
 * Single method that builds an EventRegistry from the given cw3 context.
 */
public interface Transformer2 {
    EventRegistry transform(cw3 context);
}
