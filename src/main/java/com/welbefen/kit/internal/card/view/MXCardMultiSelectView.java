/*
 * Renders a multi-select card component in one of two modes and sends each change of selection to
 * the card renderer. setSelectNode fills the shared selectedValues list from the node and reads
 * any cached loading entry. In open mode every option is a checkable row whose tap goes through
 * selectOption; in collapse mode one row shows the chosen values as chips with delete icons and
 * opens an option dialog whose confirm tap ConfirmClickListener handles. Each path records a
 * loading entry through the renderer before submitting a select request, and the request's
 * callback removes the matching CardMessageCache entry.
 */
package com.welbefen.kit.internal.card.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.welbefen.kit.internal.card.node.MXCardMultiSelectNode;
import com.welbefen.kit.internal.card.node.SelectOption;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.FlowLayout;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import unnamed.ActionSheetDialog;
import unnamed.CardData;
import unnamed.CardMessageCache;
import unnamed.CardNodeRenderer;
import unnamed.SelectValueDeleteListener;

/**
 * Child views are added only in setSelectNode, so a new instance stays empty until that is called.
 */
public class MXCardMultiSelectView extends LinearLayout {
    public MXCardMultiSelectView(Context context) {
        this(context, null);
    }

    public MXCardMultiSelectView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXCardMultiSelectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Mode that picks the expanded row layout; it is also the fallback when the node gives no
     * mode.
     */
    private static final String openMode = "open";
    private static final String collapseMode = "collapse";

    private CardData cardDataProvider;
    /**
     * Values currently selected, in the order they were added; that order is the order of the
     * chips and of the array sent in each request. Other classes in this package reach it through
     * getSelectedValues and change it in place.
     */
    private List<String> selectedValues = new ArrayList<>();

    /**
     * Entry point for removing one chosen value: v must carry the option value as a String tag,
     * and a value not currently selected sends nothing.
     */
    public static void deleteSelectedValue(MXCardMultiSelectView view, String cardId, String componentId, CardNodeRenderer dataRender, String nodeType, View v) {
        view.unselectOption(cardId, componentId, dataRender, nodeType, v);
    }

    /**
     * Returns the live list, not a copy, so callers that modify it change what later requests and
     * renders use.
     */
    static List<String> getSelectedValues(MXCardMultiSelectView view) {
        return view.selectedValues;
    }

    /**
     * Each call builds a new animation, so views never share one instance.
     */
    static RotateAnimation getLoadingAnimation(MXCardMultiSelectView view) {
        return view.getRotateAnimation();
    }

    /**
     * Linear scan that returns the first non-null option whose value equals id, using
     * TextUtils.equals so a null id matches an option with a null value; returns null when nothing
     * matches.
     */
    private SelectOption findOption(String id, List<SelectOption> optionList) {
        for (int i = 0; i < optionList.size(); i++) {
            SelectOption option = optionList.get(i);
            if (option != null) {
                String value = option.getValue();
                if (TextUtils.equals(id, value)) {
                    return option;
                }
            }
        }
        return null;
    }

    /**
     * Handles a tap on one row in open mode: it disables every row so no second tap can start
     * meanwhile, swaps the tapped row's check icon for a spinner, toggles the tapped value and
     * sends the full resulting selection. Rows are not re-enabled here; their state comes back
     * only when the component is rendered again.
     */
    private void selectOption(LinearLayout contentView, final String cardId, final String componentId, CardNodeRenderer dataRender, String nodeType, View v) {
        for (int i = 0; i < contentView.getChildCount(); i++) {
            View subView = contentView.getChildAt(i);
            if (subView != null) {
                subView.setEnabled(false);
            }
        }
        ImageView imageView = v.findViewById(R.id.selectIcon);
        imageView.setVisibility(GONE);
        ImageView loadingView = v.findViewById(R.id.loading_view);
        loadingView.setAnimation(getRotateAnimation());
        loadingView.setVisibility(VISIBLE);
        // The tag was set from String.valueOf(optionValue) when the row was built, so it is the
        // option value as text.
        String selectOption = (String) v.getTag();
        // With selection [a], a tap on b gives [a, b]; a later tap on a gives [b].
        if (selectedValues.contains(selectOption)) {
            selectedValues.remove(selectOption);
        } else {
            selectedValues.add(selectOption);
        }
        JSONObject body = new JSONObject();
        body.put("card_id", cardId);
        body.put("component_id", componentId);
        JSONObject data = new JSONObject();
        data.put("type", "select");
        JSONArray selectValue = new JSONArray();
        selectValue.addAll(selectedValues);
        data.put("data", selectValue);
        body.put("data", data);

        // Without a renderer the local selection still changes, but nothing is recorded or sent.
        if (dataRender != null) {
            JSONObject temp = new JSONObject();
            temp.put("loading", true);
            JSONArray temp_value = new JSONArray();
            // Only the tapped value goes into the loading entry, e.g. tapping b with [a] selected
            // sends data [a, b] but records value [b], so a re-render spins only b's row while the
            // entry's presence disables every row.
            temp_value.add(selectOption);
            temp.put("value", temp_value);
            dataRender.saveLoadingState(cardId, nodeType, componentId, temp);
            dataRender.submitCardData(getContext(), body.toJSONString(), new SelectRequestCallback(this, cardId, nodeType, componentId));
        }


    }

