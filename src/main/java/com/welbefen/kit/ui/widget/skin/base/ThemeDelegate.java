/*
 * Reads a view's theme settings from its XML attributes and turns the current theme group's color
 * into backgrounds, tints, text colors and state drawables. The constructor reads the theme group
 * first (an integer attribute mapped to a group name), then the support flag and then four state
 * resource ids. Later calls look up the group's stored color string through
 * MXThemeSkinPreferenceUtil and parse it, falling back to white. The base views each hold one
 * instance and check isSupportTheme before refreshing. Many helpers build StateListDrawable or
 * ColorStateList objects that match entries first to last, so the order of addState calls decides
 * what each state shows.
 */
package com.welbefen.kit.ui.widget.skin.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.assist.ThemeSkinHelper;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.ThemeUtils;

/**
 * 主题控件的代理类
 *
 * @see MXThemeBaseTextView
 */
public class ThemeDelegate {

  /**
   * Starts from the MXIsSupportTheme attribute, which is true when absent. setIsSupportTheme can
   * overwrite it, and the base views skip innerRefreshTheme while it is false.
   */
  private boolean mIsSupportTheme; //是否支持主题
  private Context mContext;
  /**
   * A group name such as "group-3", or "default". setThemeGroup may replace it only while it is
   * still "default".
   */
  @ThemeGroup.Group
  private String mThemeGroup; //组信息
  /**
   * Kept after construction so getIsSupportLocalTheme can read attributes later. It is null for
   * views built in code, and then every attribute lookup falls back to its default.
   */
  private AttributeSet mAttrs;

  /**
   * These four are resource ids read once from MXThemeAttribute; 0 means the attribute was not
   * set.
   */
  private int mStateCheckedRes; //check 状态
  private int mStatePressedRes; //pressed状态
  private int mStateSelectedRes; //select的状态
  private int mStateNormalRes; //正常的状态

  /**
   * mContext and mAttrs must be assigned before the three readers below run, and mThemeGroup is
   * filled in first.
   */
  public ThemeDelegate(Context context, @Nullable AttributeSet attrs) {
    mContext = context;
    mAttrs = attrs;
    mThemeGroup = getThemeGroupFromAttributes();
    mIsSupportTheme = getIsSupportTheme();
    initStateAttributes();
  }

  /**
   * Expects a hex string of at least 8 characters. The first two characters are skipped,
   * characters 2-3 are red, 4-5 are green and the rest is blue. Each channel is raised by 30, 50
   * and 70 and capped at 255, and the result is opaque. For example, "ff102030" gives 16+30=46,
   * 32+50=82 and 48+70=118, while a red of f0 gives 240+30=270, clamped to 255. A shorter or
   * non-hex string throws.
   */
  public int translateLight(String color) {
    String redstr = color.substring(2, 4);
    String bluestr = color.substring(6);
    String greenstr = color.substring(4, 6);
    int red = Integer.parseInt(redstr, 16);
    int green = Integer.parseInt(greenstr, 16);
    int blue = Integer.parseInt(bluestr, 16);

    red = red + 30;
    green = green + 50;
    blue = blue + 70;
    if (red > 255) {
      red = 255;
    }
    if (green > 255) {
      green = 255;
    }
    if (blue > 255) {
      blue = 255;
    }
    return Color.rgb(red, green, blue);
  }

  /**
   * 根据配置文件查询View是否支持主题换肤,不支持，则不可以换肤
   */
  private boolean getIsSupportTheme() {
    // Defaults to true, so a view with no attributes, or without MXIsSupportTheme, takes part in
    // theming.
    boolean isSupport = true;
    if (mAttrs != null) {
      TypedArray typedArray = mContext.obtainStyledAttributes(mAttrs,
          R.styleable.ThemeSupport);
      isSupport = typedArray.getBoolean(R.styleable.ThemeSupport_MXIsSupportTheme, true);
      // recycle hands the TypedArray back to the framework, so it must not be read afterwards.
      typedArray.recycle();
    }
    return isSupport;
  }

