/*
 * Shows a browsable list of files from the device's external storage and reports file picks to a
 * host listener. The constructors store the settings and inflate the view, which lists the
 * starting directory. Each click on a directory reloads the shared fileList in place and refreshes
 * the adapter. A click on a file is checked against a size limit and then passed to
 * FilePickListener. The host must call addPickedFile to mark a file as selected, because this view
 * only removes entries from pickedFiles itself.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.os.Environment;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import unnamed.FilePickerAdapter;
import unnamed.PreferenceHelper;

public class LocalFilePickScreen extends LinearLayout {

    private ListView fileListView;

    private String initialPath;

    /**
     * Cleared and refilled by loadDirectory but never reassigned, so the adapter is always given
     * this same list object.
     */
    private List<File> fileList = new ArrayList();

    private FilePickerAdapter adapter;

    private Context context;

    private FilePickListener fileListener;

    /**
     * Files are added only through addPickedFile, and are removed here when they are unpicked or
     * rejected for size.
     */
    private List<File> pickedFiles = new ArrayList();

    private File storageRoot = new File(Environment.getExternalStorageDirectory().getAbsolutePath());

    private boolean multiSelect = true;

    private int maxSelectCount;

    private boolean ignoreSizeLimit;

    private TextView pathText;

    private HorizontalScrollView pathScrollView;

    private String currentPath;

    private OnRefreshListener refreshListener;

    public interface FilePickListener {

        void onFilePicked(File pickedFile);

        void onFileUnpicked(File file);
    }

    /**
     * A null or empty initialPath falls back to "/". The fields must be set before initView,
     * because initData and the adapter read them.
     */
    public LocalFilePickScreen(Context context, String initialPath, FilePickListener listener, boolean multiSelect, int maxSelectCount, boolean ignoreSizeLimit) {
        super(context);
        this.context = context;
        if (TextUtils.isEmpty(initialPath)) {
            this.initialPath = "/";
        } else {
            this.initialPath = initialPath;
        }
        this.fileListener = listener;
        this.multiSelect = multiSelect;
        this.maxSelectCount = maxSelectCount;
        this.ignoreSizeLimit = ignoreSizeLimit;
        initView();
    }

    public LocalFilePickScreen(Context context, AttributeSet attrs, String initialPath, FilePickListener listener, boolean multiSelect, int maxSelectCount, boolean ignoreSizeLimit) {
        super(context, attrs);
        if (TextUtils.isEmpty(initialPath)) {
            this.initialPath = "/";
        } else {
            this.initialPath = initialPath;
        }
        this.context = context;
        this.fileListener = listener;
        this.multiSelect = multiSelect;
        this.maxSelectCount = maxSelectCount;
        this.ignoreSizeLimit = ignoreSizeLimit;
        initView();
    }

    private void initView() {
        View convertView;
        // Once its children are looked up, the inflated layout is added to this LinearLayout and
        // fills it in both directions.
        convertView = View.inflate(context, R.layout.mx_file_pick_screen, null);
        fileListView = convertView.findViewById(R.id.local_file_list);
        pathText = convertView.findViewById(R.id.file_path_text);
        pathScrollView = convertView.findViewById(R.id.file_path_horizontal_sv);
        initData();
        bindItemClick();
        addView(convertView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void initData() {
        // The order matters: refreshList sets currentPath on its first run, and scrollPathToEnd
        // then shows it.
        loadDirectory(initialPath);
        refreshList();
        scrollPathToEnd();
    }

    private void loadDirectory(String path) {
        fileList.clear();
        File f = new File(path);
        if (f.exists() && f.isDirectory()) {
            File files[] = f.listFiles();
            if (null != files) {
                for (int i = 0; i < files.length; i++) {
                    // Entries with empty names and dot-prefixed hidden entries are skipped. A path
                    // that is missing or is not a directory leaves the list empty, apart from the
                    // navigation rows.
                    if (!TextUtils.isEmpty(files[i].getName()) && !files[i].getName().startsWith(".")) {
                        fileList.add(files[i]);
                    }
                }
            }
        }
        // Sorting happens before the navigation rows are inserted, so those rows stay at positions
        // 0 and 1. For example, opening "<storage>/Download" gives the rows storage root,
        // "<storage>", and then the sorted contents.
        sortFiles();
        // Outside the storage root, the root and the parent directory are listed first
        if (!TextUtils.equals(path, Environment.getExternalStorageDirectory().getAbsolutePath())) {
            File parentFile = f.getParentFile();
            fileList.add(0, storageRoot);
            // The filesystem root has no parent: its row 1 (labelled parent by the adapter) is
            // the root itself.
            fileList.add(1, parentFile != null ? parentFile : f);
        }
    }

    private void sortFiles() {
        Collections.sort(fileList, new Comparator<File>() {

            @Override
            public int compare(File o1, File o2) {

                // Directories come before files, and ties are broken by names lowercased in the
                // default locale. For example, a file "b", a directory "Z" and a file "A" sort as
                // Z, A, b.
                boolean a1 = o1.isDirectory();
                boolean a2 = o2.isDirectory();

                if (a1 && (!a2)) {
                    return -1;
                } else if ((!a1) && a2) {
                    return 1;
                } else {
                    return o1.getName().toLowerCase(Locale.getDefault()).compareTo(o2.getName().toLowerCase(Locale.getDefault()));
                }
            }
        });
    }

    private void bindItemClick() {
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The navigation rows at positions 0 and 1 are directories, so clicking them takes
                // the same branch as any other subdirectory.
                final File clickedFile = fileList.get(position);
                // go into the directory
                if (clickedFile.isDirectory()) {
                    adapter.setRootPath(clickedFile.getAbsolutePath());
                    // currentPath is updated before the reload so that scrollPathToEnd shows the
                    // new directory.
                    currentPath = clickedFile.getAbsolutePath();
                    loadDirectory(clickedFile.getAbsolutePath());
                    refreshList();
                    scrollPathToEnd();
                } else {//Otherwise pick files, and call back directly
                    int uploadMaxSize = WBSysUtils.uploadFileMaxSize();
                    // With a limit of 20, the threshold is 20*1024*1024 = 20971520 bytes, so a 25
                    // MB file is rejected unless ignoreSizeLimit is set.
                    boolean upload = ignoreSizeLimit ? true : clickedFile.length() <= uploadMaxSize * 1024 * 1024;
                    if (!upload) {
                        // A rejected file is dropped from pickedFiles and an alert reports the
                        // configured limit.
                        pickedFiles.remove(clickedFile);
                        WBSysUtils.showAlertDialog(context, null,
                                String.format(PreferenceHelper.getString(context, "mx_attachement_oversize"), WBSysUtils.uploadFileMaxSize()));
                    } else {
                        String messageSize = PreferenceHelper.getString(context, "mx_mail_message_max_size");
                        if (!TextUtils.isEmpty(messageSize)) {
                            int maxMsgSize = Integer.parseInt(messageSize);
                        }
                        if (multiSelect) {
                            ImageView imageView = view.findViewById(R.id.checkbox);
                            // A second click on a selected file deselects it and updates the
                            // adapter. A first click only notifies the listener, which is expected
                            // to call addPickedFile.
                            if (pickedFiles.contains(clickedFile)) {
                                pickedFiles.remove(clickedFile);
                                adapter.setSelectedFiles(pickedFiles);
                                fileListener.onFileUnpicked(clickedFile);
                            } else {
                                fileListener.onFilePicked(clickedFile);
                            }
                        } else {
                            // In single-select mode every click on a file that passes the size
                            // check is reported as a pick, and pickedFiles is not changed.
                            fileListener.onFilePicked(clickedFile);
                        }
                    }
                }
            }
        });
    }

    private void refreshList() {
        // The first call creates the adapter with initialPath as its root and does not notify
        // refreshListener. Later calls report the new size and redraw the same list.
        if (adapter == null) {
            adapter = new FilePickerAdapter(context, fileList, initialPath, multiSelect);
            currentPath = initialPath;
            fileListView.setAdapter(adapter);
        } else {
            if (refreshListener != null)
                refreshListener.onFileListSizeChanged(getFileListsSize());
            adapter.notifyDataSetChanged();
        }
    }

    private void scrollPathToEnd() {
        pathText.setText(currentPath);
        ViewTreeObserver vto = pathText.getViewTreeObserver();
        // The listener removes itself on its first callback, so the text is measured once after
        // layout. The path then scrolls to its end only when it is wider than the screen, and
        // otherwise scrolls back to the start.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                TextPaint paint = pathText.getPaint();
                String tmp = pathText.getText().toString().trim();
                int strWidth = (int) paint.measureText(tmp);
                pathText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (strWidth > WindowUtils.getScreenWidth(getContext())) {
                    pathScrollView.smoothScrollTo(9999, 0);
                } else {
                    pathScrollView.smoothScrollTo(-9999, 0);
                }
            }
        });
    }

    public String getCurrentPath () {
        return currentPath;
    }

    public int getFileListsSize() {
        // When outside the storage root, the count includes the two navigation rows.
        return fileList == null ? 0 : fileList.size();
    }

    public OnRefreshListener getOnRefreshListener() {
        return refreshListener;
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * The adapter must already exist, and it does once the constructor has returned.
     */
    public void addPickedFile(File selectedFile) {
        pickedFiles.add(selectedFile);
        adapter.setSelectedFiles(pickedFiles);
    }

    public void goToParent() {
        File f = new File(currentPath);
        // The adapter's root path is changed only when the parent is exactly the storage root. On
        // other levels it keeps its previous value.
        String parentPath = f.getParent();
        currentPath = parentPath;
        if (TextUtils.equals(Environment.getExternalStorageDirectory().getAbsolutePath(), currentPath)) {
            adapter.setRootPath(currentPath);
        }
        loadDirectory(parentPath);
        // The adapter already exists at this point, so refreshListener is told the new list size.
        refreshList();
        scrollPathToEnd();
    }

    public interface OnRefreshListener {

        void onFileListSizeChanged(int size);
    }
}