    /**
     * Spinner: one full turn about the view's centre every 1000 ms, repeated without end.
     */
    private RotateAnimation getRotateAnimation() {
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f,
                RotateAnimation.RELATIVE_TO_SELF, .5f,
                RotateAnimation.RELATIVE_TO_SELF, .5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        return rotateAnimation;
    }

    /**
     * Removes one value from the selection and sends the remaining values; a value not in the list
     * returns at once with no request and no loading entry.
     */
    private void unselectOption(final String cardId, final String componentId, CardNodeRenderer dataRender, String nodeType, View v) {
        String unselectOption = (String) v.getTag();
        if (!selectedValues.contains(unselectOption)) {
            return;
        } else {
            selectedValues.remove(unselectOption);
        }
        JSONObject body = new JSONObject();
        body.put("card_id", cardId);
        body.put("component_id", componentId);
        JSONObject data = new JSONObject();
        data.put("type", "select");
        JSONArray selectValue = new JSONArray();
        selectValue.addAll(selectedValues);
        data.put("data", selectValue);
        body.put("data", data);

        if (dataRender != null) {
            JSONObject temp = new JSONObject();
            temp.put("loading", true);
            JSONArray temp_value = new JSONArray();
            // Unlike selectOption, the loading entry holds the whole remaining selection, e.g.
            // removing b from [a, b] sends data [a] and records value [a].
            temp_value.addAll(selectedValues);
            temp.put("value", temp_value);
            dataRender.saveLoadingState(cardId, nodeType, componentId, temp);
            dataRender.submitCardData(getContext(), body.toJSONString(), new UnselectRequestCallback(this, cardId, nodeType, componentId));

        }
    }

