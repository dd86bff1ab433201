/*
 * Static Android helpers: resource Uri building, full-width to half-width text, URL query
 * appending, system property and package checks, and path shortening for a TextView. ellipsizePath
 * relies on getLineCount2, which measures text with a StaticLayout copied from the view's own
 * settings at a given width. On API 23 and later it uses the builder API, and below that the older
 * constructor. Most helpers catch failures and fall back to null, false or a default value.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Build.VERSION_CODES;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.util.WBSysUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextViewUtils {

  public static Uri getResourceUri(Context ctx, int resId) {
    Uri resUri = null;
    try {
      Context appContext = ctx.createPackageContext(ctx.getPackageName(), Context.CONTEXT_RESTRICTED);
      Resources appRes = appContext.getResources();
      String appPkg = appContext.getPackageName();
      String resPkg = appRes.getResourcePackageName(resId);
      String resType = appRes.getResourceTypeName(resId);
      String resName = appRes.getResourceEntryName(resId);
      Uri.Builder resUriBuilder = new Uri.Builder();
      resUriBuilder.scheme(ContentResolver.SCHEME_ANDROID_RESOURCE);
      resUriBuilder.encodedAuthority(appPkg);
      resUriBuilder.appendEncodedPath(resType);
      if (!appPkg.equals(resPkg)) {
        resUriBuilder.appendEncodedPath(resPkg + ":" + resName);
      } else {
        resUriBuilder.appendEncodedPath(resName);
      }
      resUri = resUriBuilder.build();
    } catch (Exception e) {
      return null;
    }
    return resUri;
  }

  /**
   * Pre-API 23 path: line spacing, font padding and ellipsis come from the view, and the ellipsis
   * width equals the box width.
   */
  private static StaticLayout buildStaticLayout(TextView textView, int boxWidth) {
    return new StaticLayout(textView.getText(), 0, textView.getText().length(), textView.getPaint(), boxWidth, Alignment.ALIGN_NORMAL, textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra(), textView.getIncludeFontPadding(), textView.getEllipsize(), boxWidth);
  }

  public static String getPlatformVersion() {
    return getSystemProperty("hw_sc.build.platform.version", "");
  }

  /**
   * A full-width space (12288) becomes an ASCII space, and each character from 65281 to 65374 is
   * shifted down by 65248. For example, 'Ａ' (65313) becomes 'A' (65); other characters are kept.
   */
  public static String toHalfWidth(String text) {
    char[] c = text.toCharArray();
    for (int i = 0; i < c.length; ++i) {
      if ((int) c[i] == 12288) {
        //空格
        c[i] = (char) 32;
      } else if ((c[i] > 65280 && c[i] < 65375)) {
        //全角字符，转换为对应的半角字符
        c[i] = (char) (c[i] - 65248);
      }
    }
    return new String(c);
  }

  /**
   * Reads a hidden platform property by reflection on android.os.SystemProperties.get(String). An
   * empty result, or any Throwable (which is printed), yields defaultValue.
   */
  private static String getSystemProperty(String key, String defaultValue) {
    try {
      Class<?> clz = Class.forName("android.os.SystemProperties");
      Method getStringMethod = clz.getDeclaredMethod("get", String.class);
      String value = (String) getStringMethod.invoke(clz, key);
      if (TextUtils.isEmpty(value)) {
        return defaultValue;
      }
      return value;
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return defaultValue;
  }

  /**
   * With append true and no '#', a '#' is added first. The query then follows '&' if a '?' already
   * exists, else '?'. For example, ("a.html", "x=1", true) gives "a.html#?x=1" and ("a?b=2",
   * "x=1", false) gives "a?b=2&x=1".
   */
  public static String appendQuery(String url, String query, Boolean append) {
    if (append && (url.indexOf("#") == -1)) {
      url = url + "#";
    }
    if (url.indexOf("?") != -1) {
      url = url + "&" + query;
    } else {
      url = url + "?" + query;
    }
    return url;
  }

  /**
   * Fits a slash-separated path into one line at the given width. One segment shows with an end
   * ellipsis, two segments fall back to just the second if too long, and longer paths drop middle
   * segments until one line fits.
   */
  public static void ellipsizePath(TextView textView, String text, int width) {
    String[] segments = text.split("/");
    List<String> segmentList = new ArrayList<>();
    for (int i = 0; i < segments.length; i++) {
      segmentList.add(segments[i]);
    }
    if (segments.length == 1) {
      textView.setEllipsize(TruncateAt.END);
      textView.setSingleLine(true);
      textView.setText(text);
    } else if (segments.length == 2) {
      textView.setText(text);
      if (getLineCount2(textView, width) == 1) {
        //完整显示不需要处理
      } else {
        textView.setText(segments[1]);
        textView.setEllipsize(TruncateAt.END);
        textView.setSingleLine(true);
      }
    } else {
      textView.setText(text);
      int lineCount = getLineCount2(textView, width);
      int shortPathSegmentCount = segmentList.size();
      // Trace for "a/b/c/d/e" that never fits: dropping c gives "a/b/.../d/e", dropping d gives
      // "a/b/.../e", and dropping b gives "a/.../e". With two left the first goes, giving ".../e",
      // and finally "e" with an end ellipsis.
      while (lineCount != 1) {
        // The index comes from the size before removal and is reused to place the ".../" marker in
        // the rebuilt string.
        int middlePathSegmentIndex = shortPathSegmentCount / 2;
        if (shortPathSegmentCount == 2) {
          //只有一个移除，移除前面的
          segmentList.remove(0);
        } else {
          segmentList.remove(middlePathSegmentIndex);
        }
        shortPathSegmentCount = segmentList.size();
        if (shortPathSegmentCount == 1) {
          String lastPathSegment = segmentList.get(0);
          textView.setText(".../" + lastPathSegment);
          //如果依然超过一行则只显示最后的页面名称
          if (getLineCount2(textView, width) != 1) {
            textView.setEllipsize(TruncateAt.END);
            textView.setSingleLine(true);
            textView.setText(lastPathSegment);
          }
          break;
        } else {
          StringBuilder sb = new StringBuilder();
          for (int i = 0; i < shortPathSegmentCount; i++) {
            String pathSegment = segmentList.get(i);
            if (pathSegment != null) {
              if (i != 0) {
                sb.append("/");
              }
              if (i == middlePathSegmentIndex) {
                sb.append(".../");
              }
              sb.append(pathSegment);
            }
          }
          textView.setText(sb.toString());
          lineCount = getLineCount2(textView, width);
        }
      }
    }
  }

  /**
   * Looks up package info for a fixed package name; any exception, such as the package not being
   * found, gives false.
   */
  public static boolean isWeixinInstalled(Context context) {
    boolean isInstall = false;
    try {
      context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
      isInstall = true;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return isInstall;
  }

  /**
   * Matches on app id alone with TextUtils.equals, so two null ids also count as a match; an empty
   * list gives false.
   */
  public static boolean containsApp(List<AppInfo> appInfos, AppInfo appInfoInstance) {
    Iterator<AppInfo> iterator = appInfos.iterator();

    while (iterator.hasNext()) {
      AppInfo appInfoInList = iterator.next();
      if (TextUtils.equals(appInfoInList.getApp_id(), appInfoInstance.getApp_id())) {
        return true;
      }
    }

    return false;
  }

  /**
   * Mirrors more view settings than the old constructor: break strategy, hyphenation, max lines
   * and, from API 26, justification. A max-lines value of -1 becomes the largest int, so there is
   * no cap.
   */
  @RequiresApi(api = VERSION_CODES.M)
  private static StaticLayout buildStaticLayoutApi23(TextView textView, int boxWidth) {
    StaticLayout.Builder builder = StaticLayout.Builder.obtain(textView.getText(), 0, textView.getText().length(), textView.getPaint(), boxWidth).setAlignment(Alignment.ALIGN_NORMAL).setTextDirection(TextDirectionHeuristics.FIRSTSTRONG_LTR).setLineSpacing(textView.getLineSpacingExtra(), textView.getLineSpacingMultiplier()).setIncludePad(textView.getIncludeFontPadding()).setBreakStrategy(textView.getBreakStrategy()).setHyphenationFrequency(textView.getHyphenationFrequency()).setMaxLines(textView.getMaxLines() == -1 ? 2147483647 : textView.getMaxLines());
    if (Build.VERSION.SDK_INT >= VERSION_CODES.O) {
      builder.setJustificationMode(textView.getJustificationMode());
    }

    // Ellipsis is applied only to views without a key listener.
    if (textView.getEllipsize() != null && textView.getKeyListener() == null) {
      builder.setEllipsize(textView.getEllipsize()).setEllipsizedWidth(boxWidth);
    }

    return builder.build();
  }

  /**
   * Returns the first web URL found by Patterns.WEB_URL, or null when there is none. When the text
   * carries a fixed Chinese source suffix and the URL contains '-', everything from its last '-'
   * is cut.
   */
  public static String extractSource(String source) {
    Matcher matcher = null;
    List<String> source_urls = new ArrayList<>();
    matcher = android.util.Patterns.WEB_URL.matcher(source);
    while (matcher.find()) {
      source_urls.add(matcher.group());
    }
    String source_url = null;
    if (source_urls.size() > 0) {
      source_url = source_urls.get(0);
      if (source.contains("-来自凤凰新闻") && source_url.lastIndexOf("-") >= 0) {
        source_url = source_url.substring(0, source_url.lastIndexOf("-"));
      }
    }

    return source_url;
  }

  /**
   * Measures at the given width minus the left and right compound paddings; for example, 300 with
   * paddings 10 and 20 measures at 270.
   */
  public static int getLineCount2(TextView textView, int width) {
    int aw = width - textView.getCompoundPaddingLeft() - textView.getCompoundPaddingRight();
    if (Build.VERSION.SDK_INT >= VERSION_CODES.M) {
      return buildStaticLayoutApi23(textView, aw).getLineCount();
    }
    return buildStaticLayout(textView, aw).getLineCount();
  }

  public static boolean isWeixinLink(String linkUrl) {
    return linkUrl.contains("weixin.qq.com");
  }

  /**
   * Shows a short toast with a fixed message when the app is not installed, otherwise starts its
   * launch intent.
   */
  public static void openWeixin(Context context) {
    if (!isWeixinInstalled(context)) {
      WBSysUtils.shortToast(context, "未安装微信");
    } else {
      Intent i = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
      context.startActivity(i);
    }
  }

  /**
   * Reads an OS brand by reflection on a vendor class and compares it with a fixed brand name,
   * ignoring case. A missing class or any other Throwable gives false.
   */
  public static boolean isHarmonyOs() {
    try {
      Class clz = Class.forName("com.huawei.system.BuildEx");
      Method method = clz.getMethod("getOsBrand");
      return "Harmony".equalsIgnoreCase(method.invoke(clz).toString());
    } catch (Throwable e) {
      return false;
    }
  }

  /**
   * Character.isDigit accepts non-ASCII digits too, and an empty string returns true.
   */
  public static boolean isAllDigits(String str) {
    for (int i = 0; i < str.length(); i++) {
      if (!Character.isDigit(str.charAt(i))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Replaces full-width 【】！： with their ASCII forms, deletes 『 and 』, then trims; for example,
   * "【Tip】：Go！" becomes "[Tip]:Go!".
   */
  public static String cleanTitle(String title) {
    String reformedTitle = title.replaceAll("【", "[");
    reformedTitle = reformedTitle.replaceAll("】", "]");
    reformedTitle = reformedTitle.replaceAll("！", "!");
    reformedTitle = reformedTitle.replaceAll("：", ":");
    return Pattern.compile("[『』]").matcher(reformedTitle).replaceAll("").trim();
  }
}
