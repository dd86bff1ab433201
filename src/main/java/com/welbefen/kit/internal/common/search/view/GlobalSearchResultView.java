/*
 * Renders global search hits for a single result type. Each row gets an optional cover, a
 * keyword-highlighted title, one or more single-line description lines, and an optional body
 * snippet that can be expanded and collapsed. setCondition and setType must be called before rows
 * are added: addItemView reads condition for highlighting and content matching, and openResult
 * reads type to decide how a tap opens the hit. Taps on the row, the short text and the complete
 * text all end in openResult, which loads cloud files in the web activity and hands everything
 * else to the app URL launcher.
 */
package com.welbefen.kit.internal.common.search.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.R;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.search.bean.GlobalSearchChildResult;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

import io.noties.markwon.core.CorePlugin;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import unnamed.EmojiUtils;
import unnamed.ImageUtil;
import unnamed.ViewUtils;
import unnamed.StringUtils2;
import unnamed.MentionPlugin;
import unnamed.TextViewUtils;
import io.noties.markwon.Markwon;
import unnamed.CardInfo;

public class GlobalSearchResultView extends SearchResultView {

    /**
     * Glide options shared by every cover: the default avatar shows while loading and on error,
     * original data is cached on disk, and corners are rounded with radius 12 and margin 0.
     */
    private RequestOptions requestOptions = new RequestOptions()
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .error(R.drawable.mx_default_icon_avatar)
            .placeholder(R.drawable.mx_default_icon_avatar)
            .transform(new RoundedCornersTransformation(12, 0));

    /**
     * The search keyword. A null value would make content.contains throw whenever a hit has
     * content.
     */
    private String condition;
    /**
     * Compared against "cloudFile" in openResult; any other value, including null, takes the
     * app-launch path.
     */
    private String type;

    public GlobalSearchResultView(Context context) {
        super(context);
    }

