/*
 * parse walks one chunk of text, switching between outside and inside a details block. Each pass
 * consumes text up to the next opening or closing tag and emits an item for what it skipped over.
 * Because inDetails lives on the instance, one parser should serve one card's stream, with chunks
 * fed in the order they arrive.
 */
package unnamed;

import com.welbefen.kit.internal.common.bean.BaseUI;
import com.welbefen.kit.internal.common.bean.DetailsUI;
import com.welbefen.kit.internal.common.bean.SampleUI;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits the streamed chat text of one card into items to type out: plain text (SampleUI) and
 * details blocks (DetailsUI). A details block opens with a start item holding its summary, then
 * its text follows as further items; whether a block is open carries over from chunk to chunk.
 */
class CardChatParser {
    private static final String DETAILS_OPEN = "<details";
    private static final String DETAILS_CLOSE = "</details>";
    private static final String SUMMARY_OPEN = "<summary>";
    private static final String SUMMARY_CLOSE = "</summary>";

    private final String cardId;
    /**
     * True from a details opening tag until its closing tag, even when the two arrive in different
     * chunks.
     */
    private boolean inDetails;

    CardChatParser(String cardId) {
        this.cardId = cardId;
    }

    List<BaseUI> parse(String content) {
        List<BaseUI> items = new ArrayList<>();
        if (content == null) {
            return items;
        }
        String rest = content;
        while (!rest.isEmpty()) {
            if (inDetails) {
                int close = rest.indexOf(DETAILS_CLOSE);
                if (close < 0) {
                    // No closing tag in this chunk, so all the rest is block text and the block
                    // stays open for the next call.
                    items.add(new DetailsUI(cardId, false, rest));
                    break;
                }
                if (close > 0) {
                    items.add(new DetailsUI(cardId, false, rest.substring(0, close)));
                }
                inDetails = false;
                rest = rest.substring(close + DETAILS_CLOSE.length());
            } else {
                int open = rest.indexOf(DETAILS_OPEN);
                if (open < 0) {
                    items.add(new SampleUI(cardId, rest));
                    break;
                }
                if (open > 0) {
                    items.add(new SampleUI(cardId, rest.substring(0, open)));
                }
                // The opening tag may carry attributes, as in "<details open>", so parsing skips
                // to the next '>'. If no '>' is in the chunk, the rest is dropped.
                int tagEnd = rest.indexOf('>', open);
                rest = tagEnd < 0 ? "" : rest.substring(tagEnd + 1);
                String summary = "";
                int summaryOpen = rest.indexOf(SUMMARY_OPEN);
                int summaryClose = rest.indexOf(SUMMARY_CLOSE);
                // A summary is taken only when <summary> is the first non-blank text after the tag
                // and its close is in the same chunk. For example, "<details open>
                // <summary>Steps</summary>go" gives a start item "Steps", then a block item "go".
                if (summaryOpen >= 0 && summaryClose > summaryOpen && rest.substring(0, summaryOpen).trim().isEmpty()) {
                    summary = rest.substring(summaryOpen + SUMMARY_OPEN.length(), summaryClose);
                    rest = rest.substring(summaryClose + SUMMARY_CLOSE.length());
                }
                items.add(new DetailsUI(cardId, true, summary));
                inDetails = true;
            }
        }
        return items;
    }
}
