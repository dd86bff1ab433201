/*
 * Builds and fills one Android row view for a single circle post. It shows the sender, group,
 * topics, a link card, attachments, likes, dislikes, replies, the time and a delete button. The
 * constructor inflates the layout once and caches every child view. bind(MessagePO) then rewrites
 * each part from the message, so one instance can be reused for many messages. Taps on the avatar,
 * the comment button and the "more replies" text all go through one shared listener that reads the
 * currently bound message. Changes are reported to the MessageActionListener: removals, data
 * updates after fetching replies, and the actions chosen in the comment popup.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.MXDataPlugin;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.circle.TopicsDetailActivity;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.circle.GraphAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.MessageAttributePO;
import com.welbefen.kit.internal.common.bean.circle.MessageItemPO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.TopicAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.FlowLayout;
import com.welbefen.kit.internal.common.view.MessageReply;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.widget.FontStyle;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;
import com.welbefen.kit.ui.widget.MXVariableTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Row holder whose itemView is inflated in the constructor and refilled by bind; the click
 * handlers read fields such as message, threadId and firstReplyId at tap time, so they always act
 * on the last bound message.
 */
class CircleMessageItem {
    protected View itemView;

    /**
     * Receives message removal, data change and popup action events, and is also handed to the
     * reply view and the attachment adapter.
     */
    private MessageActionListener callback;

    private View newsMarkView = null;
    private View messageDivider = null;
    /**
     * A new popup is created on every comment-button tap and replaces this reference.
     */
    private CommentPopupWindow popupWindow = null;
    //id of the current user
    private int currentUserId = -999;

    //id of the thread whose replies are loaded
    private int threadId = -999;

