/*
 * Starts a new multi-party meeting, optionally tied to a chat conversation, after the shared SDK
 * init and login. The three-argument form delegates with no conversation. The four-argument form
 * registers the invite handler and custom buttons once login succeeds. It then builds an extra map
 * with the network ID, and the conversation ID when present, and starts the meeting on the main
 * thread.
 */
package com.welbefen.kit.plugin.android.video.services;

import android.content.Context;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.plugin.web.model.MXConversation;
import com.norbetix.sdk.sdk.Rwrtc;
import com.norbetix.sdk.sdk.bean.CurrentUserParam;

import java.util.HashMap;
import java.util.Map;

public class CreateMeetingServices extends CommonServices{

    private static volatile CreateMeetingServices instance;

    private CreateMeetingServices() {}

    public static CreateMeetingServices getInstance() {
        if (instance == null) {
            synchronized (CreateMeetingServices.class) {
                if (instance == null) {
                    instance = new CreateMeetingServices();
                }
            }
        }
        return instance;
    }

    /**
     * 创建会议 Activity
     *
     * @param context           上下文
     * @param serverUrl         视频会议服务器地址 (可传入null，这种情况下默认会取 getMeetingServer() 方法中的服务器地址)
     * @param currentUserParam  当前用户数据
     */
    public void createMeeting(Context context,
                              String serverUrl,
                              CurrentUserParam currentUserParam) {
        // A null conversation means no conversationId in the extra map and the general user picker
        // when inviting.
        createMeeting(context, serverUrl, currentUserParam, null);
    }

    /**
     * 创建会议 Activity
     *
     * @param context               上下文
     * @param serverUrl             视频会议服务器地址 (可传入null，这种情况下默认会取 getMeetingServer() 方法中的服务器地址)
     * @param currentUserParam      当前用户数据
     * @param mxConversation        会话数据
     */
    public void createMeeting(Context context,
                              String serverUrl,
                              CurrentUserParam currentUserParam,
                              MXConversation mxConversation) {
        // Without a logged-in user, nothing is initialised and no meeting starts.
        MXCurrentUser mxCurrentUser = MXAPI.getInstance(context).currentUser();
        if (mxCurrentUser == null) {
            return;
        }
        int networkId = mxCurrentUser.getNetworkID();
        init(context, serverUrl, () -> {
            /**
             * 初始化邀请人邀请事件
             */
            initInviteUser(context,mxConversation);
            /**
             * 设置自定义按钮
             */
            initCustomButtons(context);

            Map<String, String> extMap = new HashMap<>();
            extMap.put("networkId", String.valueOf(networkId));
            // Example: a conversation with chat ID 42 gives ext {networkId=...,
            // conversationId="42"}.
            if (mxConversation != null) {
                extMap.put("conversationId", String.valueOf(mxConversation.getChatID()));
            }
            //创建会议方法
            ThreadHelper.runOnMain(() -> {
                Rwrtc.INSTANCE.startMeeting(context, currentUserParam, extMap);
            });

            return null;
        });
    }

}
