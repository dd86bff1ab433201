/*
 * Handles taps on a circle message's action buttons and picks the action by comparing the tapped
 * view's id, mostly against string resource ids, so the buttons must carry those values as their
 * ids. Reply, topic change and error report start activities for a result, with request codes 2, 1
 * and 10003. Like and dislike call CircleMessageApi and, on success, change the message's id list
 * and count in place, then call the listener's messageDataChange. Share and more options go
 * straight to the listener, favorite posts a ShareLink, and any other id is sent as a user event
 * built from eventType and eventId.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.internal.circle.MessageErrorPostActivity;
import com.welbefen.kit.internal.circle.MessageReplyActivity;
import com.welbefen.kit.internal.circle.MessageTopicChangeActivity;
import com.welbefen.kit.internal.common.bean.circle.MessageAttributePO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.circle.CircleManager;

import java.util.HashMap;
import java.util.List;

public class MessageActionClickListener implements View.OnClickListener {

    /**
     * Called back for data changes, share and more options without a null check, so it must be set
     * before those buttons can be tapped.
     */
    private MessageActionListener listener;
    /**
     * Cast to Activity by the reply fallback, topic-change and error-report branches, so it must
     * be an Activity whenever those run.
     */
    private Context context;
    private MessagePO message;
    /**
     * Forwarded unchanged to the reply screen as the isConversationTopic extra.
     */
    private boolean conversationTopic;
    /**
     * eventType and eventId are only read in the fallback branch, which passes them on as they
     * are, null if never set.
     */
    private String eventType;
    private String eventId;

    public String getEventType() {
        return eventType;
    }

    public void setListener(MessageActionListener listener) {
        this.listener = listener;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public MessageActionClickListener(Context context, boolean conversationTopic, MessagePO message, MessageActionListener listener) {
        this.context = context;
        this.conversationTopic = conversationTopic;
        this.message = message;
        this.listener = listener;
    }

    /**
     * One flag shared by like and dislike, so neither request can start while either is pending;
     * each early return and each callback clears it.
     */
    private boolean busy = false;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.string.circle_quick_comment_id_reply) {
            // comment
            Intent intent = new Intent(context, MessageReplyActivity.class);
            // The replied-to message id travels as a string, not an int.
            intent.putExtra("replied_to_id", String.valueOf(message.getMessageItemPO().getId()));
            intent.putExtra("send_group_key", message.getGroupPO());
            intent.putExtra("isConversationTopic", conversationTopic);
            // A custom activity registered with the circle manager receives the result instead of
            // the context activity.
            Activity customActivity = MXUIEngine.getInstance().getCircleManager().getCustomActivity();
            if (customActivity != null) {
                customActivity.startActivityForResult(intent, 2);
            } else {
                ((Activity) context).startActivityForResult(intent, 2);
            }
        } else if (id == R.string.circle_quick_comment_id_like) {
            // A second tap while a request is pending is dropped.
            if (busy) {
                return;
            }
            busy = true;
            // like
            final int messageId = message.getMessageItemPO().getId();
            final MessageAttributePO likedBy = message.getMessageItemPO().getLiked_by();
            // With no liker data the click is dropped, and busy is cleared first so later taps are
            // not blocked forever.
            if (likedBy == null) {
                busy = false;
                return;
            }
            final List<String> ids = likedBy.getIds();
            // The current identity id is turned into a string below because the liker list holds
            // string ids.
            int currentId = MXCacheManager.getInstance().getCurrentUser()
                    .getCurrentIdentity().getId();
            final int identityId = currentId;
            // The request asks for the opposite state, so a user already in the list sends an
            // unlike.
            final boolean isLiked = ids.contains(String.valueOf(currentId));// 当前已经like了此turn
            CircleMessageApi circleMessageApi = new CircleMessageApi();
            circleMessageApi.setMessageLiked(messageId,
                    !isLiked,
                    new WBViewCallBack(context) {
                        @Override
                        public void failure(MXError error) {
                            // Clearing busy on failure lets the user tap again.
                            busy = false;
                            super.failure(error);
                        }

                        @Override
                        public void success(Object data) {
                            HashMap params = new HashMap();
                            MXKit.getInstance().callBackClickNumberEvent(mContext, "mx_circles_like", params);
                            busy = false;
                            super.success(data);
                            // The count and list are edited in place on the message's own objects;
                            // for example, count 5 becomes 4 with the id removed when unliking, or
                            // 6 with the id put first when liking.
                            int count = likedBy.getCount();
                            if (isLiked) {
                                // 取消like

                                ids.remove(String.valueOf(identityId));
                                likedBy.setCount(--count);

                            } else {
                                // like
                                ids.add(0, String.valueOf(identityId));
                                likedBy.setCount(++count);


                            }
                            // Called only after the local data is updated, so the listener sees
                            // the new count.
                            listener.messageDataChange(message);
                        }
                    });
        } else if (id == R.string.circle_quick_comment_id_share) {
            //统计点击数
            HashMap params = new HashMap();
            // Records a share click before handing the message to the listener.
            MXKit.getInstance().callBackClickNumberEvent(context, "mx_circles_share",params);
            //统计点击数
            listener.messageShare(message);
        } else if (id == R.id.more_container) {
            // This one is a real view id rather than a string resource id.
            listener.messageMoreOption(message);
        } else if (id == R.string.circle_quick_comment_id_collection) {
            // fav
            final int messageId = message.getMessageItemPO().getId();
            int thread_id = message.getThreadVO().getId();
            String sourceType = "thread";
            final String sourceId = String.valueOf(messageId);
            String value;
            // The favorite title depends on the message type: a task, activity, poll or
            // announcement uses its own title, and text or any other type uses the plain body.
            switch (message.getType()) {
                case MESSAGE_TYPE_TEXT:
                    value = message.getMessageItemPO().getBody().getPlain();
                    break;
                case MESSAGE_TYPE_TASK:
                    value = message.getMessageItemPO().getTaskVO().getTitle();
                    break;
                case MESSAGE_TYPE_ACTIVITY:
                    value = message.getMessageItemPO().getActivityVO().getTitle();
                    break;
                case MESSAGE_TYPE_POLL:
                    value = message.getMessageItemPO().getVoteVO().getTitle();
                    break;
                case MESSAGE_TYPE_ANNOUCEMENT:
                    value = message.getMessageItemPO().getAnnouceVO().getTitle();
                    break;
                default:
                    value = message.getMessageItemPO().getBody().getPlain();
            }
            String url = "#groups/" + message.getGroupPO().getId() + "/threads/show?thread_id=" + thread_id;
            String appurl = "native://showThread?" + thread_id;
            ShareLink shareLink = new ShareLink();
            shareLink.setTitle(value);
            shareLink.setUrl(url);
            shareLink.setAppUrl(appurl);
            shareLink.setSource_id(sourceId);
            shareLink.setSource_type(sourceType);
            // The extra callback arguments pass a flag and the title and in-progress texts to
            // WBViewCallBack; success only records the click and shows a toast, and failure is
            // left to the base callback.
            new MessageCollectionApi().collectLink(messageId, shareLink, new WBViewCallBack(context, true, context.getResources().getString(R.string.mx_warning_dialog_title),
                    context.getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                @Override
                public void success(Object data) {
                    HashMap params = new HashMap();
                    MXKit.getInstance().callBackClickNumberEvent(mContext, "mx_circles_favorite", params);
                    WBSysUtils.toast(mContext,
                            R.string.mx_work_circle_message_fav,
                            Toast.LENGTH_SHORT);
                }
            });

        } else if (id == R.string.circle_quick_comment_id_topic) {
            // change topic
            Intent intent = new Intent(context, MessageTopicChangeActivity.class);
            // Page type 0 and the whole message are what the topic-change screen receives.
            intent.putExtra("current_page_type", 0);
            intent.putExtra("message_key", message);
            ((Activity) context).startActivityForResult(intent, 1);
        }else if (id == R.string.circle_quick_comment_id_error) {
            // report error post
            Intent intent = new Intent(context, MessageErrorPostActivity.class);
            intent.putExtra("message_key", message);
            ((Activity) context).startActivityForResult(intent, 10003);
        } else if (id == R.string.circle_quick_comment_id_egg) {
            // Uses the same busy flag as like, so a pending like also blocks dislike.
            if (busy) {
                return;
            }
            busy = true;
            // 踩
            final int messageId = message.getMessageItemPO().getId();
            final MessageAttributePO dislikedBy = message.getMessageItemPO().getDis_liked_by();
            // As with like, busy is cleared before dropping a click with no dislike data.
            if (dislikedBy == null) {
                busy = false;
                return;
            }
            final List<String> ids = dislikedBy.getIds();
            int currentId = MXCacheManager.getInstance().getCurrentUser()
                    .getCurrentIdentity().getId();
            final int identityId = currentId;
            // Despite its name, isLiked here means the user has already disliked, and the request
            // sends the opposite state.
            final boolean isLiked = ids.contains(String.valueOf(currentId));// 当前已经dislike了此turn
            CircleMessageApi circleMessageApi = new CircleMessageApi();
            circleMessageApi.setMessageDisliked(messageId,
                    !isLiked,
                    new WBViewCallBack(context) {
                        @Override
                        public void failure(MXError error) {
                            busy= false;
                            super.failure(error);
                        }

                        @Override
                        public void success(Object data) {
                            HashMap params = new HashMap();
                            MXKit.getInstance().callBackClickNumberEvent(mContext, "mx_circles_dislike",params);
                            busy = false;
                            super.success(data);
                            // Same in-place update as like: remove the id and decrement when
                            // undoing, otherwise insert first and increment.
                            int count = dislikedBy.getCount();
                            if (isLiked) {
                                // 取消dislike
                                ids.remove(String.valueOf(identityId));
                                dislikedBy.setCount(--count);

                            } else {
                                // 踩
                                ids.add(0, String.valueOf(identityId));
                                dislikedBy.setCount(++count);
                            }
                            listener.messageDataChange(message);

                        }
                    });
        }else{
            // Any unmatched id falls through here and reports the thread id as a string; nothing
            // happens when no user-event listener is registered.
            String id1 = getEventId();
            String type = getEventType();
            CircleManager.OnUserCircleEventListenner userCircleEventListenner = MXUIEngine.getInstance().getCircleManager().getUserCircleEventListenner();
            if(null != userCircleEventListenner) {
                userCircleEventListenner.onUserEvent(type,id1,String.valueOf(message.getMessageItemPO().getThread_id()));
            }
        }
    }
}
