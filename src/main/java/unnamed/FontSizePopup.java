/*
 * Bottom popup that lets the user pick a web font size on a FontSliderBar. The labels and dp sizes
 * come from resources, and the slider starts at the index of the current user's stored web zoom
 * level. Each index change posts message code 5 to the Handler, carrying the zoom-level string at
 * that index. setHandler must be called before the slider is moved, because the listener uses the
 * handler field directly.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.ui.widget.FontSliderBar;

public class FontSizePopup extends PopupWindow {

    private Handler handler = null;
    private String[] zoomLevels;

    public FontSizePopup(Context context) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.mx_webview_bottom_menu, null);
        // Slider positions index into this array, so it needs at least as many entries as there
        // are slider texts.
        zoomLevels = context.getResources().getStringArray(R.array.mx_font_size_web);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable together with outside-touchable and a background drawable lets a tap outside
        // the popup dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.mx_webview_bottom_panel));

        //initialize Slider Bar
        FontSliderBar slider = (FontSliderBar) contentView.findViewById(R.id.font_slider_bar);
        // The label and size arrays are read in parallel, so lables must have at least as many
        // entries as defaultFonts.
        String[] lables = context.getResources().getStringArray(R.array.mx_seekbar_lable);
        String[] defaultFonts = context.getResources().getStringArray(R.array.mx_seekbar_font_size);
        FontSliderBar.Text[] texts = new FontSliderBar.Text[defaultFonts.length];
        for (int i = 0; i < defaultFonts.length; i++) {
            // Each size string is parsed as dp and converted to pixels, so "16" becomes 16dp in
            // pixels for the current screen density.
            texts[i] = new FontSliderBar.Text(lables[i], WindowUtils.dip2px(context, Integer.parseInt(defaultFonts[i])));
        }
        FontSliderBar.OnSliderBarChangeListener listener = new FontSliderBar.OnSliderBarChangeListener() {
            @Override
            public void onIndexChanged(FontSliderBar view, int index) {
                // The message carries code 5 and the zoom-level string for the chosen index as its
                // obj.
                Message msg = handler.obtainMessage(5, zoomLevels[index]);
                handler.sendMessage(msg);
            }
        };

        MXPreferenceEngine engine = MXPreferenceEngine.getInstance(context);
        String zoom = engine.getWebZoomLevel(MXCacheManager.getInstance().getCurrentUser());
        int selectedIndex = 0;
        // There is no break, so the last matching entry wins. If nothing matches, including a null
        // stored zoom, the slider starts at index 0.
        for (int i = 0; i < zoomLevels.length; i++) {
            if (zoomLevels[i].equals(zoom)) {
                selectedIndex = i;
            }
        }
        // The builder-style setters only configure the slider, and apply() at the end of the chain
        // puts the settings into effect.
        slider.setOnSliderBarChangeListener(listener).setTexts(texts).setScaleHeight(WindowUtils.dip2px(context, 10)).setBarColor(Color.BLACK).setDefaultTextColor(Color.BLACK).setTextPadding(WindowUtils.dip2px(context, 34)).setThumbRadius(WindowUtils.dip2px(context, 15)).setThumbIndex(selectedIndex).withAnimation(true).apply();

    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
