/*
 * Shows one app store entry from the launching intent and installs it. An entry of type 0 acts as
 * a category: its child apps are loaded from the service, and each visible child gets a row whose
 * add or delete button reflects whether the local database already holds it. Any other type
 * installs just that app. The bottom button sends every id in toBeAddAppIds in one AddApp call,
 * saves list or appInfo to ChatDatabase, notifies add and install listeners, and caches any
 * returned ocu data. Row buttons add or delete single apps and keep toBeAddAppIds and the row
 * buttons in step.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.widget.MXButton;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ChatDatabase;

public class AppDetailActivity extends BaseActivity {
    /**
     * Extra key for the Serializable AppInfo to show; onCreate calls appInfo.getType() with no
     * null check, so this extra must be present.
     */
    public static final String INTENT_APPSTORE_APP = "INTENT_APPSTORE_APP";
    /**
     * Extra key for a parent category AppInfo; when set, the parent joins list and its
     * bundled_install flag can hide the install button.
     */
    public static final String INTENT_APPSTORE_CATEGORY_APP = "INTENT_APPSTORE_CATEGORY_APP";

    private ImageButton titleLeftButton = null;
    private TextView titleName = null;

    /**
     * Handed to setResult by finishWithAnim; stays 0 (RESULT_CANCELED) unless sendSuccessIntent
     * sets RESULT_OK.
     */
    private int resultCode = 0;
    private AppCenterService appCenterService = null;
    private UserAccount currentUserInfo = null;
    /**
     * Ids not yet installed, sent comma-joined by the install button; filled by initScreen for a
     * single app or by fillToBeAddApps for rows missing from the database, then changed by the row
     * add and delete callbacks.
     */
    private List<String> toBeAddAppIds = new ArrayList<String>();
    /**
     * Apps saved together by the install button when more than one is present: the parent category
     * if given, the visible children of a category, then the category itself.
     */
    private ArrayList<AppInfo> list = new ArrayList<AppInfo>();
    /**
     * Row views keyed by app_id, so add and delete callbacks can flip that row's buttons once the
     * request returns.
     */
    private HashMap<String, View> toBeAddedViewsMap = new HashMap<String, View>();

    private ImageView avatar;
    private TextView app_name;
    private TextView function;
    private RelativeLayout toBeAdd_parent;
    private TextView toBeAdd_label;
    private LinearLayout toBeAdd_layoout;
    private ProgressBar firstloading;

    private AppInfo appInfo;
    /**
     * Copied from appInfo in onCreate; 0 selects the category path in initScreen, any other value
     * the single-app path.
     */
    private int type;
    /**
     * Taken from the parent category; true hides the install button in initView.
     */
    private boolean bundled_install;

    /**
     * Sets resultCode before finishing so the caller gets it in onActivityResult; the title back
     * button, the back key and sendSuccessIntent all finish this way.
     */
    public void finishWithAnim() {
        setResult(resultCode);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // appInfo and the parent must be read before initView, which reads appInfo's type and
        // bundled_install to set up the install button; initScreen then needs the views that
        // initView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_activity_app_detail);
        appCenterService = new AppCenterService();
        Intent intent = getIntent();
        //Application info
        appInfo = (AppInfo) intent.getSerializableExtra(INTENT_APPSTORE_APP);

        currentUserInfo = MXCacheManager.getInstance().getCurrentUser();

        //When opened from a category, the category app is passed along and installed too
        AppInfo parent = (AppInfo) intent.getSerializableExtra(INTENT_APPSTORE_CATEGORY_APP);

        if (parent != null) {
            bundled_install = parent.isBundled_install();
            list.add(parent);
        }

        type = appInfo.getType();

        initView();
        initScreen();
    }

    private void initScreen() {

        titleName.setText(appInfo.getName());
        app_name.setText(appInfo.getName());
        ImageLoader.getInstance().displayImage(appInfo.getAvatar_url(), avatar, MXKit.getInstance().getAvatarDisplayImageOptions());
        function.setText(appInfo.getDescription());

        // Category: show the spinner and load child apps for the current identity and this
        // category's oid; the rows are built in the callback.
        if (type == 0) {
            firstloading.setVisibility(View.VISIBLE);
            WBViewCallBack cb = new WBViewCallBack(this) {

                @Override
                public void failure(MXError error) {
                    super.failure(error);
                    firstloading.setVisibility(View.GONE);
                }

                @Override
                public void success(Object rsp) {
                    super.success(rsp);
                    firstloading.setVisibility(View.GONE);

                    // A null response hides the pending-apps section; otherwise it is cast to
                    // ArrayList<AppInfo>.
                    if (rsp == null) {
                        toBeAdd_parent.setVisibility(View.GONE);
                    } else {
                        toBeAdd_parent.setVisibility(View.VISIBLE);
                        ArrayList<AppInfo> data = (ArrayList<AppInfo>) rsp;
                        // Visible children join list so the install button saves them; hidden ones
                        // are skipped here and again when rows are built.
                        for (AppInfo item : data) {
                            if (!item.isHidden()) {
                                list.add(item);
                            }
                        }
                        fillToBeAddApps(data);
                    }

                }


            };

            appCenterService.loadCategoryApps(this, MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId(), appInfo.getOid(), cb);

        } else {
            // Single app: it is the only entry to save and the only pending id, and the pending
            // section stays hidden.
            list.add(appInfo);
            toBeAddAppIds.add(appInfo.getApp_id());
            toBeAdd_parent.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one row per non-hidden app. It ends by storing the visible children's oids on appInfo
     * through setApps and appending appInfo to list. With no current user or identity it returns
     * before building rows, so neither setApps nor the append happens.
     */
    private void fillToBeAddApps(final ArrayList<AppInfo> apps) {
        // Clears earlier rows so a repeated call does not stack duplicates.
        toBeAdd_layoout.removeAllViews();

        final ArrayList<String> app_ids = new ArrayList<String>();

        UserAccount user = MXCacheManager.getInstance().getCurrentUser();

        if (user == null || user.getCurrentIdentity() == null) {
            return;
        }


        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).isHidden()) {
                continue;
            }
            // The oid, not app_id, goes into the ids later handed to appInfo.setApps.
            app_ids.add(String.valueOf(apps.get(i).getOid()));

            View to_be_add_app_item = View.inflate(this, R.layout.mx_to_be_add_item, null);
            ImageView avatar = (ImageView) to_be_add_app_item.findViewById(R.id.avatar);
            TextView app_name = (TextView) to_be_add_app_item.findViewById(R.id.app_name);
            TextView app_size = (TextView) to_be_add_app_item.findViewById(R.id.app_size);
            View divider = to_be_add_app_item.findViewById(R.id.mx_to_be_add_app_item_divider);
            ImageLoader.getInstance().displayImage(apps.get(i).getAvatar_url(), avatar, MXKit.getInstance().getAvatarDisplayImageOptions());
            app_name.setText(apps.get(i).getName());
            // The row's AppInfo travels on its tag and is read back in the click listener, so the
            // listener does not capture the loop index.
            to_be_add_app_item.setTag(apps.get(i));

            MXButton addButton = (MXButton) to_be_add_app_item.findViewById(R.id.mx_btn_app_add);
            MXButton deleteButton = (MXButton) to_be_add_app_item.findViewById(R.id.mx_btn_app_delete);

            // A stored record for the current identity means the app is installed: show delete.
            // Otherwise show add and queue its id for the install button.
            AppInfo installedApp = ChatDatabase.getInstance(this).getAppInfo3(user.getCurrentIdentity().getId(), apps.get(i).getApp_id());

            if (installedApp != null) {
                deleteButton.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.GONE);
            } else {
                toBeAddAppIds.add(apps.get(i).getApp_id());
                deleteButton.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);
            }

            to_be_add_app_item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //Go to the app to be added details
                    AppInfo appInfo = (AppInfo) v.getTag();
                    // Opens a nested detail screen for the child, passing this category as its
                    // parent, so the child screen inherits the category's bundled_install and
                    // carries the category in its own list.
                    Intent nextIntent = new Intent(AppDetailActivity.this, AppDetailActivity.class);
                    nextIntent.putExtra(AppDetailActivity.INTENT_APPSTORE_APP, appInfo);
                    nextIntent.putExtra(AppDetailActivity.INTENT_APPSTORE_CATEGORY_APP, AppDetailActivity.this.appInfo);
                    startActivityForResult(nextIntent, 1003);
                }
            });

            addButton.setTag(apps.get(i));
            deleteButton.setTag(apps.get(i));


            addButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //Add new app information after the add operation
                    firstloading.setVisibility(View.VISIBLE);
                    // Same tag-based lookup as the row click; the final local lets the async
                    // callback use the app.
                    final AppInfo app = (AppInfo) v.getTag();

                    WBViewCallBack cb = new WBViewCallBack(AppDetailActivity.this) {

                        @Override
                        public void failure(MXError error) {
                            firstloading.setVisibility(View.GONE);
                        }

                        @Override
                        public void success(Object rsp) {
                            firstloading.setVisibility(View.GONE);
                            UserAccount user = MXCacheManager.getInstance().getCurrentUser();
                            if (user == null || user.getCurrentIdentity() == null) {
                                return;
                            }
                            int currentUser = user.getCurrentIdentity().getId();
                            // Saves the added app, then the category too if the database has no
                            // record of it for this identity, so the child's category is stored
                            // locally.
                            ChatDatabase.getInstance(this.mContext).saveApp(app);

                            //Save the category app too if it is not stored yet
                            AppInfo bundleInfo = ChatDatabase.getInstance(AppDetailActivity.this).getAppInfo3(user.getCurrentIdentity().getId(), appInfo.getApp_id());
                            if (bundleInfo == null) {
                                ChatDatabase.getInstance(this.mContext).saveApp(appInfo);
                            }

                            // Notifies the manager's single add listener first, then every
                            // registered install listener, skipping null entries.
                            AppCenterManager.OnAppAddListener onAppAddListener = MXUIEngine.getInstance().getAppCenterManager().getOnAppAddListener();
                            if (onAppAddListener != null) {
                                onAppAddListener.onAdd(app);
                            }
                            List<AppCenterController.OnAppInstallListener> listeners = AppCenterController.getInstance().getInstallListenerList();
                            for (AppCenterController.OnAppInstallListener listener : listeners) {
                                if (listener != null) {
                                    listener.onInstall(app);
                                }
                            }

                            // The response may be one JSON object or an array of them; each goes
                            // to handleOcuObject, and any other type is ignored.
                            if (rsp instanceof JSONObject) {
                                JSONObject tmp = (JSONObject) rsp;
                                handleOcuObject(tmp, currentUser, this.mContext);
                            } else if (rsp instanceof JSONArray) {
                                JSONArray data = (JSONArray) rsp;
                                for (int i = 0; i < data.size(); i++) {
                                    JSONObject tmp = data.getJSONObject(i);
                                    handleOcuObject(tmp, currentUser, this.mContext);
                                }
                            }

                            // The row is found through the map when the response arrives; if it is
                            // absent, only toBeAddAppIds changes.
                            View tobeAddView = toBeAddedViewsMap.get(app.getApp_id());
                            MXButton addButton, deleteButton;
                            if (tobeAddView != null) {
                                addButton = (MXButton) tobeAddView.findViewById(R.id.mx_btn_app_add);
                                deleteButton = (MXButton) tobeAddView.findViewById(R.id.mx_btn_app_delete);
                                deleteButton.setVisibility(View.VISIBLE);
                                addButton.setVisibility(View.GONE);
                            }
                            // Dropping the id keeps a later install-all call from sending an app
                            // that is already added; remove(Object) takes out the first match.
                            toBeAddAppIds.remove(app.getApp_id());
                        }


                    };

                    currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
                    String app_id = app.getApp_id();
                    MXLog.log("apps", "AppDetailActivity AddApp (single) app_id: " + app_id);
                    appCenterService.AddApp(app_id, currentUserInfo.getCurrentIdentity().getId(), cb);

                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    final AppInfo app = (AppInfo) v.getTag();

                    firstloading.setVisibility(View.VISIBLE);

                    // Deletes by app_id; the callback then zeroes the unread count, removes the
                    // common-app record for the current identity, and uninstalls through the
                    // manager before updating the row.
                    appCenterService.deleteApp(app.getApp_id(), new WBViewCallBack(AppDetailActivity.this) {

                        @Override
                        public void failure(MXError error) {
                            firstloading.setVisibility(View.GONE);
                            super.failure(error);
                        }

                        @Override
                        public void success(Object rsp) {
                            firstloading.setVisibility(View.GONE);
                            MXUIEngine.getInstance().getAppCenterManager().setAppUnreadCount(AppDetailActivity.this, app.getApp_id(), 0);
                            ChatDatabase.getInstance(this.mContext).removeCommonApp(app.getApp_id(), currentUserInfo.getCurrentIdentity().getId());
                            if (app != null) {
                                MXUIEngine.getInstance().getAppCenterManager().unInstallApp(AppDetailActivity.this, app);
                            }

                            MXButton addButton, deleteButton;
                            View tobeAddView = toBeAddedViewsMap.get(app.getApp_id());
                            if (tobeAddView != null) {
                                addButton = (MXButton) tobeAddView.findViewById(R.id.mx_btn_app_add);
                                deleteButton = (MXButton) tobeAddView.findViewById(R.id.mx_btn_app_delete);
                                deleteButton.setVisibility(View.GONE);
                                addButton.setVisibility(View.VISIBLE);
                            }
                            // Re-queues the id so the install button includes the app again.
                            toBeAddAppIds.add(app.getApp_id());
                        }

                    });

                }
            });

            // The divider is hidden only on the last visible row.
            if (isLastVisible(apps, i)) {
                divider.setVisibility(View.GONE);
            }
            toBeAdd_layoout.addView(to_be_add_app_item);
            toBeAddedViewsMap.put(apps.get(i).getApp_id(), to_be_add_app_item);
        }

        // Records the visible children's oids on the category, for example visible children with
        // oids 7 and 9 give ["7", "9"].
        appInfo.setApps(app_ids);

        // Appended last, so list holds the parent if given, then the visible children, then this
        // category.
        list.add(appInfo);
    }

    /**
     * Scans forward from index + 1 and returns true when every later entry is hidden or none
     * remain. Example: hidden flags [false, true, false, true] give true for index 2, and false
     * for index 0 because entry 2 is visible.
     */
    private boolean isLastVisible(List<AppInfo> apps, int index) {
        for (int j = index + 1; j < apps.size(); j++) {
            if (!apps.get(j).isHidden()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the nested "ocu" object and returns without saving when it is missing. Otherwise it
     * builds an owner record with role code 3 from the ocu fields, enriches it from "ocu_info"
     * when present, and always saves the owner to ChatDatabase.
     */
    private void handleOcuObject(JSONObject tmp, int currentUser, Context context) {
        JSONObject ocu = (JSONObject) tmp.get("ocu");
        if (ocu == null) {
            return;
        }
        ConversationOCUOwner ocuOwner = new ConversationOCUOwner();
        ocuOwner.setRole_code(3);
        ocuOwner.setPublic_person_id(ocu.getIntValue("id"));
        ocuOwner.setAvatar_url(ocu.getString("avatar_url"));
        ocuOwner.setPerson_name(ocu.getString("name"));
        ocuOwner.setSys_type(ocu.getIntValue("sys_type"));
        ocuOwner.setCurrent_user_id(currentUser);
        JSONObject ocu_info = ocu.getJSONObject("ocu_info");
        if (ocu_info != null) {
            ConversationOcuInfo ocuInfo = new ConversationOcuInfo();
            ocuInfo.construct(ocu_info);
            // Ids flow both ways: the info gets the owner's public person id and sys_type, and the
            // owner gets the info's id and ocu type as strings.
            ocuInfo.setOcuUserID(ocuOwner.getPublic_person_id());
            ocuInfo.setOcu_sys_type(ocuOwner.getSys_type());
            ocuOwner.setOcuID(String.valueOf(ocuInfo.getId()));
            ocuOwner.setOcuType(String.valueOf(ocuInfo.getOcu_type()));
            // The same info is cached through both cacheOcu and cacheOcuinfo under the current
            // user id.
            MXCacheManager.getInstance().cacheOcu(ocuInfo, currentUser);
            MXCacheManager.getInstance().cacheOcuinfo(ocuInfo, currentUser);

        }
        ChatDatabase.getInstance(context).saveOcuOwner(ocuOwner);
    }

    private void initView() {
        titleName = (TextView) findViewById(R.id.title_name);
        app_name = (TextView) findViewById(R.id.app_name);
        titleLeftButton = (ImageButton) findViewById(R.id.title_left_button);
        avatar = (ImageView) findViewById(R.id.avatar);
        function = (TextView) findViewById(R.id.function);

        titleLeftButton.setVisibility(View.VISIBLE);
        titleLeftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithAnim();
            }
        });

        toBeAdd_parent = (RelativeLayout) findViewById(R.id.toBeAdd_parent);
        toBeAdd_label = (TextView) findViewById(R.id.toBeAdd_label);
        toBeAdd_layoout = (LinearLayout) findViewById(R.id.toBeAdd_layoout);

        firstloading = (ProgressBar) findViewById(R.id.firstloading);

        Button operation_btn = (Button) findViewById(R.id.operation_btn);
        // Categories get the "install all" label and single apps the plain install label; a
        // bundled parent hides the button.
        if (appInfo.getType() == 0) {
            operation_btn.setText(R.string.mx_app_store_app_install_all);
        } else {
            operation_btn.setText(R.string.mx_app_store_app_install);
        }
        if (bundled_install) {
            operation_btn.setVisibility(View.GONE);
        } else {
            operation_btn.setVisibility(View.VISIBLE);
        }

        operation_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstloading.setVisibility(View.VISIBLE);

                WBViewCallBack cb = new WBViewCallBack(AppDetailActivity.this) {


                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                        firstloading.setVisibility(View.GONE);
                    }

                    @Override
                    public void success(Object rsp) {
                        firstloading.setVisibility(View.GONE);
                        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
                        if (user == null || user.getCurrentIdentity() == null) {
                            return;
                        }

                        int currentUser = user.getCurrentIdentity().getId();
                        firstloading.setVisibility(View.GONE);
                        // More than one entry, as with a category or a child opened from its
                        // parent, saves the whole list; otherwise only appInfo is saved. Example:
                        // a single app with no parent gives list [appInfo], size 1, so
                        // saveApp(appInfo) runs.
                        if (list.size() > 1) {
                            ChatDatabase.getInstance(this.mContext).saveAppInfos(list);
                        } else {
                            ChatDatabase.getInstance(this.mContext).saveApp(appInfo);
                        }

                        //Return to the main screen after installing
                        MXKit.getInstance().switchToMainScreen(AppDetailActivity.this);

                        AppCenterManager.OnAppAddListener onAppAddListener = MXUIEngine.getInstance().getAppCenterManager().getOnAppAddListener();
                        if (onAppAddListener != null) {
                            // Listeners receive appInfo, the shown app or category, not each child
                            // that was installed.
                            onAppAddListener.onAdd(appInfo);
                        }
                        List<AppCenterController.OnAppInstallListener> listeners = AppCenterController.getInstance().getInstallListenerList();
                        for (AppCenterController.OnAppInstallListener listener : listeners) {
                            if (listener != null) {
                                listener.onInstall(appInfo);
                            }
                        }

                        if (rsp instanceof JSONObject) {
                            JSONObject tmp = (JSONObject) rsp;
                            handleOcuObject(tmp, currentUser, this.mContext);
                        } else if (rsp instanceof JSONArray) {
                            JSONArray data = (JSONArray) rsp;
                            for (int i = 0; i < data.size(); i++) {
                                JSONObject tmp = data.getJSONObject(i);
                                handleOcuObject(tmp, currentUser, this.mContext);
                            }
                        }
                    }

                };

                //Install all pending apps at once, ids joined by commas
                StringBuilder sb = new StringBuilder();
                for (String strApp : toBeAddAppIds) {
                    // Each id is followed by a comma, so ["a", "b"] is sent as "a,b," and an empty
                    // pending list sends an empty string.
                    sb.append(strApp).append(",");
                }
                String app_ids = sb.toString();

                MXLog.log("apps", "AppDetailActivity AddApp app_id: " + app_ids);
                // currentUserInfo comes from onCreate, or from the last row add, which refreshes
                // it from the cache.
                appCenterService.AddApp(app_ids, currentUserInfo.getCurrentIdentity().getId(), cb);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through finishWithAnim so resultCode is delivered; other keys keep the
        // default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finishWithAnim();
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    public void sendSuccessIntent() {
        // Marks success before finishing, so the caller receives RESULT_OK instead of the default
        // 0.
        resultCode = RESULT_OK;
        finishWithAnim();
    }
}
