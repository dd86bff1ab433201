/*
 * Static helpers that convert colors between int and hex-string forms and build drawables, state
 * lists and status bar settings from them. Many read the active skin through
 * MXThemeSkinPreferenceUtil, mostly the "group-3" color and the titlebar style, and turn the
 * stored hex text into a color by prefixing "#" and passing it to Color.parseColor. The string
 * helpers colorIntToHexString and changeColorAlpha feed addNormalBtnStateDrawable, while
 * isWhiteColor and isWhiteHeaderBg decide between a fixed and a computed pressed color and between
 * dark and default status bar icons. The class holds no fields, so calls need no particular order.
 */
package com.welbefen.kit.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.ui.widget.skin.base.ThemeGroup;

import java.util.regex.Pattern;

public class ThemeUtils {
    /**
     * 将shape文件的颜色修改为指定颜色资源的颜色（不做mutate）
     *
     * @param context
     * @param drawableId
     * @param colorRes   颜色资源id
     * @return
     */
    public static GradientDrawable changeCircleShapeDrawableColor(Context context, int drawableId, @ColorRes int colorRes) {
        // Without mutate(), setColor changes the constant state shared with other drawables loaded
        // from the same resource, so they may show the new color too; the cast throws
        // ClassCastException if the resource is not a shape.
        Drawable drawable = context.getResources().getDrawable(drawableId);
        GradientDrawable gradientDrawable = (GradientDrawable) drawable;
        if (gradientDrawable != null) {
            gradientDrawable.setColor(context.getResources().getColor(colorRes));
            return gradientDrawable;
        }
        return null;
    }

    /**
     * 根据色值修改shape文件颜色
     *
     * @param context
     * @param drawableId
     * @param strColor   colorString
     * @return
     */
    public static GradientDrawable changeCircleShapeDrawableColor(Context context, int drawableId, String strColor) {
        Drawable drawable = context.getResources().getDrawable(drawableId);
        // mutate() gives this drawable its own state, so the color set below does not reach other
        // drawables from the same resource; Color.parseColor throws IllegalArgumentException for a
        // string it cannot read.
        GradientDrawable gradientDrawable = (GradientDrawable) drawable.mutate();
        if (gradientDrawable != null) {
            gradientDrawable.setColor(Color.parseColor(strColor));
            return gradientDrawable;
        }
        return null;
    }

    /**
     * 获取修改透明度后的主题颜色值
     */
    public static String changeColorAlpha(String srcColor, float srcAlpha) {
        float alpha = srcAlpha;
        // Strips '#', drops the alpha byte of an 8-digit value, then prefixes the new alpha as 255
        // * srcAlpha truncated to an int in hex. Example: ("#FF3366CC", 0.5f) gives 127, so the
        // result is "#7f3366CC"; a 6-digit input just gets the alpha in front.
        srcColor = srcColor.replace("#", "");
        if (!TextUtils.isEmpty(srcColor) && srcColor.length() == 8) {
            srcColor = srcColor.substring(2, srcColor.length());
        }

        srcColor = "#" + Integer.toHexString((int) (255 * alpha)) + srcColor;
        return srcColor;
    }

    //校验是否是16进制的颜色值
    public static boolean checkColorRegular(String hexColor) {
        // Accepts exactly six hex digits with no '#': "3366cc" passes, while "#3366cc" (length 7)
        // or an 8-digit ARGB value returns false before the regex runs.
        if (!TextUtils.isEmpty(hexColor) && hexColor.length() == 6) {
            return Pattern.matches("^[A-Fa-f0-9]+$", hexColor);
        }
        return false;
    }

    /**
     * unit32形式的转字符串
     *
     * @param color 颜色值
     * @return 形如#AARRGGBB的字符串
     */
    public static String colorIntToColorString(@ColorInt int color) {
        // %08X prints the int as unsigned uppercase hex including the alpha byte, so 0xFF3366CC
        // gives "#FF3366CC" rather than a negative number.
        return String.format("#%08X", color);
    }

