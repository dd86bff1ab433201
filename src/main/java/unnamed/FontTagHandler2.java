/*
 * Turns one font tag into spans over the builder's start..end range: always a typeface span, plus
 * an absolute size span and a foreground color span when those values are present. Values come
 * from the face, size and color attributes, and the inline style's color and px font-size fill in
 * only where the matching attribute is empty. The family comes from face, then from the font
 * family span found over the range, then from the default font. Bold and italic are carried over
 * from that found span.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import net.nightwhistler.htmlspanner.spans.FontFamilySpan;

import org.htmlcleaner.TagNode;

public class FontTagHandler2 extends HtmlTagHandler {

    private static final String SANS_SERIF_FAMILY = "sans-serif";

    private static final String SERIF_FAMILY = "serif";

    private Context context;

    public FontTagHandler2(Context context){
        this.context = context;
    }

    private int spToPx(int sp) {
        // Without a context the number is used as pixels, unconverted.
        return this.context != null ? WindowUtils.sp2px(this.context, sp) : sp;
    }

    @Override
    public void handleTagNode(TagNode node, SpannableStringBuilder builder, int start,
                  int end) {

        String face = node.getAttributeByName("face");
        String size = node.getAttributeByName("size");
        String color = node.getAttributeByName("color");
        String styles = node.getAttributeByName("style");
        CssStyle cssStyle = new CssStyle();
        // Attributes win over the style: the style is read only to fill a color or size that the
        // tag left empty.
        if (!TextUtils.isEmpty(styles)) {
            cssStyle.parse(styles);
            if (TextUtils.isEmpty(color)) {
                color = cssStyle.getValue("color");
            }
            if (TextUtils.isEmpty(size)){
                String fontSize = cssStyle.getValue("font-size");
                // Only px sizes count: "14px" becomes "14", while "1.2em" clears size, so no size
                // span is added.
                if (!TextUtils.isEmpty(fontSize) && fontSize.contains("px")){
                    size = fontSize.replace("px","");
                }else{
                    size = null;
                }

            }
        }
        FontFamilySpan parentTypeface = getFontFamilySpan(builder, start, end);

        // Get the most suitable typeface
        FontFamilySpan typefaceSpan;

		// Handle explicitly named families
        if ( SERIF_FAMILY.equalsIgnoreCase(face) ) {
            typefaceSpan = new FontFamilySpan(getFontSettings()
                    .getSerifFont());
        } else if ( SANS_SERIF_FAMILY.equalsIgnoreCase(face) ) {
            typefaceSpan = new FontFamilySpan(getFontSettings().getSansSerifFont());
        } else if ( parentTypeface != null ) {
			typefaceSpan = new FontFamilySpan(parentTypeface.getFontFamily());
        } else {
            typefaceSpan = new FontFamilySpan(getFontSettings()
                    .getDefaultFont());
        }

		// Set the right attributes based on the parentTypeface
        if (parentTypeface != null) {
            typefaceSpan.setBold(parentTypeface.isBold());
            typefaceSpan.setItalic(parentTypeface.isItalic());
        }

        builder.setSpan(typefaceSpan, start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if ( size != null ) {
            try {
                // A fractional value such as "14.5" fails to parse. The exception is logged and no
                // size span is set, while the other spans still apply.
                int sizeInt = Integer.parseInt(size);
                builder.setSpan(new AbsoluteSizeSpan(spToPx(sizeInt)), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                MXLog.e("mx_app_warning",e);
            }
        }

        if ( color != null ) {
            // A color that Color.parseColor rejects still gets a span, painted black.
            int colorInt = Color.BLACK;
            try {
                colorInt = Color.parseColor(color);
            } catch (IllegalArgumentException e) {
                //presume the color parsing failed
            }
            builder.setSpan(new ForegroundColorSpan(colorInt), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

}
