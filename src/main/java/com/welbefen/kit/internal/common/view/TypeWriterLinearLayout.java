/*
 * Types queued text items into this vertical layout one character at a time on the main thread:
 * SampleUI items go into markdown-rendered normal views and DetailsUI items into details views.
 * processQueue takes the queue head, drops items whose id is not queueId, and hands the rest to
 * appendNormal or appendDetails, which start a chain of scheduleNextChar and typeNextChar posts.
 * When an item is fully typed it is polled, saveProgress stores its text in a TypeWriteState that
 * AuthUpdater keeps under queueId, and the next item starts. restoreViews and resumed typing both
 * rely on that stored state.
 */
package com.welbefen.kit.internal.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.BaseUI;
import com.welbefen.kit.internal.common.bean.DetailsUI;
import com.welbefen.kit.internal.common.bean.SampleUI;
import com.welbefen.kit.internal.common.bean.TypeWriteState;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import io.noties.markwon.core.CorePlugin;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import unnamed.AuthUpdater;
import unnamed.ConversationEventBus;
import unnamed.DrawableUtils;
import io.noties.markwon.image.AsyncDrawableLoader;
import io.noties.markwon.image.AsyncDrawable;
import unnamed.MentionPlugin;
import io.noties.markwon.Markwon;

public class TypeWriterLinearLayout extends LinearLayout {
    /**
     * Images in rendered text are cached on disk and in memory and get rounded corners of radius 4
     * with no margin.
     */
    final RequestOptions requestOptions =new RequestOptions()
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .transform(new RoundedCornersTransformation(4, 0));
    private final Markwon requestManager;

    public TypeWriterLinearLayout(Context context) {
        this(context, null);
    }

    public TypeWriterLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only a value above zero makes markConversationRead post an event.
     */
    private int conversationId;
    /**
     * While empty, restoreViews and saveProgress do nothing, and only items whose id is empty are
     * typed.
     */
    private String queueId = "";
    private TextView normalTextView = null;
    private TextView detailsTextView = null;

    /**
     * The head stays in the queue while it is being typed and is polled only when its last
     * character is done.
     */
    private final ConcurrentLinkedQueue<BaseUI> pendingQueue = new ConcurrentLinkedQueue<>();
    /**
     * Every character is posted here, so removeCallbacksAndMessages(null) stops typing after the
     * current character.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True from the moment processQueue picks an item until the queue drains or typing is stopped;
     * enqueue calls start processing only while it is false.
     */
    private boolean typing = false;
    private int typingSpeed = 20;
    /**
     * Nothing in this class sets it back to false, so at most one newline is inserted between
     * stored and new details text per layout instance.
     */
    private boolean detailsSeparatorAdded = false;

