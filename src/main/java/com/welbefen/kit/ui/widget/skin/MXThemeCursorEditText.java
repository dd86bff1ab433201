/*
 * Tints this EditText's text cursor with the theme color of group-4. The constructor applies the
 * theme once with ThemeParams.getInstance(context). The innerRefreshTheme override sets the
 * delegate's group and, below API 28, passes the group color to modifyCursorDrawable. That method
 * uses reflection to read the TextView's cursor resource id and the Editor's cursor array, then
 * swaps in freshly loaded, tinted copies of the cursor drawable.
 */
package com.welbefen.kit.ui.widget.skin;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.skin.base.MXThemeBaseEditText;
import com.welbefen.kit.ui.widget.skin.base.ThemeDelegate;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

import java.lang.reflect.Field;

public class MXThemeCursorEditText extends MXThemeBaseEditText {

    public MXThemeCursorEditText(Context context) {
        this(context, null);
    }

    public MXThemeCursorEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXThemeCursorEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshTheme(ThemeParams.getInstance(context));
    }

    /**
     * 通过反射替换 Editor 中的光标 Drawable，并用指定颜色着色。
     */
    private void modifyCursorDrawable(@ColorInt int colorInt) {
        try {
            // 获取光标所在的Drawable
            Field drawableResId = TextView.class.getDeclaredField("mCursorDrawableRes"); // Drawable 的参数名字
            drawableResId.setAccessible(true); // 设置该字段可以被访问
            int drawableId = drawableResId.getInt(this); // 获取该Drawable的值
            // Resource id 0 means the view has no cursor drawable resource, so the library's
            // rectangle cursor shape is loaded and tinted in its place.
            if (drawableId == 0) {
                drawableId = R.drawable.mx_shape_rectangle_edit_text_cursor;
            }

            // 获取编辑框的Editor
            Field editor = TextView.class.getDeclaredField("mEditor");
            editor.setAccessible(true);
            Object editorObject = editor.get(this);

            // 获取Editor里的CursorDrawable
            Field drawable = editorObject.getClass().getDeclaredField("mCursorDrawable");
            drawable.setAccessible(true);

            // 设置光标颜色
            Drawable[] drawables = new Drawable[2];
            for (int i = 0; i < drawables.length; i++) {
                // The resource is loaded once per slot, so each of the two array entries is its
                // own Drawable object and gets its own color filter.
                drawables[i] = ContextCompat.getDrawable(getContext(), drawableId);
                if (drawables[i] != null) {
                    // SRC_IN keeps the shape's alpha and replaces the color of every drawn pixel
                    // with colorInt, so the cursor takes the theme color whatever color its
                    // resource defines.
                    drawables[i].setColorFilter(colorInt, PorterDuff.Mode.SRC_IN);
                }
            }
            // The Editor's field holds two cursors (the second for a split cursor in mixed-direction
            // text), so both slots get a tinted drawable.
            drawable.set(editorObject, drawables);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // The array is only written as the last step, so on a missing field or denied access
            // nothing has changed and the view keeps its current cursor; the failure is only
            // printed.
            e.printStackTrace();
        }
    }

    @Override
    protected void innerRefreshTheme(ThemeParams themeParams) {
        ThemeDelegate themeDelegate = getThemeDelegate();
        themeDelegate.setThemeGroup("group-4");

        // From API 28 on the cursor is left untouched; only the theme group is set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            modifyCursorDrawable(themeDelegate.getThemeGroupColorInt());
        }
    }
}