    /**
     * Id of the first reply in the bound message's reply list, or -1 when there are none or the
     * reply row is hidden; it is sent to fetchReplies with threadId.
     */
    private int firstReplyId = -1;
    // To record the reload status
    private boolean loadingReplies = false;
    private RelativeLayout contentLayout;
    private RelativeLayout errorLayout;
    private TextView errorText;
    protected RelativeLayout attachmentLayout;
    private MXAvatarOrnamentImageView avatarOrnament;
    private SpannableTextView nameText;
    private LinearLayout groupLayout;
    private TextView groupNameText;
    private FlowLayout topicContainer;
    private FrameLayout attachContainer;
    private View graphAttachmentView;
    private ImageView graphThumbnail;
    private SpannableTextView graphTitleText;
    /**
     * Message from the latest bind call; null until bind runs, and it can be set to null when bind
     * is handed a null message.
     */
    private MessagePO message;
    /**
     * Replaced with a new adapter each time the grid layout is bound.
     */
    private CircleAttachmentAdapter attachmentAdapter = null;
    private GridView fileGrid;
    private MessageReply replyView;
    private TextView createdAtText;
    private ImageView commentButton;
    private LinearLayout moreReplyContainer;
    private TextView moreReplyText;
    private ProgressBar replyProgress;
    private TextView deleteButton;
    private LinearLayout likeReplyContainer;
    private SpannableTextView likeText;
    private MXVariableTextView likeImageText;
    private LinearLayout replyContainer;
    private LinearLayout likeContainer;
    private View likeDivider;
    private View dislikeDivider;
    /**
     * The dislike row; its visibility is set by the dislike block and can be forced to GONE
     * afterwards by the flower-egg preference.
     */
    private final LinearLayout stinkyEggLayout;
    private final SpannableTextView stinkyEggText;
    /**
     * Shared handler for the avatar, the comment button and the "more replies" text, told apart by
     * view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_avatarOrnament) {
                WBSysUtils.viewPersonInfo(mContext, message.getMessageItemPO().getSender_id());
            } else if (id == R.id.more_reply) {
                // Stops a second fetch while one is running; the flag is set here, cleared on
                // failure, and otherwise cleared only at the end of the next bind.
                if (loadingReplies) {
                    return;
                }
                loadingReplies = true;
                replyProgress.setVisibility(View.VISIBLE);

                // The same preference value is passed to fetchReplies and also decides in bind
                // whether the "more replies" row is shown at all.
                boolean is_url_replies = PreferenceUtils.getBoolean(mContext, "mx_disable_circle_show_all_reply", false);

                // Captured so that a response landing after the row has been rebound to another
                // post still updates the post that was tapped.
                final MessagePO target = message;
                CircleMessageApi api = new CircleMessageApi();
                // The progress bar is hidden on both success and failure; success leaves
                // loadingReplies true until the row is bound again.
                api.fetchReplies(threadId, firstReplyId, is_url_replies, new WBViewCallBack(mContext) {

                    @Override
                    public void success(Object d) {
                        replyProgress.setVisibility(View.GONE);
                        // The callback result is cast unchecked to a list of MessagePO.
                        ArrayList<MessagePO> list = (ArrayList<MessagePO>) d;
                        if (target.getReplyList() == null) {
                            target.setReplyList(new ArrayList<MessagePO>());
                        }
                        // Fetched replies are inserted at the front in their received order, ahead
                        // of the existing ones. For example, existing [C, D] plus fetched [A, B]
                        // gives [A, B, C, D].
                        int i = 0;
                        for (MessagePO aList : list) {
                            target.getReplyList().add(i, aList);
                            i++;
                        }

                        // The view itself is not redrawn here; the listener is told the message
                        // changed.
                        callback.messageDataChange(target);
                    }

                    @Override
                    public void failure(MXError error) {
                        replyProgress.setVisibility(View.GONE);
                        // Clearing the flag lets the user tap "more replies" again after an error;
                        // the superclass then handles the error.
                        loadingReplies = false;
                        super.failure(error);
                    }
                });
            } else if (id == R.id.comment_btn) {
                // Inflated with no parent, so the popup content takes its size from the measure
                // call below rather than from a container.
                View layout = LayoutInflater.from(mContext).inflate(R.layout.mx_circle_comment_popupwindow, null);
                popupWindow =
                        new CommentPopupWindow(layout, s(), ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                new MessageActionClickListener(mContext, s(), message, callback));
                // Outside-touchable together with focusable lets a tap outside the popup close it.
                popupWindow.setOutsideTouchable(true);
                popupWindow.setTouchable(true);
                popupWindow.setFocusable(true);

                // Mark the Like status

                boolean liked = false;

                // Like ids are strings, so the numeric user id is converted before the lookup; a
                // missing liked_by or a null id list counts as not liked.
                if (message.getMessageItemPO().getLiked_by() != null && message.getMessageItemPO().getLiked_by().getIds() != null && message.getMessageItemPO().getLiked_by().getIds().contains(String.valueOf(currentUserId))) {
                    liked = true;
                }
                popupWindow.setLiked(liked);

                // Same test as for likes, run against the dis_liked_by list.
                boolean disliked = false;
                if (message.getMessageItemPO().getDis_liked_by() != null && message.getMessageItemPO().getDis_liked_by().getIds() != null && message.getMessageItemPO().getDis_liked_by().getIds().contains(String.valueOf(currentUserId))) {
                    disliked = true;
                }
                popupWindow.setDisliked(disliked);
                // The popup's liked, disliked and forwardable states are all set before it is
                // shown.
                boolean forwardable = message.getMessageItemPO().isForwardable();
                popupWindow.setForwardable(forwardable);
                // The popup is shown first, and then its content is measured with unspecified
                // specs to get its natural width and height for the offsets.
                popupWindow.show();
                //Alignment to the left of the button
                // Measure the measured width and height of layout
                layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int popupHeight = layout.getMeasuredHeight();
                int popupWidth = layout.getMeasuredWidth();
                // Calculate xoff and yoff values
                int xoff = m();
                // The x offset is relative to the button's left edge. The popup's right edge lands
                // left of the button by the padding dimension plus m()'s font adjustment.
                int xoffDp = -popupWidth - (int) mContext.getResources().getDimension(R.dimen.mx_reply_popupwindow_padding) - xoff;
                // When the popup is taller than the button it is centred on it vertically. For
                // example, popup 100 and button 40 give -100 + 30 = -70, so it overhangs by 30 at
                // top and bottom. Otherwise its top sits at the button's vertical middle; popup 30
                // and button 40 give -20.
                int yoffDp =
                        popupHeight > v.getHeight() ? -popupHeight
                                + (popupHeight - v.getHeight()) / 2 : -v.getHeight()
                                / 2;

                //Floating window compatible
                if (WindowUtils.isPipWindowOverlay(mContext)) {
                    // In a picture-in-picture overlay window the popup width is recomputed from
                    // the context before it is placed.
                    popupWindow.setWidth(popupWindow.computeWidth(mContext));
                }
                // update is called after positioning so the width and placement changes take
                // effect on the popup that is already showing.
                popupWindow.showAsDropDown(v, xoffDp, yoffDp);
                popupWindow.update();

            }

        }
    };

    /**
     * Reads the current identity once here; bind reads it again on every call. The context is
     * later cast to Activity to open topics, so it must be an Activity.
     */
    public CircleMessageItem(Context context, MessageActionListener callback) {
        mContext = context;
        currentUserId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();

        this.callback = callback;
        // Inflated with a null root; the caller is expected to add itemView to a parent.
        itemView = LayoutInflater.from(mContext).inflate(R.layout.mx_message_type_item, null);
        contentLayout = (RelativeLayout) itemView.findViewById(R.id.mx_message_content);
        errorLayout = (RelativeLayout) itemView.findViewById(R.id.mx_message_erroring);
        errorText = (TextView) itemView.findViewById(R.id.mx_message_error_text);
        attachmentLayout = (RelativeLayout) itemView.findViewById(R.id.attachment);
        avatarOrnament = (MXAvatarOrnamentImageView) itemView.findViewById(R.id.iv_avatarOrnament);
        nameText = (SpannableTextView) itemView.findViewById(R.id.name);
        groupLayout = (LinearLayout) itemView.findViewById(R.id.group_layout);
        groupNameText = (TextView) itemView.findViewById(R.id.group_name);
        topicContainer = (FlowLayout) itemView.findViewById(R.id.topic_container);
        attachContainer = (FrameLayout) itemView.findViewById(R.id.attachContainer);
        graphAttachmentView = itemView.findViewById(R.id.graph_attachment);
        graphThumbnail = (ImageView) graphAttachmentView.findViewById(R.id.avatar);
        graphTitleText = (SpannableTextView) graphAttachmentView.findViewById(R.id.name);
        fileGrid = (GridView) itemView.findViewById(R.id.attachement_file);
        replyView = (MessageReply) itemView.findViewById(R.id.message_reply);
        createdAtText = (TextView) itemView.findViewById(R.id.created_at);
        commentButton = (ImageView) itemView.findViewById(R.id.comment_btn);
        moreReplyContainer = (LinearLayout) itemView.findViewById(R.id.more_reply_container);
        moreReplyText = (TextView) itemView.findViewById(R.id.more_reply);
        replyProgress = (ProgressBar) itemView.findViewById(R.id.reply_loading_pb);
        deleteButton = (TextView) itemView.findViewById(R.id.mx_id_circel_delete);
        likeReplyContainer = (LinearLayout) itemView.findViewById(R.id.message_like_and_reply_container);
        likeText = (SpannableTextView) itemView.findViewById(R.id.like_text);
        likeImageText = (MXVariableTextView) itemView.findViewById(R.id.like_image_textview);
        replyContainer = (LinearLayout) itemView.findViewById(R.id.message_reply_container);
        likeContainer = (LinearLayout) itemView.findViewById(R.id.message_like_container);
        likeDivider = itemView.findViewById(R.id.circle_like_comment_divider);
        dislikeDivider = itemView.findViewById(R.id.circle_dislike_comment_divider);
        stinkyEggLayout = (LinearLayout) itemView.findViewById(R.id.stinky_egg_layout);
        stinkyEggText = (SpannableTextView) itemView.findViewById(R.id.stinky_egg_text);
        // The shared click listener is attached only to the avatar and the comment button here;
        // bind attaches it to the "more replies" text when that row is shown.
        avatarOrnament.setOnClickListener(clickListener);

        commentButton.setOnClickListener(clickListener);

        // Delete passes the currently bound message to the listener; no confirmation happens in
        // this class.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.messageRemoved(message);
            }
        });
        newsMarkView = itemView.findViewById(R.id.news_mark);
        messageDivider = itemView.findViewById(R.id.message_divider);
    }

    /**
     * Shows one image or video as a sized thumbnail instead of the grid. displaySize must hold the
     * width at index 0 and the height at index 1.
     */
    private void bindSingleImage(final WBNormalMessageAttachmentPO attachment,
                                 int[] displaySize) {
        fileGrid.setVisibility(View.GONE);
        // Relies on the layout order inside attachContainer: child 1 is the thumbnail and child 2
        // is the overlay that marks videos.
        ImageView thumbnail = (ImageView) attachContainer.getChildAt(1);
        thumbnail.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams params = thumbnail.getLayoutParams();
        params.width = displaySize[0];
        params.height = displaySize[1];
        thumbnail.setLayoutParams(params);

        View overlay = attachContainer.getChildAt(2);
        boolean isVideo = attachment.getFileType() == FileType.VIDEO;
        overlay.setVisibility(isVideo ? View.VISIBLE : View.GONE);

        // Glide decodes at exactly the display size and shows a solid colour until the thumbnail
        // loads.
        RequestOptions options = new RequestOptions()
                .override(displaySize[0], displaySize[1])
                .placeholder(new ColorDrawable(Color.parseColor("#EFEFEF")));

        // The thumbnail URL is resolved to a full URL and checked by ImageLoader before Glide
        // loads it.
        Glide.with(thumbnail.getContext())
                .load(ImageLoader.checkModel(MXUrlUtils.resolveUrl(attachment.getThumbnail_url())))
                .apply(options)
                .into(thumbnail);
        // Tapping the thumbnail opens the attachment preview for this one attachment.
        thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageLayoutUtils.openAttachmentPreview(v, attachment);
            }
        });
    }

    /**
     * Uses the single-thumbnail layout only when there is exactly one attachment and it is an
     * image or video with a computable display size; every other case, including a null size, goes
     * to the grid. The list must be non-null and non-empty, which bind checks.
     */
    private void bindAttachments(List<WBNormalMessageAttachmentPO> attachments) {
        if (attachments.size() == 1) {
            WBNormalMessageAttachmentPO sole = attachments.get(0);
            FileType fileType = sole.getFileType();
            if (fileType == FileType.IMAGE || fileType == FileType.VIDEO) {
                int[] displaySize = ImageLayoutUtils.computeDisplaySize(mContext, sole);
                if (displaySize != null) {
                    bindSingleImage(sole, displaySize);
                } else {
                    bindAttachmentGrid(attachments);
                }
            } else {
                bindAttachmentGrid(attachments);
            }
        } else {
            bindAttachmentGrid(attachments);
        }
    }

    /**
     * A state of 1 swaps the whole content area for an error text; any other value shows the
     * content. Because bind calls this last, it overrides all the visibility set before it.
     */
    private void bindErrorState(MessagePO message) {
        if (message.getMessageItemPO().getState() == 1) {
            contentLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText(mContext.getResources().getString(R.string.mx_work_circle_comment_error_text));
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows attachments in the grid and hides the single-image thumbnail and video overlay so the
     * two layouts never show together.
     */
    private void bindAttachmentGrid(List<WBNormalMessageAttachmentPO> attachments) {
        fileGrid.setVisibility(View.VISIBLE);
        // Same child indexes as bindSingleImage: 1 is the thumbnail and 2 is the video overlay.
        View imageWrap = attachContainer.getChildAt(1);
        imageWrap.setVisibility(View.GONE);
        View overlay = attachContainer.getChildAt(2);
        overlay.setVisibility(View.GONE);

        ImageLayoutUtils.fillPlaceholders(attachments, false);
        // A new adapter is created on every bind instead of reusing attachmentAdapter, and it
        // reports taps to the same callback.
        attachmentAdapter = new CircleAttachmentAdapter(mContext);
        attachmentAdapter.setListener(callback);
        fileGrid.setAdapter(attachmentAdapter);

        attachmentAdapter.setAttachments(attachments);
        attachmentAdapter.notifyDataSetChanged();
    }

    /**
     * When adjusting the font for a popoup window, get the pixel value of the adjustment distance
     *
     * @return the horizontal adjustment in pixels
     */
    protected int m() {
        // Returns 0 when there is no current user or the font style is Base. Otherwise it returns
        // (textSize / defaultSize - 1) × dimension × 7, truncated to an int. For example, a size
        // 1.5 times the default with a 10 px dimension gives 0.5 × 10 × 7 = 35. Smaller fonts give
        // a negative shift.
        float xoff = 0;
        int xoffDp = 0;

        //Get the current user
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser == null) {
            return xoffDp;
        }

        // The font style is stored per account, keyed by the current user's account id.
        FontStyle fontSize = MXPreferenceEngine.getInstance(mContext).getFontSize(currentUser.getAccount_id());

        // Each font style maps to a text size constant, with the base constant as the reference
        // that gives a ratio of 1.
        float defaultSize = Constant.TextSize.SIZE_48;
        float textSize = Constant.TextSize.SIZE_48;
        switch (fontSize){
            case BigX:
                textSize = Constant.TextSize.SIZE_67;
                break;
            case Larger:
                textSize = Constant.TextSize.SIZE_52;
                break;
            case Big:
                textSize = Constant.TextSize.SIZE_62;
                break;
            case Base:
                textSize = Constant.TextSize.SIZE_48;
                break;
            case Small:
                textSize = Constant.TextSize.SIZE_38;
                break;
            case Largest:
                textSize = Constant.TextSize.SIZE_57;
                break;
            default:
                textSize = Constant.TextSize.SIZE_48;
        }

        // The dimension is read in pixels and truncated to an int before it is scaled.
        int bubblePaddingRight = (int) mContext.getResources().getDimension(R.dimen.mx_circle_item_reply_popup_text_size);

        float per = (textSize / defaultSize) - 1;

        xoff = per * bubblePaddingRight;

        int padding = 7;

        // A fixed factor of 7 is applied to the scaled value before it is truncated.
        xoff = xoff * padding;

        //Calculate based on the set font size, adjust the information center, reply position of the pixel value
        xoffDp = (int) (xoff);

        return xoffDp;
    }

    /**
     * Set once in the constructor and used by every listener for resources, preferences and
     * starting activities.
     */
    private Context mContext;


    /**
     * Sections are filled in a fixed order because later ones read the visibility set by earlier
     * ones. The like, dislike and flower-egg blocks set rows that the reply block and the divider
     * rules then inspect, and bindErrorState runs last to override the content area.
     */
    public void bind(MessagePO message) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        // With no user or no identity the method returns before storing the message, so the row
        // keeps whatever it showed before.
        if (user == null) {
            return;
        }
        if (user.getCurrentIdentity() == null) {
            return;
        }
        currentUserId = user.getCurrentIdentity().getId();
        // The message is stored before the null checks, so a null message is kept and the later
        // clicks will read it.
        this.message = message;

        if (message == null || message.getMessageItemPO() == null || deleteButton == null) {
            return;
        }
        // The delete button appears only for the sender. In a group with limit_post_reply set, the
        // sender must also be listed in can_post_user_ids, and otherwise the button becomes
        // INVISIBLE so the row keeps its space. When there is no group on the message, or the
        // group is not cached, the button is visible.
        if (currentUserId == this.message.getMessageItemPO().getSender_id()) {
            deleteButton.setVisibility(View.VISIBLE);
            if (this.message.getGroupPO() != null) {
                GroupPO group = MXCacheManager.getInstance().cachedGroups().get(String.valueOf(this.message
                        .getGroupPO().getId()));
                if(group!=null){
                if (group.isLimit_post_reply()) {
                    String id = Integer.toString(currentUserId);
                    if (group.getCan_post_user_ids().contains(id)) {
                        deleteButton.setVisibility(View.VISIBLE);
                    } else {
                        deleteButton.setVisibility(View.INVISIBLE);
                    }
                } else {
                    deleteButton.setVisibility(View.VISIBLE);
                }
            }
            }
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        // The like and dislike blocks build markup from anchor tags: "#users/<id>" for each name,
        // "#event/nothing" around the comma separators, and "#event/view_more" for the overflow
        // link.
        MessageItemPO messageItemPO = this.message.getMessageItemPO();

        // Display like information
        MessageAttributePO attributePO = messageItemPO.getLiked_by();
        // Without liked_by there are no like ids, so the like row is hidden.
        List<String> likeIds = attributePO == null ? null : attributePO.getIds();

        StringBuffer sb = new StringBuffer();
        // When this setting is off, at most ten ids are turned into names. For example, with 15
        // ids, indexes 0 to 9 are looked up, and at index 10 the "more" link is added and the loop
        // stops. Ids missing from the cache still count toward the ten.
        boolean showAllLikePerson = MXKit.getInstance().getKitConfiguration().isCircleShowAllLikePerson();
        if (likeIds != null && likeIds.size() > 0) {
            for (int i = 0; i < likeIds.size(); i++) {

                if (i > 9 && !showAllLikePerson) {
                    sb.append("<a href='#event/view_more'><strong>&nbsp;");
                    sb.append(mContext.getString(R.string.mx_circle_like_more_tip));
                    sb.append(">></strong></a>");
                    break;
                }

                // Names come only from the local person cache, so a liker who is not cached is
                // skipped, and the row can be visible yet contain only the "more" link or nothing.
                CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(mContext,
                        likeIds.get(i));

                if (cachePerson != null) {
                    // A comma separator goes before every entry except the first name added. Ids
                    // missing from the person cache add nothing.
                    if (sb.length() > 0) {
                        sb.append("<a href=\"#event/nothing\">");
                        sb.append(", ");
                        sb.append("</a>");
                    }
                    sb.append("<a href=\"#users/" + cachePerson.getPersonID() + "\">");
                    sb.append(cachePerson.getName());
                    sb.append("</a>");
                }
            }
            // The click listener gets the whole liked_by attribute, not the truncated list that is
            // shown.
            likeText.setText(sb.toString());
            likeText.setOnClickListener(new LikedUsersClickListener(attributePO));
            likeContainer.setVisibility(View.VISIBLE);
        } else {
            likeContainer.setVisibility(View.GONE);
        }

        // Display dislike information
        MessageAttributePO messageAttributePO = messageItemPO.getDis_liked_by();
        // Same building as for likes, except the overflow link has no strong tag; a missing
        // dis_liked_by or an empty id list hides the row.
        StringBuffer disLikeSb = new StringBuffer();
        if (messageAttributePO != null) {

            List<String> disLikeIds = messageAttributePO.getIds();
            boolean showAllDisLikePerson = MXKit.getInstance().getKitConfiguration().isCircleShowAllDisLikePerson();
            if (disLikeIds != null && disLikeIds.size() > 0) {
                for (int i = 0; i < disLikeIds.size(); i++) {

                    if (i > 9 && !showAllDisLikePerson) {
                        disLikeSb.append("<a href='#event/view_more'>&nbsp;");
                        disLikeSb.append(mContext.getString(R.string.mx_circle_like_more_tip));
                        disLikeSb.append(">></a>");
                        break;
                    }

                    CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(mContext,
                            disLikeIds.get(i));

                    if (cachePerson != null) {
                        if (disLikeSb.length() > 0) {
                            disLikeSb.append("<a href=\"#event/nothing\">");
                            disLikeSb.append(", ");
                            disLikeSb.append("</a>");
                        }
                        disLikeSb.append("<a href=\"#users/" + cachePerson.getPersonID() + "\">");
                        disLikeSb.append(cachePerson.getName());
                        disLikeSb.append("</a>");
                    }
                }
                stinkyEggText.setText(disLikeSb.toString());
                stinkyEggText.setOnClickListener(new LikedUsersClickListener(messageAttributePO));
                stinkyEggLayout.setVisibility(View.VISIBLE);
            } else {
                stinkyEggLayout.setVisibility(View.GONE);
            }
        } else {
            stinkyEggLayout.setVisibility(View.GONE);
        }

        // This runs after the dislike block on purpose. When the flower-egg preference is off, the
        // like icon is the default one and the dislike row is forced to GONE whatever the dislike
        // data was.
        boolean drawEggImageByUrl = PreferenceUtils.getBoolean(mContext, "circle_display_flower_egg", false);
        if(drawEggImageByUrl){
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.send_flowers);
            likeImageText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }else{
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.mx_icon_like);
            likeImageText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            stinkyEggLayout.setVisibility(View.GONE);
        }

        // When the sender is not in the person cache, the name and avatar are left as they were
        // from the previous bind.
        CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(mContext,
                this.message.getMessageItemPO().getSender_id());
        if (person != null) {

            String nameTag = "<a href=\"#users/" + person.getPersonID() + "\">";
            String nameValue = person.getName();
            nameText.setText(nameTag + nameValue + "</a>");
            // The sender's name is appended to the avatar URL as a name query parameter.
            avatarOrnament.init(person.getAvatar_url() + "?name=" + person.getName(), person.getOrnament_url());
        }
        // The cached group's name takes priority over the name carried in the message; with no
        // group on the message the text is left unchanged.
        if (this.message.getGroupPO() != null) {
            GroupPO group = MXCacheManager.getInstance().cachedGroups().get(String.valueOf(this.message
                    .getGroupPO().getId()));
            if (group != null) {
                groupNameText.setText(group.getName());
            } else {
                groupNameText.setText(this.message.getGroupPO().getName());
            }
        }

        // The group row shows only when the group allows its name to be shown, the single-circle
        // preference is off and s() is false.
        if (this.message.getGroupPO() != null) {
            if (message.getGroupPO().isShowGroupName() && !PreferenceUtils.getBoolean(mContext, "mx_show_single_circle", false)) {
                if (this.s()) {
                    groupLayout.setVisibility(View.GONE);
                } else {
                    groupLayout.setVisibility(View.VISIBLE);
                }
            } else {
                groupLayout.setVisibility(View.GONE);
            }
        } else {
            groupLayout.setVisibility(View.GONE);
        }

        // Topic views are rebuilt from scratch on each bind, because removeAllViews clears the
        // topic chips left from the previous message.
        final List<TopicAttachmentPO> topics = this.message.getThreadVO().getTopics();

        topicContainer.removeAllViews();
        if (topics != null && !topics.isEmpty()) {
            for (int i = 0; i < topics.size(); i++) {
                FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(mContext.getResources()
                        .getDimensionPixelSize(R.dimen.mx_topic_horizontal_space),
                        5);
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                View tView = View.inflate(mContext, R.layout.mx_message_topic_item, null);
                TextView tButton = (TextView) tView.findViewById(R.id.topic_btn);
                final TopicAttachmentPO topic = topics.get(i);
                tButton.setText(topic.getName());
                tButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // CLEAR_TOP reuses an existing topic screen in the back stack; the cast
                        // means mContext must be an Activity.
                        Intent intent = new Intent(mContext, TopicsDetailActivity.class);
                        intent.putExtra("topic_id", topic.getId());
                        intent.putExtra("topic_name", topic.getName());
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ((Activity) mContext).startActivity(intent);
                    }
                });
                // Each chip is added at its list index, so the chips appear in the order of the
                // topics list.
                topicContainer.addView(tView, i, lp);
            }
            topicContainer.setVisibility(View.VISIBLE);
        } else {
            topicContainer.setVisibility(View.GONE);
        }

        // Display graphic links
        final GraphAttachmentPO graphAttachmentPO = this.message.getMessageItemPO().getGraphVO();

        // A link card is built into a ShareLink. Its tap behaviour depends on which URL is
        // present: the app URL first, then the web URL, and with neither the card is not
        // clickable.
        if (graphAttachmentPO != null) {
            graphAttachmentView.setVisibility(View.VISIBLE);

            String title = graphAttachmentPO.getTitle();
            String headUrl = graphAttachmentPO.getThumbnail_url();
            String actionUrl = graphAttachmentPO.getUrl();
            String gUrl = graphAttachmentPO.getApp_url();
            String desc = graphAttachmentPO.getDescription();
            String sourceId = graphAttachmentPO.getSource_id();
            String sourceType = graphAttachmentPO.getSource_type();
            final ShareLink shareLink = new ShareLink();
            shareLink.setTitle(title);
            shareLink.setThumbnail(headUrl);
            shareLink.setUrl(actionUrl);
            shareLink.setAppUrl(gUrl);
            shareLink.setDesc(desc);
            shareLink.setSource_id(sourceId);
            shareLink.setSource_type(sourceType);
            // The thumbnail is hidden when the URL is null or empty, and otherwise resolved to a
            // full URL before it is loaded.
            if (headUrl != null && !"".equals(headUrl)) {
                WBSysUtils.initShareLinkHead(MXUrlUtils.resolveUrl(headUrl), graphThumbnail);
                graphThumbnail.setVisibility(View.VISIBLE);
            } else {
                graphThumbnail.setVisibility(View.GONE);
            }

            graphTitleText.setText(title);
            // App-URL path: a registered share-link listener can claim the tap. Otherwise the
            // launch helper tries the app URL, adding the message's group id as an extra
            // parameter. If that fails, the web URL opens in the built-in web screen.
            if (gUrl != null && !"".equals(gUrl)) {

                View.OnClickListener listener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Sharing the event monitoring first, if the application is handled, then the application itself is not processed
                        boolean isHandled = false;
                        // Returning true from onLinkClicked stops all default handling.
                        MXDataPlugin.MXShareLinkListener listener = MXDataPlugin.getInstance().getMXShareLinkListener();
                        if (listener != null) {
                            if (listener.onLinkClicked(mContext, shareLink)) {
                                isHandled = true;
                            }
                        }

                        if (!isHandled) {
                            NativeOperation operation = new NativeOperation();

                            operation.construct(shareLink.getAppUrl());
                            operation.getExtParamMap()
                                    .put("group_id", String.valueOf(messageItemPO.getGroup_id()));
                            operation.setScenarioId(1008);
                            boolean ret = UrlAppLaunchHelper.getInstance()
                                    .launchAnyUrl(mContext, operation, shareLink.getAppUrl(), shareLink.getUrl(), true);

                            // If the launch fails and there is no web URL either, the card turns
                            // non-clickable from then on and the tap does nothing.
                            if (!ret) {
                                if (shareLink.getUrl() != null && !"".equals(shareLink.getUrl())) {
                                    Intent intent = new Intent(mContext, MXWebActivity.class);
                                    intent.putExtra("MXKIT_WEB_LAUNCH_URL", shareLink.getUrl());
                                    intent.putExtra("MXKIT_WEB_SHARE_GRAPH", shareLink);

                                    intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS",
                                            operation.getExtParamForUrl());

                                    mContext.startActivity(intent);
                                } else {
                                    graphAttachmentView.setClickable(false);
                                    return;
                                }
                            }
                        }
                    }
                };
                graphAttachmentView.setClickable(true);
                graphAttachmentView.setOnClickListener(listener);
                graphTitleText.setOnClickListener(listener);
            } else if (actionUrl != null && !"".equals(actionUrl)) {
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(mContext, MXWebActivity.class);
                        intent.putExtra("MXKIT_WEB_LAUNCH_URL", shareLink.getUrl());
                        intent.putExtra("MXKIT_WEB_SHARE_GRAPH", shareLink);
                        intent.putExtra("mxkit_event_scenario_id", 1008);

                        if (!WBSysUtils.isInParamWhiteList(mContext, actionUrl)) {
                            intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS",
                                    "group_id=" + String.valueOf(messageItemPO.getGroup_id()));
                        }
                        mContext.startActivity(intent);
                    }
                };
                graphAttachmentView.setClickable(true);
                graphAttachmentView.setOnClickListener(listener);
                graphTitleText.setOnClickListener(listener);
            } else {
                graphAttachmentView.setClickable(false);
                graphTitleText.setOnClickListener(null);
            }

        } else {
            graphTitleText.setText("");
            graphAttachmentView.setVisibility(View.GONE);
        }

        // A null or empty attachment list hides the container, so bindAttachments is never called
        // with an empty list.
        ArrayList<WBNormalMessageAttachmentPO> attachments = messageItemPO.getAttachments();
        if (attachments != null && !attachments.isEmpty()) {
            bindAttachments(attachments);
            attachContainer.setVisibility(View.VISIBLE);
        } else {
            attachContainer.setVisibility(View.GONE);
        }

        List<MessagePO> replies = this.message.getReplyList();
        // The reply count is the thread's updates count minus one. For example, updates 5 means 4
        // replies, and updates of 1 or less hide the reply area.
        int totalCount = this.message.getThreadVO().getStats().getUpdates() - 1;

        // With no replies, the combined like and reply block is shown only if the like or the
        // dislike row is visible.
        if (totalCount <= 0) {
            replyContainer.setVisibility(View.GONE);
            firstReplyId = -1;
            moreReplyContainer.setVisibility(View.GONE);
            likeReplyContainer.setVisibility(View.GONE);
            if(likeContainer.getVisibility() == View.VISIBLE || stinkyEggLayout.getVisibility() == View.VISIBLE){
                likeReplyContainer.setVisibility(View.VISIBLE);
            }
        } else {

            replyContainer.setVisibility(View.VISIBLE);
            likeReplyContainer.setVisibility(View.VISIBLE);

            // threadId and firstReplyId are set only here, so a later "more replies" tap fetches
            // for this thread, relative to the first reply currently held.
            threadId = this.message.getMessageItemPO().getThread_id();

            if (replies != null && !replies.isEmpty()) {
                firstReplyId = this.message.getReplyList().get(0).getMessageItemPO().getId();
            } else {
                firstReplyId = -1;
            }

            // s() is passed through so the reply view gets the same flag as the popup.
            replyView.bindReplies(this.message, s(), replies, callback);

            // With 4 replies in total and 2 held, the "more" text reports 2. That row appears only
            // when the preference below is on; when every reply is held it is hidden.
            int shownCount = replies == null || replies.isEmpty() ? 0 : replies.size();
            if (totalCount <= shownCount) {
                moreReplyContainer.setVisibility(View.GONE);
            } else {
                boolean is_url_replies = PreferenceUtils.getBoolean(mContext, "mx_disable_circle_show_all_reply", false);
                if (is_url_replies) {
                    moreReplyContainer.setVisibility(View.VISIBLE);
                    moreReplyText.setText(String.format(mContext.getString(R.string.mx_view_more_reply), (totalCount
                            - shownCount)));
                    moreReplyText.setOnClickListener(clickListener);
                }
            }
        }
        // Dividers follow the like, dislike and reply rows that are visible. Combinations that are
        // not listed, such as only replies or nothing, leave both dividers as they were.
        int visibilityLike = likeContainer.getVisibility();
        int visibilityDislike = stinkyEggLayout.getVisibility();
        int visibilityreply = replyContainer.getVisibility();
        if(visibilityLike == View.VISIBLE && visibilityDislike == View.VISIBLE && visibilityreply == View.VISIBLE){//Show three pieces of information
            likeDivider.setVisibility(View.VISIBLE);
            dislikeDivider.setVisibility(View.VISIBLE);
        }else if(visibilityLike == View.VISIBLE && visibilityDislike == View.VISIBLE && visibilityreply == View.GONE){//Likes and dislikes, no replies
            likeDivider.setVisibility(View.VISIBLE);
            dislikeDivider.setVisibility(View.GONE);
        }else if(visibilityLike == View.VISIBLE && visibilityDislike == View.GONE && visibilityreply == View.VISIBLE){//Likes and replies
            likeDivider.setVisibility(View.VISIBLE);
        }else if(visibilityLike == View.VISIBLE && visibilityDislike == View.GONE && visibilityreply == View.GONE){//Only show likes
            likeDivider.setVisibility(View.GONE);
        }else  if(visibilityLike == View.GONE && visibilityDislike == View.VISIBLE && visibilityreply == View.VISIBLE){//Dislikes and replies
            dislikeDivider.setVisibility(View.VISIBLE);
        }else  if(visibilityLike == View.GONE && visibilityDislike == View.VISIBLE && visibilityreply == View.GONE){//Only show dislikes
            dislikeDivider.setVisibility(View.GONE);
        }

        // The server timestamp is parsed to milliseconds and shown as a relative time.
        String date = messageItemPO.getCreated_at();
        long dateLong = DateUtils2.parseTimeToMillis(mContext, date);
        String str_date = DateUtils2.formatRelativeMillis(mContext, dateLong);

        createdAtText.setText(str_date);

        commentButton.setVisibility(View.VISIBLE);
        // Clears the in-flight flag from a reply fetch, so "more replies" can be tapped again
        // after a rebind.
        loadingReplies = false;

        // A news-mark item shows its marker in place of the normal divider.
        if (this.message.isNewsMarkItem()) {
            newsMarkView.setVisibility(View.VISIBLE);
            messageDivider.setVisibility(View.GONE);
        } else {
            newsMarkView.setVisibility(View.GONE);
            messageDivider.setVisibility(View.VISIBLE);
        }

        // The comment button starts visible and is made INVISIBLE only for a cached group that has
        // both limit_post and limit_post_reply set and does not list the user in
        // can_post_user_ids. With no group, or a group that is not cached, it stays visible.
        if (this.message.getGroupPO() != null) {
            GroupPO group = MXCacheManager.getInstance().cachedGroups().get(String.valueOf(this.message
                    .getGroupPO().getId()));
            if (group != null) {
                if (!(group.isLimit_post())) {
                    commentButton.setVisibility(View.VISIBLE);
                } else {

                    if (group.isLimit_post_reply()) {
                        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
                        String userId = Integer.toString(currentUser.getCurrentIdentity().getId());
                        if (group.getCan_post_user_ids().contains(userId)) {
                            commentButton.setVisibility(View.VISIBLE);
                        } else {
                            commentButton.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        commentButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // Show the error state
        bindErrorState(message);
    }

    /**
     * Returns false in this class. The value goes to the comment popup and the reply view, and a
     * true value would hide the group row.
     */
    public boolean s() {
        return false;
    }

}
