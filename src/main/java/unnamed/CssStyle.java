package unnamed;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The declarations of an inline CSS style attribute ("color: red; font-size: 14px").
 */
public class CssStyle {

    private final Map<String, String> values = new HashMap<>();

    public void parse(String style) {
        for (String declaration : style.split(";")) {
            int colon = declaration.indexOf(':');
            if (colon > 0) {
                values.put(declaration.substring(0, colon).trim().toLowerCase(Locale.US),
                        declaration.substring(colon + 1).trim());
            }
        }
    }

    public String getValue(String name) {
        return values.get(name);
    }
}
