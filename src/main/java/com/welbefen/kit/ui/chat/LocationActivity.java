/*
 * Runs a location picker. A map view and a paged list of nearby places come from a map adapter
 * that the chat manager supplies. The manager fills the nearby list, the keyword search list and
 * the loading state through the refresh listener registered in handleLocationData. This activity
 * passes lifecycle calls, page requests and item clicks back to the manager and adapter. The
 * chosen place is kept in the name, address and coordinate fields. Send either passes it to the
 * select-location listener when the screen was opened from JS, or waits for a map screenshot and
 * returns everything as the activity result.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXLocationData;
import com.welbefen.kit.internal.common.bean.LocationInfo;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.internal.common.view.cal.IXListViewListener;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.ui.RootActivity;
import com.welbefen.kit.ui.widget.MXVariableEditText;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocationActivity extends RootActivity implements View.OnClickListener, IXListViewListener {

    private XListView listView = null;
    private LocationListAdapter listAdapter;
    private ChatManager chatManager;
    /**
     * Map adapter taken from the chat manager in handleLocationData; it stays null when no adapter
     * listener is registered, which is why the lifecycle methods check it before forwarding.
     */
    private ChatManager.LocationMessageAdapter adapter;
    public Boolean isRefreshList;
    /**
     * The chained assignment sets both isRefreshList and isFirstLoc to TRUE when the activity is
     * constructed.
     */
    private Boolean isFirstLoc = isRefreshList = Boolean.TRUE;

    private ProgressBar progressBar;
    private TextView send;
    private TextView cancel;
    private RelativeLayout searchInput;
    private RelativeLayout title;
    private MXVariableEditText inputKeyWords;
    private MXVariableTextView searchCancel;
    private ImageView removeButton;
    private InputMethodManager inputManager;
    private FrameLayout map_Container;
    private LinearLayout searchButton;
    private LinearLayout locationMap;
    /**
     * Nearby results from every loaded page; the list adapter holds this same list object, so
     * appending here and calling notifyDataSetChanged is enough to show new rows.
     */
    private List<MXLocationData> datas = new ArrayList<MXLocationData>();
    private List<MXLocationData> inputListDatas = new ArrayList<MXLocationData>();
    private ListView inputList;
    private InputListAdapter inputListAdapter;
    /**
     * Last page requested; onLoadMore increments it before asking for more, so the first load-more
     * asks for page 2.
     */
    private int pageNumber = 1;
    private ImageView shadow;
    private ProgressBar sendingBar;
    /**
     * Set true when beforeAdapterRefreshed receives false; Cancel reads it to report a positioning
     * failure to the JS caller.
     */
    private boolean getLocationFailed;
    /**
     * True when the launching intent carries start_location_from_js; it changes the Send label and
     * the Send behavior in onClick.
     */
    private boolean openByJs;

    private View mapView;


    /**
     * These fields hold the current selection, first from the top result of each refresh and then
     * from whichever nearby row the user taps.
     */
    private double latitude;
    private double longitude;
    private String locationName;
    private String locationAddress;
    private String   imagebase64;

    private List<MXLocationData> newDatas = new ArrayList<MXLocationData>();
    private List<MXLocationData> adapterList = new ArrayList<MXLocationData>();

    /**
     * Must run after initView, because it attaches a watcher to inputKeyWords. Search results come
     * back later through onInputAdapterRefreshed.
     */
    private void HandleInputData() {
        inputKeyWords.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Whitespace-only text counts as empty: the clear icon and the spinner are hidden
                // and no query is sent. hideSearchLayout clears the text, so it also lands here.
                if (s.toString().trim().length() == 0) {
                    removeButton.setVisibility(View.GONE);
                    sendingBar.setVisibility(View.GONE);
                } else {
                    // Non-empty text shows the spinner until onInputAdapterRefreshed hides it,
                    // swaps the map for the suggestion list and sends the raw text to the adapter.
                    sendingBar.setVisibility(View.VISIBLE);
                    removeButton.setVisibility(View.VISIBLE);
                    shadow.setVisibility(View.GONE);
                    inputList.setVisibility(View.VISIBLE);
                    locationMap.setVisibility(View.GONE);
                    if (adapter != null) {
                        adapter.onInputDataChange(s.toString());
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Puts back the normal map-and-list layout. The view passed in supplies only the window token
     * used to close the keyboard.
     */
    private void hideSearchLayout(View view) {
        searchButton.setVisibility(View.VISIBLE);
        map_Container.setVisibility(View.VISIBLE);
        mapView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        inputKeyWords.setText("");
        searchInput.setPressed(false);
        locationMap.setVisibility(View.VISIBLE);
        searchInput.setVisibility(View.GONE);
        shadow.setVisibility(View.GONE);
        inputList.setVisibility(View.GONE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Finds all views and wires the click handlers; onCreate calls it before handleLocationData,
     * which needs map_Container and chatManager to be set.
     */
    private void initView() {
        /**
         * use XListview with loadmore support
         */
        listView = (XListView) findViewById(R.id.list);
        // Only load-more is enabled; pull-to-refresh is off, which is why onRefresh does nothing.
        listView.setPullRefreshEnable(false);
        listView.setHasMore(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        cancel = (TextView) findViewById(R.id.cancel);
        send = (TextView) findViewById(R.id.send);
        searchInput = (RelativeLayout) findViewById(R.id.input_keyword);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        title = (RelativeLayout) findViewById(R.id.title_bar);
        shadow = (ImageView) findViewById(R.id.shadow);
        locationMap = (LinearLayout) findViewById(R.id.location_map);
        searchButton = (LinearLayout) findViewById(R.id.search_btn);
        inputList = (ListView) findViewById(R.id.input_list);
        inputKeyWords = (MXVariableEditText) findViewById(R.id.search_input);
        searchCancel = (MXVariableTextView) findViewById(R.id.cancel_btn);
        removeButton = (ImageView) findViewById(R.id.remove_icon);
        sendingBar = (ProgressBar) findViewById(R.id.sending_bar);
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        searchCancel.setOnClickListener(this);
        map_Container = (FrameLayout) findViewById(R.id.map);
        cancel.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchInput.setOnClickListener(this);
        send.setOnClickListener(this);
        // Send stays disabled until a refresh delivers a first result or beforeAdapterRefreshed
        // enables it.
        send.setClickable(false);
        removeButton.setOnClickListener(this);
        shadow.setOnClickListener(this);
        chatManager = MXUIEngine.getInstance().getChatManager();
        openByJs = getIntent().getBooleanExtra("start_location_from_js", false);
        if (openByJs) {
            send.setText(getString(R.string.mx_ok));
        }
    }

    /**
     * 判断GPS是否开启，GPS或者AGPS开启一个就认为是开启的
     *
     * @param context
     * @return true 表示开启
     */
    public static final boolean isOPen(final Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 通过GPS卫星定位
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // 通过WLAN或移动网络确定的位置（AGPS）
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (gps || network) {
            return true;
        }

        return false;
    }

    /**
     * Opens the keyword search bar with a forced soft keyboard. The shadow overlay is made
     * clickable so that tapping outside the bar closes search through onClick.
     */
    private void showSearchLayout() {
        searchButton.setVisibility(View.GONE);
        searchInput.setVisibility(View.VISIBLE);
        shadow.setVisibility(View.VISIBLE);
        shadow.setClickable(true);
        inputKeyWords.requestFocus();
        inputManager.showSoftInput(inputKeyWords, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Dispatches every click registered in initView by view id.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cancel) {
            // The JS caller is told that positioning failed only if it opened this screen and the
            // last loading state marked a failure; otherwise Cancel just closes.
            if (openByJs && getLocationFailed) {
                MXUIEngine.getInstance()
                        .getChatManager()
                        .getOnArbitrarilySelectLocationListener()
                        .onPositioningFailure();
            }
            finish();
        } else if (view.getId() == R.id.send) {
            // In JS mode only the name and address go to the listener, and the activity closes at
            // once without a screenshot.
            if (openByJs) {
                LocationInfo info = new LocationInfo();
                info.setLocationAddress(locationAddress);
                info.setLocationName(locationName);
                MXLog.log("web_error", "[LocationActivity] select location info is {}", info.toString());
                MXUIEngine.getInstance()
                        .getChatManager()
                        .getOnArbitrarilySelectLocationListener()
                        .onSelectLocation(info);
                finish();
                return;
            }
            final Intent intent = new Intent(this, ConversationActivity.class);

            // The spinner stays visible until the asynchronous screenshot callback returns. The
            // result intent is built and the activity finished only inside that callback.
            sendingBar.setVisibility(View.VISIBLE);
            adapter.getScreenShot(new ChatManager.LocationMessageScreenShotListener() {
                @Override
                public void onFinish(String resultStr) {
                    intent.putExtra("amap_location_image", resultStr);
                    intent.putExtra("amap_location_title", locationName);
                    intent.putExtra("amap_location_small_title", locationAddress);
                    intent.putExtra("amap_location_latitude", latitude);
                    intent.putExtra("amap_location_longitude", longitude);
                    setResult(RESULT_OK, intent);
                    LocationActivity.this.finish();
                    sendingBar.setVisibility(View.GONE);
                }
            });

        } else if (view.getId() == R.id.search_btn) {
            showSearchLayout();
        } else if (view.getId() == R.id.cancel_btn) {
            hideSearchLayout(view);
        } else if (view.getId() == R.id.remove_icon) {
            inputKeyWords.setText("");
        } else if (view.getId() == R.id.shadow) {
            hideSearchLayout(view);
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_map_location_activity);
        initView();
        // Must follow initView, and must come before onMapCreate, because it sets adapter and adds
        // the map view to the container.
        handleLocationData(savedInstanceState);
        HandleInputData();
        if (adapter != null) {
            adapter.onMapCreate();
        }
    }

    /**
     * Gets the map adapter, inserts its map view and registers the listener the chat manager uses
     * to push results. If no adapter listener exists, the screen shows no map or results.
     */
    private void handleLocationData(Bundle savedInstanceState) {
        if (chatManager.getLocationMapAdapterLisener() == null) {
            return;
        }

        if (chatManager.getLocationMapAdapterLisener() != null) {
            adapter = chatManager.getLocationMapAdapterLisener().getAdapter();
        }

        mapView = adapter.getMapView(this, savedInstanceState, null);
        map_Container.addView(mapView);

        chatManager.setOnMapAdapterRefreshListener(new ChatManager.OnMapAdapterRefreshListener() {
            @Override
            public void onAdapterRefreshed(List<MXLocationData> dataList, int pageNumber) {
                listView.setVisibility(View.VISIBLE);
                // A page number of 1 or less starts a new result set: the list is cleared here and
                // a new LocationListAdapter is created below, which marks row 0 as selected. For
                // example, page 1 with 20 places gives 20 rows; page 2 with 20 more appends them
                // to 40 on the same adapter.
                if (pageNumber <= 1) {
                    datas.clear();
                }
                listView.stopLoadMore();
                datas.addAll(dataList);
                if (pageNumber <= 1) {
                    listAdapter = new LocationListAdapter(LocationActivity.this, datas);
                    listView.setAdapter(listAdapter);
                }
                listAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                // The first entry of the combined list becomes the default selection. An empty
                // address falls back to the name, and Send is enabled.
                if (null != datas && datas.size() != 0) {
                    locationName = datas.get(0).getMXLocationName();
                    locationAddress = datas.get(0).getMXLocationAddress();
                    if (TextUtils.isEmpty(locationAddress)) {
                        locationAddress = locationName;
                    }
                    imagebase64 = datas.get(0).getMXLocationImage();
                    latitude = datas.get(0).getMXLatitude();
                    longitude = datas.get(0).getMXLongitide();
                    send.setClickable(true);
                }
                // The click listener is set again on every refresh; it reads datas, so it always
                // sees the current rows.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A position equal to datas.size() is past the last data row, so the click
                        // is ignored.
                        if (position == datas.size()) {
                            return;
                        }
                        if (listAdapter == null) {
                            return;
                        }
                        listAdapter.setShowMap(new HashMap<Integer, Boolean>());
                        // The show map is replaced by one holding only the tapped position, so
                        // only that row shows the check icon.
                        HashMap<Integer, Boolean> map = new HashMap<>();
                        map.put(position, true);
                        listAdapter.setShowMap(map);
                        listAdapter.notifyDataSetChanged();
                        locationName = datas.get(position).getMXLocationName();
                        locationAddress = datas.get(position).getMXLocationAddress();
                        if (TextUtils.isEmpty(locationAddress)) {
                            locationAddress = locationName;
                        }
                        imagebase64 = datas.get(position).getMXLocationImage();
                        latitude = datas.get(position).getMXLatitude();
                        longitude = datas.get(position).getMXLongitide();
                        ChatManager.OnMapListItemClickListener mapListItemClickListener = chatManager.getMapListItemClickListener();
                        if (null != mapListItemClickListener) {
                            // The false flag marks a click that came from the nearby list; the
                            // search-list click below passes true.
                            mapListItemClickListener.onMapItemClick(datas.get(position).getMXLatitude(), datas.get(position).getMXLongitide(), false);
                        }

                    }
                });
            }

            @Override
            public void onInputAdapterRefreshed(List<MXLocationData> dataList) {
                // Each search refresh replaces the suggestions completely, with a new adapter, and
                // ends the spinner that onTextChanged started.
                inputListDatas.clear();
                inputListDatas.addAll(dataList);
                inputList.setVisibility(View.VISIBLE);
                inputListAdapter = new InputListAdapter(LocationActivity.this, inputListDatas);
                inputList.setAdapter(inputListAdapter);
                sendingBar.setVisibility(View.GONE);
                inputListAdapter.notifyDataSetChanged();
                inputList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                        if (listAdapter == null) {
                            return;
                        }
                        // Picking a suggestion closes search and brings back the title and map
                        // layout. Clearing the text here hides the spinner again through
                        // onTextChanged.
                        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        inputList.setVisibility(View.GONE);
                        locationMap.setVisibility(View.VISIBLE);
                        inputKeyWords.setText("");
                        shadow.setVisibility(View.GONE);
                        searchInput.setVisibility(View.GONE);
                        searchButton.setVisibility(View.VISIBLE);
                        title.setVisibility(View.VISIBLE);
                        ChatManager.OnMapListItemClickListener mapListItemClickListener = chatManager.getMapListItemClickListener();
                        if (null != mapListItemClickListener) {
                            mapListItemClickListener.onMapItemClick(inputListDatas.get(position).getMXLatitude(), inputListDatas.get(position).getMXLongitide(), true);
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void beforeAdapterRefreshed(boolean showFailed) {
                // True means loading: the spinner shows, Send is disabled, the list is hidden and
                // the failure flag is cleared. False sets the failure flag but still enables Send
                // with the list visible.
                if (showFailed) {
                    getLocationFailed = false;
                    progressBar.setVisibility(View.VISIBLE);
                    send.setClickable(false);
                    listView.setVisibility(View.GONE);
                } else {
                    getLocationFailed = true;
                    progressBar.setVisibility(View.GONE);
                    send.setClickable(true);
                    listView.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Like onResume, onPause and onSaveInstanceState, this forwards the lifecycle event to the map
     * adapter so the map view follows the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.onMapDestroy();
        }
    }

    @Override
    public void onRefresh() {


    }

    /**
     * Called by the XListView when the user reaches the list end. The next page arrives through
     * onAdapterRefreshed with that page number, so its rows are appended.
     */
    @Override
    public void onLoadMore() {
        pageNumber++;
        ChatManager.OnMapListItemClickListener mapListItemClickListener = chatManager.getMapListItemClickListener();
        if (null != mapListItemClickListener) {
            mapListItemClickListener.onPageNumerChangeListener(pageNumber);
        }

    }

    /**
     * Opens the system location source settings screen, using request code 0.
     */
    public final void openGPS() {
        startActivityForResult(new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0

        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.onMapResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.onMapPause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (adapter != null) {
            adapter.onMapSaveInstance(outState);
        }
    }

}
