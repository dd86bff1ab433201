/*
 * Lets the user pick files from a server-side file list and returns them to the caller. The list
 * shows one query at a time, chosen by queryType and, for group files, groupId; tapping the title
 * opens a popup whose entries switch the query and reload. onRefresh() loads page 1 and replaces
 * the list, onLoadMore() appends the next page, and both usually end in onLoad(), which resets the
 * list's indicators and empty view. The files and selectedFiles lists are shared with the adapter,
 * and the OK button returns selectedFiles under the "selectedFiles" extra.
 */
package com.welbefen.kit.internal.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.PopCenterEntity;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.FileQueryType;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.internal.common.view.cal.IXListViewListener;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.FileListAdapter;
import unnamed.FileOptionPopup;
import unnamed.FileRepository;

/**
 * 附件选择
 */
public class NetFileActivity extends BaseActivity implements
        IXListViewListener {

    // 左侧返回键
    private ImageButton leftButton;

    // 右侧按钮
    private MXThemeTitleBarButton rightButton;

    // 标题
    private TextView titleText;

    // 第一次加载界面状态
    private ProgressBar loadingBar;

    // 无数据
    private ImageView emptyView;

    private XListView listView;

    private FileListAdapter fileAdapter;

    private FileQueryType queryType = FileQueryType.FILE_FOLLOW_BY_ME;

    /**
     * The same list object the adapter renders; it is only cleared and refilled in place, never
     * reassigned, so the adapter's reference stays valid.
     */
    private ArrayList<FilePO> files = new ArrayList<>();

    private FileOptionPopup fileOptionPopup;

    /**
     * Shared with the adapter to mark checked rows, toggled by row taps and returned on OK;
     * refreshes and query switches do not clear it.
     */
    private ArrayList<FilePO> selectedFiles = new ArrayList<>();

    private FileRepository fileService = new FileRepository();

    /**
     * Page of the most recent request, starting at 1.
     */
    private int pageNo = 1;

    /**
     * Stays -1 until a group entry is chosen; it is passed with every query.
     */
    private int groupId = -1;

    /**
     * Builds two option sets for the popup: the fixed file queries from WBSysUtils, and one entry
     * per joined group, looked up by id in the cached groups. When clicked, each entry sets the
     * query, dismisses the popup, shows the loading bar and reloads from page 1.
     */
    public void loadFileOptions() {
        ArrayList<PopCenterEntity> entities = WBSysUtils
                .initFileOption(NetFileActivity.this);
        ArrayList<PopCenterEntity> second_entities = new ArrayList<PopCenterEntity>();
        List<String> strings = MXCacheManager.getInstance().getCurrentUser()
                .getCurrentIdentity().getJoined_groups();
        HashMap<String, GroupPO> map = MXCacheManager.getInstance()
                .cachedGroups();
        for (String id : strings) {
            PopCenterEntity entity = new PopCenterEntity();
            final GroupPO group = map.get(id);
            entity.setName(group.getName());
            entity.setClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    groupId = group.getId();
                    queryType = FileQueryType.FILE_GROUP;
                    titleText.setText(group.getName());
                    fileOptionPopup.dismiss();
                    loadingBar.setVisibility(View.VISIBLE);
                    onRefresh();
                }
            });
            second_entities.add(entity);
        }

        for (PopCenterEntity entity : entities) {
            final String groupName = entity.getName();
            entity.setClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fixed entries are told apart by comparing their name with each query type's
                    // display text; a name matching neither keeps the current query but still
                    // reloads.
                    if (groupName.equals(FileQueryType.FILE_FOLLOW_BY_ME
                            .getDesc(NetFileActivity.this))) {
                        queryType = FileQueryType.FILE_FOLLOW_BY_ME;
                        titleText.setText(groupName);
                    } else if (groupName
                            .equals(FileQueryType.FILE_UPLOAD_BY_ME
                                    .getDesc(NetFileActivity.this))) {
                        queryType = FileQueryType.FILE_UPLOAD_BY_ME;
                        titleText.setText(groupName);
                    }
                    fileOptionPopup.dismiss();
                    loadingBar.setVisibility(View.VISIBLE);
                    onRefresh();
                }
            });
        }

        fileOptionPopup.setFileOptions(entities);
        fileOptionPopup.setGroupOptions(second_entities);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_net_file);
        leftButton = (ImageButton) findViewById(R.id.title_left_button);
        rightButton = (MXThemeTitleBarButton) findViewById(R.id.title_right_button);
        titleText = (TextView) findViewById(R.id.title_name);

        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.mx_ok);

        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NetFileActivity.this.finish();
            }
        });

        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("selectedFiles", selectedFiles);
                setResult(RESULT_OK, intent);
                NetFileActivity.this.finish();
            }
        });


        titleText.setText(queryType.getDesc(NetFileActivity.this));

        loadingBar = (ProgressBar) findViewById(R.id.firstloading);
        emptyView = (ImageView) findViewById(R.id.nodata);

        listView = (XListView) findViewById(R.id.xlist);
        listView.setPullLoadEnable(false);
        // The adapter gets the activity's own lists, so changes to them appear after
        // notifyDataSetChanged.
        fileAdapter = new FileListAdapter(NetFileActivity.this, files, selectedFiles);
        listView.setAdapter(fileAdapter);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int arg2,
                                    long arg3) {
                // Positions include the list's header rows, so those are subtracted to index
                // files. Selection relies on FilePO equality, and the row's check mark is toggled
                // on the tapped view directly.
                FilePO file = files.get(arg2 - listView.getHeaderViewsCount());
                if (selectedFiles.contains(file)) {
                    selectedFiles.remove(file);
                    view.findViewById(R.id.file_ischeck).setVisibility(
                            View.GONE);
                } else {
                    selectedFiles.add(file);
                    view.findViewById(R.id.file_ischeck).setVisibility(
                            View.VISIBLE);
                }
            }
        });

        // 下拉选择框
        fileOptionPopup = new FileOptionPopup(LayoutInflater.from(this).inflate(
                R.layout.mx_pop_center, null), 300, 450, true);
        fileOptionPopup.attach(this);

        titleText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 显示下拉选择框
                if (!fileOptionPopup.isShowing()) {
                    fileOptionPopup.showAsDropDown(v, 0, 0);
                }
            }
        });


        // Options need titleText and fileOptionPopup, so they are built after both exist; the
        // first page then loads with the default query.
        loadFileOptions();
        onRefresh();
    }

    @Override
    public void onLoadMore() {
        // The page number is advanced before the request and is rolled back on failure.
        pageNo += 1;
        fileService.queryFiles(queryType, groupId, -1, -1, pageNo, new WBViewCallBack(NetFileActivity.this) {

            @Override
            public void failure(MXError error) {
                super.failure(error);
                pageNo -= 1;
                listView.stopLoadMore();
            }

            @Override
            public void success(Object result) {
                ArrayList<FilePO> files_ = (ArrayList<FilePO>) result;
                // An empty or null page marks the end: the indicators stop and further loading is
                // turned off without calling onLoad, so the refresh time is left unchanged.
                if (files_ == null || files_.isEmpty()) {
                    loadingBar.setVisibility(View.GONE);
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    listView.setPullLoadEnable(false);
                } else {
                    int size = files.size();
                    // New items are appended after the existing ones, keeping earlier pages in
                    // place.
                    files.addAll(size, files_);
                    fileAdapter.notifyDataSetChanged();
                    onLoad();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Always restarts at page 1, from which onLoadMore then advances.
        pageNo = 1;
        fileService.queryFiles(queryType, groupId, -1, -1, pageNo, new WBViewCallBack(NetFileActivity.this) {

            @Override
            public void failure(MXError error) {
                super.failure(error);
                onLoad();
            }

            @Override
            public void success(Object result) {
                super.success(result);
                ArrayList<FilePO> files_ = (ArrayList<FilePO>) result;
                // The first page replaces whatever the previous query had loaded.
                files.clear();
                files.addAll(files_);
                fileAdapter.notifyDataSetChanged();
                onLoad();
            }
        });
    }

    /**
     * Runs after a refresh and after a non-empty extra page. An empty list shows the empty image
     * and turns off load-more; one or more files hides the image and turns load-more on.
     */
    private void onLoad() {
        loadingBar.setVisibility(View.GONE);
        listView.stopRefresh();
        listView.stopLoadMore();
        String time = WBSysUtils.getNowTime(getString(R.string.mx_refresh_format_m_d));
        listView.setRefreshTime(time);
        if (files.size() > 0) {
            listView.setPullLoadEnable(true);
            emptyView.setVisibility(View.GONE);
        } else {
            listView.setPullLoadEnable(false);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

}
