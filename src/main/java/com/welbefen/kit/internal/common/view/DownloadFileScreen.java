/*
 * Lists the current user's downloaded files from the local file database and lets the user pick
 * them, with a search-by-name box. Each load or search runs a database query on a new thread, tags
 * the result with a fresh generation number and posts it to a Handler. The Handler swaps the files
 * list, applies the optional document filter and redraws, or shows the empty image. Item clicks
 * check the upload size limit and report picks and unpicks to FileSelectListener; selectedFiles
 * grows only through addLocalFile.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.FileDbService;
import unnamed.FileDownloadAdapter;
import unnamed.PreferenceUtils;

public class DownloadFileScreen extends LinearLayout {

  private XListView fileList;
  /**
   * This is the same list object given to FileDownloadAdapter, so it is refilled in place with
   * clear and addAll and never reassigned.
   */
  private ArrayList<FilePO> files = new ArrayList<FilePO>();
  private FileDownloadAdapter fileAdapter;
  private Context context;
  private ImageView emptyImage;

  private FileSelectListener listener;
  private EditText searchEdit;
  private ImageView clearButton;
  /**
   * With multiSelect set, clicking an already selected file deselects it; otherwise every click
   * reports a selection.
   */
  private boolean multiSelect = true;
  private boolean documentsOnly = false;
  private int maxCount;
  private List<FilePO> selectedFiles = new ArrayList<FilePO>();

  private boolean ignoreSizeLimit = false;
  private static final int WHAT_EMPTY = 0;

  private static final int WHAT_LOADED = 1;

  // Incremented on the main thread for each query; results from older queries are ignored.
  private int queryGeneration = 0;

  // 创建一个Handler
  Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // Example: typing "a" then "ab" starts queries 1 and 2. If query 1 finishes last, its
      // message carries 1, not 2, and is dropped.
      if (msg.arg1 != queryGeneration) {
        return;
      }
      switch (msg.what) {
        case WHAT_EMPTY: {
          // The files list is hidden but not cleared, so the previous rows remain in the adapter.
          fileList.setVisibility(View.GONE);
          emptyImage.setVisibility(View.VISIBLE);
          break;
        }
        case WHAT_LOADED:
          fileList.setVisibility(View.VISIBLE);
          emptyImage.setVisibility(View.GONE);
          files.clear();
          files.addAll((ArrayList<FilePO>) msg.obj);


            // Keeps names whose text from the last dot onward contains doc or ppt. "a.docx" and
            // "b.ppt" stay, "c.pdf" goes, and names without a dot are dropped. If every file is
            // filtered out, the list shows empty rather than the empty image.
            if(documentsOnly){
              ArrayList<FilePO> docs = new ArrayList<FilePO>();
              for (FilePO file: files) {
                int index = file.getName().lastIndexOf(".");
                if(index==-1){
                  continue;
                }

                String type = file.getName().substring(index);
                if (type.contains("doc") || type.contains("ppt")) {
                  docs.add(file);
                }
              }
              files.clear();
              files.addAll(docs);
            }

          fileAdapter.notifyDataSetChanged();
          break;
      }

    }
  };

  public DownloadFileScreen(Context context, FileSelectListener listener, boolean multiSelect, boolean documentsOnly, int maxCount, boolean ignoreSizeLimit) {
    super(context);
    this.context = context;
    this.listener = listener;
    this.multiSelect = multiSelect;
    this.documentsOnly = documentsOnly;
    this.maxCount = maxCount;
    this.ignoreSizeLimit = ignoreSizeLimit;
    initView();

  }
  /**
   * This form leaves documentsOnly at false, so it never filters to documents.
   */
  public DownloadFileScreen(Context context, AttributeSet attrs, FileSelectListener listener, boolean multiSelect, int maxCount, boolean ignoreSizeLimit) {
    super(context, attrs);
    this.context = context;
    this.listener = listener;
    this.multiSelect = multiSelect;
    this.maxCount = maxCount;
    this.ignoreSizeLimit = ignoreSizeLimit;
    initView();

  }


  private void getDownloadFileDataByDB(){
    // The user id is read on the calling thread before the worker starts. The generation is
    // claimed here, so a later load or search supersedes this one.
    final int userId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
    final int generation = ++queryGeneration;

    final FileDbService fileDb = FileDbService.getInstance(context);
    new Thread(new Runnable() {
      @Override
      public void run() {
        ArrayList<FilePO> filePOs = fileDb.listFiles(userId);
        // A non-empty result carries the list as payload; an empty one posts WHAT_EMPTY with no
        // payload.
        if (!filePOs.isEmpty()) {
          Message msg = Message.obtain();
          msg.obj = filePOs;
          msg.what = WHAT_LOADED;
          msg.arg1 = generation;
          handler.sendMessage(msg);
        } else {
          Message msg = Message.obtain();
          msg.what = WHAT_EMPTY;
          msg.arg1 = generation;
          handler.sendMessage(msg);
        }
      }

    }).start();
  }

  private void initView() {
    View contentView = View.inflate(context, R.layout.mx_download_file_screen, null);

    fileList = (XListView) contentView.findViewById(R.id.overload_file_xlist);
    emptyImage = (ImageView) contentView.findViewById(R.id.mx_file_pick_download_nodata);
    searchEdit = (EditText) contentView.findViewById(R.id.searchName);
    clearButton = (ImageView) contentView.findViewById(R.id.remove_icon);

    fileList.setPullLoadEnable(false);
    fileList.setPullRefreshEnable(false);
    fileAdapter = new FileDownloadAdapter(context, this.files, multiSelect);

    fileList.setAdapter(fileAdapter);
    getDownloadFileDataByDB();

    fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FilePO file = files.get(position);
        // The limit is in megabytes: a value of 20 rejects files over 20 × 1024 × 1024 =
        // 20,971,520 bytes, unless ignoreSizeLimit is set. The alert formats the limit into the
        // mx_attachement_oversize string.
        int maxOversize = WBSysUtils.uploadFileMaxSize();
        if (!ignoreSizeLimit && file.getSize() > maxOversize * 1024 * 1024) {
          WBSysUtils.showAlertDialog(context, null, String.format(PreferenceUtils.getString(context,
              "mx_attachement_oversize"), maxOversize));
          return;
        }

        String fileSizeStr = PreferenceUtils.getString(context,"mx_mail_message_max_size");
        if (!TextUtils.isEmpty(fileSizeStr)) {
          Integer.parseInt(fileSizeStr);
        }

        if (multiSelect) {
          ImageView checkBox = (ImageView) view.findViewById(R.id.checkbox);
          // Files are matched by name, so two files with the same name count as one selection.
          int index = indexOfFile(selectedFiles, file);
          if (index != -1) {
            selectedFiles.remove(index);
            fileAdapter.setSelectedFiles(selectedFiles);
            listener.onFileDeselected(file);
          } else {
            // The pick is only reported here; adding to selectedFiles is left to addLocalFile.
            listener.onFileSelected(file);
          }
        } else {
          listener.onFileSelected(file);
        }

      }
    });

    searchEdit.addTextChangedListener(new TextWatcher() {
      public void afterTextChanged(Editable editable) {}

      public void beforeTextChanged(CharSequence charSequence, int start, int count,
          int after) {}

      public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        String keyword = charSequence.toString();
        // A non-empty keyword starts a name search; empty text reloads the full list and hides the
        // keyboard.
        if (!TextUtils.isEmpty(keyword)) {
          clearButton.setVisibility(View.VISIBLE);
          searchFilesByName(keyword);
        } else {
          clearButton.setVisibility(View.GONE);
          getDownloadFileDataByDB();
          WBSysUtils.hideSoftInput(context, searchEdit);

        }

      }
    });

    clearButton.setOnClickListener(new OnClickListener() {
      public void onClick(View view) {
        // Setting empty text fires onTextChanged, which takes the reload branch.
        searchEdit.setText("");
      }
    });

    addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT));

    fileList.setOnScrollListener(new AbsListView.OnScrollListener() {

      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any change of scroll state hides the keyboard.
        WBSysUtils.hideSoftInput(context, searchEdit);

      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem,
          int visibleItemCount, int totalItemCount) {


      }

    });
  }

  private void searchFilesByName(final String fileName){

    final int userId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
    final int generation = ++queryGeneration;

    final FileDbService fileDb = FileDbService.getInstance(context);
    new Thread(new Runnable() {
      @Override
      public void run() {
        List<FilePO> searchFiles = fileDb.searchFiles(userId, fileName);
        if (!searchFiles.isEmpty()) {
          Message msg = Message.obtain();
          msg.obj = searchFiles;
          msg.what = WHAT_LOADED;
          msg.arg1 = generation;
          handler.sendMessage(msg);
        } else {
          Message msg = Message.obtain();
          msg.what = WHAT_EMPTY;
          msg.arg1 = generation;
          handler.sendMessage(msg);
        }
      }

    }).start();
  }

  /**
   * Linear scan using TextUtils.equals on names, so two null names match; returns -1 when no name
   * matches.
   */
  public int indexOfFile(List<FilePO> filePOs, FilePO filePO) {
    for (int i = 0; i < filePOs.size(); i++) {
      if (TextUtils.equals(filePOs.get(i).getName(), filePO.getName()))
        return i;
    }

    return -1;
  }

  /**
   * Adds the file and redraws with the new selection only when its local path exists on disk;
   * otherwise it returns false and changes nothing.
   */
  public Boolean addLocalFile(Context context, FilePO file) {
    File localFile = new File(file.getLocal_file_path());
    if (localFile.exists()) {
      selectedFiles.add(file);
      fileAdapter.setSelectedFiles(selectedFiles);
      fileAdapter.notifyDataSetChanged();
      return true;

    } else {
      return false;
    }
  }

  /**
   * Receives each pick and unpick from the item click handler.
   */
  public interface FileSelectListener {

    public void onFileSelected(FilePO file);

    public void onFileDeselected(FilePO file);
  }

}
