/*
 * An abstract markdown renderer. Source text is parsed into a Node2 tree, rendered to a Spanned,
 * and put on a TextView, or toSpanned or setMarkdown is used for the combined step. Plugins can be
 * looked up by class. A MarkwonBuilder collects plugins, a link resolver, soft-break, buffer-type
 * and after-set-text settings before build creates an instance. AfterSetTextListener is called
 * back with the text view, the rendered text, the buffer type and a Runnable.
 */
package unnamed;

import android.text.Spanned;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.noties.markwon.MarkwonPlugin;

import java.util.List;

public abstract class Markwon {

    //region Public Methods

    @NonNull
    public abstract Node2 parse(@NonNull String markdown);

    @NonNull
    public abstract Spanned render(@NonNull Node2 node);

    @NonNull
    public abstract RenderContext getVisitor();

    /**
     * Returns null when no plugin of that class is present, unlike requirePlugin, whose result is
     * non-null.
     */
    @Nullable
    public abstract <P extends MarkwonPlugin> P getPlugin(@NonNull Class<P> plugin);

    @NonNull
    public abstract List<? extends MarkwonPlugin> getPlugins();

    public abstract boolean hasPlugin(@NonNull Class<? extends MarkwonPlugin> plugin);

    public abstract void setTextWrapWidth(int width);

    /**
     * Takes an already parsed tree together with its source string, so a caller can parse once and
     * reuse the result.
     */
    public abstract void setParsedMarkdown(@NonNull TextView textView, @NonNull Node2 node, @NonNull String markdown);

    public abstract void setSpannedText(@NonNull TextView textView, @NonNull Spanned spanned);

    public abstract void setMarkdown(@NonNull TextView textView, @NonNull String markdown);

    @NonNull
    public abstract Spanned toSpanned(@NonNull String markdown);

    @NonNull
    public abstract <P extends MarkwonPlugin> P requirePlugin(@NonNull Class<P> plugin);
    //endregion

    //region Inner Interfaces / Classes

    public interface MarkwonBuilder {

        @NonNull
        MarkwonBuilder usePlugin(@NonNull MarkwonPlugin plugin);

        @NonNull
        MarkwonBuilder usePlugins(@NonNull Iterable<? extends MarkwonPlugin> plugins);

        /**
         * The resolver type given here is AtClickListener.
         */
        @NonNull
        MarkwonBuilder setLinkResolver(@NonNull AtClickListener resolver);



        @NonNull
        MarkwonBuilder setSoftBreakEnabled(boolean enabled);

        @NonNull
        MarkwonBuilder setAfterSetTextListener(@NonNull AfterSetTextListener afterSetText);


        @NonNull
        MarkwonBuilder setBufferType(@NonNull  TextView.BufferType type);

        @NonNull
        Markwon build();
    }

    public interface AfterSetTextListener {
        void afterSetText(@NonNull TextView textView,
                          @NonNull Spanned markdown,
                          @NonNull TextView.BufferType type,
                          @NonNull Runnable doAfterQueueDrains);
    }

    //endregion
}
