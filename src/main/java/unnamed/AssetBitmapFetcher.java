package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Fetches a {@link Bitmap} image from the application's assets.
 */
public class AssetBitmapFetcher extends BitmapLoader2 {

    private Context context = null;

    /**
     * Creates a new instance of the {@code AssetBitmapFetcher}.
     *
     * @param context the context
     * @param asset   the URI to the asset
     */
    public AssetBitmapFetcher(Context context, Uri asset) {
        super(asset);
        this.context = context;
    }

    @Override
    public Bitmap decodeBitmap(BitmapFactory.Options options) {
        final Uri uri = getUri();
        if (uri == null) {
            return null;
        }

        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        // The first character of the path is dropped, so "/img/a.png" opens the asset "img/a.png".
        String name = path.substring(1);
        try {
            final AssetManager assets = context.getAssets();
            try (InputStream inputStream = assets.open(name)) {
                return BitmapFactory.decodeStream(inputStream, null, options);
            }
        } catch (IOException e) {
            // A missing or unreadable asset yields null, the same result as a missing URI or empty
            // path.
            return null;
        }
    }
}