    public TypeWriterLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);

        // Only the core plugin and the image-resolving MentionPlugin are used, so the markdown
        // features are limited to what those two provide.
        requestManager = Markwon.builderNoCore(context)
                .usePlugin(CorePlugin.create())
                //添加 图片解析
                .usePlugin(MentionPlugin.create(new AsyncDrawableLoader() {

                    @Override
                    @SuppressLint("CheckResult")
                    public void load(@NonNull AsyncDrawable request) {
                        //设置Drawable
                        String destination = request.getDestination();
                        String imageUrl = MXKit.getInstance().getKitConfiguration().getServerHost();
                        // Destinations without an http, file or android.resource prefix are
                        // treated as paths on the configured server host and prefixed with it.
                        if (!destination.startsWith("http")
                                && !destination.startsWith("file")
                                && !destination.startsWith("android.resource")) {


                            destination = imageUrl.concat(destination);
                        }


                        // The decoded drawable is handed to the AsyncDrawable on success; on
                        // failure the placeholder stays in place.
                        ImageLoader.getInstance().loadImageAsync(getContext(), destination, requestOptions, Drawable.class).subscribe(drawable -> {

                            DrawableUtils.prepare(drawable);

                            request.setResult(drawable);


                        }, this::onLoadFailed);

                    }

                    // 加载失败忽略
                    private void onLoadFailed(Throwable e) throws Exception {

                    }

                    @Override
                    public void cancel(@NonNull AsyncDrawable request) {


                    }

                    // mutate gives the placeholder its own state, so bounds set on it do not
                    // change other users of the same resource drawable.
                    @Override
                    @Nullable
                    public Drawable placeholder(@NonNull AsyncDrawable request) {
                        //显示一个正在加载的图


                        return ContextProvider.getContext().getResources().getDrawable(R.drawable.mx_card_data_faq_imge_error_place_holder).mutate();
                    }
                }))
                .build();
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    /**
     * Switching ids rebuilds the views from the new id's stored state, and typing continues only
     * if it was running before the switch.
     */
    public void setQueueId(String queueId) {
        boolean wasTyping = typing;
        handler.removeCallbacksAndMessages(null);
        typing = false;
        this.queueId = queueId;
        this.restoreViews();
        if (wasTyping) {
            resumeQueue();
        }
    }

    public void setTypingSpeed(int typingSpeed) {
        this.typingSpeed = typingSpeed;
    }

    private void restoreViews() {
        removeAllViews();
        normalTextView = null;
        detailsTextView = null;
        if (queueId.isEmpty()) {
            return;
        }
        if (!AuthUpdater.getInstance().hasState(queueId)) {
            //如果不存在
            return;
        }
        TypeWriteState state = AuthUpdater.getInstance().getState(queueId);
        if (state == null) {
            return;
        }
        // The details view is always added above the normal view, whatever order the text was
        // first typed in.
        if (state.detailsContent != null && state.detailsContent.length() > 0) {
            detailsTextView = createDetailsView();
            detailsTextView.setText(state.detailsContent);
            addView(detailsTextView);
            detailsSeparatorAdded = true;
        }
        if (state.normalContent != null && state.normalContent.length() > 0) {
            normalTextView = createNormalView();
            normalTextView.setText(state.normalContent);
            addView(normalTextView);
        }
        // Only the view of the last kind typed stays current, so a following item of that kind
        // appends to it while the other kind opens a new view below.
        if (state.lastWasNormal && normalTextView != null) {
            detailsTextView = null;
        } else if (!state.lastWasNormal && detailsTextView != null) {
            normalTextView = null;
        }
    }

    /**
     * Unlike stopTyping, this also discards the queue and the stored progress, so nothing can be
     * resumed.
     */
    public void reset() {
        removeAllViews();
        normalTextView = null;
        detailsTextView = null;
        pendingQueue.clear();
        AuthUpdater.getInstance().removeState(this.queueId);
        typing = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void enqueue(BaseUI ui) {
        pendingQueue.add(ui);
        if (!typing) {
            processQueue();
        }
    }

    public String getQueueId() {
        return queueId;
    }

    /**
     * Stored state and queued items for the given id are removed even when it is not the active
     * id; views are cleared only when it is.
     */
    public void clearQueue(String queueId) {
        if (this.queueId.equals(queueId)) {
            removeAllViews();
            normalTextView = null;
            detailsTextView = null;
            typing = false;
            handler.removeCallbacksAndMessages(null);
        }
        AuthUpdater.getInstance().removeState(queueId);

        pendingQueue.removeIf(
                (BaseUI  ui)-> {
                    return isIdMatch(queueId, ui);
                }
        );

    }

    private static boolean isIdMatch(String queueId, BaseUI ui) {
        return ui.getId().equals(queueId);
    }

    public void enqueueAll(List<BaseUI> list) {
        pendingQueue.addAll(list);
        if (!typing) {
            processQueue();
        }
    }

    public void enqueueQueue(Queue<BaseUI> queue) {
        pendingQueue.addAll(queue);
        if (!typing) {
            processQueue();
        }
    }

    public boolean isTyping() {
        return typing;
    }

    /**
     * The head item and its stored index are kept, so resumeQueue continues from the next untyped
     * character.
     */
    public void stopTyping() {
        handler.removeCallbacksAndMessages(null);
        typing = false;
    }

    public void resumeQueue() {
        if (!pendingQueue.isEmpty() && !typing) {
            processQueue();
        }
    }

    private void processQueue() {
        if (pendingQueue.isEmpty()) {
            typing = false;
            return;
        }
        // peek rather than poll keeps the item at the head while its characters are being typed.
        BaseUI ui1 = pendingQueue.peek();
        if (ui1 == null) {
            pendingQueue.poll();
            processQueue();
            return;
        }
        if (!queueId.equals(ui1.getId())) {
            pendingQueue.poll();
            processQueue();
            return;
        }
        typing = true;
        if (ui1 instanceof SampleUI) {
            appendNormal((SampleUI) ui1);
        } else if (ui1 instanceof DetailsUI) {
            String str = ui1.getContent();
            // Empty or newline-only details items are consumed without creating a view.
            if (TextUtils.isEmpty(str) || TextUtils.equals(str, "\n")) {
                pendingQueue.poll();
                processQueue();
                return;
            } else {
                appendDetails((DetailsUI) ui1);
            }

        }
    }

    /**
     * A new normal view types the item from index 0. An existing view is first re-rendered from
     * the stored markdown text, and the item is typed after it.
     */
    private void appendNormal(SampleUI ui) {
        TypeWriteState state = AuthUpdater.getInstance().getState(queueId);
        if (state == null) {
            state = new TypeWriteState();
            AuthUpdater.getInstance().putState(queueId, state);
        }
        if (normalTextView == null) {
            TextView tv = createNormalView();
            addView(tv);
            normalTextView = tv;
            // A fresh view shows only its own text, so the stored normal text and index start
            // again with it, as the stored details text does with each details view.
            state.normalContent.setLength(0);
            state.normalTextIndex = 0;

            scheduleNextChar(ui, ui.getSpanned(), normalTextView, true);
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            StringBuilder sp = state.normalContent;
            if (sp != null) {
                requestManager.setMarkdown(normalTextView, sp.toString());
                builder.append(sp);
            }
            // Example: stored text "Hi" and item "yo" give "Hiyo"; a finished previous item left
            // the index at 2, so typing starts at "y".
            int storedLength = builder.length();
            builder.append(ui.getSpanned());
            // An item stopped part way shows its typed characters again after the stored text.
            if (state.normalTextIndex > storedLength) {
                normalTextView.append(builder.subSequence(storedLength,
                        Math.min(state.normalTextIndex, builder.length())));
            }
            scheduleNextChar(ui, builder, normalTextView, true);
        }

        markConversationRead();

        // Forgetting the details view makes the next details item open a new view below this one.
        detailsTextView = null;
    }


    private TextView createNormalView() {

        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.mx_card_faq_markwon_adapter_defaule_entry, this, false);

        TextView textView = itemView.findViewById(R.id.mx_card_adapter_text);
        return textView;
    }

    private void appendDetails(DetailsUI ui) {

        TypeWriteState state = AuthUpdater.getInstance().getState(queueId);
        if (state == null) {
            state = new TypeWriteState();
            AuthUpdater.getInstance().putState(queueId, state);
        }

        if (detailsTextView == null) {
            TextView tv = createDetailsView();


            addView(tv);
            detailsTextView = tv;
            // The stored details text is not cleared here because saveProgress overwrites it with
            // the whole text of the current details view.
            state.detailsTextIndex = 0;
            scheduleNextChar(ui, ui.getSpanned(), detailsTextView, false);

        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            SpannableStringBuilder sp = state.detailsContent;
            if (sp != null) {
                builder.append(sp);
            }
            if (TextUtils.equals(ui.getContent(), "\n")) {
                detailsSeparatorAdded = true;
            }
            // Stored text and the first non-empty appended item get a newline between them.
            if (!detailsSeparatorAdded && !TextUtils.isEmpty(ui.getContent()) ) {

                builder.append("\n");
                detailsSeparatorAdded = true;
            }
            builder.append(ui.getSpanned());

            scheduleNextChar(ui, builder, detailsTextView, false);

        }
        markConversationRead();

        normalTextView = null;
    }

    private TextView createDetailsView() {
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.view_html_details_text_view, this, false);
        TextView textView = itemView.findViewById(R.id.text_view);
        return textView;
    }

    /**
     * typing can already be false here if the item had nothing to type and the queue emptied at
     * once, in which case no event is sent.
     */
    private void markConversationRead() {
        if (conversationId > 0 && typing) {
            // 发送事件
            ConversationEventBus.getInstance().post(conversationId);
        }
    }

    /**
     * The start index comes from the stored state, so a stopped item resumes where it left off; if
     * the state has been removed, the chain ends without posting.
     */
    private void scheduleNextChar(BaseUI ui, Spanned builder, TextView tv, boolean isNormal) {

        TypeWriteState state = AuthUpdater.getInstance().getState(queueId);
        if (state == null) {
            return;
        }
        // A one-element array lets the posted lambda advance the index.
        final int[] index = {isNormal ? state.normalTextIndex : state.detailsTextIndex};
        int length = builder.length();
        if (index[0] >= length) {
            pendingQueue.poll();
            saveProgress(ui);
            processQueue();
            return;
        }

        // typingSpeed is the minimum delay per character, so 50 characters at the default 20 ms
        // take at least one second.
        handler.postDelayed(() -> typeNextChar(index, length, tv, builder, isNormal, state, ui), typingSpeed);
    }

    private void typeNextChar(int[] index, int length, TextView tv, Spanned builder, boolean isNormal, TypeWriteState state, BaseUI ui) {
        if (index[0] < length) {
            SpannableStringBuilder nextText = new SpannableStringBuilder(tv.getText());
            // The view's current text is copied and one character of the source is appended,
            // keeping the spans on both.
            nextText.append(builder.subSequence(index[0], index[0] + 1));
            tv.setText(nextText);


            index[0]++;

            // Storing the index after every character means stopping loses at most the character
            // that was still waiting to be posted.
            if (isNormal) {
                state.normalTextIndex = index[0];
            } else {
                state.detailsTextIndex = index[0];
            }
            scheduleNextChar(ui, builder, tv, isNormal);
        } else {
            // 当前项完成，处理下一个
            pendingQueue.poll();
            saveProgress(ui);
            processQueue();
        }
    }

    /**
     * Normal progress is kept as raw item content, appended item by item, for markdown
     * re-rendering. Details progress is a snapshot of the whole details view. lastWasNormal
     * records which kind was typed last.
     */
    private void saveProgress(BaseUI ui) {
        if (queueId.isEmpty()) {
            return;
        }
        TypeWriteState state = AuthUpdater.getInstance().getState(queueId);
        if (state == null) {
            state = new TypeWriteState();
            AuthUpdater.getInstance().putState(queueId, state);
        }
        if (normalTextView != null) {
            // 保存普通文本内容
            state.normalContent.append(ui.getContent());
            state.lastWasNormal = true;
        } else if (detailsTextView != null) {
            state.detailsContent = new SpannableStringBuilder(detailsTextView.getText());
            state.lastWasNormal = false;
        }

    }
}
