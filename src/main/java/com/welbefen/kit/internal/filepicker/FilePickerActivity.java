/*
 * Lets the user pick files either from the app's downloaded files or by browsing local storage,
 * and hands the chosen set back. Launch extras select the mode, the file limit and the starting
 * folder. The two screens report picks and unpicks through listeners that keep four parallel lists
 * in step. The confirm button, or an immediate return in single-file mode, packs those lists into
 * a FilePickerParcelObject. That object goes out either as the activity result or, for a
 * document-view launch with no conversation id, to a conversation selector.
 */
package com.welbefen.kit.internal.filepicker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.DownloadFileScreen;
import com.welbefen.kit.internal.common.view.LocalFilePickScreen;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

public class FilePickerActivity extends BaseActivity {

    private final boolean unusedFlag = false;

    /**
     * Receives picks and unpicks from the downloaded-files screen; built in initListeners before
     * the screen is constructed.
     */
    private DownloadFileScreen.FileSelectListener downloadListener;

    /**
     * Receives picks and unpicks from the local-folder screen; like downloadListener, it must
     * exist before its screen is created in onCreate.
     */
    private LocalFilePickScreen.FilePickListener  localListener;

    private final String                          tag                = "FilePickerActivity";

    private LinearLayout                          contentLayout;

    //Around with local/downloaded file
    private List<String>                          selectedPaths      = new ArrayList<String>();

    /**
     * Parallel to selectedPaths, selectedTypes and selectedUrls: entry i in all four lists
     * describes the same file. Its size is the count shown on the confirm button and checked
     * against maxSize.
     */
    private List<String>                          selectedNames      = new ArrayList<String>();

    private List<String>                          selectedTypes      = new ArrayList<String>();

    private List<String>                          selectedUrls       = new ArrayList<String>();

    private RelativeLayout                        bottomLayout;

    private RelativeLayout                        listItemLayout;

    private TextView                              titleName;

    private TextView                              selectedSizeView;

    private Button                                selectedButton;

    private ImageButton                           titleLeftButton;

    private LocalFilePickScreen                   localScreen;

    private DownloadFileScreen                    downloadScreen;

    /**
     * Read from the "MultiFileItem" extra, defaulting to true; forced to false for document-view
     * launches. When false, the bottom bar is hidden and the first pick returns at once.
     */
    private boolean                               multiFile          = true;

    private boolean                               fromDocview        = false;

    /**
     * True while the downloaded-files screen is in the content area; decides whether back closes
     * the activity or walks up a folder.
     */
    private boolean                               downloadShowing    = true;

    /**
     * Running byte total of the selection, raised on each pick and lowered on each unpick, and
     * shown in the bottom bar.
     */
    private double                                totalSize;

    /**
     * Folder the local screen opens in; back navigation closes the activity once it is reached
     * again.
     */
    private String                                startDirectory;

    /**
     * Upper bound on selectedNames.size(); Integer.MAX_VALUE unless the "INTENT_KEY_FILE_MAX_SIZE"
     * extra is given.
     */
    private int                                   maxSize;

    private int                                   mailSize;

    /**
     * Both mail values come only from startPickerForMail and are passed on to both screens
     * unchanged.
     */
    private boolean                               selectFromMail;

    private String[]                              videoExtensions;

    private String[]                              imageExtensions;

    /**
     * Start FilePicker for result.
     *
     * @param startMultiItem true if several files may be picked,
     *                       false if the picker returns right after one file is picked
     * @param requestCode  if you handle result, pass it to distinguish
     */
    public static void startPicker(Activity context, boolean startMultiItem, int requestCode) {
        // Only the multi-item flag is set, so the limit stays unbounded and no mail or
        // document-view mode applies.
        Intent intent = new Intent(context, FilePickerActivity.class);
        intent.putExtra("MultiFileItem", startMultiItem);
        context.startActivityForResult(intent, requestCode);
    }

