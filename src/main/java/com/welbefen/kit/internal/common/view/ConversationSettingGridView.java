/*
 * A GridView measured to the full height of its rows, whatever height its parent offers.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class ConversationSettingGridView extends GridView {

	public ConversationSettingGridView(Context context) {
		super(context);
	}

	public ConversationSettingGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ConversationSettingGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height spec is replaced by AT_MOST a quarter of Integer.MAX_VALUE, which is small
		// enough to fit the 30-bit size field of a MeasureSpec, so the parent's height limit is
		// ignored.
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE / 4, View.MeasureSpec.AT_MOST));
	}

}
