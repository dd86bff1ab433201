/*
 * Displays one streamed AI answer card and keeps it in step with the shared card state. While
 * attached and while the card exists in CardDataStateStore, each state emission for cardId is
 * copied and passed to refreshView on the main thread. refreshView switches between a pending
 * phase (spinner with placeholder, then typewriter text with a stop button), a done or interrupt
 * phase (markdown split into plain and details blocks, plus vote and rebuild buttons) and an error
 * phase. destroySubject ends the subscription on detach or stop, and MessageStateCache keeps the
 * rebuild spinner across refreshes. setCardLayout, setCompositeSize and
 * setAiConversationLastMessage should be called before state is rendered, because handleContent
 * and handleOperationLayout read those values.
 */
package com.welbefen.kit.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.card.node.MXCardDataNode;
import com.welbefen.kit.internal.common.ImageDetailsActivity;
import com.welbefen.kit.internal.common.bean.BaseUI;
import com.welbefen.kit.internal.common.bean.DetailsUI;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.bean.SampleUI;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.TypeWriterLinearLayout;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.state.bean.MXCardDataStore;
import com.welbefen.kit.ui.chat.internal.RichMessageHelper;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.Markwon;
import io.noties.markwon.MarkwonSpansFactory;
import io.noties.markwon.core.CorePlugin;
import io.noties.markwon.core.spans.LinkSpan;
import io.noties.markwon.image.AsyncDrawable;
import io.noties.markwon.image.AsyncDrawableLoader;
import io.noties.markwon.image.ImageProps;
import io.noties.markwon.syntax.SyntaxHighlightPlugin;
import io.noties.prism4j.Prism4j;
import io.noties.prism4j.annotations.PrismBundle;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import unnamed.ImageUtil;
import io.reactivex.disposables.Disposable;
import unnamed.CardSseManager;
import unnamed.StringUtils2;
import io.noties.markwon.ext.tables.TablePlugin;
import unnamed.MainScheduler;
import unnamed.ConversationService;
import unnamed.ConversationEventBus;
import io.reactivex.Observer;
import unnamed.CardDataStateStore;
import unnamed.AtClickListener;
import unnamed.MessageStateCache;
import unnamed.DrawableUtils;
import unnamed.MentionPlugin;
import unnamed.AuthUpdater;
import org.commonmark.node.Image;
import org.commonmark.node.Node;
import unnamed.Schedulers;
import unnamed.CardMessageCache;
import unnamed.CodeGrammarLocator;

/** Code blocks are highlighted with the grammars the prism4j bundler generates into CodeGrammarLocator at build time. */
@PrismBundle(includeAll = true, grammarLocatorClassName = "unnamed.CodeGrammarLocator")
@SuppressLint("ViewConstructor")
public class MXCardDataFAQView extends FrameLayout implements View.OnClickListener {

    /**
     * Pending-phase views: the spinner and placeholder text are shown while the stream connects,
     * and the typewriter text and stop button are shown once output arrives.
     */
    private LinearLayout pendingLoadingLayout;
    private ImageView loadingView;
    private TextView loadingPlaceHolderView;
    private LinearLayout pendingContentLayout;
    private TypeWriterLinearLayout writerTextView;
    private TextView pendingStopView;

    /**
     * Done-phase views, also used for the interrupt status; allContentView is emptied and rebuilt
     * from the markdown content on every done or interrupt refresh.
     */
    private LinearLayout doneLayout;
    private LinearLayout allContentView;
    private FrameLayout cardContentContainView;
    private TextView doneStopFlagView;

    /**
     * Operation row. Each action has an icon and a spinner, which onClick swaps while its request
     * runs and revertOperationView swaps back.
     */
    private RelativeLayout operationLayout;
    private FrameLayout upVoteLayout;
    private ImageView upVoteView;
    private ImageView upVoteLoadingView;
    private FrameLayout downVoteLayout;
    private ImageView downVoteView;
    private ImageView downVoteLoadingView;
    private FrameLayout refreshLayout;
    private ImageView refreshView;
    private ImageView refreshLoadingView;

    /**
     * Shown only for the "error" status; handleContent hides it again for done and interrupt.
     */
    private LinearLayout errorLayout;

    private final int conversationId;
    private final String cardId;
    /**
     * Built in the constructor from the context hash, message id and card id. Expanded state
     * passed to AuthUpdater and ExpandableTextArrayView is therefore scoped per host context and
     * message. For example, hash 1234, message 56 and card "c7" give "1234-56-c7".
     */
    private String expandKey;

    /**
     * Stops the state subscription through takeUntil. A completed subject cannot emit again, so
     * onAttachedToWindow creates a new one before it subscribes again.
     */
    private PublishSubject<Integer> destroySubject = PublishSubject.create();
    private Markwon markwon;
    /**
     * Glide options for inline markdown images: memory and disk caching enabled and corners
     * rounded with radius 4.
     */
    private final RequestOptions IMAGE_RICH_IMAGE = new RequestOptions()
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .transform(new RoundedCornersTransformation(4, 0));
    private LinearLayout cardContentView;
    private boolean isAiConversationLastMessage;
    /**
     * Upper bound on compositeSize for rebuilds. At or above it, a refresh click only shows a
     * toast and sends no request.
     */
    private final int MAX_COMPOSITE_SIZE = 10;