    public static void startPickerForMail(Activity context, boolean startMultiItem, int requestCode, int mailSize) {
        Intent intent = new Intent(context, FilePickerActivity.class);
        intent.putExtra("MultiFileItem", startMultiItem);
        intent.putExtra("mail_size", mailSize);
        intent.putExtra("select_from_mail", true);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * "MultiFileItem" is not set here; when fromDocview is true, handleIntentData forces
     * single-file mode anyway. The conversation id later decides whether the pick is returned or
     * forwarded.
     */
    public static void startPickerFromDocview(Activity context, boolean fromDocview, String conversationId, int requestCode) {
        Intent intent = new Intent(context, FilePickerActivity.class);
        intent.putExtra("from_docview", fromDocview);
        intent.putExtra("conversation_id", conversationId);
        context.startActivityForResult(intent, requestCode);
    }


    /**
     * Started through the Cordova interface so the result is delivered to the given plugin. The
     * picker stays in multi-file mode, limited to size files.
     */
    public static void startPickerFromCordova(CordovaPlugin plugin, Activity context, CordovaInterface cordova, int size, int requestCode) {
        Intent intent = new Intent(context, FilePickerActivity.class);
        intent.putExtra("INTENT_KEY_FILE_MAX_SIZE", size);
        cordova.startActivityForResult(plugin, intent, requestCode);
    }

    /**
     * Packs the four lists plus per-file image and video flags into one parcel, stored under the
     * parcel class's canonical name, and ends with RESULT_OK. With nothing selected it only shows
     * a toast and the activity stays open.
     */
    private void returnSelection() {

        if (selectedPaths.isEmpty() || selectedNames.isEmpty()) {
            WBSysUtils.toast(this, getString(R.string.mx_conversation_file_pick_empty), Toast.LENGTH_SHORT);
            return;
        }

        Intent result = new Intent();
        if (selectedNames != null && !selectedNames.isEmpty()) {
            boolean[] isImage = new boolean[selectedNames.size()];
            boolean[] isVideo = new boolean[selectedNames.size()];
            for (int i = 0; i < selectedNames.size(); i++) {
                String fileName = selectedNames.get(i);

                // Video is tested first, so an extension found in both resource arrays marks the
                // file as video only.
                if (Arrays.asList(videoExtensions).contains(getFileExtension
                        (fileName))) {
                    isVideo[i] = true;
                } else if (Arrays.asList(imageExtensions).contains(
                        getFileExtension(fileName))) {
                    isImage[i] = true;
                }
            }
            FilePickerParcelObject object = new FilePickerParcelObject(selectedPaths,
                    selectedNames, selectedTypes, selectedUrls, isImage, isVideo,
                    selectedNames.size(), null, 0);
            result.putExtra(FilePickerParcelObject.class.getCanonicalName(), object);
        }

        setResult(RESULT_OK, result);
        finish();
    }

    @SuppressLint("DefaultLocale")
    private String getFileExtension(String fileName) {
        int dot = fileName.lastIndexOf(".");
        String ext = "";
        if (dot == -1) {
            return ext;
        } else {
            ext = fileName.substring(dot + 1, fileName.length());
            return ext.toLowerCase(Locale.getDefault());
        }
    }

    /**
     * Used for document-view launches. With a conversation id it returns the parcel like
     * returnSelection, except that an empty selection still finishes. Without one, it opens the
     * conversation selector with the parcel and from_docview = true, then closes itself.
     */
    private void returnOrForwardSelection() {
        String conversationId = this.getIntent().getStringExtra("conversation_id");
        if (conversationId != null) {
            // return result
            Intent result = new Intent();
            if (selectedNames != null && !selectedNames.isEmpty()) {
                boolean[] isImage = new boolean[selectedNames.size()];
                boolean[] isVideo = new boolean[selectedNames.size()];
                for (int i = 0; i < selectedNames.size(); i++) {
                    String fileName = selectedNames.get(i);
                    if (Arrays.asList(videoExtensions).contains(getFileExtension
                            (fileName))) {
                        isVideo[i] = true;
                    } else if (Arrays.asList(imageExtensions).contains(
                            getFileExtension(fileName))) {
                        isImage[i] = true;
                    }
                }
                FilePickerParcelObject object = new FilePickerParcelObject(
                        selectedPaths, selectedNames, selectedTypes, selectedUrls,
                        isImage, isVideo, selectedNames.size(), null, 0);
                result.putExtra(FilePickerParcelObject.class.getCanonicalName(),
                        object);
            }
            setResult(RESULT_OK, result);
            finish();
        } else {
            Intent intent = new Intent(this, ConversationSelecterActivity.class);
            if (selectedNames != null && !selectedNames.isEmpty()) {

                boolean[] isImage = new boolean[selectedNames.size()];
                boolean[] isVideo = new boolean[selectedNames.size()];
                for (int i = 0; i < selectedNames.size(); i++) {
                    String fileName = selectedNames.get(i);
                    if (Arrays.asList(videoExtensions).contains(getFileExtension
                            (fileName))) {
                        isVideo[i] = true;
                    } else if (Arrays.asList(imageExtensions).contains(
                            getFileExtension(fileName))) {
                        isImage[i] = true;
                    }
                }
                FilePickerParcelObject object = new FilePickerParcelObject(selectedPaths,
                        selectedNames, selectedTypes, selectedUrls, isImage, isVideo,
                        selectedNames.size(), null, 0);
                intent.putExtra(FilePickerParcelObject.class.getCanonicalName(), object);
            }
            intent.putExtra("from_docview", true);
            startActivity(intent);
            finish();
        }
    }

    /**
     * On the download screen, back closes the activity. On the local screen, it closes only at the
     * start folder, the filesystem root or the external storage root, and otherwise moves one
     * folder up.
     */
    private void handleBack() {
        if (downloadShowing) {
            finish();
        } else {
            if (TextUtils.equals(startDirectory, localScreen.getCurrentPath()) || TextUtils.equals("/", localScreen.getCurrentPath()) || TextUtils.equals(Environment.getExternalStorageDirectory().getAbsolutePath(), localScreen.getCurrentPath()))
                finish();
            else localScreen.goToParent();
        }

    }

    /**
     * Index 0 shows the downloaded-files screen and hides the empty-list view; index 1 shows the
     * local screen; any other index changes nothing.
     */
    private void switchContent(int index) {

        switch (index) {
            case 0:
                listItemLayout.setVisibility(View.GONE);
                contentLayout.removeAllViews();
                contentLayout.addView(downloadScreen, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                downloadShowing = true;
                return;
            case 1:
                //this step for colculate total folder number, used for estimate whether listItemLayout shoud be shown
                contentLayout.removeAllViews();
                contentLayout.addView(localScreen, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                // Re-sends the current list size so the empty-list view matches the folder now
                // shown.
                if (localScreen.getOnRefreshListener() != null) {
                    localScreen.getOnRefreshListener().onFileListSizeChanged(localScreen.getFileListsSize());
                }

                downloadShowing = false;
                return;
        }
    }

    private void initListeners() {
        downloadListener = new DownloadFileScreen.FileSelectListener() {

            @Override
            public void onFileSelected(FilePO filePO) {
                // The limit is checked before anything is added. For example, with maxSize 3 and
                // three files chosen, a fourth pick only shows the limit toast.
                if (selectedNames.size() < maxSize) {
                    // A false return means the downloaded file could not be added, so the lists
                    // stay unchanged and a toast is shown.
                    if (downloadScreen.addLocalFile(FilePickerActivity.this, filePO)) {
                        selectedPaths.add(filePO.getLocal_file_path());
                        selectedNames.add(filePO.getName());
                        selectedTypes.add(filePO.getOriginal_type());
                        selectedUrls.add(filePO.getDownload_url());
                        totalSize += filePO.getSize();
                        selectedButton.setText(String.format(getResources().getString(R.string.mx_common_ok_number), selectedNames.size()));
                        selectedSizeView.setText(String.format(getResources().getString(R.string.mx_conversation_file_pick_select_size), WBSysUtils.getFileSize(totalSize)));
                    } else {
                        WBSysUtils.toast(FilePickerActivity.this, FilePickerActivity.this.getString(R.string.mx_toast_download_file_delete), 0);
                    }
                } else {
                    WBSysUtils.toast(FilePickerActivity.this,
                            String.format(FilePickerActivity.this.getString(R.string.mx_work_circle_attachments_max_alert), maxSize),
                            Toast.LENGTH_SHORT);
                }
                // Runs whether or not the file was added, so in single-file mode any pick ends the
                // picker with the current selection.
                if (!multiFile) {
                    if (fromDocview) {
                        returnOrForwardSelection();
                    } else {
                        returnSelection();
                    }
                }
            }

            @Override
            public void onFileDeselected(FilePO filePO) {
                // Removal is by index: the entry whose path and url match is dropped from every list.
                totalSize -= filePO.getSize();
                // Matches on both path and download URL, then removes the same index from all four
                // lists so they stay aligned.
                int index = -1;
                for (int i = 0; i < selectedPaths.size(); i++) {
                    if (TextUtils.equals(selectedPaths.get(i), filePO.getLocal_file_path())
                            && TextUtils.equals(selectedUrls.get(i), filePO.getDownload_url())) {
                        index = i;
                        break;
                    }
                }
                if (index >= 0) {
                    selectedPaths.remove(index);
                    selectedNames.remove(index);
                    selectedTypes.remove(index);
                    selectedUrls.remove(index);
                }
                selectedButton.setText(String.format(getResources().getString(R.string.mx_common_ok_number), selectedNames.size()));
                selectedSizeView.setText(String.format(getResources().getString(R.string.mx_conversation_file_pick_select_size), WBSysUtils.getFileSize(totalSize)));
            }

        };

        localListener = new LocalFilePickScreen.FilePickListener() {

            @Override
            public void onFilePicked(File file) {
                if (selectedNames.size() < maxSize) {
                    // The screen is told about the pick before the mode checks, including in
                    // document-view mode when the extension is later rejected.
                    localScreen.addPickedFile(file);
                    if (multiFile) {
                        selectedPaths.add(file.getAbsolutePath());
                        selectedNames.add(file.getName());
                        // Local files have no separate type or URL, so the absolute path fills
                        // both of those lists.
                        selectedTypes.add(file.getAbsolutePath());
                        selectedUrls.add(file.getAbsolutePath());
                        totalSize += file.length();
                        selectedButton.setText(String.format(getResources().getString(R.string.mx_common_ok_number), selectedNames.size()));
                        selectedSizeView.setText(String.format(getResources().getString(R.string.mx_conversation_file_pick_select_size), WBSysUtils.getFileSize(totalSize)));
                    } else if (fromDocview) {
                        if (file.getName().lastIndexOf(".") != -1) {
                            String extendName = file.getName().substring(
                                    file.getName().lastIndexOf("."));
                            // extendName keeps the dot, so ".docx", ".doc" and ".pptx" are
                            // accepted; only accepted files enter the lists.
                            if (extendName.contains("doc") || extendName.contains("ppt")) {
                                selectedPaths.add(file.getAbsolutePath());
                                selectedNames.add(file.getName());
                                selectedTypes.add(file.getAbsolutePath());
                                selectedUrls.add(file.getAbsolutePath());
                                totalSize += file.length();
                                selectedButton.setText(String.format(getResources().getString(R.string.mx_common_ok_number), selectedNames.size()));
                                selectedSizeView.setText(String.format(getResources().getString(R.string.mx_conversation_file_pick_select_size), WBSysUtils.getFileSize(totalSize)));
                            }

                        }

                    } else {
                        selectedPaths.add(file.getAbsolutePath());
                        selectedNames.add(file.getName());
                        selectedTypes.add(file.getAbsolutePath());
                        selectedUrls.add(file.getAbsolutePath());
                        totalSize += file.length();
                        selectedButton.setText(String.format(getResources().getString(R.string.mx_common_ok_number), selectedNames.size()));
                        selectedSizeView.setText(String.format(getResources().getString(R.string.mx_conversation_file_pick_select_size), WBSysUtils.getFileSize(totalSize)));
                    }
                } else {
                    WBSysUtils.toast(FilePickerActivity.this,
                            String.format(FilePickerActivity.this.getString(R.string.mx_work_circle_attachments_max_alert), maxSize),
                            Toast.LENGTH_SHORT);
                }

                // Single-file mode: document-view launches return or forward only for names with
                // "doc" or "ppt" in the extension and otherwise show an unsupported toast. Other
                // launches return straight away.
                if (!multiFile) {
                    if (fromDocview) {
                        if (file.getName().lastIndexOf(".") != -1) {
                            String extendName = file.getName().substring(
                                    file.getName().lastIndexOf("."));
                            if (extendName.contains("doc") || extendName.contains("ppt")) {
                                returnOrForwardSelection();
                            } else {
                                WBSysUtils.toast(FilePickerActivity.this, FilePickerActivity.this.getString(R.string.mx_share_notsupport), Toast.LENGTH_SHORT);
                            }
                        } else {
                            WBSysUtils.toast(FilePickerActivity.this, FilePickerActivity.this.getString(R.string.mx_share_notsupport), Toast.LENGTH_SHORT);
                        }
                    } else {
                        returnSelection();
                    }
                }
            }

            @Override
            public void onFileUnpicked(File file) {
                // Each List.remove(Object) drops the first equal element from its own list.
                // Because types and URLs also hold the path, each call removes the entry with this
                // absolute path.
                selectedPaths.remove(file.getAbsolutePath());
                selectedNames.remove(file.getName());
                selectedTypes.remove(file.getAbsolutePath());
                selectedUrls.remove(file.getAbsolutePath());
                totalSize -= file.length();
                selectedSizeView.setText(String.format(getResources().getString(R.string.mx_conversation_file_pick_select_size), WBSysUtils.getFileSize(totalSize)));
                selectedButton.setText(String.format(getResources().getString(R.string.mx_common_ok_number), selectedNames.size()));
            }

        };

        selectedButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                returnSelection();
            }
        });

        // Closes directly, without handleBack's move to the parent folder.
        titleLeftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Must run after setContentView and after handleIntentData, because multiFile decides whether
     * the bottom bar is visible. It also sets the count and size labels to their starting values.
     */
    private void findViewById() {
        listItemLayout = (RelativeLayout) findViewById(R.id.rl_file_picker_list_item);
        titleName = (TextView) findViewById(R.id.title_name);
        contentLayout = (LinearLayout) findViewById(R.id.mx_file_pick_content);
        selectedSizeView = (TextView) findViewById(R.id.file_selected_size);
        selectedButton = (Button) findViewById(R.id.file_selected_size_btn);
        titleLeftButton = (ImageButton) findViewById(R.id.title_left_button);
        bottomLayout = (RelativeLayout) findViewById(R.id.mx_file_pick_bottom_selected);
        titleName.setText(getString(R.string.mx_choose_file));
        if (multiFile) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
        selectedButton.setText(String.format(getResources().getString(R.string.mx_common_ok_number), selectedNames.size()));
        selectedSizeView.setText(String.format(getResources().getString(R.string.mx_conversation_file_pick_select_size), WBSysUtils.getFileSize(totalSize)));
    }

    private void handleIntentData() {
        // Read first so the document-view check below can override it.
        multiFile = getIntent().getBooleanExtra("MultiFileItem", true);
        maxSize = getIntent().getIntExtra("INTENT_KEY_FILE_MAX_SIZE", Integer.MAX_VALUE);

        // A given start folder is kept only if it exists and is a directory; otherwise it is
        // cleared and the default below applies.
        if (getIntent().hasExtra("StartDirectory")) {
            this.startDirectory = getIntent().getStringExtra("StartDirectory");
            if (this.startDirectory != null && this.startDirectory.length() > 0) {
                File startDir = new File(this.startDirectory);
                if (!startDir.exists() || !startDir.isDirectory()) {
                    this.startDirectory = null;
                }
            }
        }
        // Default start folder: "/" when external storage is not mounted, or else the storage
        // root, preferring its Download subfolder. For example, a root of /storage/emulated/0 that
        // has a Download folder gives /storage/emulated/0/Download.
        if (TextUtils.isEmpty(startDirectory)) {
            startDirectory = "/";
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                startDirectory = Environment.getExternalStorageDirectory()
                        .getAbsolutePath();
                File downLoadDir = new File(startDirectory + "/Download");
                if (downLoadDir.exists()) {
                    startDirectory = Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + "/Download";
                } else {
                    startDirectory = Environment.getExternalStorageDirectory()
                            .getAbsolutePath();
                }
            }
        }
        fromDocview = getIntent().getBooleanExtra("from_docview", false);
        if (fromDocview) {
            multiFile = false;
        }
        this.mailSize = getIntent().getIntExtra("mail_size", 0);
        this.selectFromMail = getIntent().getBooleanExtra("select_from_mail", false);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set-up order matters. The extension arrays are loaded before any return can classify
        // files. The intent is read before the views are set up. The listeners are built, after
        // those views exist, before the two screens that are given them.
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mx_activity_file_picker);
        videoExtensions = getResources().getStringArray(R.array.mx_file_picker_video_extensions);
        imageExtensions = getResources().getStringArray(R.array.mx_file_picker_image_extensions);

        handleIntentData();
        findViewById();
        initListeners();

        downloadScreen = new DownloadFileScreen(this, downloadListener, multiFile, fromDocview, mailSize, selectFromMail);
        localScreen = new LocalFilePickScreen(this, startDirectory, localListener,
                multiFile, mailSize, selectFromMail);
        // Shows the empty-list view only when the local screen reports zero entries.
        localScreen.setOnRefreshListener(new LocalFilePickScreen.OnRefreshListener() {

            @Override
            public void onFileListSizeChanged(int total) {
                listItemLayout.setVisibility(total == 0 ? View.VISIBLE : View.GONE);
            }
        });

        contentLayout.removeAllViews();
        contentLayout.addView(localScreen, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Called once by hand so the empty-list view is right for the first folder, before any
        // refresh happens.
        if (localScreen.getOnRefreshListener() != null) {
            localScreen.getOnRefreshListener().onFileListSizeChanged(localScreen.getFileListsSize());
        }

        // The local screen is shown first, so the field's initial true is overwritten here.
        downloadShowing = false;


    }

}
