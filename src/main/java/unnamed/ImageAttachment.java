/*
 * Describes an image attachment by width, height, name, URI and path, all fixed at construction,
 * with a thumbnail bitmap that alone can be replaced or cleared later.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

public class ImageAttachment {
    private final int height;
    private final String name;
    @Nullable
    private Bitmap thumbnail;
    private final String uri;
    private final String path;
    private final int width;

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public String getName() {
        return this.name;
    }

    public String getPath() {
        return this.path;
    }

    /**
     * Marked for use inside the same library only.
     */
    @RestrictTo({RestrictTo.Scope.LIBRARY})
    public ImageAttachment(int width, int height, String name, String uri, String path) {
        this.width = width;
        this.height = height;
        this.name = name;
        this.uri = uri;
        this.path = path;
    }

    @Nullable
    public Bitmap getThumbnail() {
        return this.thumbnail;
    }

    public void setThumbnail(@Nullable Bitmap bitmap) {
        this.thumbnail = bitmap;
    }

    public String getUri() {
        return this.uri;
    }
}