    /**
     * unit32形式的转字符串无透明度
     */
    public static String colorIntToHexString(@ColorInt int color) {
        // Drops the alpha byte and always gives six lowercase digits, whatever the alpha. For
        // example, 0xFF3366CC gives "3366cc".
        return String.format("%06x", color & 0xFFFFFF);
    }

    /**
     * 获取具体的颜色值（带#，去除透明度）
     *
     * @param context
     * @param colorId
     */
    public static String colorToHexString(Context context, @ColorRes int colorId) {
        // Any 8-digit hex result loses its first two digits whatever the alpha is. Example:
        // 0x803366CC gives "803366cc", returned as "#3366cc".
        String hexStringValue = Integer.toHexString(context.getResources().getColor(colorId));
        if (!TextUtils.isEmpty(hexStringValue) && hexStringValue.length() == 8) {
            hexStringValue = hexStringValue.substring(2, hexStringValue.length());
        }

        return "#" + hexStringValue;
    }

    /**
     * 获取具体的颜色值（不带#，去除透明度）
     *
     * @param colorId 颜色资源id
     * @return 颜色的16进制字符串
     */
    public static String colorToHexStringValue(Context context, @ColorRes int colorId) {
        String hexStringValue = Integer.toHexString(context.getResources().getColor(colorId));
        if (!TextUtils.isEmpty(hexStringValue) && hexStringValue.length() == 8) {
            hexStringValue = hexStringValue.substring(2, hexStringValue.length());
        }

        return hexStringValue;
    }

