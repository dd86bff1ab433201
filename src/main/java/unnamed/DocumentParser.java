/*
 * Block-level Markdown parser that acts as the ParserState that block parsers read. Each input
 * line first goes to the stack of open block parsers, which try to continue in order. Next, the
 * factories try to start new blocks. The remaining text is then added to the deepest parser, used
 * as a lazy paragraph continuation, or wrapped in a new paragraph. When input ends, the open
 * parsers close from innermost outward, and every block parser still tracked parses its inlines
 * with the link reference definitions collected from paragraphs. The stack and the definitions are
 * never reset, so an instance holds the state of a single parse.
 */
package unnamed;

import org.commonmark.internal.BlockContinueImpl;
import org.commonmark.internal.BlockQuoteParser;
import org.commonmark.internal.BlockStartImpl;
import org.commonmark.internal.DocumentBlockParser;
import org.commonmark.internal.FencedCodeBlockParser;
import org.commonmark.internal.HeadingParser;
import org.commonmark.internal.HtmlBlockParser;
import org.commonmark.internal.IndentedCodeBlockParser;
import org.commonmark.internal.InlineParserContextImpl;
import org.commonmark.internal.ListBlockParser;
import org.commonmark.internal.ParagraphParser;
import org.commonmark.internal.ThematicBreakParser;
import org.commonmark.internal.util.Parsing;
import org.commonmark.node.Block;
import org.commonmark.node.BlockQuote;
import org.commonmark.node.Document;
import org.commonmark.node.FencedCodeBlock;
import org.commonmark.node.Heading;
import org.commonmark.node.HtmlBlock;
import org.commonmark.node.IndentedCodeBlock;
import org.commonmark.node.LinkReferenceDefinition;
import org.commonmark.node.ListBlock;
import org.commonmark.node.Paragraph;
import org.commonmark.node.ThematicBreak;
import org.commonmark.parser.InlineParser;
import org.commonmark.parser.InlineParserFactory;
import org.commonmark.parser.block.BlockContinue;
import org.commonmark.parser.block.BlockParser;
import org.commonmark.parser.block.BlockParserFactory;
import org.commonmark.parser.block.BlockStart;
import org.commonmark.parser.block.MatchedBlockParser;
import org.commonmark.parser.block.ParserState;
import org.commonmark.parser.delimiter.DelimiterProcessor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DocumentParser implements ParserState {

    /**
     * LinkedHashSet keeps this listing order, which becomes the factory try order when this set is
     * passed to createFactories.
     */
    private static final Set<Class<? extends Block>> blockParserFactoryTypes;
    private static final Map<Class<? extends Block>, BlockParserFactory> factoryByClass;

    static {
        blockParserFactoryTypes = new LinkedHashSet<>(Arrays.asList(
                BlockQuote.class,
                Heading.class,
                FencedCodeBlock.class,
                HtmlBlock.class,
                ThematicBreak.class,
                ListBlock.class,
                IndentedCodeBlock.class)
        );

        Map<Class<? extends Block>, BlockParserFactory> map = new HashMap<>();
        map.put(BlockQuote.class, new BlockQuoteParser.Factory());
        map.put(Heading.class, new HeadingParser.Factory());
        map.put(FencedCodeBlock.class, new FencedCodeBlockParser.Factory());
        map.put(HtmlBlock.class, new HtmlBlockParser.Factory());
        map.put(ThematicBreak.class, new ThematicBreakParser.Factory());
        map.put(ListBlock.class, new ListBlockParser.Factory());
        map.put(IndentedCodeBlock.class, new IndentedCodeBlockParser.Factory());
        factoryByClass = Collections.unmodifiableMap(map);
    }

    /**
     * The current line after Parsing.prepareLine. All the positions below refer to it.
     */
    private CharSequence line;

    /**
     * index is a character offset, and column is the visual column with tabs expanded to stops of
     * 4.
     */
    private int index = 0;
    private int column = 0;
    /**
     * These are filled in by findNextNonSpace without moving index or column. indent is the column
     * distance from column to nextNonSpaceColumn.
     */
    private int nextNonSpace = 0;
    private int nextNonSpaceColumn = 0;
    private int indent = 0;
    /**
     * True when a tab was only partly consumed by advanceToColumn, so addLine must substitute the
     * spaces that tab still owes.
     */
    private boolean partiallyConsumedTab;
    private boolean blank;

    /**
     * Keyed by label. Only the first definition seen for a label is kept.
     */
    private final Map<String, LinkReferenceDefinition> definitions = new LinkedHashMap<>();
    /**
     * Stack of parsers for the currently open blocks. Index 0 is the document parser, and the last
     * entry is the active parser.
     */
    private List<BlockParser> openBlockParsers = new ArrayList<>();
    /**
     * Every parser ever activated, in activation order, except those dropped by
     * finalizeAndRemoveLastBlock. processInlines walks exactly this set.
     */
    private Set<BlockParser> allBlockParsers = new LinkedHashSet<>();

    private final List<BlockParserFactory> blockParserFactories;
    private final InlineParserFactory parserFactory;
    private final List<DelimiterProcessor> postProcessors;

    private final DocumentBlockParser documentBlockParser;

    public DocumentParser(List<BlockParserFactory> blockParserFactories, InlineParserFactory parserFactory, List<DelimiterProcessor> postProcessors) {
        this.blockParserFactories = blockParserFactories;
        this.parserFactory = parserFactory;
        this.postProcessors = postProcessors;

        documentBlockParser = new DocumentBlockParser();
        // The document parser becomes the root, so it sits at index 0 of the open stack.
        activateBlockParser(documentBlockParser);
    }

    private void activateBlockParser(BlockParser blockParser) {
        openBlockParsers.add(blockParser);
        allBlockParsers.add(blockParser);
    }

    /**
     * Closes active parsers until one can contain the new block, then appends the new block as
     * that parser's child and pushes the new parser on the stack.
     */
    private <T extends BlockParser> T addChildBlockParser(T childBlockParser) {
        while (!getActiveBlockParser().canContain(childBlockParser.getBlock())) {
            closeBlockParser(getActiveBlockParser());
        }

        getActiveBlockParser().getBlock().appendChild(childBlockParser.getBlock());
        activateBlockParser(childBlockParser);

        return childBlockParser;
    }

    private void addDefinitions(ParagraphParser paragraph) {
        for (LinkReferenceDefinition definition : paragraph.getDefinitions()) {
            // Link reference definitions become sibling nodes placed before the paragraph node
            // that held them.
            paragraph.getBlock().insertBefore(definition);
            String label = definition.getLabel();
            // spec: When there are multiple matching link reference definitions, the first is used
            if (!definitions.containsKey(label))
                definitions.put(label, definition);
        }
    }

    /**
     * Hands the rest of the line, starting at index, to the active parser.
     */
    private void addLine() {
        CharSequence content;
        if (partiallyConsumedTab) {
            // The half-consumed tab at index is skipped and replaced by enough spaces to reach its
            // tab stop, so a block that took only part of the tab's width still keeps the
            // remaining width as indentation.
            int i = index + 1;
            CharSequence rest = line.subSequence(i, line.length());
            int spaces = Parsing.columnsToNextTabStop(column);

            StringBuilder sb = new StringBuilder(rest.length() + spaces);
            for (int k = 0; k < spaces; k++)
                sb.append(' ');
            sb.append(rest);
            content = sb.toString();
        } else {
            content = line.subSequence(index, line.length());
        }
        getActiveBlockParser().addLine(content);
    }

    private void advance() {
        // A tab moves column to the next tab stop, while any other character moves it by one.
        if (line.charAt(index) == '\t') {
            index++;
            column += Parsing.columnsToNextTabStop(column);
        } else {
            index++;
            column++;
        }
    }

    /**
     * Custom factories come first, so they get the first try in findBlockStart. Each enabled type
     * must be a key of factoryByClass.
     */
    public static List<BlockParserFactory> createFactories(List<BlockParserFactory> customFactories, Set<Class<? extends Block>> enabledBlockTypes) {
        List<BlockParserFactory> factories = new ArrayList<>();
        factories.addAll(customFactories);
        for (Class<? extends Block> enabledBlockType : enabledBlockTypes) {
            factories.add(factoryByClass.get(enabledBlockType));
        }
        return factories;
    }

    private void removeLastOpenBlockParser() {
        openBlockParsers.remove(openBlockParsers.size() - 1);
    }

    /**
     * A parser is popped only when it is the active one. A paragraph hands its definitions over
     * before closeBlock runs.
     */
    private void closeBlockParser(BlockParser b) {
        if (getActiveBlockParser() == b) {
            removeLastOpenBlockParser();
        }
        if (b instanceof ParagraphParser) {
            addDefinitions((ParagraphParser) b);
        }
        b.closeBlock();
    }

    private Document finalizeDocument() {
        // Every block is closed before any inline parsing, so all definitions are known first.
        closeBlockParsers(openBlockParsers);
        processInlines();
        return documentBlockParser.getBlock();
    }

    private void closeBlockParsers(List<BlockParser> blockParsers) {
        // Runs from the end of the list so that inner blocks close before their containers.
        for (int i = blockParsers.size() - 1; i >= 0; i--) {
            closeBlockParser(blockParsers.get(i));
        }
    }

    /**
     * The first factory that returns a BlockStartImpl wins, so factory order decides between
     * competing starts. A null result means no block starts here.
     */
    private BlockStartImpl findBlockStart(BlockParser blockParser) {
        ParserStateImpl state = new ParserStateImpl(blockParser);
        for (BlockParserFactory blockParserFactory : blockParserFactories) {
            BlockStart result = blockParserFactory.tryStart(this, state);
            if (result instanceof BlockStartImpl) {
                return (BlockStartImpl) result;
            }
        }
        return null;
    }

    /**
     * Scans spaces and tabs starting at index. For example, at column 0 the line "\t  x" gives
     * nextNonSpace 3, nextNonSpaceColumn 6 and indent 6. A line that is all whitespace to its end
     * is marked blank.
     */
    private void findNextNonSpace() {
        int i = index;
        int cols = column;

        blank = true;
        int length = line.length();
        while (i < length) {
            char c = line.charAt(i);
            switch (c) {
                case ' ':
                    i++;
                    cols++;
                    continue;
                case '\t':
                    i++;
                    // Jumps to the next multiple of 4. For example, a tab at column 1 adds 3 and
                    // reaches 4.
                    cols += (4 - (cols % 4));
                    continue;
            }
            blank = false;
            break;
        }

        nextNonSpace = i;
        nextNonSpaceColumn = cols;

        indent = nextNonSpaceColumn - column;
    }

    public static Set<Class<? extends Block>> getBlockParserFactoryTypes() {
        return blockParserFactoryTypes;
    }

    private void parseLine(CharSequence ln) {

        line = Parsing.prepareLine(ln);

        index = 0;
        column = 0;
        partiallyConsumedTab = false;
        // Starts at 1 because the document parser at index 0 always matches and is skipped by the
        // loop.
        int matches = 1;
        for (BlockParser blockParser : openBlockParsers.subList(1, openBlockParsers.size())) {
            findNextNonSpace();

            BlockContinue result = blockParser.tryContinue(this);
            // The first parser that fails to continue ends matching, so everything deeper stays
            // unmatched.
            if (!(result instanceof BlockContinueImpl)) {
                break;
            }
            BlockContinueImpl blockStart = (BlockContinueImpl) result;
            // A finalize result closes that parser and consumes the whole line.
            if (blockStart.isFinalize()) {
                closeBlockParser(blockParser);
                return;
            }
            if (blockStart.getNewIndex() != -1) {
                advanceToIndex(blockStart.getNewIndex());
            } else if (blockStart.getNewColumn() != -1) {
                advanceToColumn(blockStart.getNewColumn());
            }
            matches++;
        }

        // A copy is taken because closing parsers changes openBlockParsers.
        List<BlockParser> unmatchedBlockParsers = new ArrayList<>(openBlockParsers.subList(matches, openBlockParsers.size()));
        BlockParser matchedBlockParser = openBlockParsers.get(matches - 1);
        boolean allClosed = unmatchedBlockParsers.isEmpty();

        // New block starts are only tried after a paragraph or inside a container
        boolean tryBlockStarts = matchedBlockParser.getBlock() instanceof Paragraph || matchedBlockParser.isContainer();

        while (tryBlockStarts) {
            findNextNonSpace();

            // this is a little performance optimization:
            if (isBlank() || (indent < Parsing.CODE_BLOCK_INDENT && Parsing.isLetter(line, nextNonSpace))) {
                advanceToIndex(nextNonSpace);
                break;
            }

            BlockStartImpl blockStart = findBlockStart(matchedBlockParser);
            if (blockStart == null) {
                advanceToIndex(nextNonSpace);
                break;
            }

            // Unmatched blocks close only once a new block really starts. Otherwise they stay open
            // for a possible lazy continuation below.
            if (!allClosed) {
                closeBlockParsers(unmatchedBlockParsers);
                allClosed = true;
            }

            if (blockStart.getNewIndex() != -1) {
                advanceToIndex(blockStart.getNewIndex());
            } else if (blockStart.getNewColumn() != -1) {
                advanceToColumn(blockStart.getNewColumn());
            }

            // Removes the active parser and unlinks its block before the new parsers are added.
            if (blockStart.isReplaceActiveBlockParser()) {
                finalizeAndRemoveLastBlock();
            }

            // Each new parser nests inside the previous one. Block starts continue only while the
            // last one added is a container.
            for (BlockParser newBlockParser : blockStart.getBlockParsers()) {
                matchedBlockParser = addChildBlockParser(newBlockParser);
                tryBlockStarts = newBlockParser.isContainer();
            }
        }

        // When unmatched blocks are still open, the line is non-blank, and the active parser
        // accepts lazy lines, the line is appended without closing anything.
        if (!allClosed && !isBlank() && getActiveBlockParser().canHaveLazyContinuationLines()) {
            // lazy paragraph continuation

            addLine();

        } else {
            // finalize any blocks not matched
            if (!allClosed) {
                closeBlockParsers(unmatchedBlockParsers);
            }

            // A matched leaf block takes the line directly. A blank line in a container adds
            // nothing.
            if (!matchedBlockParser.isContainer()) {
                addLine();

            } else if (!isBlank()) {

                // create paragraph container for line
                ParagraphParser paragraph = new ParagraphParser();
                addChildBlockParser(paragraph);
                addLine();

            }
        }
    }

    /**
     * Unlike closeBlockParser, this removes the parser from allBlockParsers so its block is never
     * inline-parsed. It still harvests its definitions, then unlinks the block without calling
     * closeBlock.
     */
    private void finalizeAndRemoveLastBlock() {
        BlockParser blockParser = getActiveBlockParser();
        removeLastOpenBlockParser();

        allBlockParsers.remove(blockParser);

        if (blockParser instanceof ParagraphParser) {
            addDefinitions((ParagraphParser) blockParser);
        }

        blockParser.getBlock().unlink();
    }

    private void processInlines() {
        // One inline parser, built with every collected definition, serves all blocks. This lets
        // references resolve no matter where their definition appeared.
        InlineParserContextImpl context = new InlineParserContextImpl(postProcessors, definitions);
        InlineParser inlineParser = parserFactory.create(context);

        for (BlockParser blockParser : allBlockParsers) {
            blockParser.parseInlines(inlineParser);
        }
    }

    /**
     * Advances to a visual column. If the target is at or past the next non-space column, it first
     * jumps there directly. If a tab overshoots, index is stepped back onto that tab and
     * partiallyConsumedTab is set. For example, a tab at column 0 with target 2 advances to column
     * 4, then backs up to the tab with column 2.
     */
    private void advanceToColumn(int column) {
        if (column >= nextNonSpaceColumn) {
            index = nextNonSpace;
            this.column = nextNonSpaceColumn;
        }

        int length = line.length();
        while (this.column < column && index != length) {
            advance();
        }

        if (this.column > column) {
            // Last character was a tab and we overshot our target
            index--;
            this.column = column;
            partiallyConsumedTab = true;
        } else {
            partiallyConsumedTab = false;
        }
    }

    /**
     * Character offsets never split a tab, so this always clears partiallyConsumedTab.
     */
    private void advanceToIndex(int index) {
        if (index >= nextNonSpace) {
            this.index = nextNonSpace;
            column = nextNonSpaceColumn;
        }

        int length = line.length();
        while (this.index < index && this.index != length) {
            advance();
        }

        partiallyConsumedTab = false;
    }

    @Override
    public int getColumn() {
        return column;
    }

    @Override
    public CharSequence getLine() {
        return line;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public boolean isBlank() {
        return blank;
    }

    @Override
    public int getNextNonSpaceIndex() {
        return nextNonSpace;
    }

    @Override
    public int getIndent() {
        return indent;
    }

    @Override
    public BlockParser getActiveBlockParser() {
        return openBlockParsers.get(openBlockParsers.size() - 1);
    }

    /**
     * Wraps the input in a BufferedReader only when needed. readLine strips the \n, \r or \r\n
     * line ends.
     */
    public Document parseReader(Reader input) throws IOException {
        BufferedReader bufferedReader;
        if (input instanceof BufferedReader) {
            bufferedReader = (BufferedReader) input;
        } else {
            bufferedReader = new BufferedReader(input);
        }

        String line;
        while ((line = bufferedReader.readLine()) != null) {
            parseLine(line);
        }
        return finalizeDocument();
    }

    public Document parseString(String input) {
        int lineStart = 0;
        int lineBreak;
        while ((lineBreak = Parsing.findLineBreak(input, lineStart)) != -1) {
            CharSequence line = input.substring(lineStart, lineBreak);
            parseLine(line);

            // Treats \r\n as a single break. For example, "a\r\nb" breaks at 1, the next line
            // starts at 3, and "b" is parsed by the trailing step.
            if (lineBreak + 1 < input.length() && input.charAt(lineBreak) == '\r' && input.charAt(lineBreak + 1) == '\n') {
                lineStart = lineBreak + 2;
            } else {
                lineStart = lineBreak + 1;
            }
        }
        // Parses text that follows the last break. Empty input parses no line, and input that ends
        // with a break adds no extra empty line.
        if (input.length() > 0 && (lineStart == 0 || lineStart < input.length())) {
            CharSequence line = input.substring(lineStart);
            parseLine(line);
        }
        return finalizeDocument();
    }

    /**
     * Gives factories the deepest matched parser and, when that parser is a paragraph, its text so
     * far, with empty text reported as null.
     */
    private static class ParserStateImpl implements MatchedBlockParser {

        private final BlockParser blockParser;

        public ParserStateImpl(BlockParser blockParser) {
            this.blockParser = blockParser;
        }

        @Override
        public BlockParser getMatchedBlockParser() {
            return blockParser;
        }

        @Override
        public CharSequence getParagraphContent() {
            if (blockParser instanceof ParagraphParser) {
                ParagraphParser paragraphParser = (ParagraphParser) this.blockParser;
                CharSequence content = paragraphParser.getContentString();
                if (content.length() == 0) {
                    return null;
                }
                return content;
            }
            return null;
        }
    }
}
