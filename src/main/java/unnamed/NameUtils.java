package unnamed;

import android.icu.text.Transliterator;
import android.text.TextUtils;

/**
 * Names read as pinyin (Chinese characters spelled in Latin letters, other letters kept), for
 * sorting names and grouping them under an index letter.
 */
public class NameUtils {

    private static Transliterator toLatin;

    /** The name in pinyin, "" for null or empty. */
    public static synchronized String getPinyin(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        if (toLatin == null) {
            toLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return toLatin.transliterate(name);
    }

    /** Orders two names by their pinyin, ignoring case. */
    public static int compare(String name1, String name2) {
        return getPinyin(name1).compareToIgnoreCase(getPinyin(name2));
    }

    public static int compareNames(String name1, String name2) {
        return compare(name1, name2);
    }

    /** The upper-case first letter of the name's pinyin, "#" when it does not start with a letter. */
    public static String getIndexLetter(String name) {
        return StringUtils2.getFirstLetterIndex(getPinyin(name));
    }

    public static String getFirstLetter(String name) {
        return getIndexLetter(name);
    }

    public static String getNameInitial(String name) {
        return getIndexLetter(name);
    }
}
