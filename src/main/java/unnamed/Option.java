package unnamed;

/**
 * Parses one block of a markdown document: it is asked line by line whether the block goes on,
 * takes the block's lines and builds the block's content at the end.
 */
public interface Option {
    boolean isContainer();

    BlockNode getBlock();

    ContinueResult tryContinue(SourceReader reader);

    void addLine(CharSequence line);

    void buildTable(SyncListener listener);
}
