/*
 * Shows the current user's files in one of two modes, picked by an intent extra. One mode lists
 * downloaded files, read from a local database on a worker thread. The other lists files the
 * current identity uploaded, fetched page by page from a remote service. Both modes share the
 * `files` list that the active adapter draws from; every loader fills it and then calls onLoad,
 * which stops the list's refresh indicators and sets the toolbar and empty-view visibility. A
 * debounced search box swaps the list for local or remote search results. A batch-delete edit mode
 * tracks chosen rows in `checkedFiles`, and long-click menus offer delete or
 * forward-to-conversation, which may download the file first.
 */
package com.welbefen.kit.internal.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.ErrorHandler;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.DecorateFilePO;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.FileQueryType;
import com.welbefen.kit.internal.common.util.FileStatus;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.internal.common.view.cal.IXListViewListener;
import com.welbefen.kit.internal.common.view.dialog.FileUploadBottomDialog;
import com.welbefen.kit.internal.common.view.dialog.FileUploadLongClickBottomDialog;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.mail.k9.mail.internet.MimeUtils;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import unnamed.FileRepository;
import unnamed.FileDbService;
import unnamed.FileUtils2;
import unnamed.FileViewTool;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.jakewharton.rxbinding2.widget.RxTextView;
import unnamed.OnFileClickListener;
import unnamed.DownloadedFileAdapter;
import unnamed.DownloadListener2;
import unnamed.PreferenceHelper;
import unnamed.DownloadManager;
import unnamed.UploadedFileAdapter;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class DownloadedFileActivity extends BaseActivity implements IXListViewListener
{
    /**
     * Value of EXTRA_REQUEST_TYPE that selects the local downloaded-files mode; onCreate also
     * falls back to it when the extra is missing.
     */
    public static final int  MODE_DOWNLOADED_FILE       = 0;

    /**
     * Select-all state meaning the next tap on the select-all control clears every selection;
     * updateButtons stores it in the adapter once every row is checked.
     */
    public static final int  STATE_DESELECT_ALL         = -3;

    /**
     * Select-all state meaning the next tap selects every row; updateButtons stores it whenever
     * the checked count differs from the row count.
     */
    public static final int  STATE_SELECT_ALL           = -4;

    /**
     * Handler message asking for the long-click menu of a row; its obj must be the row index as a
     * String, which handleMessage parses.
     */
    public static final int  MSG_SHOW_MENU              = 1024;

    /**
     * Handler message asking to toggle a row's check mark; its obj must be an Integer index into
     * files.
     */
    public static final int  MSG_TOGGLE_ITEM            = 2048;

    /**
     * Value of EXTRA_REQUEST_TYPE that selects the uploaded-files mode, which pages through server
     * results.
     */
    public static final int  MODE_UPLOADED              = 1;

    /**
     * Intent extra key holding the display mode; callers pass MODE_DOWNLOADED_FILE or
     * MODE_UPLOADED.
     */
    public static final String EXTRA_REQUEST_TYPE         = "request_type";

    /**
     * Posted by the worker-thread loaders after they store their result in searchResults; the
     * handler then copies that result into files on the handler's thread.
     */
    private static final int  MSG_LOAD_LIST              = 0;

    private LinearLayout noDataLayout;

    private XListView listView;

    private Button rightButton;

    private TextView titleText;

    private ImageButton leftButton;

    private Button cancelButton;

    private LinearLayout selectAllLayout;//全选按钮

    private ImageView selectAllIcon;//全选图标

    /**
     * Spinner shown until the first load ends; onLoad and the failure and empty-page branches hide
     * it.
     */
    private ProgressBar firstLoading;

    private LinearLayout selectedSearchLayout;

    private ImageView removeIcon;

    private EditText searchEdit;

    /**
     * Backing list handed to whichever adapter is active when it is built; it is only changed in
     * place and never reassigned, so the adapter keeps seeing the same instance.
     */
    private ArrayList<DecorateFilePO> files = new ArrayList<>();

    /**
     * Rows chosen in edit mode, keyed by item id, so toggling a row twice or re-running select-all
     * cannot add the same id twice. Its size is compared with files.size() to pick the select-all
     * icon and state.
     */
    private final Map<Integer, DecorateFilePO> checkedFiles = new ArrayMap<>();

    private DownloadedFileAdapter downloadAdapter;

    private UploadedFileAdapter  uploadAdapter;

    /**
     * Rebuilt on every long-press so its listener always refers to the pressed row.
     */
    private FileUploadLongClickBottomDialog longClickDialog;

    /**
     * Page number for the uploaded-files query. onRefresh resets it to 1; onLoadMore raises it
     * before requesting and lowers it again on failure, so a retry asks for the same page.
     */
    private int pageIndex = -1;//代表我的文件的索引 从1开始   -1

    /**
     * Holds MODE_DOWNLOADED_FILE or MODE_UPLOADED, read once in onCreate; most branches in this
     * class switch on it.
     */
    private int requestType         = 0;

    /**
     * Remote and local query helper used for both modes; it is created in onCreate before the
     * first onRefresh needs it.
     */
    private FileRepository fileService;

    /**
     * Hand-off slot written on a worker thread by loadLocalFiles or searchLocalFiles and read by
     * the handler on MSG_LOAD_LIST; the latest write is the one shown.
     */
    private List<DecorateFilePO> searchResults;

    /**
     * Local file database, assigned only in downloaded mode; every caller of it runs from
     * downloaded-mode listeners or from the downloaded branch of deleteSelected.
     */
    private FileDbService manager;

    /**
     * Built in a field initializer, so it binds to the looper of the thread that creates the
     * activity, which on Android is the main thread; worker loaders post here to touch views.
     */
    private final Handler          handler               = new MessageHandler(this);

    /**
     * True while batch-delete mode is on; row clicks then toggle selection instead of opening
     * files, and long-clicks are swallowed.
     */
    private boolean                isEditing             = false;

    /**
     * Set by every search emission, including one with empty text, and cleared by deletions and
     * resetEditMode. onLoad uses it to keep the search bar visible over an empty result.
     */
    private boolean                isSearching;// 代表是否为搜索结果列表

    /**
     * RxTextView.textChanges emits the current text as soon as it is subscribed; this flag drops
     * that first value, so the empty starting text does not start a second load on top of the
     * onRefresh at the end of onCreate.
     */
    private boolean skipNextSearch      = true;

    /**
     * Last text the search box emitted; onLoad hides the right button only while it is non-empty
     * and isSearching is set.
     */
    private String searchKeyword;

    /**
     * Subscription to the search box's text changes; onDestroy disposes it.
     */
    private Disposable searchDisposable;

    /**
     * Returns the checked-state icon used for the select-all control.
     */
    private Drawable getSelectIcon()
    {
        Drawable avePhotoDrawable = ContextCompat.getDrawable(this, R.drawable.mx_icon_forwardmsg_checked);
        int styleColor = MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(this);
        // Tints the icon with the theme color only when the theme reports a nonzero title bar
        // style; otherwise the drawable keeps its own colors.
        if (styleColor != 0)
        {
            // mutate() gives this drawable its own state, so the color filter does not spread to
            // other drawables loaded from the same resource.
            avePhotoDrawable.mutate().setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(this), PorterDuff.Mode.SRC_IN);
        }
        return avePhotoDrawable;
    }

    /**
     * Wires the title bar, search box and list, then sets up the adapter and listeners for the
     * chosen mode, and finally calls onRefresh for the first load. requestType must be read before
     * the mode switch, and fileService must exist before onRefresh.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mx_downloaded_file);

        // Any value other than the two modes reaches the switch's default branch, which sets no
        // adapter.
        requestType = getIntent().getIntExtra(DownloadedFileActivity.EXTRA_REQUEST_TYPE,
                MODE_DOWNLOADED_FILE);

        titleText = findViewById(R.id.title_name);

        leftButton = findViewById(R.id.title_left_button);
        leftButton.setVisibility(View.VISIBLE);
        // The back arrow closes the screen directly; leaving edit mode goes through cancelButton,
        // which is only visible while editing.
        leftButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        cancelButton = findViewById(R.id.title_left_cancel);
        // cancelButton, rightButton and selectAllLayout share one listener that branches on the
        // clicked view's id.
        cancelButton.setOnClickListener(clickListener);

        rightButton = findViewById(R.id.title_right_save_button);
        rightButton.setOnClickListener(clickListener);

        selectAllLayout = findViewById(R.id.btn_select_all);
        selectAllLayout.setOnClickListener(clickListener);

        selectAllIcon = findViewById(R.id.icon_select_all);

        firstLoading = findViewById(R.id.firstloading);

        //搜索区域
        selectedSearchLayout = findViewById(R.id.file_selected_search_layout);
        searchEdit = findViewById(R.id.searchName);
        removeIcon = findViewById(R.id.remove_icon);

        noDataLayout = findViewById(R.id.nodata);
        listView = findViewById(R.id.xlist);
        listView.setAnaDataViewVisiable(false);
        listView.setXListViewListener(this);
        // Paging starts off; onLoad turns it on in uploaded mode once the list has rows.
        listView.setPullLoadEnable(false);
        fileService = new FileRepository();

        // The search bar starts visible; onLoad hides it again when a non-search load comes back
        // empty.
        selectedSearchLayout.setVisibility(View.VISIBLE);

        removeIcon.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                // Emptying the text goes through the debounced search below, whose empty-keyword
                // branch reloads the full list.
                searchEdit.setText("");

            }
        });

        // Debounced search on text changes, handled on the main thread
        searchDisposable = RxTextView.textChanges(searchEdit)
                .debounce(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(CharSequence charSequence) throws Exception
                    {

                        // Only the first emission is dropped; every later one, including a return
                        // to empty text, starts a search or reload.
                        if (skipNextSearch) {

                            skipNextSearch = false;

                            return;
                        }

                        // Set even for empty text; onLoad checks searchKeyword as well before
                        // hiding the right button.
                        isSearching = true;
                        searchKeyword = charSequence.toString();
                        // Clearing the keyword brings back the full list through onRefresh and
                        // re-allows paging and pull-to-refresh.
                        if (TextUtils.isEmpty(searchKeyword)) {
                            removeIcon.setVisibility(View.GONE);
                            listView.setHasMore(true);
                            listView.setPullRefreshEnable(true);
                            WBSysUtils.hideSoftInput(DownloadedFileActivity.this, searchEdit);
                            onRefresh();
                        } else {
                            removeIcon.setVisibility(View.VISIBLE);
                            // Downloaded mode filters on a worker thread. Uploaded mode asks the
                            // server and turns off paging and pull-to-refresh, because the search
                            // result arrives as one list and paging would append normal pages to
                            // it.
                            if (requestType == MODE_DOWNLOADED_FILE) {
                                searchLocalFiles(searchKeyword);
                            } else {
                                listView.setHasMore(false);
                                listView.setPullRefreshEnable(false);
                                searchRemoteFiles(searchKeyword);
                            }
                        }

                    }
                });

        listView.setOnScrollListener(new XListView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Hides the keyboard as soon as the user starts dragging or flinging the list.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
                {
                    WBSysUtils.hideSoftInput(view.getContext(), searchEdit);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }
        });

        switch (requestType)
        {
            case DownloadedFileActivity.MODE_DOWNLOADED_FILE:

                // The file database is obtained only in this mode; uploaded mode never calls it.
                manager = FileDbService.getInstance(this);
                titleText.setText(R.string.mx_downloaded_file);

                downloadAdapter = new DownloadedFileAdapter(this, files);

                listView.setAdapter(downloadAdapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Row positions count the list's header views, so they are shifted to
                        // index into files; with one header, position 1 maps to files[0].
                        int index = position - listView.getHeaderViewsCount();

                        final DecorateFilePO item = files.get(index);

                        // In edit mode a tap flips the row's check mark and keeps checkedFiles in
                        // step, then refreshes the select-all state instead of opening the file.
                        if (isEditing)
                        {
                            if (item.isChecked())
                            {
                                item.setChecked(false);
                                checkedFiles.remove(Integer.valueOf(item.getId()));
                            }
                            else
                            {
                                item.setChecked(true);
                                checkedFiles.put(Integer.valueOf(item.getId()), item);
                            }

                            downloadAdapter.notifyDataSetChanged();

                            updateButtons();

                            return;
                        }

                        String contentType = null;
                        String name = item.getName();
                        String oldContentType = item.getContent_type();
                        // With a non-empty name the stored content type is refined from the file
                        // name; otherwise the stored type is used as it is.
                        if (!TextUtils.isEmpty(name))
                        {
                            oldContentType = MimeUtils.getQualityContentType(DownloadedFileActivity.this, null, item.getContent_type(), name);
                            MXLog.log("mxmail", "[DownloadAttachmentAdapter][onItemClick] getQualityContentType {}", oldContentType);
                        }
                        contentType = oldContentType;
                        final String resolvedType = contentType;
                        final FileViewTool ft = new FileViewTool(DownloadedFileActivity.this);

                        // Rows whose original type equals "6" are opened from their local path. If
                        // that file is missing, the download URL is opened through the content
                        // resolver and copied into the path first.
                        if (TextUtils.equals(item.getOriginal_type(), String.valueOf(6)))
                        {
                            final File file = new File(item.getLocal_file_path());
                            if (!file.exists())
                            {
                                // Creates the parent directories so the stream can be written to
                                // the target path.
                                File parentDir = file.getParentFile();
                                if (!parentDir.exists())
                                    parentDir.mkdirs();
                                // A boolean preference, true when unset, decides whether the user
                                // must confirm in a system dialog before the copy starts.
                                if (PreferenceHelper.getBoolean(DownloadedFileActivity.this, "mx_error_js_api_download_before_open_alert", true))
                                {
                                    WBSysUtils.showSystemDialog(DownloadedFileActivity.this, getString(R.string.mx_system_tip), getString(R.string.mx_delete_systemdialog_message), new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            // The copy and the open are caught separately, so an
                                            // open is still tried after a failed copy; both
                                            // failures are only logged.
                                            try
                                            {
                                                FileUtils2.writeStreamToFile(file, getContentResolver().openInputStream(Uri.parse(item.getDownload_url())));
                                                downloadAdapter.notifyDataSetChanged();
                                            }
                                            catch (Exception e)
                                            {
                                                MXLog.log("mxmail", "[DownloadAttachmentAdapter][onItemClick]e {}", e);
                                                MXLog.e("mx_app_warning", e);
                                            }

                                            try
                                            {
                                                ft.showMailAttachmentFile(file, resolvedType, DownloadedFileActivity.this);
                                            }
                                            catch (Exception e)
                                            {
                                                MXLog.log("mxmail", "[DownloadAttachmentAdapter][onItemClick]e {}", e);
                                                MXLog.e("mx_app_warning", e);
                                            }
                                        }
                                    }, null, false);
                                }
                                else
                                {
                                    try
                                    {
                                        FileUtils2.writeStreamToFile(file, getContentResolver().openInputStream(Uri.parse(item.getDownload_url())));
                                        downloadAdapter.notifyDataSetChanged();
                                    }
                                    catch (Exception e)
                                    {
                                        MXLog.log("mxmail", "[DownloadAttachmentAdapter][onItemClick]e {}", e);
                                        MXLog.e("mx_app_warning", e);
                                    }

                                    try
                                    {
                                        ft.showMailAttachmentFile(file, resolvedType, DownloadedFileActivity.this);
                                    }
                                    catch (Exception e)
                                    {
                                        MXLog.log("mxmail", "[DownloadAttachmentAdapter][onItemClick]e {}", e);
                                        MXLog.e("mx_app_warning", e);
                                    }
                                }

                            }
                            else
                            {
                                // The local copy already exists, so it opens right away.
                                ft.showMailAttachmentFile(file, resolvedType, DownloadedFileActivity.this);
                            }
                        }
                        else if (DownloadManager.getInstance(DownloadedFileActivity.this).getFileStatus(item) == FileStatus.DOWNLOADED)
                        {
                            int fileId = 0;
                            // The file id stays 0 when the row has no API URL; otherwise the id
                            // pulled from that URL must be numeric, because it is parsed directly.
                            if (!TextUtils.isEmpty(item.getApi_url()))
                            {
                                fileId = Integer.parseInt(FileUtils2.extractIdFromUrl(item.getApi_url()));
                            }
                            ft.showMedia(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + name, item.getCatalog(), resolvedType, fileId, item.getDownload_url(), DownloadedFileActivity.this);
                        }
                        else
                        {
                            // Rows that are not downloaded yet are downloaded and then opened,
                            // after the same optional confirmation.
                            if (PreferenceHelper.getBoolean(DownloadedFileActivity.this, "mx_error_js_api_download_before_open_alert", true))
                            {
                                WBSysUtils.showSystemDialog(DownloadedFileActivity.this, getString(R.string.mx_system_tip), getString(R.string.mx_delete_systemdialog_message), new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        downloadAndOpen(item, false);
                                    }
                                }, null, true);
                            }
                            else
                            {
                                downloadAndOpen(item, false);
                            }

                        }

                    }
                });

                listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
                {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
                    {

                        // Returning true consumes the long-press in edit mode, so no menu opens
                        // and no click follows.
                        if (isEditing)
                        {
                            return true;
                        }
                        int index = position - listView.getHeaderViewsCount();
                        final FilePO po = files.get(index);
                        // The first menu entry is relabeled to delete; its two callbacks forward
                        // the row or delete it.
                        longClickDialog = new FileUploadLongClickBottomDialog(DownloadedFileActivity.this);
                        longClickDialog.setFirstItemText(R.string.mx_tab_more_delete_file);
                        longClickDialog.setDataChangedListener(new FileUploadLongClickBottomDialog.DataChangedListener()
                        {
                            @Override
                            public void forwardToConversation()
                            {
                                // Forwarding follows the same branches as opening. Here a failed
                                // copy returns early and nothing is forwarded. A file id of 0
                                // makes buildMessage attach the local file.
                                if (TextUtils.equals(po.getOriginal_type(), String.valueOf(6)))
                                {
                                    final File file = new File(po.getLocal_file_path());
                                    if (!file.exists())
                                    {
                                        File parentDir = file.getParentFile();
                                        if (!parentDir.exists())
                                            parentDir.mkdirs();
                                        if (PreferenceHelper.getBoolean(DownloadedFileActivity.this, "mx_error_js_api_download_before_open_alert", true))
                                        {
                                            WBSysUtils.showSystemDialog(DownloadedFileActivity.this, getString(R.string.mx_system_tip), getString(R.string.mx_delete_systemdialog_forward_message), new DialogInterface.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which)
                                                {
                                                    try
                                                    {
                                                        FileUtils2.writeStreamToFile(file, getContentResolver().openInputStream(Uri.parse(po.getDownload_url())));
                                                        downloadAdapter.notifyDataSetChanged();
                                                    }
                                                    catch (Exception e)
                                                    {
                                                        MXLog.log("mxmail", "[DownloadAttachmentAdapter][forwardToConversation]e {}", e);
                                                        e.printStackTrace();
                                                        return;
                                                    }
                                                    ConversationMessage message = buildMessage(po, 0);
                                                    checkNetworkForForward(message);
                                                }
                                            }, null, false);
                                        }
                                        else
                                        {
                                            try
                                            {
                                                FileUtils2.writeStreamToFile(file, getContentResolver().openInputStream(Uri.parse(po.getDownload_url())));
                                                downloadAdapter.notifyDataSetChanged();
                                            }
                                            catch (Exception e)
                                            {
                                                MXLog.log("mxmail", "[DownloadAttachmentAdapter][forwardToConversation]e {}", e);
                                                e.printStackTrace();
                                                return;
                                            }
                                            ConversationMessage message = buildMessage(po, 0);
                                            checkNetworkForForward(message);
                                        }

                                    }
                                    else
                                    {
                                        ConversationMessage message = buildMessage(po, 0);
                                        checkNetworkForForward(message);
                                    }
                                }
                                else if (DownloadManager.getInstance(DownloadedFileActivity.this).getFileStatus(po) != FileStatus.DOWNLOADED)
                                {
                                    if (PreferenceHelper.getBoolean(DownloadedFileActivity.this, "mx_error_js_api_download_before_open_alert", true))
                                    {
                                        WBSysUtils.showSystemDialog(DownloadedFileActivity.this, getString(R.string.mx_system_tip), getString(R.string.mx_delete_systemdialog_forward_message), new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                downloadAndOpen(po, true);
                                            }
                                        }, null, true);
                                    }
                                    else
                                    {
                                        downloadAndOpen(po, true);
                                    }

                                }
                                else
                                {
                                    ConversationMessage message = buildMessage(po, 0);
                                    checkNetworkForForward(message);
                                }
                            }

                            @Override
                            public void updateDataAfterChange()
                            {
                                // Deleting removes the database record and the list entry, then
                                // onLoad resets the empty view and the toolbar buttons.
                                isSearching = false;
                                manager.deleteFile(po);
                                files.remove(po);
                                downloadAdapter.notifyDataSetChanged();

                                onLoad();
                            }
                        });

                        // Skips show() if the new dialog is already on screen.
                        if (!longClickDialog.isShowing())
                        {
                            longClickDialog.show();
                        }
                        return true;
                    }
                });
                break;

            case DownloadedFileActivity.MODE_UPLOADED:

                titleText.setText(R.string.mx_work_circle_my_file);

                uploadAdapter = new UploadedFileAdapter(this, files);
                // In uploaded mode a row tap opens a bottom dialog; its download action starts the
                // download in the adapter, which receives that row's progress bar.
                uploadAdapter.setOnFileClickListener(new OnFileClickListener()
                {
                    @Override
                    public void onFileClick(final ProgressBar progressBar, final FilePO file) {
                        final FileUploadBottomDialog dialog = new FileUploadBottomDialog(DownloadedFileActivity.this, file, 6, 1);
                        dialog.setOnDownloadClickListener(new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                uploadAdapter.startDownload(progressBar, file);
                            }
                        });
                        if (!dialog.isShowing())
                        {
                            dialog.show();
                        }
                    }
                });

                // The adapter is made checkable and given the handler; messages with MSG_SHOW_MENU
                // or MSG_TOGGLE_ITEM arriving there are handled by MessageHandler.
                uploadAdapter.setCheckable(true);
                uploadAdapter.setHandler(handler);

                listView.setAdapter(uploadAdapter);
                break;

            default:
                break;
        }

        // First load in either mode.
        onRefresh();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        // In edit mode, Back leaves edit mode and keeps the screen open.
        if (keyCode == KeyEvent.KEYCODE_BACK && isEditing)
        {
            resetEditMode();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /********************************
     * 处理接口回调数据
     *************************************/
    @Override
    public void onLoadMore()
    {

        // Downloaded mode loads everything in one pass, so load-more does nothing there.
        if (requestType == MODE_DOWNLOADED_FILE) {
            return;
        }

        // Raised before the request so the callback appends the right page; failure lowers it
        // again.
        pageIndex++;

        // This requests FILE_UPLOAD_BY_ME, the same query as onRefresh.
        fileService.queryFiles(FileQueryType.FILE_UPLOAD_BY_ME,
                -1,
                MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId(),
                -1,
                pageIndex,
                new WBViewCallBack(this) {
                    @Override
                    public void failure(MXError error) {

                        super.failure(error);

                        // Undoes the raise so the next load-more asks for the same page again.
                        pageIndex--;

                        listView.stopLoadMore();
                    }

                    @Override
                    public void success(Object result) {

                        ArrayList fileList = (ArrayList) result;

                        if (fileList != null && fileList.size() > 0) {

                            for (int i = 0; i < fileList.size(); i++) {

                                FilePO filePO = (FilePO) fileList.get(i);

                                // Each new row gets its current status from the download manager
                                // before it is shown.
                                filePO.setStatus(DownloadManager.getInstance(mContext).getFileStatus(filePO));
                            }

                            int startSize = files.size();

                            // Inserting at the old size appends the page after the rows already
                            // shown.
                            files.addAll(startSize, fileList);

                            uploadAdapter.notifyDataSetChanged();
                        } else {

                            // An empty page ends paging. The method returns before onLoad because
                            // onLoad would turn pull-load back on in uploaded mode while rows
                            // exist.
                            firstLoading.setVisibility(View.GONE);

                            listView.stopRefresh();
                            listView.stopLoadMore();
                            listView.setPullLoadEnable(false);

                            return;
                        }

                        onLoad();
                    }
                });
    }

    @Override
    public void onRefresh() {

        // Downloaded mode reads the database on a worker thread; the result comes back through
        // searchResults and MSG_LOAD_LIST.
        if (requestType == MODE_DOWNLOADED_FILE) {

            ThreadHelper.runOnWorker(this::loadLocalFiles);

        } else if (requestType == MODE_UPLOADED) {

            // A refresh always starts again from page 1.
            pageIndex = 1;

            fileService.queryFiles(FileQueryType.FILE_UPLOAD_BY_ME,
                    -1,
                    MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId(),
                    -1,
                    pageIndex,
                    new WBViewCallBack(this) {

                        @Override
                        public void failure(MXError error) {

                            super.failure(error);

                            // On failure the current rows stay; only the spinner and the refresh
                            // indicator are stopped.
                            firstLoading.setVisibility(View.GONE);
                            listView.stopRefresh();
                        }

                        @Override
                        public void success(Object result) {

                            super.success(result);

                            ArrayList fileList = (ArrayList) result;

                            // Replaces the rows with the first page; later pages are appended by
                            // onLoadMore.
                            files.clear();
                            files.addAll(fileList);

                            uploadAdapter.notifyDataSetChanged();

                            onLoad();
                        }
                    });
        }
    }

    private void loadLocalFiles() {

        // Without a current user or identity the method returns without posting, so the list and
        // spinner stay as they are.
        if (MXCacheManager.getInstance().getCurrentUser() == null
                || MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity() == null) {
            return;
        }

        int currentUserId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();

        // Stored in the shared field first, then the message is posted, so the handler reads the
        // new result.
        searchResults = fileService.getDecoratedFiles(this, currentUserId);

        Message message = new Message();
        message.what = MSG_LOAD_LIST;
        handler.sendMessage(message);
    }

    @Override
    protected void onRestart()
    {

        super.onRestart();
        // In uploaded mode the rows are redrawn whenever the activity comes back to the
        // foreground.
        if(requestType==MODE_UPLOADED&&uploadAdapter!=null)
        {
            isSearching = false;
            uploadAdapter.notifyDataSetChanged();
        }
    }

    private final View.OnClickListener clickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // Chooses the adapter each action works on.
            boolean isDownloaded = requestType == MODE_DOWNLOADED_FILE;
            int viewId = v.getId();
            if (viewId == R.id.btn_select_all)
            {
                selectAll(isDownloaded);
            }
            else if (viewId == R.id.title_right_save_button)
            {
                // The right button's label also holds the state: the batch-delete label means
                // "enter edit mode", and any other label means "confirm and delete the selection".
                if(Objects.equals(rightButton.getText().toString(),getString(R.string.mx_batching_delete)))
                {

                    titleText.setText(R.string.mx_title_batching_delete_file);

                    rightButton.setText(R.string.mx_delete);
                    cancelButton.setVisibility(View.VISIBLE);
                    leftButton.setVisibility(View.GONE);

                    // Hides the search area's first child while editing and keeps the area itself
                    // visible; resetEditMode shows that child again.
                    selectedSearchLayout.getChildAt(0).setVisibility(View.GONE);
                    selectedSearchLayout.setVisibility(View.VISIBLE);

                    selectAllLayout.setVisibility(View.VISIBLE);
                    isEditing = true;

                    // Pull-to-refresh is turned off so the list is not reloaded while a selection
                    // is being made.
                    listView.setPullRefreshEnable(false);

                    if (isDownloaded) {
                        downloadAdapter.setSelectionMode(true);
                    } else {
                        uploadAdapter.setSelectionMode(true);
                    }
                } else {

                    showBatchConfirm(isDownloaded);
                }
            }
            else if (viewId == R.id.title_left_cancel)
            {
                resetEditMode();
            }
        }
    };

    /**
     * Reads the adapter's select-all state and does the matching action; updateButtons then stores
     * the opposite state for the next tap.
     */
    private void selectAll(boolean isDownloaded) {

        int selectAllState;

        if (isDownloaded) {
            selectAllState = downloadAdapter.getSelectAllState();
        } else {
            selectAllState = uploadAdapter.getSelectAllState();
        }

        if (selectAllState == STATE_SELECT_ALL) {

            selectAllIcon.setImageDrawable(getSelectIcon());

            // Only when some rows are unchecked: the adapter checks every row and each missing id
            // is added. With 5 rows and 2 checked, the 3 missing ids are added, giving 5 entries.
            if(checkedFiles.size()!=files.size())
            {
                if(isDownloaded)
                {
                    downloadAdapter.selectAll(true);
                }else {
                    uploadAdapter.selectAll(true);
                }

                Iterator<DecorateFilePO> iterator = files.iterator();

                while (iterator.hasNext())
                {
                    DecorateFilePO po = iterator.next();

                    if (!checkedFiles.containsKey(po.getId()))
                    {
                        checkedFiles.put(po.getId(), po);
                    }
                }
            }

        } else if (selectAllState == STATE_DESELECT_ALL) {

            // Clears every check mark in the adapter and the whole checkedFiles map.
            selectAllIcon.setImageResource(R.drawable.mx_icon_forwardmsg_normal);

            if(isDownloaded) {
                downloadAdapter.selectAll(false);
            } else {
                uploadAdapter.selectAll(false);
            }

            checkedFiles.clear();
        }

        updateButtons();
    }

    /**
     * Syncs the right button and the select-all control with the current selection.
     */
    private void updateButtons()
    {
        // This method only enables the right button; in any other case its enabled state stays as
        // it was.
        if(!isEditing&&files.size()!=0)
        {
            rightButton.setEnabled(true);
        }else if(isEditing&&checkedFiles.size()!=0){
            rightButton.setEnabled(true);
        }

        boolean isDownloaded = requestType == MODE_DOWNLOADED_FILE;
        // With 3 of 5 rows checked, the plain icon shows and the next tap selects all. When the
        // counts match, the checked icon shows and the next tap clears everything.
        if(checkedFiles.size()!=files.size())
        {
            selectAllIcon.setImageResource(R.drawable.mx_icon_forwardmsg_normal);

        if(isDownloaded)
        {
            downloadAdapter.setSelectAllState(STATE_SELECT_ALL);
        }else {
            uploadAdapter.setSelectAllState(STATE_SELECT_ALL);
        }
        }else {
            selectAllIcon.setImageDrawable(getSelectIcon());

            if(isDownloaded)
            {
                downloadAdapter.setSelectAllState(STATE_DESELECT_ALL);
            }else {
                uploadAdapter.setSelectAllState(STATE_DESELECT_ALL);
            }
        }

    }

    /**
     * Leaves edit mode: restores the title, buttons and search child, clears the selection in the
     * adapter and in checkedFiles, turns pull-to-refresh back on and reloads.
     */
    private void resetEditMode() {

        isSearching = false;

        boolean isDownloaded = requestType == MODE_DOWNLOADED_FILE;

        rightButton.setText(R.string.mx_batching_delete);
        titleText.setText(
                (isDownloaded ? R.string.mx_downloaded_file : R.string.mx_work_circle_my_file));
        cancelButton.setVisibility(View.GONE);
        leftButton.setVisibility(View.VISIBLE);

        selectedSearchLayout.getChildAt(0).setVisibility(View.VISIBLE);
        selectAllLayout.setVisibility(View.GONE);
        //防止单独取消编辑选中状态,没数据去刷新页面
        if(!isEditing&&files.size()==0)
        {
            onRefresh();
        }
        isEditing = false;
        listView.setPullRefreshEnable(true);

        if (isDownloaded) {

            downloadAdapter.selectAll(false);
            downloadAdapter.setSelectionMode(false);
        } else {

            uploadAdapter.selectAll(false);
            uploadAdapter.setSelectionMode(false);
        }
        selectAllIcon.setImageResource(R.drawable.mx_icon_forwardmsg_normal);
        checkedFiles.clear();
        onRefresh();
    }

    /**
     * Uploaded-mode toggle reached through MSG_TOGGLE_ITEM. The index is used on files directly,
     * without subtracting headers, and nothing happens outside edit mode.
     */
    private void toggleItem(final int index) {

        final DecorateFilePO po = files.get(index);

        if (isEditing) {

            if (po.isChecked()) {
                po.setChecked(false);
                checkedFiles.remove(Integer.valueOf(po.getId()));
            } else {
                po.setChecked(true);
                checkedFiles.put(Integer.valueOf(po.getId()), po);
            }

            uploadAdapter.notifyDataSetChanged();

            updateButtons();
        }
    }

    /**
     * Uploaded-mode long-click menu reached through MSG_SHOW_MENU; the position is used as a
     * direct index into files.
     */
    private void showLongClickMenu(final int position) {

        final FilePO po = files.get(position);

        //这里添加长按之后的逻辑
        longClickDialog = new FileUploadLongClickBottomDialog(this);
        longClickDialog.setFirstItemText(R.string.mx_tab_more_delete_file);
        longClickDialog.setDataChangedListener(new FileUploadLongClickBottomDialog.DataChangedListener()
        {
            @Override
            public void forwardToConversation()
            {
                "image".equalsIgnoreCase(po.getCatalog());
                // Passing the item's server id makes buildMessage set a file id instead of
                // attaching a local file.
                ConversationMessage message = buildMessage(po, po.getId());
                startConversationSelect(message);
            }

            @Override
            public void updateDataAfterChange()
            {
                // The row is deleted on the server first; it leaves the list only in the success
                // callback.
                fileService.deleteUploadFileById(po.getId(), new WBViewCallBack(DownloadedFileActivity.this)
                {
                    @Override
                    public void failure(MXError error)
                    {
                        super.failure(error);
                    }

                    @Override
                    public void success(Object result)
                    {
                        isSearching = false;
                        files.remove(po);
                        // When the last row is deleted, a refresh checks the server for any rows
                        // that remain.
                        if (files.size() == 0)
                        {
                            onRefresh();
                        }
                        uploadAdapter.notifyDataSetChanged();
                        onLoad();
                    }
                });
            }
        });
        if (!longClickDialog.isShowing())
        {
            longClickDialog.show();
        }
    }

    /**
     * Builds an unsent conversation message for a file: the type is "image" when the catalog
     * equals "image" in any case, otherwise "file".
     */
    private ConversationMessage buildMessage(FilePO po, int fileId) {

        ConversationMessage message = new ConversationMessage();

        message.setMessage_type("image".equalsIgnoreCase(po.getCatalog()) ? "image" : "file");

        List<UploadFile> uploadFiles = new ArrayList<>();

        // A file id of 0 or less means "attach the local file": its length becomes the message
        // size. When the local path is empty, no upload files are set.
        if (fileId <= 0)
        {
            if (!TextUtils.isEmpty(po.getLocal_file_path()))
            {
                File uploadFile = new File(po.getLocal_file_path());
                UploadFile _file = new UploadFile(uploadFile.getName(), uploadFile);
                // The attachment keeps the item's display name rather than the name on disk,
                // unless the item name is the empty string.
                if (_file.getFileName() != null && !"".equals(po.getName()))
                {
                    _file.setFileName(po.getName());
                }
                uploadFiles.add(_file);
                message.setSize(uploadFile.length());
                message.setUploadFiles(uploadFiles);
                // setDownload_url is called again below with the item's download URL, and that
                // later value is the one the message keeps.
                message.setDownload_url("file://" + po.getLocal_file_path());
            }
        }
        else
        {
            // With a positive id, the message refers to the server file by id and carries no local
            // attachment.
            message.setFile_id(fileId);
        }

        message.setContent_type(FileUtils2.getContentType(po.getName()));
        message.setName(po.getName());
        // Called after the upload files are set, so it sees the attachment list built above.
        message.convertUploadFilesJson();
        message.setCreated_at(String.valueOf(System.currentTimeMillis()));
        message.setMessageSendState(1);
        // The message id comes from the object's hash code, and the local id carries the "a_"
        // prefix.
        message.setMessage_id(message.hashCode());
        message.setLocal_id("a_" + WBSysUtils.getConversationMsgLocalId(15));
        message.setUnread(true);
        message.setGroupMessageAllRead(false);
        message.setIs_secret_chat("false");
        message.setThumbnail_url(po.getThumbnail_url());
        message.setDownload_url(po.getDownload_url());
        message.setOpen_preview_url(po.getOpen_preview_url());

        return message;
    }

    /**
     * 下载文件并选择打开方式
     */
    private void downloadAndOpen(final FilePO f, final boolean forward)
    {
        // Removes any stored record for this file before the new download starts.
        manager.deleteFile(f);

        f.setListener(new DownloadListener2()
        {
            // Created in start(); completed() and error() dismiss it, so they depend on start()
            // having run first.
            ProgressDialog progressDialog = null;

            @Override
            public void start()
            {
                f.setStatus(FileStatus.DOWNLOADING);
                // Indeterminate and cancelable; cancelling only closes the dialog, as nothing here
                // stops the download.
                progressDialog = ProgressDialog.show(DownloadedFileActivity.this, getString(R.string.mx_dialog_please_wait), getString(R.string.mx_dialog_attachment_loading), true, true);
            }

            @Override
            public void progress(long total, long current)
            {
                f.setStatus(FileStatus.DOWNLOADING);
            }

            @Override
            public void completed()
            {
                f.setStatus(FileStatus.DOWNLOADED);
                progressDialog.dismiss();

                if (forward)
                {
                    // A file id of 0 makes buildMessage attach the downloaded local file to the
                    // forward.
                    ConversationMessage message = buildMessage(f, 0);
                    checkNetworkForForward(message);
                }
                else
                {
                    FileViewTool ft = new FileViewTool(DownloadedFileActivity.this);
                    ft.showMedia(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + f.getName(), f.getCatalog(), f.getContent_type(), f.getId(), f.getDownload_url(), DownloadedFileActivity.this);
                }
            }

            @Override
            public void error(String msg)
            {
                // On error the status goes back to not downloaded, so the next tap offers the
                // download again.
                f.setStatus(FileStatus.UNDOWNLOAD);
                progressDialog.dismiss();
            }
        });

        // Files are saved under the kit's download root, the same root the open path in onCreate
        // reads from.
        DownloadManager.getInstance(this).startDownload(f, MXKit.getInstance().getKitConfiguration().getDownloadFileRoot());

        downloadAdapter.notifyDataSetChanged();
    }

    /**
     * Static handler that reaches the activity through a SoftReference, so the handler does not
     * hold its own strong reference to the activity.
     */
    private static final class MessageHandler extends Handler
    {

        final SoftReference<Activity> activityRef;

        MessageHandler(Activity activity)
        {
            activityRef = new SoftReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            final DownloadedFileActivity mactivity = (DownloadedFileActivity) activityRef.get();
              switch (msg.what)
              {
                  case MSG_LOAD_LIST:

                      // Cleared first, so a null or empty result shows as an empty list. Only the
                      // downloaded adapter is notified, because only downloaded-mode loaders post
                      // MSG_LOAD_LIST.
                      mactivity.files.clear();

                      if(mactivity.searchResults != null && mactivity.searchResults.size() > 0) {

                          mactivity.files.addAll(mactivity.searchResults);
                      }

                      mactivity.onLoad();
                      mactivity.downloadAdapter.notifyDataSetChanged();

                      break;

                    case MSG_SHOW_MENU:
                        try
                        {
                            // A non-numeric index string is logged and the menu is not shown.
                            mactivity.showLongClickMenu(Integer.parseInt((String) msg.obj));
                        }
                        catch (NumberFormatException e)
                        {
                            MXLog.e("error",e);
                        }
                        break;

                    case MSG_TOGGLE_ITEM:
                        mactivity.toggleItem((Integer) msg.obj);
                        break;
                }
        }
    }

    /**
     * Asks before forwarding large files when not on Wi-Fi, then opens the conversation picker.
     */
    private void checkNetworkForForward(final ConversationMessage message)
    {
        ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Counts as Wi-Fi only when the Wi-Fi network is available and its detailed state is
        // CONNECTED.
        boolean isWifiConn = networkInfo != null && networkInfo.isAvailable() && networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED;
        int maxSize = 0;
        // The size limit is a string preference parsed as an int and compared directly with byte
        // lengths; when it is unset the limit is 0, so any attached file with content triggers the
        // prompt off Wi-Fi.
        String fileSize = PreferenceHelper.getString(this, "mx_down_file_size_limit");
        if (!TextUtils.isEmpty(fileSize))
        {
            maxSize = Integer.parseInt(fileSize);
        }
        long totalSize = 0L;
        for (UploadFile uploadFile : message.getUploadFiles())
        {
            // Only attachments that exist on disk add to the total.
            if (uploadFile.getFile().exists())
            {
                totalSize += uploadFile.getFile().length();
            }
        }
        if (!isWifiConn && totalSize > maxSize)
        {
            WBSysUtils.showSystemDialog(DownloadedFileActivity.this, getString(R.string.mx_system_tip), getString(R.string.mx_file_to_server_no_wifi_confirm), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    startConversationSelect(message);
                }
            }, null, true);
        }
        else
        {
            startConversationSelect(message);
        }
    }

    /**
     * Opens the conversation picker with the message wrapped in a one-element list under
     * "forward_messages", plus a data-type extra of 5.
     */
    private void startConversationSelect(ConversationMessage message)
    {
        ArrayList<ConversationMessage> selectedMessages = new ArrayList<ConversationMessage>();
        selectedMessages.add(message);
        Intent intent = new Intent(DownloadedFileActivity.this, ConversationSelecterActivity.class);
        intent.putExtra("app2app_data_type", 5);
        Bundle bundle = new Bundle();
        bundle.putSerializable("forward_messages", selectedMessages);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void showBatchConfirm(final boolean isDownloaded)
    {
        // With nothing checked, the dialog only asks the user to pick files and has a single OK
        // button that closes it; with a selection, OK deletes and Cancel closes.
        final boolean confirm = checkedFiles.size() != 0;
        MXDialog.Builder builder = new MXDialog.Builder(this);
        builder.setMessage(getString(confirm ? R.string.mx_my_files_ask_for_confirm : R.string.mx_my_files_ask_to_select_files));
        builder.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (confirm)
                {
                    deleteSelected(isDownloaded);
                }
                dialog.dismiss();
            }
        });
        if (confirm)
        {
            builder.setNegativeButton(R.string.mx_dialog_cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
        }
        android.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 批量删除选中文件列表
     *
     * @param isDownloaded
     */
    private void deleteSelected(boolean isDownloaded)
    {
        // Downloaded rows are deleted from the local database in one batch, removed from the list,
        // and edit mode is reset.
        isSearching = false;
        if (isDownloaded)
        {
            manager.deleteFiles(checkedFiles.values());
            files.removeAll(checkedFiles.values());
            downloadAdapter.notifyDataSetChanged();
            checkedFiles.clear();
            onLoad();
            resetEditMode();
        }
        else
        {
            // Uploaded ids are joined with commas and no trailing comma, so ids 12, 7 and 30
            // become "12,7,30", in the map's iteration order.
            StringBuilder builder = new StringBuilder();
            Iterator<DecorateFilePO> iterator = checkedFiles.values().iterator();
            while (iterator.hasNext())
            {
                DecorateFilePO filePO = iterator.next();
                builder.append(filePO.getId());
                if (iterator.hasNext())
                {
                    builder.append(",");
                }
            }
            fileService.deleteUploadFiles(builder.toString(), new WBViewCallBack(DownloadedFileActivity.this.getApplication())
            {
                @Override
                public void failure(MXError error)
                {
                    super.failure(error);
                    // On failure nothing is removed, and resetEditMode clears the selection and
                    // reloads.
                    resetEditMode();
                }

                @Override
                public void success(Object result)
                {
                    isSearching = false;
                    // Only ids listed in "succeed_ids" leave the list; a reply that is not a JSON
                    // object leaves the rows and edit mode unchanged.
                    if(result instanceof JSONObject) {
                        JSONObject json = (JSONObject) result;
                        try {
                            JSONArray successIds = json.getJSONArray("succeed_ids");
                            if(successIds != null && successIds.size() != 0) {
                                int size = successIds.size();
                                for(int i = 0; i < size; i++) {
                                    int fileId = successIds.getIntValue(i);
                                    // The int id is boxed to match the Integer keys; the removed
                                    // entry is the row object that is then taken out of files.
                                    if(checkedFiles.containsKey(fileId)) {
                                        files.remove(checkedFiles.remove(fileId));
                                    }
                                }
                            }
                            uploadAdapter.notifyDataSetChanged();
                            resetEditMode();
                        } catch (JSONException e) {
                            // A malformed reply is turned into an error and sent through
                            // failure(), which also resets edit mode.
                            failure(ErrorHandler.handleException(context, null, e));
                        }
                    }
                }
            });
        }
    }

    /**
     * 搜索本地文件列表
     *
     * @param keyword searchName
     */
    private void searchLocalFiles(final String keyword) {

        // Same user guard as loadLocalFiles; without an identity the search is skipped.
        if (MXCacheManager.getInstance().getCurrentUser() == null
                || MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity() == null) {
            return;
        }

        final int uid = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();

        // Runs on the global pool and hands back results the same way as loadLocalFiles, through
        // searchResults and MSG_LOAD_LIST.
        ThreadPoolManager.getGlobalThreadPool().execute(new Runnable() {
            @Override
            public void run() {

                searchResults = fileService.searchLocalFiles(DownloadedFileActivity.this, uid, keyword);

                Message message = new Message();
                message.what = MSG_LOAD_LIST;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 请求接口获取搜索结果列表
     *
     * @param keyword searchName
     */
    private void searchRemoteFiles(String keyword) {

        // Replaces the rows with the server's search result. On failure the previous rows stay and
        // only the refresh indicator stops.
        fileService.searchUploadedFiles(keyword, new WBViewCallBack(this) {
            @Override
            public void failure(MXError error) {

                super.failure(error);
                listView.stopRefresh();
            }

            @Override
            public void success(Object result) {

                super.success(result);

                ArrayList fileList = (ArrayList) result;

                files.clear();
                files.addAll(fileList);

                uploadAdapter.notifyDataSetChanged();

                onLoad();
            }
        });
    }

    //停止下拉和上拉刷新
    private void onLoad()
    {

        // Final step after every load or delete: stops the indicators, stamps the refresh time,
        // and sets visibility from the row count.
        firstLoading.setVisibility(View.GONE);

        listView.stopRefresh();
        listView.stopLoadMore();

        //下面是下拉刷新文本的时间显示
        String time = WBSysUtils.getNowTime(getString(R.string.mx_refresh_format_m_d));
        listView.setRefreshTime(time);

        if (files.size() > 0) {

            selectedSearchLayout.setVisibility(View.VISIBLE);

            // While a non-empty keyword search is shown, the right button is hidden; otherwise it
            // shows only in downloaded mode.
            if (isSearching && !TextUtils.isEmpty(searchKeyword)) {

                rightButton.setVisibility(View.GONE);
            } else {

                rightButton.setVisibility(requestType != MODE_DOWNLOADED_FILE ? View.GONE : View.VISIBLE);
            }

            if (requestType == MODE_UPLOADED)
            {
                // Paging is turned on again only in uploaded mode; the empty-page branch of
                // onLoadMore returns before reaching here.
                listView.setPullLoadEnable(true);
            }

            noDataLayout.setVisibility(View.GONE);

        } else {

            // An empty search result keeps the search bar so the keyword can still be edited; an
            // empty plain list hides it.
            if (isSearching) {

                selectedSearchLayout.setVisibility(View.VISIBLE);
            } else {

                selectedSearchLayout.setVisibility(View.GONE);
            }

            rightButton.setVisibility(View.GONE);
            listView.setPullLoadEnable(false);
            noDataLayout.setVisibility(View.VISIBLE);
        }

        // Runs last so the button and select-all state match the rows that were just loaded.
        updateButtons();
    }

    @Override
    protected void onDestroy() {
        // Disposing the subscription keeps later debounced emissions from reaching views of the
        // destroyed activity.
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        super.onDestroy();
    }

}
