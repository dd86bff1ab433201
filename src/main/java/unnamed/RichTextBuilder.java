/*
 * Converts an HTML string into a Spannable. HtmlCleaner parses the input into a tag tree, and
 * appendNode walks that tree depth first, appending text and letting the handler registered for
 * each tag name act before and after that tag's children. build then trims trailing newlines and,
 * if requested, marks links. The handler map is filled once in the constructor, and setLinkify
 * only affects later calls to build.
 */
package unnamed;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.util.Linkify;

import org.htmlcleaner.BaseToken;
import org.htmlcleaner.ContentNode;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns HTML into styled text through the tag handlers registered by tag name; links in the text
 * are marked when linkify is set.
 */
public class RichTextBuilder {

    private final HtmlCleaner cleaner = new HtmlCleaner();
    /**
     * Keyed by lower-case tag name. A tag with no entry, such as "i", still has its children's
     * text appended, just without styling.
     */
    private final Map<String, HtmlTagHandler> handlers = new HashMap<>();
    private boolean linkify;

    public RichTextBuilder(Context context) {
        // One StrongTagHandler instance serves both "b" and "strong", so the two tags are styled
        // identically.
        StrongTagHandler strong = new StrongTagHandler();
        handlers.put("b", strong);
        handlers.put("strong", strong);
        handlers.put("sub", new SubscriptTagHandler());
        handlers.put("small", new RelativeSizeTagHandler(0.8F));
        handlers.put("big", new RelativeSizeTagHandler(1.25F));
        handlers.put("blockquote", new LeadingMarginTagHandler());
        handlers.put("li", new OrderedListTagHandler());
        handlers.put("font", new FontTagHandler2(context));
        handlers.put("br", new RepeatNewlineTagHandler(1));
        handlers.put("p", new RepeatNewlineTagHandler(2));
        handlers.put("div", new RepeatNewlineTagHandler(1));
    }

    public void setLinkify(boolean linkify) {
        this.linkify = linkify;
    }

    public Spannable build(String html) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (html != null) {
            // A null input skips parsing, so the result is an empty Spannable.
            appendNode(builder, cleaner.clean(html));
        }
        // Line breaks left at the end by block tags are dropped.
        while (builder.length() > 0 && builder.charAt(builder.length() - 1) == '\n') {
            builder.delete(builder.length() - 1, builder.length());
        }
        // Link detection runs after trimming, on the whole built text: web URLs, email addresses
        // and phone numbers.
        if (linkify) {
            Linkify.addLinks(builder, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        }
        return builder;
    }

    /**
     * Recursive. Each child tag is fully appended, with its handler's span applied, before the
     * next sibling is handled, so nested tags are styled innermost first.
     */
    private void appendNode(SpannableStringBuilder builder, TagNode node) {
        for (BaseToken child : node.getAllChildren()) {
            if (child instanceof ContentNode) {
                // The cleaner has already turned entities into characters.
                builder.append(((ContentNode) child).getContent().replaceAll("\\s+", " "));
            } else if (child instanceof TagNode) {
                // Runs of whitespace in text nodes are collapsed to one space, so line breaks come
                // only from handlers such as "br" or "p".
                TagNode tag = (TagNode) child;
                HtmlTagHandler handler = handlers.get(tag.getName());
                int start = builder.length();
                if (handler != null) {
                    handler.beforeChildren(tag, builder);
                    // start is taken again after beforeChildren, so anything beforeChildren
                    // appended stays outside the start-to-end range given to handleTagNode.
                    start = builder.length();
                }
                appendNode(builder, tag);
                if (handler != null) {
                    handler.handleTagNode(tag, builder, start, builder.length());
                }
            }
        }
    }
}
