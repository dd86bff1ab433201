/*
 * Binds share-link messages from a conversation's record search into list rows. Each row shows the
 * sender's cached avatar and name, a formatted send time, the link's title and description with
 * the current search keyword colored, and a thumbnail. The keyword is set from outside through
 * setKeyword and read on every bind, so a caller must set it before refreshing the list for the
 * highlight to match the query. Thumbnail loads are tagged with their URL, so a recycled row
 * ignores results meant for an item it no longer shows.
 */
package com.welbefen.kit.internal.im.record;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.databinding.MxConversationRecordListLinkItemBinding;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.List;

import unnamed.DateUtils2;
import unnamed.MXUrlUtils;

public class ConversationRecordLinkAdapter extends BaseQuickAdapter<ConversationMessage, ConversationRecordLinkAdapter.LinkViewHolder> {
    private String searchKeyword;
    /**
     * Path delimiter that truncatePath uses to cut a path after its second segment.
     */
    private final String separator = "/";

    public ConversationRecordLinkAdapter(@Nullable List<ConversationMessage> data) {
        super(R.layout.mx_conversation_record_list_link_item, data);
    }

    /**
     * Keeps the path up to, but not including, its second separator. For "a/b/c" the first "/" is
     * at 1 and the second at 3, giving "a/b". A path with no second separator, or one that starts
     * with the separator (index 0, as in "/a/b"), comes back unchanged, and null or empty becomes
     * "".
     */
    private String truncatePath(String path) {
        if (TextUtils.isEmpty(path)) return "";
        int first = path.indexOf(separator);
        if (first > 0) {
            int second = path.indexOf(separator, first + 1);
            if (second > first) {
                return path.substring(0, second);
            }
        }
        return path;
    }