    /**
     * Supplied by the host. handleOperationLayout compares it with the size saved in the
     * select-last flag to decide whether a rebuild is still pending.
     */
    private int compositeSize;
    /**
     * Message this card belongs to. Vote and rebuild buttons appear only when it equals the node's
     * own message id.
     */
    private int messageId;

    /**
     * initView must run before writerTextView is touched, because the field stays null until the
     * layout is inflated and its views are looked up.
     */
    public MXCardDataFAQView(@NonNull Context context, int conversationId, String cardId, int messageId) {
        super(context);
        int contextScope = context.hashCode();
        this.conversationId = conversationId;
        this.cardId = cardId;
        this.messageId = messageId;
        this.expandKey = contextScope + "-" + messageId + "-" + cardId;
        initMarkDown();
        initView();
        writerTextView.setConversationId(conversationId);
    }

    /**
     * Click target for images in rendered markdown. It opens ImageDetailsActivity with a
     * single-image list built from the clicked link.
     */
    static class ImageLinkResolver implements AtClickListener {
        public ImageLinkResolver() {
        }

        /**
         * Returns null unless the attachment's file type is IMAGE. The thumbnail is always
         * baseUrl; the normal and original URLs use mediumUrl when it is non-empty and fall back
         * to baseUrl otherwise.
         */
        ImageUrl buildImageUrl(WBNormalMessageAttachmentPO attachment, String baseUrl, String mediumUrl) {
            if (attachment.getFileType() == FileType.IMAGE) {
                ImageUrl imageUrl = new ImageUrl();
                imageUrl.setThumbnailUrl(baseUrl);
                imageUrl.setOriginal_image(attachment.isOriginal_image());
                if (mediumUrl != null && !"".equals(mediumUrl)) {
                    imageUrl.setNormalUrl(mediumUrl);
                    if (!"".equals(mediumUrl)) {
                        imageUrl.setOrignalUrl(mediumUrl);
                    } else {
                        imageUrl.setOrignalUrl(mediumUrl);
                    }
                } else {
                    imageUrl.setNormalUrl(baseUrl);
                    imageUrl.setOrignalUrl(baseUrl);
                }

                return imageUrl;
            } else {
                return null;
            }
        }

        @Override
        public void resolve(@NonNull View view, @NonNull String link) {
            // A click that arrives at the end of a long press is swallowed, and the flag is
            // cleared so the next real click opens the image.
            if (RichMessageHelper.getInstance().isLongClicking()) {
                RichMessageHelper.getInstance().setLongClicking(false);
                return;
            }

            if (TextUtils.isEmpty(link)) {
                return;
            }

            // Links to bundled resources, such as a placeholder, are not opened in the image
            // viewer.
            if (link.startsWith("android.resource")) {
                return;
            }

            // Relative links get the server host prepended, so "/f/thumbnail/1.png" becomes host
            // plus path. Any "thumbnail" segment is then replaced with "original" to point at the
            // full-size image.
            link = ImageUtil.withDefaultPort(!(link.startsWith("http") || link.startsWith("file") || link.startsWith("android.resource")) ? MXKit.getInstance().getKitConfiguration().getServerHost().concat(link) : link);
            // 如果存在 thumbnail，换成 original
            String originalUrl = link.contains("thumbnail") ? link.replace("thumbnail", "original") : link;

            /*
             * 特殊处理ai流式聊天，message_attachment使用原来的格式。这里构建了一个WBNormalMessageAttachmentPO。
             * 设置了：type = image, download_url = original_url, 用来启动ImageDetailsActivity。
             */
            WBNormalMessageAttachmentPO attachment = new WBNormalMessageAttachmentPO();
            // Only used to feed buildImageUrl and to supply the id extra; the viewer receives the
            // images list, not this object.
            attachment.setCatalog("image");
            attachment.setPreview_url(originalUrl);
            attachment.setThumbnail_url(link);
            attachment.setDownload_url(originalUrl);
            // The list holds a single entry, so image_position 0 selects it.
            ArrayList<ImageUrl> images = new ArrayList<>();
            ImageUrl imageUrl = this.buildImageUrl(attachment, link, originalUrl);
            images.add(imageUrl);
            Intent intent = new Intent(view.getContext(), ImageDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("has_extra_ops", true);
            intent.putExtra("INTENT_KEY_BUNDLE", bundle);
            intent.putExtra("image_position", 0);
            intent.putExtra("image_urls", images);
            intent.putExtra("image_file_id", attachment.getId());
            intent.putExtra("message_image_only_save", true);
            intent.putExtra("is_visiable_page_count", false);
            intent.putExtra("intent_key_support_long_click", true);
            // 针对ai流式聊天，在打开ImageDetailsActivity后，显示默认图片占位。
            intent.putExtra("show_load_fail_place_holder", true);
            intent.putExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_ALPHA);
            view.getContext().startActivity(intent);
        }
    }

