// Stand-in for htmlspanner's FontFamily (not served): a named font family over one Typeface.
package net.nightwhistler.htmlspanner;

import android.graphics.Typeface;

public class FontFamily {

    private final String name;
    private final Typeface typeface;

    public FontFamily(String name, Typeface typeface) {
        this.name = name;
        this.typeface = typeface;
    }

    public String getName() {
        return name;
    }

    public Typeface getDefaultTypeface() {
        return typeface;
    }
}
