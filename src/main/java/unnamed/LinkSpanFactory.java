package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.noties.markwon.core.CoreProps;
import io.noties.markwon.core.spans.LinkSpan;

/**
 * Builds a Markwon LinkSpan from five values read from the store, plus the render context's theme
 * and link handler.
 */
public class LinkSpanFactory implements RequestHandler2
{
    @Nullable
    @Override
    public Object process( @NonNull RenderContext renderContext, @NonNull TypedStore store )
    {
        String destination = CoreProps.e.h( store );
        int textStyle = CoreProps.g.h( store );
        int textColor = CoreProps.f.h( store );
        boolean enableTextStyle = CoreProps.h.h( store );
        boolean enableTextColor = CoreProps.i.h( store );
        
        return new LinkSpan( renderContext.getTheme(), destination, textStyle, textColor, enableTextStyle, enableTextColor, renderContext.getLinkHandler() );
    }
}
