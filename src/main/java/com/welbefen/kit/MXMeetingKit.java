package com.welbefen.kit;

import android.content.Context;
import android.os.Build;

import androidx.annotation.Nullable;

import com.welbefen.kit.internal.core.NetRequestExecutor;
import com.welbefen.kit.plugin.android.video.services.InComingServices;
import com.welbefen.kit.plugin.android.video.services.VideoEventServices;
import com.welbefen.kit.utils.logutils.MXLog;
import com.norbetix.sdk.common.ILogger;
import com.norbetix.sdk.react.ReactActivityLifecycleCallback;
import com.norbetix.sdk.sdk.Rwrtc;
import com.norbetix.sdk.sdk.bean.MeetingStatus;

/**
 * Connects the Rwrtc meeting SDK to the kit. init sets the minimize flag, the lifecycle callback,
 * the logger and a foreground listener, then registers VideoEventServices.
 */
public class MXMeetingKit implements MXComponent {

    /**
     * Read in onUserLeaveHint and written from elsewhere, so it is volatile. While it is true,
     * leaving the app during a meeting does not enter picture-in-picture.
     */
    public static volatile boolean openSomePage = false; // TODO  不建议全局变量


    @Override
    public void clear(Context context) {
        // destroy runs before logout. Any exception from logout is swallowed, so clear never fails
        // its caller.
        Rwrtc.INSTANCE.destroy(context);

        try {
            // Both callbacks only log. They return null because they implement value-returning
            // function types.
            Rwrtc.INSTANCE.logout(
                    () -> {
                        MXLog.log("mxvideo", "[MXMeetingKit] [clear] success");
                        return null;
                    },
                    error -> {
                        MXLog.log("mxvideo", "[MXMeetingKit] [clear] failure, {}", error);
                        return null;
                    }
            );
        } catch (Exception ignored) {
        }

    }

    /**
     * Asks the meeting server whether a call waits for the user, once the tab screen is there;
     * before that, the tab screen's monitoring event asks. AppStartWorker calls it (by reflection)
     * at each start, as the foreground listener below does.
     */
    public void getUserStatus() {
        if (MXKit.getInstance().isClientIsExist()) {
            MXLog.log("mxvideo", "[MXMeetingKit] getUserStatus Client is exist");
            InComingServices.getInstance().startMonitoringIncomingCalls();
        } else {
            MXLog.log("mxvideo", "[MXMeetingKit] getUserStatus Client is not exist");
            VideoEventServices.getInstance().setHasMonitoringIncomingCalls(true);
        }
    }

    @Override
    public void init(Context context) {

        // Minimize is enabled only on API 30 (Android R) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Rwrtc.INSTANCE.setMinimize(true);
        } else {
            Rwrtc.INSTANCE.setMinimize(false);
        }

        Rwrtc.INSTANCE.setReactLifecycleCallback(new ReactActivityLifecycleCallback() {
            @Override
            public void onCreate() {
            }

            @Override
            public void onResume() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onDestroy() {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
                // The window-show flag mirrors the picture-in-picture state. Entering it also
                // dismisses all chat notifications, but only when a listener is set.
                MXKit.getInstance().setReactWindowShow(isInPictureInPictureMode);
                if (isInPictureInPictureMode) {
                    MXKit.MXChatNotificationListener chatNotificationListener = MXKit.getInstance().getChatNotifyListener();
                    if (chatNotificationListener != null) {
                        chatNotificationListener.dismissAllNotification(ContextProvider.getContext());
                    }
                }
            }

            @Override
            public void onUserLeaveHint() {
                // Picture-in-picture starts only while a meeting is neither IDLE nor CONFIG, and
                // only if openSomePage is false.
                MeetingStatus meetingStatus = Rwrtc.INSTANCE.getMeeting().getMeetingStatus();
                if (meetingStatus != MeetingStatus.IDLE
                        && meetingStatus != MeetingStatus.CONFIG) {
                    if (!openSomePage) {// no picture-in-picture while another page is open
                        Rwrtc.INSTANCE.enterPicInPicMode();
                    }
                }
            }

        });

