/*
 * Handles meeting call-status messages in chat. For each incoming message, handleMessage checks
 * the JSON body, and a body with a non-empty data field and the key "meeting" is left out of the
 * unread count and forced to refresh. getPluginMessageView picks the right or left layout by
 * whether the current user sent the message. renderView then sets the caller or receiver icon, a
 * duration or code-based status text, and a click listener that opens the meeting app URL unless
 * audio is already in use. The plugin never sends messages and never shows an unread marker.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.utils.logutils.MXLog;

import unnamed.DateUtils2;
import unnamed.PreferenceHelper;

public class VideoCallStatusPlugin extends MXChatPlugin {


    /**
     * The value of the body's key field that marks a meeting message in handleMessage.
     */
    private static final String PLUGIN_KEY = "meeting";

    /**
     * Holds the context, message and app URL captured at render time, so that a tap reopens the
     * meeting for that message's conversation.
     */
    static class OnVideoClickListener implements View.OnClickListener {

        public Context       mContext;
        public ConversationMessage message;
        public String        appUrl;

        private OnVideoClickListener(Context context, ConversationMessage message, String appUrl) {
            this.mContext = context;
            this.message = message;
            this.appUrl = appUrl;
        }

        /**
         * Does nothing when no user or identity is cached. If audio is already occupied, a long
         * toast reports an ongoing conference and nothing is launched. Otherwise the conversation
         * id is added as an extra parameter, the operation is built from the app URL, and both go
         * to the launch helper.
         */
        @Override
        public void onClick(View v) {
            UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
            if (userAccount != null && userAccount.getCurrentIdentity() != null) {
            	if (AudioMediaManager.getInstance().checkOccupyAudio(mContext)) {
    				String occupyAudioName = mContext.getResources()
    						.getString(R.string.video_conference_ongoing);
    				Toast toast = Toast.makeText(mContext, occupyAudioName,  Toast.LENGTH_LONG);
    				toast.show();
                    return;
                }
                NativeOperation operation = new NativeOperation();
                operation.getExtParamMap().put("conversation_id", String.valueOf(message.getConversation_id()));
                operation.construct(appUrl);
                UrlAppLaunchHelper.getInstance().launchAnyUrl(mContext, operation, appUrl, "", false);
            }
        }
    }

    /**
     * leftOrRight is true when the current user sent the message; then only the caller icon shows
     * and any code text comes from the caller strings. A roomType of "video" picks the video
     * icons, and any other value picks the audio icons. For example, a body with duration 0 shows
     * the template filled with "00:00", while a body without a duration key falls back to text
     * looked up by its code.
     */
    private View renderView(Context context, boolean leftOrRight, View view, JSONObject obj, final ConversationMessage message)
    {
        TextView nameView = (TextView) view.findViewById(R.id.tv_mx_video_status_name);
        ImageView fromImageView = (ImageView) view.findViewById(R.id.icon_mx_video_status_from);
        ImageView toImageView = (ImageView) view.findViewById(R.id.icon_mx_video_status_to);

        String nameKey = obj.getString("code");
        String type = obj.getString("roomType");
        String appUrl = obj.getString("app_url");

        int duration = 0;

        // The value is read only when the key exists and stays 0 otherwise. The same containsKey
        // test below decides between duration text and code text.
        if(obj.containsKey("duration"))
        {
            duration = obj.getIntValue("duration");
        }

        String name = ""; // 通话(时长)...

        fromImageView.setVisibility(leftOrRight ? View.GONE : View.VISIBLE);
        toImageView.setVisibility(leftOrRight ? View.VISIBLE : View.GONE);

        fromImageView.setImageResource("video".equals(type)? R.drawable.icon_meeting_video_receiver : R.drawable.icon_meeting_audio_receiver);
        toImageView.setImageResource("video".equals(type)? R.drawable.icon_meeting_video_caller : R.drawable.icon_meeting_audio_caller);

        if(obj.containsKey("duration"))
        {
            // 有时长字段时展示通话时长
            if(duration != 0)
            {
                name = context.getString(R.string.chat_video_status_video_time);
                name = String.format(name, DateUtils2.formatDuration(duration));
            }
            else
            {
                name = context.getString(R.string.chat_video_status_video_time);
                name = String.format(name, "00:00");
            }

            nameView.setText(name);
        }
        else
        {
            nameView.setText(getNameValue(context, nameKey, leftOrRight));
        }

        view.setOnClickListener(new OnVideoClickListener(context, message, appUrl));

        return view;
    }

    /**
     * The codes, caller strings and receiver strings are parallel preference arrays, matched by
     * index. Returns an empty string when the codes are missing or empty or either text array is
     * missing, and null when no code matches. For example, codes ["a","b"] with pCode "b" stop at
     * index 1 and return caller string 1 when pForType is true.
     */
    private String getNameValue(Context context, String pCode, boolean pForType)
    {
        String[] codes = PreferenceHelper.getStringArray(context, "mx_meeting_code");

        if(codes == null || codes.length == 0)
        {
            return "";
        }

        String[] stringsForSender = PreferenceHelper.getStringArray(context, "mx_meeting_message_caller");
        String[] stringsForSelf = PreferenceHelper.getStringArray(context, "mx_meeting_message_receiver");

        if(stringsForSelf == null || stringsForSender == null)
        {
            return "";
        }

        String name = null;

        for(int index = 0; index < codes.length; index++)
        {
            if(!TextUtils.isEmpty(codes[index]) && codes[index].equals(pCode))
            {
                name = pForType ? stringsForSender[index] : stringsForSelf[index];
                break;
            }
        }

        return name;
    }

    @Override
    public void createPluginMessage(Context context, MXChatPluginMessageSender mxChatPluginMessageSender) {

    }

    /**
     * Returns null when the body does not parse or no current identity is cached. The message
     * counts as the user's own when its sender id equals the current identity's id, and that
     * selects the right-hand layout.
     */
    @Override
    public View getPluginMessageView(Context context, String body, int messageId,
            ConversationMessage message, int conversionId) {

        JSONObject obj = null;
        try {
            obj = JSON.parseObject(body);
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
            obj = null;
        }
        if (obj == null) {
            return null;
        }

        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return null;
        }

        boolean leftOrRight = message.getSender_id() == userAccount.getCurrentIdentity().getId();
        View view = null;

        if(leftOrRight)
        {
            view = LayoutInflater.from(context).inflate(R.layout.mx_video_status_container_right, null);
        }
        else
        {
            view = LayoutInflater.from(context).inflate(R.layout.mx_video_status_container_left, null);
        }

        return renderView(context, leftOrRight, view, obj, message);
    }

    /**
     * Always returns the same message object and changes it only in place. A body that is
     * unparseable, null after parsing, or missing a non-empty data field passes through unchanged.
     */
    @Override
    public ConversationMessage handleMessage(Context pContext, ConversationMessage pMessage) {

        JSONObject obj = null;

        try {
            obj = JSON.parseObject(pMessage.getBody_text());
        } catch (Exception e) {
            // ignore
            return pMessage;
        }

        if(obj == null)
        {
            return pMessage;
        }

        MXLog.log("mxvideo", "[VideoCallStatusPlugin][handleMessage] body is {} ", obj);

        // data 字段为空时直接返回原消息
        String data = obj.getString("data");
        if(TextUtils.isEmpty(data))
        {
            return pMessage;
        }

        // key 为 meeting 的代表会议消息
        String key = obj.getString("key");
        // Only the exact key sets both flags; any other key leaves the message untouched.
        if(PLUGIN_KEY.equals(key))
        {
            MXLog.log("mxvideo", "[VideoCallStatusPlugin][handleMessage] message plugin key is meeting and ignore unread count");
            pMessage.setIgnoreUnreadCount(true);
            pMessage.setForceRefresh(true);
        }

        return pMessage;
    }

    /**
     * Messages rendered by this plugin never show an unread marker.
     */
    @Override
    public boolean needShowUnreadMarker() {
        return false;
    }

    @Override
    public View getPluginView(Context context, String body, int position) {
        return null;
    }
}
