/*
 * Edits rich text as a Spannable holding bold StyleSpans and BlockImageSpans, with each image
 * stored as one object-replacement character on its own line. A TextWatcher counts image spans
 * before and after every edit to report deletions. It also applies or strips bold on newly typed
 * text according to the bold style button. insertBlockImage and insertBlockText write content at
 * the cursor. getContent walks the image spans in text order to split the buffer back into text
 * and image blocks. A touch that ends on an image calls its click handler before normal editing
 * handles the touch.
 */
package com.welbefen.kit.ui.widget.richeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.welbefen.kit.ui.widget.richeditor.callback.OnImageClickListener;
import com.welbefen.kit.ui.widget.richeditor.model.BlockImageSpanVm;
import com.welbefen.kit.ui.widget.richeditor.model.RichEditorBlock;
import com.welbefen.kit.ui.widget.richeditor.model.StyleBtnVm;
import com.welbefen.kit.ui.widget.richeditor.span.BlockImageSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Rich text editor: text paragraphs with bold runs, and images that each take a block of their own.
 * Its content reads back as a list of {@link RichEditorBlock}s.
 */
public class CustomRichEditText extends AppCompatEditText {

    /**
     * Block type strings that getContent writes into each RichEditorBlock.
     */
    private static final String BLOCK_TYPE_TEXT = "block_normal_text";
    private static final String BLOCK_TYPE_IMAGE = "image";
    /**
     * Object replacement character that each image span covers.
     */
    private static final String IMAGE_PLACEHOLDER = "\uFFFC";

    /**
     * Registered style buttons, searched by type for their current on state.
     */
    private final List<StyleBtnVm> styleButtons = new ArrayList<StyleBtnVm>();
    private OnImageDelete onImageDeleteListener;
    /**
     * Number of image spans just before the current edit, compared with the count after it.
     */
    private int imageCountBeforeChange;

    public interface OnImageDelete {
        void onImageDelete();
    }

    public CustomRichEditText(Context context) {
        this(context, null);
    }

