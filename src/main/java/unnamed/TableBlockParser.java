/*
 * Parses pipe tables. The factory starts one when a delimiter row such as |:-|--:| follows a
 * single-line paragraph title that contains '|'. The title becomes the header cells, and the
 * delimiter row gives per-column alignments. The parser then takes every following line that
 * contains '|', skipping the delimiter row itself. buildTable turns the header and rows into cell
 * nodes and hands each trimmed cell text to the listener to fill in, with the column count fixed
 * by the header.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class TableBlockParser extends AbstractBlockParser {

    /**
     * Maps colon placement to alignment: ":-:" gives center, ":-" left, "-:" right, and plain
     * dashes give null.
     */
    private static TableCell.Alignment alignmentFor(boolean left, boolean right) {
        if (left && right) {
            return TableCell.Alignment.CENTER;
        } else if (left) {
            return TableCell.Alignment.LEFT;
        } else if (right) {
            return TableCell.Alignment.RIGHT;
        } else {
            return null;
        }
    }

    private final List<String> headerCells;

    private final List<TableCell.Alignment> alignments;

    private final DefaultView paragraphParser = new DefaultView();

    private final List<CharSequence> rows = new ArrayList<>();

    /**
     * True until the first addLine, which receives the delimiter row.
     */
    private boolean headerPending = true;

    private TableBlockParser(List<TableCell.Alignment> alignments, List<String> headerCells) {
        this.alignments = alignments;
        this.headerCells = headerCells;
    }

    /**
     * Reports itself as a container; getBlock returns the DefaultView that buildTable fills.
     */
    @Override
    public boolean isContainer() {
        return true;
    }

    @Override
    public BlockNode getBlock() {
        return paragraphParser;
    }

    /**
     * Any line containing '|' continues the table from the current offset; the first line without
     * one ends it.
     */
    @Override
    public ContinueResult tryContinue(SourceReader reader) {
        if (reader.getLine().toString().contains("|")) {
            return ContinueResult.atIndex(reader.getOffset());
        }
        return ContinueResult.none();
    }

    @Override
    public void addLine(CharSequence line) {
        if (headerPending) {
            // the first line is the delimiter row
            headerPending = false;
        } else {
            rows.add(line);
        }
    }

    /**
     * Builds a StrongEmphasis node holding one Heading row of header cells. An Emphasis node,
     * created on the first body row, then holds one Heading per row. Each row is padded with empty
     * cells or cut to the header count, so with 3 headers "|x|" yields "x", "" and "". A
     * header-only table gets no Emphasis node.
     */
    @Override
    public void buildTable(SyncListener listener) {
        int expectedCells = headerCells.size();

        ListNode entryNode = new StrongEmphasis();
        paragraphParser.appendChild(entryNode);

        ListNode headGroupNode = new Heading();
        entryNode.appendChild(headGroupNode);

        for (int col = 0; col < expectedCells; col++) {
            String cellText = headerCells.get(col);
            TableCell cell = createCell(cellText, col, listener);
            cell.setHeader(true);
            headGroupNode.appendChild(cell);
        }

        ListNode bodyGroupNode = null;
        for (CharSequence row : rows) {
            List<String> cells = splitRow(row);
            ListNode rowNode = new Heading();
            for (int col = 0; col < expectedCells; col++) {
                String cellText = col < cells.size() ? cells.get(col) : "";
                rowNode.appendChild(createCell(cellText, col, listener));
            }
            if (bodyGroupNode == null) {
                bodyGroupNode = new Emphasis();
                paragraphParser.appendChild(bodyGroupNode);
            }
            bodyGroupNode.appendChild(rowNode);
        }
    }

    /**
     * Columns beyond the alignment list keep the cell's default alignment. The factory ensures
     * there are at least as many alignments as headers.
     */
    private TableCell createCell(String cellText, int col, SyncListener listener) {
        TableCell cell = new TableCell();
        if (col < alignments.size()) {
            cell.setAlignment(alignments.get(col));
        }
        listener.requestData(cellText.trim(), cell);
        return cell;
    }

    /**
     * Returns one alignment per dash run, or null if the line is not a delimiter row. Tracing
     * "|:-|--:|": a pipe, then ":-" gives LEFT, another pipe, "--:" gives RIGHT, and a final pipe,
     * for [LEFT, RIGHT]. Rejected: a second run with no pipe before it, two pipes with no dash run
     * between them, a colon without dashes, any other character, or no pipe at all.
     */
    private static List<TableCell.Alignment> parseDelimiterRow(CharSequence row) {
        List<TableCell.Alignment> alignments = new ArrayList<>();
        boolean pipeFound = false;
        int pipesSinceCell = 0;
        int pos = 0;
        int triple = row.length();
        while (pos < triple) {
            char c = row.charAt(pos);
            switch (c) {
                case '-':
                case ':':
                    if (pipesSinceCell == 0 && !alignments.isEmpty()) {
                        // Need at table start or after pipe
                        return null;
                    }
                    boolean leftAligned = false;
                    boolean rightAligned = false;
                    if (c == ':') {
                        leftAligned = true;
                        pos++;
                    }
                    boolean hadDash = false;
                    while (pos < triple && row.charAt(pos) == '-') {
                        hadDash = true;
                        pos++;
                    }
                    if (!hadDash) {
                        return null;
                    }
                    if (pos < triple && row.charAt(pos) == ':') {
                        rightAligned = true;
                        pos++;
                    }
                    TableCell.Alignment alignment = alignmentFor(leftAligned, rightAligned);
                    alignments.add(alignment);
                    pipesSinceCell = 0;
                    break;
                case '|':
                    pos++;
                    pipesSinceCell++;
                    if (pipesSinceCell > 1) {
                        return null;
                    }
                    pipeFound = true;
                    break;
                case ' ':
                case '\t':
                    pos++;
                    break;
                default:
                    return null;
            }
        }
        if (!pipeFound) {
            return null;
        }
        return alignments;
    }

    /**
     * Trims the row, drops one leading pipe and splits on unescaped pipes, where \| yields a
     * literal pipe. A trailing pipe adds no empty cell because only a non-empty remainder is kept,
     * so "| a | b\|c |" gives " a " and " b|c ".
     */
    private static List<String> splitRow(CharSequence row) {
        String line = row.toString().trim();

        if (line.startsWith("|")) {
            line = line.substring(1);
        }

        List<String> cells = new ArrayList<>();
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            switch (c) {
                case '\\':
                    if (i + 1 < line.length() && line.charAt(i + 1) == '|') {

                        sb.append('|');
                        i++;
                    } else {

                        sb.append('\\');
                    }
                    break;
                case '|':
                    cells.add(sb.toString());
                    sb.setLength(0);
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
        if (sb.length() > 0) {
            cells.add(sb.toString());
        }
        return cells;
    }

    public static class TableBlockParserFactory extends BaseProvider {

        /**
         * Checks the paragraph just above: it must be a single line containing '|'. The rest of
         * the current line from the offset must parse as a delimiter row with at least as many
         * columns as the header. Extra alignment columns are allowed and later ignored, so header
         * "a|b" with delimiter "|--|--|--|" is accepted as a two-column table.
         */
        @Override
        public Combiner tryStart(SourceReader line, ContentTitled matchedBlockParser) {

            CharSequence currentLine = line.getLine();

            CharSequence title = matchedBlockParser.getTitle();

            if (title == null || !title.toString().contains("|") || title.toString().contains("\n")) {

                return Combiner.empty();
            }

            CharSequence rest = currentLine.subSequence(line.getOffset(), currentLine.length());
            List<TableCell.Alignment> alignment = parseDelimiterRow(rest);

            if (alignment == null || alignment.isEmpty()) {

                return Combiner.empty();
            }
            List<String> headerCells = splitRow(title);

            if (alignment.size() < headerCells.size()) {

                return Combiner.empty();
            }

            // The offset stays at the start of the delimiter row, so that row is fed to addLine
            // and skipped there.
            return Combiner.of(new TableBlockParser(alignment, headerCells)).setOffset(line.getOffset()).normalize();
        }
    }

}
