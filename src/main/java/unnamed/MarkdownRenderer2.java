/*
 * Renders a Node2 tree to text by dispatching nodes to renderers made from a list of factories. A
 * Builder fixes the soft-break flag before construction, and the constructor adds a single factory
 * that makes a TextNodeRenderer. Each format or formatTo call builds a fresh RendererContext
 * around the output; the context asks every factory for a renderer, registers it with its
 * EventDispatcher, then dispatches the root node.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class MarkdownRenderer2 implements TextFormatter {
    private final boolean softBreakAsLineBreak;
    private final List<Transformer2> rendererFactories;

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String format(Node2 document) {
        // The StringBuilder serves as the Appendable for formatTo, so both entry points share one
        // rendering path.
        StringBuilder sb = new StringBuilder();
        this.formatTo(document, sb);
        return sb.toString();
    }

    @Override
    public void formatTo(Node2 document, Appendable output) {
        // A new context and SeparatedWriter per call, so renderers built for one document are not
        // reused for the next.
        RendererContext context = new RendererContext(new SeparatedWriter(output));
        context.render(document);
    }

    private MarkdownRenderer2(Builder builder) {
        this.softBreakAsLineBreak = Builder.getSoftBreakAsLineBreak(builder);
        // The list is filled only here, so every context sees the same single text-node factory.
        this.rendererFactories = new ArrayList();
        this.rendererFactories.add((context) -> {
            return new TextNodeRenderer(context);
        });
    }

    public static class Builder {
        /**
         * Stays false unless setSoftBreakAsLineBreak is called before build().
         */
        private boolean softBreakAsLineBreak = false;

        static boolean getSoftBreakAsLineBreak(Builder builder) {
            return builder.softBreakAsLineBreak;
        }

        public Builder setSoftBreakAsLineBreak(boolean softBreakAsLineBreak) {
            this.softBreakAsLineBreak = softBreakAsLineBreak;
            return this;
        }

        public MarkdownRenderer2 build() {
            return new MarkdownRenderer2(this);
        }
    }

    private class RendererContext implements NodeRendererContext {

        private final SeparatedWriter appendableWriter;
        private final EventDispatcher markdownWriter = new EventDispatcher();

        @Override
        public void render(Node2 node) {
            this.markdownWriter.dispatch(node);
        }

        @Override
        public SeparatedWriter getWriter() {
            return this.appendableWriter;
        }

        @Override
        public boolean isSoftBreakAsLineBreak() {
            // Reads the flag from the enclosing renderer, where it was fixed when build() ran.
            return MarkdownRenderer2.getSoftBreakAsLineBreak(MarkdownRenderer2.this);
        }

        private RendererContext(SeparatedWriter appendable) {
            this.appendableWriter = appendable;

            // Factories are walked from last to first, so with several factories the registration
            // order is the reverse of the list order.
            for (int i = MarkdownRenderer2.getRendererFactories(MarkdownRenderer2.this).size() - 1; i >= 0; --i) {
                // The accessor returns a raw List, which is why each element is cast back to
                // Transformer2.
                Transformer2 renderer = (Transformer2) MarkdownRenderer2.getRendererFactories(MarkdownRenderer2.this).get(i);
                this.markdownWriter.register(renderer.transform(this));
            }

        }
    }

    static List getRendererFactories(MarkdownRenderer2 renderer) {
        return renderer.rendererFactories;
    }

    static boolean getSoftBreakAsLineBreak(MarkdownRenderer2 renderer) {
        return renderer.softBreakAsLineBreak;
    }
}
