/*
 * Shows the messages of a composite message one page at a time in a pager container, with previous
 * and next arrows and an "n/total" indicator on each page. initData builds one page view per child
 * message and restores the page index from MessageStateCache, or jumps to the last page when a
 * stored select-last flag applies. It then calls refreshIndicatorLayout to place the current page.
 * Arrow clicks move currentPosition, save it under a parent-child message key and notify
 * ConversationEventBus through switchPage. A null or empty list replaces the content with a
 * not-supported notice.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.CompositeMessageBody;
import com.welbefen.kit.internal.common.bean.im.CompositeMessageConfig;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import unnamed.CompositeMessageRenderer;
import unnamed.ConversationEventBus;
import unnamed.MessageContentFactory;
import unnamed.MessageStateCache;

/**
 * 组合消息分页展示组件
 */
public class CompositeMessageView extends FrameLayout {

    /**
     * 实际显示的 子 条目
     */
    private final List<View> showViewList = new ArrayList<>();
    /**
     * 当前所在index 默认 0
     */
    private int currentPosition = 0;
    /**
     * 页面容器控制 子条目切换
     */
    private FrameLayout pagerLayout;
    private CompositeMessageConfig config;
    private int conversationId, messageId;
    private int position;

    /**
     * Holds a page count and whether the last page should be selected; initData uses it only when
     * the current list has grown beyond that count.
     */
    public static class SelectLastFlag {

        public final int size;
        public final boolean isSelectLast;

        public SelectLastFlag(int size, boolean isSelectLast) {
            this.size = size;
            this.isSelectLast = isSelectLast;
        }
    }

    public CompositeMessageView(@NonNull Context context) {
        this(context, null);
    }

    public CompositeMessageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompositeMessageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The inflated layout supplies pagerLayout, into which each page is swapped later; it must
        // exist before initData runs.
        View view = View.inflate(getContext(), R.layout.mx_chat_multi_part_view_layout, null);

        pagerLayout = view.findViewById(R.id.page_layout_container);

