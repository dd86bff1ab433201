package unnamed;

import android.graphics.Typeface;

/**
 * A font face declared by a page: its family name, its source and, once loaded, its typeface.
 */
public class FontFaceInfo {

    private final String family;
    private final String src;
    private final WeexInstance instance;
    private Typeface typeface;

    public FontFaceInfo(String family, String src, WeexInstance instance) {
        this.family = family;
        this.src = src;
        this.instance = instance;
    }

    public String getFamily() {
        return family;
    }

    public String getSrc() {
        return src;
    }

    public WeexInstance getInstance() {
        return instance;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
}