    /**
     * Markdown renderer shared by every block this view draws: core rendering, tables, syntax
     * highlighting and mention handling. Images in the mention plugin are loaded asynchronously
     * through ImageLoader, and a final plugin sets how image nodes become spans.
     */
    private void initMarkDown() {
        markwon = Markwon
                .builder(getContext())
                .usePlugin(CorePlugin.create())
                .usePlugin(TablePlugin.create(getContext()))
                .usePlugin(SyntaxHighlightPlugin.create(new Prism4j(new CodeGrammarLocator()),
                        io.noties.markwon.syntax.Prism4jThemeDefault.create()))
                .usePlugin(MentionPlugin.create(new AsyncDrawableLoader() {
                    @Override
                    public void cancel(@NonNull AsyncDrawable imageRequest) {

                    }

                    @SuppressLint("CheckResult")
                    @Override
                    public void load(@NonNull AsyncDrawable imageRequest) {
                        ImageLoader loader = ImageLoader.getInstance();
                        String link = imageRequest.getDestination();
                        // Relative image destinations are resolved against the server host, in the
                        // same way as in ImageLinkResolver.
                        link = !(link.startsWith("http") || link.startsWith("file") || link.startsWith("android.resource")) ? MXKit.getInstance().getKitConfiguration().getServerHost().concat(link) : link;
                        // Intrinsic bounds are applied before the drawable is handed to the
                        // AsyncDrawable. Load errors are only printed, so the placeholder remains
                        // visible.
                        loader.loadImageAsync(getContext(), link, IMAGE_RICH_IMAGE, Drawable.class).subscribe((drawable) -> {
                            DrawableUtils.applyIntrinsicBounds(drawable);
                            imageRequest.setResult(drawable);
                        }, Throwable::printStackTrace);

                    }

                    @Nullable
                    @Override
                    public Drawable placeholder(@NonNull AsyncDrawable imageRequest) {
                        // mutate() gives this placeholder its own state, so bounds or tint changes
                        // do not affect other uses of the same resource.
                        return ContextProvider.getContext().getResources().getDrawable(R.drawable.mx_card_data_faq_imge_error_place_holder).mutate();
                    }
                }))
                .usePlugin(new AbstractMarkwonPlugin() {
                    @Override
                    public void configureSpansFactory(@NonNull MarkwonSpansFactory.Builder builder) {
                        // setFactory replaces any factory an earlier plugin registered for Image
                        // nodes. Image nodes therefore render as LinkSpans whose click goes to a
                        // new ImageLinkResolver.
                        builder.setFactory(Image.class, (configuration, props) -> new LinkSpan(configuration.theme(), ImageProps.DESTINATION.require(props), new ImageLinkResolver()::resolve));

                    }
                })
                .build();
    }

    /**
     * Renders each top-level markdown block into its own TextView appended to the container.
     */
    private static void renderBlocks(@NonNull LinearLayout container, @NonNull Markwon markwon, @NonNull String markdown) {
        // Walks the top-level nodes, rendering each one separately into a new TextView. For
        // example, "# A\n\nbody" produces two TextViews, one per block, stacked in the container.
        Node node = markwon.parse(markdown).getFirstChild();
        while (node != null) {
            TextView textView = new TextView(container.getContext());
            markwon.setParsedMarkdown(textView, markwon.render(node));
            container.addView(textView);
            node = node.getNext();
        }
    }

