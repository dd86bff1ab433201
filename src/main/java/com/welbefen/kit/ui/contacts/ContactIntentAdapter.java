/*
 * Routes a contact-picker request either to a launcher chosen through a host-registered
 * configuration adapter or to the kit's own screens. Each public start method first calls
 * handleConfigurationContact, which reads the ContactManager from MXUIEngine. If that returns
 * true, a configured screen is already running and the method stops. Otherwise it builds its own
 * Intent carrying the params under "mxkit_contact_params". A launcher already stored on the
 * manager takes priority over the adapter's mode-based choice, and handleIntentAction clears that
 * stored launcher on both its failure and success paths.
 */
package com.welbefen.kit.ui.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.contact.NewCircleActivity;
import com.welbefen.kit.internal.contact.NewCircleChoiceContactsActivity;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.utils.logutils.MXLog;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

import unnamed.ChatSettings;

public class ContactIntentAdapter {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ContactIntentAdapter adapter;

    /**
     * Turns a launcher string into an Intent. A web prefix opens MXWebActivity with the URL and
     * params. Any other string is loaded by reflection as a class name and used only when it is an
     * Activity subclass; in that branch the params are not put on the Intent.
     */
    private boolean handleIntentAction(String launcher, Activity activity, CordovaPlugin plugin, CordovaInterface cordova, ContactManager manager, int requestCode, ContactsParams contactsParams) {
        Intent i;
        Class<?> target = null;
        // The "http" prefix also matches "https" URLs.
        if(launcher.startsWith("http")||launcher.startsWith("launchApp://")){
           i = new Intent(activity, MXWebActivity.class);
            i.putExtra("MXKIT_WEB_LAUNCH_URL", launcher);
            i.putExtra("mxkit_contact_params", contactsParams);
        }else{
            try {
                // An empty launcher is never passed to Class.forName.
                if (!"".equals(launcher)) {
                    target = Class.forName(launcher);
                }
                if (target != null & Activity.class.isAssignableFrom(target)) {
                    i = new Intent(activity, target);
                } else {
                    //出现配置错误，目标加载地址不是activity类
                    i = null;
                }
            } catch (Exception e) {
                //出现配置错误，应用的自配置加载错误
                i = null;
                MXLog.e("mx_app_warning", e);
            }
        }
        // Clearing the stored launcher on failure too means the next request asks the adapter
        // again instead of reusing a launcher that could not be opened.
        if (i == null) {
            manager.setContactLauncher(null);
            return false;
        }
        // With both Cordova objects present, the result goes back to the plugin rather than to the
        // activity.
        if (cordova != null && plugin != null){
            cordova.startActivityForResult(plugin, i, requestCode);
        }else{
            activity.startActivityForResult(i, requestCode);
        }

        //发出请求后清除标志位
        manager.setContactLauncher(null);
        return true;
    }

    public static ContactIntentAdapter getInstance() {
        if (adapter == null) {
            adapter = new ContactIntentAdapter();
        }
        return adapter;
    }

    /**
     * Cordova variant: the fallback MXContactsActivity is started through cordova, so its result
     * reaches the plugin.
     */
    public void cordovaStartContactActivityForResult(CordovaPlugin plugin, Activity activity, CordovaInterface cordova, ContactsParams params, int requestCode) {
        boolean configured = handleConfigurationContact(activity, plugin,cordova,params, requestCode);
        if (configured) {
            return;
        }
        Intent i = new Intent(activity, MXContactsActivity.class);
        i.putExtra("mxkit_contact_params", params);
        cordova.startActivityForResult(plugin, i, requestCode);
    }