    /**
     * @param drawableId
     * @return 使用主题色着色后的drawable
     */
    public static Drawable getThemeColorDrawable(Context context, int drawableId) {
        // mutate() keeps the tint off other drawables from this resource; SRC_IN keeps the
        // drawable's alpha shape and paints every visible pixel in the theme color.
        Drawable drawable = context.getResources().getDrawable(drawableId).mutate();
        drawable.setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(context), PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    public static int currentColor(Context context) {
        // The stored current theme color string is parsed as-is, so it must be in a form
        // Color.parseColor accepts or an IllegalArgumentException is thrown.
        return Color.parseColor(MXThemeSkinPreferenceUtil.getCurrentThemeColor(context));
    }

    /**
     * 根据顶栏样式创建点击时变色、平时透明的背景
     *
     * @param context
     * @return
     */
    public static StateListDrawable createStateDrawable(Context context) {
        StateListDrawable drawable = new StateListDrawable();

        // 白色顶栏使用固定的点击颜色，其他样式的点击颜色根据顶栏背景颜色值进行变化
        int titlebarStyle = MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(context);
        final String currentColor = getThemeGroupColorString(context, "group-3");
        String pressedColor;
        if (isWhiteHeaderBg(context, titlebarStyle)) {
            int color = ContextCompat.getColor(context, R.color.mx_common_press_bg_color_for_white_style);
            // Integer.toHexString keeps the resource color's alpha as leading digits, so an ARGB
            // resource such as 0x1A000000 becomes "#1a000000".
            String colorString = Integer.toHexString(color);
            pressedColor = "#" + colorString;
        } else {
            @SuppressWarnings("ResourceType")
            int color = Color.parseColor(currentColor);
            // The pressed color is the header color shifted in HSV, saturation up 0.1 and
            // brightness down 0.1, giving a slightly deeper, darker shade; HSVToColor returns an
            // opaque color, so toHexString yields eight digits starting with "ff".
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            // hsv  调整颜色的饱和度（hsv[1]）和明度（hsv[2]）
            hsv[1] = hsv[1] + 0.1f;
            hsv[2] = hsv[2] - 0.1f;
            color = Color.HSVToColor(hsv);

            String colorString = Integer.toHexString(color);
            pressedColor = "#" + colorString;
        }


        // StateListDrawable uses the first entry whose states match, so the pressed entry must
        // come first; the not-pressed and wildcard entries both give a transparent background.
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor(pressedColor)));
        drawable.addState(new int[]{-android.R.attr.state_pressed}, new ColorDrawable(Color.TRANSPARENT));
        drawable.addState(StateSet.WILD_CARD, new ColorDrawable(Color.TRANSPARENT));
        //StateSet.WILD_CARD 表示默认状态
        return drawable;
    }

    /**
     * 判断是否是白色的
     */
    public static boolean isWhiteColor(String colorHexCode) {
        // Null or empty gives false; '#' is removed and case ignored, so "#FFFFFF" and "ffffffff"
        // match, but "#FFFFFFFE" or any alpha other than ff does not.
        if (TextUtils.isEmpty(colorHexCode)) {
            return false;
        }
        if (colorHexCode.contains("#")) {
            colorHexCode = colorHexCode.replace("#", "");
        }
        return (TextUtils.equals("ffffff", colorHexCode.toLowerCase()) || TextUtils.equals("ffffffff", colorHexCode.toLowerCase()));
    }

    /**
     * 顶栏背景是否是白色
     *
     * @param context
     * @param titlebarStyle (MXThemeSkinPreferenceUtil.getThemeTitlebarStyle 获取到的值)
     */
    private static boolean isWhiteHeaderBg(Context context, int titlebarStyle) {
        // Titlebar style 2 counts as white whatever the skin colors are; style 0 depends on the
        // group-3 color; every other style is treated as non-white.
        if (titlebarStyle == 2) {
            return true;
        }
        // titlebarStyle 为0 且顶栏背景色是白色
        if (titlebarStyle == 0) {
            return isWhiteColor(getThemeGroupColorString(context, "group-3"));
        }
        return false;
    }

    public static String getColorString(Context context, @ColorRes int colorId) {
        // Unlike colorToHexString, the alpha is removed only when it is ff. Example: 0xFF3366CC
        // gives "3366cc", while 0x803366CC stays "803366cc".
        String hexStringValue = Integer.toHexString(ContextCompat.getColor(context, colorId));
        if (hexStringValue.length() == 8) {
            String alphaValue = hexStringValue.substring(0, 2).toLowerCase();
            if (TextUtils.equals("ff",alphaValue)) {
                return hexStringValue.substring(2, hexStringValue.length());
            }
        }
        return hexStringValue;
    }

    /**
     * 获取具体的颜色值，透明度为ff时去除透明度，返回带#的hex code
     */
    public static String getFullColorString(Context context, @ColorRes int colorId) {
        return "#" + getColorString(context,colorId);
    }

    /**
     * @param mainColor 正常状态的颜色
     * @param radius    圆角半径
     * @return 按下时为半透明主色的圆角背景
     */
    public static StateListDrawable addNormalBtnStateDrawable(@ColorInt int mainColor, float radius) {
        // colorIntToHexString drops mainColor's alpha, then changeColorAlpha prefixes "7f" (255 *
        // 0.5 truncated), so 0xFF3366CC presses to "#7f3366cc" whatever alpha mainColor had.
        String reallyColor = colorIntToHexString(mainColor);
        String pressedColor = changeColorAlpha(reallyColor, 0.5f);

        StateListDrawable drawable = new StateListDrawable();
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setColor(mainColor);
        normalDrawable.setCornerRadius(radius);

        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setColor(Color.parseColor(pressedColor));
        pressedDrawable.setCornerRadius(radius);


        // Pressed is listed first because the first matching entry wins; the empty state set
        // matches any state and serves as the fallback.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        drawable.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);
        drawable.addState(new int[]{}, normalDrawable);
        return drawable;
    }

    /**
     * @param oppositeGroupId    上下文
     * @param iconUncheckedColor 默认状态
     * @param pressedRes         指定状态时的drawable
     * @param stateResPositive   状态属性
     * @return
     */
    public static StateListDrawable addStateDrawable(Context oppositeGroupId, Drawable iconUncheckedColor, Drawable pressedRes, int stateResPositive) {
        // A view in the stateResPositive state shows pressedRes; the wildcard entry makes
        // iconUncheckedColor the drawable for every other state.
        StateListDrawable iconBgStateDrawable = new StateListDrawable();
        iconBgStateDrawable.addState(new int[]{stateResPositive}, pressedRes);

        iconBgStateDrawable.addState(StateSet.WILD_CARD, iconUncheckedColor);
        return iconBgStateDrawable;
    }

    /**
     * @param context    上下文
     * @param normalRes  默认状态，-1表示无
     * @param pressedRes 按下状态，-1表示无
     */
    public static StateListDrawable addStateDrawableForNewMessage(Context context, int normalRes, int pressedRes) {
        StateListDrawable iconBgStateDrawable = new StateListDrawable();
        // -1 becomes a null drawable for that state, so the view draws nothing there.
        Drawable normalDrawableRes = normalRes != -1 ? context.getResources().getDrawable(normalRes) : null;
        Drawable pressDrawableRes = pressedRes != -1 ? context.getResources().getDrawable(pressedRes) : null;


        // Pressed states match the first entry; unpressed states match either the not-focused or
        // the focused entry, both giving the normal drawable, so every combination of these two
        // states is covered.
        iconBgStateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressDrawableRes);
        iconBgStateDrawable.addState(new int[]{android.R.attr.state_pressed, -android.R.attr.state_focused}, pressDrawableRes);
        iconBgStateDrawable.addState(new int[]{-android.R.attr.state_pressed, -android.R.attr.state_focused}, normalDrawableRes);
        iconBgStateDrawable.addState(new int[]{android.R.attr.state_focused}, normalDrawableRes);

        return iconBgStateDrawable;
    }

    public static Bitmap changeBitmapColor(Bitmap bitmap, int target) {
        if (bitmap == null) {
            return null;
        }
        // Draws into a new bitmap of the same size and config, leaving the source untouched;
        // SRC_IN keeps each source pixel's alpha and replaces its color with target, so a black
        // icon on transparency becomes a target-colored icon.
        Bitmap afterBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(afterBitmap);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(target, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return afterBitmap;
    }

    /**
     * 创建一个透明填充、1dp描边的圆角shape
     *
     * @param context
     * @param backgroudColor 描边颜色
     * @param radius         圆角半径（dp）
     * @return
     */
    public static GradientDrawable getGradientDrawableByColorIntRadius(Context context, @ColorInt int backgroudColor, float radius) {
        GradientDrawable gradientDrawableNormal = new GradientDrawable();
        // The transparent fill leaves only the stroke visible; the 1 dp stroke width and the dp
        // radius both go through WindowUtils.dip2px.
        gradientDrawableNormal.setColor(Color.TRANSPARENT);
        gradientDrawableNormal.mutate();
        gradientDrawableNormal.setStroke(WindowUtils.dip2px(context, 1), backgroudColor);
        gradientDrawableNormal.setCornerRadius(WindowUtils.dip2px(context, radius));

        return gradientDrawableNormal;
    }

    /**
     * 同上，颜色以资源id传入
     *
     * @param context
     * @param backgroudColor 描边颜色资源id
     * @param radius         圆角半径（dp）
     * @return
     */
    public static GradientDrawable getGradientDrawableByColorResRadius(Context context, @ColorRes int backgroudColor, float radius) {
        return getGradientDrawableByColorIntRadius(context, ContextCompat.getColor(context, backgroudColor), radius);
    }

    /**
     * 根据当前色值返回按下的色值：透明度降为原来的90%
     */
    public static @ColorInt
    int getPressedColorFromNormalColor(@ColorInt int normalColor) {
        // In "#AARRGGBB", characters 1 to 2 are the alpha byte, so stRed holds the alpha and the
        // rest is RRGGBB. Example: 0xFF3366CC gives 255 * 0.9 = 229 = "e5", so the result is
        // "#e53366CC". The scaled alpha is zero-padded to two hex digits.
        String userIdHexString = colorIntToColorString(normalColor);
        String stRed = userIdHexString.substring(1, 3);
        String strBlueGreenAndAlpha = userIdHexString.substring(3);
        // An alpha of 0 stays 0, and the cast truncates rather than rounds.
        int nValue = Integer.parseInt(stRed, 16);
        nValue = (int) (nValue * 0.9);
        return Color.parseColor("#"+(String.format("%02x", nValue) + strBlueGreenAndAlpha));
    }

    public static int getThemeGroupColorInteger(Context context, @ThemeGroup.Group String group) {
        // The stored group color carries no '#', so one is prepended; Color.parseColor throws
        // IllegalArgumentException unless the result is a 6- or 8-digit hex color.
        return Color.parseColor("#" + MXThemeSkinPreferenceUtil.getThemeGroupColor(context, group));
    }

    public static String getThemeGroupColorString(Context context, @ThemeGroup.Group String group) {
        return "#" + MXThemeSkinPreferenceUtil.getThemeGroupColor(context, group);
    }

    /**
     * 设置状态栏颜色并使用深色状态栏图标
     */
    private static void handleStatusBar(Activity activity, @ColorRes int colorId) {
        Window window = activity.getWindow();
        // setStatusBarColor takes effect only with the translucent flag cleared and system bar
        // backgrounds drawn, hence both flag changes first; setSystemUiVisibility then replaces
        // every visibility flag on the decor view with the light-status-bar one, which gives dark
        // icons.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(activity.getResources().getColor(colorId));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void handleStatusBarColor(Activity activity, @ColorInt int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Unlike handleStatusBar, system UI visibility is left untouched, so the icons keep
        // whatever light or dark mode was set before.
        window.setStatusBarColor(color);
    }

    /**
     * 根据换肤配置设置状态栏颜色，白色顶栏时使用深色状态栏图标
     */
    public static void handleStatusBarColorByRemoteTheme(Activity activity) {
        // With the remote skin, a non-white group-3 color colors the bar and a white one gives a
        // transparent bar with dark icons; otherwise titlebar styles 0 and 2 get a white bar with
        // dark icons and any other style the current theme color.
        if (MXThemeSkinPreferenceUtil.getManagerChangeSkin(activity)) {
            String groupColor = MXThemeSkinPreferenceUtil.getThemeGroupColor(activity, "group-3");
            // The white test trims and lowercases the raw value, which has no '#', following the
            // same rule as isWhiteColor; "#" is added back before parsing.
            if (!TextUtils.equals("ffffff", groupColor.trim().toLowerCase())
                    && !TextUtils.equals("ffffffff", groupColor.trim().toLowerCase())) {
                handleStatusBarColor(activity, Color.parseColor("#".concat(groupColor)));
            } else {
                handleStatusBar(activity, R.color.mx_transparent);
            }
        } else if (MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(activity) != 2
                && MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(activity) != 0) {
            handleStatusBarColor(activity, currentColor(activity));
        } else {
            handleStatusBar(activity, R.color.mx_white);
        }
    }

    public static StateListDrawable addLoginEditTextBgDrawable(Context context, Drawable normalDrawable, Drawable focusedDrawable, int state) {
        StateListDrawable states = new StateListDrawable();
        // The color filter is set on the caller's drawable object, not a mutated copy, so that
        // object stays tinted with the theme color after this call.
        focusedDrawable.setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(context), PorterDuff.Mode.SRC_IN);
        // Entries are tried in order: while the window lacks focus the normal drawable wins even
        // for a focused field, then enabled and focused shows the tinted drawable, and the
        // remaining entries down to the empty set fall back to normal.
        states.addState(new int[]{-android.R.attr.state_window_focused, android.R.attr.state_enabled}, normalDrawable);
        states.addState(new int[]{-android.R.attr.state_window_focused, -android.R.attr.state_enabled}, normalDrawable);
        states.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, focusedDrawable);
        states.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
        states.addState(new int[]{android.R.attr.state_focused}, normalDrawable);
        states.addState(new int[]{}, normalDrawable);

        return states;
    }
}
