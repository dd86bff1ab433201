/*
 * Shows a paged list of files in a pull-to-refresh XListView, with a progress bar and an
 * empty-state view supplied by the caller. loadFiles or loadTopicFiles records the query and calls
 * onRefresh, which fetches page 1 from FileRepository and replaces the list; onLoadMore fetches
 * the next page and appends it. Before display, each fetched file gets its download status from
 * DownloadManager. finishLoading ends the list's loading indicators and either shows the empty
 * view or enables paging, depending on whether any files are held. Of the message callbacks, only
 * messageDataChange does anything: it redraws the list.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.DecorateFilePO;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.util.FileQueryType;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.cal.IXListViewListener;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.ArrayList;

import unnamed.DownloadManager;
import unnamed.FileListAdapter;
import unnamed.FileRepository;
import unnamed.MessageActionListener;
import unnamed.OnFileClickListener;

public class DetailFileListScreen extends RelativeLayout implements IXListViewListener, MessageActionListener {

    private XListView listView;
    /**
     * The list is only mutated in place, by clearing and appending, and is never reassigned, so
     * the list given to the adapter and returned by getFiles stays the one holding the data.
     */
    ArrayList<DecorateFilePO> files = new ArrayList<DecorateFilePO>();
    Context context;
    FileRepository fileLoader;
    FileListAdapter adapter;
    /**
     * This is the page last requested. onRefresh resets it to 1, and onLoadMore increments it
     * before the request and decrements it on failure, so a retry asks for the same page.
     */
    int pageIndex = 0;
    int lastFileId = -1;
    /**
     * Only parentId starts at -1; scopeId defaults to 0 until loadFiles sets it.
     */
    int scopeId, parentId = -1;
    FileQueryType queryType;
    private int topicId;
    ProgressBar progressBar;
    LinearLayout emptyView;

    public DetailFileListScreen(Context context, ProgressBar progressBar, LinearLayout emptyView) {
        super(context);
        this.context = context;
        fileLoader = new FileRepository();
        adapter = new FileListAdapter(context, files);

        View moduleView = LayoutInflater.from(this.context).inflate(R.layout.mx_contact_filelist_screen, null);
        listView = (XListView) moduleView.findViewById(R.id.xlist);
        // Paging stays off until a refresh finishes with at least one file.
        listView.setPullLoadEnable(false);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        this.progressBar = progressBar;
        this.emptyView = emptyView;
        WBSysUtils.showWatermarkBackground(listView, WindowUtils.getDisplayMetrics(context).density);
        // The inflated layout had no parent, so it is added here to fill this view.
        this.addView(moduleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void loadTopicFiles(int topicId) {
        // Only topicId changes here: scopeId keeps whatever an earlier loadFiles set, and
        // loadFiles likewise leaves topicId as it was.
        this.topicId = topicId;
        this.queryType = FileQueryType.FILE_ABOUT_TOPIC;
        progressBar.setVisibility(View.VISIBLE);
        onRefresh();
    }

    public void loadFiles(int scopeId, FileQueryType queryType) {
        this.scopeId = scopeId;
        this.queryType = queryType;
        progressBar.setVisibility(View.VISIBLE);
        onRefresh();
    }

    public void showFileProgress(ProgressBar progress, FilePO filePO) {
        adapter.showFileProgress(progress, filePO);
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        fileLoader.queryFiles(queryType, parentId, scopeId, topicId, 1, new WBViewCallBack(this.context) {
            @Override
            public void success(Object object) {
                super.success(object);
                ArrayList<DecorateFilePO> newFiles = (ArrayList<DecorateFilePO>) object;
                for (FilePO filePO : newFiles) {
                    filePO.setStatus(DownloadManager.getInstance(context)
                            .getFileStatus(filePO));
                }
                // A refresh replaces the whole list, dropping any pages loaded earlier.
                files.clear();
                files.addAll(newFiles);
                adapter.notifyDataSetChanged();
                finishLoading();
            }

            @Override
            public void failure(MXError error) {
                super.failure(error);
                // On failure the files already shown are kept, and the empty view reflects them.
                finishLoading();
            }
        });

    }

    @Override
    public void onLoadMore() {
        pageIndex++;
        fileLoader.queryFiles(queryType, -1, scopeId, topicId, pageIndex, new WBViewCallBack(this.context) {
            @Override
            public void success(Object object) {
                ArrayList<DecorateFilePO> newFiles = (ArrayList<DecorateFilePO>) object;
                if (newFiles != null && !newFiles.isEmpty()) {
                    for (FilePO filePO : newFiles) {
                        filePO.setStatus(DownloadManager.getInstance(context)
                                .getFileStatus(filePO));
                    }
                    int size = files.size();
                    // Inserting at the current size appends the new page after the files already
                    // loaded.
                    files.addAll(size, newFiles);
                    adapter.notifyDataSetChanged();
                    finishLoading();
                } else {
                    // when the load-more result is empty, the progress bar is hidden
                    progressBar.setVisibility(View.GONE);
                    // An empty page ends paging: the indicators stop and pull-load is switched
                    // off. finishLoading is skipped, though, so the refresh time is not updated
                    // and pageIndex stays at the empty page until the next refresh.
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    listView.setPullLoadEnable(false);
                }
            }

            @Override
            public void failure(MXError error) {
                super.failure(error);
                pageIndex--;
                listView.stopLoadMore();
            }
        });
    }

    private void finishLoading() {
        progressBar.setVisibility(View.GONE);
        listView.stopRefresh();
        listView.stopLoadMore();
        String time = WBSysUtils.getNowTime(context.getString(R.string.mx_refresh_format_m_d));
        listView.setRefreshTime(time);
        // The indicators and time are updated regardless, but the empty view and the paging switch
        // change only while this view is actually shown on screen.
        if (!isShown()) {
            return;
        }
        if (files.size() > 0) {
            listView.setPullLoadEnable(true); // Enable
            emptyView.setVisibility(View.GONE);
        } else {
            listView.setPullLoadEnable(false);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void messageRemoved(MessagePO message) {
    }

    @Override
    public void messageShare(MessagePO message) {

    }

    @Override
    public void messageMoreOption(MessagePO message) {

    }

    @Override
    public void messageDataChange(Object message) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void invalidateLayout() {

    }

    @Override
    public void onMessageAttachClick(WBNormalMessageAttachmentPO attachmentPO, int messageGroupPosition, int attachPosition) {

    }

    @Override
    public void onScrollTo(MessagePO message) {

    }

    @Override
    public void messageReplyRemoved(MessagePO message, MessagePO reply) {

    }

    public FileListAdapter getAdapter() {
        return adapter;
    }

    public ArrayList<DecorateFilePO> getFiles() {
        return files;
    }

    public void setOnFileClickListener(OnFileClickListener listener) {
        adapter.setOnFileClickListener(listener);
    }
}
