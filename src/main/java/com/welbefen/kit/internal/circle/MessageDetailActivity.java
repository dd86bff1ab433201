/*
 * Shows one circle message in full and lets the user like it, reply to it, share it or delete it.
 * onCreate reads the message and its flags from the launching intent, looks up the views, and asks
 * CircleMessageApi for a fresh copy of the thread. The success callback replaces the message, runs
 * bindMessage for the sender, likers, egg list, group, topics, link preview, attachments and
 * replies, and then runs initMessageRenderer, whose type-specific BaseMessageHolder draws the
 * message body. Each local change edits the in-memory message, rebinds it and records a
 * MessageOperator. The back key, the title button and a successful delete return the message, that
 * operator and any shared copies to the caller.
 */
package com.welbefen.kit.internal.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXDataPlugin;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.circle.plugin.PluginPoll;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.circle.GraphAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.MessageAttributePO;
import com.welbefen.kit.internal.common.bean.circle.MessageItemPO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.TopicAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBThreadStatusPO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.FlowLayout;
import com.welbefen.kit.internal.common.view.MessageReply;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.common.view.dialog.DeleteBottomDialog;
import com.welbefen.kit.internal.common.view.dialog.DeleteBottomDialog.DataChangedListener;
import com.welbefen.kit.internal.common.view.dialog.MessageOptionBottomDialog;
import com.welbefen.kit.internal.common.view.dialog.ShareBottomDialog;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.circle.CircleManager;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.CircleTextItemHolder;
import unnamed.TaskMessageHolder;
import unnamed.MessageShareHelper;
import unnamed.ActivityMessageViewHolder;
import unnamed.MessageActionListener;
import unnamed.MessageActionClickListener;
import unnamed.DateUtils2;
import unnamed.CommentOptionPopupWindow;
import unnamed.AnnouncementMessageHolder;
import unnamed.BaseMessageHolder;
import unnamed.FileOperationPopup;
import unnamed.CircleAttachmentAdapter;
import unnamed.LikedUsersClickListener;
import unnamed.CircleMessageApi;
import unnamed.PreferenceUtils;

/**
 * The activity is its own MessageActionListener, so the body renderer, the reply view, the
 * attachment adapter and the action helpers all call back here for like, share, delete and
 * attachment taps.
 */
public class MessageDetailActivity extends BaseActivity implements MessageActionListener {

    /**
     * Created in onCreate and used for the initial load and for both delete paths; the
     * more-replies click builds a separate instance of its own.
     */
    private CircleMessageApi messageService = null;

    /**
     * Filled from the cache at the start of handleIntent, before the intent check. Its current
     * identity id is compared with the sender id and with the like and dislike id lists.
     */
    private UserAccount currentUser = null;

    /**
     * The message on screen. A successful load and a request code 1 result replace it; reply,
     * share and delete results edit it in place. finishWithResult hands it back to the caller.
     */
    private MessagePO message = null;
    private TextView titleName = null;
    private ImageButton titleLeftButton = null;
    private TextView deleteButton = null;
    private View rootView;

    private MXAvatarOrnamentImageView avatarView = null;
    private SpannableTextView nameText = null;
    private View groupLayout = null;
    private TextView groupNameText = null;
    private RelativeLayout attachmentLayout = null;
    private GridView attachmentGrid = null;
    private ImageView commentButton = null;
    private SpannableTextView likeText = null;
    private LinearLayout likeSection = null;
    private LinearLayout replyContainer = null;
    private MessageReply replyView = null;
    private TextView moreReplyText = null;
    private LinearLayout moreReplyContainer;
    private ProgressBar replyLoadingBar;
    private TextView createdAtText = null;
    private CommentOptionPopupWindow optionPopup = null;
    private RelativeLayout contentLayout;
    private RelativeLayout messageErrorLayout;
    private TextView messageErrorText;
    private LinearLayout likeAndReplyContainer = null;
    private FlowLayout topicContainer;
    private View graphAttachmentView;
    private ImageView graphAvatar;
    private SpannableTextView graphTitle;
    private DeleteBottomDialog deleteDialog;
    private MessageOptionBottomDialog optionDialog;
    private ShareBottomDialog shareDialog;
    private SpannableTextView stinkyEggText;
    private LinearLayout stinkyEggLayout;
    private LinearLayout popupLikeContainer;
    private TextView popupLikeText;
    private LinearLayout popupCommentContainer;
    private LinearLayout popupShareContainer;
    private LinearLayout popupMoreContainer;
    private View.OnClickListener popupClickListener;
    private View likeCommentDivider;

    private CircleAttachmentAdapter attachmentAdapter = null;
    /**
     * Copies received with a request code 3 result; they are returned under "share" and stay null
     * if no share came back.
     */
    private List<MessagePO> sharedMessages = null;
    /**
     * Id of the first reply held in the message's reply list, or -1 when none is held; it is the
     * anchor sent to fetchReplies together with threadId.
     */
    private int firstReplyId = -1;
    private int threadId = -999;
    /**
     * Blocks a second more-replies request while one is running. Failure clears it, and every
     * refreshReplies run clears it at the end.
     */
    private boolean loadingAllReplies = false;
    private String conversationId;
    private ProgressBar loadingBar = null;

    /**
     * Read as a string from the intent and passed unchanged to the reply screen. Only the exact
     * text "true" turns on conversation-topic mode.
     */
    private String conversationTopicFlag = "false";

    /**
     * A null, empty or differently cased value such as "TRUE" gives false, because equals is
     * case-sensitive and isEmpty covers null.
     */
    private boolean isConversationTopic() {
        return !TextUtils.isEmpty(conversationTopicFlag) && conversationTopicFlag.equals("true");
    }

    /**
     * Built once on the first successful load; later calls to initMessageRenderer reuse it and
     * only rebind the data.
     */
    private BaseMessageHolder messageRenderer;

    private boolean pendingUpdate;

