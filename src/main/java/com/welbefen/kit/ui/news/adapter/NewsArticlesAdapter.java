/*
 * Binds a list of news articles to list rows, choosing between a single-image layout and a layout
 * with zero to three images. getItemViewType picks the layout from the article type and picture
 * count. getView reuses or inflates the matching holder, then fills in the title, time, author,
 * read count and pictures. Titles of articles whose id is in the read set are drawn in a read
 * color, and pinned articles get a top tag span. Tapping a row opens the article URL in the web
 * activity, using the color last set through setNavBarColor.
 */
package com.welbefen.kit.ui.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.news.Uitls.ScreenWidthUtil;
import com.welbefen.kit.ui.news.common.NewsArticles;
import com.welbefen.kit.ui.news.view.NewsTopSpan;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.DateUtils2;
import unnamed.ImageUtil;

public class NewsArticlesAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<NewsArticles> articlesList;
    /**
     * Pixel height for each picture in the multi-image row, computed once in the constructor and
     * applied on every bind.
     */
    private int targetImgHeight;
    private String navBarColor = null;
    private final ImageLoader imageLoader;
    private int mCurrentUserId;
    /**
     * Article ids whose titles are drawn in the read color; getView looks each article up here by
     * its id.
     */
    private Set<String> mReadSet = new HashSet<>();
    private int mTitleLineCount = 1;

    public NewsArticlesAdapter(Context context, List<NewsArticles> articlesList, int titleLineCount) {
        this.context = context;
        this.articlesList = articlesList;
        layoutInflater = LayoutInflater.from(context);
        // Takes the screen width minus a 38 dp margin, splits it into three slots and uses 5/8 of
        // one slot as the height, all in integer math. With a 1080 px screen and 114 px for the
        // margin this gives 966 / 3 = 322, then 322 * 5 / 8 = 201.
        targetImgHeight = (ScreenWidthUtil.getScreenWidth(context) - ScreenWidthUtil.dp2px(context, 38)) / 3 * 5 / 8;
        imageLoader = ImageLoader.getInstance();
        // The user id is read only when both a cached user and its current identity exist;
        // otherwise it stays 0.
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser != null && currentUser.getCurrentIdentity() != null) {
            mCurrentUserId = currentUser.getCurrentIdentity().getId();
        }
        mTitleLineCount = titleLineCount;
    }

    @Override
    public int getCount() {
        return articlesList.size();
    }

    @Override
    public Object getItem(int position) {
        return articlesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns 2 for the single-image layout and 1 for the none-or-multi layout, and getView
     * branches on these values. A video article with no pictures gives 2, and so does an article
     * with exactly one non-empty URL. An article with three URLs, or with one empty URL, gives 1,
     * and so does a null entry.
     */
    @Override
    public int getItemViewType(int position) {
        NewsArticles newsArticles = articlesList.get(position);
        if (newsArticles == null) {
            return 1;
        }
        String article_type = newsArticles.getArticle_type();
        List<String> pic_urls = newsArticles.getPic_urls();
        if (!TextUtils.isEmpty(article_type) && "video".equals(article_type)) {
            return 2;
        }
        if (pic_urls != null && pic_urls.size() == 1 && !TextUtils.isEmpty(pic_urls.get(0))) {
            return 2;
        }
        return 1;
    }
    /**
     * Holder for the single-image row; it adds the picture and the video overlay icon to the text
     * views shared by both layouts.
     */
    static class SingleImageViewHolder extends BaseViewHolder {
        ImageView image;
        ImageView videoIcon;

        SingleImageViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.news_image);
            videoIcon = (ImageView) view.findViewById(R.id.news_video_icon);
        }
    }

    /**
     * Holder for the row that shows up to three pictures inside a container, which is hidden when
     * the article has no usable first picture.
     */
    static class NoneOrMultiImageViewHolder extends BaseViewHolder {
        LinearLayout imagesContainer;
        ImageView firstImage;
        ImageView secondImage;
        ImageView thirdImage;

        NoneOrMultiImageViewHolder(View view) {
            super(view);
            imagesContainer = (LinearLayout) view.findViewById(R.id.news_imgs_container);
            firstImage = (ImageView) view.findViewById(R.id.news_img_first);
            secondImage = (ImageView) view.findViewById(R.id.news_img_second);
            thirdImage = (ImageView) view.findViewById(R.id.news_img_third);

        }
    }

    /**
     * Text views common to both row layouts, so getView can fill them without knowing which layout
     * is in use.
     */
    static class BaseViewHolder {
        TextView title;
        TextView author;
        TextView readCount;
        TextView time;

        BaseViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.news_title);
            author = (TextView) view.findViewById(R.id.news_author);
            readCount = (TextView) view.findViewById(R.id.news_read_count);
            time = (TextView) view.findViewById(R.id.news_time);

        }
    }

    /**
     * A null article yields a bare View instead of a row. Otherwise the holder stored in the
     * view's tag decides whether convertView can be reused. If the holder's class does not match
     * the view type, a fresh layout of the right kind is inflated in its place.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final NewsArticles newsArticles = articlesList.get(position);
        if (newsArticles == null) {
            return new View(context);
        }
        String article_type = newsArticles.getArticle_type();
        List<String> pic_urls = newsArticles.getPic_urls();
        int itemViewType = getItemViewType(position);
        BaseViewHolder holder;
        if (convertView == null) {
            if (itemViewType == 1) {
                convertView = layoutInflater.inflate(R.layout.news_article_item_none_or_multi_image_layout, null);
                holder = new NoneOrMultiImageViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                convertView = layoutInflater.inflate(R.layout.news_article_item_single_image_layout, null);
                holder = new SingleImageViewHolder(convertView);
                convertView.setTag(holder);
            }
        } else {
            // The tag was set when this view was first inflated above, so it holds one of the two
            // holder classes.
            holder = (BaseViewHolder) convertView.getTag();
            if (itemViewType == 1) {
                if (holder instanceof NoneOrMultiImageViewHolder) {
                    holder = (NoneOrMultiImageViewHolder) convertView.getTag();
                } else {
                    convertView = layoutInflater.inflate(R.layout.news_article_item_none_or_multi_image_layout, null);
                    holder = new NoneOrMultiImageViewHolder(convertView);
                }
            } else {
                if (holder instanceof SingleImageViewHolder) {
                    holder = (SingleImageViewHolder) convertView.getTag();
                } else {
                    convertView = layoutInflater.inflate(R.layout.news_article_item_single_image_layout, null);
                    holder = new SingleImageViewHolder(convertView);
                }
            }


        }
        Long created = newsArticles.getCreated();
        holder.time.setText(DateUtils2.formatRelativeSeconds(context, created));
        String title = newsArticles.getTitle();
        // Pinned articles get the localized top tag prepended, and NewsTopSpan covers exactly the
        // tag's characters. With a two-character tag the span runs from 0 to 2, and
        // INCLUSIVE_EXCLUSIVE keeps the title text after it outside the span.
        if (newsArticles.isDisplayTop()) {
            String mxNewsTopTag = context.getString(R.string.mx_news_top);
            SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(mxNewsTopTag + title);
            NewsTopSpan newsTopSpan = new NewsTopSpan(context, mxNewsTopTag);
            spannableBuilder.setSpan(newsTopSpan,
                    0, mxNewsTopTag.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.title.setText(spannableBuilder);
        } else {
            holder.title.setText(title);
        }
        // Both branches set a color, so a recycled row never keeps the read color of the article
        // it showed before.
        if (mReadSet.contains(newsArticles.getId())) {
            holder.title.setTextColor(context.getResources().getColor(R.color.mx_news_read_color));
        } else {
            holder.title.setTextColor(context.getResources().getColor(android.R.color.black));
        }
        String author = newsArticles.getAuthor();
        // A null or empty author sets the view to GONE, so it takes no space in the row.
        if (!TextUtils.isEmpty(author)) {
            holder.author.setText(author);
            holder.author.setVisibility(View.VISIBLE);
        } else {
            holder.author.setVisibility(View.GONE);
        }

        holder.readCount.setText(String.valueOf(newsArticles.getReading()));

        // The listener is replaced on every bind so that it captures this row's article.
        // navBarColor is read when the row is tapped, so a later setNavBarColor call also affects
        // rows already on screen.
        convertView.setOnClickListener(view -> {
            Intent intent = new Intent(context, MXWebActivity.class);
            intent.putExtra("MXKIT_WEB_LAUNCH_URL", newsArticles.getUrl());
            intent.putExtra("mx_web_launch_header_bg_color", navBarColor);
            intent.putExtra("mxkit_event_scenario_id", 1301);
            context.startActivity(intent);
        });
        if (holder instanceof SingleImageViewHolder) {

            //判断是视频文章并且缩略图存在
            String picUrl = null;
            // This layout uses only the first URL, whatever the list size.
            if (pic_urls != null && !pic_urls.isEmpty()) {
                picUrl = pic_urls.get(0);
            }
            // The video icon shows only for video articles that have a thumbnail URL. A video
            // without one gets the default drawable below and no icon.
            if (!TextUtils.isEmpty(article_type) && "video".equals(article_type) && !TextUtils.isEmpty(picUrl)) {
                ((SingleImageViewHolder) holder).videoIcon.setVisibility(View.VISIBLE);
            } else {
                ((SingleImageViewHolder) holder).videoIcon.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(picUrl)) {
                String imgUrl = pic_urls.get(0);
                imageLoader.displayImage(ImageUtil.toAbsoluteUrl(imgUrl), ((SingleImageViewHolder) holder).image);
            } else {
                ((SingleImageViewHolder) holder).image.setImageResource(R.drawable.news_default);
            }
        } else if (holder instanceof NoneOrMultiImageViewHolder) {
            // The picture container is shown only when the first URL is non-empty; otherwise it is
            // hidden and the three image views keep whatever they held.
            if (pic_urls != null && !pic_urls.isEmpty() && !TextUtils.isEmpty(pic_urls.get(0))) {
                ((NoneOrMultiImageViewHolder) holder).imagesContainer.setVisibility(View.VISIBLE);
                int picSize = pic_urls.size();
                // Each picture gets weight 1 and the precomputed height, so the three slots share
                // the row evenly; each view gets its own params object.
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, targetImgHeight, 1);
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, targetImgHeight, 1);
                LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, targetImgHeight, 1);
                ((NoneOrMultiImageViewHolder) holder).firstImage.setLayoutParams(lp1);
                ((NoneOrMultiImageViewHolder) holder).secondImage.setLayoutParams(lp2);
                ((NoneOrMultiImageViewHolder) holder).thirdImage.setLayoutParams(lp3);
                // Each slot loads its URL when present and non-empty; otherwise it shows the
                // default drawable so a recycled row does not keep earlier pictures.
                if (!TextUtils.isEmpty(pic_urls.get(0))) {
                    imageLoader.displayImage(ImageUtil.toAbsoluteUrl(pic_urls.get(0)), ((NoneOrMultiImageViewHolder) holder).firstImage);
                }
                if (picSize > 1 && !TextUtils.isEmpty(pic_urls.get(1))) {
                    imageLoader.displayImage(ImageUtil.toAbsoluteUrl(pic_urls.get(1)), ((NoneOrMultiImageViewHolder) holder).secondImage);
                } else {
                    ((NoneOrMultiImageViewHolder) holder).secondImage.setImageResource(R.drawable.news_default);
                }
                if (picSize > 2 && !TextUtils.isEmpty(pic_urls.get(2))) {
                    imageLoader.displayImage(ImageUtil.toAbsoluteUrl(pic_urls.get(2)), ((NoneOrMultiImageViewHolder) holder).thirdImage);
                } else {
                    ((NoneOrMultiImageViewHolder) holder).thirdImage.setImageResource(R.drawable.news_default);
                }

            } else {
                ((NoneOrMultiImageViewHolder) holder).imagesContainer.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Sets the header background color sent to the web activity on later taps; if it was never
     * set, null is sent as the extra.
     */
    public void setNavBarColor(String navBarColor) {
        this.navBarColor = navBarColor;
    }
}
