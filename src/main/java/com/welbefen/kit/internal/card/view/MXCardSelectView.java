/*
 * Renders a card's select component into this vertical layout, either as an inline list of option
 * rows ("open" mode, also used when the mode is empty) or as one collapsed row that opens a bottom
 * wheel dialog. setSelectNode reads the options, the current value and the disabled flag from the
 * node, and checks CardMessageCache for a pending selection for the same card, type and component.
 * If an entry is found, the component is drawn as loading and cannot be clicked. In open mode,
 * selectOption turns a tapped row into a spinner, passes a loading JSON to the renderer and sends
 * a "select" card event. In collapsed mode, OptionAdapter holds the dialog's tentative choice, and
 * OptionClickListener sends it when OK is pressed.
 */
package com.welbefen.kit.internal.card.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.card.node.MXCardSelectNode;
import com.welbefen.kit.internal.card.node.SelectOption;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import unnamed.ActionSheetDialog;
import unnamed.CardData;
import unnamed.CardMessageCache;
import unnamed.CardNodeRenderer;
import unnamed.CardSelectClickListener;

public class MXCardSelectView extends LinearLayout {

    /**
     * Values compared against node.getMode(): an empty mode becomes MODE_OPEN, and any other value
     * than "open" takes the collapsed branch of setSelectNode.
     */
    private static final String MODE_OPEN = "open";
    private static final String MODE_COLLAPSE = "collapse";

    public MXCardSelectView(Context context) {
        this(context, null);
    }

    public MXCardSelectView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXCardSelectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Static bridge that lets code outside this class open the wheel dialog, which is private to
     * this view; it forwards every argument to showWheelDialog.
     */
    public static void showWheelDialogOf(MXCardSelectView view, CardNodeRenderer cardNodeRenderer, List options, String cardId, String type, String componentId, String currentValue, ImageView arrowView, ImageView loadingView, View rowView, View clickedView) {
        view.showWheelDialog(cardNodeRenderer, options, cardId, type, componentId, currentValue, arrowView, loadingView, rowView, clickedView);
    }

    /**
     * Gives package classes such as OptionClickListener a spinner animation; each call builds a
     * new instance.
     */
    static RotateAnimation rotateAnimationOf(MXCardSelectView view) {
        return view.getRotateAnimation();
    }