    /**
     * Builds and shows a bottom dialog listing every option with its check state; a new dialog and
     * adapter are made on each call. The adapter gets a copy of selectedValues, so taps inside the
     * dialog change only that copy until confirm copies it back, and cancel just dismisses it.
     */
    private void showOptionDialog(CardNodeRenderer dataRender, List<SelectOption> optionList, String cardId, String nodeType, String componentId, ImageView posterIcon, ImageView loadIcon, View contentView) {
        int optionsCount = optionList.size();
        final ActionSheetDialog optionDialog = new ActionSheetDialog(getContext(),
                R.style.ActionSheetDialogStyle);
        View selectOptionsView = LayoutInflater.from(getContext()).inflate(R.layout.mx_card_select_collapse_wheel_layout, null);
        RecyclerView optionsView = selectOptionsView.findViewById(R.id.mx_card_select_option_view);
        optionsView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                // More than four options make the list scroll vertically; four or fewer are shown
                // without scrolling.
                return optionsCount > 4 ? true : false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });
        LinearLayout.LayoutParams params = (LayoutParams) optionsView.getLayoutParams();
        // With more than four options the list height is fixed at 210 dp, which is why scrolling
        // is enabled above; otherwise the layout's own height applies.
        if (optionsCount > 4) {
            params.height = WindowUtils.dip2px(getContext(), 210);
            optionsView.setLayoutParams(params);
        }
        OptionAdapter adapter = new OptionAdapter(optionList);
        adapter.setSelectedValues(selectedValues);

        optionsView.setAdapter(adapter);
        TextView confirmTextView = selectOptionsView.findViewById(R.id.tv_ok);
        TextView cancelTextView = selectOptionsView.findViewById(R.id.tv_cancel);
        // The confirm listener also gets the collapsed row and its arrow and spinner icons so it
        // can switch them to the loading look.
        confirmTextView.setOnClickListener(new ConfirmClickListener(this, optionDialog, adapter, cardId, componentId, dataRender, contentView, posterIcon, loadIcon, nodeType));
        cancelTextView.setOnClickListener(v -> {
            optionDialog.dismiss();
        });
        if (optionDialog.isShowing()) {
            return;
        }
        optionDialog.setContentView(selectOptionsView);
        optionDialog.show();

    }

    /**
     * Adapter for the dialog list; it keeps its own selection list, starting empty and filled by
     * setSelectedValues, and redraws every row whenever an option is toggled.
     */
    static class OptionAdapter extends BaseQuickAdapter<SelectOption, OptionViewHolder> {
        private List<String> selectedValues = new ArrayList<>();

        public OptionAdapter(List<SelectOption> options) {
            super(R.layout.mx_card_select_option_layout, options);

        }

        /**
         * Toggles the option's value in this adapter's list only, and a null list is replaced by
         * one holding just this value; notifyDataSetChanged then rebinds all rows so each icon
         * matches the list.
         */
        private void toggleOption(SelectOption option, View v) {
            String optionValue = option.getValue();
            if (selectedValues != null) {
                if (selectedValues.contains(optionValue)) {
                    selectedValues.remove(optionValue);
                } else {
                    selectedValues.add(optionValue);
                }
            } else {
                selectedValues = new ArrayList<>();
                selectedValues.add(optionValue);
            }
            notifyDataSetChanged();

        }

        public List<String> getSelectedValues() {
            return selectedValues;
        }

        /**
         * Copies the given values into the existing list, so later toggles never touch the
         * caller's list.
         */
        public void setSelectedValues(List<String> selectedValue) {
            this.selectedValues.clear();
            this.selectedValues.addAll(selectedValue);
        }

        @Override
        protected void convert(@NotNull OptionViewHolder helper, SelectOption item) {
            OptionViewHolder.getLabelView(helper).setText(item.getLabel());
            getItemPosition(item);
            // 判断是否被选中
            if (selectedValues != null && selectedValues.contains(item.getValue())) {
                // mutate gives this drawable its own state, so the colour filter does not tint
                // other users of the same resource.
                Drawable selectedIcon = getContext().getDrawable(R.drawable.mx_card_select_view_select_icon).mutate();
                selectedIcon.setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(getContext()), PorterDuff.Mode.SRC_IN);
                OptionViewHolder.getIconView(helper).setBackground(selectedIcon);
            } else {
                Drawable normalIcon = getContext().getDrawable(R.drawable.mx_card_select_view_normal_icon);
                OptionViewHolder.getIconView(helper).setBackground(normalIcon);
            }

            helper.itemView.setOnClickListener(v -> {
                toggleOption(item, v);
            });
        }
    }

    /**
     * Row holder that looks up the icon, label and divider views once when the row is created; the
     * static getters expose them to the adapter.
     */
    static class OptionViewHolder extends BaseViewHolder {
        private ImageView iconView;
        private TextView labelView;
        private View dividerView;

        public OptionViewHolder(@NotNull View itemView) {
            super(itemView);
            this.iconView = itemView.findViewById(R.id.mx_card_select_option_icon);
            this.labelView = itemView.findViewById(R.id.mx_card_select_option_label);
            this.dividerView = itemView.findViewById(R.id.mx_card_select_option_divider);
        }

        static ImageView getIconView(OptionViewHolder viewHolder) {
            return viewHolder.iconView;
        }

        static TextView getLabelView(OptionViewHolder viewHolder) {
            return viewHolder.labelView;
        }
    }

    /**
     * Forwards a tap on the collapsed row to showOptionDialog.
     */
    private void openOptionDialog(CardNodeRenderer dataRender, List<SelectOption> optionList, String cardId, String nodeType, String componentId, ImageView posterIcon, ImageView loadIcon, View contentView, View v) {
        showOptionDialog(dataRender, optionList, cardId, nodeType, componentId, posterIcon, loadIcon, contentView);
    }

    /**
     * 执行选择器节点赋值
     *
     * @param dataRender
     * @param selectNode
     * @param cardData
     */
    public void setSelectNode(CardNodeRenderer dataRender, MXCardMultiSelectNode selectNode, CardData cardData) {
        cardDataProvider = cardData;
        // A null or empty node mode falls back to open; any other value takes the collapse branch
        // below.
        String mode = "";
        if (!TextUtils.isEmpty(selectNode.getMode())) {
            mode = selectNode.getMode();
        } else {
            mode = openMode;
        }
        List<SelectOption> optionList = selectNode.getOptions();
        // With no options nothing is drawn and cardData.prepare is not called.
        if (optionList == null || optionList.isEmpty()) {
            return;
        }
        cardData.prepare();
        final String cardId = cardData.getCardId();
        final String componentId = selectNode.getId();
        String nodeType = selectNode.getType();
        boolean isDisabled = selectNode.isDisabled();
        List<String> currValues = selectNode.getCurrentValues();
        // Current values are appended to whatever selectedValues already holds.
        if (currValues != null && !currValues.isEmpty()) {
            selectedValues.addAll(currValues);
        }
        // An entry for this card, node type and component marks a request that has not yet ended.
        String msgCache = CardMessageCache.getJson(cardId, nodeType, componentId);
        List<String> loadValues = null;
        boolean isLoading = false;
        // Any non-empty entry sets isLoading, even when its value array cannot be read; only
        // loadValues depends on the parse.
        if (!TextUtils.isEmpty(msgCache)) {
            isLoading = true;
            try {
                JSONObject msgCacheJs = JSON.parseObject(msgCache);
                JSONArray arr = msgCacheJs.getJSONArray("value");
                // A missing value key leaves arr null, and the exception that follows also lands
                // in the catch below.
                loadValues = JSON.parseArray(arr.toJSONString(), String.class);
            } catch (Exception e) {
                // an unreadable cache entry leaves no value marked as loading
            }

        }
        if (TextUtils.equals(mode, openMode)) {
            FrameLayout contentWrapperView = new FrameLayout(getContext());
            LinearLayout contentView = new LinearLayout(getContext());
            contentView.setOrientation(LinearLayout.VERTICAL);
            // The four icons are mutated once and shared by every row built in this loop; only the
            // enabled check icon takes the theme colour.
            Drawable uncheckDrawable = getResources().getDrawable(R.drawable.mx_card_select_uncheck_icon).mutate();
            Drawable checkDrawable = getResources().getDrawable(R.drawable.mx_card_select_check_icon).mutate();
            Drawable uncheckDisableDrawable = getResources().getDrawable(R.drawable.mx_card_select_uncheck_disable_icon).mutate();
            Drawable checkDisableDrawable = getResources().getDrawable(R.drawable.mx_card_select_check_disable_icon).mutate();
            checkDrawable.setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(getContext()), PorterDuff.Mode.SRC_IN);
            /**
             * 遍历选项并渲染UI
             */
            for (int i = 0; i < optionList.size(); i++) {
                final SelectOption option = optionList.get(i);
                if (option != null) {
                    String showText = option.getLabel();
                    String optionValue = option.getValue();
                    View p = View.inflate(getContext(), R.layout.mx_card_multi_select_layout, null);
                    TextView tx = p.findViewById(R.id.selectText);
                    ImageView selectIconView = p.findViewById(R.id.selectIcon);
                    ImageView loadIconView = p.findViewById(R.id.loading_view);
                    tx.setText(showText);
                    // The row tag carries the value that selectOption reads back on tap; a null
                    // value becomes the text "null".
                    p.setTag(String.valueOf(optionValue));
                    // Check state and disabled state pick one of four icons, e.g. a selected
                    // option on a disabled node shows the disabled check icon.
                    if (selectedValues.contains(optionValue)) {
                        if (isDisabled) {
                            selectIconView.setImageDrawable(checkDisableDrawable);
                        } else {
                            selectIconView.setImageDrawable(checkDrawable);
                        }
                    } else {
                        if (isDisabled) {
                            selectIconView.setImageDrawable(uncheckDisableDrawable);
                        } else {
                            selectIconView.setImageDrawable(uncheckDrawable);
                        }
                    }
                    // Only rows whose value is in the cached value list show the spinner in place
                    // of the check icon.
                    if (loadValues != null && loadValues.contains(optionValue)) {
                        loadIconView.setVisibility(VISIBLE);
                        selectIconView.setVisibility(GONE);
                        loadIconView.setAnimation(getRotateAnimation());
                    } else {
                        loadIconView.setAnimation(null);
                        loadIconView.setVisibility(GONE);
                        selectIconView.setVisibility(VISIBLE);
                    }
                    // A pending request disables every row, not only the ones showing a spinner.
                    if (isDisabled || isLoading) {
                        p.setEnabled(false);
                    } else {
                        p.setEnabled(true);
                    }
                    LinearLayout.LayoutParams _params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    _params.topMargin = WindowUtils.dip2px(getContext(), 3);
                    _params.bottomMargin = WindowUtils.dip2px(getContext(), 3);
                    contentView.addView(p, _params);
                    // The tap handler gets contentView so it can disable all sibling rows at once.
                    p.setOnClickListener(v -> selectOption(contentView, cardId, componentId, dataRender, nodeType, v));
                }
            }

            // The wrapper's 10 dp side margins match those of the collapsed row below.
            FrameLayout.LayoutParams _params1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            _params1.leftMargin = WindowUtils.dip2px(getContext(), 10);
            _params1.rightMargin = WindowUtils.dip2px(getContext(), 10);
            contentWrapperView.addView(contentView, _params1);
            contentView.setVisibility(View.VISIBLE);
            addView(contentWrapperView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        } else {
            // Collapse mode: one row with a placeholder or value chips, an arrow icon and a
            // spinner icon.
            View v = View.inflate(getContext(), R.layout.mx_card_collapse_multi_select_layout, null);
            TextView placeTextView = v.findViewById(R.id.mx_select_place_text);
            FlowLayout valueFlowLayout = v.findViewById(R.id.mx_select_value_layout);
            ImageView posterIcon = v.findViewById(R.id.mx_select_arrow_icon);
            ImageView loadIcon = v.findViewById(R.id.mx_select_loading_icon);
            placeTextView.setText(selectNode.getPlaceholder()); //请选择
            if (isLoading) {
                posterIcon.setVisibility(GONE);
                loadIcon.setVisibility(VISIBLE);
                loadIcon.setAnimation(getRotateAnimation());
            } else {
                loadIcon.setAnimation(null);
                posterIcon.setVisibility(VISIBLE);
                loadIcon.setVisibility(GONE);
            }
            // The row is tappable only when the node is enabled and no request is pending.
            if (!isDisabled && !isLoading) {
                v.setEnabled(true);
            } else {
                v.setEnabled(false);
            }
            // An empty selection shows the placeholder text instead of chips.
            if (selectedValues.isEmpty()) {
                valueFlowLayout.setVisibility(GONE);
                placeTextView.setVisibility(VISIBLE);
            } else {
                valueFlowLayout.setVisibility(VISIBLE);
                placeTextView.setVisibility(GONE);
                // Chips are rebuilt from scratch for the current selection.
                valueFlowLayout.removeAllViews();
                valueFlowLayout.invalidate();
                for (int t = 0; t < selectedValues.size(); t++) {
                    String curSelectValue = selectedValues.get(t);
                    SelectOption selectOption = findOption(curSelectValue, selectNode.getOptions());
                    // A selected value that matches no option is skipped, so it gets no chip but
                    // stays in selectedValues and in later requests.
                    if (selectOption == null) {
                        continue;
                    }
                    String _optionValue = selectOption.getValue();
                    View optionValueView = View.inflate(getContext(), R.layout.mx_card_collapse_multi_select_item_layout, null);
                    TextView valueTextView = optionValueView.findViewById(R.id.mx_card_multi_select_value_text);
                    ImageView valueDeleteIcon = optionValueView.findViewById(R.id.mx_card_multi_select_value_delete);
                    // The delete icon is tagged with the option value, the tag unselectOption
                    // reads from the view it is given.
                    valueDeleteIcon.setTag(_optionValue);
                    valueTextView.setText(selectOption.getLabel());
                    // The sizes passed to the constructor are overwritten at once with
                    // wrap-content width and height.
                    FlowLayout.LayoutParams _params1 = new FlowLayout.LayoutParams(5, 5);
                    _params1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    _params1.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    // Appending at getChildCount keeps the chips in selection order.
                    valueFlowLayout.addView(optionValueView, valueFlowLayout.getChildCount(), _params1);
                    valueFlowLayout.invalidate();
                    valueDeleteIcon.setOnClickListener(new SelectValueDeleteListener(this, cardId, componentId, dataRender, nodeType));
                }
            }
            // The handler gets the row and its two icons so the dialog's confirm listener can
            // switch them to the loading look.
            v.setOnClickListener(view -> openOptionDialog(dataRender, optionList, cardId, nodeType, componentId, posterIcon, loadIcon, v, view));
            LinearLayout.LayoutParams _params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            _params.leftMargin = WindowUtils.dip2px(getContext(), 10);
            _params.rightMargin = WindowUtils.dip2px(getContext(), 10);
            addView(v, _params);
        }
    }
}
