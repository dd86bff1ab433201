/*
 * Block parser that acts as a container: it accepts any child block, continues on every line at
 * the current index, ignores raw line text, and returns its own per-instance Document.
 */
package unnamed;

import org.commonmark.node.Block;
import org.commonmark.node.Document;
import org.commonmark.parser.block.AbstractBlockParser;
import org.commonmark.parser.block.BlockContinue;
import org.commonmark.parser.block.ParserState;

public class TextBufferHandler extends AbstractBlockParser {
    private final Document buffer = new Document();

    @Override
    public boolean canContain(Block blockNode) {
        return true;
    }

    @Override
    public BlockContinue tryContinue(ParserState sourceReader) {
        // Continuing at the current index without consuming input keeps this block open for the
        // whole input.
        return BlockContinue.atIndex(sourceReader.getIndex());
    }

    @Override
    public void addLine(CharSequence charSequence) {
    }

    @Override
    public Document getBlock() {
        return this.buffer;
    }

    @Override
    public boolean isContainer() {
        return true;
    }
}
