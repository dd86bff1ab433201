/*
 * Renders a chat message whose body is a JSON object with a markdown "body" field, and collapses
 * it when it is tall. The constructor reads the shared set of expanded message ids and the stored
 * content height, then init parses the JSON and builds a Markwon renderer. Its image loader moves
 * image addresses onto the server host, and its link spans open an image viewer through
 * ImageLinkResolver. measureSize and showViewWithHeight share the height fields. The largest
 * height seen is saved to the message and the chat database. Once it reaches the helper's maximum,
 * the text is clipped and a "more" control is shown until it is tapped. A long-press flag kept in
 * RichMessageHelper stops a link tap from firing right after a long press.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.ImageDetailsActivity;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.internal.RichMessageHelper;
import com.welbefen.kit.utils.logutils.MXLog;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.Markwon;
import io.noties.markwon.MarkwonSpansFactory;
import io.noties.markwon.core.CoreProps;
import io.noties.markwon.core.spans.LinkSpan;
import io.noties.markwon.image.AsyncDrawable;
import io.noties.markwon.image.AsyncDrawableLoader;

import java.net.URI;
import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import unnamed.AtClickListener;
import unnamed.ChatDatabase;
import unnamed.DrawableUtils;
import unnamed.EmojiUtils;
import unnamed.ImageUtil;
import org.commonmark.node.Link;
import unnamed.MentionPlugin;
import unnamed.MessageCache;
import unnamed.RichTextPlugin;
import unnamed.ValueConsumer;

public class MXChatAllScreenView extends FrameLayout {

    private ConversationMessage message;
    private int messageId;
    private int position;
    private String messageBody;
    /**
     * Height limit from RichMessageHelper; content whose recorded height reaches it is clipped to
     * it unless expanded.
     */
    private int maxHeight;
    private TextView tvContent;
    private View tvMore;
    /**
     * True when messageId is already in the helper's shared set, or after "more" is tapped;
     * because the set lives in the singleton, a rebuilt view for the same message starts expanded.
     */
    private boolean showAll;
    /**
     * Best known content height. It is seeded from the message's stored value and only ever raised
     * by showViewWithHeight, so 0 means nothing was stored.
     */
    private int recordViewRealHeight;
    /**
     * Largest view height seen by measureSize; starts at 0 and never decreases.
     */
    private int viewMeasureHeight;

    /**
     * Glide options shared by every inline image: memory cache kept, all disk cache strategies on,
     * and each image cut to rounded corners of radius 4 with no margin.
     */
    final RequestOptions requestOptions = new RequestOptions()
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            // 4 像素圆角
            .transform(new RoundedCornersTransformation(4, 0));

    /**
     * Every field init reads (body, id, message, position, maxHeight, showAll) is assigned before
     * init is called.
     */
    public MXChatAllScreenView(@NonNull Context context, String body,
                               int id, ConversationMessage message, int position) {
        super(context);
        this.messageBody = body;
        this.messageId = id;
        this.message = message;
        this.position = position;
        maxHeight = RichMessageHelper.getInstance().richMessageMaxHeight(context);
        showAll = RichMessageHelper.getInstance().getIsShowAllMessageId().contains(messageId);
        init();
    }

    private void init() {
        JSONObject extShare;
        try {
            // Body that is not valid JSON returns here, before inflation, so this FrameLayout is
            // left with no child.
            extShare = JSON.parseObject(messageBody);
        } catch (Exception e) {
            return;
        }
        String bodySize = message.getContentHeight();
        // Only a non-empty, digits-only string is used: "640" gives 640, while "-1" or "12px"
        // leave the height at 0.
        if (!TextUtils.isEmpty(bodySize) && TextUtils.isDigitsOnly(bodySize)) {
            recordViewRealHeight = Integer.parseInt(bodySize);
        }

        // The inflated layout is attached only by addView at the end, so any early return below
        // leaves this view empty.
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.layout_rich_message_plugin, null);
        tvContent = view.findViewById(R.id.tvContent);
        tvMore = view.findViewById(R.id.tvMore);
        // Recording the id in the shared set keeps the message expanded when the view is rebuilt;
        // lifting the max height removes the clip.
        tvMore.setOnClickListener(v -> {
            RichMessageHelper.getInstance().getIsShowAllMessageId().add(messageId);
            showAll = true;
            ThreadHelper.runOnMain(() -> tvMore.setVisibility(View.GONE));
            ThreadHelper.runOnMain(() -> tvContent.setMaxHeight(Integer.MAX_VALUE));
        });
        String body = extShare.getString("body");
        // A missing or empty "body" also ends init without attaching the layout.
        if (TextUtils.isEmpty(body)) {
            return;
        }

        // Backticks are escaped so the markdown renderer does not treat them as code spans, and
        // "&nbsp;" entities become plain spaces before rendering.
        body = body.trim().replace("&nbsp;", " ").replace("`", "\\`");

        // Emoji conversion runs before both the markdown path and the plain-text path below.
        String text = EmojiUtils.getInstance().convert(getContext(), body);

        MXLog.log("mxdebug", "[RichMessagePlugin] messageId:{}, body:\n{}", messageId, body);

        // builderNoCore leaves out Markwon's core plugin, so only the three plugins added here
        // shape the output.
        final Markwon markwon = Markwon.builderNoCore(getContext())
                .usePlugin(RichTextPlugin.create())
                .usePlugin(MentionPlugin.create(new AsyncDrawableLoader() {
                    @Override
                    public void cancel(@NonNull AsyncDrawable request) {

                    }

                    @Override
                    public void load(@NonNull AsyncDrawable request) {
                        String url = request.getDestination();
                        // A relative destination gets the server host prepended, for example
                        // "/img/a.png" becomes host plus "/img/a.png"; android.resource URIs and
                        // absolute http addresses are left as they are here.
                        if (!TextUtils.isEmpty(url) && !url.startsWith("http") && !url.startsWith("android.resource")) {
                            url = MXKit.getInstance().getKitConfiguration().getServerHost().concat(url);
                        }
                        // 外部地址的图片改为经由服务器地址加载
                        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                            // An absolute address on another host keeps only its path and query,
                            // placed after the server host; if URI parsing throws, the address
                            // stays unchanged.
                            if (!url.startsWith(MXKit.getInstance().getKitConfiguration().getServerHost())) {
                                try {
                                    URI uri = new URI(url);
                                    String path = uri.getPath() + (uri.getQuery() != null ? ("?" + uri.getQuery()) : "");
                                    url = MXKit.getInstance().getKitConfiguration().getServerHost().concat(path);
                                } catch (Exception e) {
                                }
                            }
                        }
                        String loadUrl = url;
                        // conversation_id is appended once, joined by "?" or "&" depending on
                        // whether a query exists, only for a positive conversation id and a
                        // non-resource address; the address without it is kept as originUrl.
                        if (!url.startsWith("android.resource") && message.getConversation_id() > 0) {
                            if (url.contains("conversation_id")) {

                            } else {
                                if (url.contains("?")) {
                                    loadUrl = url + "&conversation_id=" + message.getConversation_id();
                                } else {
                                    loadUrl = url + "?conversation_id=" + message.getConversation_id();
                                }
                            }
                        }
                        loadUrl = ImageUtil.withDefaultPort(loadUrl);
                        String originUrl = url;
                        // Result callbacks may arrive off the main thread, hence the explicit
                        // runOnMain below.
                        ImageLoader.getInstance().loadImageAsync(MXChatAllScreenView.this.getContext(), loadUrl, requestOptions, Drawable.class)
                                .subscribe(new ValueConsumer<Drawable>() {
                                    @Override
                                    public void accept(Drawable drawable) throws Exception {
                                        // The drawable is prepared and handed to the
                                        // AsyncDrawable, and its bounds are read afterwards. The
                                        // size is cached under originUrl, the address without
                                        // conversation_id. A new measurement is then scheduled
                                        // because the image changes the text height.
                                        DrawableUtils.prepare(drawable);
                                        request.setResult(drawable);

                                        Rect rect = request.getBounds();
                                        int width = rect.width();
                                        int height = rect.height();

                                        MessageCache.getInstance().putImageSize(originUrl, width, height);
                                        ThreadHelper.runOnMain(MXChatAllScreenView.this::measureSize);
                                    }
                                }, new ValueConsumer<Throwable>() {
                                    // Load failures are ignored, so the placeholder stays in
                                    // place.
                                    @Override
                                    public void accept(Throwable msg) throws Exception {
                                    }
                                });
                    }

                    @Nullable
                    @Override
                    public Drawable placeholder(@NonNull AsyncDrawable request) {
                        // mutate gives this span its own drawable state, so changing its bounds
                        // does not affect other users of the same resource.
                        return ContextProvider.getContext().getResources().getDrawable(R.drawable.mx_conversation_image_msg_place).mutate();
                    }
                }))
                .usePlugin(new AbstractMarkwonPlugin() {
                    @Override
                    public void configureSpansFactory(@NonNull MarkwonSpansFactory.Builder builder) {
                        // Every markdown link becomes a LinkSpan whose click goes to
                        // ImageLinkResolver.resolve instead of the default link handling.
                        builder.setFactory(
                                Link.class,
                                (configuration, props) ->
                                        new LinkSpan(configuration.theme(), CoreProps.LINK_DESTINATION.require(props),
                                                new ImageLinkResolver(message, messageId)::resolve
                                        ));
                    }
                }).build();

        boolean hasLink = WBSysUtils.containsHref(text);

        // When WBSysUtils.containsHref reports a match, markdown rendering is skipped and the
        // converted text is set as it stands.
        if (!hasLink) {
            markwon.setMarkdown(tvContent, text);
        } else {
            tvContent.setText(text);
        }

        // The measurement is queued after the text is set. The long-click flag is cleared so a
        // value left by another message cannot swallow the first tap here.
        ThreadHelper.runOnMain(this::measureSize);
        RichMessageHelper.getInstance().setLongClicking(false);

        // The long press is consumed so it does not also reach the text view's own handling.
        tvContent.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                longClick(position, message);
                return true;
            }
        });

        // Runs once with the stored height, so a message already known to be tall is collapsed
        // before the delayed measurement finishes.
        ThreadHelper.runOnMain(this::showViewWithHeight);

        addView(view);
    }

    /**
     * Opens a tapped link as a single image in ImageDetailsActivity, using the same host rewrite
     * and conversation_id rule as the loader.
     */
    static class ImageLinkResolver implements AtClickListener {
        private ConversationMessage mMessage;

        private int messageId;

        public ImageLinkResolver(ConversationMessage mMessage, int messageId) {
            this.mMessage = mMessage;
            this.messageId = messageId;
        }

        @Override
        public void resolve(@NonNull View view, @NonNull String link) {

            // A tap that ends a long press is dropped, and the flag is cleared so the next tap
            // goes through.
            if (RichMessageHelper.getInstance().isLongClicking()) {
                RichMessageHelper.getInstance().setLongClicking(false);
                return;
            }
            if (TextUtils.isEmpty(link)) {
                return;
            }
            // Bundled android.resource images are not opened in the viewer.
            if (link.startsWith("android.resource")) {
                return;
            }
            String url = link;
            if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                if (!url.startsWith(MXKit.getInstance().getKitConfiguration().getServerHost())) {
                    try {
                        URI uri = new URI(url);
                        String path = uri.getPath() + (uri.getQuery() != null ? ("?" + uri.getQuery()) : "");
                        url = MXKit.getInstance().getKitConfiguration().getServerHost().concat(path);
                    } catch (Exception e) {
                    }
                }
            }
            link = ImageUtil.withDefaultPort(url);
            String originLink = link;
            // String.replace changes every "thumbnail" in the address to "original" to form the
            // full-size link; the thumbnail link stays as it is.
            if (link.contains("thumbnail")) {
                originLink = link.replace("thumbnail", "original");
            }
            // Both links get the same conversation_id, and only when the link does not already
            // carry one.
            if (mMessage.getConversation_id() > 0 && !link.contains("conversation_id")) {
                link = link + (link.contains("?") ? "&" : "?") + "conversation_id=" + mMessage.getConversation_id();
                originLink = originLink + (originLink.contains("?") ? "&" : "?") + "conversation_id=" + mMessage.getConversation_id();
            }
            // One attachment is marked as an image, with the full-size link for preview and
            // download and the thumbnail link as its thumbnail.
            WBNormalMessageAttachmentPO attachment = new WBNormalMessageAttachmentPO();
            attachment.setCatalog("image");
            attachment.setPreview_url(originLink);
            attachment.setThumbnail_url(link);
            attachment.setDownload_url(originLink);
            ArrayList attachments = new ArrayList();
            ImageUrl imageUrl = buildImageUrl(attachment, link, originLink);
            attachments.add(imageUrl);
            // The viewer gets a one-item list at position 0 plus the flags it reads from these
            // extras.
            Intent intent = new Intent(view.getContext(), ImageDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("has_extra_ops", true);
            intent.putExtra("INTENT_KEY_BUNDLE", bundle);
            intent.putExtra("image_position", 0);
            intent.putExtra("image_urls", attachments);
            intent.putExtra("image_file_id", attachment.getId());
            intent.putExtra("message_image_only_save", true);
            intent.putExtra("is_visiable_page_count", false);
            intent.putExtra("intent_key_support_long_click", true);
            intent.putExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_ALPHA);
            view.getContext().startActivity(intent);
        }
    }

    /**
     * Builds the viewer entry only when the attachment's file type is IMAGE and returns null
     * otherwise. Normal and original URLs use originalImageUrl when it is non-empty and fall back
     * to thumbUrl.
     */
    static com.welbefen.kit.internal.common.bean.ImageUrl buildImageUrl(WBNormalMessageAttachmentPO attachment, String thumbUrl, String originalImageUrl) {
        if (attachment.getFileType() == FileType.IMAGE) {
            com.welbefen.kit.internal.common.bean.ImageUrl imageUrl = new com.welbefen.kit.internal.common.bean.ImageUrl();
            imageUrl.setThumbnailUrl(thumbUrl);
            imageUrl.setOriginal_image(attachment.isOriginal_image());
            if (originalImageUrl != null && !"".equals(originalImageUrl)) {
                imageUrl.setNormalUrl(originalImageUrl);
                if (!"".equals(originalImageUrl)) {
                    imageUrl.setOrignalUrl(originalImageUrl);
                } else {
                    imageUrl.setOrignalUrl(originalImageUrl);
                }
            } else {
                imageUrl.setNormalUrl(thumbUrl);
                imageUrl.setOrignalUrl(thumbUrl);
            }
            return imageUrl;
        } else {
            return null;
        }
    }

    /**
     * Nothing happens when no listener is registered. Otherwise the flag is set before the
     * listener runs, so a link click from the same gesture is ignored, and cleared 1500 ms later.
     */
    private void longClick(int position, ConversationMessage message) {
        ChatManager.OnMessageLongClickListener onMessageLongClickListener = MXUIEngine.getInstance().getChatManager().getOnMessageLongClickListener();
        if (onMessageLongClickListener != null) {
            RichMessageHelper.getInstance().setLongClicking(true);
            onMessageLongClickListener.onMessageLongClick(position, message);
            // new Handler() uses the current thread's looper; this runs from the click listener on
            // the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RichMessageHelper.getInstance().setLongClicking(false);
                }
            }, 1500);
        }
    }


    private void measureSize() {
        // The 200 ms delay lets layout settle. Keeping only the maximum means a later reading
        // taken while clipped cannot lower the height.
        postDelayed(() -> {
            int height = MXChatAllScreenView.this.getHeight();
            if (height > viewMeasureHeight) {
                viewMeasureHeight = height;
            }
            showViewWithHeight();
        }, 200);
    }

    private void showViewWithHeight() {
        // The height is saved to the message and database only when it grows: stored 300 and
        // measured 450 writes "450"; a later 200 leaves 450.
        if (recordViewRealHeight < viewMeasureHeight) {
            this.message.setContentHeight(String.valueOf(viewMeasureHeight));
            ChatDatabase.getInstance(getContext()).updateContentHeight(this.message);
            recordViewRealHeight = viewMeasureHeight;
        }
        // For example, with maxHeight 600 and a recorded 800 while not expanded, the text is
        // clipped to 600 and "more" is shown; at 500, "more" is hidden.
        if (recordViewRealHeight < maxHeight) {
            tvMore.setVisibility(View.GONE);
        } else if (showAll) {
            tvMore.setVisibility(View.GONE);
        } else {
            tvContent.setVisibility(View.VISIBLE);
            tvMore.setVisibility(View.VISIBLE);
            // A recorded height of 0 means the height is still unknown, so no clip is applied yet.
            if (recordViewRealHeight > 0) {
                tvContent.setMaxHeight(maxHeight);
            }
        }
    }

}
