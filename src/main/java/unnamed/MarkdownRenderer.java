/*
 * Renders a Node2 tree to text through a chain of node renderers built from registered factories.
 * The builder collects factories, directly or through RendererExtension instances, and the
 * constructor appends a TextNodeRenderer factory after them. Each format call creates a fresh
 * RenderContext that instantiates every factory against itself, registers the results with an
 * EventDispatcher and dispatches the root node.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class MarkdownRenderer implements TextFormatter {

    /**
     * Only reported to renderers through isEscapeHtml; the renderers decide what to do with it.
     */
    private final boolean escapeHtml;

    private final List<Transformer2> nodeRendererFactories;

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String format(Node2 node) {
        StringBuilder builder = new StringBuilder();
        formatTo(node, builder);
        return builder.toString();
    }

    @Override
    public void formatTo(Node2 node, Appendable output) {
        // A new context per call means renderers are created anew each time and share no state
        // between calls.
        RenderContext context = new RenderContext(new SeparatedWriter(output));
        context.renderNode(node);
    }

    private MarkdownRenderer(Builder builder) {
        this.escapeHtml = builder.escapeHtml;
        // One extra slot for the TextNodeRenderer factory appended below.
        this.nodeRendererFactories = new ArrayList<Transformer2>(builder.nodeRendererFactories.size() + 1);
        this.nodeRendererFactories.addAll(builder.nodeRendererFactories);

        // Add as last.
        this.nodeRendererFactories.add(new Transformer2() {
            @Override
            public EventRegistry transform(NodeRendererContext context) {
                return new TextNodeRenderer(context);
            }
        });
    }


    private class RenderContext implements NodeRendererContext {

        private final SeparatedWriter writer;
        private final EventDispatcher renderer = new EventDispatcher();

        private RenderContext(SeparatedWriter out) {
            this.writer = out;
            // Iterates backwards, so the appended text renderer is registered first and the first
            // factory added to the builder is registered last.
            for (int i = MarkdownRenderer.this.nodeRendererFactories.size() - 1; i >= 0; i--) {
                Transformer2 transformer = MarkdownRenderer.this.nodeRendererFactories.get(i);
                EventRegistry nodeRenderer = transformer.transform(this);
                renderer.register(nodeRenderer);
            }
        }

        @Override
        public void renderNode(Node2 node) {
            renderer.dispatch(node);
        }

        @Override
        public SeparatedWriter getWriter() {
            return writer;
        }

        @Override
        public boolean isEscapeHtml() {
            return escapeHtml;
        }
    }

    public static class Builder {
        private boolean escapeHtml = false;
        private List<Transformer2> nodeRendererFactories = new ArrayList<Transformer2>();

        public MarkdownRenderer build() {
            return new MarkdownRenderer(this);
        }

        /**
         * @param extensions extensions to use on this MarkdownRenderer
         * @return {@code this}
         */
        public Builder extensions(Iterable<? extends Extension> extensions) {
            // Only RendererExtension instances are applied, and each may add factories to this
            // builder. Other extensions are ignored.
            for (Extension extension : extensions) {
                if (extension instanceof RendererExtension) {
                    RendererExtension rendererExtension = (RendererExtension) extension;
                    rendererExtension.extend(this);
                }
            }
            return this;
        }

        /**
         * Sets the flag reported by the render context, defaults to {@code false}
         *
         * @return {@code this}
         */
        public Builder escapeHtml(boolean escapeHtml) {
            this.escapeHtml = escapeHtml;
            return this;
        }

        /**
         * Factories keep the order in which they are added here.
         */
        public Builder nodeRendererFactory(Transformer2 nodeRendererFactory) {
            this.nodeRendererFactories.add(nodeRendererFactory);
            return this;
        }
    }

    /**
     * Extension for {@link MarkdownRenderer}.
     */
    public interface RendererExtension extends Extension {
        void extend(Builder rendererBuilder);
    }
}
