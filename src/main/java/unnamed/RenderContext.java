package unnamed;

import androidx.annotation.NonNull;

/**
 * What the span factories and tag renderers of the markdown renderer share: the drawing theme,
 * the link resolver, the span factories and the width the text is laid out in.
 */
public class RenderContext {

    private final AtMentionData theme;
    private final AtClickListener linkResolver;
    private final SpanFactories spanFactories;
    private final LayoutConfig layoutConfig = new LayoutConfig();

    public RenderContext(@NonNull AtMentionData theme, @NonNull AtClickListener linkResolver,
            @NonNull SpanFactories spanFactories) {
        this.theme = theme;
        this.linkResolver = linkResolver;
        this.spanFactories = spanFactories;
    }

    @NonNull
    public AtMentionData theme() {
        return theme;
    }

    @NonNull
    public AtMentionData getTheme() {
        return theme;
    }

    @NonNull
    public AtMentionData getStyle() {
        return theme;
    }

    @NonNull
    public AtMentionData getAtMentionData() {
        return theme;
    }

    @NonNull
    public AtClickListener linkResolver() {
        return linkResolver;
    }

    @NonNull
    public AtClickListener getLinkHandler() {
        return linkResolver;
    }

    @NonNull
    public SpanFactories getSpanFactories() {
        return spanFactories;
    }

    @NonNull
    public SpanFactories getRegistry() {
        return spanFactories;
    }

    @NonNull
    public SpanFactories getHandlers() {
        return spanFactories;
    }

    @NonNull
    public SpanFactories getHandlerRegistry() {
        return spanFactories;
    }

    @NonNull
    public LayoutConfig getLayoutConfig() {
        return layoutConfig;
    }

    /**
     * The width (px) the rendered text wraps at; 0 while unknown.
     */
    public static class LayoutConfig {

        private int contentWidth;

        public int getContentWidth() {
            return contentWidth;
        }

        public void setContentWidth(int contentWidth) {
            this.contentWidth = contentWidth;
        }
    }
}
