/*
 * Renders one card action as a centred icon-and-label button whose look comes from an
 * MXCardButtonNode. setButtonNode must run first. It stores the node, creates the icon and text
 * children, works out text size and the text, background and border colours, and installs a
 * rounded state-list background. It then checks CardMessageCache for the card, type and id: a
 * cached entry puts the button into the loading state through showLoading, and otherwise
 * refreshIcon shows the node's icon. refreshIcon and showLoading can be called again later and
 * share the iconView and buttonNode fields, and both return without effect before setButtonNode
 * has run.
 */
package com.welbefen.kit.internal.card.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.card.node.MXCardButtonNode;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import unnamed.CardMessageCache;
import unnamed.EmojiUtils;
import unnamed.ImageUtil;

public class MXCardButtonView extends LinearLayout {
    /**
     * Icon edge length in dp, converted to pixels with WindowUtils.dip2px wherever it is used.
     */
    private final int iconSize = 15;
    /**
     * Background corner radius in dp, converted to pixels when the drawables are built.
     */
    private final float cornerRadius = 4;
    /**
     * Created only inside setButtonNode, so it stays null until then.
     */
    private ImageView iconView;
    /**
     * Node last passed to setButtonNode; while it is null, refreshIcon and showLoading do nothing.
     */
    private MXCardButtonNode buttonNode;

    public MXCardButtonView(Context context) {
        this(context, null);
    }

    public MXCardButtonView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXCardButtonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * Restores the node's icon in place of any loading spinner. clearAnimation stops the rotation,
     * an empty icon hides the view, and otherwise the icon is drawn from an embedded bitmap or
     * loaded by URL. The enabled state is left as it is.
     */
    public void refreshIcon() {
        if (buttonNode == null) {
            return;
        }

        String icon = buttonNode.getIcon();
        if (TextUtils.isEmpty(icon)) {
            if (iconView != null) {
                iconView.clearAnimation();
                iconView.setVisibility(GONE);
            }
            return;
        }

        if (iconView != null) {
            iconView.clearAnimation();

            // Embedded icons are decoded locally at the pixel size of the 15 dp icon, and any
            // other value is resolved to an absolute URL for ImageLoader.
            if (EmojiUtils.isEmbeddedIcon(icon)) {
                int size = WindowUtils.dip2px(getContext(), iconSize);
                Bitmap bitmap = EmojiUtils.decodeIconBitmap(getContext(), icon, size);
                iconView.setImageBitmap(bitmap);
            } else {
                String absUrl = ImageUtil.toAbsoluteUrl(icon);
                ImageLoader.getInstance().displayImage(absUrl, iconView);
            }
            iconView.setVisibility(VISIBLE);
        }
    }