    /**
     * Appends the views for one select node to this layout and returns early, adding nothing, when
     * the option list is null or empty. Calling it again adds a second set of views below the
     * first.
     */
    public void setSelectNode(CardNodeRenderer cardNodeRenderer, MXCardSelectNode node, CardData data) {
        String cardId, componentId, type;
        boolean disabled;
        String currentValue;
        boolean isLoading = false;
        // Example: a mode of null or "" becomes "open"; "collapse" or any other text leads to the
        // collapsed row.
        String mode = TextUtils.isEmpty(node.getMode()) ? MODE_OPEN : node.getMode();
        List<SelectOption> options = node.getOptions();
        if (options == null || options.isEmpty()) {
            return;
        }
        data.getMessage();
        cardId = data.getCardId();
        componentId = node.getId();
        type = node.getType();
        disabled = node.isDisabled();
        currentValue = node.getCurrentValue();
        // The parser below expects an object with a "value" string array, the same shape that
        // selectOption and OptionClickListener build before calling cacheLoadingState, for example
        // {"loading": true, "value": ["b"]}.
        String json = CardMessageCache.getJson(cardId, type, componentId);
        List<String> tempValues = null;
        if (!TextUtils.isEmpty(json)) {
            // Set before parsing, so a cached entry that is present but cannot be read still
            // disables every row or the collapsed row.
            isLoading = true;
            try {
                JSONObject jsonObject = JSON.parseObject(json);
                JSONArray value = jsonObject.getJSONArray("value");
                tempValues = JSON.parseArray(value.toJSONString(), String.class);
            } catch (Exception e) {
                // unreadable cached state: no option is shown as loading
            }
        }
        if (TextUtils.equals(mode, MODE_OPEN)) {

            FrameLayout wrapperLayout = new FrameLayout(getContext());
            final LinearLayout contentLayout = new LinearLayout(getContext());
            contentLayout.setOrientation(VERTICAL);
            // mutate() gives each drawable its own state, so the theme colour filter applied to
            // select does not tint other users of that resource. One instance of each drawable is
            // shared by all option rows built in this call.
            Drawable unSelect = getResources().getDrawable(R.drawable.mx_card_select_uncheck_icon).mutate();
            final Drawable select = getResources().getDrawable(R.drawable.mx_card_select_check_icon).mutate();
            final Drawable disableUnSelect = getResources().getDrawable(R.drawable.mx_card_select_uncheck_disable_icon).mutate();
            final Drawable disableSelect = getResources().getDrawable(R.drawable.mx_card_select_check_disable_icon).mutate();
            select.setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(getContext()), PorterDuff.Mode.SRC_IN);
            // Null entries in the list produce no row, so the row index can differ from the list
            // index.
            for (int index = 0; index < options.size(); index++) {
                SelectOption option = options.get(index);
                if (option != null) {
                    String label = option.getLabel();
                    String value = option.getValue();
                    // The option value is stored as the row's tag; selectOption later reads it
                    // back from the tapped view.
                    View optionView = View.inflate(getContext(), R.layout.mx_card_multi_select_layout, null);
                    TextView textView = optionView.findViewById(R.id.selectText);
                    final ImageView selectIcon = optionView.findViewById(R.id.selectIcon);
                    final ImageView loadingView = optionView.findViewById(R.id.loading_view);
                    textView.setText(label);
                    optionView.setTag(value);
                    // The check icon depends on the value match and the disabled flag. Example:
                    // with values a, b, c and currentValue "b", only b gets a checked icon, in its
                    // grey form when the node is disabled.
                    if (TextUtils.equals(value, currentValue)) {
                        if (disabled) {
                            selectIcon.setImageDrawable(disableSelect);
                        } else {
                            selectIcon.setImageDrawable(select);
                        }
                    } else {
                        if (disabled) {
                            selectIcon.setImageDrawable(disableUnSelect);
                        } else {
                            selectIcon.setImageDrawable(unSelect);
                        }
                    }
                    // Only rows whose value is in the cached pending list swap their icon for the
                    // spinner; the other rows keep their icon but are still disabled below.
                    if (tempValues != null && tempValues.contains(value)) {
                        loadingView.setVisibility(VISIBLE);
                        selectIcon.setVisibility(GONE);
                        loadingView.setAnimation(getRotateAnimation());
                    } else {
                        loadingView.setAnimation(null);
                        loadingView.setVisibility(GONE);
                        selectIcon.setVisibility(VISIBLE);
                    }
                    // The whole row cannot be clicked while disabled or loading, but the label is
                    // greyed only for disabled, so a loading row keeps its normal text colour.
                    if (disabled || isLoading) {
                        optionView.setEnabled(false);
                    } else {
                        optionView.setEnabled(true);
                    }
                    textView.setEnabled(!disabled);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    params.topMargin = WindowUtils.dip2px(getContext(), 3f);
                    params.bottomMargin = WindowUtils.dip2px(getContext(), 3f);
                    contentLayout.addView(optionView, params);
                    // The click captures the currentValue from this bind, so tapping the option
                    // that was current when the view was built sends nothing.
                    optionView.setOnClickListener((v) -> {
                        selectOption(currentValue, contentLayout, cardId, componentId, cardNodeRenderer, type, v);
                    });
                }
            }
            FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            contentParams.leftMargin = WindowUtils.dip2px(getContext(), 10f);
            contentParams.rightMargin = WindowUtils.dip2px(getContext(), 10f);
            wrapperLayout.addView(contentLayout, contentParams);
            contentLayout.setVisibility(VISIBLE);
            addView(wrapperLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        } else {
            // Collapsed mode: one row shows the chosen label, with an arrow icon that is replaced
            // by a spinner while a selection is pending.
            View selectView = View.inflate(getContext(), R.layout.mx_card_collapse_select_layout, null);
            TextView titleView = selectView.findViewById(R.id.mx_select_value_text);
            ImageView arrowView = selectView.findViewById(R.id.mx_select_arrow_icon);
            ImageView loadingView = selectView.findViewById(R.id.mx_select_loading_icon);
            if (isLoading) {
                arrowView.setVisibility(GONE);
                loadingView.setVisibility(VISIBLE);
                loadingView.setAnimation(getRotateAnimation());
            } else {
                loadingView.setAnimation(null);
                arrowView.setVisibility(VISIBLE);
                loadingView.setVisibility(GONE);
            }
            if (disabled || isLoading) {
                selectView.setEnabled(false);
            } else {
                selectView.setEnabled(true);
            }
            // The title falls back to the placeholder when no value is set or when the value
            // matches no option. Example: currentValue "x" with options a and b shows the
            // placeholder.
            if (TextUtils.isEmpty(currentValue)) {
                titleView.setText(node.getPlaceholder());
            } else {
                SelectOption option = findOption(currentValue, node.getOptions());
                if (option != null) {
                    titleView.setText(option.getLabel());
                } else {
                    titleView.setText(node.getPlaceholder());
                }
            }
            CardSelectClickListener listener;
            // The listener is built with the same arguments that showWheelDialogOf takes, except
            // the clicked view, with the inflated row as rowView.
            selectView.setOnClickListener(listener = new CardSelectClickListener(this, cardNodeRenderer, options, cardId, type, componentId, currentValue, arrowView, loadingView, selectView));
            LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = WindowUtils.dip2px(getContext(), 10f);
            params.rightMargin = WindowUtils.dip2px(getContext(), 10f);
            addView(selectView, params);
        }
    }

