/*
 * Renders the body of a card message in one of three layouts chosen by the content type: plain
 * text, Markdown rich text with remote images, or a list of label-value rows. setRichText stores
 * the body and the multi flag and calls initBody, which dispatches on the type. An unrecognized
 * type leaves the views as the previous render left them. Taps on the title, body or list open the
 * card's appUrl or url through UrlAppLaunchHelper. Because onClick reads the stored body,
 * setRichText must have run before any click is handled.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

import java.util.List;

import unnamed.DrawableUtils;
import io.noties.markwon.image.AsyncDrawableLoader;
import io.noties.markwon.image.AsyncDrawable;
import io.noties.markwon.Markwon;
import unnamed.MentionPlugin;
import unnamed.MessageCache;
import unnamed.ValueConsumer;

public class MXCardBodyView extends FrameLayout implements View.OnClickListener {

    /**
     * Glide options for Markdown images: the memory cache stays on and all variants are cached on
     * disk. Every image load from this view shares them.
     */
    final RequestOptions requestOptions = new RequestOptions()
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.ALL);


    private ImageView mImgCard;
    private TextView mTvTitle;
    private TextView mTvBody;
    private CardMessageBody mBody;
    /**
     * Chooses the launch scenario id in onClick: 1002 when true, 1001 otherwise.
     */
    private boolean isMulti;

    private LinearLayout mLlItemList;

    public MXCardBodyView(@NonNull Context context) {
        super(context);
        init();
    }

    public MXCardBodyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MXCardBodyView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The card layout is inflated without a parent and added as the only child. Click
        // listeners go on the title, body and item list but not on the image.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.mx_chat_message_card_body_layout, null);
        mImgCard = view.findViewById(R.id.imgCard);
        mTvTitle = view.findViewById(R.id.tvCardTitle);
        mTvBody = view.findViewById(R.id.tvCardBody);
        mLlItemList = view.findViewById(R.id.llItemList);
        mTvBody.setOnClickListener(this);
        mTvTitle.setOnClickListener(this);
        mLlItemList.setOnClickListener(this);
        addView(view);
    }

    private void initBody() {
        // Type names are compared exactly, so any other string, including a different letter case,
        // renders nothing new.
        String type = mBody.getContent().getType();
        if (TextUtils.equals("plain", type)) {
            initSingleContent();
        } else if (TextUtils.equals("rich", type)) {
            initRichContent();
        } else if (TextUtils.equals("list", type)) {
            initListContent();
        }
    }

    private void initListContent() {
        mTvTitle.setVisibility(VISIBLE);
        mLlItemList.setVisibility(VISIBLE);
        mImgCard.setVisibility(GONE);
        mTvBody.setVisibility(GONE);


        // In list mode the title stays visible even when empty, unlike the plain and rich modes,
        // which hide it.
        if (!TextUtils.isEmpty(mBody.getTitle())) {
            mTvTitle.setText(mBody.getTitle());
        } else {
            mTvTitle.setText("");
        }

        if (mLlItemList != null) {
            // Clearing the old rows first stops a reused view from piling up items across repeated
            // setRichText calls.
            mLlItemList.removeAllViews();
        }

        List<CardMessageBody.ContentBean.ListBodyBean> listBody = this.mBody.getContent().getListBodys();
        if (listBody.isEmpty()) {
            return;
        }

        // 5dp converted to pixels. It serves both as extra line spacing inside a row and as the
        // bottom padding between rows.
        int space = WindowUtils.dip2px(getContext(), 5);
        for (int i = 0; i < listBody.size(); i++) {
            CardMessageBody.ContentBean.ListBodyBean item = listBody.get(i);
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.layout_card_content_item, null);

            MXLastLineNoSpaceTextView tvContent = itemView.findViewById(R.id.tvContent);
            tvContent.setLineSpacing(space, 1);
            tvContent.setTextColor(getContext().getResources().getColor(R.color.mx_card_body_text_color));

            // Label plus a full-width colon. The colour span below covers this whole prefix, so
            // the title "Name" gives a 5-character coloured prefix "Name：".
            String title = item.getTitle() + "：";
            String content = item.getValue();
            if (!TextUtils.isEmpty(content)) {
                // HTML in the value is parsed and then flattened to a plain String, so tags and
                // their styling are dropped: "<b>Ann</b>" becomes "Ann".
                content = String.valueOf(Html.fromHtml(content));
            } else {
                content = "";
            }
            SpannableStringBuilder builder = new SpannableStringBuilder(title + content);
            ForegroundColorSpan span = new ForegroundColorSpan(getContext().getResources().getColor(R.color.mx_card_little_title_color));
            builder.setSpan(span, 0, title.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvContent.setText(builder);

            // Every row but the last gets bottom padding, so three rows are separated by two gaps
            // and no gap trails the list.
            if (i != listBody.size() - 1) {
                tvContent.setPadding(0, 0, 0, space);
            }

            mLlItemList.addView(itemView);
        }
    }

    private void initRichContent() {
        mImgCard.setVisibility(GONE);
        mLlItemList.setVisibility(GONE);

        // A new Markwon instance, with its mention plugin and image loader, is built on every rich
        // render and used for both the title and the body.
        Markwon markwon = Markwon.builder(getContext())
                .usePlugin(MentionPlugin.create(new AsyncDrawableLoader() {
                    @Override
                    public void cancel(@NonNull final AsyncDrawable request) {

                    }

                    @Override
                    public void load(@NonNull final AsyncDrawable request) {
                        String url = request.getDestination();
                                    /*
                                     * url不是以http或android.resource开头的话，就加入服务器地址
                                     */
                        if (!TextUtils.isEmpty(url) && !url.startsWith("http") && !url.startsWith("android.resource")) {
                            // For example, a destination "/files/a.png" becomes the server host
                            // followed by "/files/a.png". An empty destination is passed on
                            // unchanged.
                            url = MXKit.getInstance().getKitConfiguration().getServerHost().concat(url);
                        }
                        // Final copy of the resolved URL, so the callback caches the size under
                        // the same URL the loader fetched.
                        final String imageUrl = url;
                        ImageLoader.getInstance().loadImageAsync(getContext(), url, requestOptions, Drawable.class)
                                .subscribe(new ValueConsumer<Drawable>() {
                            @Override
                            public void accept(Drawable drawable) throws Exception {
                                // On success the drawable is prepared and handed to Markwon, then
                                // the bounds it ends up with are cached in MessageCache under this
                                // URL.
                                DrawableUtils.prepareDrawable(drawable);

                                request.setResult(drawable);
                                // remember the laid-out size of the image
                                final Rect bounds = request.getBounds();
                                int w = bounds.width();
                                int h = bounds.height();
                                MessageCache.getInstance().cacheImageSize(imageUrl, w, h);
                            }
                        }, new ValueConsumer<Throwable>() {
                            // Load failures are ignored, so the placeholder stays shown.
                            @Override
                            public void accept(Throwable throwable) throws Exception {

                            }
                        });
                    }

                    @Nullable
                    @Override
                    public Drawable placeholder(@NonNull AsyncDrawable request) {
                        // mutate gives this placeholder its own state, so changes to it do not
                        // spread to other drawables loaded from the same resource.
                        return ContextProvider.getContext().getResources().getDrawable(R.drawable.mx_conversation_image_msg_place).mutate();
                    }

                }))
                .build();

        String groupTitle = mBody.getTitle();
        if (groupTitle != null) {
            // "&nbsp;" entities become plain spaces before Markdown parsing. A null title skips
            // this step and is hidden below.
            groupTitle = groupTitle.replace("&nbsp;", " ");
        }
        if (!TextUtils.isEmpty(groupTitle)) {
            markwon.setMarkdown(mTvTitle, groupTitle);
            mTvTitle.setVisibility(VISIBLE);
        } else {
            mTvTitle.setText("");
            mTvTitle.setVisibility(GONE);
        }
        String richBody = mBody.getContent().getRichBody();
        if (richBody != null) {
            richBody = richBody.replace("&nbsp;", " ");
        }
        if (!TextUtils.isEmpty(richBody)) {
            markwon.setMarkdown(mTvBody, richBody);
            mTvBody.setVisibility(VISIBLE);
        } else {
            mTvBody.setText("");
            mTvBody.setVisibility(GONE);
        }
    }

    private void initSingleContent() {
        mImgCard.setVisibility(GONE);
        mLlItemList.setVisibility(GONE);

        // Plain mode sets the text as it is, with no Markdown or HTML parsing. An empty title or
        // body is cleared and hidden.
        if (!TextUtils.isEmpty(mBody.getTitle())) {
            mTvTitle.setText(mBody.getTitle());
            mTvTitle.setVisibility(VISIBLE);
        } else {
            mTvTitle.setText("");
            mTvTitle.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(mBody.getContent().getPlainBody())) {
            mTvBody.setText(mBody.getContent().getPlainBody());
            mTvBody.setVisibility(VISIBLE);
        } else {
            mTvBody.setText("");
            mTvBody.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        //如果appUrl/url都为空则禁止点击event
        if (TextUtils.isEmpty(mBody.getAppUrl()) && TextUtils.isEmpty(mBody.getUrl())) {
            return;
        }
        // The operation is built from appUrl, which may be empty when only url is set; both URLs
        // are then passed to launchAnyUrl together with the operation.
        NativeOperation operation = new NativeOperation();
        operation.construct(mBody.getAppUrl());
        operation.setScenarioId(isMulti ? 1002 : 1001);
        UrlAppLaunchHelper.getInstance().launchAnyUrl(getContext(), operation, mBody.getAppUrl(), mBody.getUrl(), false);
    }

    /**
     * Entry point: stores the body and the multi flag that onClick later reads, then renders at
     * once.
     */
    public void setRichText(CardMessageBody dataBean, boolean isMulti) {
        this.mBody = dataBean;
        this.isMulti = isMulti;
        initBody();
    }
}
