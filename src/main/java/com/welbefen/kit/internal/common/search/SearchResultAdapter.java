/*
 * Builds ListView rows for GlobalSearchChildResult items. Each row can show a rounded cover image,
 * a title with the keyword highlighted, grey description lines, and markdown content that can be
 * expanded. Rows reuse their child views through a ViewHolder kept in the view tag. Expanded state
 * is stored per position in expandedStates, so a row restores it when it is bound again. A tap on
 * a row goes to the host's OnItemClickListener, while a tap on the content text opens the result
 * directly through openResult.
 */
package com.welbefen.kit.internal.common.search;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import unnamed.EmojiUtils;
import unnamed.ImageUtil;
import io.noties.markwon.Markwon;
import unnamed.MentionPlugin;
import unnamed.StringUtils2;
import unnamed.ViewUtils;

public class SearchResultAdapter extends BaseAdapter {

    private Context                 context;
    private List<GlobalSearchChildResult> results;
    private RequestOptions requestOptions;
    private String keyword;
    /**
     * Keys are list positions written as strings, not item identities; true means the full content
     * is showing.
     */
    private Map<String, Boolean> expandedStates = new HashMap<>();
    private OnItemClickListener onItemClickListener;
    private String templateType;

    public SearchResultAdapter(Context context, List<GlobalSearchChildResult> results, String templateType,
            String keyword) {

        // Covers are cached on disk as source data and drawn with a 12 px corner radius and no
        // margin; the default avatar is used both while loading and on error.
        requestOptions = new RequestOptions().skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .error(R.drawable.mx_default_icon_avatar)
                .placeholder(R.drawable.mx_default_icon_avatar)
                .transform(new RoundedCornersTransformation(12, 0));
        this.context = context;
        this.results = results;
        this.keyword = keyword;
        this.templateType = templateType;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return results == null ? 0 : results.size();
    }

