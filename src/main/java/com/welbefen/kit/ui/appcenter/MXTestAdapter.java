/*
 * Binds a list of strings to a BaseQuickAdapter, inflating each item from mx_test_item_layout and
 * showing its string in the mx_test_text view.
 */
package com.welbefen.kit.ui.appcenter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.R;

import java.util.List;

public class MXTestAdapter extends BaseQuickAdapter<String, MXTestAdapter.TextViewHolder> {

    public MXTestAdapter(@Nullable List<String> data) {
        super(R.layout.mx_test_item_layout,data);
    }

    @Override
    protected void convert(TextViewHolder helper, String item) {
        helper.textView.setText(item);
    }

    /**
     * Looks up the TextView once when the holder is created, so convert only has to set the text.
     */
    static class TextViewHolder extends BaseViewHolder {
        TextView textView;
        public TextViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.mx_test_text);
        }
    }
}
