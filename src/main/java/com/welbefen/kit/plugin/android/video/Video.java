/*
 * Starts video calls for the plugin launcher. start checks the network and that the mxcall app
 * exists, converts extParams to pairs, and resolves the meeting server and the current user. It
 * then picks one action from extParams in a fixed order: empty or caller mode creates a meeting,
 * participant mode joins one, a room_id joins that room, a group conversation starts a group
 * meeting, and otherwise a single person is called. When no person can be found, an alert is
 * shown.
 */
package com.welbefen.kit.plugin.android.video;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.plugin.android.MXPlugin;
import com.welbefen.kit.plugin.android.video.services.CallOutServices;
import com.welbefen.kit.plugin.android.video.services.CreateMeetingServices;
import com.welbefen.kit.plugin.android.video.services.JoinMeetingServices;
import com.welbefen.kit.plugin.web.model.MXConversation;
import com.welbefen.kit.plugin.web.model.MXPerson;
import com.welbefen.kit.utils.logutils.MXLog;
import com.norbetix.sdk.sdk.bean.CurrentUserParam;
import com.norbetix.sdk.sdk.bean.TargetUserParam;

import com.welbefen.kit.R;

public class Video extends MXPlugin {

    @Override
    public void start(Context context, MXAppInfo appInfo, String params, String extParams) {
        // Either failed check shows a toast and returns before any parameter is read.
        if (!WBSysUtils.isNetworkConnected(context)) {
            Toast.makeText(context, context.getResources().getString(R.string.error_no_network), Toast.LENGTH_LONG).show();
            return;
        }
        if (!MXAPI.getInstance(context).appExist(context, "mxcall")) {
            Toast.makeText(context, context.getResources().getString(R.string.mx_launch_app_deneied), Toast.LENGTH_LONG).show();
            return;
        }
        MXLog.log("mxvideo", "[Video][start] params: {} , extParams: {} ", params, extParams);
        // The contact screen hands its call over as a JSON object; the checks below read its entries as pairs.
        extParams = Utils.toExtParams(extParams);
        // The meeting server comes from the params passed here rather than from the stored
        // launcher params.
        String meetingServer = Utils.getMeetingServer(context, params);
        // -1 makes convertMeetCurrentUser use the account's current identity rather than one tied
        // to a conversation.
        CurrentUserParam sdkUser = Utils.convertMeetCurrentUser(-1);
        if (TextUtils.isEmpty(extParams)) {
            MXLog.log("mxvideo", "[Video][start] [createMeeting]");
            CreateMeetingServices.getInstance().createMeeting(context, meetingServer, sdkUser);
        } else {
            // These are substring checks taken in order, so extParams containing both
            // "mode=caller" and "room_id" create a meeting.
            if (extParams.contains("mode=caller")) {
                MXLog.log("mxvideo", "[Video][start] [createMeeting]");
                CreateMeetingServices.getInstance().createMeeting(context, meetingServer, sdkUser);
            } else if (extParams.contains("mode=participant")) {
                MXLog.log("mxvideo", "[Video][start] [joinMeeting]");
                JoinMeetingServices.getInstance().joinMeeting(context, meetingServer, sdkUser);
            } else if (extParams.contains("room_id")) {
                MXLog.log("mxvideo", "[Video][start] [joinMeetingByRoomId]");
                // Returns null when room_id appears in extParams but no pair starts with it.
                String roomId = Utils.parseExtParamStringValue(extParams, "room_id");
                JoinMeetingServices.getInstance().joinMeeting(context, meetingServer, roomId, sdkUser);
            } else {
                //发起多人视频
                MXConversation mxConversation = Utils.parseConversation(context, extParams);
                // A missing conversation or a one-to-one chat falls through to calling a single
                // person.
                if (mxConversation != null && mxConversation.isMultiUser()) {
                    MXLog.log("mxvideo", "[Video][start] [createMeetingByConversation]");
                    CreateMeetingServices.getInstance().createMeeting(context, meetingServer, sdkUser, mxConversation);
                } else {
                    // false excludes the current user, so in a one-to-one chat the other member
                    // becomes the target.
                    MXPerson mxPerson = Utils.getSinglePersonFromConversation(context, extParams, false);
                    TargetUserParam targetPerson = Utils.merge(mxPerson);
                    // When no conversation person is found, the participant JSON in single-mode
                    // extParams is tried next.
                    if (targetPerson == null) {
                        targetPerson = Utils.getSingePersonFromExtParams(context, extParams);
                    }
                    // When both lookups give null, the call-disabled alert is shown instead of a
                    // call.
                    if (targetPerson != null) {
                        //发起单人视频呼叫
                        if (extParams.contains("meetType")) {
                            // The type is passed on as text; it can be null if meetType appears
                            // only inside another pair's value.
                            String meetingType = Utils.parseExtParamStringValue(extParams, "meetType");
                            MXLog.log("mxvideo", "[Video][start] [createMeetingBySingleConversation] meetingType is {} ", meetingType);
                            CallOutServices.getInstance().startCall(context, meetingServer, sdkUser, targetPerson, meetingType);
                        } else {
                            MXLog.log("mxvideo", "[Video][start] [createMeetingBySingleConversation]");
                            CallOutServices.getInstance().startCall(context, meetingServer, sdkUser, targetPerson);
                        }
                    } else {
                        //提示
                        WBSysUtils.showAlertDialog(context, context.getResources().getString(R.string.mx_metting_call_system_tip),
                                context.getResources().getString(R.string.mx_metting_call_disable_hint));
                    }
                }
            }
        }
    }
}
