package unnamed;

import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.MarkwonPlugin;
import io.noties.markwon.core.CorePlugin;

/**
 * Simple Plugin to provide some default {@link MovementMethod}s.
 */
public class MovementMethodPlugin extends AbstractMarkwonPlugin {

    @Nullable
    private final MovementMethod movementMethod;

    MovementMethodPlugin(@Nullable MovementMethod movementMethod) {
        this.movementMethod = movementMethod;
    }

    /**
     * @see #createDefaultLinkMovement()
     */
    @Deprecated
    @NonNull
    public static MovementMethodPlugin createLinkMovement() {
        return new MovementMethodPlugin(LinkMovementMethod.getInstance());
    }

    /**
     * @param movementMethod specified movement method
     * @return new instance of MovementMethodPlugin with specified movement method
     *
     * @see LinkMovementMethod
     */
    @NonNull
    public static MovementMethodPlugin create(@NonNull MovementMethod movementMethod) {
        return new MovementMethodPlugin(movementMethod);
    }

    /**
     * Corresponds to {@linkplain LinkMovementMethod#getInstance()}
     *
     * @return instance of MovementMethodPlugin with {@link LinkMovementMethod} applied
     */
    @NonNull
    public static MovementMethodPlugin createDefaultLinkMovement() {
        return new MovementMethodPlugin(LinkMovementMethod.getInstance());
    }

    /**
     * No movement method
     *
     * @return plugin that won't apply any movement methods
     */
    @NonNull
    public static MovementMethodPlugin createNoMovement() {
        return new MovementMethodPlugin(null);
    }

    @Override
    public void beforeSetText(@NonNull TextView textView, @NonNull Spanned markdown) {
        final MovementMethod previous = textView.getMovementMethod();
        if (previous != movementMethod) {
            textView.setMovementMethod(movementMethod);
        }
    }

    @Override
    public void configure(@NonNull MarkwonPlugin.Registry builder) {
        builder.require(CorePlugin.class).hasExplicitMovementMethod(true);
    }
}
