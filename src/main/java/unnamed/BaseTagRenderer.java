package unnamed;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Collection;

/**
 * Renders the markup tags it names. A tag's children are rendered by their own renderers (found
 * through the render state), or walked further when none is registered.
 */
public abstract class BaseTagRenderer {

    /**
     * Subclasses name their tags through this or tags().
     */
    @NonNull
    public Collection<String> getSupportedTags() {
        return tags();
    }

    @NonNull
    public Collection<String> tags() {
        return getSupportedTags();
    }

    /**
     * Subclasses render through this or render().
     */
    public void handleTag(@NonNull RecyclerAdapter adapter, @NonNull RenderState state, @NonNull ParseNode node) {
        render(adapter, state, node);
    }

    public void render(@NonNull RecyclerAdapter adapter, @NonNull RenderState state, @NonNull ParseNode node) {
        handleTag(adapter, state, node);
    }

    protected static void visitChildren(@NonNull RecyclerAdapter adapter, @NonNull RenderState state,
            @NonNull ParseNode.ParseBranch branch) {
        renderChildren(adapter, state, branch);
    }

    public static void renderChildren(@NonNull RecyclerAdapter adapter, @NonNull RenderState state,
            @NonNull ParseNode.ParseBranch branch) {
        for (ParseNode.ParseBranch child : branch.getChildren()) {
            if (!child.isClosed()) {
                continue;
            }
            BaseTagRenderer renderer = state.findResource(child.name());
            if (renderer != null) {
                renderer.handleTag(adapter, state, child);
            } else {
                renderChildren(adapter, state, child);
            }
        }
    }

    /**
     * Text size in sp: a number, or small (12), big (18), normal or none (15).
     */
    protected int parseFontSize(String size) {
        if (!TextUtils.isEmpty(size) && TextUtils.isDigitsOnly(size)) {
            return Integer.parseInt(size);
        }
        if (TextUtils.equals("small", size)) {
            return 12;
        }
        if (TextUtils.equals("big", size)) {
            return 18;
        }
        return 15;
    }

    protected int parseSize(String size) {
        return parseFontSize(size);
    }

    /**
     * A colour string, or the mention blue when it is missing or unreadable.
     */
    protected int parseColor(String color) {
        if (!TextUtils.isEmpty(color)) {
            try {
                return Color.parseColor(color);
            } catch (IllegalArgumentException e) {
                // falls back to the default below
            }
        }
        return 0xff0060FF;
    }
}
