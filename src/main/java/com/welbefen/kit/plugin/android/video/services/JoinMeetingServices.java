/*
 * Joins an existing meeting after the shared SDK init and login. The shorter overloads pass null
 * roomId and then null url down to the five-argument form. That form registers the invite handler
 * and custom buttons on login success. It then passes the SDK a meeting map holding only the room
 * ID and URL that are non-empty, plus an extra map with the network ID.
 */
package com.welbefen.kit.plugin.android.video.services;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.norbetix.sdk.sdk.Rwrtc;
import com.norbetix.sdk.sdk.bean.CurrentUserParam;

import java.util.HashMap;
import java.util.Map;

public class JoinMeetingServices extends CommonServices{

    private static volatile JoinMeetingServices instance;

    private JoinMeetingServices() {}

    public static JoinMeetingServices getInstance() {
        if (instance == null) {
            synchronized (JoinMeetingServices.class) {
                if (instance == null) {
                    instance = new JoinMeetingServices();
                }
            }
        }
        return instance;
    }

    /**
     * 加入会议
     *
     * @param context           上下文
     * @param serverUrl         视频会议服务器地址 (可传入null，这种情况下默认会取 getMeetingServer() 方法中的服务器地址)
     * @param currentUserParam  当前用户数据
     */
    public void joinMeeting(Context context,
                            String serverUrl,
                            CurrentUserParam currentUserParam) {
        // Delegation chain: this form passes roomId null, and the next form passes url null. With
        // neither set, the meeting map sent to the SDK is empty.
        joinMeeting(context, serverUrl, null, currentUserParam);
    }

    /**
     * 加入会议, 传入 roomId 快速进入会议
     *
     * @param context           上下文
     * @param serverUrl         视频会议服务器地址 (可传入null，这种情况下默认会取 getMeetingServer() 方法中的服务器地址)
     * @param roomId            会议 Uuid
     * @param currentUserParam  当前用户数据
     */
    public void joinMeeting(Context context,
                            String serverUrl,
                            String roomId,
                            CurrentUserParam currentUserParam) {
        joinMeeting(context, serverUrl, roomId, null, currentUserParam);
    }


    /**
     * 加入会议, 传入链接快速进入会议
     *
     * @param context           上下文
     * @param serverUrl         视频会议服务器地址 (可传入null，这种情况下默认会取 getMeetingServer() 方法中的服务器地址)
     * @param roomId            会议 Uuid
     * @param url               会议链接
     * @param currentUserParam  当前用户数据
     */
    public void joinMeeting(Context context,
                            String serverUrl,
                            String roomId,
                            String url,
                            CurrentUserParam currentUserParam) {
        // Without a logged-in user, the join is abandoned before any SDK setup.
        MXCurrentUser mxCurrentUser = MXAPI.getInstance(context).currentUser();
        if (mxCurrentUser == null) {
            return;
        }
        int networkId = mxCurrentUser.getNetworkID();
        init(context, serverUrl, () -> {
            /**
             * 初始化邀请人邀请事件
             */
            initInviteUser(context,null);
            /**
             * 设置自定义按钮
             */
            initCustomButtons(context);
            //会议相关信息
            Map<String, String> meetingMap = new HashMap<>();
            // Null and empty strings are both left out. Example: roomId "abc" with url null gives
            // {roomId=abc}; both present gives two entries.
            if (!TextUtils.isEmpty(roomId)) {
                meetingMap.put("roomId", roomId);
            }
            if (!TextUtils.isEmpty(url)) {
                meetingMap.put("url", url);
            }
            //额外信息
            Map<String, String> extMap = new HashMap<>();
            // Carries the sender's network ID so the receiving side can pick the matching
            // identity.
            extMap.put("networkId", String.valueOf(networkId));
            /**
             * 开始加入会议方法
             */
            Rwrtc.INSTANCE.joinMeeting(context, currentUserParam, meetingMap, extMap);

            return null;
        });

    }
}
