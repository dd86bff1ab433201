/*
 * A button with centered text whose size follows the chat font style read from ChatSettings. The
 * three-argument constructor reads the MXIsSupportChangeSize attribute into fixedSize and then
 * scales the text once. Setting that attribute to false keeps the size from the XML or style.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;

import unnamed.ChatSettings;

public class MXButton extends Button {
	private Context context;
	private float defaultTextSize = -1;
	/**
	 * True unless the MXIsSupportChangeSize attribute is false; resizeTextSize returns at once
	 * when it is false.
	 */
	private boolean fixedSize = true;

	public MXButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.buttonStyle);
		initFontStyle(context, attrs);
	}

	public MXButton(Context context) {
		this(context, null);
		initFontStyle(context, null);
	}

	public MXButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		initFontStyle(context, attrs);

		setGravity(Gravity.CENTER);
		resizeTextSize();
	}

	private void initFontStyle(Context context, AttributeSet attrs) {
		if(attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MXButton);
			fixedSize = typedArray.getBoolean(R.styleable.MXButton_MXIsSupportChangeSize, true);
			typedArray.recycle();
		}
	}

	private void resizeTextSize() {
		if (!fixedSize) {
			return;
		}

		FontStyle fontStyle = ChatSettings.getInstance().getFontStyle(context);
		float currentTextSize = getTextSize();
		// The first call records the unscaled size, so any later call scales from that original
		// rather than from an already scaled value.
		if (defaultTextSize == -1) {
			defaultTextSize = currentTextSize;
		}

		// Scale the original text size by the ratio of the chosen font style to the base style
		int newSize = Constant.TextSize.SIZE_48;
		switch (fontStyle) {
			case Small:
				newSize = Constant.TextSize.SIZE_38;
				break;
			case Base:
				newSize = Constant.TextSize.SIZE_48;
				break;
			case Larger:
				newSize = Constant.TextSize.SIZE_52;
				break;
			case Largest:
				newSize = Constant.TextSize.SIZE_57;
				break;
			case Big:
				newSize = Constant.TextSize.SIZE_62;
				break;
			case BigX:
				newSize = Constant.TextSize.SIZE_67;
				break;


		}

		// Applied in pixels. For example, an original 30px with Base stays 30px, because SIZE_48
		// over SIZE_48 is one; every other style multiplies by its constant over SIZE_48.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, (defaultTextSize * newSize) / Constant.TextSize.SIZE_48);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		FontStyle fontStyle = ChatSettings.getInstance().getFontStyle(context);

		if (fontStyle == null) {
			super.onDraw(canvas);
			return;
		}
		super.onDraw(canvas);
	}
}