    @Override
    public Object getItem(int position) {
        return results == null ? null : results.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs follow positions rather than items.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final  GlobalSearchChildResult result = results.get(position);
        ViewHolder viewHolder;
        // New rows look up each child view once and keep the holder in the tag; recycled rows take
        // the holder back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.mx_global_search_result_item, null);

            viewHolder.cover = convertView.findViewById(R.id.iv_global_cover);
            viewHolder.title = convertView.findViewById(R.id.tv_global_title);
            viewHolder.contentLayout = convertView.findViewById(R.id.tv_global_content_layout);
            viewHolder.textLayout = convertView.findViewById(R.id.tv_global_text_layout);
            viewHolder.shortTextLayout = convertView.findViewById(R.id.tv_global_short_text_layout);
            viewHolder.shortText = convertView.findViewById(R.id.tv_global_short_text);
            viewHolder.completeText = convertView.findViewById(R.id.tv_global_complete_text);
            viewHolder.shortExpandText = convertView.findViewById(R.id.tv_global_short_expand_text);
            viewHolder.completeLayout = convertView.findViewById(R.id.tv_global_complete_layout);
            viewHolder.closeText = convertView.findViewById(R.id.tv_global_close_text);
            convertView.setTag(viewHolder);
        } else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Set again on every bind so the captured position always matches the item now shown in
        // this view.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });
        // Relative image paths are made absolute first; rows without an image hide the cover so
        // recycled rows don't keep an old picture.
        if(!TextUtils.isEmpty(result.getImageUrl())){
            ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(result.getImageUrl()), viewHolder.cover, this.requestOptions);
            viewHolder.cover.setVisibility(View.VISIBLE);
        }else{
            viewHolder.cover.setVisibility(View.GONE);
        }

        String title = result.getTitle();
        if(!TextUtils.isEmpty(title)){
            StringBuilder content = new StringBuilder(title);
            // The helper's output is parsed with Html.fromHtml; an empty result falls back to the
            // plain title.
            String titleTempResult = StringUtils2.highlightWithContext(context, content, keyword, 0);
            if(!TextUtils.isEmpty(titleTempResult)){
                viewHolder.title.setText(Html.fromHtml(titleTempResult));
            }else{
                viewHolder.title.setText(title);
            }
        }else{
            viewHolder.title.setText("");
        }
        List<String> descriptionList = result.getDescriptionList();
        // The single description is used only when the list is null or empty.
        if (descriptionList == null || descriptionList.isEmpty()) {
            String singleDescription = result.getDescription();
            if (TextUtils.isEmpty(singleDescription)) {
                viewHolder.contentLayout.setVisibility(View.GONE);
            } else {
                viewHolder.contentLayout.setVisibility(View.VISIBLE);
                // Recycled rows still hold the text views added for an earlier item, so they are
                // cleared before new ones are added.
                viewHolder.contentLayout.removeAllViews();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int grey = Color.parseColor("#662B2B2B");
                viewHolder.contentLayout.addView(
                        ViewUtils.createSingleLineText(context, grey, 12, singleDescription), layoutParams);

            }
        } else {
            viewHolder.contentLayout.setVisibility(View.VISIBLE);
            viewHolder.contentLayout.removeAllViews();
            // 6 dp, converted to pixels for the current screen density.
            int margin = WindowUtils.dip2px(context, 6);
            for (int i = 0; i < descriptionList.size(); i++) {
                String value = descriptionList.get(i);
                if(!TextUtils.isEmpty(value)){
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The margin depends on the index, not on how many lines were already added.
                    // For example, ["", "a"] gives "a" a top margin even though it is the first
                    // line shown.
                    if(i != 0){
                        layoutParams.topMargin = margin;
                    }
                    int grey = Color.parseColor("#662B2B2B");
                    viewHolder.contentLayout.addView(ViewUtils.createSingleLineText(context, grey, 12, value), layoutParams);
                }

            }
        }
        String content = result.getContent();
        String rawText = EmojiUtils.toDisplayText(content, false);
        // The content block appears only when the display text holds the keyword as an exact,
        // case-sensitive substring.
        if(!TextUtils.isEmpty(rawText) && rawText.contains(keyword)){
            viewHolder.textLayout.setVisibility(View.VISIBLE);
            int line = result.getContentLine();
            // A new renderer with the core and mention plugins is built on every bind.
            Markwon renderer = Markwon.builder(context).usePlugin(CorePlugin.create()).usePlugin(MentionPlugin.createDefault()).build();
            renderer.setMarkdown(viewHolder.shortText, rawText);
            // Content with one line needs no expand control, so only the short text is shown.
            if(line == 1){
                viewHolder.shortTextLayout.setVisibility(View.VISIBLE);
                viewHolder.shortText.setVisibility(View.VISIBLE);
                viewHolder.completeLayout.setVisibility(View.GONE);
                viewHolder.shortExpandText.setVisibility(View.GONE);
            }else{
                renderer.setMarkdown(viewHolder.completeText, rawText);
                // A missing entry counts as collapsed.
                Boolean expanded = expandedStates.get(String.valueOf(position));
                if (expanded != null && expanded) {
                    viewHolder.shortTextLayout.setVisibility(View.GONE);
                    viewHolder.completeLayout.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.shortTextLayout.setVisibility(View.VISIBLE);
                    // The collapsed form shows one line cut off with an ellipsis at the end.
                    viewHolder.shortText.setSingleLine(true);
                    viewHolder.shortText.setEllipsize(TextUtils.TruncateAt.END);
                    viewHolder.shortText.setVisibility(View.VISIBLE);
                    viewHolder.shortExpandText.setVisibility(View.VISIBLE);
                    viewHolder.completeLayout.setVisibility(View.GONE);
                }
            }
            // A local copy that the lambdas below can capture.
            ViewHolder holder = viewHolder;
            viewHolder.shortExpandText.setOnClickListener(v -> expandItem(position, holder, v));
            viewHolder.closeText.setOnClickListener(v -> collapseItem(holder, position, v));
            viewHolder.shortText.setOnClickListener(v -> openResultFromShortText(result, v));
            viewHolder.completeText.setOnClickListener(v -> openResultFromCompleteText(result, v));

        }else{
            viewHolder.textLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Records the state so later binds of this position stay expanded, then swaps the layouts
     * directly without notifying the list.
     */
    private void expandItem(int position, ViewHolder viewHolder, View view) {
        expandedStates.put(String.valueOf(position), true);
        viewHolder.shortTextLayout.setVisibility(View.GONE);
        viewHolder.completeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Mirror of expandItem: the short layout comes back and the state is stored as false.
     */
    private void collapseItem(ViewHolder viewHolder, int position, View view) {
        viewHolder.shortTextLayout.setVisibility(View.VISIBLE);
        viewHolder.completeLayout.setVisibility(View.GONE);
        expandedStates.put(String.valueOf(position), false);
    }

    /**
     * Applies the same rule as the activity's item click: cloudFile opens its URL in the web
     * activity, and any other type goes through UrlAppLaunchHelper.
     */
    private void openResult(GlobalSearchChildResult result){
        if (TextUtils.equals("cloudFile", templateType)) {
            if (!TextUtils.isEmpty(result.getUrl())) {
                MXWebActivity.loadUrl(context, result.getUrl());
            }
        } else {
            NativeOperation nativeOperation = new NativeOperation();
            nativeOperation.construct(result.getAppUrl());
            nativeOperation.setScenarioId(1304);

            UrlAppLaunchHelper.getInstance()
                    .launchAnyUrl(context, nativeOperation, result.getAppUrl(), result.getUrl(), false);
        }
    }

    private void openResultFromShortText(GlobalSearchChildResult result, View view) {
        openResult(result);
    }

    private void openResultFromCompleteText(GlobalSearchChildResult result, View view) {
        openResult(result);
    }

    class ViewHolder {
        ImageView cover;
        SpannableTextView title;
        TextView descriptionText;
        TextView contentText;
        
        LinearLayout contentLayout;
        FrameLayout textLayout;
        RelativeLayout shortTextLayout;
        TextView shortText;
        TextView completeText;
        TextView shortExpandText;
        LinearLayout completeLayout;
        TextView closeText;
    }

    /**
     * Takes effect on the next bind, for both highlighting and the content filter; no refresh is
     * triggered here.
     */
    public void setKeyword(String key){
        this.keyword = key;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    /**
     * Receives the row position; the host looks the item up in its own list.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
