/*
 * Grid of long-press options with an optional arrow above or below it. Items fill rows of up to
 * MAX_COLUMNS cells, and a thin divider row sits between item rows. Width and height are computed
 * from the option count, not measured, so the dialog can size and place its window before layout.
 * Clicking a cell passes that cell's enum value to the listener.
 */
package com.welbefen.kit.internal.im.longclickoptions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.welbefen.kit.databinding.DialogMessageLongClickOptionsBinding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.DensityUtils;

public class MessageLongClickOptionsView extends LinearLayout {

    public interface OptionsItemListener {
        void onItemClick(OptionsItemBean data);
    }

    private final OptionsItemBean[] options;
    private final OptionsItemListener listener;
    private final DialogMessageLongClickOptionsBinding binding;

    public MessageLongClickOptionsView(Context context, @NonNull OptionsItemBean[] options, @NonNull OptionsItemListener listener) {
        super(context);
        this.listener = listener;
        this.options = options;
        this.binding = DialogMessageLongClickOptionsBinding.inflate(LayoutInflater.from(context), this, true);
        buildOptionGrid();
    }

    private void buildOptionGrid() {

        /*
         * 横向->5个->分行
         * 3个：183
         * 4个：244
         * 5个：305
         */
        ViewGroup.LayoutParams layoutParams = binding.getRoot().getLayoutParams();
        // 61dp per option up to five options, so 3 options give 183dp and five or more give 305dp;
        // getViewWidth must keep the same figures.
        if (options.length >= MAX_COLUMNS) {
            layoutParams.width = DensityUtils.dp2px(getContext(), 305);
        } else {
            layoutParams.width = DensityUtils.dp2px(getContext(), options.length * 61);
        }
        binding.getRoot().setLayoutParams(layoutParams);

        // With more than five options, nulls pad the list to a multiple of five so the last row
        // keeps five equal columns. For 7 options: over = 2, less = 3, giving 10 entries. With
        // five or fewer options there is no padding.
        List<OptionsItemBean> list = new ArrayList<>(Arrays.asList(options));
        if (list.size() > MAX_COLUMNS) {
            int over = list.size() % MAX_COLUMNS;
            if (over != 0) {
                int less = MAX_COLUMNS - over;
                for (int i = 0; i < less; i++) {
                    list.add(null);
                }
            }
        }

        for (int i = 0; i < list.size(); i++) {
            int columnIndex = i % MAX_COLUMNS;
            int rowIndex = i / MAX_COLUMNS;
            //加上分割线所占的行
            rowIndex += (columnIndex == 0 && rowIndex > 0) ? rowIndex - 1 : rowIndex;
            final OptionsItemBean itemBean = list.get(i);
            if (i > 0 && columnIndex == 0) {
                //非首行前加上一条分割线
                GridLayout.Spec columnSpec = GridLayout.spec(columnIndex, MAX_COLUMNS, 1f);
                GridLayout.Spec rowSpec = GridLayout.spec(rowIndex, 1, 1f);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
                params.width = 0;
                params.height = DensityUtils.dp2px(getContext(), .5f);
                params.leftMargin = DensityUtils.dp2px(getContext(), 10);
                params.rightMargin = params.leftMargin;
                View divider = new View(getContext());
                divider.setBackgroundColor(0x26F7F7F7);
                binding.optionsLayout.addView(divider, params);
                rowIndex += 1;
            }

            // Padding cells get an empty 65dp view so that a short last row keeps the same column
            // widths as full rows.
            if (itemBean == null) {
                GridLayout.Spec columnSpec = GridLayout.spec(columnIndex, 1, 1f);
                GridLayout.Spec rowSpec = GridLayout.spec(rowIndex, 1, 1f);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
                params.width = 0;
                params.height = DensityUtils.dp2px(getContext(), 65);
                View emptyItem = new View(getContext());
                binding.optionsLayout.addView(emptyItem, params);
            } else {
                GridLayout.Spec columnSpec = GridLayout.spec(columnIndex, 1, 1f);
                GridLayout.Spec rowSpec = GridLayout.spec(rowIndex, 1, 1f);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
                params.width = 0;
                params.height = DensityUtils.dp2px(getContext(), 65);
                OptionsDialogItemView itemView = new OptionsDialogItemView(getContext(), itemBean);
                binding.optionsLayout.addView(itemView, params);
                itemView.setOnClickListener(view -> handleItemClick(itemView, view));
            }
        }
    }

    /**
     * Only the item view's bean is used; clickedView is the same view the listener was set on.
     */
    private void handleItemClick(OptionsDialogItemView clickedItem, View clickedView) {
        listener.onItemClick(clickedItem.getBean());
    }

    /**
     * Sets the arrow's horizontal offset and makes it visible; the bottom arrow is not changed
     * here.
     */
    public void showTopArrow(int leftRight) {
        binding.topArrowView.setVisibility(VISIBLE);
        LayoutParams layoutParams = (LayoutParams) binding.topArrowView.getLayoutParams();
        layoutParams.leftMargin = leftRight;
        binding.topArrowView.setLayoutParams(layoutParams);
    }

    public void showBottomArrow(int leftRight) {
        binding.bottomArrowView.setVisibility(VISIBLE);
        LayoutParams layoutParams = (LayoutParams) binding.bottomArrowView.getLayoutParams();
        layoutParams.leftMargin = leftRight;
        binding.bottomArrowView.setLayoutParams(layoutParams);
    }

    /**
     * rows is the ceiling of count / 5. For 7 options that is 2 rows and 1 divider, so 65 * 2 +
     * 0.5 + 7 = 137.5dp before conversion to pixels.
     */
    public int getViewHeight() {
        int rows = (options.length + MAX_COLUMNS - 1) / MAX_COLUMNS;

        int divider = Math.max(0, rows - 1);
        return DensityUtils.dp2px(getContext(), 65f * rows + .5f * divider + 7);
    }

    public int getViewWidth() {
        if (options.length >= MAX_COLUMNS) {
            return DensityUtils.dp2px(getContext(), 305);
        } else {
            return DensityUtils.dp2px(getContext(), options.length * 61);
        }
    }

    public static final int MAX_COLUMNS = 5;
}
