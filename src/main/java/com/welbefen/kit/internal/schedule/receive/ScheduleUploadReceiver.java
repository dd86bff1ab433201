/*
 * Keeps ScheduleUploadService in step with the login state on each broadcast. With no cached user
 * or identity, a running service is stopped. Otherwise the service is started when
 * WBSysUtils.isScheduleUpload allows it and it is not already running.
 */
package com.welbefen.kit.internal.schedule.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.schedule.service.ScheduleUploadService;

import unnamed.PushUtil;

public class ScheduleUploadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read first so that neither branch starts or stops the service redundantly.
        boolean isPushServiceRunning = PushUtil.isServiceRunning( context,
                ScheduleUploadService.class);

        UserAccount zAccount = MXCacheManager.getInstance().getCurrentUser();
        if (zAccount == null || zAccount.getCurrentIdentity() == null) {

            if (isPushServiceRunning) {
                ScheduleUploadService.stopUploadService(context.getApplicationContext());
            }
            return;
        }

        // A running service is left alone here even when isScheduleUpload is false; only the
        // missing-user branch stops it.
        if (WBSysUtils.isScheduleUpload( context) && !isPushServiceRunning) {
             ScheduleUploadService.startUploadService(context.getApplicationContext());
        }
    }

}
