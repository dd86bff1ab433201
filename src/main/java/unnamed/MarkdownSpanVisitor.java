package unnamed;

import android.text.SpannableStringBuilder;

import androidx.annotation.NonNull;

class MarkdownSpanVisitor extends MarkupVisitor {

    private final TextStyleCallback spanHandler;
    private final SpannableStringBuilder builder;
    private final String spanTag;

    MarkdownSpanVisitor(
            @NonNull String spanTag,
            @NonNull TextStyleCallback spanHandler,
            @NonNull SpannableStringBuilder builder) {
        this.spanTag = spanTag;
        this.spanHandler = spanHandler;
        this.builder = builder;
    }

    @Override
    protected void visitSpanned(@NonNull MarkupNodes.SpanStyle span) {
        // The start is recorded before visiting the children, so nested text falls inside [start,
        // end).
        final int start = builder.length();
        visit(span.getContent());
        final int end = builder.length();

        // Spans with no text are not applied.
        if (end != start) {
            spanHandler.applySpan(spanTag, span, builder, start, end);
        }
    }

    @Override
    protected void visitText(@NonNull MarkupNodes.Text text) {
        builder.append(text.getLiteral());
    }
}