    /**
     * Returns the first non-null option whose value equals currentValue, or null when none
     * matches.
     */
    private SelectOption findOption(String currentValue, List<SelectOption> options) {
        for (int index = 0; index < options.size(); index++) {
            SelectOption option = options.get(index);
            if (option != null) {
                if (TextUtils.equals(currentValue, option.getValue())) {
                    return option;
                }
            }
        }
        return null;
    }

    /**
     * Handles a tap on an open-mode row; the tapped value is read from the row tag that
     * setSelectNode set.
     */
    private void selectOption(String currentValue, LinearLayout contentLayout, String cardId, String componentId, CardNodeRenderer cardNodeRenderer, String type, View v) {
        String value = (String) v.getTag();
        if (TextUtils.equals(value, currentValue)) {
            return;
        }
        // Every row is disabled, not only the tapped one, so no second choice can be made until
        // the view is rebuilt.
        for (int index = 0; index < contentLayout.getChildCount(); index++) {
            View childAt = contentLayout.getChildAt(index);
            if (childAt != null) {
                childAt.setEnabled(false);
            }
        }
        // Only the tapped row switches to the spinner; the other rows keep their icons.
        ImageView selectView = v.findViewById(R.id.selectIcon);
        selectView.setVisibility(View.GONE);
        ImageView loadingView = v.findViewById(R.id.loading_view);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setAnimation(getRotateAnimation());
        // Event payload: {"card_id": cardId, "component_id": componentId, "data": {"type":
        // "select", "data": [value]}}.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("card_id", cardId);
        jsonObject.put("component_id", componentId);
        JSONObject data = new JSONObject();
        data.put("type", "select");
        JSONArray jsonArray = new JSONArray();
        jsonArray.add(value);
        data.put("data", jsonArray);
        jsonObject.put("data", data);
        // The loading JSON is passed to cacheLoadingState before the event is sent, and
        // SelectCallback removes the cached entry for the same card, type and component on either
        // outcome.
        if (cardNodeRenderer != null) {
            JSONObject json = new JSONObject();
            json.put("loading", true);
            JSONArray temp = new JSONArray();
            temp.add(value);
            json.put("value", temp);
            cardNodeRenderer.cacheLoadingState(cardId, type, componentId, json);
            cardNodeRenderer.sendCardEvent(getContext(), jsonObject.toJSONString(), new SelectCallback(this, cardId, type, componentId));
        }
    }

