/*
 * Shows a notification message whose first article may carry an approval action, and lets the user
 * approve it. createCurrentView() inflates the row and caches its child views in fields. init()
 * then fills those views for the message at the given position: title and description, optional
 * avatar, time, new-message mark and action area. Tapping the content opens the article's detail.
 * Tapping the action area sends an apply request, and on success stores 'approved' locally and
 * signals the handler.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.chat.vh.NotificationMessageViewHolder;

import java.util.List;

/**
 * 通知消息视图持有者
 */
public final class ApprovalNotificationViewHolder extends NotificationMessageViewHolder {

    /**
     * Every view field is assigned in createCurrentView(), so init() must only be called after it.
     */
    private RelativeLayout actionLayout;

    private TextView actionResultView;

    private TextView actionButton;

    private View rootView = null;

    private RelativeLayout contentLayout = null;

    private ImageView avatarView = null;

    private TextView titleView = null;

    private TextView messageView = null;

    private TextView timeView = null;

    //以示新消息
    private LinearLayout newsMarkView = null;

    @Override
    public View createCurrentView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_item_notification, null);

        contentLayout = (RelativeLayout) rootView.findViewById(R.id.notification_content);
        avatarView = (ImageView) rootView.findViewById(R.id.notification_avatar);
        titleView = (TextView) rootView.findViewById(R.id.notification_title);
        messageView = (TextView) rootView.findViewById(R.id.notification_message);
        timeView = (TextView) rootView.findViewById(R.id.notification_time);

        newsMarkView = (LinearLayout) rootView.findViewById(R.id.notification_news_mark);

        actionLayout = (RelativeLayout) rootView.findViewById(R.id.notification_action_layout);
        actionResultView = (TextView) rootView.findViewById(R.id.notification_action_result);
        actionButton = (TextView) rootView.findViewById(R.id.notification_action_btn);
        return rootView;
    }

    /**
     * messageId picks the message that gets the new-message mark.
     */
    @Override
    public void init(final Context context,
                     final int messageId, final int position, List<ConversationMessage> conversationMessages) {
        ImageLoader imageLoader = ImageLoader.getInstance();

        final ConversationMessage message = conversationMessages.get(position);

        // Only the first article is shown, so the article list must not be empty.
        final ConversationMessageArticle article = message.getArticleList().get(0);

        // With no description the title stands alone. Otherwise a full-width colon is appended to
        // the title, and the description is passed through EmojiUtils.replaceEmoji() and shown as
        // HTML.
        if (article.getDescription() == null || "".equals(article.getDescription())) {
            titleView.setText(article.getTitle());
            messageView.setText("");
        } else {
            titleView.setText(article.getTitle() + "：");
            messageView.setText(Html.fromHtml(EmojiUtils.replaceEmoji(article.getDescription())));
        }

        // Only picture URLs starting with "http" or "/" are loaded; anything else hides the
        // avatar. A picture that is loaded makes it visible again.
        if (article.getPic_url() == null || "".equals(article.getPic_url()) || !(article.getPic_url().startsWith("http") || article.getPic_url().startsWith("/"))) {
            avatarView.setVisibility(View.GONE);
        } else {
            avatarView.setVisibility(View.VISIBLE);
            if (article.getPic_url().startsWith("/")) {
                //相对地址需拼接服务器地址
                imageLoader.displayImage(MXKit.getInstance().getKitConfiguration().getServerHost() + article.getPic_url(),
                        avatarView, MXKit.getInstance().getAvatarDisplayImageOptions());
            } else {
                imageLoader.displayImage(article.getPic_url(), avatarView, MXKit.getInstance().getAvatarDisplayImageOptions());
            }
        }

        // created_at must be a numeric string; Long.parseLong throws on anything else, including
        // null.
        long sendTimeStamp = Long.parseLong(message.getCreated_at());
        timeView.setText(DateUtils2.formateSmartDate(context, sendTimeStamp));

        rootView.setBackgroundDrawable(null);

        // Articles already approved or rejected ignore the tap. Otherwise '&notification=true' is
        // appended to app_url on the article object itself. The contains check stops it from being
        // added again on repeat taps. handleDetailEvent() then receives the article.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.equals(article.getAction(), "approved") || TextUtils.equals(article.getAction(), "rejected")) {
                    return;
                }

                //加入参数，用作判断是否是通知
                String app_url = article.getApp_url();
                if (app_url != null && !app_url.contains("&notification=true")) {
                    article.setApp_url(app_url + "&notification=true");
                }
                handleDetailEvent(article);
            }
        });

        // Long presses go to the base class with the row position and message.
        contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return handleLongClickEvent(view, position, message);
            }
        });

        // Only the message whose id equals messageId shows the mark. The three-argument init
        // passes -1, which matches only a message whose id is -1.
        if (message.getMessage_id() == messageId) {
            newsMarkView.setVisibility(View.VISIBLE);
        } else {
            newsMarkView.setVisibility(View.GONE);
        }

        // An empty action hides the area, 'init' shows the button, and 'approved' or 'rejected'
        // shows the matching result text. Any other non-empty value shows the area but leaves the
        // button and result visibility as earlier binds of these views set them.
        if (TextUtils.isEmpty(article.getAction())) {
            actionLayout.setVisibility(View.GONE);
        } else {

            actionLayout.setVisibility(View.VISIBLE);
            if (TextUtils.equals("init", article.getAction())) {
                actionButton.setVisibility(View.VISIBLE);
                actionResultView.setVisibility(View.GONE);
            } else {
                if (TextUtils.equals("approved", article.getAction())) {
                    actionButton.setVisibility(View.GONE);
                    actionResultView.setVisibility(View.VISIBLE);
                    actionResultView.setText(R.string.mx_conversation_notification_has_agree);
                } else if (TextUtils.equals("rejected", article.getAction())) {
                    actionButton.setVisibility(View.GONE);
                    actionResultView.setVisibility(View.VISIBLE);
                    actionResultView.setText(R.string.mx_conversation_notification_has_cancel);
                }
            }
        }

        // Does nothing for approved or rejected articles. Otherwise app_url is parsed by
        // NativeOperation, and the first parameter is sent as an integer id together with the
        // message id. The callback receives the context and two string resources.
        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.equals(article.getAction(), "approved") || TextUtils.equals(article.getAction(), "rejected")) {
                    return;
                }

                String app_url = article.getApp_url();
                NativeOperation nativeOperation = new NativeOperation();
                nativeOperation.construct(app_url);
                //解析参数
                JSONArray paramsJS = nativeOperation.getParam();
                // app_url must yield at least one parameter, and Integer.parseInt throws if it is
                // not numeric.
                String id = paramsJS.getString(0);
                new ConversationApi()
                        .applyRequest(Integer.parseInt(id), message.getMessage_id(), new WBViewCallBack(context, true, context.getResources().getString(R.string.mx_warning_dialog_title), context.getResources().getString(R.string.mx_warning_dialog_in_progress)) {

                            @Override
                            public void failure(MXError error) {
                                super.failure(error);
                            }

                            // The stored action becomes 'approved' for the current identity and
                            // this message, then message 101 goes to viewEventHandler when one is
                            // set. The in-memory article is not changed here, only the stored row.
                            @Override
                            public void success(Object object) {
                                WBSysUtils.toast(mContext, mContext.getString(R.string.mx_toast_already_accept), Toast.LENGTH_SHORT);

                                // Needs a current user with a current identity in the cache.
                                int identity_id = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();

                                ChatDatabase.getInstance(mContext).updateArticleAction(identity_id, message.getMessage_id(), "approved");

                                if (null != viewEventHandler) {
                                    viewEventHandler.sendEmptyMessage(101);
                                }
                            }
                        });

            }
        });

    }

    /**
     * Binds with no highlighted message by passing -1 as messageId.
     */
    @Override
    public void init(Context context, int position, List<ConversationMessage> conversationMessages) {

        init(context, -1, position, conversationMessages);
    }

}