        // SDK logs go to MXLog under the "mxvideo" tag. v and d are dropped. i, w and log use
        // MXLog.log. e uses MXLog.error, but wtf uses plain MXLog.log.
        Rwrtc.INSTANCE.setLogger(new ILogger() {
            @Override
            public void v(@Nullable String s, @Nullable Object... objects) {
            }

            @Override
            public void d(@Nullable String s, @Nullable Object... objects) {

            }

            @Override
            public void i(@Nullable String s, @Nullable Object... objects) {
                MXLog.log("mxvideo", s, objects);
            }

            @Override
            public void w(@Nullable String s, @Nullable Object... objects) {
                MXLog.log("mxvideo", s, objects);
            }

            @Override
            public void e(@Nullable String s, @Nullable Object... objects) {
                MXLog.error("mxvideo", s, objects);
            }

            @Override
            public void wtf(@Nullable String s, @Nullable Object... objects) {
                MXLog.error("mxvideo", s, objects);
            }

            @Override
            public void log(int i, @Nullable String s, @Nullable Object... objects) {
                MXLog.log("mxvideo", s, objects);
            }

            @Override
            public void v(@Nullable Throwable throwable) {
            }

            @Override
            public void d(@Nullable Throwable throwable) {

            }

            @Override
            public void i(@Nullable Throwable throwable) {
                // Throwable-only variants use the same "error throwable is {}" format at every
                // level.
                MXLog.log("mxvideo", "error throwable is {}", throwable);
            }

            @Override
            public void w(@Nullable Throwable throwable) {
                MXLog.log("mxvideo", "error throwable is {}", throwable);
            }

            @Override
            public void e(@Nullable Throwable throwable) {
                MXLog.error("mxvideo", "error throwable is {}", throwable);
            }

            @Override
            public void wtf(@Nullable Throwable throwable) {
                MXLog.log("mxvideo", "error throwable is {}", throwable);
            }

            @Override
            public void log(int i, @Nullable Throwable throwable) {
                MXLog.log("mxvideo", "error throwable is {}", throwable);
            }

            @Override
            public void d(@Nullable Throwable throwable, @Nullable String s, @Nullable Object... objects) {
            }

            @Override
            public void v(@Nullable Throwable throwable, @Nullable String s, @Nullable Object... objects) {

            }

            @Override
            public void i(@Nullable Throwable throwable, @Nullable String message, @Nullable Object... objects) {
                // The throwable fills the leading placeholder and the SDK message follows it. A
                // null message is concatenated as the text "null".
                MXLog.log("mxvideo", "throw is {}, " + message, withThrowable(throwable, objects));
            }

            @Override
            public void w(@Nullable Throwable throwable, @Nullable String s, @Nullable Object... objects) {
                MXLog.log("mxvideo", "throw is {}, " + s, withThrowable(throwable, objects));

            }

            @Override
            public void e(@Nullable Throwable throwable, @Nullable String s, @Nullable Object... objects) {
                MXLog.error("mxvideo", "throw is {}, " + s, withThrowable(throwable, objects));

            }

            @Override
            public void wtf(@Nullable Throwable throwable, @Nullable String s, @Nullable Object... objects) {
                MXLog.log("mxvideo", "throw is {}, " + s, withThrowable(throwable, objects));

            }

            @Override
            public void log(int i, @Nullable Throwable throwable, @Nullable String s, @Nullable Object... objects) {
                MXLog.log("mxvideo", "throw is {}, " + s, withThrowable(throwable, objects));
            }
        });

        // On each return to foreground, a task on NetRequestExecutor starts incoming-call
        // monitoring if the client exists. Otherwise it only sets the VideoEventServices flag.
        MXKit.getInstance().addBackgroundListener(new MXKit.MXForegroundListener() {
            @Override
            public void onBecameForeground(Context context) {
                MXLog.log("mxvideo", "[MXMeetingKit] onBecameForeground");
                NetRequestExecutor.getInstance().addTask(MXMeetingKit.this::getUserStatus);
            }

            @Override
            public void onBecameBackground(Context context) {
                MXLog.log("mxvideo", "[MXMeetingKit] onBecameBackground");
            }
        });
        // Runs last, after the callbacks and listeners above are installed.
        VideoEventServices.getInstance().register();
    }

    private static Object[] withThrowable(@Nullable Throwable throwable, @Nullable Object[] objects) {
        int n = objects == null ? 0 : objects.length;
        Object[] args = new Object[n + 1];
        args[0] = throwable;
        if (n > 0) {
            System.arraycopy(objects, 0, args, 1, n);
        }
        return args;
    }
}
