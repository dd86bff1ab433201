/*
 * Walks a Prism4j syntax tree and appends each text literal to a shared SpannableStringBuilder.
 * After a syntax node's children are written, it asks the style callback to span the range they
 * produced, tagged with the fixed spanTag. Children are visited first, so inner spans are applied
 * before the outer ones.
 */
package unnamed;

import android.text.SpannableStringBuilder;

import androidx.annotation.NonNull;

import io.noties.prism4j.AbsVisitor;
import io.noties.prism4j.Prism4j;

class MarkdownSpanVisitor extends AbsVisitor {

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
    protected void visitSyntax(@NonNull Prism4j.Syntax span) {
        final int start = builder.length();
        visit(span.children());
        final int end = builder.length();

        // A syntax node that produced no text gets no span.
        if (end != start) {
            spanHandler.applySpan(spanTag, span, builder, start, end);
        }
    }

    @Override
    protected void visitText(@NonNull Prism4j.Text text) {
        builder.append(text.literal());
    }
}
