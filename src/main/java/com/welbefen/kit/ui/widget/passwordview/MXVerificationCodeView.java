/*
 * Lays out six bordered digit boxes in a row and stacks a transparent, cursorless numeric field
 * over them at full size. Touches and typing go to the field, while the boxes show its text. After
 * each edit, a TextWatcher copies one character into each box. It then compares the new length
 * with how many boxes held a digit before and tells the listener about a deletion or a complete
 * code. getInputContent reads the field directly.
 */
package com.welbefen.kit.ui.widget.passwordview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Six boxes for a numeric verification code, typed into a hidden field laid over them. The
 * listener hears when the sixth digit is typed and when a digit is deleted.
 */
public class MXVerificationCodeView extends FrameLayout {

    /**
     * Sets the number of boxes, the field's length limit and the length that counts as complete.
     */
    private static final int CODE_LENGTH = 6;

    public interface InputCompleteListener {
        void inputComplete();

        void deleteContent();
    }

    private final TextView[] boxes = new TextView[CODE_LENGTH];
    private final MXPwdEditText editText;
    private InputCompleteListener inputCompleteListener;

    public MXVerificationCodeView(Context context) {
        this(context, null);
    }

    public MXVerificationCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXVerificationCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        LinearLayout boxLayout = new LinearLayout(context);
        boxLayout.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < CODE_LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextColor(Color.BLACK);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            GradientDrawable border = new GradientDrawable();
            border.setStroke((int) density, Color.LTGRAY);
            border.setCornerRadius(4 * density);
            box.setBackground(border);
            // Zero width with weight 1 shares the row equally among the six boxes. Each box is 48
            // dp high with 4 dp margins on both sides.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, (int) (48 * density), 1f);
            params.setMargins((int) (4 * density), 0, (int) (4 * density), 0);
            boxLayout.addView(box, params);
            boxes[i] = box;
        }
        addView(boxLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        editText = new MXPwdEditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter stops input at six, so a seventh digit is dropped and the box indexes
        // below stay in bounds.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        editText.setBackgroundColor(Color.TRANSPARENT);
        // Transparent text and background with no cursor hide the field, so only the boxes show
        // what is typed.
        editText.setTextColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the filled boxes before they are rewritten, which equals the length of
                // the previous text.
                int previous = 0;
                for (TextView box : boxes) {
                    if (box.length() > 0) {
                        previous++;
                    }
                }
                for (int i = 0; i < CODE_LENGTH; i++) {
                    // Box i shows character i, and boxes beyond the current length are cleared.
                    boxes[i].setText(i < s.length() ? String.valueOf(s.charAt(i)) : "");
                }
                if (inputCompleteListener == null) {
                    return;
                }
                // Deletion is checked first. Going from 6 to 5 characters reports deleteContent,
                // and going from 5 to 6 reports inputComplete. Replacing six digits with six
                // others reports inputComplete again, since the length is not smaller.
                if (s.length() < previous) {
                    inputCompleteListener.deleteContent();
                } else if (s.length() == CODE_LENGTH) {
                    inputCompleteListener.inputComplete();
                }
            }
        });
        // Added after the box row, so it lies on top and receives touches across the whole view.
        addView(editText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    public String getInputContent() {
        return editText.getText().toString();
    }
}
