/*
 * Handles a DOM action that registers a font; only the type "fontFace" does anything. The config's
 * src and fontFamily become a FontFaceInfo tied to the action's instance. If FontCache already
 * holds that family with the same src, the cached entry is activated again. Otherwise the new info
 * is stored and then activated.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

final class FontFaceLoader implements ActionHandler {

  private final String type;
  private final JSONObject config;

  public FontFaceLoader(String type, JSONObject config) {
    this.type = type;
    this.config = config;
  }

  private FontFaceInfo createFontInfo(JSONObject json, WeexInstance instance) {
    if (json == null) {
      return null;
    }
    String src = json.getString("src");
    String family = json.getString("fontFamily");
    return new FontFaceInfo(family, src, instance);
  }

  @Override
  public void executeDom(ActionContext context) {
    if ("fontFace".equals(type)) {
      FontFaceInfo fontFaceInfo = createFontInfo(config, context.getInstance());
      // The family is the lookup key for FontCache, so a missing config or an empty family ends
      // the action with nothing stored.
      if (fontFaceInfo == null || TextUtils.isEmpty(fontFaceInfo.getFamily())) {
        return;
      }
      FontFaceInfo cache = FontCache.findFont(fontFaceInfo.getFamily());
      // TextUtils.equals treats two null srcs as equal, so a cached entry with no src is reused
      // for a config with no src.
      if (cache != null && TextUtils.equals(cache.getSrc(), fontFaceInfo.getSrc())) {
        FontCache.activateFont(cache);
      } else {
        FontCache.storeFont(fontFaceInfo);
        FontCache.activateFont(fontFaceInfo);
      }
    }
  }
}
