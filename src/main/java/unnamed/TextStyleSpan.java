/*
 * A span that styles its text by passing the paint, along with the stored range and the bold and
 * italic flags, to the AtMentionData. As a LeadingMarginSpan it reserves no margin and draws
 * nothing there.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.text.style.LeadingMarginSpan;
import android.text.style.MetricAffectingSpan;

import androidx.annotation.NonNull;

public class TextStyleSpan extends MetricAffectingSpan implements LeadingMarginSpan {

	private final AtMentionData style;

	private int start;
	private int end;
	private boolean bold;
	private boolean italic;

	public TextStyleSpan(AtMentionData style, int start, int end, boolean bold, boolean italic) {
		this.style = style;
		this.start = start;
		this.end = end;
		this.bold = bold;
		this.italic = italic;
	}

	private void applyStyle(TextPaint tp) {
		style.apply(tp, start, end, bold, italic);
	}

	@Override
	public void updateDrawState(TextPaint tp) {
		applyStyle(tp);
	}

	/**
	 * Applying the same style during measurement keeps laid-out widths in step with drawing,
	 * because bold or other metric changes alter glyph widths.
	 */
	@Override
	public void updateMeasureState(@NonNull TextPaint tp) {
		applyStyle(tp);
	}

	@Override
	public int getLeadingMargin(boolean first) {
		return 0;
	}

	@Override
	public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
	}

}