    /**
     * Disables the button and swaps the icon for the loading drawable, which keeps spinning until
     * refreshIcon clears the animation.
     */
    public void showLoading() {
        if (buttonNode == null) {
            return;
        }

        if (iconView == null) {
            return;
        }

        setEnabled(false);
        iconView.setVisibility(VISIBLE);
        iconView.setImageResource(R.drawable.mx_card_loading_view);

        // Pivots at half the icon's own width and height, so it turns about its centre, one full
        // turn per 1000 ms, repeating without end because the repeat count is -1.
        Animation animation = new RotateAnimation(0, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(-1);

        iconView.setAnimation(animation);
    }

    /**
     * Each call adds a new icon child and a new text child to this layout, then sets the
     * background and enabled state from the node and the message cache.
     */
    public void setButtonNode(String cardId, MXCardButtonNode buttonNode) {
        this.buttonNode = buttonNode;
        boolean disabled = buttonNode.isDisabled();
        String type = buttonNode.getType();
        String id = buttonNode.getId();

        iconView = new ImageView(getContext());
        // This local iconSize is already in pixels and shadows the dp field of the same name.
        int iconSize = WindowUtils.dip2px(getContext(), this.iconSize);
        LayoutParams iconLayout = new LayoutParams(iconSize, iconSize);
        iconLayout.gravity = Gravity.CENTER;
        iconLayout.rightMargin = WindowUtils.dip2px(getContext(), 3);
        addView(iconView, iconLayout);
        String icon = buttonNode.getIcon();
        if (TextUtils.isEmpty(icon)) {
            iconView.setVisibility(GONE);
        } else {
            if (EmojiUtils.isEmbeddedIcon(icon)) {
                Bitmap bitmap = EmojiUtils.decodeIconBitmap(getContext(), icon, iconSize);
                iconView.setImageBitmap(bitmap);
            } else {
                String absUrl = ImageUtil.toAbsoluteUrl(icon);
                ImageLoader.getInstance().displayImage(absUrl, iconView);
            }
            iconView.setVisibility(VISIBLE);
        }

        TextView textView = new TextView(getContext());
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        int textPadding = WindowUtils.dip2px(getContext(), 10);
        textView.setPadding(textPadding, 0, textPadding, 0);

        // Text size in sp: a digits-only value is used as is ("20" gives 20 sp), "small" gives 12,
        // "big" gives 18, and "normal", an empty value or anything else such as "14.5" keeps 15.
        float textSize = 15;
        String fontSize = buttonNode.getFontSize();
        if (!TextUtils.isEmpty(fontSize)) {
            if (TextUtils.isDigitsOnly(fontSize)) {
                textSize = Float.parseFloat(fontSize);
            } else if (TextUtils.equals("normal", fontSize)) {
                // do nothing
            } else if (TextUtils.equals("small", fontSize)) {
                textSize = 12;
            } else if (TextUtils.equals("big", fontSize)) {
                textSize = 18;
            }
        }

        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        String color = buttonNode.getColor();
        //default primary
        int textColor = MXThemeSkinPreferenceUtil.getThemeColor(getContext());
        // Colour precedence, from lowest to highest, is the theme colour, then the status preset,
        // then an explicit colour string that parses, then the disabled grey. For status "warning"
        // with color "#00FF00", the text is green unless the node is disabled.
        if (TextUtils.equals("warning", buttonNode.getStatus())) {
            textColor = Color.parseColor("#f1563b");
        } else if (TextUtils.equals("normal", buttonNode.getStatus())) {
            textColor = Color.parseColor("#0A0D17");
        } else if (TextUtils.equals("primary", buttonNode.getStatus())) {
            textColor = Color.parseColor("#FF0060FF");
        }
        // Color.parseColor throws for a missing or malformed string, and the exception is
        // swallowed so the earlier choice stands.
        try {
            textColor = Color.parseColor(color);
        } catch (Exception e) {
        }

        //disabled
        if (disabled) {
            textColor = Color.parseColor("#660A0D17");
        }
        textView.setTextColor(textColor);

        textView.setText(buttonNode.getLabel());
        LayoutParams textLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textLayoutParams.gravity = Gravity.CENTER;
        addView(textView, textLayoutParams);

        setGravity(Gravity.CENTER);

        setMinimumHeight(WindowUtils.dip2px(getContext(), 32));
        //default transparent
        String bgColor = buttonNode.getBgColor();
        // The background defaults to the transparent colour resource and is replaced by bgColor
        // when that string parses.
        int bgColorInt = getContext().getResources().getColor(R.color.mx_transparent);
        try {
            bgColorInt = Color.parseColor(bgColor);
        } catch (Exception e) {
        }

        if (disabled) {
            bgColorInt = Color.parseColor("#F4F5F7");
        }

        // The border colour follows the same precedence as the text colour, with its own preset
        // per status and the same disabled override.
        String borderColor = buttonNode.getBorderColor();
        //default primary
        int borderColorInt = MXThemeSkinPreferenceUtil.getThemeColor(getContext());
        if (TextUtils.equals("warning", buttonNode.getStatus())) {
            borderColorInt = Color.parseColor("#F36143");
        } else if (TextUtils.equals("normal", buttonNode.getStatus())) {
            borderColorInt = Color.parseColor("#CFCFD1");
        } else if (TextUtils.equals("primary", buttonNode.getStatus())) {
            borderColorInt = Color.parseColor("#FF0060FF");
        }
        try {
            borderColorInt = Color.parseColor(borderColor);
        } catch (Exception e) {
        }
        if (disabled) {
            borderColorInt = Color.parseColor("#CFCFD1");
        }

        GradientDrawable enabledDrawable = new GradientDrawable();
        enabledDrawable.setColor(bgColorInt);
        enabledDrawable.mutate();
        enabledDrawable.setStroke(WindowUtils.dip2px(getContext(), 1), borderColorInt);
        enabledDrawable.setCornerRadius(WindowUtils.dip2px(getContext(), cornerRadius));

        GradientDrawable disdabledDrawable = new GradientDrawable();
        disdabledDrawable.setColor(bgColorInt);
        disdabledDrawable.mutate();
        disdabledDrawable.setStroke(WindowUtils.dip2px(getContext(), 1), borderColorInt);
        disdabledDrawable.setCornerRadius(WindowUtils.dip2px(getContext(), cornerRadius));

        // A state list uses the first entry that matches. Both drawables carry identical colours,
        // so the background looks the same enabled or disabled. The greyed look comes only from
        // the node's disabled flag applied to the colours above, not from the loading state.
        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[]{-android.R.attr.state_window_focused, android.R.attr.state_enabled}, enabledDrawable);
        stateDrawable.addState(new int[]{-android.R.attr.state_enabled}, disdabledDrawable);
        stateDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, enabledDrawable);
        stateDrawable.addState(new int[]{android.R.attr.state_enabled}, enabledDrawable);
        stateDrawable.addState(new int[]{android.R.attr.state_focused}, enabledDrawable);
        setBackground(stateDrawable);
        boolean loading = false;
        // A non-empty cached JSON for this card, type and id marks the action as in progress, so
        // the spinner is shown instead of the icon.
        String json = CardMessageCache.getJson(cardId, type, id);
        if (TextUtils.isEmpty(json)) {
            refreshIcon();
        } else {
            showLoading();
            loading = true;
        }
        // The button is clickable only when the node is not disabled and no cached entry was
        // found; in the loading case showLoading has already disabled it, and this repeats that.
        if (!disabled && !loading) {
            setEnabled(true);
        } else {
            setEnabled(false);
        }
    }
}
