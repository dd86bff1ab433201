package unnamed;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;

import net.nightwhistler.htmlspanner.FontFamily;
import net.nightwhistler.htmlspanner.spans.FontFamilySpan;

import org.htmlcleaner.TagNode;

/**
 * Renders one HTML tag of a RichTextBuilder: it gets the tag before its content is added, and
 * again with the range its content took.
 */
public abstract class HtmlTagHandler {

    private static final FontSettings FONT_SETTINGS = new FontSettings();

    /**
     * Called before the tag's content is added to the builder.
     */
    public void beforeChildren(TagNode node, SpannableStringBuilder builder) {
    }

    /**
     * Called after the tag's content was added at start..end.
     */
    public abstract void handleTagNode(TagNode node, SpannableStringBuilder builder, int start, int end);

    protected void appendNewLine(SpannableStringBuilder builder) {
        builder.append('\n');
    }

    protected FontSettings getFontSettings() {
        return FONT_SETTINGS;
    }

    /**
     * The innermost font family span over start..end, or null.
     */
    protected FontFamilySpan getFontFamilySpan(SpannableStringBuilder builder, int start, int end) {
        FontFamilySpan[] spans = builder.getSpans(start, end, FontFamilySpan.class);
        return spans.length > 0 ? spans[spans.length - 1] : null;
    }

    /**
     * The font families a tag can name.
     */
    public static class FontSettings {

        private final FontFamily serif = new FontFamily("serif", Typeface.SERIF);
        private final FontFamily sansSerif = new FontFamily("sans-serif", Typeface.SANS_SERIF);

        public FontFamily getSerifFont() {
            return serif;
        }

        public FontFamily getSansSerifFont() {
            return sansSerif;
        }

        public FontFamily getDefaultFont() {
            return sansSerif;
        }
    }
}
