/*
 * Holds the setup that every meeting entry point runs before acting: SDK init plus token login,
 * the invite-user handler, the custom toolbar buttons, sharing to a conversation, and the
 * incoming-call identity resolver. Subclasses call init first and do the rest inside its success
 * callback, so none of the handlers are registered if login never succeeds. Picker and share flows
 * set the global MXMeetingKit.openSomePage flag to true before opening a page. Their callbacks set
 * it back to false. SimpleUserCallback turns the host app's user-picker result into the SDK's User
 * list.
 */
package com.welbefen.kit.plugin.android.video.services;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXMeetingKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.MXUser;
import com.welbefen.kit.api.callback.MXConversationCallback;
import com.welbefen.kit.api.callback.UserCallback;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.plugin.android.video.NetRequest;
import com.welbefen.kit.plugin.android.video.Utils;
import com.welbefen.kit.plugin.web.model.MXConversation;
import com.welbefen.kit.utils.logutils.MXLog;
import com.norbetix.sdk.sdk.Rwrtc;
import com.norbetix.sdk.sdk.UserSelectCallBack;
import com.norbetix.sdk.sdk.bean.CurrentUserParam;
import com.norbetix.sdk.sdk.bean.CustomButton;
import com.norbetix.sdk.sdk.bean.InComingResult;
import com.norbetix.sdk.sdk.bean.Meeting;
import com.norbetix.sdk.sdk.bean.MeetingStatus;
import com.norbetix.sdk.sdk.bean.User;

import java.util.ArrayList;
import java.util.List;

import unnamed.R;

public abstract class CommonServices {

    /**
     * 1,初始化 sdk
     * 2,登录 sdk
     *
     * @param context        上下文
     * @param serverUrl      视频会议服务器地址 (可传入null，这种情况下默认会取 getMeetingServer() 方法中的服务器地址)
     * @param loginSuccessBack  登录成功回调
     */
    public void init(Context context,
                        String serverUrl,
                        kotlin.jvm.functions.Function0<kotlin.Unit> loginSuccessBack) {

        // Builds and initialises the SDK on every call, using the configured meeting server when
        // serverUrl is null and the kit's host as the resource URL.
        new Rwrtc.Builder()
                .setServerUrl(serverUrl == null ? Utils.getMeetingServer(context) : serverUrl)
                .setResourceUrl(MXKit.getInstance().getKitConfiguration().getServerHost())
                .setUserAgent(MXKit.getInstance().getUseragent())
                .init(context.getApplicationContext());
        /**
         * 视频会议使用 token 进行登录
         */
        UserToken userToken = null;
        // A failure while reading the stored token is logged and treated the same as no token.
        try {
            userToken = MXPreferenceEngine.getInstance(context).getUserToken();
        } catch (Exception e) {
            MXLog.log("mxvideo", "[CommonServices][init]  get user token error {} ", e);
        }

        // With no token, login is never attempted, so loginSuccessBack never runs and the caller's
        // action quietly does nothing.
        if (userToken == null) {
            MXLog.log("mxvideo", "[CommonServices][init]  get user token is null");
            return;
        }
        // Logs in with an empty first argument, the access token and the type "token". On failure
        // it logs, and shows the error text as a toast only when the message is non-empty.
        Rwrtc.INSTANCE.login("", userToken.getAccess_token(), "token", loginSuccessBack, (error) -> {
            MXLog.log("mxvideo", "[CommonServices][init] login failure");
            //弹出错误
            if (!TextUtils.isEmpty(error.getMessage())) {
                // Posted to the main thread because a toast must be shown on the UI thread.
                ThreadHelper.runOnMain(() -> {
                    WBSysUtils.toast(context, error.getMessage(), Toast.LENGTH_SHORT);
                });
            }
            return null;
        });

    }

