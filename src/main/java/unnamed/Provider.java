package unnamed;

/**
 * Tries to start a block at the reader's line, under the block parser that matched so far; gives
 * Combiner.empty() when no block of its kind starts there.
 */
public interface Provider {
    Combiner tryStart(SourceReader line, ContentTitled matchedBlockParser);
}
