/*
 * Builds the chat bubble view for health plugin messages whose content is a JSON string.
 * getPluginView parses the JSON, finds the current identity and the conversation named by
 * conversation_id, and looks up that conversation's ocu info. It then inflates either a "like"
 * layout (liker avatar and name) or a "ranking" layout (rank, steps, champion avatar and date).
 * Tapping either view launches the app for the ocu id with the raw content attached, or shows an
 * install toast when no ocu id is known. Both avatars load with one RequestOptions built in the
 * constructor.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.R;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.utils.logutils.MXLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.ChatDatabase;
import unnamed.ConversationService;
import unnamed.ImageUtil;

public class HealthPlugin extends MXChatPlugin {

    /**
     * Glide options shared by both avatar images: source data is cached on disk, the default
     * avatar serves as placeholder and error image, and corners are rounded with a 200 px radius.
     */
    private RequestOptions options;

    public HealthPlugin() {
        options = new RequestOptions();
        // The chained calls return the configured options, so the result is stored back into the
        // field.
        options = options.skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.DATA)
                .error(R.drawable.mx_default_icon_avatar).placeholder(R.drawable.mx_default_icon_avatar)
                .transform(new RoundedCorners(200));
    }

    /**
     * Intentionally empty: this plugin offers no way to compose a message from the chat input.
     */
    @Override
    public void createPluginMessage(Context context, MXChatPluginMessageSender messageSender) {

    }

    @Override
    public boolean needShowUnreadMarker() {
        // Health messages never add an unread marker.
        return false;
    }

    /**
     * Returns null when there is no current user or identity, or the content does not parse to a
     * JSON object. It also returns null when type is neither "like" nor "ranking".
     */
    @Override
    public View getPluginView(Context context, final String content, int acc_id) {

        View healthPluginView = null;

        final UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();

        // The identity id is needed below because conversations are stored per identity.
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return null;
        }

        int identity_id = userAccount.getCurrentIdentity().getId();

        JSONObject contentJO = null;

        // Parse failures are only logged; contentJO then stays null and the method returns null.
        try {
            contentJO = JSON.parseObject(content);
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);

        }

        if (contentJO == null) {
            return null;
        }

        String type = contentJO.getString("type");
        int conversation_id = contentJO.getInteger("conversation_id");

        // Looked up in the local database, so a conversation not stored for this identity yields
        // null.
        Conversation conversation = ChatDatabase.getInstance(context).getConversation(conversation_id, identity_id);

        final ConversationService mConversationService = new ConversationService();

        // With no local conversation there is no ocu info, and a tap then shows the install alert
        // instead of launching.
        final ConversationOcuInfo ocuInfo = conversation == null ? null
                : mConversationService.getConversationOcuInfo(context, conversation.getOcu_id(), identity_id);

        // Final copy so the anonymous click listeners below can capture it.
        final Conversation mConversation = conversation;

        if (TextUtils.equals("like", type)) {

            healthPluginView = View.inflate(context, R.layout.mx_chat_health_praise_msg_layout, null);

            ImageView praise_user_avatar = (ImageView) healthPluginView
                    .findViewById(R.id.mx_praise_user_avatar);
            TextView praise_text = (TextView) healthPluginView.findViewById(R.id.mx_praise_text);

            String avatar = contentJO.getString("like_avatar");
            String username = contentJO.getString("like_username");
            // Single-element argument array for the localized template, which receives the liker's
            // username.
            Object[] args = new Object[1];
            args[0] = username;

            // Avatar paths in the JSON may be relative, so they are turned into absolute URLs
            // before loading.
            ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(avatar), praise_user_avatar,
                    options);

            praise_text.setText(String.format(context.getString(R.string.mx_chat_health_praise_text), args));

            healthPluginView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (ocuInfo != null && !TextUtils.isEmpty(ocuInfo.getOcu_id())) {
                        NativeOperation no = new NativeOperation();
                        no.construct("launchApp://" + ocuInfo.getOcu_id());
                        no.getExtParamMap().put("health_open_path", "health_ranking");
                        // The whole original JSON is handed to the launched app alongside a fixed
                        // open path of health_ranking.
                        no.getExtParamMap().put("ranking_param", content);
                        // Scenario 1004 is used for multi-user conversations and 1003 otherwise,
                        // including when the conversation is unknown.
                        no.setScenarioId(mConversation != null && mConversation.isMultiUser() ? 1004 : 1003);
                        UrlAppLaunchHelper.getInstance().launchAnyUrl(context, no,
                                "launchApp://" + ocuInfo.getOcu_id(), null, false);
                    } else {
                        // Fallback when the ocu id is missing or empty: a short toast with the app
                        // install alert text.
                        WBSysUtils.toast(context, context.getResources().getString(R.string.mx_app_store_app_install_alert),
                                Toast.LENGTH_SHORT);
                    }

                }
            });

        } else if (TextUtils.equals("ranking", type)) {

            // Ranking messages show the rank, the step count and the champion's avatar with a
            // dated caption.
            healthPluginView = View.inflate(context, R.layout.mx_chat_health_ranking_msg_layout, null);

            TextView ranking_num_text = (TextView) healthPluginView
                    .findViewById(R.id.mx_chat_health_ranking_msg_num);

            TextView ranking_step_text = (TextView) healthPluginView
                    .findViewById(R.id.mx_chat_health_ranking_msg_step_count);
            ImageView champion_user_avatar = (ImageView) healthPluginView
                    .findViewById(R.id.mx_ranking_champion_user_avatar);
            TextView ranking_champion_text = (TextView) healthPluginView
                    .findViewById(R.id.mx_ranking_champion_text);

            TextView ranking_text = (TextView) healthPluginView.findViewById(R.id.mx_chat_health_ranking_text);
            TextView step_text = (TextView) healthPluginView.findViewById(R.id.mx_chat_health_step_text);

            String ranking = contentJO.getString("ranking");
            String step = contentJO.getString("step");
            String avatar = contentJO.getString("champion_avatar");
            String date = contentJO.getString("date");
            // Filled below with the reformatted date, which is the template's single argument.
            Object[] args = new Object[1];

            ranking_num_text.setText(ranking);
            ranking_step_text.setText(step);
            ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(avatar), champion_user_avatar,
                    options);

            try {
                // The date must be in yyyy-MM-dd form; it is parsed, then reformatted with the
                // localized pattern from resources before being inserted into the caption.
                Date dateF = new SimpleDateFormat("yyyy-MM-dd").parse(date);
                args[0] = new SimpleDateFormat(
                        context.getResources().getString(R.string.mx_chat_health_rankingdate_formator))
                        .format(dateF);
                ranking_champion_text.setText(String.format(context.getString(R.string.mx_chat_health_ranking_text), args));

            } catch (ParseException e) {
                MXLog.e("mx_app_warning", e);
            }

            // Picks one color set for all five text views by rank length after trimming: "12345"
            // (5 characters) uses the bigger color and "999" uses the smaller one.
            if (ranking.trim().length() > 4) {
                ranking_num_text.setTextColor(context.getResources()
                        .getColor(R.color.mx_health_bigger_text_color));
                ranking_step_text.setTextColor(context.getResources().getColor(
                        R.color.mx_health_bigger_text_color));
                ranking_champion_text.setTextColor(context.getResources().getColor(
                        R.color.mx_health_bigger_text_color));
                ranking_text.setTextColor(context.getResources()
                        .getColor(R.color.mx_health_bigger_text_color));
                step_text.setTextColor(context.getResources().getColor(
                        R.color.mx_health_bigger_text_color));

            } else {
                ranking_num_text.setTextColor(context.getResources().getColor(
                        R.color.mx_health_smaller_text_color));
                ranking_step_text.setTextColor(context.getResources().getColor(
                        R.color.mx_health_smaller_text_color));
                ranking_champion_text.setTextColor(context.getResources().getColor(
                        R.color.mx_health_smaller_text_color));
                ranking_text.setTextColor(context.getResources().getColor(
                        R.color.mx_health_smaller_text_color));
                step_text.setTextColor(context.getResources().getColor(
                        R.color.mx_health_smaller_text_color));
            }

            // Same launch behaviour as the like view: open path health_ranking, the raw content as
            // ranking_param, and the toast fallback when no ocu id exists.
            healthPluginView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    if (ocuInfo != null && !TextUtils.isEmpty(ocuInfo.getOcu_id())) {
                        NativeOperation no = new NativeOperation();
                        no.construct("launchApp://" + ocuInfo.getOcu_id());
                        no.getExtParamMap().put("health_open_path", "health_ranking");
                        no.getExtParamMap().put("ranking_param", content);
                        no.setScenarioId(mConversation != null && mConversation.isMultiUser() ? 1004 : 1003);
                        UrlAppLaunchHelper.getInstance().launchAnyUrl(context, no,
                                "launchApp://" + ocuInfo.getOcu_id(), null, false);
                    } else {
                        WBSysUtils.toast(context, context.getResources().getString(R.string.mx_app_store_app_install_alert),
                                Toast.LENGTH_SHORT);
                    }
                }
            });
        }

        // Null here means the type matched neither supported value.
        return healthPluginView;

    }

    /**
     * This plugin supplies no view through this path and always returns null.
     */
    @Override
    public View getPluginMessageView(Context context, String type, int level, ConversationMessage message,
                                     int acc_id) {
        return null;
    }
}
