/*
 * Lists the store apps that the current identity has not installed, lets the user tick some, and
 * installs them in one server request. onCreate builds the views, then loadData fetches the list,
 * and prepareViewData binds it to an AppsAddAdapter. The adapter's checkbox clicks come back
 * through OnCheckBoxClickListener to show or hide the confirm button. Confirm runs addApps, which
 * queues records into allNeedUpdateDBApps and posts the comma-joined ids. The success response is
 * parsed into app and ocu records, the queue is written to the database in one batch, and the main
 * screen opens. Tapping a row opens AppDetailActivity instead, and its OK result closes this
 * screen with RESULT_OK.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarButton;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import unnamed.ConversationManager;

public class AppsAddActivity extends BaseActivity {

    private ListView listView = null;

    private ImageButton leftbutton = null;

    private TextView system_titleName = null;

    private ImageView nodata = null;

    private ProgressBar loading = null;

    private UserAccount currentUserInfo = null;

    /**
     * Rows shown in the list. The adapter holds this same list object and row clicks index into
     * it, so it is refilled in place with clear and addAll rather than replaced.
     */
    List<AppInfo> apps = new ArrayList<AppInfo>();

    private AppsAddAdapter adapter = null;

    private AppCenterService appCenterService = null;

    /**
     * Result sent when leaving by the title back button or the back key. It starts at 0, which is
     * RESULT_CANCELED, and becomes RESULT_OK only in sendSuccessIntent.
     */
    private int resultCode = 0;

    private OnCheckBoxClickListener listener;

    private MXThemeTitleBarButton rightButton;

    /**
     * Request code for AppDetailActivity; onActivityResult acts only on this code.
     */
    private static final int REQUEST_LOAD_PUBLIC_INFO = 1003;
    /**
     * Records to batch-write after a successful add. addApps fills it first with the selected
     * type-0 apps, then handleAppsObject adds server records, each replacing any queued record
     * with the same app_id.
     */
    private List<AppInfo> allNeedUpdateDBApps = new ArrayList<>();

    /**
     * Builds the id string and the database queue, then posts the add request. Ids are joined with
     * a trailing comma, so selecting A and B sends "A,B,". The queue is cleared first so a
     * repeated confirm carries nothing over from an earlier attempt.
     */
    private void addApps(List<AppInfo> selectedApps) {
        WBViewCallBack addCallBack;
        allNeedUpdateDBApps.clear();
        StringBuffer sb = new StringBuffer();
        for (AppInfo app : selectedApps) {
            sb.append(app.getApp_id());
            sb.append(",");
            if (app.getType() == 0) {// 类型为0的应用需要合并已有的子应用后写入数据库
                // For type 0, the child app ids already stored for this app are appended to the
                // selected app's list, skipping ids it already holds: stored [x,y] and selected
                // [y,z] give [y,z,x].
                AppInfo oldInfo = ConversationManager.getInstance(this).getAppInfo3(app.getCurrent_user_id(), app.getApp_id());
                // The app is queued whether or not a stored record exists; only the merge depends
                // on it.
                if(oldInfo != null){
                    List<String> apps = oldInfo.getApps();
                    if(apps != null && !apps.isEmpty()){
                        for(String appId : apps){
                            if(!app.getApps().contains(appId)){
                                app.getApps().add(appId);
                            }
                        }
                    }
                    allNeedUpdateDBApps.add(app);
                } else {
                    allNeedUpdateDBApps.add(app);
                }
            }
        }

        // Only success does extra work here; failure is left to the base callback's handling.
        addCallBack = new WBViewCallBack(AppsAddActivity.this) {

            @Override
            public void success(Object result) {
                super.success(result);
                parseAddResponseObj(result);
            }

            @Override
            public void failure(MXError error) {
                super.failure(error);
            }
        };
        String appid = sb.toString();
        MXLog.log("apps","AppsAddActivity AddApp app_id: "+appid);
        // currentUserInfo is set in loadData. The confirm button does nothing until an adapter
        // exists, and an adapter exists only after loading has succeeded.
        appCenterService.AddApp(appid, currentUserInfo.getCurrentIdentity().getId(), addCallBack);
    }

    /**
     * Handles the add response, which may be one JSON object or an array of them, each possibly
     * holding an app part and an ocu part. It stops without writing the queue or leaving the
     * screen when no current identity is cached. Any other result type still writes the queue and
     * switches screens without parsing anything.
     */
    private void parseAddResponseObj(Object obj) {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if(currentUser == null || currentUser.getCurrentIdentity() == null){
            return;
        }
        int currentUserId  = currentUser.getCurrentIdentity().getId();
        if (obj instanceof JSONObject) {
            JSONObject objectResult = (JSONObject) obj;
            handleAppsObject(objectResult, currentUserId);
            handleOcuObject(objectResult, currentUserId, AppsAddActivity.this);
        } else if (obj instanceof JSONArray) {
            JSONArray objectResults = (JSONArray) obj;
            for (int i = 0; i < objectResults.size(); i++) {
                JSONObject object = objectResults.getJSONObject(i);
                handleAppsObject(object, currentUserId);
                handleOcuObject(object, currentUserId, AppsAddActivity.this);
            }
        }

        // Runs after every response entry has been merged, so the database gets a single batch.
        AppCenterController.getInstance().updateAppList(AppsAddActivity.this, allNeedUpdateDBApps);//批量更新数据库

        MXKit.getInstance().switchToMainScreen(AppsAddActivity.this);
    }

    /**
     * Turns the response's "app" object into an AppInfo owned by the current identity and queues
     * it. Entries with a negative status or no "app" object are skipped.
     */
    private void handleAppsObject(JSONObject objectResult, int currentUserId) {
        if (objectResult.getIntValue("status") >= 0) {
            JSONObject appsObject = ((JSONObject) objectResult.get("app"));
            if (appsObject != null) {
                AppInfo app = new AppInfo();
                app.setDescription(appsObject.getString("description"));
                app.setApp_id(appsObject.getString("app_id"));
                app.setType(appsObject.getIntValue("type"));
                app.setOid(appsObject.getIntValue("id"));
                app.setAvatar_url(appsObject.getString("avatar_url"));
                app.setName(appsObject.getString("name"));
                app.setNetwork_id(appsObject.getIntValue("network_id"));
                app.setAndroid_launcher(appsObject.getString("android_launcher"));
                app.setIs_default_install(appsObject.getBooleanValue("is_default_install"));
                app.setPackage_name(appsObject.getString("package_name"));
                app.setUpgrade_info_url(appsObject.getString("upgrade_info_url"));
                app.setUrl(appsObject.getString("url"));
                app.setVersion(appsObject.getString("version"));
                app.setVersion_code(appsObject.getIntValue("version_code"));
                app.setShow_in_flipper(appsObject.getIntValue("show_in_flipper"));
                app.setFlipper_avatar_url(appsObject.getString("flipper_avatar_url"));
                app.setApp_order(appsObject.getIntValue("display_order"));
                // auth_enable is read as a nullable Boolean so that a missing value becomes false.
                app.setAuth_enable(appsObject.getBoolean("auth_enable") != null
                        ? appsObject.getBoolean("auth_enable").booleanValue() : false);
                app.setCurrent_user_id(currentUserId);
                JSONArray categories = appsObject.getJSONArray("categories");
                List<String> cates = new ArrayList<String>();
                if (categories != null) {
                    for (int i = 0; i < categories.size(); i++) {
                        cates.add(categories.getString(i));
                    }
                }
                app.setCategories(cates);
                app.setMax_version_fingerprint(appsObject.getString("max_version_fingerprint"));
                // The size arrives as a string. An empty value leaves the size unset; a
                // non-numeric one also leaves it unset and is only logged.
                String maxVersionSizeString = appsObject.getString("max_version_size");
                if (!TextUtils.isEmpty(maxVersionSizeString)) {
                    try {
                        app.setMax_version_size(Long.parseLong(maxVersionSizeString));
                    } catch (Exception e) {
                        MXLog.e("mx_app_warning", e);
                    }
                }

                // A record with the same app_id is removed and the new one goes to the end, so
                // queue [A,B] plus server A gives [B,A].
                int containIndex = containApp(allNeedUpdateDBApps, app);
                if (containIndex == -1) {
                    allNeedUpdateDBApps.add(app);
                } else {
                    allNeedUpdateDBApps.remove(containIndex);
                    allNeedUpdateDBApps.add(app);
                }

                // Any app-add listener registered on the app center manager is told about each
                // parsed app before the batch write.
                AppCenterManager.OnAppAddListener appAddListener = MXUIEngine.getInstance()
                        .getAppCenterManager().getOnAppAddListener();
                if (appAddListener != null) {
                    appAddListener.onAdd(app);
                }
            }
        }
    }

    /**
     * Builds the public-account owner from the response's "ocu" object and saves it; nothing
     * happens when that object is absent.
     */
    private void handleOcuObject(JSONObject objectResult, int currentUserId, Context ctx) {
        JSONObject object = (JSONObject) objectResult.get("ocu");
        if (object == null) {
            return;
        }
        ConversationOCUOwner ocuOwner = new ConversationOCUOwner();
        ocuOwner.setRole_code(3);
        ocuOwner.setPublic_person_id(object.getIntValue("id"));
        ocuOwner.setAvatar_url(object.getString("avatar_url"));
        ocuOwner.setPerson_name(object.getString("name"));

        int ocuSysType = object.getIntValue("sys_type");
        ocuOwner.setSys_type(ocuSysType);
        ocuOwner.setCurrent_user_id(currentUserId);

        // ocu_info is optional. When present, its id and type are copied onto the owner, and the
        // info is stored through both cache methods for the current identity.
        JSONObject ocu_info = object.getJSONObject("ocu_info");
        if (ocu_info != null) {
            ConversationOcuInfo conversationOcuInfo = new ConversationOcuInfo();
            conversationOcuInfo.construct(ocu_info);
            conversationOcuInfo.setOcuUserID(ocuOwner.getPublic_person_id());
            conversationOcuInfo.setOcu_sys_type(ocuOwner.getSys_type());
            ocuOwner.setOcuID(String.valueOf(conversationOcuInfo.getId()));
            ocuOwner.setOcuType(String.valueOf(conversationOcuInfo.getOcu_type()));
            MXCacheManager.getInstance().cacheOcu(conversationOcuInfo, currentUserId);
            MXCacheManager.getInstance().cacheOcuinfo(conversationOcuInfo, currentUserId);
        }
        // The owner is saved even without ocu_info, and in that case this method never sets its
        // ocuID or ocuType.
        ConversationManager.getInstance(ctx).saveOcuOwner(ocuOwner);
    }

    /**
     * Linear search by app_id that returns the first matching index or -1. TextUtils.equals treats
     * two null ids as equal.
     */
    private int containApp(List<AppInfo> apps, AppInfo app) {
        for (int i = 0; i < apps.size(); i++) {
            if (TextUtils.equals(apps.get(i).getApp_id(), app.getApp_id())) {
                return i;
            }
        }

        return -1;

    }

    /**
     * Opens the detail screen for one app, passing the app as an extra; the outcome comes back
     * through onActivityResult.
     */
    private void enterAddPersonDetail(AppInfo appInfo) {
        Intent intent = new Intent(AppsAddActivity.this, AppDetailActivity.class);
        intent.putExtra("INTENT_APPSTORE_APP", appInfo);
        startActivityForResult(intent, REQUEST_LOAD_PUBLIC_INFO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or other non-OK result from any child screen leaves this screen open.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_LOAD_PUBLIC_INFO:
                sendSuccessIntent();
                break;
            default:
                break;
        }
    }

    /**
     * Inflates the layout and wires the title bar. It must run before refreshAddBtn or anything
     * else that touches these views.
     */
    private void initView() {
        setContentView(R.layout.mx_contact_search_star);
        nodata = (ImageView) findViewById(R.id.nodata);
        loading = (ProgressBar) findViewById(R.id.firstloading);
        listView = (ListView) findViewById(R.id.contact_list);
        leftbutton = (ImageButton) findViewById(R.id.title_left_button);
        rightButton = (MXThemeTitleBarButton) findViewById(R.id.title_right_save_button);
        leftbutton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.mx_app_add_confirm);
        leftbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reports resultCode, which is still RESULT_CANCELED unless sendSuccessIntent ran.
                setResult(resultCode);
                finish();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The adapter exists only after a successful load, so a tap before that does
                // nothing.
                if (adapter == null) {
                    return;
                }
                List<AppInfo> addedApps = adapter.getSelectedApps();
                addApps(addedApps);
            }
        });
        system_titleName = (TextView) findViewById(R.id.title_name);
        system_titleName.setText(R.string.mx_str_tittle_add_app);
        // The confirm button starts hidden because nothing is selected yet.
        refreshAddBtn(true);
        // The adapter passes true when the selection becomes empty and false otherwise.
        // prepareViewData hands this listener to each new adapter.
        listener = new OnCheckBoxClickListener() {

            @Override
            public void onCheckBoxClick(boolean value) {
                refreshAddBtn(value);
            }
        };
    }

    /**
     * true means nothing is selected, so the button is greyed out and hidden; false makes it white
     * and visible.
     */
    private void refreshAddBtn(boolean value) {
        if (value) {
            rightButton.setTextColor(getResources().getColor(R.color.mx_app_add_confirm_disable));
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setTextColor(getResources().getColor(R.color.mx_white));
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    public interface OnCheckBoxClickListener {

        void onCheckBoxClick(boolean value);
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        initView();
        appCenterService = new AppCenterService();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long l) {
                // The position indexes apps, the same list the adapter displays.
                enterAddPersonDetail(apps.get(position));
            }
        });
        loadData();
    }

    /**
     * Fetches the apps not yet installed for the current identity. A null result or an empty list
     * shows the no-data image. A failure shows the error message in a toast and hides the spinner.
     */
    private void loadData() {
        // The list is cleared here before the request and cleared again on success.
        apps.clear();
        currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
        WBViewCallBack callBack = new WBViewCallBack(AppsAddActivity.this) {

            @Override
            public void success(Object result) {
                loading.setVisibility(View.GONE);
                if (result == null) {
                    nodata.setVisibility(View.VISIBLE);
                    return;
                }
                // The controller's result is cast to an ArrayList of AppInfo; a result of any
                // other type fails this cast.
                @SuppressWarnings("unchecked")
                ArrayList<AppInfo> recentContacts = (ArrayList<AppInfo>) result;
                apps.clear();
                apps.addAll(recentContacts);
                if (apps.isEmpty()) {
                    nodata.setVisibility(View.VISIBLE);
                } else {
                    nodata.setVisibility(View.GONE);
                }
                prepareViewData();
            }

            @Override
            public void failure(MXError error) {
                // Appending an empty string turns a null message into the text "null".
                WBSysUtils.toast(context, error.getMessage() + "", Toast.LENGTH_SHORT);
                loading.setVisibility(View.GONE);
            }
        };

        AppCenterController.getInstance()
                .loadAppsFromServer(MXInterface.APPSTORE_APPS_NOT_INSTALLED, currentUserInfo.getCurrentIdentity().getId(), -1,
                        callBack);
    }

    /**
     * A fresh adapter is built on every load. It shares the apps list and starts with an empty
     * selection.
     */
    private void prepareViewData() {
        adapter = new AppsAddAdapter(AppsAddActivity.this, apps);
        adapter.setListener(listener);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key finishes with the stored resultCode and consumes the event; other keys
            // get the default handling.
            case KeyEvent.KEYCODE_BACK:
                setResult(resultCode);
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stores RESULT_OK in resultCode as well as setting it as the result, then closes the screen.
     */
    public void sendSuccessIntent() {
        resultCode = RESULT_OK;
        setResult(RESULT_OK);
        finish();
    }
}
