/*
 * Turns the link properties in a TypedStore into a CustomAtSpan. Five values are read with require
 * and passed by position, together with the render context's theme and link handler.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welbefen.kit.internal.markdown.CustomAtSpan;

public class LinkSpanFactory implements RequestHandler2
{
    @Nullable
    @Override
    public Object process( @NonNull RenderContext renderContext, @NonNull TypedStore store )
    {
        String destination = RichTextProps.LINK_DESTINATION.require( store );
        int textStyle = RichTextProps.LINK_TEXT_COLOR.require( store );
        int textColor = RichTextProps.LINK_TEXT_SIZE.require( store );
        boolean enableTextStyle = RichTextProps.LINK_BOLD.require( store );
        boolean enableTextColor = RichTextProps.LINK_ITALIC.require( store );
        
        // destination fills both of the constructor's first two string arguments.
        return new CustomAtSpan( renderContext.getTheme(), destination, destination, textStyle, textColor, enableTextStyle, enableTextColor, renderContext.getLinkHandler() );
    }
}
