/*
 * Restarts step counting after a broadcast when the current user's health app is marked as
 * installed. It builds a per-user preference key, reads the flag from PreferenceStore2, and asks
 * PushUtil whether SensorService is running. It calls MXHealth's startSensorService only when the
 * service is not running, and every branch logs the outcome.
 */
package com.welbefen.kit.health.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.health.MXHealth;
import com.welbefen.kit.health.service.SensorService;
import com.welbefen.kit.utils.logutils.MXLog;

import java.text.SimpleDateFormat;

import unnamed.DateFormatter;
import unnamed.PreferenceStore2;
import unnamed.PushUtil;

/**
 *  判断当前用户是否安装了健步走应用，
 *  如果已安装且计步服务未运行，则重新开启计步服务
 */

public class SensorReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MXCurrentUser mxCurrentUser= MXAPI.getInstance(context).currentUser();
        // With no signed-in user the id stays 0, so the key becomes "health_install0".
        int currentUserID=0;
        if (mxCurrentUser!=null){
             currentUserID= mxCurrentUser.getId();

        }
        MXLog.log("pedometer", "[SR] [onReceive]  action {}", intent.getAction()+"=====currentUserID======="+currentUserID);

        // SensorService.checkAppInstall reads this same key, so both agree on whether the app
        // counts as installed.
        String key="health_install"+currentUserID;
        boolean isInstall=  new PreferenceStore2(context).getBoolean(key,false);

        if(isInstall){
            boolean isServrunning=  PushUtil.isServiceRunning(context,SensorService.class);

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
          String time=  DateFormatter.formatNow(df);

            if(!isServrunning){
                MXLog.log("pedometer","time:===="+time+"========SensorService is death");

                MXHealth.getInstance().startSensorService(context);

            }else {
                MXLog.log("pedometer","time:===="+time+"========SensorService is living");

            }
        }else {
            MXLog.log("pedometer", "===[SR]==[onReceive]=====running_man is unInstall====================");
        }



    }
}