    private void initView() {
        // Inflated without a parent and attached to this FrameLayout with addView at the end of
        // initView.
        View rootView = View.inflate(getContext(), R.layout.mx_card_data_faq_layout, null);

        // pending loading 容器
        // loading status
        this.pendingLoadingLayout = rootView.findViewById(R.id.mx_card_data_pending_loading_layout);
        this.loadingView = rootView.findViewById(R.id.mx_card_data_pending_loading_view);
        this.loadingPlaceHolderView = rootView.findViewById(R.id.mx_card_data_pending_placeholder_view);
        this.pendingContentLayout = rootView.findViewById(R.id.mx_card_data_pending_layout);
        this.writerTextView = rootView.findViewById(R.id.mx_card_data_pending_text_view);
        this.pendingStopView = rootView.findViewById(R.id.mx_card_data_pending_stop_view);

        // done 容器
        this.doneLayout = rootView.findViewById(R.id.mx_card_data_done_layout);
        this.allContentView = rootView.findViewById(R.id.mx_card_data_all_view);
        this.cardContentContainView = rootView.findViewById(R.id.mx_card_content_layout);
        this.doneStopFlagView = rootView.findViewById(R.id.mx_card_data_stop_flag_view);

        // 操作区域
        this.operationLayout = rootView.findViewById(R.id.mx_card_data_operation_layout);
        this.upVoteLayout = rootView.findViewById(R.id.up_vote_layout);
        this.upVoteView = rootView.findViewById(R.id.up_vote_view);
        this.upVoteLoadingView = rootView.findViewById(R.id.up_vote_loading);
        this.downVoteLayout = rootView.findViewById(R.id.down_vote_layout);
        this.downVoteView = rootView.findViewById(R.id.down_vote_view);
        this.downVoteLoadingView = rootView.findViewById(R.id.down_vote_loading);
        this.refreshLayout = rootView.findViewById(R.id.refresh_layout);
        this.refreshView = rootView.findViewById(R.id.refresh_view);
        this.refreshLoadingView = rootView.findViewById(R.id.refresh_loading);

        // 错误提示
        this.errorLayout = rootView.findViewById(R.id.mx_card_data_error_layout);


        // Vote icons are tinted with the theme color. mutate() keeps the tint from changing other
        // drawables loaded from the same resource.
        int themeColor = MXThemeSkinPreferenceUtil.getThemeColor(getContext());
        Drawable upVoteNormalIcon = getResources().getDrawable(R.drawable.mx_card_data_up_vote_normal_icon).mutate();
        upVoteNormalIcon.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        Drawable upVoteCheckedIcon = getResources().getDrawable(R.drawable.mx_card_data_up_vote_checked_icon).mutate();
        upVoteCheckedIcon.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        // StateListDrawable uses the first matching state set. The selected entry must precede the
        // empty set, which matches every state.
        StateListDrawable upVoteStateListDrawable = new StateListDrawable();
        // 添加状态和对应的可绘制对象
        upVoteStateListDrawable.addState(new int[]{android.R.attr.state_selected}, upVoteCheckedIcon); // 点击选中
        upVoteStateListDrawable.addState(new int[]{}, upVoteNormalIcon); // 默认状态
        upVoteView.setImageDrawable(upVoteStateListDrawable);

        Drawable downVoteNormalIcon = getResources().getDrawable(R.drawable.mx_card_data_down_vote_normal_icon).mutate();
        downVoteNormalIcon.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        Drawable downVoteCheckedIcon = getResources().getDrawable(R.drawable.mx_card_data_down_vote_checked_icon).mutate();
        downVoteCheckedIcon.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        StateListDrawable downVoteStateListDrawable = new StateListDrawable();
        // 添加状态和对应的可绘制对象
        downVoteStateListDrawable.addState(new int[]{android.R.attr.state_selected}, downVoteCheckedIcon); // 点击选中
        downVoteStateListDrawable.addState(new int[]{}, downVoteNormalIcon); // 默认状态
        downVoteView.setImageDrawable(downVoteStateListDrawable);

        addView(rootView);
    }

