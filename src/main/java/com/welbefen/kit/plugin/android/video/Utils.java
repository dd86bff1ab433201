/*
 * Helpers for the video plugin that turn launch parameters and cached account data into meeting
 * SDK user objects and server addresses. extParams are read as '&'-separated key=value pairs, and
 * toExtParams converts a JSON object into that form first. The parse methods pick out a
 * conversation, a single participant, a draft contact or one named value. getMeetingServer
 * resolves the meeting host from the plugin's launch params and falls back to the configured
 * server host.
 */
package com.welbefen.kit.plugin.android.video;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.plugin.web.model.MXConversation;
import com.welbefen.kit.plugin.web.model.MXPerson;
import com.welbefen.kit.utils.logutils.MXLog;
import com.norbetix.sdk.sdk.bean.CurrentUserParam;
import com.norbetix.sdk.sdk.bean.TargetUserParam;

import java.util.List;

public class Utils {
    /**
     * A positive conversation id selects the identity stored under that id in the account's
     * identity map, falling back to the current identity if none is stored. Zero or a negative id,
     * such as the -1 that Video passes, always uses the current identity. The avatar then goes
     * through getRealAvatar.
     */
    public static CurrentUserParam convertMeetCurrentUser(int conversationId) {
        UserAccount currentAccount = MXCacheManager.getInstance().getCurrentUser();
        String name;
        String avatar;
        if (conversationId > 0) {
            UserIdentity userIdentity = currentAccount.getIdentityMap().get(String.valueOf(conversationId));
            if (userIdentity == null) {
                userIdentity = currentAccount.getCurrentIdentity();
            }
            name = userIdentity.getName();
            avatar = userIdentity.getAvatar_url();

        } else {
            UserIdentity userIdentity = currentAccount.getCurrentIdentity();
            name = userIdentity.getName();
            avatar = userIdentity.getAvatar_url();
        }
        return new CurrentUserParam(name, getRealAvatar(avatar));
    }


    public static boolean isDraftConversation(String params) {
        return params.contains("mxcall_conversation_draft_user_info=");
    }

    public static String getDraftConversationUserInfo(String params) {
        // Removes every occurrence of the key and keeps the rest; for a draft, the rest is read as
        // the contact's JSON.
        return params.replace("mxcall_conversation_draft_user_info=", "");
    }