    /**
     * 配置自定义按钮
     *
     * @param context 上下文
     */
    public void initCustomButtons(Context context) {
        // Registers two buttons with ids "102" and "403" that share the same label and the same
        // share-to-conversation action.
        CustomButton customButton1 = new CustomButton("102",
                context.getString(R.string.mx_meeting_share_to_conversation_label),
                () -> {
                    shareToConversation(context);
                }
        );
        CustomButton customButton2 = new CustomButton("403",
                context.getString(R.string.mx_meeting_share_to_conversation_label),
                () -> {
                    shareToConversation(context);
                }
        );
        List<CustomButton> customButtons = new ArrayList<>();
        customButtons.add(customButton1);
        customButtons.add(customButton2);
        // Hands the SDK a new list of exactly these two buttons on each call.
        Rwrtc.INSTANCE.setCustomButtons(customButtons);
    }

    /**
     * 初始化邀请人函数
     *
     * @param context           上下文信息
     * @param mxConversation    会话数据，可为 null
     */
    public void initInviteUser(Context context,MXConversation mxConversation) {
        // Runs when the SDK asks for invitees. It builds a pre-selected list of person IDs and
        // opens the host picker. The result comes back through SimpleUserCallback.
        Rwrtc.INSTANCE.setInviteUser((userSelectCallBack -> {
            UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
            // With no logged-in identity the SDK callback is still answered, with an empty list,
            // so the SDK is not left waiting.
            if (currentUser == null || currentUser.getCurrentIdentity() == null) {
                userSelectCallBack.userSelected(new ArrayList<>());
                return;
            }
            UserIdentity userIdentity = currentUser.getCurrentIdentity();
            int personId = userIdentity.getId();//当前登录人的ID

            // The pre-selection starts with the current person ID, then adds the cached person ID
            // of each participant, matched by openId. Participants missing from the cache are
            // skipped. Example: current ID 5 and participants "a" (cached as 17) and "b" (not
            // cached) give ["5","17"]. Nothing removes duplicates, so the current user can appear
            // twice.
            List<User> joinedUserList = Rwrtc.INSTANCE.getMeeting().getParticipants();
            ArrayList<String> selected = new ArrayList<>();
            selected.add(String.valueOf(personId));
            if (joinedUserList != null) {
                for (int i = 0; i < joinedUserList.size(); i++) {
                    User user = joinedUserList.get(i);
                    if (user == null) continue;
                    String openId = user.getOpenId();
                    CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByLoginName(context, openId);
                    if (cachePerson != null) {
                        selected.add(String.valueOf(cachePerson.getPersonID()));
                    }
                }
            }

            // While the meeting is still in CONFIG status, a given conversation restricts the
            // picker to its members. Otherwise, and always once the meeting is running, the
            // general picker is used. The in-meeting call differs from the CONFIG call only in its
            // fifth flag.
            if (Rwrtc.INSTANCE.getMeeting().getMeetingStatus() == MeetingStatus.CONFIG) {// 配置中的邀请人
                if (mxConversation != null) {
                    int conversationId = mxConversation.getChatID();
                    MXMeetingKit.openSomePage = true;
                    //群组中选人
                    MXAPI.getInstance(context).selectUserFromConversation(context, conversationId, false, true, false, selected, true, new SimpleUserCallback(userSelectCallBack));
                } else {
                    MXMeetingKit.openSomePage = true;
                    MXAPI.getInstance(context).selectUser(context, context.getString(R.string.mx_meeting_conversation_select_person), true, false, true, selected, new SimpleUserCallback(userSelectCallBack));
                }
            } else {// 会议中的邀请人
                MXMeetingKit.openSomePage = true;
                MXAPI.getInstance(context).selectUser(context, context.getString(R.string.mx_meeting_conversation_select_person), true, false, false, selected, new SimpleUserCallback(userSelectCallBack));
            }
        }));
    }