  /**
   * 根据配置文件查询View是否支持本地主题，默认支持
   */
  public boolean getIsSupportLocalTheme() {
    // Reads MXLocalThemeSupport from the stored attributes on every call rather than caching it at
    // construction.
    boolean isSupport = true;
    if (mAttrs != null) {
      TypedArray typedArray = mContext.obtainStyledAttributes(mAttrs,
          R.styleable.ThemeSupport);
      isSupport = typedArray.getBoolean(R.styleable.ThemeSupport_MXLocalThemeSupport, true);
      typedArray.recycle();
    }
    return isSupport;
  }

  /**
   * 根据属性值获取主题组
   */
  @ThemeGroup.Group
  private String getThemeGroupByAttributeValue(int attribute) {
    // Values 1 to 8 map to "group-1" through "group-8". Anything else yields "default", including
    // the 0 that getThemeGroupFromAttributes uses when the attribute is missing. For example, 3
    // gives "group-3" and 9 gives "default".
    @ThemeGroup.Group
    String themeGroup = "default";
    switch (attribute) {
      case 1:
        themeGroup = "group-1";
        break;
      case 2:
        themeGroup = "group-2";
        break;
      case 3:
        themeGroup = "group-3";
        break;
      case 4:
        themeGroup = "group-4";
        break;
      case 5:
        themeGroup = "group-5";
        break;
      case 6:
        themeGroup = "group-6";
        break;
      case 7:
        themeGroup = "group-7";
        break;
      case 8:
        themeGroup = "group-8";
        break;
      default:
        themeGroup = "default";
        break;
    }
    return themeGroup;
  }


  private String getThemeGroupColor(@ThemeGroup.Group String groupName) {
    // The callers here treat the result as hex digits without a leading "#" and prepend it
    // themselves.
    return MXThemeSkinPreferenceUtil.getThemeGroupColor(mContext, groupName);
  }

  private void initStateAttributes() {
    // Called from the constructor whatever mAttrs holds. A state attribute that is not set leaves
    // its id at 0, and the getters below report that value unchanged.
    TypedArray array = mContext.obtainStyledAttributes(mAttrs, R.styleable.MXThemeAttribute);
    mStateCheckedRes = array.getResourceId(R.styleable.MXThemeAttribute_MXStateChecked, 0);
    mStatePressedRes = array.getResourceId(R.styleable.MXThemeAttribute_MXStatePressed, 0);
    mStateSelectedRes = array.getResourceId(R.styleable.MXThemeAttribute_MXStateSelected, 0);
    mStateNormalRes = array.getResourceId(R.styleable.MXThemeAttribute_MXStateNormal, 0);
    array.recycle();
  }

  @SuppressLint("NewApi")
  public void setPressedTranslucenceBackground(View view) {
    // The pressed state shows the mx_translucence color, and every other state is transparent.
    setPressedBackground(view, Color.TRANSPARENT);
  }

  /**
   * The first matching state wins: selected text is white, on the selectColor fill that
   * getSelectedStateDrawable gives the selected state, and the empty set catches everything else
   * as selectColor.
   */
  public ColorStateList getSelectedColorList(Context context, @ColorInt int selectColor) {
    int column = ContextCompat.getColor(context, R.color.mx_white);
    int[] colors = {column, selectColor};
    int[][] states = new int[2][];
    states[0] = new int[]{
        android.R.attr.state_selected
    };
    states[1] = new int[]{
    };
    return new ColorStateList(states, colors);
  }

  public static StateListDrawable getBtnStateForWhiteBgDrawable(Context context) {
    StateListDrawable bg = new StateListDrawable();
    ColorDrawable normal = new ColorDrawable(Color.TRANSPARENT);
    // The color resource is turned into a hex string and parsed back into a ColorDrawable. Only
    // the pressed state shows it; not pressed and the empty catch-all stay transparent.
    String colorS = "#" + Integer.toHexString(context.getResources().getColor(R.color.mx_common_press_bg_color_for_white_style));
    ColorDrawable up = new ColorDrawable(Color.parseColor(colorS));

    bg.addState(new int[]{
        android.R.attr.state_pressed
    }, up);
    bg.addState(new int[]{
        -android.R.attr.state_pressed
    }, normal);
    bg.addState(new int[]{
    }, normal);
    return bg;
  }