    /**
     * Builds and shows the bottom sheet used by collapsed mode. The tentative choice lives in
     * OptionAdapter until OK is pressed.
     */
    private void buildWheelDialog(CardNodeRenderer cardNodeRenderer, List<SelectOption> options, String cardId, String type, String componentId, String currentValue, ImageView arrowView, ImageView loadingView, View rowView) {
        final int count = options.size();
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(getContext(), R.style.ActionSheetDialogStyle);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.mx_card_select_collapse_wheel_layout, null);
        RecyclerView optionView = contentView.findViewById(R.id.mx_card_select_option_view);
        // Scrolling is turned on only when the list is taller than the fixed height set below;
        // horizontal scrolling is always off.
        optionView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return count > 4;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });
        LinearLayout.LayoutParams optionParams = (LinearLayout.LayoutParams) optionView.getLayoutParams();
        // With more than four options the list gets a fixed height of 210dp and scrolls. Example:
        // 6 options give a 210dp scrolling list, while 3 options keep the height from the layout.
        if (count > 4) {
            optionParams.height = WindowUtils.dip2px(getContext(), 210);
            optionView.setLayoutParams(optionParams);
        }
        // The adapter starts with the current value marked, so pressing OK without a change sends
        // nothing.
        OptionAdapter optionAdapter = new OptionAdapter(options);
        optionAdapter.setSelectedValue(currentValue);
        optionView.setAdapter(optionAdapter);
        TextView ok = contentView.findViewById(R.id.tv_ok);
        TextView cancel = contentView.findViewById(R.id.tv_cancel);
        // OK reads the adapter's selection and compares it with currentValue, which was fixed when
        // the dialog opened.
        ok.setOnClickListener(new OptionClickListener(this, actionSheetDialog, optionAdapter, currentValue, cardId, componentId, cardNodeRenderer, rowView, arrowView, loadingView, type));
        // Cancel only dismisses the dialog; the adapter's tentative choice is discarded along with
        // the dialog.
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actionSheetDialog.dismiss();
            }
        });
        if (actionSheetDialog.isShowing()) {
            return;
        }
        actionSheetDialog.setContentView(contentView);
        actionSheetDialog.show();
    }

    private void showWheelDialog(CardNodeRenderer cardNodeRenderer, List<SelectOption> options, String cardId, String type, String componentId, String currentValue, ImageView arrowView, ImageView loadingView, View rowView, View clickedView) {
        buildWheelDialog(cardNodeRenderer, options, cardId, type, componentId, currentValue, arrowView, loadingView, rowView);
    }

    /**
     * Spinner animation: one full turn around the view's centre each second, repeating until it is
     * cleared or replaced.
     */
    private RotateAnimation getRotateAnimation() {
        RotateAnimation rotateAnimation = new RotateAnimation(0F, 360F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotateAnimation.setDuration(1000);// 设置动画持续时间
        rotateAnimation.setRepeatCount(Animation.INFINITE);//无限循环
        return rotateAnimation;
    }

    /**
     * Single-choice adapter for the wheel dialog. It marks the row whose value equals
     * selectedValue, and a tap only moves that mark.
     */
    static class OptionAdapter extends BaseQuickAdapter<SelectOption, OptionViewHolder> {

        private String selectedValue;

        public OptionAdapter(List<SelectOption> data) {
            super(R.layout.mx_card_select_option_layout, data);
        }

        @Override
        protected void convert(@NotNull OptionViewHolder helper, SelectOption item) {
            // A null item gets a blank label, the unselected icon and no click handler, so it
            // cannot be chosen.
            if (item == null) {
                helper.getLabelView().setText(null);
                helper.getIconView().setBackground(getContext().getDrawable(R.drawable.mx_card_select_view_normal_icon));
                helper.itemView.setOnClickListener(null);
                return;
            }
            helper.getLabelView().setText(item.getLabel());
            getItemPosition(item);
            if (TextUtils.equals(item.getValue(), selectedValue)) {
                // Mutated before tinting, so the theme colour does not spread to other uses of
                // this drawable resource.
                Drawable drawable = getContext().getDrawable(R.drawable.mx_card_select_view_select_icon).mutate();
                drawable.setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(getContext()), PorterDuff.Mode.SRC_IN);
                helper.getIconView().setBackground(drawable);
            } else {
                Drawable drawable = getContext().getDrawable(R.drawable.mx_card_select_view_normal_icon);
                helper.getIconView().setBackground(drawable);
            }
            helper.itemView.setOnClickListener((view) -> {
                updateSelection(item, view);
            });
        }

        /**
         * Tapping the already-marked option does nothing. Any other option becomes selectedValue,
         * and the whole list is redrawn so the old mark is cleared.
         */
        private void updateSelection(SelectOption item, View view) {
            String fetchedValue = item.getValue();
            if (TextUtils.equals(item.getValue(), selectedValue)) {
                return;
            }
            selectedValue = fetchedValue;
            notifyDataSetChanged();
        }

        public String getSelectedValue() {
            return selectedValue;
        }

        public void setSelectedValue(String selectedValue) {
            this.selectedValue = selectedValue;
        }
    }

    /**
     * Looks up the icon, label and divider views once per holder, so convert does not search the
     * item layout on every bind.
     */
    static class OptionViewHolder extends BaseViewHolder {

        private ImageView iconView;
        private TextView labelView;
        private View dividerView;

        public OptionViewHolder(@NotNull View view) {
            super(view);
            iconView = view.findViewById(R.id.mx_card_select_option_icon);
            labelView = view.findViewById(R.id.mx_card_select_option_label);
            dividerView = view.findViewById(R.id.mx_card_select_option_divider);
        }

        public ImageView getIconView() {
            return iconView;
        }

        public TextView getLabelView() {
            return labelView;
        }
    }
}
