/*
 * Replaces the standard paste with its own. The first clipboard item's text is stripped of emoji
 * and set as the whole field content, instead of being inserted at the cursor. The cursor then
 * goes to the end, capped by any length filter. Other menu actions, and pastes that carry no text,
 * fall through to the normal handling.
 */
package com.welbefen.kit.agenda;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.R;

import com.welbefen.kit.ui.widget.MXVariableEditText;

import unnamed.EmojiUtils;

public class MXCopyInterceptEditText extends MXVariableEditText {


    public MXCopyInterceptEditText(Context context) {
        this(context, null);
    }

    public MXCopyInterceptEditText(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.editTextStyle);
    }

    public MXCopyInterceptEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("NewApi")
    private void pasteText(String text) {
        if (text != null) {
            text = EmojiUtils.filterEmoji(text);
            this.setText(text);
            InputFilter[] filters = this.getFilters();
            // -1 marks no limit; with several LengthFilters the last one in the array decides.
            int max = -1;
            for (InputFilter filter : filters) {
                if (filter instanceof InputFilter.LengthFilter) {
                    max = ((InputFilter.LengthFilter) filter).getMax();
                }
            }
            int textLength = text.length();
            // With max 10, pasting 15 characters puts the cursor at 10, since the filter keeps at
            // most 10 characters; pasting 8 characters puts it at 8.
            int atCurSor = max;
            // Without a length filter the cursor goes to the end of the text
            if (max < 0 || textLength <= max) {
                atCurSor = textLength;
            }
            this.setSelection(atCurSor);
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) { // 粘贴
            ClipboardManager clipboard = (ClipboardManager) this.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null){
                ClipData clip = clipboard.getPrimaryClip();
                if (clip != null) {
                    // Only the first clip item is read; an item without text gives null and falls
                    // back to super.
                    CharSequence clipText = clip.getItemAt(0).getText();
                    if (clipText != null) {
                        pasteText(clipText.toString());
                        // Returning true consumes the paste so the default handler does not insert
                        // it again.
                        return true;
                    }
                }
            }
        }
        return super.onTextContextMenuItem(id);
    }
}