    /**
     * Set to UPDATE after any local change and to DELETE after a successful delete. While it is
     * null, finishWithResult leaves out the "operator" extra.
     */
    private MessageOperator lastOperator = null;
    /**
     * Forwarded to fetchTopicFiltered when the thread is loaded.
     */
    private boolean fromNotification = false;

    /**
     * Key of the cached message list that the delete path edits. For user 7 in group 42 it is
     * "7group42"; in topic mode with conversation "c1" it is "7topicc1", and the group id is
     * ignored.
     */
    private String buildCacheKey(int userId, int groupId) {
        if (isConversationTopic()) {
            return userId + "topic" + conversationId;
        } else {
            return userId + "group" + groupId;
        }
    }

    /**
     * Always answers RESULT_OK. The message and share extras are added even when they are null.
     * The back key, the title button and a successful delete all end here.
     */
    private void finishWithResult() {
        Intent result = new Intent();
        if (lastOperator != null) {
            result.putExtra("operator", lastOperator);
        }
        result.putExtra("message", message);
        result.putExtra("share", (Serializable) sharedMessages);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    /**
     * The back key is consumed by finishing with a result, so the default back handling does not
     * run; every other key goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finishWithResult();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Picks the holder from the message type, and unknown types fall back to the same text holder.
     * initView attaches it into the root view and attachment area only once. refreshActions runs
     * on every call and dereferences messageRenderer, so the message must be loaded before this
     * method runs.
     */
    private void initMessageRenderer() {
        if (null == messageRenderer) {
            switch (message.getType()) {
                case MESSAGE_TYPE_TEXT:
                    messageRenderer = new CircleTextItemHolder(this, this, true);
                    break;
                case MESSAGE_TYPE_ACTIVITY:
                    messageRenderer = new ActivityMessageViewHolder(this, this);
                    break;
                case MESSAGE_TYPE_POLL:
                    messageRenderer = new PluginPoll(this, this);
                    break;
                case MESSAGE_TYPE_TASK:
                    messageRenderer = new TaskMessageHolder(this, false, this);
                    break;
                case MESSAGE_TYPE_ANNOUCEMENT:
                    messageRenderer = new AnnouncementMessageHolder(this, this, false);
                    break;
                default:
                    messageRenderer = new CircleTextItemHolder(this, this, true);
            }
            messageRenderer.initView(rootView, attachmentLayout);
        }

        refreshActions();
    }

    /**
     * Treats the thread's updates counter minus one as the number of replies. For example, updates
     * of 6 means 5 replies; with 2 held, the view-more text shows 3.
     */
    private void refreshReplies() {
        ArrayList<MessagePO> replies = message.getReplyList();
        int replyCount = message.getThreadVO().getStats().getUpdates() - 1;
        // With no replies, the combined container stays visible only if the like row or the egg
        // row is showing. bindMessage sets both rows before it calls this method, which this check
        // relies on.
        if (0 == replyCount) {
            replyContainer.setVisibility(View.GONE);
            firstReplyId = -1;
            moreReplyContainer.setVisibility(View.GONE);
            likeAndReplyContainer.setVisibility(android.view.View.GONE);
            if (likeSection.getVisibility() == View.VISIBLE
                    || stinkyEggLayout.getVisibility() == View.VISIBLE) {

                likeAndReplyContainer.setVisibility(android.view.View.VISIBLE);
            }
        } else {
            replyContainer.setVisibility(View.VISIBLE);
            likeAndReplyContainer.setVisibility(android.view.View.VISIBLE);

            int replySize = 0;

            // The thread id is stored in a field so that the click listener below can read it when
            // it fetches the rest of the thread.
            threadId = message.getMessageItemPO().getThread_id();
            if (replies != null && !replies.isEmpty()) {
                firstReplyId =
                        message.getReplyList().get(0)
                                .getMessageItemPO().getId();
                replySize = replies.size();
            } else {
                firstReplyId = -1;
            }
            // The same preference decides whether the view-more link is offered and is passed
            // through to fetchReplies.
            boolean showAllReply = PreferenceUtils.getBoolean(MessageDetailActivity.this,
                    "mx_disable_circle_show_all_reply", false);
            // The reply view gets the whole current reply list and this activity as its listener,
            // so deleting a reply lands in messageReplyRemoved.
            replyView.bindReplies(message, this.isConversationTopic(), replies, this);

            // The link appears only when the server count is larger than the list held in memory.
            if (replyCount > replySize) {
                if (showAllReply) {

                    moreReplyContainer.setVisibility(View.VISIBLE);
                    moreReplyText.setText(String.format(
                            getString(R.string.mx_view_more_reply),
                            replyCount - replySize));
                    moreReplyText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Ignores taps while a fetch is already running, so the same page is
                            // not inserted twice.
                            if (loadingAllReplies)
                                return;
                            loadingAllReplies = true;
                            replyLoadingBar.setVisibility(View.VISIBLE);
                            boolean showAllReply = PreferenceUtils.getBoolean(MessageDetailActivity.this,
                                    "mx_disable_circle_show_all_reply", false);
                            CircleMessageApi messageService = new CircleMessageApi();
                            messageService.fetchReplies(threadId, firstReplyId,
                                    showAllReply,
                                    new WBViewCallBack(MessageDetailActivity.this) {

                                        @SuppressWarnings("unchecked")
                                        @Override
                                        public void success(Object result) {
                                            replyLoadingBar.setVisibility(View.GONE);
                                            ArrayList<MessagePO> newReplies =
                                                    (ArrayList<MessagePO>) result;
                                            // Fetched replies are inserted ahead of the replies
                                            // already held and keep their fetched order: held [r5,
                                            // r6] plus fetched [r2, r3, r4] gives [r2, r3, r4, r5,
                                            // r6].
                                            int position = 0;
                                            for (MessagePO reply : newReplies) {
                                                message.getReplyList().add(
                                                        position++, reply);
                                            }
                                            // Rebinding recomputes firstReplyId from the new head
                                            // of the list and the remaining count, and it clears
                                            // loadingAllReplies.
                                            refreshReplies();

                                        }

                                        @Override
                                        public void failure(MXError error) {
                                            replyLoadingBar.setVisibility(View.GONE);
                                            loadingAllReplies = false;
                                            super.failure(error);
                                        }

                                    });
                        }
                    });
                }
            } else {
                moreReplyContainer.setVisibility(View.GONE);
            }
        }

        // Clearing the flag on every pass lets the user ask for the next page after a successful
        // rebind.
        loadingAllReplies = false;
    }

    /**
     * Must run before onCreate checks isConversationTopic. Extras that are missing leave the
     * fields null, or false for the notification flag.
     */
    private void handleIntent() {
        currentUser = MXCacheManager.getInstance().getCurrentUser();

        if (getIntent() == null)
            return;

        conversationId = getIntent().getStringExtra("conversation_id");
        message = (MessagePO) getIntent().getSerializableExtra("message");
        conversationTopicFlag = getIntent().getStringExtra("isConversationTopicMessage");
        fromNotification = getIntent().getBooleanExtra("notification", false);
    }

    /**
     * Dispatches on the tapped view's id. The like, reply and share branches compare against
     * string resource ids used as view ids. Every branch closes optionPopup when one exists; the
     * more branch closes it before opening the option dialog.
     */
    private void initPopupClickListener() {
        popupClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.string.circle_quick_comment_id_like) {
                    WBSysUtils.like(MessageDetailActivity.this, message, MessageDetailActivity.this);
                    if (optionPopup != null) {
                        optionPopup.dismiss();
                    }
                } else if (id == R.string.circle_quick_comment_id_reply) {
                    // Opened with request code 2, whose result onActivityResult appends to the
                    // reply list.
                    Intent replyIntent =
                            new Intent(MessageDetailActivity.this, MessageReplyActivity.class);
                    replyIntent.putExtra("replied_to_id",
                            String.valueOf(message.getMessageItemPO().getId()));
                    replyIntent.putExtra("send_group_key", message.getGroupPO());
                    replyIntent.putExtra("isConversationTopic", conversationTopicFlag);
                    startActivityForResult(replyIntent, 2);
                    if (optionPopup != null) {
                        optionPopup.dismiss();
                    }
                } else if (id == R.string.circle_quick_comment_id_share) {
                    messageShare(message);
                    if (optionPopup != null) {
                        optionPopup.dismiss();
                    }
                } else if (id == R.id.more_container) {
                    if (optionPopup != null) {
                        optionPopup.dismiss();
                    }
                    messageMoreOption(message);
                }
            }
        };
    }

    /**
     * Rebinds every section except the message body from the current message and ends with
     * refreshReplies. The body holder is refreshed separately through refreshActions or
     * initMessageRenderer.
     */
    private void bindMessage() {
        if (null == message) {
            return;
        }
        // The delete button appears only for the sender, by comparing the sender id with the
        // current identity id.
        if (message.getMessageItemPO().getSender_id() != currentUser.getCurrentIdentity().getId()) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageRemoved(message);
                }
            });
        }
        final MessageItemPO messageItem = message.getMessageItemPO();
        ArrayList<WBNormalMessageAttachmentPO> attachments = messageItem.getAttachments();
        MessageAttributePO likers = message.getMessageItemPO().getLiked_by();
        List<String> likeTotals = null;
        if (likers != null) {
            int totalNum = likers.getIds().size(); // 赞总数
            likeTotals = likers.getIds();
        }

        StringBuffer likersText = new StringBuffer();
        boolean isShowAllLikeCount = MXKit.getInstance().getKitConfiguration().isCircleShowAllLikePerson();
        // Builds link markup for SpannableTextView: each person found in the cache becomes a
        // "#users/<id>" link. Ids missing from the person cache are skipped and are not counted.
        if (likeTotals != null && likeTotals.size() > 0) {
            int counter = 0;
            for (int i = 0; i < likeTotals.size(); i++) {
                CachePerson likeUser =
                        MXPersonCacheHolder.getInstance().getCachePersonByID(this,
                                likeTotals.get(i));
                if (likeUser != null) {
                    if (counter > 0) {
                        // 使用link，将该span变成不可点击的
                        likersText.append("<a href=\"#event/nothing\">");
                        likersText.append(", ");
                        likersText.append("</a>");
                    }
                    likersText.append("<a href=\"#users/" + likeUser.getPersonID() + "\">");

                    likersText.append(likeUser.getName());
                    likersText.append("</a>");
                    counter++;

                    // The counter is checked after it is raised, so up to 11 names are listed
                    // before the view-more link is added and the loop stops. The kit option to
                    // show all likers removes the cap.
                    if (counter > 10 && !isShowAllLikeCount) {
                        likersText.append("<a href='#event/view_more'><strong>&nbsp;查看更多&nbsp;>></strong></a>");
                        break;
                    }
                }
            }
            likeText.setText(likersText.toString());
            likeText.setOnClickListener(new LikedUsersClickListener(likers));
            likeSection.setVisibility(View.VISIBLE);
        } else {
            likeSection.setVisibility(View.GONE);
        }

        // 弹花/扔鸡蛋显示
        MessageAttributePO flowerEggLikers = message.getMessageItemPO().getDis_liked_by();
        int stinkyEggNum = 0;
        List<String> stinkyEggTotals = null;
        // The dislike list, shown as flowers or eggs, is built the same way as the like list from
        // the dis_liked_by ids.
        if (flowerEggLikers != null) {
            stinkyEggNum = flowerEggLikers.getIds().size(); // 弹花/扔鸡蛋总数
            stinkyEggTotals = flowerEggLikers.getIds();
        }
        StringBuffer stinkyEggText = new StringBuffer();
        if (stinkyEggTotals != null && stinkyEggTotals.size() > 0) {
            int counter = 0;
            for (int i = 0; i < stinkyEggTotals.size(); i++) {
                CachePerson stinkyEggUser =
                        MXPersonCacheHolder.getInstance().getCachePersonByID(this,
                                stinkyEggTotals.get(i));
                if (stinkyEggUser != null) {
                    if (counter > 0) {
                        stinkyEggText.append("<a href=\"#event/nothing\">");
                        stinkyEggText.append(", ");
                        stinkyEggText.append("</a>");
                    }
                    stinkyEggText.append("<a href=\"#users/" + stinkyEggUser.getPersonID() + "\">");
                    stinkyEggText.append(stinkyEggUser.getName());
                    stinkyEggText.append("</a>");

                    counter++;
                    // This list stops at exactly 10 names and then appends the formatted total,
                    // which counts every id including unresolved ones. With 14 ids, 10 names are
                    // followed by the count text for 14.
                    if (counter == 10 && !isShowAllLikeCount) {
                        stinkyEggText.append(String.format(
                                getString(R.string.mx_work_circle_message_item_likecount),
                                stinkyEggNum));
                        break;
                    }
                }

            }
            this.stinkyEggText.setText(stinkyEggText.toString());
            // Even with names present, the row shows only outside topic mode and when the
            // flower/egg preference is on, which matches the choice made in onCreate.
            boolean showEggRow = !isConversationTopic()
                    && PreferenceUtils.getBoolean(MessageDetailActivity.this,
                            "circle_display_flower_egg", false);
            stinkyEggLayout.setVisibility(showEggRow ? View.VISIBLE : View.GONE);
        } else {
            stinkyEggLayout.setVisibility(View.GONE);
        }

        // These are the local StringBuffers, which hide the view field of the same name. The
        // divider appears only when both the like and the egg markup are non-empty.
        if (!TextUtils.isEmpty(stinkyEggText.toString()) &&
                !TextUtils.isEmpty(likersText.toString())) {
            likeCommentDivider.setVisibility(View.VISIBLE);
        } else {
            likeCommentDivider.setVisibility(View.GONE);
        }

        // The sender comes from the person cache. If it is not cached, the name and avatar views
        // keep whatever they already showed.
        CachePerson user =
                MXPersonCacheHolder.getInstance().getCachePersonByID(MessageDetailActivity.this,
                        message.getMessageItemPO().getSender_id());

        if (user != null) {
            StringBuffer nameWithLink = new StringBuffer();
            nameWithLink.append("<a href=\"#users/" + user.getPersonID() + "\">");
            nameWithLink.append(user.getName());
            nameWithLink.append("</a>");
            nameText.setText(nameWithLink.toString());
            // The sender's name is added to the avatar URL as a query parameter.
            avatarView.init(user.getAvatar_url() + "?name=" + user.getName(),
                    user.getOrnament_url());
            avatarView.setVisibility(View.VISIBLE);
        }
        // Prefers the name of the locally cached group over the name embedded in the message.
        if (message.getGroupPO() != null) {
            GroupPO group =
                    MXCacheManager.getInstance().cachedGroups()
                            .get(String.valueOf(message.getGroupPO().getId()));
            if (group != null) {
                groupNameText.setText(group.getName());
            } else {
                groupNameText.setText(message.getGroupPO().getName());
            }
        }
        // The group row is hidden when there is no group and also in conversation-topic mode.
        if (message.getGroupPO() == null) {
            groupLayout.setVisibility(View.GONE);
        } else {
            if (isConversationTopic()) {
                groupLayout.setVisibility(View.GONE);
            } else {
                groupLayout.setVisibility(View.VISIBLE);
            }
        }

        // The chips are cleared before they are rebuilt, so repeated binds do not add duplicates.
        // Each chip opens the topic screen with CLEAR_TOP.
        final List<TopicAttachmentPO> topics = message.getThreadVO().getTopics();
        topicContainer.removeAllViews();
        if (topics != null && !topics.isEmpty()) {

            for (int i = 0; i < topics.size(); i++) {
                // The horizontal gap comes from a dimension resource and the vertical gap is 5;
                // width and height are then set to wrap_content.
                FlowLayout.LayoutParams params =
                        new FlowLayout.LayoutParams(getResources().getDimensionPixelSize(
                                R.dimen.mx_topic_horizontal_space),
                                5);
                params.height = LayoutParams.WRAP_CONTENT;
                params.width = LayoutParams.WRAP_CONTENT;
                View child = View.inflate(this, R.layout.mx_message_topic_item, null);
                TextView text = (TextView) child.findViewById(R.id.topic_btn);
                final TopicAttachmentPO topic = topics.get(i);
                text.setText(topic.getName());
                text.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent =
                                new Intent(MessageDetailActivity.this, TopicsDetailActivity.class);
                        intent.putExtra("topic_id", topic.getId());
                        intent.putExtra("topic_name", topic.getName());
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
                topicContainer.addView(child, i, params);
            }
            topicContainer.setVisibility(View.VISIBLE);
        } else {
            topicContainer.setVisibility(View.GONE);
        }

        // Copies the link preview's fields into a ShareLink, which the click handlers below use.
        GraphAttachmentPO graphAttachment = message.getMessageItemPO().getGraphVO();
        if (graphAttachment != null) {
            graphAttachmentView.setVisibility(View.VISIBLE);
            String title = graphAttachment.getTitle();
            String thumbnail = graphAttachment.getThumbnail_url();
            final String url = graphAttachment.getUrl();
            final String app_url = graphAttachment.getApp_url();
            String desc = graphAttachment.getDescription();
            String sourceID = graphAttachment.getSource_id();
            String sourceType = graphAttachment.getSource_type();

            final ShareLink shareLink = new ShareLink();
            shareLink.setTitle(title);
            shareLink.setThumbnail(thumbnail);
            shareLink.setUrl(url);
            shareLink.setAppUrl(app_url);
            shareLink.setDesc(desc);
            shareLink.setSource_id(sourceID);
            shareLink.setSource_type(sourceType);

            // A thumbnail without an "http" prefix is treated as server-relative: "/img/a.png"
            // becomes the configured server host followed by "/img/a.png".
            if (thumbnail != null && !"".equals(thumbnail)) {
                if (thumbnail.startsWith("http")) {
                    WBSysUtils.initHead(thumbnail, graphAvatar);
                } else {
                    String serverHost =
                            MXKit.getInstance().getKitConfiguration().getServerHost();
                    WBSysUtils.initHead(serverHost + thumbnail, graphAvatar);
                }

                graphAvatar.setVisibility(View.VISIBLE);
            } else {
                graphAvatar.setVisibility(View.GONE);
            }

            graphTitle.setText(title);

            // The click behaviour follows the fields: a non-empty app_url uses the app-launch
            // chain, otherwise a non-empty url opens the web screen, otherwise the card is not
            // clickable.
            if (app_url != null && !"".equals(app_url)) {
                OnClickListener listener = new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MXDataPlugin.MXShareLinkListener linkListener =
                                MXDataPlugin.getInstance().getMXShareLinkListener();
                        // A registered share-link listener gets the first chance. If there is
                        // none, or it returns false, the app URL is launched with the message's
                        // group_id added as a parameter.
                        if (linkListener == null ||
                                !linkListener.onLinkClicked(MessageDetailActivity.this, shareLink)) {
                            NativeOperation operation = new NativeOperation();
                            operation.construct(shareLink.getAppUrl());
                            operation.getExtParamMap().put("group_id",
                                    String.valueOf(messageItem.getGroup_id()));
                            // If no app handles the URL, the plain url opens in the web screen
                            // with the same parameters; without a url, the card is made
                            // non-clickable.
                            if (!UrlAppLaunchHelper.getInstance().launchAnyUrl(
                                    MessageDetailActivity.this, operation, shareLink.getAppUrl(),
                                    shareLink.getUrl(), true)) {
                                // 启动app不成功后，判断是否能加载普通url
                                if (shareLink.getUrl() != null && !"".equals(shareLink.getUrl())) {
                                    Intent intent = new Intent(MessageDetailActivity.this, MXWebActivity.class);
                                    intent.putExtra("MXKIT_WEB_LAUNCH_URL", shareLink.getUrl());
                                    intent.putExtra("MXKIT_WEB_SHARE_GRAPH", shareLink);
                                    intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", operation.getExtParamForUrl());
                                    startActivity(intent);
                                } else {
                                    graphAttachmentView.setClickable(false);
                                }
                            }
                        }
                    }
                };

                graphAttachmentView.setClickable(true);
                graphAttachmentView.setOnClickListener(listener);
                graphTitle.setOnClickListener(listener);
            } else if (url != null && !"".equals(url)) {
                OnClickListener listener = new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MessageDetailActivity.this, MXWebActivity.class);
                        intent.putExtra("MXKIT_WEB_LAUNCH_URL", shareLink.getUrl());
                        intent.putExtra("MXKIT_WEB_SHARE_GRAPH", shareLink);
                        // group_id is added as a launch parameter only for URLs outside the
                        // parameter whitelist.
                        if (!WBSysUtils.isInParamWhiteList(MessageDetailActivity.this, url)) {
                            intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", "group_id="
                                    + String.valueOf(messageItem.getGroup_id()));
                        }
                        startActivity(intent);
                    }
                };

                graphAttachmentView.setClickable(true);
                graphAttachmentView.setOnClickListener(listener);
                graphTitle.setOnClickListener(listener);
            } else {
                graphAttachmentView.setClickable(false);
            }


        } else {
            graphTitle.setText("");
            graphAttachmentView.setVisibility(View.GONE);
        }

        // The adapter is created once with this activity as its listener; every bind then resets
        // its attachments and notifies it, so taps reach onMessageAttachClick.
        if (attachments != null && !attachments.isEmpty()) {
            attachmentGrid.setVisibility(View.VISIBLE);

            if (null == attachmentAdapter) {
                attachmentAdapter = new CircleAttachmentAdapter(this);
                attachmentAdapter.setAttachments(attachments);
                attachmentAdapter.setListener(this);
                attachmentGrid.setAdapter(attachmentAdapter);
            }
            attachmentAdapter.setAttachments(attachments);
            attachmentAdapter.notifyDataSetChanged();
        } else {
            attachmentGrid.setVisibility(View.GONE);
        }
        // Runs after the like and egg rows have their visibility set, because the zero-reply case
        // reads those visibilities.
        refreshReplies();

        // Converts the ISO creation time into the month-day-hour-minute format held in a string
        // resource.
        String createdAt =
                DateUtils2.reformatIsoString(messageItem.getCreated_at(),
                        getString(R.string.mx_date_format_m_d_h_m));
        createdAtText.setText(createdAt);

        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WBSysUtils.viewPersonInfo(MessageDetailActivity.this, message.getMessageItemPO()
                        .getSender_id());
            }
        });

        // 设置评论按钮点击事件
        commentButton.setOnClickListener(new OnClickListener() {
            // Builds a new popup on each tap, so the like and dislike state matches the current
            // message. The popup container fields are re-pointed at the newly inflated view.
            @Override
            public void onClick(View v) {
                // 先获取 layout
                View view =
                        LayoutInflater.from(MessageDetailActivity.this).inflate(
                                R.layout.mx_circle_comment_popupwindow, null);
                // 实例化
                popupLikeText = (TextView) view.findViewById(R.id.like);

                popupMoreContainer = (LinearLayout) view.findViewById(R.id.more_container);

                popupLikeContainer = (LinearLayout) view.findViewById(R.id.like_container);

                popupShareContainer = (LinearLayout) view.findViewById(R.id.share_container);

                popupCommentContainer = (LinearLayout) view.findViewById(R.id.comment_container);

                optionPopup = new CommentOptionPopupWindow(view, isConversationTopic(),
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                        new MessageActionClickListener(MessageDetailActivity.this,
                                isConversationTopic(), message, MessageDetailActivity.this));
                optionPopup.setOutsideTouchable(true);
                optionPopup.setTouchable(true);
                optionPopup.setFocusable(true);

                // A state is true only when its id list exists and contains the current identity
                // id as a string.
                boolean isLiked = (message.getMessageItemPO().getLiked_by() != null
                        && message.getMessageItemPO().getLiked_by().getIds() != null) && (
                                message.getMessageItemPO().getLiked_by().getIds()
                                    .contains(String.valueOf(currentUser.getCurrentIdentity().getId())));
                optionPopup.setLiked(isLiked);

                boolean isDisliked = (message.getMessageItemPO().getDis_liked_by() != null &&
                        message.getMessageItemPO().getDis_liked_by().getIds() != null) && (
                        message.getMessageItemPO().getDis_liked_by().getIds().contains(String.valueOf(currentUser.getCurrentIdentity().getId())));
                optionPopup.setDisliked(isDisliked);
                optionPopup.refreshState();

                // Measuring with UNSPECIFIED gives the popup's natural size before it is shown,
                // which the offsets need.
                view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int offsetHeight = view.getMeasuredHeight();
                int offsetWidth = view.getMeasuredWidth();
                // The X offset places the popup to the left of the button, separated by the
                // padding dimension.
                int offsetX =
                        -offsetWidth - (int) getResources().getDimension(
                                R.dimen.mx_reply_popupwindow_padding);
                int offsetY = 0;

                // This centres a taller popup on the button. For a popup 120 high and a button 40
                // high, offsetY = -120 + 40 = -80. Because the drop-down starts at the button's
                // bottom, the popup's centre lands on the button's centre.
                if (offsetHeight > v.getHeight()) {
                    offsetY = -offsetHeight + ((offsetHeight - v.getHeight()) / 2);
                } else {
                    offsetY = -v.getHeight() / 2;
                }

                // In a picture-in-picture overlay window, the popup width is replaced by a width
                // the popup computes for that context.
                if (WindowUtils.isPipWindowOverlay(v.getContext())) {
                    optionPopup.setWidth(optionPopup.getPipWindowWidth(v.getContext()));
                }
                optionPopup.showAsDropDown(v, offsetX, offsetY);
                optionPopup.update();
            }
        });

        // Visible by default. In a group limited to authorised posters, only ids in
        // can_post_user_ids keep the button; a group that is not cached leaves it visible.
        commentButton.setVisibility(View.VISIBLE);
        if (message.getGroupPO() != null) {
            GroupPO group =
                    MXCacheManager.getInstance().cachedGroups()
                            .get(String.valueOf(message.getGroupPO().getId()));
            if (group != null) {
                // 限制发帖回复的群组，只有被授权的人员才能评论
                if (group.isLimit_post_reply()) {
                    // 判断当前用户是否在授权用户列表里面
                    String currentUserID =
                            Integer.toString(MXCacheManager.getInstance().getCurrentUser()
                                    .getCurrentIdentity().getId());
                    // The current identity id is turned into a string because the authorised list
                    // holds string ids.
                    List<String> list = group.getCan_post_user_ids();
                    boolean isContains = list.contains(currentUserID);
                    if (isContains) {
                        commentButton.setVisibility(View.VISIBLE);
                    } else {
                        commentButton.setVisibility(View.GONE);
                    }
                } else {
                    commentButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Reads the thread id from the message supplied by the intent and shows the loading bar until
     * a callback hides it.
     */
    private void loadMessage() {
    	MXLog.e("===消息详情==", "==loadMessage==");
        int threadId = message.getMessageItemPO().getThread_id();
        WBViewCallBack viewCallBack = new WBViewCallBack(this) {
            @Override
            public void failure(MXError error) {
                loadingBar.setVisibility(View.GONE);
                MXLog.e("===消息详情==", "==error==" + error.getMessage());
                super.failure(error);
            }

            @Override
            public void success(Object result) {
                loadingBar.setVisibility(View.GONE);
                // A null result keeps the intent's message, and no renderer is built.
                if (null == result) {
                    return;
                }
                // The order matters: bindMessage fills the sections, and initMessageRenderer then
                // creates the holder that refreshActions needs.
                message = (MessagePO) result;
                MXLog.e("===消息详情==", "==success==");
                bindMessage();
                initMessageRenderer();
            }
        };

        boolean showAllReply = PreferenceUtils.getBoolean(MessageDetailActivity.this,
                "mx_disable_circle_show_all_reply", false);
        // The preference and the notification flag are passed through to the load request.
        messageService.fetchTopicFiltered(threadId, fromNotification, showAllReply, viewCallBack);
        loadingBar.setVisibility(View.VISIBLE);
    }

    /**
     * A deleted message also loses task editing before the renderer draws it. The renderer's flag
     * is true only for third-party messages.
     */
    private void refreshActions() {
        // state 为 1 表示消息已删除
        if (message.getMessageItemPO().getState() == 1) {
            commentButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            likeAndReplyContainer.setVisibility(android.view.View.GONE);
            if (message.getMessageItemPO() != null
                    && message.getMessageItemPO().getTaskVO() != null) {
                message.getMessageItemPO().getTaskVO().setCan_modify(false);
            }
        }
        messageRenderer.bindData(message,
                message.getType() == MessageType.MESSAGE_TYPE_THIRDPART);
    }

    /**
     * Called by holders and helpers after they change the message in place. The argument is
     * ignored and the screen is rebound from the field.
     */
    @Override
    public void messageDataChange(Object message) {
        bindMessage();
        refreshActions();
        lastOperator = MessageOperator.UPDATE;
    }

    @Override
    public void invalidateLayout() {
    }

    /**
     * A new option dialog is built on every call, and its actions go through
     * MessageActionClickListener.
     */
    @Override
    public void messageMoreOption(MessagePO message) {
        optionDialog =
                new MessageOptionBottomDialog(this,
                        message,
                        new MessageActionClickListener(this, isConversationTopic(), message, this));
        if (!optionDialog.isShowing()) {
            optionDialog.show();
        }
    }

    /**
     * Asks for confirmation first. On confirm, the server delete runs with a progress dialog;
     * success marks DELETE, edits the cached list and closes the screen.
     */
    @Override
    public void messageRemoved(final MessagePO message) {
        this.deleteDialog = new DeleteBottomDialog(this);
        deleteDialog.setDataChangedListener(new DataChangedListener() {
            @Override
            public void updateDataAfterChange() {
                messageService.deleteMessage(message.getMessageItemPO().getId(),
                        new WBViewCallBack(MessageDetailActivity.this,
                                true,
                                getResources().getString(
                                        R.string.mx_warning_dialog_title),
                                getResources()
                                        .getString(
                                                R.string.mx_warning_dialog_in_progress)) {

                            @Override
                            public void success(Object result) {
                                // Recording DELETE before finishing lets the caller drop the
                                // message from its own list.
                                lastOperator = MessageOperator.DELETE;
                                // 更新内存中的数据
                                String key = buildCacheKey(currentUser.getCurrentIdentity().getId(),
                                        message.getMessageItemPO().getGroup_id());
                                List<MessagePO> messages = MXCacheManager.getInstance().cachedMessageList(key);
                                if (messages != null && !messages.isEmpty()) {
                                    // Entries without a group are skipped. The cached entry whose
                                    // message id equals the deleted message's id is
                                    // removed, and the loop stops there. The list is then written
                                    // back under the same key.
                                    for (int i = 0; i < messages.size(); i++) {
                                        if (message.getGroupPO() == null ||
                                                messages.get(i).getGroupPO() == null) {
                                            continue;
                                        }

                                        if (message.getMessageItemPO().getId() == messages.get(i)
                                                .getMessageItemPO().getId()) {
                                            messages.remove(i);
                                            break;
                                        }
                                    }
                                    MXCacheManager.getInstance().cacheMessageList(key,
                                            messages);
                                }
                                // Finishes even when no cached list was found, so the caller still
                                // receives the result.
                                finishWithResult();
                            }

                            @Override
                            public void failure(MXError error) {
                                super.failure(error);
                            }
                        });
            }
        });

        if (!deleteDialog.isShowing()) {
            deleteDialog.show();
        }
    }

    /**
     * Deletes a single reply after confirmation and keeps the screen open.
     */
    @Override
    public void messageReplyRemoved(final MessagePO topic, final MessagePO reply) {

        this.deleteDialog = new DeleteBottomDialog(this);
        deleteDialog.setTitle(R.string.mx_work_circle_delete_message_reply);
        deleteDialog.setDataChangedListener(new DataChangedListener() {
            @Override
            public void updateDataAfterChange() {
                messageService.deleteMessage(reply.getMessageItemPO().getId(),
                        new WBViewCallBack(MessageDetailActivity.this,
                                true,
                                getResources().getString(
                                        R.string.mx_warning_dialog_title),
                                getResources()
                                        .getString(
                                                R.string.mx_warning_dialog_in_progress)) {

                            @Override
                            public void success(Object result) {
                                // The reply is removed from the list and the updates counter is
                                // lowered but never below zero: 1 becomes 0 and 0 stays 0.
                                // refreshReplies then computes the remaining count from it.
                                topic.getReplyList().remove(reply);
                                WBThreadStatusPO stats = topic.getThreadVO().getStats();
                                int updates = stats.getUpdates() - 1;

                                if (updates >= 0) {
                                    stats.setUpdates(updates);
                                } else {
                                    stats.setUpdates(0);
                                }

                                bindMessage();
                                refreshActions();
                                lastOperator = MessageOperator.UPDATE;
                            }

                            @Override
                            public void failure(MXError error) {
                                super.failure(error);
                            }
                        });
            }
        });

        if (!deleteDialog.isShowing()) {
            deleteDialog.show();
        }
    }

    /**
     * MessageShareHelper supplies the share data to the bottom dialog.
     */
    @Override
    public void messageShare(MessagePO message) {

        shareDialog = new ShareBottomDialog(this);
        MessageShareHelper messageHelper = new MessageShareHelper(this, message);
        shareDialog.setShareDataListener(messageHelper);
        if (!shareDialog.isShowing()) {
            shareDialog.show();
        }
    }

    /**
     * The file popup is shown at the bottom of the detail layout, lifted by the height of the soft
     * button bar.
     */
    @Override
    public void onMessageAttachClick(WBNormalMessageAttachmentPO attachmentPO 
    		,int x, int y) {
        PopupWindow window =
                new FileOperationPopup(MessageDetailActivity.this,attachmentPO,  x, y);
        if (!window.isShowing()) {
            window.showAtLocation((View) findViewById(R.id.detail_layout),
                    Gravity.BOTTOM,
                    0,
                    WBSysUtils.getSoftButtonsBarSizePort(this));
        }
    }

    /**
     * Results without data are ignored entirely, including the superclass call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        if (null == data) {
            return;
        }

        // Request code 2 is the reply screen opened from the popup listener; the updates counter
        // goes up by one for each result.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    lastOperator = MessageOperator.UPDATE;
                    // Exceptions here, such as a missing or mistyped "reply" extra, are logged and
                    // the rebind is skipped.
                    ArrayList<MessagePO> replies =
                            (ArrayList<MessagePO>) data.getSerializableExtra("reply");
                    int updates = message.getThreadVO().getStats().getUpdates();
                    message.getThreadVO().getStats().setUpdates(updates + 1);
                    if (null == message.getReplyList()) {
                        message.setReplyList(new ArrayList<MessagePO>());
                    }
                    message.getReplyList().addAll(replies);
                    bindMessage();
                    refreshActions();
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }

            }
        } else {
            try {
                if (requestCode == 3) {
                    if (resultCode == Activity.RESULT_OK) {
                        // Kept for finishWithResult; the thread's share count goes up by the
                        // number of copies returned.
                        sharedMessages =
                                (ArrayList<MessagePO>) data.getSerializableExtra("share");
                        if (null != sharedMessages && sharedMessages.size() > 0) {
                            WBThreadStatusPO stats = message.getThreadVO().getStats();
                            stats.setShares(stats.getShares() + sharedMessages.size());
                            bindMessage();
                            refreshActions();
                        }
                    }
                } else if (requestCode == 1) {

                    if (resultCode == Activity.RESULT_OK) {
                        lastOperator = MessageOperator.UPDATE;

                        // The returned message replaces the current one, and the screen is rebound
                        // only when a message actually came back.
                        message = (MessagePO) data.getSerializableExtra("message");
                        if (message != null) {
                            bindMessage();
                            refreshActions();
                        }
                    }
                }
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * handleIntent must run before the topic-mode check, and loadMessage runs only after every
     * view is looked up, because its callbacks touch them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(R.layout.mx_message_detail, null);
        setContentView(rootView);

        messageService = new CircleMessageApi();
        handleIntent();
        attachmentLayout = (RelativeLayout) findViewById(R.id.attachment);
        loadingBar = (ProgressBar) findViewById(R.id.firstloading);
        contentLayout = (RelativeLayout) findViewById(R.id.mx_message_content);
        messageErrorLayout = (RelativeLayout) findViewById(R.id.mx_message_erroring);
        messageErrorText = (TextView) findViewById(R.id.mx_message_error_text);
        avatarView =
                (MXAvatarOrnamentImageView) findViewById(R.id.iv_avatarOrnament);
        nameText = (SpannableTextView) findViewById(R.id.name);
        groupLayout = findViewById(R.id.group_layout);
        groupNameText = (TextView) findViewById(R.id.group_name);
        topicContainer = (FlowLayout) findViewById(R.id.topic_container);
        graphAttachmentView = findViewById(R.id.graph_attachment);
        graphAvatar = (ImageView) graphAttachmentView.findViewById(R.id.avatar);
        graphTitle = (SpannableTextView) graphAttachmentView.findViewById(R.id.name);
        attachmentGrid = (GridView) findViewById(R.id.attachement_file);
        replyView = (MessageReply) findViewById(R.id.message_reply);
        createdAtText = (TextView) findViewById(R.id.created_at);
        commentButton = (ImageView) findViewById(R.id.comment_btn);
        moreReplyText = (TextView) findViewById(R.id.more_reply);
        moreReplyContainer = (LinearLayout) findViewById(R.id.more_reply_container);
        replyLoadingBar = (ProgressBar) findViewById(R.id.reply_loading_pb);
        deleteButton = (TextView) findViewById(R.id.mx_id_circel_delete);
        likeAndReplyContainer = (LinearLayout) findViewById(R.id.message_like_and_reply_container);
        likeText = (SpannableTextView) findViewById(R.id.like_text);
        stinkyEggText = (SpannableTextView) findViewById(R.id.stinky_egg_text);
        MXVariableTextView likeImageTextView = (MXVariableTextView) findViewById(R.id.like_image_textview);
        replyContainer = (LinearLayout) findViewById(R.id.message_reply_container);
        likeSection =
                (LinearLayout) findViewById(R.id.message_like_container);
        // The shared divider in the detail layout is always hidden on this screen.
        findViewById(R.id.message_divider).setVisibility(View.GONE);
        stinkyEggLayout = (LinearLayout) findViewById(R.id.stinky_egg_layout);
        likeCommentDivider = findViewById(R.id.circle_like_comment_divider);
        titleName = (TextView) findViewById(R.id.title_name);
        // Topic mode hides the egg row and uses the conversation title. Otherwise the preference
        // chooses the flower icon with the egg row, or the plain like icon without it.
        if (isConversationTopic()) {
            this.stinkyEggLayout.setVisibility(View.GONE);
            titleName.setText(R.string.mx_conversation_topic_detail_title);
        } else {
            boolean displayFlowerEgg =
                    PreferenceUtils.getBoolean(MessageDetailActivity.this,
                            "circle_display_flower_egg", false);
            if (displayFlowerEgg) {
                likeImageTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.send_flowers), null, null, null);
                stinkyEggLayout.setVisibility(View.VISIBLE);
            } else {
                stinkyEggLayout.setVisibility(View.GONE);
                likeImageTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.mx_icon_like), null, null, null);
            }
            titleName.setText(R.string.mx_message_detail);
        }
        titleLeftButton = (ImageButton) findViewById(R.id.title_left_button);
        titleLeftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finishWithResult();
            }
        });

        // Loading starts only after the views are found, because the callbacks bind into them.
        loadMessage();

        // Add watermark background
        DisplayMetrics dm = WindowUtils.getDisplayMetrics(MessageDetailActivity.this);
        // The screen density is passed along so the watermark can scale to the display.
        float density = dm.density;
        WBSysUtils.showWatermarkBackground(findViewById(R.id.detail_layout), density);

        initPopupClickListener();
    }


    @Override
    public void onScrollTo(MessagePO message) {

    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item 0 of group 0 copies the link's plain text from the SpannableTextView in the menu
        // info, using the text-based ClipboardManager, and shows a toast.
        if ((item.getGroupId() == 0) && (item.getItemId() == 0)) {
            SpannableTextView.ContextInfo info = (SpannableTextView.ContextInfo) item.getMenuInfo();
            SpannableTextView textView = info.spanView;
            String data = textView.getLinkPlainText();
            ClipboardManager clipboard =
                    (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboard.setText(data);
            WBSysUtils.toast(this, getString(R.string.mx_toast_have_copy_to_clipboard), Toast.LENGTH_SHORT);
        } else if ((item.getGroupId() == 0) && (item.getItemId() == 1)) {
            // Item 1 forwards to the reply-delete listener registered on the circle manager, if
            // one is set.
            CircleManager.ReplyMessageDeleteListener listener =
                    MXUIEngine.getInstance().getCircleManager()
                            .getReplyMessageDeleteListener();
            if (null != listener) {
                listener.onDelete();
            }
        }
        // Returns false in every case.
        return false;
    }
}