    /**
     * Colors only the first, case-sensitive occurrence of the keyword with the theme color; for
     * "Weekly report" and "report" the span covers 7 to 13. A null or empty keyword, empty text or
     * no match leaves the text as set. Spans already on the text are dropped, because the span
     * string is rebuilt from the plain toString.
     */
    private void highlightKeyword(TextView textView, String keyword) {
        int themeColor = WBSysUtils.getThemeColor(textView.getContext());
        if (keyword == null || keyword.isEmpty()) {
            return;
        }
        String fullText = textView.getText().toString();
        if (fullText.isEmpty()) return;
        int start = fullText.indexOf(keyword);
        if (start == -1) return;
        SpannableString spannableString = SpannableString.valueOf(fullText);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(themeColor);
        spannableString.setSpan(colorSpan, start, start + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

    /**
     * Shows the name, then " | " and the truncated path when there is one; the name gets the grid
     * grey color and everything after it the second color. convert passes an empty path, so the
     * row shows only the name and the second span covers the empty range at the name's end. The
     * name must be non-null, which is why convert substitutes "" for a missing person.
     */
    private void setNameWithPath(TextView textView, String name, String path) {
        if (textView == null) {
            return;
        }

        String disPath = truncatePath(path);
        String fullText;
        if (!TextUtils.isEmpty(disPath)) {
            fullText = name + " | " + disPath;
        } else {
            fullText = name;
        }

        SpannableString span = new SpannableString(fullText);

        // 设置不同部分的颜色
        int nameColor = ContextCompat.getColor(textView.getContext(), R.color.mx_text_common_grid_grey);
        int separatorColor = Color.parseColor("#66131415"); // 分隔符和路径颜色
        int nameEnd = name.length();
        int pathEnd = fullText.length();

        // 名字部分
        span.setSpan(new ForegroundColorSpan(nameColor), 0, nameEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 分隔符和路径部分
        span.setSpan(new ForegroundColorSpan(separatorColor), nameEnd, pathEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(span);
    }

    /**
     * Turns off ellipsizing and, at the next pre-draw once layout has measured the text, cuts it
     * to the view's max line count and appends "..." itself. For maxLines 2 with the second line
     * ending at offset 40, characters 0 to 38 are kept and the last one is dropped. The listener
     * removes itself, so each call trims once; it must run after the text is set, as convert does.
     */
    protected void trimToMaxLines(final SpannableTextView textView) {
        textView.setEllipsize(null);
        ViewTreeObserver viewTreeObserver = textView.getViewTreeObserver();
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int maxLines = textView.getMaxLines();
                if (textView.getLineCount() > maxLines) {
                    int lineEndIndex = textView.getLayout().getLineEnd(maxLines - 1);
                    CharSequence ssb = textView.getText().subSequence(0, lineEndIndex - 1);
                    textView.setText(ssb);
                    textView.append("...");
                }
                textView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    /**
     * Stores the keyword trimmed for highlighting; null stays null and turns highlighting off.
     */
    public void setKeyword(String keyword) {
        searchKeyword = keyword;
        if (keyword != null) {
            searchKeyword = keyword.trim();
        }
    }

    /**
     * Fills one row and sets every view on each call, hiding an empty title or description,
     * because rows are recycled and would otherwise keep the previous item's content.
     */
    @Override
    protected void convert(@NonNull LinkViewHolder holder, ConversationMessage item) {
        // 设置头像
        CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(getContext(), item.getSender_id());
        // A sender missing from the person cache gets an empty avatar URL and an empty name.
        ImageLoader.getInstance().displayImage(person == null ? "" : person.getAvatar_url(), holder.getLinkBinding().avatarImg);
        // 设置昵称
        setNameWithPath(holder.getLinkBinding().senderNameText, person == null ? "" : person.getName(), "");

        // 时间信息
        String timeText = "";
        try {
            timeText = DateUtils2.formatTodayYesterday(getContext(), Long.parseLong(item.getCreated_at()));
        } catch (Exception e) {
            // a malformed timestamp leaves the time empty
        }
        holder.binding.timeText.setText(timeText);

        ShareLink shareLink = item.getShareLink();

        String title = shareLink == null ? "" : shareLink.getTitle();

        if (TextUtils.isEmpty(title)) {
            holder.getLinkBinding().titleText.setVisibility(View.GONE);
        } else {
            holder.getLinkBinding().titleText.setVisibility(View.VISIBLE);
            holder.getLinkBinding().titleText.setText(title);
            highlightKeyword(holder.getLinkBinding().titleText, searchKeyword);
        }

        // The description falls back to the raw URL only when the link has no app URL, so a link
        // with an app URL and no description shows no description line.
        String desc = "";
        if (shareLink != null) {
            if (!TextUtils.isEmpty(shareLink.getDesc())) {
                desc = shareLink.getDesc();
            } else {
                if (TextUtils.isEmpty(shareLink.getAppUrl())) {
                    desc = shareLink.getUrl();
                }
            }
        }

        // The link color is set to the normal text color and the movement method is cleared, so
        // any links in the description look like plain text and get no link click handling.
        holder.getLinkBinding().descText.setLinkColor(holder.getLinkBinding().descText.getCurrentTextColor());
        if (TextUtils.isEmpty(desc)) {
            holder.getLinkBinding().descText.setVisibility(View.GONE);
        } else {
            holder.getLinkBinding().descText.setVisibility(View.VISIBLE);
            holder.getLinkBinding().descText.setText(desc);
            highlightKeyword(holder.getLinkBinding().descText, searchKeyword);
        }
        holder.getLinkBinding().descText.setMovementMethod(null);
        trimToMaxLines(holder.getLinkBinding().descText);

        String thumbnail = null;
        if (shareLink != null) {
            thumbnail = shareLink.getThumbnail();
        }
        // A present thumbnail is resolved and loaded; with none, the default graphic is shown at
        // once.
        if (!TextUtils.isEmpty(thumbnail)) {
            String finalThumbnail = MXUrlUtils.resolveUrl(thumbnail);
            ViewGroup.LayoutParams layoutParams = holder.getLinkBinding().graphThumb.getLayoutParams();
            // The view remembers which thumbnail it now shows, so a load for an earlier item is ignored.
            holder.getLinkBinding().graphThumb.setTag(finalThumbnail);
            // override uses the layout params' width and height, so the drawable is requested at
            // the view's declared size.
            Glide.with(getContext()).asDrawable().load(finalThumbnail)
                    .apply(Constant.IMAGE_OPTIONS_MEMORY_CACHE_SKIP_2.override(layoutParams.width, layoutParams.height))
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            // A null tag, set when the row was rebound to an item without a
                            // thumbnail, also fails this check, so a late result never overwrites
                            // the default graphic.
                            if (!TextUtils.equals(finalThumbnail, (CharSequence) holder.getLinkBinding().graphThumb.getTag())) return;
                            holder.getLinkBinding().graphThumb.setImageDrawable(resource);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            if (!TextUtils.equals(finalThumbnail, (CharSequence) holder.getLinkBinding().graphThumb.getTag())) return;
                            // On failure the default graphic replaces whatever the recycled view
                            // still showed, but only while this URL is still the view's current
                            // one.
                            holder.getLinkBinding().graphThumb.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_graph_thumb_default));
                        }
                    });
        } else {
            // Clearing the tag makes any pending load for the previous item fail its check in both
            // callbacks.
            holder.getLinkBinding().graphThumb.setTag(null);
            holder.getLinkBinding().graphThumb.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_graph_thumb_default));
        }
    }

    /**
     * Binds the row layout once in the constructor, so convert reaches the row's views through the
     * binding instead of looking them up on each bind.
     */
    static class LinkViewHolder extends BaseViewHolder {

        private final MxConversationRecordListLinkItemBinding binding;

        public LinkViewHolder(@NonNull View view) {
            super(view);
            binding = MxConversationRecordListLinkItemBinding.bind(view);
        }

        MxConversationRecordListLinkItemBinding getLinkBinding() {
            return binding;
        }
    }
}