    public CustomRichEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public CustomRichEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Counted before the edit so that afterTextChanged can tell whether an image span
                // was removed.
                imageCountBeforeChange = getImageSpans().length;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Newly inserted text, count characters from start, is made bold while the bold
                // button is on.
                if (count > 0 && isStyleLight("bold")) {
                    getEditableText().setSpan(new StyleSpan(Typeface.BOLD), start, start + count, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                } else if (count > 0) {
                    // Otherwise bold is stripped from the new text, because an exclusive-inclusive
                    // bold span ending where typing happens would stretch over it.
                    setBold(start, start + count, false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fewer image spans than before means the edit removed at least one; one call is
                // made per edit however many were removed.
                if (getImageSpans().length < imageCountBeforeChange && onImageDeleteListener != null) {
                    onImageDeleteListener.onImageDelete();
                }
            }
        });
    }

    public void setOnImageDeleteListener(OnImageDelete listener) {
        onImageDeleteListener = listener;
    }

    /**
     * The button's clicked view toggles its style; with text selected, the style is set on or taken
     * off the selection, and text typed while it is on gets the style.
     */
    public void initStyleButton(final StyleBtnVm styleBtnVm) {
        styleButtons.add(styleBtnVm);
        styleBtnVm.setLight(false);
        styleBtnVm.getClickedView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean light = !styleBtnVm.isLight();
                styleBtnVm.setLight(light);
                // Only the bold type acts on the selection; any type still flips its on state.
                if ("bold".equals(styleBtnVm.getType())) {
                    int start = getSelectionStart();
                    int end = getSelectionEnd();
                    // With no selection only the state changes, which affects later typing through
                    // the TextWatcher.
                    if (start < end) {
                        setBold(start, end, light);
                    }
                }
            }
        });
    }

    private boolean isStyleLight(String type) {
        for (StyleBtnVm vm : styleButtons) {
            if (type.equals(vm.getType())) {
                return vm.isLight();
            }
        }
        return false;
    }

    /**
     * Clears bold over start..end by cutting each overlapping bold span and re-adding its parts
     * outside the range, then adds one bold span over the range if asked. For example, bold 2..10
     * with range 4..6 and bold false leaves bold on 2..4 and 6..10.
     */
    private void setBold(int start, int end, boolean bold) {
        Editable editable = getEditableText();
        for (StyleSpan span : editable.getSpans(start, end, StyleSpan.class)) {
            // Other StyleSpans, such as italic, are left as they are.
            if (span.getStyle() != Typeface.BOLD) {
                continue;
            }
            int spanStart = editable.getSpanStart(span);
            int spanEnd = editable.getSpanEnd(span);
            editable.removeSpan(span);
            if (spanStart < start) {
                editable.setSpan(new StyleSpan(Typeface.BOLD), spanStart, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            if (spanEnd > end) {
                editable.setSpan(new StyleSpan(Typeface.BOLD), end, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        if (bold) {
            editable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }

    /**
     * Inserts the image at the cursor, on a line of its own, scaled to the editor's width.
     */
    public void insertBlockImage(String filePath, BlockImageSpanVm blockImageSpanVm, OnImageClickListener onImageClickListener) {
        // Decodes at most the editor's content width; a file that cannot be decoded inserts
        // nothing.
        Bitmap bitmap = decodeToWidth(filePath, getImageMaxWidth());
        if (bitmap == null) {
            return;
        }
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        // Bounds equal to the bitmap size set the size at which the span is drawn.
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        BlockImageSpan span = new BlockImageSpan(drawable, blockImageSpanVm);
        span.setOnClickListener(onImageClickListener);

        Editable editable = getEditableText();
        int start = Math.max(getSelectionStart(), 0);
        StringBuilder before = new StringBuilder();
        // Adds a line break before the image unless the cursor is at the start or just after a
        // break, so the image starts its own line.
        if (start > 0 && editable.charAt(start - 1) != '\n') {
            before.append('\n');
        }
        SpannableString image = new SpannableString(IMAGE_PLACEHOLDER);
        // Exclusive at both ends, so text typed beside the image does not join its span.
        image.setSpan(span, 0, image.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editable.insert(start, before);
        int imageStart = start + before.length();
        editable.insert(imageStart, image);
        // Adds a line break after the image and moves the cursor past it. For example, at offset 5
        // after "hello", the image goes at 6, the break at 7, and the cursor at 8.
        editable.insert(imageStart + image.length(), "\n");
        setSelection(imageStart + image.length() + 1);
    }

    /**
     * Inserts a text block at the cursor with its inline styles.
     */
    public void insertBlockText(RichEditorBlock block) {
        String text = block.getText();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Editable editable = getEditableText();
        int start = Math.max(getSelectionStart(), 0);
        // The insert passes through the TextWatcher, which bolds or unbolds the text according to
        // the button state before the block's own styles are added.
        editable.insert(start, text);
        List<RichEditorBlock.InlineStyleEntity> styles = block.getInlineStyleEntityList();
        if (styles != null) {
            for (RichEditorBlock.InlineStyleEntity style : styles) {
                // Only bold entries that end within the text are applied, with offsets shifted by
                // the insert position.
                if ("bold".equals(style.getInlineType()) && style.getOffset() + style.getLength() <= text.length()) {
                    editable.setSpan(new StyleSpan(Typeface.BOLD), start + style.getOffset(),
                            start + style.getOffset() + style.getLength(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
        }
        setSelection(start + text.length());
    }

    public void clearContent() {
        setText("");
    }

    /**
     * The content as blocks in order: runs of text between images (without the line breaks that
     * set the images apart, blank runs left out), and each image.
     */
    public List<RichEditorBlock> getContent() {
        List<RichEditorBlock> blocks = new ArrayList<RichEditorBlock>();
        Editable editable = getEditableText();
        BlockImageSpan[] images = getImageSpans();
        int textStart = 0;
        for (BlockImageSpan image : images) {
            int imageStart = editable.getSpanStart(image);
            // Text before each image, without the line break that ends it. The leading break is
            // dropped only when this run follows an earlier image, which is the case whenever
            // textStart is past 0.
            addTextBlock(blocks, editable, textStart, imageStart, textStart > 0, true);
            RichEditorBlock block = new RichEditorBlock();
            block.setBlockType(BLOCK_TYPE_IMAGE);
            // Image blocks carry the span's model object, not its bitmap.
            block.setBlockImageSpanObtainObject(image.getBlockImageSpanVm().getSpanObject());
            blocks.add(block);
            textStart = editable.getSpanEnd(image);
        }
        // Trailing text after the last image, or the whole buffer when there are no images.
        addTextBlock(blocks, editable, textStart, editable.length(), images.length > 0, false);
        return blocks;
    }

    private void addTextBlock(List<RichEditorBlock> blocks, Editable editable, int start, int end, boolean afterImage, boolean beforeImage) {
        // Strips only one separating line break at each side, so "x", break, break before an image
        // keeps one break.
        if (afterImage && start < end && editable.charAt(start) == '\n') {
            start++;
        }
        if (beforeImage && start < end && editable.charAt(end - 1) == '\n') {
            end--;
        }
        // Runs that are empty or only whitespace produce no block.
        if (start >= end || TextUtils.isEmpty(editable.subSequence(start, end).toString().trim())) {
            return;
        }
        RichEditorBlock block = new RichEditorBlock();
        block.setBlockType(BLOCK_TYPE_TEXT);
        // The text is stored untrimmed so that the style offsets below still match it.
        block.setText(editable.subSequence(start, end).toString());
        List<RichEditorBlock.InlineStyleEntity> styles = new ArrayList<RichEditorBlock.InlineStyleEntity>();
        StyleSpan[] spans = editable.getSpans(start, end, StyleSpan.class);
        Arrays.sort(spans, new SpanStartComparator(editable));
        for (StyleSpan span : spans) {
            if (span.getStyle() != Typeface.BOLD) {
                continue;
            }
            // Bold spans are clipped to the run and made relative to its start. For example, bold
            // 3..12 in the run 5..10 gives offset 0 and length 5.
            int spanStart = Math.max(editable.getSpanStart(span), start);
            int spanEnd = Math.min(editable.getSpanEnd(span), end);
            if (spanStart < spanEnd) {
                styles.add(new RichEditorBlock.InlineStyleEntity("bold", spanStart - start, spanEnd - spanStart));
            }
        }
        block.setInlineStyleEntityList(styles);
        blocks.add(block);
    }

    private BlockImageSpan[] getImageSpans() {
        Editable editable = getEditableText();
        if (editable == null) {
            return new BlockImageSpan[0];
        }
        BlockImageSpan[] spans = editable.getSpans(0, editable.length(), BlockImageSpan.class);
        // Sorted by start so the array follows text order, which getContent relies on.
        Arrays.sort(spans, new SpanStartComparator(editable));
        return spans;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getLayout() != null) {
            // Converts the touch point to a text offset through the layout, allowing for padding
            // and scroll.
            int line = getLayout().getLineForVertical((int) event.getY() - getTotalPaddingTop() + getScrollY());
            int offset = getLayout().getOffsetForHorizontal(line, event.getX() - getTotalPaddingLeft() + getScrollX());
            // A zero-length query returns spans touching that offset, so a touch just beside an
            // image can also count as a touch on it.
            BlockImageSpan[] spans = getEditableText().getSpans(offset, offset, BlockImageSpan.class);
            if (spans.length > 0) {
                spans[0].onClick();
            }
        }
        // The event still goes to the EditText, so the cursor moves as usual after an image click.
        return super.onTouchEvent(event);
    }

    private int getImageMaxWidth() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Before layout the width is 0, so the screen width is used as the limit instead.
        return width > 0 ? width : getResources().getDisplayMetrics().widthPixels;
    }

    private static Bitmap decodeToWidth(String filePath, int maxWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // Finds the largest power-of-two sample size that keeps the decoded width at least
        // maxWidth. For example, 4000 px wide with a 1000 px limit gives 4, which decodes to 1000
        // px.
        while (options.outWidth / (sampleSize * 2) >= maxWidth) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        // A sampled bitmap still wider than the limit is scaled to exactly maxWidth, keeping its
        // aspect ratio. The long product avoids int overflow, and the height is at least 1.
        if (bitmap == null || bitmap.getWidth() <= maxWidth) {
            return bitmap;
        }
        int height = (int) ((long) bitmap.getHeight() * maxWidth / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, maxWidth, Math.max(height, 1), true);
    }

    private static class SpanStartComparator implements Comparator<Object> {
        private final Spanned spanned;

        SpanStartComparator(Spanned spanned) {
            this.spanned = spanned;
        }

        @Override
        public int compare(Object a, Object b) {
            // Orders spans by start offset; offsets lie within the text length, so the subtraction
            // cannot overflow.
            return spanned.getSpanStart(a) - spanned.getSpanStart(b);
        }
    }
}
