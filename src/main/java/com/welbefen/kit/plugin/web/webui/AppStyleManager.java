/*
 * Builds a JSON description of the app's header layout and theme colours for web pages. Sizes come
 * from Android dimension resources converted to CSS pixels. Colours are theme group colours,
 * reported by name when an assets/color.json entry has the same RGB value and as hex otherwise.
 * The single shared instance lazily fills its value-to-name map on the first getAppStyle call and
 * reuses it afterwards.
 */
package com.welbefen.kit.plugin.web.webui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.text.TextUtils;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.utils.ThemeUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppStyleManager {

    private static final String TAG = "AppStyleManager";
    private static final String COLOR_JSON_FILE = "color.json";
    /**
     * Keys are normalised six-digit uppercase RGB strings without "#"; values are colour names
     * from color.json.
     */
    private Map<String, String> colorValueToKeyMap = new HashMap<>();
    private static AppStyleManager instance;

    private AppStyleManager() {
    }

    public static synchronized AppStyleManager getInstance() {
        if (instance == null) {
            instance = new AppStyleManager();
        }
        return instance;
    }

    private void initColorMap(Context context) {
        // The map is loaded only while empty, so a failed or empty load is retried on the next
        // call, and a successful load is never refreshed.
        if (colorValueToKeyMap.isEmpty()) {
            try {
                AssetManager assetManager = context.getAssets();
                InputStream inputStream = assetManager.open(COLOR_JSON_FILE);
                // The "\A" delimiter makes next() return the whole stream as one token; an empty
                // asset yields "" and nothing is parsed.
                Scanner scanner = new Scanner(inputStream, "utf-8").useDelimiter("\\A");
                String jsonString = scanner.hasNext() ? scanner.next() : "";
                inputStream.close();
                scanner.close();
                if (!TextUtils.isEmpty(jsonString)) {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    JSONArray colorArray = jsonObject.getJSONArray("color");
                    for (int i = 0; i < colorArray.length(); i++) {
                        JSONObject colorItem = colorArray.getJSONObject(i);
                        String key = colorItem.getString("name");
                        String value = colorItem.getString("value");
                        String normalizedValue = normalizeColorValue(value);
                        // When two entries share the same normalised value, the later entry
                        // overwrites the earlier one's name.
                        colorValueToKeyMap.put(normalizedValue, key);
                    }
                }
            } catch (Exception e) {
                MXLog.e(TAG, "Failed to load color.json", e);
            }
        }
    }

    /**
     * Strips "#", uppercases, and drops the first two characters of an eight-digit value as alpha,
     * so "#ff1a2b3c" becomes "1A2B3C" and "#1a2b3c" becomes "1A2B3C".
     */
    private String normalizeColorValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        String normalized = value.toUpperCase().replace("#", "");
        if (normalized.length() == 8) {
            normalized = normalized.substring(2);
        }
        return normalized;
    }

    /**
     * Opaque colours print as #RRGGBB; anything else keeps alpha, so 0x801A2B3C gives "#801A2B3C".
     */
    private String colorIntToHexString(int colorInt) {
        if (Color.alpha(colorInt) == 255) {
            return String.format("#%06X", 0xFFFFFF & colorInt);
        } else {
            return String.format("#%08X", colorInt);
        }
    }

    private String findColorKey(int colorInt) {
        // Alpha is masked off before lookup, so a translucent colour still matches its RGB name;
        // an unmatched colour returns "#RRGGBB", and that leading "#" is how getColors detects a
        // miss.
        String hexValue = String.format("#%06X", 0xFFFFFF & colorInt);
        String normalizedValue = normalizeColorValue(hexValue);
        String key = colorValueToKeyMap.get(normalizedValue);
        if (!TextUtils.isEmpty(key)) {
            return key;
        }
        return hexValue;
    }

    private JSONObject getStyles(Context context) throws JSONException {
        JSONObject styles = new JSONObject();
        int statusBarHeightCssPx = (int) WindowUtils.getStatusBarHeightCssPx(context);
        styles.put("appStatusBarHeight", statusBarHeightCssPx);
        styles.put("headerHeight", WindowUtils.dimenToCssPx(context, R.dimen.mx_title_bar_height, true));
        int primaryTitleFontSize = (int) WindowUtils.dimenToCssPx(context, R.dimen.mx_header_text_size, true);
        styles.put("headerPrimaryTitleFontSize", primaryTitleFontSize);
        // Line heights are 1.2 times the font size, truncated to an int; a 17 px font gives 20.
        styles.put("headerPrimaryTitleLineHeight", (int)(primaryTitleFontSize * 1.2f));
        int secondaryTitleFontSize = (int) WindowUtils.dimenToCssPx(context, R.dimen.mx_dp_12, true);
        styles.put("headerSecondaryTitleFontSize", secondaryTitleFontSize);
        styles.put("headerSecondaryTitleLineHeight", (int)(secondaryTitleFontSize * 1.2f));
        int iconSize = (int) WindowUtils.dimenToCssPx(context, R.dimen.mx_dp_24, true);
        styles.put("headerButtonIconSize", iconSize);
        int horizontalPadding;
        // Only the padding lookup falls back to 0; the other dimension lookups are unguarded, so a
        // failure there propagates to getAppStyle.
        try {
            horizontalPadding = (int) WindowUtils.dimenToCssPx(context, R.dimen.mx_dp_16, true);
        } catch (Exception e) {
            MXLog.e(TAG, "Failed to get horizontal padding", e);
            horizontalPadding = 0;
        }
        styles.put("headerHorizontalPadding", horizontalPadding);
        styles.put("headerButtonHorizontalMargin", (int) WindowUtils.dimenToCssPx(context, R.dimen.mx_dp_16, true));
        int labelFontSize = (int) WindowUtils.dimenToCssPx(context, R.dimen.mx_dp_14, true);
        styles.put("headerButtonLabelFontSize", labelFontSize);
        styles.put("headerButtonLabelLineHeight", (int)(labelFontSize * 1.2f));
        return styles;
    }

    private JSONObject getColors(Context context) throws JSONException {
        JSONObject colors = new JSONObject();
        int colorInt = ThemeUtils.getThemeGroupColorInteger(context, "group-3");
        String hexValue = colorIntToHexString(colorInt);
        String colorValue = findColorKey(colorInt);
        // On a miss, hexValue is used instead of the lookup result so that a translucent colour
        // keeps its alpha, for example "#80FFFFFF" rather than "#FFFFFF".
        if (!colorValue.startsWith("#")) {
            colors.put("backgroundPrimary", colorValue);
        } else {
            colors.put("backgroundPrimary", hexValue);
        }
        colorInt = ThemeUtils.getThemeGroupColorInteger(context, "group-1");
        hexValue = colorIntToHexString(colorInt);
        colorValue = findColorKey(colorInt);
        if (!colorValue.startsWith("#")) {
            colors.put("textPrimary", colorValue);
        } else {
            colors.put("textPrimary", hexValue);
        }
        return colors;
    }

    /**
     * Returns null or empty input unchanged, and leaves strings that already start lowercase and
     * contain only letters and digits unchanged. Otherwise it splits on "_" and "-", skips empty
     * parts and joins them, so "Header-Title" becomes "headerTitle" and "a__b" becomes "aB".
     */
    private String toCamelCase(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        if (str.matches("^[a-z][a-zA-Z0-9]*$")) {
            return str;
        }
        String[] parts = str.split("[_-]");
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            if (part.length() > 0) {
                if (i == 0) {
                    result.append(part.toLowerCase());
                } else {
                    result.append(Character.toUpperCase(part.charAt(0)));
                    if (part.length() > 1) {
                        result.append(part.substring(1).toLowerCase());
                    }
                }
            }
        }
        return result.toString();
    }

    /**
     * Both sections are added only after both are computed, so any exception in between yields an
     * empty object rather than a partial one.
     */
    public JSONObject getAppStyle(Context context) {
        JSONObject appStyle = new JSONObject();
        try {
            initColorMap(context);
            JSONObject styles = getStyles(context);
            JSONObject colors = getColors(context);
            appStyle.put("styles", styles);
            appStyle.put("colors", colors);
        } catch (Exception e) {
            MXLog.e(TAG, "Failed to get app style", e);
        }
        return appStyle;
    }
}