    /**
     * Puts the loading image on the view and attaches an endless one-second rotation around its
     * center. revertOperationView removes it with setAnimation(null).
     */
    private void loadingView(ImageView loadingView) {
        loadingView.setImageResource(R.drawable.mx_card_loading_view);
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);  // 设置动画时长
        rotateAnimation.setRepeatCount(Animation.INFINITE);  // 设置无限循环
        loadingView.setAnimation(rotateAnimation);
    }

    /**
     * Chooses the layout by status. A missing node returns early and leaves the current views
     * untouched, and a status not listed below changes nothing.
     */
    private void refreshView(MXCardDataStore state) {
        String cardStatus = state.getStatus();
        MXCardDataNode cardDataNode = state.getCardDataNode();
        if (cardDataNode == null) {
            return;
        }
        // Error: every phase layout is hidden except errorLayout, and any typing in progress is
        // stopped.
        if (TextUtils.equals("error", cardStatus)) {
            pendingLoadingLayout.setVisibility(GONE);
            pendingContentLayout.setVisibility(GONE);

            doneLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);

            if (writerTextView != null) {
                writerTextView.stopTyping();
            }
        } else if (TextUtils.equals("done", cardStatus)) {
            // 更新日志格式
            handleContent(cardDataNode);
            doneStopFlagView.setVisibility(View.GONE);

            // 操作区域根据条件显示
            handleOperationLayout(cardDataNode);
            if (writerTextView != null) {
                writerTextView.stopTyping();
            }
        } else if (TextUtils.equals("interrupt", cardStatus)) {
            // 更新日志格式
            handleContent(cardDataNode);

            String content = cardDataNode.getContent();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) doneStopFlagView.getLayoutParams();
            if (TextUtils.isEmpty(content)) {
                layoutParams.topMargin = 0;
            } else {
                layoutParams.topMargin = WindowUtils.dip2px(getContext(), 12);
            }
            doneStopFlagView.setLayoutParams(layoutParams);
            doneStopFlagView.setVisibility(View.VISIBLE);

            // 操作区域根据条件显示
            handleOperationLayout(cardDataNode);
            if (writerTextView != null) {
                writerTextView.stopTyping();
            }
        } else if (TextUtils.equals("pending", cardStatus)) {
            // =================================appearance control
            // 显示pending布局
            doneLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            loadingView.setImageResource(R.drawable.mx_card_loading_view);
            RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(1000);  // 设置动画时长
            rotateAnimation.setRepeatCount(Animation.INFINITE);  // 设置无限循环
            loadingView.setAnimation(rotateAnimation);

            // Before output arrives, the spinner and placeholder text are shown; the node's
            // placeholder is used for "ready_connection".
            String sseConnectStatus = state.getSseConnectStatus();
            if (TextUtils.equals("ready_connection", sseConnectStatus)
                    || TextUtils.equals("ready_connection", sseConnectStatus)) {
                pendingLoadingLayout.setVisibility(View.VISIBLE);
                pendingContentLayout.setVisibility(View.GONE);
                String placeholder = cardDataNode.getPlaceholder();
                if (TextUtils.equals("ready_connection", sseConnectStatus)) {
                    loadingPlaceHolderView.setText(placeholder);
                } else {
                    loadingPlaceHolderView.setText(getContext().getString(R.string.mx_card_data_connected_tip));
                }
            } else if (TextUtils.equals("connection_output", sseConnectStatus)) {
                // On output, the card is marked expanded under expandKey and the view switches to
                // the typewriter.
                AuthUpdater.getInstance().setExpanded(this.expandKey, true);
                pendingLoadingLayout.setVisibility(View.GONE);
                pendingContentLayout.setVisibility(View.VISIBLE);

                // The queue id is set only when the writer is idle, so a typing run in progress is
                // not restarted.
                if (!writerTextView.isTyping()) {
                    writerTextView.setQueueId(cardId);
                }
                // 覆盖原来的log文本，重新刷新
                ConcurrentLinkedQueue<BaseUI> showTextQueue = state.getShowTextQueue();
                writerTextView.enqueueQueue(showTextQueue);
                showTextQueue.clear();

                // A flag set by the stop click keeps the button disabled with the "stopping"
                // label, even after later refreshes or when the view is rebuilt.
                if (CardMessageCache.isFlagged(this.cardId)) {
                    pendingStopView.setEnabled(false);
                    pendingStopView.setText(R.string.mx_card_data_faq_pending_stop_ing_label);
                } else {
                    String stopLink = cardDataNode.getStop();
                    pendingStopView.setVisibility(VISIBLE);
                    pendingStopView.setTag(stopLink);
                    pendingStopView.setEnabled(true);
                    pendingStopView.setOnClickListener(this);
                }

            }
            // The SSE connection is opened only when this device's identifier equals the device
            // uuid stored on the node.
            if (TextUtils.equals(WBSysUtils.getUniqueIdentifierByPre(getContext()), cardDataNode.getDeviceUuid())) {
                String sseLink = cardDataNode.getSse();
                // sdk 主动调用接口，连接sse链接
                CardSseManager.getInstance().connect(this.cardId, sseLink);
            }
            // 刷新列表
            ConversationEventBus.getInstance().notifyRefresh(this.conversationId);
        }

    }

    /**
     * Rebuilds the done area from the node's content. Content is converted with
     * convertThinkToDetails and split into DetailsUI blocks, drawn as ExpandableTextArrayView, and
     * SampleUI blocks, drawn block by block with renderBlocks. Blocks with empty content are
     * skipped.
     */
    private void handleContent(MXCardDataNode cardDataNode) {
        String content = cardDataNode.getContent();
        pendingLoadingLayout.setVisibility(View.GONE);
        pendingContentLayout.setVisibility(View.GONE);

        doneLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        allContentView.removeAllViews();
        allContentView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(content)) {
            String noTagContent = StringUtils2.convertThinkToDetails(content);
            // An opened but unclosed details block is closed so separateContent's regex can still
            // match it. For example, "<details>abc" becomes "<details>abc</details>".
            if (noTagContent.contains("<details") && !noTagContent.contains("</details>")) {
                noTagContent += "</details>";
            }
            List<BaseUI> detailSamples = separateContent(this.cardId, noTagContent);
            for (int i = 0; i < detailSamples.size(); i++) {
                BaseUI baseUI = detailSamples.get(i);
                if (baseUI instanceof DetailsUI) {
                    DetailsUI detailsUI = (DetailsUI) baseUI;
                    String detailRealContent = detailsUI.getContent();
                    if (detailRealContent != null && !detailRealContent.isEmpty()) {
                        ExpandableTextArrayView textArrayView = new ExpandableTextArrayView(getContext());
                        textArrayView.renderDetail(this.expandKey, this.markwon, detailRealContent);
                        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        );
                        allContentView.addView(textArrayView, textParams);
                    }
                } else if (baseUI instanceof SampleUI) {
                    SampleUI sampleUI = (SampleUI) baseUI;
                    String detailRealContent = sampleUI.getContent();
                    // 暂时只展示content
                    if (detailRealContent != null && !detailRealContent.isEmpty()) {
                        LinearLayout llContainer = new LinearLayout(getContext());
                        llContainer.setOrientation(LinearLayout.VERTICAL);
                        renderBlocks(llContainer, this.markwon, sampleUI.getContent());
                        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                                LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT
                        );
                        allContentView.addView(llContainer, textParams);
                    }
                }
            }
            allContentView.setVisibility(View.VISIBLE);
        } else {
            allContentView.setVisibility(View.GONE);
            operationLayout.setVisibility(View.GONE);
        }
        // The card layout from setCardLayout is moved into its container only when it has child
        // views; otherwise the container is hidden.
        if (cardContentView != null && cardContentView.getChildCount() > 0) {
            cardContentContainView.removeAllViews();
            cardContentContainView.addView(cardContentView);
            cardContentContainView.setVisibility(VISIBLE);
        } else {
            cardContentContainView.setVisibility(GONE);
        }
    }

    /**
     * Vote buttons appear when the node has that vote and its message id matches this view's.
     * Rebuild additionally requires a rebuild link and that this is the last AI message. If a
     * select-last flag saved with size 2 is found while compositeSize is still 2, the rebuild is
     * treated as in progress and shows a spinner. Once compositeSize becomes 3, the button
     * returns.
     */
    private void handleOperationLayout(MXCardDataNode cardDataNode) {
        boolean showOperationLayout = false;
        // 支持重新生成
        CompositeMessageView.SelectLastFlag selectLastFlag = MessageStateCache.getInstance().getSelectLastFlag(this.conversationId, this.messageId);
        boolean isSelectLastFlag = selectLastFlag != null && selectLastFlag.isSelectLast && this.compositeSize == selectLastFlag.size;
        int messageId = cardDataNode.getMessageId();
        MXCardDataNode.Vote upVote = cardDataNode.getUpvote();
        if (upVote != null && this.messageId == messageId) {
            upVoteLayout.setVisibility(View.VISIBLE);
            upVoteView.setVisibility(View.VISIBLE);
            if (upVote.isActive()) {
                upVoteView.setSelected(true);
            } else {
                upVoteView.setSelected(false);
            }
            showOperationLayout = true;
        } else {
            upVoteLayout.setVisibility(View.GONE);
            upVoteView.setVisibility(View.GONE);
        }
        MXCardDataNode.Vote downVote = cardDataNode.getDownvote();
        if (downVote != null && this.messageId == messageId) {
            downVoteLayout.setVisibility(View.VISIBLE);
            downVoteView.setVisibility(View.VISIBLE);
            if (downVote.isActive()) {
                downVoteView.setSelected(true);
            } else {
                downVoteView.setSelected(false);
            }
            showOperationLayout = true;
        } else {
            downVoteLayout.setVisibility(View.GONE);
            downVoteView.setVisibility(View.GONE);
        }
        String rebuildLink = cardDataNode.getRebuild();
        if (!TextUtils.isEmpty(rebuildLink) && this.messageId == messageId && this.isAiConversationLastMessage) {
            refreshLayout.setVisibility(View.VISIBLE);
            if (isSelectLastFlag) {
                refreshView.setVisibility(View.GONE);
                refreshLoadingView.setVisibility(View.VISIBLE);
                loadingView(refreshLoadingView);
            } else {
                refreshLoadingView.setVisibility(View.GONE);
                refreshView.setVisibility(View.VISIBLE);
            }
            operationLayout.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setVisibility(View.GONE);
            refreshView.setVisibility(View.GONE);
            if (!showOperationLayout) {
                operationLayout.setVisibility(View.GONE);
            } else {
                operationLayout.setVisibility(View.VISIBLE);
            }
        }

        // Each button carries the node in its tag so onClick can read the request links. No
        // refresh listener is attached while a rebuild is pending.
        upVoteView.setTag(cardDataNode);
        upVoteView.setOnClickListener(this);
        downVoteView.setTag(cardDataNode);
        downVoteView.setOnClickListener(this);
        refreshView.setTag(cardDataNode);
        if (!isSelectLastFlag) {
            refreshView.setOnClickListener(this);
        }

    }

    /**
     * 按 details 标签把内容拆分为普通文本（SampleUI）和 details 块（DetailsUI）
     */
    private List<BaseUI> separateContent(String cardId, String content) {
        // Non-greedy matching with DOTALL lets details blocks span lines and stay separate. For
        // example, "a<details>x</details>b" yields SampleUI "a", DetailsUI, SampleUI "b". Empty
        // content yields an empty list.
        List<BaseUI> tagsContent = new ArrayList<>();
        Pattern detailRegex = Pattern.compile("(<details[^>]*>.*?</details>)", Pattern.DOTALL);
        Matcher matcher = detailRegex.matcher(content);
        int lastEnd = 0; // 记录上一个结束位置
        while (matcher.find()) {
            // 提取 details 之前的内容
            if (matcher.start() > lastEnd) {
                String textBefore = content.substring(lastEnd, matcher.start());
                SampleUI sampleItem = new SampleUI(cardId, textBefore);
                tagsContent.add(sampleItem);
            }

            // 提取 details 标签内容
            String detailsContent = matcher.group();
            detailsContent = StringUtils2.trimBlankLinesBeforeDetails(detailsContent);
            DetailsUI detailsUI = new DetailsUI(cardId, true, detailsContent);
            tagsContent.add(detailsUI);

            lastEnd = matcher.end(); // 更新结束位置
        }
        // 提取剩余的普通文本
        if (lastEnd < content.length()) {
            String remainingText = content.substring(lastEnd);
            SampleUI sampleItem = new SampleUI(cardId, remainingText);
            tagsContent.add(sampleItem);
        }
        return tagsContent;
    }

    /**
     * Each global state is reduced to a new MXCardDataStore holding this card's fields. A missing
     * card maps to an empty store whose null id is filtered out. takeUntil ends the stream when
     * destroySubject emits, and results are delivered on the main thread so refreshView can touch
     * views.
     */
    private void subscribeCardData() {
        CardDataStateStore.getInstance().getStream$()
                .map((state) -> {
                    MXCardDataStore cardDataStore = state.getCardDataStoreMap().get(this.cardId);
                    if (cardDataStore == null) {
                        return new MXCardDataStore();
                    }
                    MXCardDataStore clone = new MXCardDataStore();
                    clone.setId(cardDataStore.getId());
                    clone.setCardDataNode(cardDataStore.getCardDataNode());
                    clone.setStatus(cardDataStore.getStatus());
                    clone.setSseConnectStatus(cardDataStore.getSseConnectStatus());
                    clone.setShowTextQueue(cardDataStore.getShowTextQueue());
                    return clone;
                })
                .takeUntil(this.destroySubject)
                .filter((state) -> state.getId() != null)
                .subscribeOn(Schedulers.io())
                .observeOn(MainScheduler.mainThread())
                .subscribe(new Observer<MXCardDataStore>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(MXCardDataStore cardDataStore) {
                        refreshView(cardDataStore);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Draws a given state once, without subscribing to the store.
     */
    public void initFinalView(MXCardDataStore cardDataStore) {
        this.refreshView(cardDataStore);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The view subscribes only if the store has an entry for this card at attach time.
        // Otherwise it keeps whatever initFinalView drew.
        MXCardDataStore cardDataStore = CardDataStateStore.getInstance().getValue().ofId(this.cardId);
        if (cardDataStore == null) {
            return;
        }
        // A new subject is needed because detaching or a stop click completes the previous one.
        this.destroySubject = PublishSubject.create();
        this.subscribeCardData();
    }

    @Override
    public void onClick(View v) {
        // Each button branch picks its request URL and swaps its icon for a spinner. The shared
        // tail then either reverts locally when there is no URL or sends the request.
        String requestUrl = null;
        boolean isUpVote = false;
        boolean isDownVote = false;
        boolean isRefresh = false;
        // cardDataNode.stopUrl
        if (v.getId() == R.id.mx_card_data_pending_stop_view) {
            requestUrl = (String) v.getTag();
            pendingStopView.setEnabled(false);
            pendingStopView.setText(R.string.mx_card_data_faq_pending_stop_ing_label);

            // Stopping ends this view's state subscription, disconnects the stream and flags the
            // card so later refreshes keep the stop button disabled.
            destroySubject.onNext(1);
            destroySubject.onComplete();

            // 断开连接
            CardSseManager.getInstance().disconnect(this.cardId);

            // 打标记
            CardMessageCache.markFlag(this.cardId);
        } else if (v.getId() == R.id.up_vote_view) {
            MXCardDataNode cardDataNode = (MXCardDataNode) v.getTag();
            if (cardDataNode != null && cardDataNode.getUpvote() != null) {
                requestUrl = cardDataNode.getUpvote().getUrl();
            }
            upVoteView.setEnabled(false);
            upVoteView.setOnClickListener(null);
            upVoteView.setVisibility(View.GONE);
            upVoteLoadingView.setVisibility(View.VISIBLE);
            loadingView(upVoteLoadingView);
            isUpVote = true;
        } else if (v.getId() == R.id.down_vote_view) {
            MXCardDataNode cardDataNode = (MXCardDataNode) v.getTag();
            if (cardDataNode != null && cardDataNode.getDownvote() != null) {
                requestUrl = cardDataNode.getDownvote().getUrl();
            }
            downVoteView.setEnabled(false);
            downVoteView.setOnClickListener(null);
            downVoteView.setVisibility(View.GONE);
            downVoteLoadingView.setVisibility(View.VISIBLE);
            loadingView(downVoteLoadingView);
            isDownVote = true;
        } else if (v.getId() == R.id.refresh_view) {
            // With MAX_COMPOSITE_SIZE 10, a compositeSize of 10 or more clears any pending flag,
            // shows a toast and returns before any request or spinner.
            if (this.compositeSize >= this.MAX_COMPOSITE_SIZE) {
                MessageStateCache.getInstance().removeSelectLastFlag(this.conversationId, this.messageId);
                WBSysUtils.shortToast(getContext(), R.string.mx_card_data_faq_rebuild_size_more_than_max);
                return;
            }
            MXCardDataNode cardDataNode = (MXCardDataNode) v.getTag();
            if (cardDataNode != null && !TextUtils.isEmpty(cardDataNode.getRebuild())) {
                requestUrl = cardDataNode.getRebuild();
            }
            // The flag is saved before the request, so a refresh during the request keeps the
            // spinner through the isSelectLastFlag check in handleOperationLayout.
            MessageStateCache.getInstance().putSelectLastFlag(this.conversationId, this.messageId, this.compositeSize);
            refreshView.setEnabled(false);
            refreshView.setOnClickListener(null);
            refreshView.setVisibility(View.GONE);
            refreshLoadingView.setVisibility(View.VISIBLE);
            loadingView(refreshLoadingView);
            isRefresh = true;
        }

        // With no URL, the flag is cleared and the pressed button is restored at once.
        if (TextUtils.isEmpty(requestUrl)) {
            // 本地处理
            MessageStateCache.getInstance().removeSelectLastFlag(this.conversationId, this.messageId);
            this.revertOperationView(isUpVote, isDownVote, isRefresh);
        } else {
            ConversationService conversationService = new ConversationService();
            boolean finalIsUpVote = isUpVote;
            boolean finalIsDownVote = isDownVote;
            boolean finalIsRefresh = isRefresh;
            // Both outcomes run on this view. A failure clears the flag and restores the pressed
            // button.
            conversationService.reportDeviceUuid(requestUrl, new WBViewCallBack(getContext()) {

                @Override
                public void failure(MXError mxError) {
                    super.failure(mxError);
                    MessageStateCache.getInstance().removeSelectLastFlag(MXCardDataFAQView.this.conversationId, MXCardDataFAQView.this.messageId);
                    revertOperationView(finalIsUpVote, finalIsDownVote, finalIsRefresh);
                }

                @Override
                public void success(Object o) {
                    super.success(o);
                    if (o instanceof JSONObject) {
                        int code = ((JSONObject) o).getIntValue("code");
                        // Any code other than 80000 shows the server message and restores the
                        // button. On 80000, vote buttons are restored but the refresh spinner and
                        // flag remain. A response that is not a JSONObject leaves every spinner in
                        // place.
                        if (code != 80000) { // error
                            String message = ((JSONObject) o).getString("msg");
                            WBSysUtils.shortToast(getContext(), message);
                            revertOperationView(finalIsUpVote, finalIsDownVote, finalIsRefresh);
                            MessageStateCache.getInstance().removeSelectLastFlag(MXCardDataFAQView.this.conversationId, MXCardDataFAQView.this.messageId);
                        } else {
                            revertOperationView(finalIsUpVote, finalIsDownVote, false);
                        }
                    }
                }
            });
        }
    }

    /**
     * Undoes onClick's swap only for the buttons whose flag is true: it re-enables and shows the
     * icon, hides the spinner and clears its animation.
     */
    private void revertOperationView(boolean isUpVote, boolean isDownVote, boolean isRefresh) {
        if (isUpVote) {
            upVoteView.setEnabled(true);
            upVoteView.setVisibility(View.VISIBLE);
            upVoteView.setOnClickListener(this);
            upVoteLoadingView.setVisibility(View.GONE);
            upVoteLoadingView.setAnimation(null);
        }
        if (isDownVote) {
            downVoteView.setEnabled(true);
            downVoteView.setVisibility(View.VISIBLE);
            downVoteView.setOnClickListener(this);
            downVoteLoadingView.setVisibility(View.GONE);
            downVoteLoadingView.setAnimation(null);
        }
        if (isRefresh) {
            refreshView.setEnabled(true);
            refreshView.setVisibility(View.VISIBLE);
            refreshView.setOnClickListener(this);
            refreshLoadingView.setVisibility(View.GONE);
            refreshLoadingView.setAnimation(null);
        }

    }

    /**
     * Emitting and completing ends the state subscription so detached views receive no further
     * refreshes.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        destroySubject.onNext(1);
        destroySubject.onComplete();

    }

    /**
     * Read by handleOperationLayout; the rebuild button is shown only when this is true.
     */
    public void setAiConversationLastMessage(boolean aiConversationLastMessage) {
        this.isAiConversationLastMessage = aiConversationLastMessage;
    }

    /**
     * Stored only; handleContent places it in the card container on the next done or interrupt
     * refresh.
     */
    public void setCardLayout(LinearLayout cardLayout) {
        this.cardContentView = cardLayout;
    }

    /**
     * Compared against MAX_COMPOSITE_SIZE and the saved flag size on the next refresh or click.
     */
    public void setCompositeSize(int compositeSize) {
        this.compositeSize = compositeSize;
    }
}