    public static MXPerson getSinglePersonFromConversation(Context context, String params, boolean isContainMe) {
        // A draft gives a person parsed from the JSON after the key, or null when nothing follows
        // the key.
        if (isDraftConversation(params)) {
            String draftConversationUserInfo = getDraftConversationUserInfo(params);
            if (TextUtils.isEmpty(draftConversationUserInfo)) {
                return null;
            }
            return JSON.parseObject(draftConversationUserInfo, MXPerson.class);
        } else {
            MXConversation mxConversation = parseConversation(context, params);
            if (mxConversation != null) {
                boolean multiUser = mxConversation.isMultiUser();
                // Only one-to-one conversations give a person; group conversations and unresolved
                // ids give null.
                if (!multiUser) {
                    List<MXPerson> mxPersons = mxConversation.getPersons();
                    // Returns the first member who is not the current user. The current user is
                    // returned only with isContainMe true and only when listed before the other
                    // member; e.g. persons [me, bob] give bob with false and me with true.
                    for (MXPerson mxPerson : mxPersons) {
                        if (mxPerson.getId() == MXAPI.getInstance(context).currentUser().getId()) {
                            if (isContainMe) {
                                return mxPerson;
                            }
                        } else {
                            return mxPerson;
                        }
                    }
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * 把人给转为单聊参会人
     *
     * @param personServer
     * @return
     */
    public static TargetUserParam merge(MXPerson personServer) {
        // Null input gives null, so callers can try another source; the avatar is passed through
        // getRealAvatar.
        if (personServer == null) return null;
        return new TargetUserParam(personServer.getLogin_name(), personServer.getName(), getRealAvatar(personServer.getAvatar_url()));
    }


    /**
     * Strips the configured server host from avatar values that start with http, leaving a
     * host-relative path; other values, and a user's missing avatar (null), pass through unchanged.
     */
    public static String getRealAvatar(String avatar) {
        if (avatar != null && avatar.startsWith("http")) {
            return avatar.replace(MXKit.getInstance().getKitConfiguration().getServerHost(), "");
        } else {
            return avatar;
        }
    }

    /**
     * extparams 参数获取参会人
     *
     * @param context
     * @param param
     * @return
     */
    public static TargetUserParam getSingePersonFromExtParams(Context context, String param) {
        // Only single-mode params with a participant entry are read. The first element of the JSON
        // array gives openId, userName and avatar, and any parse error is logged and returns null.
        if (param.contains("mode=single") && param.contains("participant")) {
            String[] params = param.split("&");
            String participantStr = null;
            for (String s : params) {
                //participant=[{"openId":"...","userName":"...","avatar":null}]
                if (s.startsWith("participant=")) {
                    // The limit of 2 keeps any '=' inside the JSON value intact.
                    participantStr = s.split("=", 2)[1];
                    break;
                }
            }
            if (participantStr != null) {
                try {
                    JSONObject jsonObject = JSON.parseArray(participantStr).getJSONObject(0);
                    if (jsonObject != null) {
                        String openId = jsonObject.getString("openId");
                        String userName = jsonObject.getString("userName");
                        String avatar = jsonObject.getString("avatar");
                        // The avatar is used as given here, unlike merge, which passes it through
                        // getRealAvatar.
                        return new TargetUserParam(openId, userName, avatar);
                    }
                } catch (Exception e) {
                    MXLog.log("mxvideo", "Failed to parse participant from extParams: " + param, e);
                }
            }
        }
        return null;
    }


    public static MXConversation parseConversation(Context context, String param) {
        String id = null;
        // The current user's id is read before any id is found, because it is needed for the
        // conversation lookup.
        int user_id = MXAPI.getInstance(context).currentUser().getId();
        // Single mode takes the id from the first pair that starts with conversation_id. Otherwise
        // the whole param minus "conversation_id=" is used, so it must hold only that pair; e.g.
        // "conversation_id=42" gives 42.
        if (param.contains("mode=single")) {
            String[] params = param.split("&");
            for (String s : params) {
                if (s.startsWith("conversation_id")) {
                    id = s.split("=")[1];
                    break;
                }
            }
        } else if (param.contains("conversation_id=")) {
            id = param.replace("conversation_id=", "");
        }
        if (id == null) {
            return null;
        } else {
            // Integer.parseInt throws on an id that is not a number.
            return MXUIEngine.getInstance().getChatManager().getMXConversation(context, user_id, Integer.parseInt(id));
        }
    }

    /**
     * A JSON object's entries as "key=value" pairs joined by '&' (arrays and objects as JSON text),
     * the form launchers pass to plugins; other text as it is.
     */
    public static String toExtParams(String extParams) {
        // Null, and text that does not start with '{' after trimming, are returned unchanged. e.g.
        // {"mode":"single","participant":[...]} becomes mode=single&participant=[...].
        if (extParams == null || !extParams.trim().startsWith("{")) {
            return extParams;
        }
        StringBuilder pairs = new StringBuilder();
        for (java.util.Map.Entry<String, Object> entry : JSON.parseObject(extParams).entrySet()) {
            Object value = entry.getValue();
            // String values go in raw; numbers, booleans, arrays and objects go in as JSON text.
            pairs.append(pairs.length() > 0 ? "&" : "").append(entry.getKey()).append('=')
                    .append(value instanceof String ? value : JSON.toJSONString(value));
        }
        return pairs.toString();
    }

    public static String parseExtParamStringValue(String extParams, String name) {
        // Matches by prefix, so the first pair whose key starts with name wins; e.g. "room_id" on
        // "room_id=9&x=1" gives "9", "room_id=" gives "", and no match gives null.
        String[] split = extParams.split("&");
        for (String s : split) {
            if (s.startsWith(name)) {
                String[] pair = s.split("=", -1);
                return pair.length > 1 ? pair[1] : "";
            }
        }
        return null;
    }

    /**
     * "av_url" : "*******************"
     *
     * @param params
     * @return
     */
    private static String parseMeetingMgrHostAtPlugin(String params) {
        JSONObject jsonObject = null;
        try {
            // A parse error is swallowed and leaves jsonObject null, so text that is not JSON
            // gives null.
            jsonObject = JSON.parseObject(params);
        } catch (JSONException e) {
        }
        if (jsonObject != null && jsonObject.containsKey("av_url")) {
            return jsonObject.getString("av_url");
        }
        return null;
    }


    /**
     * 获取服务会议地址
     *
     * @param context
     * @return
     */
    public static String getMeetingServer(Context context) {
        // Uses the launch params configured for the "mxcall" plugin.
        String pluginParams = MXKit.getInstance().getNativePluginAppLauncherParams(context, "mxcall");
        return getMeetingServer(context, pluginParams);
    }


    public static String getMeetingServer(Context context, String params) {
        String meetingMgrHost = parseMeetingMgrHostAtPlugin(params);
        // An av_url that starts with http is used as the full address. Otherwise the value is
        // appended to the configured server host as a path, e.g. "/meet" gives host + "/meet", and
        // a missing av_url gives the host alone.
        if (!TextUtils.isEmpty(meetingMgrHost) && meetingMgrHost.startsWith("http")) {
            MXLog.log("mxvideo", " meeting serverUrl {} ", meetingMgrHost);
            return meetingMgrHost;
        } else {
            String newServerUrl = MXKit.getInstance().getKitConfiguration().getServerHost();
            if (meetingMgrHost != null) {
                newServerUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + meetingMgrHost;
            }
            MXLog.log("mxvideo", " meeting newServerUrl {} ", newServerUrl);
            return newServerUrl;
        }
    }


}
