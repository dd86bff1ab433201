package unnamed;

import android.graphics.Typeface;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Font faces declared by pages, kept by family name. Activating a face loads its typeface from a
 * local font file; other sources are not fetched here.
 */
public final class FontCache {

    private static final Map<String, FontFaceInfo> fonts = new HashMap<>();

    private FontCache() {
    }

    public static synchronized FontFaceInfo findFont(String family) {
        return fonts.get(family);
    }

    public static synchronized void storeFont(FontFaceInfo fontFaceInfo) {
        fonts.put(fontFaceInfo.getFamily(), fontFaceInfo);
    }

    public static void activateFont(FontFaceInfo fontFaceInfo) {
        if (fontFaceInfo.getTypeface() != null || fontFaceInfo.getSrc() == null) {
            return;
        }
        String path = fontFaceInfo.getSrc().trim();
        // A CSS source reads url('...'); the address sits inside, quoted or not.
        if (path.startsWith("url(") && path.endsWith(")")) {
            path = path.substring(4, path.length() - 1).replace("'", "").replace("\"", "").trim();
        }
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        File file = new File(path);
        if (file.isFile()) {
            fontFaceInfo.setTypeface(Typeface.createFromFile(file));
        }
    }
}
