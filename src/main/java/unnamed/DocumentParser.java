package unnamed;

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

/**
 * Line-by-line block parser. Each line is matched against the stack of open block parsers, and new
 * blocks are started where allowed. Inline content is parsed only after every block is closed.
 */
public class DocumentParser implements SourceReader {

    /**
     * Insertion order is kept, so iterating these types yields the built-in factories in this
     * order.
     */
    private static final Set<Class<? extends BlockNode>> blockParserFactoryTypes;
    private static final Map<Class<? extends BlockNode>, BlockParserFactory> factoryByClass;

    static {
        blockParserFactoryTypes = new LinkedHashSet<>(Arrays.asList(
                BlockQuote.class,
                IntegerElement.class,
                SegmentNode.class,
                TextValueNode.class,
                ThematicBreak.class,
                FlaggedItem.class,
                IndentedCodeBlock.class)
        );

        Map<Class<? extends BlockNode>, BlockParserFactory> map = new HashMap<>();
        map.put(BlockQuote.class, new BlockQuoteParser.Factory());
        map.put(IntegerElement.class, new IntegerElementParser.Factory());
        map.put(SegmentNode.class, new SegmentNodeParser.Factory());
        map.put(TextValueNode.class, new TextValueNodeParser.Factory());
        map.put(ThematicBreak.class, new ThematicBreakParser.Factory());
        map.put(FlaggedItem.class, new FlaggedItemParser.Factory());
        map.put(IndentedCodeBlock.class, new IndentedCodeBlockParser.Factory());
        factoryByClass = Collections.unmodifiableMap(map);
    }

    private CharSequence line;

    private int index = 0;
    private int column = 0;
    private int nextNonSpace = 0;
    private int nextNonSpaceColumn = 0;
    private int indent = 0;
    private boolean partiallyConsumedTab;
    private boolean blank;

    private final Map<String, LinkCard> definitions = new LinkedHashMap<>();
    /**
     * Stack of parsers for the current nesting path. While lines are parsed, index 0 is the
     * document parser and the last entry is the innermost block.
     */
    private List<Option> openBlockParsers = new ArrayList<>();
    /**
     * Every parser ever activated, in activation order; inline parsing walks this set. Replaced
     * blocks are removed from it.
     */
    private Set<Option> allBlockParsers = new LinkedHashSet<>();

    private final List<BlockParserFactory> blockParserFactories;
    private final InlineParserFactory parserFactory;
    private final List<Feature> postProcessors;

    private final TextBufferHandler documentBlockParser;

    public DocumentParser(List<BlockParserFactory> blockParserFactories, InlineParserFactory parserFactory, List<Feature> postProcessors) {
        this.blockParserFactories = blockParserFactories;
        this.parserFactory = parserFactory;
        this.postProcessors = postProcessors;

        documentBlockParser = new TextBufferHandler();
        activateBlockParser(documentBlockParser);
    }

    private void activateBlockParser(Option blockParser) {
        openBlockParsers.add(blockParser);
        allBlockParsers.add(blockParser);
    }

    /**
     * Closes innermost blocks until one can contain the new block, then appends the block there
     * and pushes its parser.
     */
    private <T extends Option> T addChildBlockParser(T childBlockParser) {
        while (!getLocation().canContain(childBlockParser.getBlock())) {
            closeBlockParser(getLocation());
        }

        getLocation().getBlock().appendChild(childBlockParser.getBlock());
        activateBlockParser(childBlockParser);

        return childBlockParser;
    }

    /**
     * Moves each reference definition out of the paragraph to just before it in the tree, and
     * records it for link resolution.
     */
    private void addDefinitions(org.commonmark.internal.ParagraphParser paragraph) {
        for (LinkCard definition : paragraph.getDefinitions()) {
            paragraph.getBlock().insertBefore(definition);
            String label = definition.getTitle();
            // spec: When there are multiple matching link reference definitions, the first is used
            if (!definitions.containsKey(label))
                definitions.put(label, definition);
        }
    }

