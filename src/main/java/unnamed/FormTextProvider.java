/*
 * Supplies the two summary texts for rich content messages: an empty label and the title of the
 * first article.
 */
package unnamed;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;

import java.util.List;

/**
 * Summary for rich content (article) messages: the title of its first article.
 */
public class FormTextProvider implements MessageSummaryProvider {
    @Override
    public String getType() {
        return "rich_content_message";
    }

    @Override
    public String[] getDisplayTexts(Context context, ConversationMessage message) {
        List<ConversationMessageArticle> articles = message.getArticleList();
        // A missing or empty list, a null first article or a null title all give two empty texts,
        // so callers never get null.
        if (articles == null || articles.isEmpty() || articles.get(0) == null || articles.get(0).getTitle() == null) {
            return new String[]{"", ""};
        }
        return new String[]{"", articles.get(0).getTitle()};
    }
}
