/*
 * Groups child contents built from a group model under one optional animated transform, and
 * forwards drawing, bounds, path building and key-path lookup to them. The model-based constructor
 * builds the children with toContent(), dropping nulls, and uses the first AnimatableTransform
 * item as the transform. When present, the transform's matrix is pre-concatenated onto the parent
 * matrix and its opacity scales the alpha passed down. Drawing, bounds and path building walk the
 * children from last to first.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.model.layer.a;

import java.util.ArrayList;
import java.util.List;

public class ContentGroup implements DrawingContent, PathContent,
    Animatable.AnimationListener,
    EntryEditor
{
    /**
     * matrix, path and bounds are scratch objects reused on every call. The Path from getPath() is
     * overwritten by later calls, and so is the Matrix from getTransformMatrix() when there is no
     * transform.
     */
    private final Matrix matrix = new Matrix();
    private final Path path = new Path();
    private final RectF bounds = new RectF();
    private final String name;
    private final LottieDrawable lottieDrawable;
    private final List<Content2> contents;
    @Nullable
    private final TransformAnimation transform;
    @Nullable
    private List<PathContent> pathContents;

    public ContentGroup(LottieDrawable drawable, a layer, ContentGroupModel model) {
        this(drawable, layer, model.getName(), createContents(drawable, layer, model.getItems()), findMergePaths(model.getItems()));
    }

    /**
     * A model whose toContent() returns null is left out, so contents can be shorter than the item
     * list.
     */
    private static List<Content2> createContents(LottieDrawable drawable, a layer, List<ContentModel> models) {
        ArrayList result = new ArrayList(models.size());

        for (int i = 0; i < models.size(); ++i) {
            Content2 content = (models.get(i)).toContent(drawable, layer);
            if (content != null) {
                result.add(content);
            }
        }

        return result;
    }

    @Nullable
    static AnimatableTransform findMergePaths(List<ContentModel> models) {
        for (int i = 0; i < models.size(); ++i) {
            ContentModel model = (models.get(i));
            if (model instanceof AnimatableTransform) {
                return ((AnimatableTransform) model);
            }
        }

        return null;
    }

    @Override
    public void onValueChanged() {
        this.lottieDrawable.invalidateSelf();
    }

    /**
     * outBounds is only widened, never reset: if it is empty it takes a child's bounds, and
     * otherwise it grows to the union. Example: children at (0,0,10,10) and (5,5,20,8) give
     * (0,0,20,10).
     */
    @Override
    public void getBounds(RectF outBounds, Matrix parentMatrix) {
        this.matrix.set(parentMatrix);
        if (this.transform != null) {
            this.matrix.preConcat(this.transform.getMatrix());
        }

        this.bounds.set(0.0F, 0.0F, 0.0F, 0.0F);

        for (int i = this.contents.size() - 1; i >= 0; --i) {
            Content2 content = (this.contents.get(i));
            if (content instanceof DrawingContent) {
                ((DrawingContent) content).getBounds(this.bounds, this.matrix);
                if (outBounds.isEmpty()) {
                    outBounds.set(this.bounds);
                } else {
                    outBounds.set(Math.min(outBounds.left, this.bounds.left), Math.min(outBounds.top, this.bounds.top), Math.max(outBounds.right, this.bounds.right), Math.max(outBounds.bottom, this.bounds.bottom));
                }
            }
        }

    }

    /**
     * A group named '__container' is matched but not added as a key segment, so its children
     * resolve without it. When the key path propagates, every EntryEditor child is searched at
     * depth plus incrementDepthBy().
     */
    @Override
    public void insertEntry(KeyPath keyPath, int depth, List<KeyPath> accumulator, KeyPath currentPartialKeyPath) {
        if (keyPath.matches(this.getName(), depth)) {
            if (!"__container".equals(this.getName())) {
                currentPartialKeyPath = currentPartialKeyPath.addKey(this.getName());
                if (keyPath.fullyResolvesTo(this.getName(), depth)) {
                    accumulator.add(currentPartialKeyPath);
                }
            }

            if (keyPath.propagateToChildren(this.getName(), depth)) {
                int newDepth = depth + keyPath.incrementDepthBy(this.getName(), depth);

                for (int i = 0; i < this.contents.size(); ++i) {
                    Content2 content = (this.contents.get(i));
                    if (content instanceof EntryEditor) {
                        ((EntryEditor) content).insertEntry(keyPath, newDepth, accumulator, currentPartialKeyPath);
                    }
                }
            }

        }
    }

    @Override
    public void draw(Canvas canvas, Matrix parentMatrix, int alpha) {
        this.matrix.set(parentMatrix);
        if (this.transform != null) {
            this.matrix.preConcat(this.transform.getMatrix());
            // Opacity is read as a percentage. For example, 50 with alpha 255 gives
            // 0.5*255/255*255 = 127.5, which the int cast truncates to 127.
            alpha = (int) ((float) (this.transform.getOpacityAnimation().getValue()) / 100.0F * (float) alpha / 255.0F * 255.0F);
        }

        for (int i = this.contents.size() - 1; i >= 0; --i) {
            Object content = (this.contents.get(i));
            if (content instanceof DrawingContent) {
                ((DrawingContent) content).draw(canvas, this.matrix, alpha);
            }
        }

    }

    /**
     * Children are visited from last to first. Each one receives the growing allContents list
     * (contentsBefore plus the children already visited) and the children with a lower index. For
     * [A,B,C]: C gets (before, [A,B]), B gets (before+C, [A]) and A gets (before+C+B, []).
     */
    @Override
    public void setContents(List<Content2> contentsBefore, List<Content2> contentsAfter) {
        ArrayList allContents = new ArrayList(contentsBefore.size() + this.contents.size());
        allContents.addAll(contentsBefore);

        for (int i = this.contents.size() - 1; i >= 0; --i) {
            Content2 content = (this.contents.get(i));
            content.setContents(allContents, this.contents.subList(0, i));
            allContents.add(content);
        }

    }

    /**
     * Value callbacks reach only the group transform; with no transform the call does nothing.
     */
    @Override
    public <T> void updateEntry(T property, @Nullable AnimatedValue<T> callback) {
        if (this.transform != null) {
            this.transform.setValueCallback(property, callback);
        }

    }

    @Override
    public String getName() {
        return this.name;
    }

    /**
     * Uses the group transform alone, not any parent matrix. The path of each PathContent child is
     * appended through it, last child first.
     */
    @Override
    public Path getPath() {
        this.matrix.reset();
        if (this.transform != null) {
            this.matrix.set(this.transform.getMatrix());
        }

        this.path.reset();

        for (int i = this.contents.size() - 1; i >= 0; --i) {
            Content2 content = (this.contents.get(i));
            if (content instanceof PathContent) {
                this.path.addPath(((PathContent) content).getPath(), this.matrix);
            }
        }

        return this.path;
    }

    List<PathContent> getPathContents() {
        if (this.pathContents == null) {
            this.pathContents = new ArrayList();

            for (int i = 0; i < this.contents.size(); ++i) {
                Content2 content = (this.contents.get(i));
                if (content instanceof PathContent) {
                    this.pathContents.add(((PathContent) content));
                }
            }
        }

        return this.pathContents;
    }

    /**
     * With no transform, the shared matrix is reset to identity and returned.
     */
    Matrix getTransformMatrix() {
        if (this.transform != null) {
            return this.transform.getMatrix();
        } else {
            this.matrix.reset();
            return this.matrix;
        }
    }

    /**
     * The transform model becomes a live animation, its animations are attached to the layer, and
     * this group listens for changes. Each ContentModifier child is then given an iterator placed
     * at the end of the full contents list. The two loops call the modifiers in their list order.
     */
    ContentGroup(LottieDrawable drawable, a layer, String name, List<Content2> contents, @Nullable AnimatableTransform transform) {
        this.name = name;
        this.lottieDrawable = drawable;
        this.contents = contents;
        if (transform != null) {
            this.transform = transform.createAnimation();
            this.transform.addAnimations(layer);
            this.transform.addUpdateListener(this);
        } else {
            this.transform = null;
        }

        ArrayList modifiers = new ArrayList();

        int i;
        for (i = contents.size() - 1; i >= 0; --i) {
            Content2 content = (contents.get(i));
            if (content instanceof ContentModifier) {
                modifiers.add(((ContentModifier) content));
            }
        }

        for (i = modifiers.size() - 1; i >= 0; --i) {
            ((ContentModifier) modifiers.get(i)).collectPreviousShapes(contents.listIterator(contents.size()));
        }

    }
}
