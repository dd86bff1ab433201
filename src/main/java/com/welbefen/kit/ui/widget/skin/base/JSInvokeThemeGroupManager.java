/*
 * Builds the six theme-group colors into a JSThemeGroup and serializes it for web pages: as a JSON
 * string, as an org.json JSONObject, or as a URL-encoded query value added to a URL.
 * parseThemeGroupToObject is where the colors come from. It reads each group color and falls back
 * to a default color resource when none is stored, and the other methods all work from its result.
 * Each getInstance call makes a new manager holding the given context.
 */
package com.welbefen.kit.ui.widget.skin.base;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.skin.bean.JSThemeGroup;
import com.welbefen.kit.utils.ThemeUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主题js调用的管理类
 */
public final class JSInvokeThemeGroupManager {

    /**
     * Query key under which the encoded theme JSON is added to URLs.
     */
    private static final String sThemeGroupParameterKey = "mxSkinColor";

    private Context mContext;

    private JSInvokeThemeGroupManager(Context context) {
        this.mContext = context;
    }

    public static JSInvokeThemeGroupManager getInstance(Context context) {
        return new JSInvokeThemeGroupManager(context);
    }

    public static final String DEFAULT_CHARACTER = "UTF-8";

    /**
     * Serializes the groups to JSON and URL-encodes the result in UTF-8. On
     * UnsupportedEncodingException it returns an empty string, so the URL parameter then has an
     * empty value.
     */
    public String encodeThemeGroupJson() {
        String themeGroupJson = "";
        try {
            themeGroupJson = parseThemeGroupObjectToJson();
            themeGroupJson = URLEncoder.encode(themeGroupJson, DEFAULT_CHARACTER);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            themeGroupJson = "";
        }
        return themeGroupJson;
    }

    /**
     * 拼接 ThemeGroup 的键值对参数到指定url中
     * @param url
     * @return
     */
    public String jointThemeGroupParameterIntoUrl(String url) {
        // url must be non-null, since the StringBuilder constructor throws NullPointerException on
        // null.
        StringBuilder sb = new StringBuilder(url);
        // 判断是否还有存在的键值对
        int questionMarkIndex = url.indexOf('?');
        String keyValue = sThemeGroupParameterKey + "=" + encodeThemeGroupJson();
        // An '=' anywhere after the first '?' counts as an existing query. For example "page?a=1"
        // becomes "page?mxSkinColor=<encoded>&a=1", with the new pair placed first.
        if(questionMarkIndex != -1 && url.indexOf('=', questionMarkIndex) != -1) {
            sb.insert(questionMarkIndex + 1, keyValue + "&");
        } else {
            // A bare '?' (or one followed by '#') gets only the pair after it. A key with no '=',
            // as in "?flag", gets the pair plus '&'. With no '?', "?mxSkinColor=..." is appended
            // to the end.
            if(questionMarkIndex != -1) {
                boolean hasQuery = questionMarkIndex + 1 < url.length() && url.charAt(questionMarkIndex + 1) != '#';
                sb.insert(questionMarkIndex + 1, hasQuery ? keyValue + "&" : keyValue);
            } else {
                sb.append('?');
                sb.append(keyValue);
            }
        }
        return sb.toString();
    }

    public JSONObject parseThemeGroupObjectToJSONObject() {
        try {
            // Re-parses the JSON string rather than converting the object directly. A
            // JSONException is printed and null returned, so callers must handle null.
            return new JSONObject(parseThemeGroupObjectToJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String parseThemeGroupObjectToJson() {
        JSThemeGroup mJSThemeGroup = parseThemeGroupToObject();
        return JSON.toJSONString(mJSThemeGroup);
    }

    /**
     * 解析为 主题对象
     * @return
     */
    public JSThemeGroup parseThemeGroupToObject() {
        Context context = mContext;
        // TextUtils.isEmpty treats null and empty alike, so either result triggers the matching
        // fallback below.
        String group1Color = ThemeUtils.getThemeGroupColorString(context, "group-1");
        String group2Color = ThemeUtils.getThemeGroupColorString(context, "group-2");
        String group3Color = ThemeUtils.getThemeGroupColorString(context, "group-3");
        String group4Color = ThemeUtils.getThemeGroupColorString(context, "group-4");
        String group5Color = ThemeUtils.getThemeGroupColorString(context, "group-5");
        String group6Color = ThemeUtils.getThemeGroupColorString(context, "group-6");
        if(TextUtils.isEmpty(group1Color)) {
            group1Color = ThemeUtils.getFullColorString(context, R.color.mx_default_js_header_content_color);
        }
        if(TextUtils.isEmpty(group2Color)) {
            group2Color = ThemeUtils.getFullColorString(context, R.color.mx_default_js_menu_content_color);
        }
        if(TextUtils.isEmpty(group3Color)) {
            group3Color = ThemeUtils.getFullColorString(context, R.color.mx_default_js_header_bg_color);
        }
        if(TextUtils.isEmpty(group4Color)) {
            group4Color = ThemeUtils.getFullColorString(context, R.color.mx_default_js_theme_color);
        }
        if(TextUtils.isEmpty(group5Color)) {
            group5Color = ThemeUtils.getFullColorString(context, R.color.mx_default_js_bubbles_color);
        }
        if(TextUtils.isEmpty(group6Color)) {
            group6Color = ThemeUtils.getFullColorString(context, R.color.mx_default_js_addressList_color);
        }
        // Arguments follow group order, group-1 first and group-6 last.
        return new JSThemeGroup(group1Color, group2Color, group3Color, group4Color, group5Color, group6Color);
    }
}
