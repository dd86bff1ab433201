/*
 * Holds the picked images as a list. One factory wraps a single image in a new one-element list,
 * and the other keeps a given list as it is.
 */
package unnamed;

import com.welbefen.kit.internal.takephoto.model.TImage;

import java.util.ArrayList;

/**
 * The pictures a photo pick or capture gave back.
 */
public class TakeResult {

    private final ArrayList<TImage> images;

    private TakeResult(ArrayList<TImage> images) {
        this.images = images;
    }

    public static TakeResult of(TImage image) {
        ArrayList<TImage> images = new ArrayList<>(1);
        images.add(image);
        return new TakeResult(images);
    }

    public static TakeResult of(ArrayList<TImage> images) {
        return new TakeResult(images);
    }

    public ArrayList<TImage> getImages() {
        return images;
    }

    public TImage getImage() {
        // Returns null for a null or empty list and the first image otherwise.
        return images == null || images.isEmpty() ? null : images.get(0);
    }
}