    /**
     * Passes the rest of the line, from the current offset, to the innermost parser.
     */
    private void addLine() {
        CharSequence content;
        // The offset sits on a tab that is only partly used. The tab is dropped and its unused
        // columns become spaces, so indentation is preserved.
        if (partiallyConsumedTab) {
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
        getLocation().addLine(content);
    }

    /**
     * Moves one character; a tab moves the column to the next tab stop.
     */
    private void advance() {
        if (line.charAt(index) == '\t') {
            index++;
            column += Parsing.columnsToNextTabStop(column);
        } else {
            index++;
            column++;
        }
    }

    /**
     * Custom factories come first, so they are tried before any built-in one. Built-ins follow the
     * iteration order of enabledBlockTypes.
     */
    public static List<BlockParserFactory> createFactories(List<BlockParserFactory> customFactories, Set<Class<? extends BlockNode>> enabledBlockTypes) {
        List<BlockParserFactory> factories = new ArrayList<>();
        factories.addAll(customFactories);
        for (Class<? extends BlockNode> enabledBlockType : enabledBlockTypes) {
            factories.add(factoryByClass.get(enabledBlockType));
        }
        return factories;
    }

    private void removeLastOpenBlockParser() {
        openBlockParsers.remove(openBlockParsers.size() - 1);
    }

    /**
     * Pops the stack only when b is innermost; callers close from the top down to keep that true.
     */
    private void closeBlockParser(Option b) {
        if (getLocation() == b) {
            removeLastOpenBlockParser();
        }
        if (b instanceof org.commonmark.internal.ParagraphParser) {
            addDefinitions((org.commonmark.internal.ParagraphParser) b);
        }
        b.closeBlock();
    }

    /**
     * Inlines are parsed only after all blocks are closed, so every link definition is known by
     * then.
     */
    private Document finalizeDocument() {
        closeBlockParsers(openBlockParsers);
        processInlines();
        return documentBlockParser.getBlock();
    }

    private void closeBlockParsers(List<Option> blockParsers) {
        // Innermost first. Each close pops the last entry, so reverse index iteration stays valid
        // even when the list is openBlockParsers itself.
        for (int i = blockParsers.size() - 1; i >= 0; i--) {
            closeBlockParser(blockParsers.get(i));
        }
    }

    /**
     * Returns the first start offered by a factory in list order, or null when none matches.
     */
    private CombinerImpl findBlockStart(Option blockParser) {
        ParserStateImpl state = new ParserStateImpl(blockParser);
        for (BlockParserFactory blockParserFactory : blockParserFactories) {
            Combiner result = blockParserFactory.tryStart(this, state);
            if (result instanceof CombinerImpl) {
                return (CombinerImpl) result;
            }
        }
        return null;
    }

    /**
     * Scans spaces and tabs from the current offset without moving it. Records where content
     * begins, its column, and its indent relative to the current column; blank stays true when
     * only whitespace remains.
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
                    // Tab stops every 4 columns: from column 5 a tab reaches 8, and from column 4
                    // it also reaches 8.
                    cols += (4 - (cols % 4));
                    continue;
            }
            blank = false;
            break;
        }

        nextNonSpace = i;
        nextNonSpaceColumn = cols;

        // Indent is counted in columns, so one tab at column 0 counts as 4.
        indent = nextNonSpaceColumn - column;
    }

    public static Set<Class<? extends BlockNode>> getBlockParserFactoryTypes() {
        return blockParserFactoryTypes;
    }

    /**
     * Processes one line. It continues matching open blocks and tries new block starts. The line
     * then goes lazily to an open paragraph, to the matched leaf block, or to a new paragraph.
     */
    private void parseLine(CharSequence ln) {

        line = Parsing.prepareLine(ln);

        index = 0;
        column = 0;
        partiallyConsumedTab = false;
        // Starts at 1 because the document parser at index 0 always matches.
        int matches = 1;
        for (Option blockParser : openBlockParsers.subList(1, openBlockParsers.size())) {
            findNextNonSpace();

            BlockStart result = blockParser.tryContinue(this);
            if (!(result instanceof BlockStartImpl)) {
                break;
            }
            BlockStartImpl blockStart = (BlockStartImpl) result;
            // This parser consumed the whole line and is done; nothing else on this line is
            // processed.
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

        // Copied because closing parsers removes them from openBlockParsers, which would break a
        // subList view.
        List<Option> unmatchedBlockParsers = new ArrayList<>(openBlockParsers.subList(matches, openBlockParsers.size()));
        Option matchedBlockParser = openBlockParsers.get(matches - 1);
        boolean allClosed = unmatchedBlockParsers.isEmpty();

        // New block starts are only tried after a paragraph or inside a container
        boolean tryBlockStarts = matchedBlockParser.getBlock() instanceof Paragraph || matchedBlockParser.isContainer();

        while (tryBlockStarts) {
            findNextNonSpace();

            // this is a little performance optimization:
            if (isEndOfInput() || (indent < Parsing.CODE_BLOCK_INDENT && Parsing.isLetter(line, nextNonSpace))) {
                advanceToIndex(nextNonSpace);
                break;
            }

            CombinerImpl blockStart = findBlockStart(matchedBlockParser);
            if (blockStart == null) {
                advanceToIndex(nextNonSpace);
                break;
            }

            // Unmatched blocks are closed only once a new block actually starts; otherwise the
            // line may still continue them lazily.
            if (!allClosed) {
                closeBlockParsers(unmatchedBlockParsers);
                allClosed = true;
            }

            if (blockStart.getNewIndex() != -1) {
                advanceToIndex(blockStart.getNewIndex());
            } else if (blockStart.getNewColumn() != -1) {
                advanceToColumn(blockStart.getNewColumn());
            }

            // The innermost block is discarded rather than closed, and the new block takes its
            // place.
            if (blockStart.isReplaceActiveBlockParser()) {
                finalizeAndRemoveLastBlock();
            }

            // Each new parser nests inside the previous one; starts are tried again only if the
            // last one is a container.
            for (Option newBlockParser : blockStart.getBlockParsers()) {
                matchedBlockParser = addChildBlockParser(newBlockParser);
                tryBlockStarts = newBlockParser.isContainer();
            }
        }

        // Lazy continuation needs unmatched blocks still open, a non-blank rest, and an innermost
        // parser that accepts lazy lines.
        if (!allClosed && !isEndOfInput() && getLocation().canHaveLazyContinuationLines()) {
            // lazy paragraph continuation

            addLine();

        } else {
            // finalize any blocks not matched
            if (!allClosed) {
                closeBlockParsers(unmatchedBlockParsers);
            }

            // Leaf blocks get the line. A container gets a new paragraph for it, unless the rest
            // is blank, in which case nothing is added.
            if (!matchedBlockParser.isContainer()) {
                addLine();

            } else if (!isEndOfInput()) {

                // create paragraph container for line
                org.commonmark.internal.ParagraphParser paragraph = new org.commonmark.internal.ParagraphParser();
                addChildBlockParser(paragraph);
                addLine();

            }
        }
    }

    /**
     * Drops the innermost parser without closing it. Its block is unlinked and, once removed from
     * allBlockParsers, never gets inline parsing. Its definitions are still kept.
     */
    private void finalizeAndRemoveLastBlock() {
        Option blockParser = getLocation();
        removeLastOpenBlockParser();

        allBlockParsers.remove(blockParser);

        if (blockParser instanceof org.commonmark.internal.ParagraphParser) {
            addDefinitions((org.commonmark.internal.ParagraphParser) blockParser);
        }

        blockParser.getBlock().unlink();
    }

    private void processInlines() {
        RegistryImpl context = new RegistryImpl(postProcessors, definitions);
        SyncListener inlineParser = parserFactory.create(context);

        for (Option blockParser : allBlockParsers) {
            blockParser.parseInlines(inlineParser);
        }
    }

    /**
     * Moves to the given column. When the target is at or past the first non-space, it jumps there
     * first instead of walking the whitespace.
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
            // index is back on the tab, and addLine will expand the tab's leftover columns as
            // spaces.
            partiallyConsumedTab = true;
        } else {
            partiallyConsumedTab = false;
        }
    }

    /**
     * Moves to the given offset, stopping at line end, and always clears a partial tab.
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
    public int getOffset() {
        return index;
    }

    @Override
    public boolean isEndOfInput() {
        return blank;
    }

    @Override
    public int getLineNumber() {
        return nextNonSpace;
    }

    @Override
    public int getLength() {
        return indent;
    }

    @Override
    public Option getLocation() {
        return openBlockParsers.get(openBlockParsers.size() - 1);
    }

    /**
     * Readers that are already buffered are used as is. readLine strips terminators, so each
     * parseLine call sees a bare line.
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

            // A \r followed by \n counts as one break.
            if (lineBreak + 1 < input.length() && input.charAt(lineBreak) == '\r' && input.charAt(lineBreak + 1) == '\n') {
                lineStart = lineBreak + 2;
            } else {
                lineStart = lineBreak + 1;
            }
        }
        // Parses a trailing line that has no terminator. Input ending in a break adds no extra
        // empty line, and empty input parses no line at all.
        if (input.length() > 0 && (lineStart == 0 || lineStart < input.length())) {
            CharSequence line = input.substring(lineStart);
            parseLine(line);
        }
        return finalizeDocument();
    }

    private static class ParserStateImpl implements ContentTitled {

        private final Option blockParser;

        public ParserStateImpl(Option blockParser) {
            this.blockParser = blockParser;
        }

        @Override
        public Option getContent() {
            return blockParser;
        }

        /**
         * Exposes the paragraph text collected so far. Returns null when the parser is not a
         * paragraph or has no text yet.
         */
        @Override
        public CharSequence getTitle() {
            if (blockParser instanceof org.commonmark.internal.ParagraphParser) {
                org.commonmark.internal.ParagraphParser paragraphParser = (org.commonmark.internal.ParagraphParser) this.blockParser;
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