        addView(view);
    }

    /**
     * 更新指示layout
     */
    private void refreshIndicatorLayout() {
        int count = showViewList.size();
        int themeColor = MXThemeSkinPreferenceUtil.getThemeColor(getContext());

        // mutate keeps the colour filters below from spreading to other users of the same drawable
        // resource.
        Drawable leftArrowEnabled = getResources().getDrawable(R.drawable.mx_composite_pager_indicator_left_arrow)

                .mutate();
        Drawable leftArrowDisabled = getResources().getDrawable(R.drawable.mx_composite_pager_indicator_left_arrow).mutate();
        // The copies named disabled are tinted with the theme colour and the others keep the
        // resource colour.
        leftArrowDisabled.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        Drawable rightArrowEnabled = getResources().getDrawable(R.drawable.mx_composite_pager_indicator_right_arrow).mutate();
        Drawable rightArrowDisabled = getResources().getDrawable(R.drawable.mx_composite_pager_indicator_right_arrow).mutate();
        rightArrowDisabled.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);

        // Controls are looked up on the current page only, since each page view carries its own
        // indicator and arrows.
        View view = showViewList.get(currentPosition);
        ImageView preArrow = view.findViewById(R.id.mx_pager_left_arrow);
        TextView indicator = view.findViewById(R.id.mx_pager_indicator);
        ImageView nextArrow = view.findViewById(R.id.mx_pager_right_arrow);
        FrameLayout pageContainer = view.findViewById(R.id.page_turn_layout);

        // A single page hides the page-turn bar entirely.
        if (count == 1) {
            if (pageContainer != null) {
                pageContainer.setVisibility(GONE);
            }
        } else {
            if (pageContainer != null) {
                pageContainer.setVisibility(VISIBLE);
            }
        }


        if (indicator != null && preArrow != null && nextArrow != null) {

            // e.g. currentPosition 1 of 3 pages shows "2/3".
            indicator.setText((currentPosition + 1) + "/" + showViewList.size());
            // The first page gets an untinted left arrow and a tinted right arrow, the last page
            // the reverse, and middle pages tint both.
            if (currentPosition == 0) {
                preArrow.setImageDrawable(leftArrowEnabled);
                nextArrow.setImageDrawable(rightArrowDisabled);
            } else if (currentPosition == showViewList.size() - 1) {
                preArrow.setImageDrawable(leftArrowDisabled);
                nextArrow.setImageDrawable(rightArrowEnabled);
            } else {
                preArrow.setImageDrawable(leftArrowDisabled);
                nextArrow.setImageDrawable(rightArrowDisabled);
            }
        }

        View child = showViewList.get(currentPosition);

        // Only the current page is attached; the other pages stay in showViewList with their
        // listeners.
        pagerLayout.removeAllViews();

        pagerLayout.addView(child);

    }

    private void switchPage() {
        // A config marked last asks the bus for the conversation's last page, otherwise for the
        // page at this view's stored position.
        if (!config.isLast()) {
            ConversationEventBus.getInstance().showPage(conversationId, position);
        } else {
            ConversationEventBus.getInstance().showLastPage(conversationId);
        }
    }

    public void initData(int position, CompositeMessageBody body, CompositeMessageConfig config) {
        this.position = position;
        this.config = config;
        // The parent message's conversation and message ids key both the select-last flag and the
        // saved page index.
        conversationId = config.getOriginMessage().getConversation_id();
        messageId = config.getOriginMessage().getMessage_id();
        int childMessageId = body.getMessageId();
        // e.g. parent 12 and child 34 give the key "12-34" within the conversation.
        String currentPositionKey = this.messageId + "-" + childMessageId;
        final List<ConversationMessage> messageList = body.getMessageList();
        if (messageList != null && !messageList.isEmpty()) {
            SelectLastFlag selectLastFlag = MessageStateCache.getInstance().getSelectLastFlag(conversationId, messageId);
            boolean selectLast = false;
            if (selectLastFlag != null) {
                // The flag applies only when more messages exist now than when it was stored, e.g.
                // stored size 3 with a current list of 4.
                if (selectLastFlag.isSelectLast && messageList.size() > selectLastFlag.size) {
                    selectLast = true;
                }
            }

            // Clearing first means a repeated initData call replaces the pages instead of adding
            // to them.
            showViewList.clear();

            for (int i = 0; i < messageList.size(); i++) {

                ConversationMessage message = messageList.get(i);

                View chlid = CompositeMessageRenderer.getInstance().createView(getContext(), config, message);

                FrameLayout container = chlid.findViewById(R.id.mx_composite_child_view_container);
                if (container != null) {
                    // The content view from MessageContentFactory fills the page's child container
                    // when the page layout has one.
                    container.addView(MessageContentFactory.getInstance().createView(getContext(), config, message).getView());
                }

                ImageView preArrow = chlid.findViewById(R.id.mx_pager_left_arrow);
                if (preArrow != null) {
                    // The page index goes in the tag; the left arrow of the first page and the
                    // right arrow of the last page do nothing, and only the current page is
                    // attached, so currentPosition stays between 0 and size minus 1.
                    preArrow.setTag(i);

                    preArrow.setOnClickListener(v -> {
                        int index = (int) v.getTag();
                        if (index == 0) {
                            return;
                        }

                        currentPosition--;
                        refreshIndicatorLayout();
                        // The new index is saved before the bus call so a rebuilt view comes back
                        // to this page.
                        MessageStateCache.getInstance().putCount(conversationId, currentPositionKey, currentPosition);
                        switchPage();
                    });
                }
                ImageView nextArrow = chlid.findViewById(R.id.mx_pager_right_arrow);
                if (nextArrow != null) {
                    nextArrow.setTag(i);
                    nextArrow.setOnClickListener(v -> {

                        int index = (int) v.getTag();
                        if (index == showViewList.size() - 1) {
                            return;
                        }
                        currentPosition++;
                        refreshIndicatorLayout();
                        MessageStateCache.getInstance().putCount(conversationId, currentPositionKey, currentPosition);
                        switchPage();
                    });
                }
                showViewList.add(chlid);
            }
            int count = MessageStateCache.getInstance().getCount(conversationId, currentPositionKey);

            if (selectLast) {
                // The select-last flag is removed once applied, so it moves to the last page only
                // on this build.
                currentPosition = showViewList.size() - 1;
                MessageStateCache.getInstance().removeSelectLastFlag(conversationId, messageId);
            } else {
                currentPosition = count;
            }
            // The chosen index is written back so the cache matches the page shown.
            MessageStateCache.getInstance().putCount(conversationId, currentPositionKey, currentPosition);

            refreshIndicatorLayout();

        } else {

            // A missing or empty message list replaces the whole content, pager included, with the
            // not-supported notice.
            removeAllViews();
            View view = View.inflate(getContext(), R.layout.mx_composite_nonsupport_layout, null);
            SpannableTextView textview = view.findViewById(R.id.message_text);
            textview.setText(getContext().getResources().getString(R.string.mx_message_not_support_viewing));
            this.addView(view);
        }
    }
}
