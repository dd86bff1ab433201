/*
 * Shows one shared location on an embedded map and offers actions for it from a bottom sheet.
 * onCreate reads a LocationData from the intent, then initView asks the chat manager's location
 * map adapter for a map view, adds it to the screen, and places a marker and the place name. The
 * pause, resume, save-state and destroy callbacks are all passed to that same adapter so the map
 * follows the activity's lifecycle. The more button and the navigation button each open the bottom
 * sheet through show, which builds it anew each time with either the share, tag and favorite items
 * or the two external map items. onClick handles both the screen buttons and the sheet items,
 * reading the locationData and dialog fields set earlier.
 */
package com.welbefen.kit.ui.chat;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.im.bean.LocationData;
import com.welbefen.kit.ui.RootActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LocationShowActivity extends RootActivity implements View.OnClickListener{

    /**
     * Key for the Serializable LocationData extra that handleLocationData reads.
     */
    public static final String INTENT_PARAMS = "intent_params";
    /**
     * Relative path of the favorite endpoint, posted to with a message_id form parameter.
     */
    private final static String COLLECTION_URL = "/api/v1/messages/favorite/current";
    private final static String REQUEST_POST = "POST";
    private TextView location;
    private LinearLayout map_container;
    private TextView sendToFriends;
    private TextView addTag;
    private TextView delete;
    private TextView favorite;
    private TextView gaodeMap;
    private TextView baiduMap;
    private ImageView naviButton;
    private View inflate;
    private ImageButton titleMore;
    private ImageView backButton;
    private ChatManager chatManager;
    private ChatManager.LocationMessageAdapter adapter;
    private View mapView;
    private boolean isfirstLoc = true;
    private LocationData locationData;
    /**
     * Holds the most recently built bottom sheet; the share, tag and favorite items only exist
     * inside it, so it has been set by the time onClick dismisses it.
     */
    private Dialog dialog;


    /**
     * Posts one form parameter, message_id, as a decimal string (id 42 is sent as "42"); the
     * outcome is only reported to the user through a short toast.
     */
    private void collectMessage(int messageId){
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("message_id", String.valueOf(messageId)));
        MXAPI.getInstance(this).invokeRequest(REQUEST_POST, COLLECTION_URL, params,
                null, null, new MXRequestCallBack(this) {
                    @Override
                    public void onFailure(MXError error) {
                        WBSysUtils.toast(context, LocationShowActivity.this.getString(R.string.mx_map_collected_failed),
                                Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onSuccess(String result) {
                        WBSysUtils.toast(context, LocationShowActivity.this.getString(R.string.mx_map_has_been_collected),
                                Toast.LENGTH_SHORT);
                    }
                });
    }

    private void handleLocationData() {
        // The extra is null when it is absent; initView checks for that before reading the name or
        // coordinates.
        locationData = (LocationData) getIntent().getSerializableExtra(INTENT_PARAMS);
    }

    private void initView(Bundle savedInstanceState) {
        location = (TextView) findViewById(R.id.location);
        map_container = (LinearLayout) findViewById(R.id.map_view);
        naviButton = (ImageView) findViewById(R.id.navi_button);
        titleMore = (ImageButton) findViewById(R.id.more_btn);
        backButton = (ImageView) findViewById(R.id.back_btn);
        // The more button is hidden only when data exists and hasExtraOperate is false; with no
        // data, or with extra operations allowed, both the more and navigation buttons are shown,
        // otherwise the navigation button keeps its layout visibility.
        if (locationData != null && !locationData.hasExtraOperate) {
            titleMore.setVisibility(View.GONE);
        } else {
            titleMore.setVisibility(View.VISIBLE);
            naviButton.setVisibility(View.VISIBLE);
        }
        backButton.setOnClickListener(this);
        titleMore.setOnClickListener(this);
        naviButton.setOnClickListener(this);
        chatManager = MXUIEngine.getInstance()
                .getChatManager();
        adapter = chatManager.getLocationMapAdapterLisener()
                .getAdapter();
        // The saved state is passed to the adapter so the map can restore itself; it matches the
        // state written in onSaveInstanceState.
        mapView = adapter.getMapView(LocationShowActivity.this, savedInstanceState, null);
        map_container.addView(mapView);
        if (locationData != null) {
            // The name may carry "&nbsp;" entities, so they are shown as plain spaces.
            location.setText(locationData.name.replace("&nbsp;", " "));
            // Marks the shared point with the same latitude and longitude later handed to the
            // external map apps.
            adapter.addMarker(locationData.latitude, locationData.longitude);
        }
    }

    /**
     * view onClick
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id==R.id.back_btn){
            finish();
        } else if (id==R.id.more_btn){
            // The more button opens the share, tag and favorite sheet; the navigation button opens
            // the sheet with the two map apps.
            show(true);
        } else if (id==R.id.navi_button){
            show(false);
        } else if (id == R.id.baidu_map) {
            openBaiduMap(locationData.latitude, locationData.longitude, locationData.name);
        }
        else if (id == R.id.gaode_map) {
            openAmap(locationData.latitude, locationData.longitude, locationData.name);
        }else if(id == R.id.send_to_friends){
            MXAPI.getInstance(this).shareLocationToChat(LocationShowActivity.this,
                    locationData);
            dialog.dismiss();
        }else if(id == R.id.add_tag){
            dialog.dismiss();
            // After dismissing the current sheet, add_tag opens the map app sheet in its place.
            show(false);
        }else if(id == R.id.favorite){
            // The favorite request uses the message id carried in the location data.
            collectMessage(locationData.msgId);
            dialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_preview);
        handleLocationData();
        initView(savedInstanceState);
    }



    /**
     * 销毁地图
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map is released only after the activity's own teardown has run.
        adapter.onMapDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adapter.onMapPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.onMapResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map's state goes into the same bundle that onCreate later hands to getMapView.
        adapter.onMapSaveInstance(outState);
    }

    @Override
    public void setScreenOrientation() {
        // Locks this screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * A package lookup that throws NameNotFoundException means the app is not installed, so false
     * is returned.
     */
    private boolean isAppInstalled(String packageName){
        PackageManager pm = getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return packageInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void openAmap(double dlat, double dlng, String dname){
        if(isAppInstalled("com.autonavi.minimap")){
            try{
                // Plans a route with an empty start labelled by the my-location string and the
                // shared point as destination; the name has "&nbsp;" replaced and is URI-encoded.
                // For example, 31.2 and 121.5 give "&dlat=31.2&dlon=121.5".
                Intent intent = new Intent( Intent.ACTION_VIEW ,Uri.parse("amapuri://route/plan/?sid=BGVIS1&slat=&slon=&sname=" + getString(R.string.mx_map_my_location) + "&did=BGVIS2&dlat=" + dlat
                        + "&dlon=" + dlng +"&dname=" + Uri.encode(dname.replace("&nbsp;", " ")) + "&dev=0&t=0"));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // Limits intent resolution to that one app package.
                intent.setPackage("com.autonavi.minimap");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }catch(Exception e){
                WBSysUtils.toast(this, getString(R.string.mx_map_opended_faild),
                        Toast.LENGTH_SHORT);
            }
        }else{
            WBSysUtils.toast(this, getString(R.string.mx_map_app_not_exist),
                    Toast.LENGTH_SHORT);
        }
    }

    private void openBaiduMap(double latitude, double longtitude, String dname) {
        if(isAppInstalled("com.baidu.BaiduMap")){
            Intent intent = new Intent();
            // The destination is given as "lat,lng" with driving mode, so 31.2 and 121.5 give
            // "destination=31.2,121.5".
            intent.setData(Uri
                    .parse("baidumap://map/direction?region=&destination=" + latitude + "," + longtitude
                            + "&origin=&mode=driving"));
            startActivity(intent);
        }else{
            WBSysUtils.toast(this, getString(R.string.mx_map_app_not_exist),
                    Toast.LENGTH_SHORT);
        }
    }
    /**
     * Each call creates a new dialog and inflated layout and overwrites the dialog and item
     * fields. The delete item is always hidden, and isShowMore chooses which group is visible. All
     * five items get this activity as listener whatever their visibility.
     */
    public void show(boolean isShowMore){
        dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        inflate = LayoutInflater.from(this).inflate(R.layout.map_bottom_dialog, null);
        sendToFriends = (TextView) inflate.findViewById(R.id.send_to_friends);
        addTag = (TextView) inflate.findViewById(R.id.add_tag);
        delete = (TextView) inflate.findViewById(R.id.delete);
        favorite = (TextView) inflate.findViewById(R.id.favorite);
        gaodeMap = (TextView) inflate.findViewById(R.id.gaode_map);
        baiduMap = (TextView) inflate.findViewById(R.id.baidu_map);
        delete.setVisibility(View.GONE);
        if (isShowMore){
            sendToFriends.setVisibility(View.VISIBLE);
            addTag.setVisibility(View.VISIBLE);
            favorite.setVisibility(View.VISIBLE);
            gaodeMap.setVisibility(View.GONE);
            baiduMap.setVisibility(View.GONE);
        }else{
            sendToFriends.setVisibility(View.GONE);
            addTag.setVisibility(View.GONE);
            favorite.setVisibility(View.GONE);
            gaodeMap.setVisibility(View.VISIBLE);
            baiduMap.setVisibility(View.VISIBLE);

        }
        gaodeMap.setOnClickListener(this);
        baiduMap.setOnClickListener(this);
        sendToFriends.setOnClickListener(this);
        addTag.setOnClickListener(this);
        favorite.setOnClickListener(this);
        dialog.setContentView(inflate);
        Window dialogWindow = dialog.getWindow();
        // With bottom gravity, y is an offset from the bottom edge, so the sheet sits 20 pixels
        // above it.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 20;
        dialogWindow.setAttributes(lp);
        dialog.show();//显示对话框
    }
}
