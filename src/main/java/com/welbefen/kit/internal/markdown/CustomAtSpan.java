/*
 * Clickable span for a mention inside rendered text. On click it builds a native-operation object
 * from its URL and hands both to the app launcher with the view's context. When drawn, it sets a
 * fixed color, a sans-serif face chosen from the bold and italic flags, and a size given in sp.
 */
package com.welbefen.kit.internal.markdown;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;

import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

import unnamed.AtClickListener;
import unnamed.AtMentionData;

/**
 * @ mention span，点击时直接调用 {@link UrlAppLaunchHelper#launchAnyUrl}。
 */
public class CustomAtSpan extends URLSpan {

    private static final String DEFAULT_COLOR = "#0060FF";

    private final AtClickListener clickListener;

    private final AtMentionData mention;

    private final String url;

    private final String text;

    private final int textSize;

    private final int color;

    private final boolean bold;

    private final boolean italic;

    public CustomAtSpan(@NonNull AtMentionData mention, @NonNull String url, @NonNull String text,
                        int color, int textSize, boolean bold, boolean italic,
                        @NonNull AtClickListener clickListener) {
        super(url);
        this.mention = mention;
        this.url = url;
        this.text = text;
        this.clickListener = clickListener;
        this.color = color;
        this.textSize = textSize;
        this.bold = bold;
        this.italic = italic;
    }

    @Override
    public void onClick(View view) {
        // An empty url makes the click do nothing.
        if (!TextUtils.isEmpty(url)) {
            // The operation object is built from the same url and passed to the launcher together
            // with it.
            NativeOperation nt = new NativeOperation();
            nt.construct(url);
            UrlAppLaunchHelper.getInstance().launchAnyUrl(view.getContext(), nt, url, null, false);
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(this.color);
        // 判断字体是否需要设为 bold 或 italic
        if (this.bold && this.italic) {
            ds.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC));
        } else if (this.bold) {
            ds.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        } else if (this.italic) {
            ds.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));
        } else {
            ds.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        }
        // 字号按 SP 设置
        ds.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this.textSize,
                Resources.getSystem().getDisplayMetrics()));
    }
}