    public GlobalSearchResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void addItemView(final CardInfo item) {
        // The cast is unchecked, so only GlobalSearchChildResult items may be passed here.
        final GlobalSearchChildResult searchChildResult = (GlobalSearchChildResult) item;
        View view = LayoutInflater.from(context).inflate(R.layout.mx_global_search_result_item, null);
        //封面
        ImageView ivGlobalCover = view.findViewById(R.id.iv_global_cover);
        if (!TextUtils.isEmpty(searchChildResult.getImageUrl())) {
            ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(searchChildResult.getImageUrl()), ivGlobalCover, requestOptions);
            ivGlobalCover.setVisibility(View.VISIBLE);
        } else {
            ivGlobalCover.setVisibility(View.GONE);
        }
        //标题
        SpannableTextView tvGlobalTitle = view.findViewById(R.id.tv_global_title);
        String title = searchChildResult.getTitle();
        if (!TextUtils.isEmpty(title)) {
            // The highlighted string is rendered as HTML; if highlighting returns empty, the raw
            // title is shown as plain text.
            String highlightTitle = StringUtils2.highlightWithContext(getContext(), new StringBuilder(title), condition, 0);
            if (!TextUtils.isEmpty(highlightTitle)) {
                tvGlobalTitle.setText(Html.fromHtml(highlightTitle));
            } else {
                tvGlobalTitle.setText(title);
            }
        }
        //描述
        List<String> descriptionList = searchChildResult.getDescriptionList();
        LinearLayout tvGlobalContentLayout = view.findViewById(R.id.tv_global_content_layout);
        // A non-empty description list takes precedence; the single description is used only when
        // the list is null or empty.
        if (descriptionList == null || descriptionList.isEmpty()) {
            String description = searchChildResult.getDescription();
            if (TextUtils.isEmpty(description)) {
                tvGlobalContentLayout.setVisibility(View.GONE);
            } else {
                tvGlobalContentLayout.setVisibility(View.VISIBLE);
                // Clears any existing children first, so only the lines built here are shown.
                tvGlobalContentLayout.removeAllViews();

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Each line is single-line, 12 in size, and drawn in a translucent dark gray given
                // as an ARGB hex color.
                TextView textView = (TextView) ViewUtils.createSingleLineText(getContext(), Color.parseColor("#662B2B2B"), 12, description);
                tvGlobalContentLayout.addView(textView, layoutParams);
            }
        } else {
            tvGlobalContentLayout.setVisibility(View.VISIBLE);
            tvGlobalContentLayout.removeAllViews();

            int px = WindowUtils.dip2px(getContext(), 6);
            // Empty entries are skipped, but the top margin is keyed to the index. With ["", "a",
            // "b"], the first visible line "a" still gets the 6dp gap.
            for (int i = 0; i < descriptionList.size(); i++) {
                String text = descriptionList.get(i);
                if (!TextUtils.isEmpty(text)) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    if (i != 0) {
                        layoutParams.topMargin = px;
                    }
                    TextView textView = (TextView) ViewUtils.createSingleLineText(getContext(), Color.parseColor("#662B2B2B"), 12, text);
                    tvGlobalContentLayout.addView(textView, layoutParams);
                }
            }
        }
        //正文
        FrameLayout tvGlobalTextLayout = view.findViewById(R.id.tv_global_text_layout);
        RelativeLayout tvGlobalShortTextLayout = view.findViewById(R.id.tv_global_short_text_layout);
        TextView tvGlobalShortText = view.findViewById(R.id.tv_global_short_text);
        TextView tvGlobalCompleteText = view.findViewById(R.id.tv_global_complete_text);
        TextView tvGlobalShortExpandText = view.findViewById(R.id.tv_global_short_expand_text);
        LinearLayout tvGlobalCompleteLayout = view.findViewById(R.id.tv_global_complete_layout);
        TextView tvGlobalCloseText = view.findViewById(R.id.tv_global_close_text);
        String content = searchChildResult.getContent();
        if (TextUtils.isEmpty(content)) {
            tvGlobalTextLayout.setVisibility(View.GONE);
        } else {
            // The body section is shown only when the raw content contains the keyword; the text
            // is still bound and measured when the section is hidden.
            if (content.contains(condition)) {
                tvGlobalTextLayout.setVisibility(View.VISIBLE);
            } else {
                tvGlobalTextLayout.setVisibility(View.GONE);
            }
            // The HTML rendering exists so the line count can be measured; Markwon overwrites this
            // text below.
            tvGlobalShortText.setText(Html.fromHtml(content));

            // Available width is the screen width minus 68dp on each side. For example, a 1080px
            // screen at density 3 gives 1080 - 2*204 = 672px.
            int screenWidth = WindowUtils.getScreenWidth(getContext()) - 2 * WindowUtils.dip2px(getContext(), 68);
            int lineCount = TextViewUtils.getLineCount2(tvGlobalShortText, screenWidth);
            Markwon markwon = Markwon.builderNoCore(getContext())
                    .usePlugin(CorePlugin.create())
                    .usePlugin(MentionPlugin.createDefault())
                    .build();
            // A single line is shown in full with no expand control. Longer content is ellipsized
            // to one line with an expand control, and the complete text view is filled only in
            // that branch.
            if (lineCount == 1) {
                //一行
                markwon.setMarkdown(tvGlobalShortText, content);
                tvGlobalShortText.setVisibility(View.VISIBLE);
                tvGlobalCompleteLayout.setVisibility(View.GONE);
                tvGlobalShortExpandText.setVisibility(View.GONE);
            } else {
                //多行
                tvGlobalShortText.setSingleLine(true);
                tvGlobalShortText.setEllipsize(TextUtils.TruncateAt.END);
                tvGlobalShortText.setVisibility(View.VISIBLE);
                tvGlobalShortExpandText.setVisibility(View.VISIBLE);
                tvGlobalCompleteLayout.setVisibility(View.GONE);

                // Only the multi-line branch converts emoji codes to display text before rendering
                // markdown.
                markwon.setMarkdown(tvGlobalShortText, EmojiUtils.toDisplayText(content, false));
                markwon.setMarkdown(tvGlobalCompleteText, EmojiUtils.toDisplayText(content, false));
            }
            // Expand swaps the short layout for the complete layout, and close swaps them back.
            // Both listeners are set even for one-line content, where the expand control is
            // hidden.
            tvGlobalShortExpandText.setOnClickListener((v) -> {
                showCompleteText(tvGlobalShortTextLayout, tvGlobalCompleteLayout, v);
            });
            tvGlobalCloseText.setOnClickListener((v) -> {
                showShortText(tvGlobalShortTextLayout, tvGlobalCompleteLayout, v);
            });
            tvGlobalShortText.setOnClickListener((v) -> {
                onShortTextClicked(searchChildResult, v);
            });
            tvGlobalCompleteText.setOnClickListener((v) -> {
                onCompleteTextClicked(searchChildResult, v);
            });
        }
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openResult(searchChildResult);
            }
        });
        containerLayout.addView(view);
    }

    /**
     * Tapping the complete text opens the result the same way as tapping the row.
     */
    private void onCompleteTextClicked(GlobalSearchChildResult searchChildResult, View view) {
        openResult(searchChildResult);
    }

    /**
     * Tapping the short text opens the result the same way as tapping the row, rather than
     * toggling expansion.
     */
    private void onShortTextClicked(GlobalSearchChildResult searchChildResult, View view) {
        openResult(searchChildResult);
    }

    private static void showShortText(RelativeLayout tvGlobalShortTextLayout, LinearLayout tvGlobalCompleteLayout, View v) {
        tvGlobalShortTextLayout.setVisibility(View.VISIBLE);
        tvGlobalCompleteLayout.setVisibility(View.GONE);
    }

    private static void showCompleteText(RelativeLayout tvGlobalShortTextLayout, LinearLayout tvGlobalCompleteLayout, View v) {
        tvGlobalShortTextLayout.setVisibility(View.GONE);
        tvGlobalCompleteLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A cloud file with an empty URL does nothing on tap. Every other type builds a
     * NativeOperation from the app URL and passes both the app URL and the plain URL to the
     * launcher.
     */
    private void openResult(GlobalSearchChildResult searchChildResult) {
        if (TextUtils.equals("cloudFile", type)) {
            //网盘文件
            if (!TextUtils.isEmpty(searchChildResult.getUrl())) {
                MXWebActivity.loadUrl(getContext(), searchChildResult.getUrl());
            }
        } else {
            NativeOperation operation = new NativeOperation();
            operation.construct(searchChildResult.getAppUrl());
            operation.setScenarioId(1304);
            UrlAppLaunchHelper.getInstance().launchAnyUrl(getContext(),
                    operation, searchChildResult.getAppUrl(), searchChildResult.getUrl(), false);
        }
    }

    /**
     * Must be set before rows are added; see the condition field.
     */
    public void setCondition(String condition) {
        this.condition = condition;
    }

    /**
     * Picks the branch that openResult takes.
     */
    public void setType(String type) {
        this.type = type;
    }
}