    /**
     * 分享会议到会话
     *
     * @param context 上下文信息
     */
    public void shareToConversation(Context context) {
        // Sends the meeting as a card whose payload is {"roomName","roomId"}. Its brief is the
        // share label in brackets followed by the room name. Example: room "Weekly" gives
        // "[label]Weekly".
        final Meeting meeting = Rwrtc.INSTANCE.getMeeting();
        String roomName = meeting.getRoomName();
        String roomId = meeting.getRoomId();
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("roomName", roomName);
        jsonObject1.put("roomId", roomId);
        final String meetingInfo = jsonObject1.toJSONString();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("brief", "[" + context.getString(R.string.mx_meeting_share_to_conversation_brief) + "]" + roomName);
        // Set before the conversation picker opens. Each callback except onLoading resets it.
        MXMeetingKit.openSomePage = true;
        MXAPI.getInstance(context).selectConversation(context, jsonObject.toJSONString(), new MXConversationCallback() {
            @Override
            public void onFail(MXError error) {
                MXMeetingKit.openSomePage = false;
            }

            @Override
            public void onLoading() {

            }

            @Override
            public void onResult(List<MXConversation> list, String host) {
                MXMeetingKit.openSomePage = false;
                // If no conversation was chosen, no card is sent.
                if (list == null || list.isEmpty()) return;
                NetRequest.sendCardMsg(context, list, meetingInfo, host);
            }

            @Override
            public void onSuccess() {
                MXMeetingKit.openSomePage = false;
            }
        });
    }

    /**
     * 设置呼入监听，按会议扩展信息中的 networkId 返回对应身份的用户数据
     */
    public void initEnterInComingListener() {
        // Runs for each incoming meeting. It answers false only when no user or identity is logged
        // in; otherwise it always accepts with some identity's name and avatar.
        Rwrtc.INSTANCE.setEnterInComingListener((meeting) -> {
            //先去拿到当前用户信息
            final UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
            if (currentUser == null || currentUser.getCurrentIdentity() == null) {
                //没有登录
                return new InComingResult(false);
            }
            // A null or unreadable ext, or a networkId missing from the identity map, falls back to
            // the current identity. Example: ext {"networkId":"3"} uses identityMap.get("3").
            String ext = meeting.getExt();
            if (ext == null) {
                UserIdentity userIdentity = currentUser.getCurrentIdentity();
                return new InComingResult(true, new CurrentUserParam(userIdentity.getName(), Utils.getRealAvatar(userIdentity.getAvatar_url())));
            }
            JSONObject jsonObject = null;
            try {
                jsonObject = JSON.parseObject(ext);
            } catch (Exception e) {
                MXLog.log("mxvideo", "[CommonServices][initEnterInComingListener] parse ext error {} ", e);
            }
            String networkId = jsonObject == null ? null : jsonObject.getString("networkId");
            UserIdentity identity = currentUser.getIdentityMap().get(networkId);
            if (identity == null) {
                UserIdentity userIdentity = currentUser.getCurrentIdentity();
                return new InComingResult(true, new CurrentUserParam(userIdentity.getName(), Utils.getRealAvatar(userIdentity.getAvatar_url())));
            }
            return new InComingResult(true, new CurrentUserParam(identity.getName(), Utils.getRealAvatar(identity.getAvatar_url())));
        });
    }

    /**
     * Only the list overload of onResult reports to the SDK. The single-user onResult, onFail and
     * onSuccess just clear openSomePage, so in those cases userSelectCallBack is never called.
     */
    public static class SimpleUserCallback implements UserCallback {

        UserSelectCallBack userSelectCallBack;

        public SimpleUserCallback(UserSelectCallBack userSelectCallBack) {
            this.userSelectCallBack = userSelectCallBack;
        }

        @Override
        public void onResult(MXUser mxUser) {
            MXMeetingKit.openSomePage = false;
        }

        @Override
        public void onResult(List<MXUser> list) {
            MXMeetingKit.openSomePage = false;
            List<User> users = new ArrayList<>();
            // A null or empty selection is still reported, as an empty list.
            if (list == null || list.isEmpty()) {
                userSelectCallBack.userSelected(users);
                return;
            }
            for (MXUser mxUser : list) {
                User user = new User();
                // Login name becomes the SDK openId, which is the same key initInviteUser uses to
                // find cached persons.
                user.setOpenId(mxUser.getLoginName());
                user.setUserName(mxUser.getName());
                user.setAvatar(Utils.getRealAvatar(mxUser.getAvatarUrl()));
                users.add(user);
            }
            userSelectCallBack.userSelected(users);
        }

        @Override
        public void onFail(MXError error) {
            MXMeetingKit.openSomePage = false;
        }

        @Override
        public void onSuccess() {
            MXMeetingKit.openSomePage = false;
        }

        @Override
        public void onLoading() {

        }
    }
}
