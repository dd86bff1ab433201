/*
 * Builds a ShareLink from a MessagePO and opens a screen to share it. shareToChat sends a link
 * from buildChatLink to the conversation picker, and shareToCircle sends one from buildCircleLink
 * to the new-message share screen. Both builders handle the same five message types and return
 * null for any other type, in which case nothing is started. They produce the same thumbnail
 * paths, native app link and web route to the thread. They differ in where the content goes: the
 * chat link puts a fixed type label in the title and the content in desc, while the circle link
 * puts the content in the title.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.internal.circle.NewMessageShareGraphActivity;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.view.dialog.ShareBottomDialog;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;

public class MessageShareHelper implements ShareBottomDialog.ShareDataListener {

    private Activity activity;
    private MessagePO message;
    /**
     * Only text messages in the circle link are cut to this many characters.
     */
    private final int maxTitleLength = 50;

    public MessageShareHelper(Activity activity, MessagePO message) {
        this.activity = activity;
        this.message = message;
    }

    /**
     * Only the chat link sets source_type and source_id, and the id comes from the message item
     * rather than from the thread.
     */
    private ShareLink buildChatLink(MessagePO message) {
        ShareLink shareGraph = new ShareLink();
        shareGraph.setSource_type("thread");
        shareGraph.setSource_id(String.valueOf(message.getMessageItemPO().getId()));
        String url = null;

        switch (message.getType()) {
            case MESSAGE_TYPE_TEXT:
                shareGraph.setTitle(activity.getString(R.string.mx_share_update));
                String plain = message.getMessageItemPO().getBody().getPlain();
                // Null or empty content becomes a single space in desc instead of leaving desc
                // unset. Each type below follows the same rule.
                if (null != plain && !"".equals(plain)) {
                    shareGraph.setDesc(plain);
                } else {
                    shareGraph.setDesc(" ");
                }

                // Thumbnails are relative image paths with the app version name appended as the vc
                // query value.
                shareGraph.setThumbnail("/images/update.png?vc=" + MXKit.getInstance().getAppVersionName());
                break;

            case MESSAGE_TYPE_ACTIVITY:
                shareGraph.setTitle(activity.getString(R.string.mx_share_event));
                String activityTitle = message.getMessageItemPO().getActivityVO().getTitle();
                if (null != activityTitle && !"".equals(activityTitle)) {
                    shareGraph.setDesc(activityTitle);
                } else {
                    shareGraph.setDesc(" ");
                }

                shareGraph.setThumbnail("/images/event.png?vc=" + MXKit.getInstance().getAppVersionName());
                break;

            case MESSAGE_TYPE_POLL:
                shareGraph.setTitle(activity.getString(R.string.mx_share_poll));
                String pollTitle = message.getMessageItemPO().getVoteVO().getTitle();
                if (null != pollTitle && !"".equals(pollTitle)) {
                    shareGraph.setDesc(pollTitle);
                } else {
                    shareGraph.setDesc(" ");
                }

                shareGraph.setThumbnail("/images/poll.png?vc=" + MXKit.getInstance().getAppVersionName());
                break;


            case MESSAGE_TYPE_TASK:
                shareGraph.setTitle(activity.getString(R.string.mx_share_mini_task));
                String taskTitle = message.getMessageItemPO().getTaskVO().getTitle();
                if (null != taskTitle && !"".equals(taskTitle)) {
                    shareGraph.setDesc(taskTitle);
                } else {
                    shareGraph.setDesc(" ");
                }

                shareGraph.setThumbnail("/images/mini_task.png?vc=" + MXKit.getInstance().getAppVersionName());
                break;

            case MESSAGE_TYPE_ANNOUCEMENT:
                shareGraph.setTitle(activity.getString(R.string.mx_share_announcement));
                String announcementTitle = message.getMessageItemPO().getAnnouceVO().getTitle();
                if (null != announcementTitle && !"".equals(announcementTitle)) {
                    shareGraph.setDesc(announcementTitle);
                } else {
                    shareGraph.setDesc(" ");
                }

                shareGraph.setThumbnail("/images/announcement.png?vc=" + MXKit.getInstance().getAppVersionName());
                break;

            // Any other type yields null, which shareToChat treats as nothing to share.
            default:
                return null;
        }

        shareGraph.setAppUrl("native://showThread?" + message.getMessageItemPO().getThread_id());
        url = "#groups/" + message.getGroupPO().getId() + "/threads/show?" + "thread_id=" + message.getMessageItemPO().getThread_id();
        shareGraph.setUrl(url);
        return shareGraph;
    }

    /**
     * Sets no desc, source type or source id. When content is missing, the title falls back to the
     * type label.
     */
    private ShareLink buildCircleLink(MessagePO message) {
        ShareLink shareGraph = new ShareLink();
        String url = null;

        switch (message.getType()) {
            case MESSAGE_TYPE_TEXT:
                String plain = message.getMessageItemPO().getBody().getPlain();
                if (null != plain && !"".equals(plain)) {
                    // A 120-character text keeps its first 50 characters. The cut happens before
                    // emoji conversion, so the limit counts the raw text.
                    if (!TextUtils.isEmpty(plain) && plain.length() > maxTitleLength) {
                        plain = plain.substring(0, maxTitleLength);
                    }
                    // Only text content passes through EmojiUtils. The other types use their
                    // titles unchanged.
                    shareGraph.setTitle(EmojiUtils.toDisplayText(plain, true));
                } else {
                    shareGraph.setTitle(activity.getString(R.string.mx_share_update));
                }
                shareGraph.setThumbnail("/images/update.png?vc=" + MXKit.getInstance().getAppVersionName());
                break;

            case MESSAGE_TYPE_ACTIVITY:
                String activityTitle = message.getMessageItemPO().getActivityVO().getTitle();
                if (null != activityTitle && !"".equals(activityTitle)) {
                    shareGraph.setTitle(activityTitle);
                } else {
                    shareGraph.setTitle(activity.getString(R.string.mx_share_event));
                }
                shareGraph.setThumbnail("/images/event.png?vc=" + MXKit.getInstance().getAppVersionName());
                break;

            case MESSAGE_TYPE_POLL:
                String pollTitle = message.getMessageItemPO().getVoteVO().getTitle();
                if (null != pollTitle && !"".equals(pollTitle)) {
                    shareGraph.setTitle(pollTitle);
                } else {
                    shareGraph.setTitle(activity.getString(R.string.mx_share_poll));
                }
                shareGraph.setThumbnail("/images/poll.png?vc=" + MXKit.getInstance().getAppVersionName());
                break;


            case MESSAGE_TYPE_TASK:
                String taskTitle = message.getMessageItemPO().getTaskVO().getTitle();
                if (null != taskTitle && !"".equals(taskTitle)) {
                    shareGraph.setTitle(taskTitle);
                } else {
                    shareGraph.setTitle(activity.getString(R.string.mx_share_mini_task));
                }
                shareGraph.setThumbnail("/images/mini_task.png?vc=" + MXKit.getInstance().getAppVersionName());
                break;

            case MESSAGE_TYPE_ANNOUCEMENT:
                String announcementTitle = message.getMessageItemPO().getAnnouceVO().getTitle();
                if (null != announcementTitle && !"".equals(announcementTitle)) {
                    shareGraph.setTitle(announcementTitle);
                } else {
                    shareGraph.setTitle(activity.getString(R.string.mx_share_announcement));
                }
                shareGraph.setThumbnail("/images/announcement.png?vc=" + MXKit.getInstance().getAppVersionName());
                break;

            default:
                return null;
        }

        shareGraph.setAppUrl("native://showThread?" + message.getMessageItemPO().getThread_id());
        url = "#groups/" + message.getGroupPO().getId() + "/threads/show?" + "thread_id=" + message.getMessageItemPO().getThread_id();
        shareGraph.setUrl(url);
        return shareGraph;
    }

    @Override
    public void shareToChat() {
        // With no message, or with an unsupported type, the call returns without starting
        // anything.
        if (null == message) return;

        ShareLink shareGraph = buildChatLink(message);
        if (null == shareGraph) return;

        Intent intent = new Intent(activity, ConversationSelecterActivity.class);
        // The picker receives the link under the MXKIT_WEB_SHARE_GRAPH key, together with an
        // app2app_data_type of 4.
        intent.putExtra("MXKIT_WEB_SHARE_GRAPH", shareGraph);
        intent.putExtra("app2app_data_type", 4);
        activity.startActivity(intent);
    }

    @Override
    public void shareToCircle() {
        if (null == message) return;

        ShareLink shareGraph = buildCircleLink(message);
        if (null == shareGraph) return;

        Intent intent = new Intent(activity, NewMessageShareGraphActivity.class);
        intent.putExtra("MXKIT_WEB_SHARE_GRAPH", shareGraph);
        // Started for a result with request code 3, which comes back to this activity's
        // onActivityResult. The chat share is started without a result.
        activity.startActivityForResult(intent, 3);
    }
}