  /**
   * Works in HSV: saturation rises by 0.1 and value falls by 0.1. For example, S=0.5 and V=0.8
   * become S=0.6 and V=0.7. HSVToColor gives an opaque color, so the returned "#" + toHexString
   * string has 8 digits, starting with ff.
   */
  public String getDarkerColorS(String color) {
    int c = Color.parseColor(color);
    float[] hsv = new float[3];
    Color.colorToHSV(c, hsv);
    float saturation = hsv[1];
    saturation += 0.1f;
    hsv[1] = saturation;
    hsv[2] -= 0.1f;
    return "#" + Integer.toHexString(Color.HSVToColor(hsv));
  }

  public void setBackgroundColorFilter(View view, @ColorInt int color) {
    // mutate gives this view its own copy of the background, so other users of the same drawable
    // keep their color. SRC_IN keeps the drawable's shape and alpha but replaces its color. A view
    // without a background is left as is.
    Drawable background = view.getBackground();
    if (background != null) {
      background.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
  }

  /**
   * The unpressed color is the current theme group's color, or white when that color is missing or
   * has the wrong length.
   */
  public void setNormalColorPressedTranslucenceBg(View view) {
    //被按下透明度变低
    setPressedBackground(view, getThemeGroupColorInt());
  }

  @SuppressLint("NewApi")
  private void setPressedBackground(View view, @ColorInt int normalColor) {
    //被按下透明度变低
    int pressedColor = ContextCompat.getColor(view.getContext(), R.color.mx_translucence);
    // Replaces any existing background with flat ColorDrawables that fill the view's bounds
    // without corners.
    Drawable addThemeStateDrawable = addThemeStateDrawable(pressedColor, normalColor);
    view.setBackground(addThemeStateDrawable);
  }

  @SuppressLint("NewApi")
  public void setBackgroundColorFromThemeGroupIsWhite(View view, @ColorInt int defColor) {
    // When the group color is white or unset, the caller's defColor is applied; otherwise the
    // group color is.
    if (judgeIsWhiteColorByThemeGroup(mThemeGroup)) {
      view.setBackgroundColor(defColor);
    } else {
      setBackgroundColor(view);
    }
  }

  @SuppressLint("NewApi")
  public void setBackgroundColor(View view) {
    view.setBackgroundColor(getThemeGroupColorInt());
  }

  @SuppressLint("NewApi")
  public void setDisabledGrayPressedTranslucenceBackground(View view, @ColorInt int color, float corner, int strokeColor, float strokeWidth, @ColorInt int disabledColor) {
    // The pressed fill is the normal color at alpha 0.5, and the disabled look carries the stroke;
    // addStateDrawable decides which state wins.
    Drawable stateDrawable = getPressedEnabledStateDrawable(corner, color, disabledColor, strokeColor, strokeWidth, 0.5F);
    view.setBackground(stateDrawable);
  }

  /**
   * Builds three rounded GradientDrawables with one shared corner radius: the normal fill, the
   * same color with its alpha replaced (used for pressed and selected), and a disabled fill with a
   * stroke. The alpha change works on a hex string, so normalColor goes through
   * colorIntToHexString and is parsed back.
   */
  public StateListDrawable getPressedEnabledStateDrawable(float corner, @ColorInt int normalColor, @ColorInt int disabledColor, int disabledStrokeColor, float strokeWidth, float alpha) {
    Drawable normalDrawable = makeDrawableByColorAndRadius(normalColor, corner);
    Drawable pressedDrawable = makeDrawableByColorAndRadius(Color.parseColor(ThemeUtils.changeColorAlpha(ThemeUtils.colorIntToHexString(normalColor), alpha)), corner);
    Drawable enabledDrawable = makeDrawableByColorAndRadius(disabledColor, disabledStrokeColor, strokeWidth, corner);
    return addStateDrawable(normalDrawable, pressedDrawable, enabledDrawable);
  }

  /**
   * The base color always comes from "group-3", not from this view's group. bgType 2 uses the
   * white-style press color outright. bgType 0 uses that color only when group-3 is white, and
   * otherwise darkens group-3. Any other bgType darkens group-3. Only the pressed state is
   * colored; unpressed and the empty fallback stay transparent.
   */
  public StateListDrawable getButtonPressedStateDrawable(Context context, int bgType) {
    String color = ThemeUtils.getThemeGroupColorString(context, "group-3");

    String darkerColor = color;
    StateListDrawable bg = new StateListDrawable();
    ColorDrawable normal = new ColorDrawable(Color.TRANSPARENT);


    if (bgType == 2) {
      darkerColor = "#" + Integer.toHexString(context.getResources().getColor(R.color.mx_common_press_bg_color_for_white_style));
    } else if (bgType == 0) {
      if (ThemeUtils.isWhiteColor(color)) {
        darkerColor = "#" + Integer.toHexString(context.getResources().getColor(R.color.mx_common_press_bg_color_for_white_style));
      } else {
        darkerColor = getDarkerColorS(color);
      }
    } else {
      darkerColor = getDarkerColorS(color);
    }
    ColorDrawable up = new ColorDrawable(Color.parseColor(darkerColor));
    bg.addState(new int[]{
        android.R.attr.state_pressed
    }, up);
    bg.addState(new int[]{
        -android.R.attr.state_pressed
    }, normal);
    bg.addState(new int[]{
    }, normal);
    return bg;
  }

  /**
   * The int cast truncates strokeWidth to whole pixels, so 1.7 becomes 1.
   */
  private Drawable makeDrawableByColorAndRadius(@ColorInt int fillColor, @ColorInt int strokeColor, float strokeWidth, float corner) {
    GradientDrawable colorDrawable = new GradientDrawable();
    colorDrawable.setColor(fillColor);
    colorDrawable.setStroke((int) strokeWidth, strokeColor);
    colorDrawable.setCornerRadius(corner);
    return colorDrawable;
  }

  private Drawable makeDrawableByColorAndRadius(@ColorInt int fillColor, float corner) {
    GradientDrawable colorDrawable = new GradientDrawable();
    colorDrawable.setColor(fillColor);
    colorDrawable.setCornerRadius(corner);
    return colorDrawable;
  }

  /**
   * StateListDrawable takes the first entry whose states all match, so order decides the result.
   * Pressed and then selected both show selected, and enabled or focused shows normal. The empty
   * set comes last and catches the rest, such as a disabled view that is neither pressed nor
   * selected, which shows noneDraawable. A pressed or selected view never shows normal, even
   * though it is also enabled.
   */
  public StateListDrawable addStateDrawable(Drawable normal, Drawable selected, Drawable noneDraawable) {
    StateListDrawable bg = new StateListDrawable();
    bg.addState(new int[]{
        android.R.attr.state_pressed
    }, selected);
    bg.addState(new int[]{
        android.R.attr.state_selected
    }, selected);
    bg.addState(new int[]{
        android.R.attr.state_enabled
    }, normal);
    bg.addState(new int[]{
        android.R.attr.state_focused
    }, normal);
    bg.addState(new int[]{
    }, noneDraawable);
    return bg;
  }

  /**
   * Pressed shows selectColor, and every other state shows normalColor.
   */
  public StateListDrawable addThemeStateDrawable(@ColorInt int selectColor, @ColorInt int normalColor) {
    StateListDrawable bg = new StateListDrawable();
    ColorDrawable normal = new ColorDrawable(normalColor);
    ColorDrawable up = new ColorDrawable(selectColor);
    bg.addState(new int[]{
        android.R.attr.state_pressed
    }, up);
    bg.addState(new int[]{
        -android.R.attr.state_pressed
    }, normal);
    bg.addState(new int[]{
    }, normal);
    return bg;
  }

  /**
   * textView字体颜色与图标颜色相同
   */
  public void setTextViewTextCompoundDrawableColor(TextView textView, @ColorInt int textColor) {
    textView.setTextColor(textColor);
    // Tints the start, top, end and bottom icons with SRC_IN in the same color as the text.
    setTextViewCompoundDrawableColor(textView, textColor);
  }

  public void setTextViewTextCompoundDrawableColor(TextView textView) {
    // Uses the current theme group color, or white when that color is unavailable.
    setTextViewTextCompoundDrawableColor(textView, getThemeGroupColorInt());
  }

  /**
   * getCompoundDrawablesRelative needs API 17 and returns start, top, end and bottom; positions
   * without a drawable come back null and are skipped.
   */
  @TargetApi(17)
  public void setTextViewCompoundDrawableRelativeColor(TextView textView, @ColorInt int textColor) {
    Drawable[] drawables = textView.getCompoundDrawablesRelative();
    if (drawables.length > 0) {
      for (Drawable drawable : drawables) {
        if (drawable != null) {
          drawable.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
      }
    }
  }

  /**
   * Unlike the relative variants, this reads the absolute left, top, right and bottom drawables
   * and mutates each before tinting, so the tint stays on this TextView's copies.
   */
  public void setTextViewContentColor(TextView textView, @ColorInt int textColor) {
    textView.setTextColor(textColor);
    Drawable[] drawables = textView.getCompoundDrawables();
    if (drawables.length > 0) {
      for (Drawable drawable : drawables) {
        if (drawable != null) {
          drawable.mutate().setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
      }
    }
  }

  /**
   * Does the same work as setTextViewCompoundDrawableRelativeColor;
   * setTextViewTextCompoundDrawableColor relies on it.
   */
  public void setTextViewCompoundDrawableColor(TextView textView, @ColorInt int textColor) {
    Drawable[] drawables = textView.getCompoundDrawablesRelative();
    if (drawables.length > 0) {
      for (Drawable drawable : drawables) {
        if (drawable != null) {
          drawable.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
      }
    }
  }

  public void setTextViewContentColor(TextView textView) {
    // Colors both the text and the absolute compound drawables with the theme group color.
    setTextViewContentColor(textView, getThemeGroupColorInt());
  }

  public void setTextColorFromThemeGroupColor(TextView textView) {
    textView.setTextColor(getThemeGroupColorInt());
  }


  /**
   * The text and the border share strokeColor, the fill is transparent, and corner is given in dp.
   */
  public void setTextStrokeBackground(TextView textView, @ColorInt int strokeColor, float corner) {
    textView.setTextColor(strokeColor);
    GradientDrawable gradientDrawable = getGradientDrawableByColorIntRadius(textView.getContext(), strokeColor, corner);
    textView.setBackground(gradientDrawable);
  }

  //1dp边框
  public GradientDrawable getGradientDrawableByColorIntRadius(Context context, @ColorInt int strokeColor, float corner) {
    GradientDrawable gradientDrawable = new GradientDrawable();
    gradientDrawable.setColor(Color.TRANSPARENT); //填充色
    gradientDrawable.mutate();

    // The 1dp stroke width and the corner are both converted to pixels with WindowUtils.dip2px, so
    // a corner of 4 is a 4dp radius on any density.
    gradientDrawable.setStroke(WindowUtils.dip2px(context, 1.0f), strokeColor);

    gradientDrawable.setCornerRadius(WindowUtils.dip2px(context, corner)); //设置圆角
    return gradientDrawable;
  }

  /**
   * colors must hold two entries: index 0 for selected and index 1 for not selected. Every state
   * is one or the other, so no further fallback is needed.
   */
  public ColorStateList getSelectedColorStateList(@ColorInt int[] colors) {
    int[][] states = new int[2][];
    states[0] = new int[]{
        android.R.attr.state_selected
    };
    states[1] = new int[]{
            -android.R.attr.state_selected
    };
    return new ColorStateList(states, colors);
  }

  //可用和不可用
  public ColorStateList getSelectedColorStateList2(@ColorInt int selectColor, int normalColor) {
    // Index 0 (selectColor) applies while enabled and index 1 (normalColor) while disabled; the
    // selection state plays no part.
    int[] clors = {selectColor, normalColor};
    int[][] states = new int[2][];
    states[0] = new int[]{
        android.R.attr.state_enabled
    };
    states[1] = new int[]{
            -android.R.attr.state_enabled
    };
    return new ColorStateList(states, clors);
  }

  /**
   * @param selectColor 选中颜色
   * @param radius      半径
   */
  public StateListDrawable getSelectedStateDrawable(Context context, @ColorInt int selectColor, float radius) {

    // Selected shows a rounded selectColor fill, and every other state gets a transparent fill
    // with the same radius, given in pixels.
    StateListDrawable stateListDrawable = new StateListDrawable();
    //默认状态：透明填充色
    GradientDrawable normalDrawable = new GradientDrawable();
    normalDrawable.setColor(ContextCompat.getColor(context, R.color.mx_transparent)); //填充色
    normalDrawable.setCornerRadius(radius);

    //选中状态的填充色
    GradientDrawable pressedDrawable = new GradientDrawable();
    pressedDrawable.setColor(selectColor);
    pressedDrawable.setCornerRadius(radius);

    //selected Drawable
    stateListDrawable.addState(new int[]{android.R.attr.state_selected},
        pressedDrawable);
    //normal Drawable
    stateListDrawable.addState(new int[]{

    }, normalDrawable);
    return stateListDrawable;
  }

  public GradientDrawable getShapeDrawableColor(Context context, @ColorInt int color, @DrawableRes int drawable, float corner) {
    // The resource must be a GradientDrawable, or the cast throws ClassCastException. mutate keeps
    // the stroke and corner changes off other users of the same resource. Unlike
    // getGradientDrawableByColorIntRadius, the stroke is 1 pixel, not 1dp, and corner is in
    // pixels.
    GradientDrawable shapeDrawable = (GradientDrawable) context.getResources().getDrawable(drawable);
    if (shapeDrawable != null) {
      shapeDrawable.mutate();
      shapeDrawable.setStroke(1, color);
      shapeDrawable.setCornerRadius(corner);
    }
    return shapeDrawable;
  }

  public StateListDrawable getStateDrawable(Drawable defaultDrawable, Drawable stateDrawable, int stateValue) {
    // stateValue is one android.R.attr state, or its negation. Matching views show stateDrawable
    // and all others show defaultDrawable; for example, android.R.attr.state_pressed gives a press
    // highlight.
    StateListDrawable stateListDrawable = new StateListDrawable();
    //指定状态的 Drawable
    stateListDrawable.addState(new int[]{stateValue},
        stateDrawable);
    //normal Drawable
    stateListDrawable.addState(new int[]{

    }, defaultDrawable);
    return stateListDrawable;
  }

  public StateListDrawable getCheckBoxStateDrawable(Drawable stateCheckDrawable, Drawable stateUnCheckDrawable) {
    // Checked and unchecked between them cover every state, so no empty fallback entry is added.
    StateListDrawable stateListDrawable = new StateListDrawable();
    //checked Drawable
    stateListDrawable.addState(new int[]{android.R.attr.state_checked},
            stateCheckDrawable);
    //unchecked Drawable
    stateListDrawable.addState(new int[]{
            -android.R.attr.state_checked
    }, stateUnCheckDrawable);

    return stateListDrawable;
  }

  public StateListDrawable getSwitchButtonStateDrawable(Drawable stateCloseDrawable, Drawable stateOpendrawable) {
    // Checked shows stateOpendrawable whether enabled or not, and anything else falls to
    // stateCloseDrawable.
    StateListDrawable stateListDrawable = new StateListDrawable();
    //checked Drawable
    stateListDrawable.addState(new int[]{android.R.attr.state_checked},
            stateOpendrawable);
    //normal Drawable
    stateListDrawable.addState(new int[]{

    }, stateCloseDrawable);
    return stateListDrawable;
  }

  /**
   * 生成开关按钮的状态
   * @param stateUnOpenDrawableOrClose 可用且关闭时
   * @param openUseDrawable 可用且打开时
   * @param stateDisabledDrawable 不可用时
   */
  public StateListDrawable getSwitchButtonStateDrawable(Drawable stateUnOpenDrawableOrClose, Drawable openUseDrawable, Drawable stateDisabledDrawable) {
    // The disabled entries come first, so a disabled switch shows stateDisabledDrawable whether it
    // is checked or not. Enabled and checked shows openUseDrawable, and enabled and unchecked
    // shows the off drawable. The final empty set also maps to the off drawable.
    StateListDrawable stateListDrawable = new StateListDrawable();
    stateListDrawable.addState(new int[]{
            -android.R.attr.state_enabled,
            android.R.attr.state_checked
    }, stateDisabledDrawable);
    stateListDrawable.addState(new int[]{
            -android.R.attr.state_enabled,
            -android.R.attr.state_checked
    }, stateDisabledDrawable);

    //checked Drawable
    stateListDrawable.addState(new int[]{android.R.attr.state_enabled,android.R.attr.state_checked},
            openUseDrawable);
    //normal Drawable
    stateListDrawable.addState(new int[]{
            android.R.attr.state_enabled,
            -android.R.attr.state_checked
    }, stateUnOpenDrawableOrClose);
    stateListDrawable.addState(new int[]{

    }, stateUnOpenDrawableOrClose);
    return stateListDrawable;
  }

  /**
   * Overrides the XML flag. The base views read it on each refreshTheme, so the change applies
   * from the next refresh.
   */
  public void setIsSupportTheme(boolean isSupportTheme) {
    mIsSupportTheme = isSupportTheme;
  }

  public int getStateCheckedRes() {
    return mStateCheckedRes;
  }

  public int getStatePressedRes() {
    return mStatePressedRes;
  }

  public int getStateSelectedRes() {
    return mStateSelectedRes;
  }

  public int getStateNormalRes() {
    return mStateNormalRes;
  }

  public boolean isSupportTheme() {
    return mIsSupportTheme;
  }

  /**
   * 判断主题颜色是否为白色
   */
  public boolean judgeIsWhiteColorByThemeGroup(@ThemeGroup.Group String mThemeGroup) {
    // Looks up the parameter, not the field of the same name. Case and surrounding spaces are
    // ignored, and an empty color counts as white. For example, " FFFFFF " and "ffffffff" are
    // white, but "fffffe" is not.
    String color = getThemeGroupColor(mThemeGroup).trim().toLowerCase();
    boolean isWhiteColor = TextUtils.isEmpty(color) || TextUtils.equals(color, "ffffff") || TextUtils.equals(color, "ffffffff");
    return isWhiteColor;
  }

  /**
   * 是否是默认样式
   */
  public boolean isDefaultStyle() {
    // Style 0 is also the value getColorForTitleBarBg maps to the group-3 color.
    return MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(mContext) == 0;
  }

  public void setThemeGroup(@ThemeGroup.Group String themeGroup) {
    // A group set in XML wins: only a view still in "default" accepts a new group, and once it has
    // changed, further calls do nothing.
    if (TextUtils.equals(mThemeGroup, "default")) {
      mThemeGroup = themeGroup;
    }
  }

  /**
   * @param view 当前控件
   */
  public void setColorFilterByThemeGroupKey(ImageView view) {
    // ImageView.setColorFilter(int) tints the image with SRC_ATOP in the group color.
    view.setColorFilter(getThemeGroupColorInt());
  }

  @ColorInt
  public int getThemeGroupColorInt() {
    return getThemeGroupColorInt(mThemeGroup);
  }

  @ColorInt
  public int getThemeGroupColorInt(@ThemeGroup.Group String themeGroupColor) {
    String color = getThemeGroupColor(themeGroupColor);
    int colorInt = parseColorStringToColorInt(color);
    return colorInt;
  }

  public String getThemeGroupColorString() {
    String themeGroupColor = getThemeGroupColor(mThemeGroup);
    // Returns "#" plus the stored digits, or null when nothing is stored, so callers must handle
    // null.
    return !TextUtils.isEmpty(themeGroupColor) ? "#" + themeGroupColor : null;
  }

  /**
   * 默认0，即default组
   */
  @ThemeGroup.Group
  public String getThemeGroupFromAttributes() {
    String retThemeGroup = "default";
    int themeAttr = 0;
    if (mAttrs != null) {
      TypedArray typedArray = mContext.obtainStyledAttributes(mAttrs,
          R.styleable.ThemeGroup);
      themeAttr = typedArray.getInt(R.styleable.ThemeGroup_themeGroup, 0);
      typedArray.recycle();
    }
    // Runs even without attrs, so a view built in code gets "default" from themeAttr 0.
    retThemeGroup = getThemeGroupByAttributeValue(themeAttr);
    return retThemeGroup;
  }

  @ColorInt
  private int parseColorStringToColorInt(String color) {
    // Only 6-digit RGB or 8-digit ARGB strings are parsed, after "#" is prepended; any other
    // length, or empty, gives opaque white. For example, "1a2b3c" becomes #1a2b3c and "abc"
    // becomes white. length() is read first, so color must not be null, and six non-hex characters
    // make parseColor throw.
    int len = color.length();
    int defaultColor = Color.parseColor("#" + "ffffff");
    if (!TextUtils.isEmpty(color)) {
      if (len == 6 || len == 8) {
        defaultColor = Color.parseColor("#" + color);
      }
    }
    return defaultColor;
  }


  /**
   * 获取标题栏背景色
   */
  public int getColorForTitleBarBg(Context mContext) {
    // Style 2 gives white. Style 0 gives the stored group-3 color, with "#" prepended here. Any
    // other style uses the current theme color, which is parsed as returned and so must already
    // carry its "#".
    int titleBarColor;

    if (MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(mContext) == 2) {
      //白色背景
      titleBarColor = mContext.getResources().getColor(R.color.mx_white);
    } else if (MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(mContext) == 0) {
      //默认样式，使用group-3的皮肤色
      titleBarColor = Color.parseColor("#" + MXThemeSkinPreferenceUtil.getThemeGroupColor(mContext, "group-3"));
    } else {
      //背景色设置为当前主题色
      titleBarColor = Color.parseColor(MXThemeSkinPreferenceUtil.getCurrentThemeColor(mContext));
    }
    return titleBarColor;
  }

  /**
   * 获取标题栏字体颜色
   */
  public int getColorForTitleBarText(Context context) {
    // Styles 2 and 0 get black text, and any other style gets white text over the theme-colored
    // bar that getColorForTitleBarBg returns.
    int titleTextColor = 0;

    if (MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(context) == 2) {
      //白色背景时文字为黑色
      titleTextColor = ContextCompat.getColor(context, R.color.mx_black);
    } else if (MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(context) == 0) {
      //默认样式时文字为黑色
      titleTextColor = ContextCompat.getColor(context, R.color.mx_black);
    } else {
      //主题背景色，文字色是白色
      titleTextColor = ContextCompat.getColor(context, R.color.mx_white);
    }
    return titleTextColor;
  }

  /**
   * 获取标题栏底部分割线颜色
   */
  public int getColorForTitleBarBottomDivide(Context context) {
    // Styles 2 and 0 use mx_divider. Other styles use group-3's default color from
    // ThemeSkinHelper, falling back to mx_divider when ThemeUtils reports that color as white, and
    // otherwise parse it after prepending "#".
    int bottomDivideColor = 0;
    if (MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(context) == 2 ||
            MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(context) == 0) {

      bottomDivideColor = context.getResources().getColor(R.color.mx_divider);
    } else {
      String themeGroupDefaultColor = ThemeSkinHelper.getInstance().getThemeGroupDefaultColor(context, "group-3");
      if (ThemeUtils.isWhiteColor(themeGroupDefaultColor)) {
        bottomDivideColor = context.getResources().getColor(R.color.mx_divider);
      } else {
        bottomDivideColor = Color.parseColor("#" + themeGroupDefaultColor);
      }
    }
    return bottomDivideColor;
  }

}
