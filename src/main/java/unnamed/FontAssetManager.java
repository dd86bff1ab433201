/*
 * Resolves a Typeface for a font family and a style name and caches results at two levels: by
 * family for the loaded base face, and by (family, style) pair for the styled result. Loading
 * tries the family cache, then the FontProvider's Typeface, then an asset path from the
 * FontProvider, and finally the default asset path fonts/<family><extension>. The style string
 * then picks the Typeface style by substring.
 */
package unnamed;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

import com.airbnb.lottie.model.MutablePair;

import java.util.HashMap;
import java.util.Map;

public class FontAssetManager {
    private final MutablePair<String> fontKeyCache = new MutablePair<>();
    private final Map<MutablePair<String>, Typeface> typefaceCache = new HashMap<>();
    private final Map<String, Typeface> typefaceByName = new HashMap<>();
    private final AssetManager assets;
    /**
     * A change affects only families that are not yet in typefaceByName.
     */
    private String extension = ".ttf";

    @Nullable private FontProvider fontProvider;

    public FontAssetManager(Drawable.Callback callback, @Nullable FontProvider fontProvider) {
        this.fontProvider = fontProvider;

        if (!(callback instanceof View)) {
            assets = null;
            return;
        }

        assets = ((View) callback).getContext().getAssets();
    }

    private Typeface loadTypeface(String family) {
        Typeface typeface = typefaceByName.get(family);
        if (typeface != null) {
            return typeface;
        }

        if (fontProvider != null) {
            typeface = fontProvider.loadTypeface(family);
        }

        if (fontProvider != null && typeface == null) {
            String assetPath = fontProvider.loadString(family);
            if (assetPath != null) {
                typeface = Typeface.createFromAsset(assets, assetPath);
            }
        }

        if (typeface == null) {
            // Example: family Roboto with the default extension reads fonts/Roboto.ttf.
            String fileName = "fonts/" + family + extension;
            typeface = Typeface.createFromAsset(assets, fileName);
        }
        typefaceByName.put(family, typeface);
        return typeface;
    }

    private Typeface applyStyle(Typeface typeface, String style) {
        // These are plain substring tests, so "Bold Italic" gives BOLD_ITALIC and "SemiBold" also
        // counts as BOLD; any other string stays NORMAL.
        boolean isItalic = style.contains("Italic");
        boolean isBold = style.contains("Bold");

        int fontStyle = Typeface.NORMAL;

        if (isItalic && isBold) {
            fontStyle = Typeface.BOLD_ITALIC;
        } else if (isItalic) {
            fontStyle = Typeface.ITALIC;
        } else if (isBold) {
            fontStyle = Typeface.BOLD;
        }

        // A face that already has the wanted style is returned as is; otherwise Typeface.create
        // derives the styled variant.
        return typeface.getStyle() == fontStyle ?
                typeface : Typeface.create(typeface, fontStyle);
    }

    public Typeface getTypeface(String family, String style) {
        // The shared pair is set to the requested family and style and is used as the lookup key.
        fontKeyCache.set(family, style);
        Typeface typeface = typefaceCache.get(fontKeyCache);
        if (typeface != null) {
            return typeface;
        }

        typeface = loadTypeface(family);
        typeface = applyStyle(typeface, style);
        typefaceCache.put(fontKeyCache, typeface);

        return typeface;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * Families that are already loaded stay cached and are not requested again from the new
     * provider.
     */
    public void setFontProvider(@Nullable FontProvider fontProvider) {
        this.fontProvider = fontProvider;
    }
}