    /**
     * Returns true only when this method has started a screen itself. It returns false when there
     * is no listener or no adapter, or the configured launcher is no activity, so the caller then
     * opens its own screen.
     */
    public boolean handleConfigurationContact(Activity activity, CordovaPlugin plugin, CordovaInterface cordova, ContactsParams params, int requestCode) {
        ContactManager manager = MXUIEngine.getInstance().getContactManager();
        if (manager.getContactAdapterListener() == null) {
            return false;
        }
        ContactManager.ConfigurationContactListener configadapter = manager.getContactAdapterListener().getAdapter();

        String launcher = manager.getContactLauncher();

        // No stored launcher, so the adapter picks one by mode: 100 default, 101 multi, 102
        // single. Any other mode leaves launcher null and the method returns false. For example,
        // mode 101 returning an Activity class name starts that class and returns true.
        if (configadapter != null && launcher == null) {

            //通过adapter去获取对应的请求activity
            switch (params.getMode()) {
                case 100:
                    launcher = configadapter.getDefaultContactLauncher(params);
                    break;
                case 101:
                    launcher = configadapter.getMultiContactLauncher(params);
                    break;
                case 102:
                    launcher = configadapter.getSingleContactLauncher(params);
                    break;
                default:
                    break;
            }
            // A null or empty answer from the adapter returns false, so the caller opens the
            // built-in screen.
            if (!TextUtils.isEmpty(launcher)) {
                return handleIntentAction(launcher, activity, plugin, cordova, manager, requestCode, params);
            }
            return false;
        } else if (configadapter != null) {
            return handleIntentAction(launcher, activity, plugin, cordova, manager, requestCode, params);
        }
        return false;
    }


    /**
     * 打开嵌入式联系人界面
     *
     * @param context 上下文
     * @param params  联系人参数
     */
    public void startContactActivity(Context context, ContactsParams params) {
        // Skips the configuration check entirely and expects no result.
        Intent i = new Intent(context, MXContactsActivity.class);
        i.putExtra("mxkit_contact_params", params);
        context.startActivity(i);
    }

    /**
     * 打开嵌入式联系人界面
     *
     * @param activity    上下文
     * @param params      联系人参数
     * @param requestCode 请求码
     */
    public void startContactActivityForResult(Activity activity, ContactsParams params, int requestCode) {
        boolean configured = handleConfigurationContact(activity, params, requestCode);
        if (configured) {
            return;
        }
        ChatSettings.getInstance().show();
        Intent i = new Intent(activity, MXContactsActivity.class);
        i.putExtra("mxkit_contact_params", params);
        activity.startActivityForResult(i, requestCode);
    }

    /**
     * 打开圈子嵌入式联系人界面
     *
     * @param activity    上下文
     * @param params      联系人参数
     * @param requestCode 请求码
     */
    public void startContactActivityInCircleForResult(Activity activity, ContactsParams params, String groupName, int requestCode) {
        // Adds the group name as an extra only on this built-in fallback; a configured launcher
        // never receives it.
        boolean configured = handleConfigurationContact(activity, params, requestCode);
        if (configured) {
            return;
        }
        Intent i = new Intent(activity, NewCircleChoiceContactsActivity.class);
        i.putExtra("mxkit_contact_params", params);
        i.putExtra("group_name", groupName);
        activity.startActivityForResult(i, requestCode);
    }

    /**
     * 打开新的圈子
     *
     * @param activity    上下文
     * @param params      联系人参数
     * @param requestCode 请求码
     */
    public void startNewCircleActivityForResult(Activity activity, ContactsParams params, int requestCode) {
        boolean configured = handleConfigurationContact(activity, params, requestCode);
        if (configured) {
            return;
        }
        Intent i = new Intent(activity, NewCircleActivity.class);
        i.putExtra("mxkit_contact_params", params);
        activity.startActivityForResult(i, requestCode);
    }

    /**
     * 处理配置联系人
     *
     * @param activity    上下文
     * @param params      联系人参数
     * @param requestCode 请求码
     * @return 是否已由配置的联系人界面处理
     */
    public boolean handleConfigurationContact(Activity activity, ContactsParams params, int requestCode) {
        // Null plugin and cordova make handleIntentAction start the screen with
        // activity.startActivityForResult.
        return handleConfigurationContact(activity, null,null,params, requestCode);
    }
}
