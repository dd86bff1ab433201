/*
 * Full-screen rich-text editor for composing a chat message with inline images, bold styling,
 * emoji and @-mentions. onCreate reads the conversation id and conversation from the intent,
 * builds the views and restores a stored draft into the editor. Each picked image is inserted as a
 * block image span and queued as an UploadChunker in attachments, with totalFileSize tracking
 * their combined size; deleting an image in the editor prunes the queue. On send, queued files are
 * uploaded, their ids copied back, and the editor content is turned into HTML and returned to the
 * caller through setResult with the attachment ids and mentioned person ids. Closing without
 * sending saves a draft; sending clears it.
 */
package com.welbefen.kit.internal.im;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.emoji.EmojiPanel;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.ui.chat.internal.RichMessageHelper;
import com.welbefen.kit.ui.widget.MXLoadingDialog;
import com.welbefen.kit.ui.widget.richeditor.CustomRichEditText;
import com.welbefen.kit.ui.widget.richeditor.bean.ImageVm;
import com.welbefen.kit.ui.widget.richeditor.callback.OnImageClickListener;
import com.welbefen.kit.ui.widget.richeditor.model.BlockImageSpanVm;
import com.welbefen.kit.ui.widget.richeditor.model.DraftEditorBlock;
import com.welbefen.kit.ui.widget.richeditor.model.RichEditorBlock;
import com.welbefen.kit.ui.widget.richeditor.model.StyleBtnVm;
import com.welbefen.kit.ui.widget.richeditor.span.BlockImageSpan;
import com.welbefen.kit.ui.widget.richeditor.utils.ParseUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.CircleMessageApi;
import unnamed.FileUploader2;
import unnamed.FileUtils2;
import unnamed.ImageThumbUtils;
import unnamed.ImageUtil;
import unnamed.PreferenceHelper;
import unnamed.StatusBarUtils;
import unnamed.UploadAttachmentExpander;
import unnamed.EmojiUtils;
import unnamed.UploadChunker;

public class IMFullEditActivity extends BaseActivity implements View.OnClickListener {
    private EmojiPanel emojiPanel;
    private ImageView upDownView, boldView, atView;
    private CustomRichEditText richEditText;
    private CircleMessageApi uploader;
    private MXLoadingDialog loadingDialog;
    /**
     * lastWindowHeight is the latest visible frame height and maxWindowHeight the first one
     * measured; a smaller latest height is read as the soft keyboard being open.
     */
    private int conversationId, lastWindowHeight, maxWindowHeight;
    /**
     * Flipped by the bold button click and used here only to pick that button's icon.
     */
    private boolean boldSelected;
    private Conversation conversation;
    /**
     * Request codes that tell the two activity results apart in onActivityResult.
     */
    private static final int REQUEST_AT_PERSON = 0x5b;
    private final int imageRequestCode = 0x10;
    /**
     * Sum of getTotalSize over the queued attachments, kept in step when images are added, pruned
     * or restored, and compared with the stored size limit before uploading.
     */
    private long totalFileSize;
    /**
     * Used as a set of mentioned person ids: key and value are always the same id. Cleared when
     * the editor text becomes empty.
     */
    private Map<Integer, Integer> atPersons;
    /**
     * Upload queue of picked images, in the order they were inserted.
     */
    private List<UploadChunker> attachments;

    public IMFullEditActivity() {
        boldSelected = false;
        totalFileSize = 0;
        attachments = new ArrayList<UploadChunker>();
        atPersons = new HashMap<Integer, Integer>();
        lastWindowHeight = 0;
        maxWindowHeight = 0;
    }

    /**
     * track the visible window height to tell whether the soft keyboard is up
     * and update the up/down icon accordingly
     */
    private ViewTreeObserver.OnGlobalLayoutListener GlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Runs on every layout pass; softInputMode ADJUST_RESIZE makes the visible frame shrink
        // while the keyboard is open. Example: the first pass measures 1800, so maxWindowHeight
        // stays 1800; a later 1000 shows the down icon and a return to 1800 shows the up icon.
        public void onGlobalLayout() {
            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int screenHeight = rect.height();
            // Stored before the comparisons, so the second branch is effectively screenHeight <
            // maxWindowHeight. The icon is left alone while the emoji panel is visible.
            lastWindowHeight = screenHeight;
            // maxWindowHeight is set only once, from the first measured pass, and never raised
            // afterwards.
            if (maxWindowHeight == 0) {
                maxWindowHeight = screenHeight;
            }

            if (screenHeight >= maxWindowHeight && !emojiPanel.isShown()) {
                upDownView.setImageResource(R.drawable.icon_edit_up);
            } else if (lastWindowHeight < maxWindowHeight && !emojiPanel.isShown()) {
                upDownView.setImageResource(R.drawable.icon_edit_down);
            }
        }
    };

    /**
     * With imagesOnly true or an empty queue the content is sent at once with no attachment ids
     * and a null chunker list; otherwise the queue is uploaded first and sendContent runs from the
     * upload callback.
     */
    public void sendMessage(boolean imagesOnly) {
        final ArrayList<String> attachDataList = new ArrayList<String>();

        if (imagesOnly || attachments == null || attachments.size() <= 0) {
            sendContent(attachDataList, null);
            return;
        }

        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isWifiConnected = false;
        if (WBSysUtils.isNetworkConnected(this)) {
            if (wifi != null && wifi.isAvailable() && wifi.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                isWifiConnected = true;
            }
            int cacheSize = 0;
            // The limit is read as a string from preferences; when absent it stays 0, so any
            // queued size off wifi asks for confirmation.
            String fileSize = PreferenceHelper.getString(this, "mx_down_file_size_limit");
            if (!TextUtils.isEmpty(fileSize)) cacheSize = Integer.parseInt(fileSize);

            // no wifi and file size bigger than the configured limit
            if (!isWifiConnected && totalFileSize > cacheSize) {

                Resources res = getResources();
                WBSysUtils.showSystemDialog(this, res.getString(R.string.mx_system_tip),
                        res.getString(R.string.mx_file_to_server_no_wifi_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                uploadAttachments(attachDataList);
                            }
                        }, null, true);
            } else {
                uploadAttachments(attachDataList);
            }
        }
        else {
            // Without a network the loading dialog opened by the send button is closed so the user
            // can try again.
            WBSysUtils.toast(this, R.string.mx_error_no_network, Toast.LENGTH_SHORT);
            dismissDialog();
        }
    }

    /**
     * upload files to server
     */
    private void uploadAttachments(final ArrayList<String> attachDataList) {
        // reset upload state for all attachments before uploading
        for (int i = 0; i < attachments.size(); i++) {
            // Chunks with no bytes sent start from scratch, partly sent ones resume from their
            // offset, and fully sent ones keep their current state.
            if (attachments.get(i).getOffset() == 0) {
                attachments.get(i).setState(UploadChunker.STATE_NEW);
            }
            else if (attachments.get(i).getOffset() < attachments.get(i).getTotalSize()) {
                attachments.get(i).setState(UploadChunker.STATE_READY);
            }
        }

        // The expanded list is what gets uploaded; it may carry extra entries whose form id
        // isThumbnailFormId reports, which applyUploadResults skips.
        List<UploadChunker> uploadTemp = UploadAttachmentExpander.expandAttachments(attachments,
                String.valueOf(conversationId));

        uploader.uploadAttachmentsOptional(this, uploadTemp, new FileUploader2.BatchUploadListener() {
            @Override
            public void onProgress(final UploadChunker chunker, int percent, String result) {
                // no progress display
            }

            @Override
            public void onFail(UploadChunker chunker, final MXError error) {
                // Failure may be reported off the main thread, so the toast and dialog dismissal
                // are posted to the main looper.
                Handler handler = new Handler(getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        WBSysUtils.toast(IMFullEditActivity.this, error.getMessage(), Toast.LENGTH_SHORT);
                        dismissDialog();
                    };
                });
            }

            @Override
            public void onComplete(final ArrayList<String> result, List<UploadChunker> uploadedChunkers) {
                // File and relation ids must be copied onto the queued attachments before
                // sendContent, because the HTML is built from that same list.
                applyUploadResults(uploadedChunkers);
                attachDataList.addAll(result);
                sendContent(attachDataList, attachments);
            }
        }, false);
    }

    /**
     * return the image & text content as the activity result
     */
    private void finishWithContent(ArrayList<String> attachIds, List<UploadChunker> uploadChunkers) {
        // Editor blocks are converted to draft blocks and then to HTML, which uses the uploaded
        // chunkers and the conversation id to reference images.
        List<DraftEditorBlock> blocks = ParseUtil.convertEditorContent(richEditText.getContent());
        // The JSON string returned here is not used; saveDraft uses the same call to get its
        // stored text.
        ParseUtil.showJson(blocks);
        String contentHtml = ParseUtil.getContentHtml(blocks, uploadChunkers, conversationId);

        // Empty HTML returns without setting a result, leaving the editor open.
        if (TextUtils.isEmpty(contentHtml)) return;
        Intent broadcastIntent = new Intent();
        broadcastIntent.putExtra("contentHtml", contentHtml);
        broadcastIntent.putStringArrayListExtra("contentHtmlAttachIds", attachIds);
        // Mention ids are filtered against the trimmed text so only mentions still present are
        // returned.
        broadcastIntent.putExtra("atPersonIdString", buildAtPersonIds(richEditText.getText().toString().trim()));
        setResult(RESULT_OK, broadcastIntent);
        // Passing false clears the stored draft, since the content has been delivered.
        closeEditor(false);
    }

    public void sendContent(ArrayList<String> newList, List<UploadChunker> uploadedChunkers) {
        finishWithContent(newList, uploadedChunkers);
    }

    @Override
    public void finish() {

        // Undoes the status bar tint that onCreate applies after its own delay.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                StatusBarUtils.setStatusBarColorWithAlpha(IMFullEditActivity.this, -1, 0.0f);
            }
        }, 10);

        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataResult) {
        super.onActivityResult(requestCode, resultCode, dataResult);
        // Results without data or without RESULT_OK are ignored for both request codes.
        if (null == dataResult) return;

        if (resultCode != RESULT_OK) return;

        if (requestCode == this.imageRequestCode) {
            handleGalleryResult(dataResult);
        }
        else if (requestCode == REQUEST_AT_PERSON) {
            String atName = dataResult.getStringExtra("conversation_at_result");
            int atId = dataResult.getIntExtra("contact_user_id", 0);
            boolean isSinglePerson = dataResult.getBooleanExtra("contact_single_person_result", false);
            List<ContactPeople> persons = null;

            // process multiple people as several @xxx
            if (!isSinglePerson) {
                // Multi-person picks arrive as a serialized list; single picks use the name and id
                // extras.
                persons = (List<ContactPeople>) dataResult.getSerializableExtra("conversation_people_result");
            }

            // Accepted when a person list came back, or when the name is non-empty and is either
            // the at-all text or paired with a nonzero id.
            if (persons != null || (atName != null && !"".equals(atName) &&
                                    (TextUtils.equals(getString(R.string.mx_conversation_person_at_all), atName) || atId != 0))) {
                // A single pick records its id; the at-all pick with id 0 records nothing.
                if (persons == null && atId != 0) {
                    atPersons.put(atId, atId);
                }

                List<Integer> ids = new ArrayList<Integer>();
                StringBuilder clientAtPersonName = new StringBuilder();

                // Each listed person becomes "@" + name + the suffix string, the same form
                // buildAtPersonIds later searches for.
                if (persons != null && persons.size() > 0) {
                    for (ContactPeople people : persons) {
                        ids.add(people.getPerson_id());
                        clientAtPersonName.append("@")
                                          .append(people.getPerson_name())
                                          .append(getString(R.string.mx_conversation_person_at_me));
                    }
                }

                if (ids.size() != 0) {
                    for (Integer id : ids) {
                        atPersons.put(id, id);
                    }
                }

                String name;
                // With no ids from a list, including an empty one, the single name is used
                // instead.
                if (ids.size() <= 0) {
                    name = "@" + atName + getString(R.string.mx_conversation_person_at_me);
                }
                else {
                    name = clientAtPersonName.toString();
                }

                // The mention is always appended at the end of the text; the cursor is then set to
                // the old start plus the mention length, e.g. start 5 and a name of 8 chars gives
                // 13, or to the end when the cursor was at 0.
                int selectionStart = richEditText.getSelectionStart();
                richEditText.getEditableText().append(EmojiUtils.toEmojiSpannable(this, name, richEditText.getTextSize(), true, true));
                if (selectionStart > 0) {
                    richEditText.requestFocus();
                    richEditText.setSelection(selectionStart + name.length());
                }
                else {
                    richEditText.requestFocus();
                    richEditText.setSelection(richEditText.getText().length());
                }
                WBSysUtils.showSoftInput(getApplicationContext(), richEditText);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Closing with the button keeps the text as a draft.
        if (id == R.id.imgRightClose) {
            closeEditor(true);
        }
        else if (id == R.id.imgSmile) {
            upDownView.setImageResource(R.drawable.icon_edit_down);

            // emoji panel is shown - so close it by showing key board
            if (emojiPanel.isShown()) {
                emojiPanel.setVisibility(View.GONE);
                WindowUtils.showKeyBoard(richEditText);
            }
            else {
                // emoji panel is not shown before - so show it
                WindowUtils.hideSoftInput(richEditText);

                if (emojiPanel != null) emojiPanel.setVisibility(View.VISIBLE);

            }
        }
        else if (id == R.id.imgUpDown) {
            // hide the emoji panel or toggle the key board
            if (emojiPanel.isShown()) {
                emojiPanel.setVisibility(View.GONE);
                upDownView.setImageResource(R.drawable.icon_edit_up);
            }
            else if (lastWindowHeight < maxWindowHeight) {
                // hide key board
                WindowUtils.hideSoftInput(richEditText);
                upDownView.setImageResource(R.drawable.icon_edit_up);
            }
            else {
                // show key board
                WindowUtils.showKeyBoard(richEditText);
                upDownView.setImageResource(R.drawable.icon_edit_down);
            }
        }
        else if (id == R.id.richEditText) {
            if (emojiPanel != null && emojiPanel.isShown()) {
                emojiPanel.setVisibility(View.GONE);
            }
            upDownView.setImageResource(R.drawable.icon_edit_down);
            WindowUtils.showKeyBoard(richEditText);
        }
        else if (id == R.id.imgBold) {

            if (boldSelected) {
                boldView.setImageResource(R.drawable.icon_edit_bold);
            }
            else {
                boldView.setImageResource(R.drawable.icon_edit_bold_selected);
            }
            boldSelected = !boldSelected;
        }
        else if (id == R.id.imgAt) {
            openAtPersonPicker();
        }
        else if (id == R.id.imgAdd) {
            // Without the image read permission the click does nothing.
            if (FileUtils2.checkPermission(this, "android.permission.READ_MEDIA_IMAGES")) {
                WBSysUtils.hideSoftInput(this, richEditText);
                if (emojiPanel != null && emojiPanel.isShown()) {
                    emojiPanel.setVisibility(View.GONE);
                }

                Intent intent = new Intent(this, GalleryActivity.class);
                // The gallery is asked for one image per pick.
                intent.putExtra("INTENT_KEY_IMAGE_MAX_SIZE", 1);
                startActivityForResult(intent, this.imageRequestCode);
            }
        }
        else if (id == R.id.btnSend) {
            // don't allow to send empty message
            List<RichEditorBlock> content = richEditText.getContent();

            // Sending is refused when the editor has no blocks.
            if (content == null || content.isEmpty()) return;

            WBSysUtils.hideSoftInput(this, richEditText);
            if (emojiPanel != null && emojiPanel.isShown()) {
                emojiPanel.setVisibility(View.GONE);
            }

            // Cancelling the loading dialog also cancels a running upload.
            loadingDialog = MXLoadingDialog.show(this, getString(R.string.mx_circle_sending), true, new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    uploader.cancelUpload();
                    dialog.dismiss();
                }
            });

            sendMessage(false);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIsAddStatusBarPlaceHolderView(true);
        setContentView(R.layout.activity_im_full_edit);
        // ADJUST_RESIZE is what lets the layout listener detect the keyboard through height
        // changes.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(GlobalLayoutListener);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                StatusBarUtils.setStatusBarColorWithAlpha(IMFullEditActivity.this, -16777216, 0.4f);
            }
        }, 180);

        // The uploader must exist before the send button can be used, since sendMessage and the
        // cancel listener use it.
        uploader = new CircleMessageApi();

        // Must precede initView, which uses conversation to decide whether the @ button is shown.
        readIntentExtras();

        initView();

        // Runs last because it needs richEditText, upDownView and the attachments list to be
        // ready.
        restoreDraft2();
    }

    @Override
    protected void onDestroy() {
        // Removes the listener added in onCreate so it no longer runs for this window.
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(GlobalLayoutListener);
        WindowUtils.hideSoftInput(richEditText);
        if (emojiPanel != null) {
            emojiPanel.setVisibility(View.GONE);
        }

        dismissDialog();

        super.onDestroy();
    }

    private void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back first closes an open emoji panel; otherwise it closes the editor and saves a
            // draft. Both cases consume the key, and other keys return false.
            case KeyEvent.KEYCODE_BACK:
                if (emojiPanel != null && emojiPanel.isShown()) {
                    emojiPanel.setVisibility(View.GONE);
                    upDownView.setImageResource(R.drawable.icon_edit_up);
                    return true;
                }
                else {
                    closeEditor(true);
                    return true;
                }
        }

        return false;
    }

    private void handleGalleryResult(Intent dataResult) {
        String[] photoPaths = dataResult.getStringArrayExtra("all_path");
        boolean isOriginImage = dataResult.getBooleanExtra("IS_ORIGN_IMAGE_ENABLE", false);

        // Each picked path is handled in turn; empty paths, unprepared images and oversized files
        // are skipped with only oversized ones reported.
        for (int i = 0; i < photoPaths.length; i++) {
            String filePath = photoPaths[i];
            if (filePath == null || "".equals(filePath.trim())) continue;

            // Without the original-image option a smaller copy is prepared and used from here on.
            if (!isOriginImage) {
                filePath = WBSysUtils.prepareSmallBitmap(filePath);
            }

            // the image could not be prepared - skip it
            if (filePath == null) continue;

            // A nonzero result means the file exceeds the upload limit, so a toast is shown and
            // the image is not inserted.
            if (WBSysUtils.checkAttachementSize(this, filePath) != 0) {
                WBSysUtils.toast(this, String.format(getResources().getString(R.string.mx_attachement_oversize),
                        WBSysUtils.uploadFileMaxSize()), 0, true);
            }
            else {

                // rewrite the compressed image with its EXIF rotation applied
                if (!isOriginImage) {
                    // The compressed copy is rewritten with its EXIF rotation applied to the
                    // pixels.
                    int rationValue = ImageUtil.readExifRotation(filePath);
                    ImageUtil.saveJpeg(ImageUtil.rotateBitmap(BitmapFactory.decodeFile(filePath), rationValue), filePath);
                }

                if (TextUtils.isEmpty(filePath)) {
                    return;
                }

                // Default limit 9; once the queue reaches it, the method returns and the rest of
                // the picked paths are dropped.
                int maxNum = PreferenceHelper.getInt(this, "mx_im_full_edit_pic_max_number", 9);
                if (attachments != null && attachments.size() >= maxNum) {
                    WBSysUtils.toast(this, String.format(getString(R.string.mx_im_full_edit_pic_max), maxNum), 1);
                    return;
                }


                ImageVm imageVm = new ImageVm(filePath, "2");
                BlockImageSpanVm blockImageSpanVm = new BlockImageSpanVm(imageVm);
                richEditText.insertBlockImage(filePath, blockImageSpanVm, new OnImageClickListener() {
                    @Override
                    public void onClick(BlockImageSpan blockImageSpanVm) {

                    }
                });


                File file = new File(filePath);
                UploadFile upLoadFile = new UploadFile(file);
                upLoadFile.setOriginal_image(isOriginImage);
                // The upload name is the current millisecond time plus the extension of the picked
                // path, e.g. a picked "/a/b.jpg" gives "<millis>.jpg", or just the time when there
                // is no dot.
                int dotIndex = photoPaths[i].lastIndexOf(".");
                if (dotIndex == -1) {
                    upLoadFile.setFileName(String.valueOf(System.currentTimeMillis()));
                }
                else {
                    upLoadFile.setFileName(System.currentTimeMillis() + photoPaths[i].substring(dotIndex));
                }

                upLoadFile.setFileType(FileType.IMAGE);
                upLoadFile.setImageUris("file://" + photoPaths[i]);
                // Non-GIF images get 200 and 1280 thumbnails joined by a comma; GIFs, or failed
                // thumbnail generation, use the picked file itself.
                if (!FileUtils2.getGifInfo(photoPaths[i]).isGif) {

                    ImageThumbUtils.ThumbnailResult thumbnailResult = ImageThumbUtils.generateThumbnails(this, photoPaths[i]);

                    if (thumbnailResult != null && !TextUtils.isEmpty(thumbnailResult.thumb200Path) && !TextUtils.isEmpty(thumbnailResult.thumb1280Path)) {
                        upLoadFile.setImageThumbnailUris("file://" + thumbnailResult.thumb200Path + ",file://" + thumbnailResult.thumb1280Path);
                    }
                    else {
                        upLoadFile.setImageThumbnailUris("file://" + photoPaths[i]);
                    }
                }
                else {
                    upLoadFile.setImageThumbnailUris("file://" + photoPaths[i]);
                }
                ParseUtil.getImageSize(this, "file://" + photoPaths[i], upLoadFile);

                UploadChunker chunker = new UploadChunker(upLoadFile);
                chunker.setConversationId(String.valueOf(conversationId));
                // The total grows by the chunker size so sendMessage can compare it with the
                // limit.
                totalFileSize += chunker.getTotalSize();

                // add file to upload queue
                attachments.add(chunker);
            }
        }
    }

    private void initView() {
        upDownView = (ImageView) findViewById(R.id.imgUpDown);
        boldView = (ImageView) findViewById(R.id.imgBold);
        atView = (ImageView) findViewById(R.id.imgAt);
        emojiPanel = (EmojiPanel) findViewById(R.id.message_smiley_panel);
        richEditText = (CustomRichEditText) findViewById(R.id.richEditText);
        // The word-limit filter is installed only for a positive limit; zero or less means no
        // limit.
        int maxWords = MXUIEngine.getInstance().getChatManager().getMaxMessageWords();
        if (maxWords > 0) {
            InputFilter[] filters = {new WordLimitFilter(maxWords)};
            richEditText.setFilters(filters);
        }
        emojiPanel.attachEditText(richEditText);
        initBoldButton();

        findViewById(R.id.imgRightClose).setOnClickListener(this);
        findViewById(R.id.imgSmile).setOnClickListener(this);
        findViewById(R.id.imgAdd).setOnClickListener(this);
        findViewById(R.id.btnSend).setOnClickListener(this);
        atView.setOnClickListener(this);
        upDownView.setOnClickListener(this);
        richEditText.setOnClickListener(this);

        richEditText.setOnImageDeleteListener(new CustomRichEditText.OnImageDelete() {
            @Override
            public void onImageDelete() {
                pruneDeletedImages();
            }
        });
        richEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Emptying the text drops every recorded mention.
                if (s.length() == 0) atPersons.clear();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // The @ button is shown only for multi-user conversations that are not OCU conversations.
        if (conversation == null || conversation.isOCUConversation() ||
            !conversation.isMultiUser()) {
            atView.setVisibility(View.GONE);
        }else{
            atView.setVisibility(View.VISIBLE);
        }
    }

    public class WordLimitFilter implements InputFilter {
        private final int maxLength;

        public WordLimitFilter(int max) {
            maxLength = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if ("\n".equals(source.toString()) || "[image]".equals(source.toString())) {
                return null;
            }

            String destStr = dest.toString().replace("\n", "").replace("[image]", "");

            // keep is the room left: the limit minus the counted text minus the chars being
            // replaced. Example: limit 10, dest "abcdefgh", inserting "xyz" with nothing replaced
            // gives keep 2, so a toast is shown and "xy" is kept.
            int keep = maxLength - (destStr.length() - (dend - dstart));
            if (keep < end - start &&
                source.toString().replace("\n", "").length() != maxLength) {
                WBSysUtils.toast(IMFullEditActivity.this,
                        String.format(getResources().getString(R.string.mx_conversation_input_words_limit),
                                maxLength), Toast.LENGTH_SHORT);
            }

            if (keep <= 0) {
                return "";
            }
            else if (keep >= end - start) {
                return null;
            }
            else {
                return source.subSequence(start, start + keep);
            }
        }
    }

    /**
     * Sending passes false to clear the draft; leaving by close or back passes true to keep it.
     */
    private void closeEditor(boolean saveDraft) {
        if (saveDraft) {
            saveDraft();
        }
        else {
            clearDraft();
        }
        finish();
    }

    /**
     * clear the draft when it was sent
     */
    private void clearDraft() {
        String key = RichMessageHelper.getInstance().getDraftKey(conversationId);
        if (TextUtils.isEmpty(key)) return;

        // An empty string marks no draft; restoreDraft2 stops on it.
        WBSysUtils.saveObj(key, "");
    }

    /**
     * check whether all atPersons still exist in the text before sending and
     * join the remaining ids with commas
     */
    private String buildAtPersonIds(String text) {
        // Returns the remaining mention ids joined by commas, or "" when none are recorded or none
        // remain.
        if (atPersons == null || atPersons.isEmpty()) return "";

        MXLog.log("mxmessage", "[ConversationActivity] [syncIdsWithText] text:{},atPersonIds:{}", text, atPersons);
        Iterator<Map.Entry<Integer, Integer>> iterator = atPersons.entrySet().iterator();

        // go through the atPersons and keep people existing in text
        while (iterator.hasNext()) {
            Map.Entry<Integer, Integer> entry = iterator.next();
            CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(this, entry.getKey());
            // An id is kept when its cached person or name is missing, or when the text still
            // contains "@" + name + suffix; otherwise it is removed. Example: ids 3 and 7 with
            // only 3's mention in the text leaves "3".
            if (person == null || TextUtils.isEmpty(person.getName()) ||
                text.contains("@" + person.getName() + getString(R.string.mx_conversation_person_at_me))) {
                continue;
            }

            iterator.remove();
        }

        if (atPersons == null || atPersons.isEmpty()) return "";

        MXLog.log("mxmessage", "[ConversationActivity] [syncIdsWithText] afterSync atPersonIds:{}", atPersons);
        StringBuffer buffer = new StringBuffer();
        // Ids come in HashMap order, which is not insertion order.
        for (Integer atPersonId : atPersons.keySet()) {
            buffer.append(atPersonId).append(",");
        }
        // Drops the trailing comma; the map is known to be non-empty here.
        buffer.replace(buffer.length() - 1, buffer.length(), "");
        return buffer.toString();
    }

    private void openAtPersonPicker() {
        // Without a conversation there is no one to pick, so nothing opens.
        if (conversation == null) return;

        Intent fintent = new Intent(this, ConversationAtPersonActivity.class);
        fintent.putExtra("conversation_at_conversation", conversation);
        fintent.putExtra("is_at_select_person", true);
        startActivityForResult(fintent, REQUEST_AT_PERSON);
        WBSysUtils.hideSoftInput(this, richEditText);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) return;

        // A missing id becomes 0 and is still used for draft keys and uploads.
        conversationId = intent.getIntExtra("conversation_id", 0);
        conversation = (Conversation) getIntent().getSerializableExtra("conversation_at_conversation");
    }

    private void initBoldButton() {
        StyleBtnVm styleBtnVm = new StyleBtnVm.Builder().setType("bold").setIvIcon(boldView)
                                                        .setIconNormalResId(R.drawable.icon_edit_bold)
                                                        .setIconLightResId(R.drawable.icon_edit_bold_selected)
                                                        .setClickedView(boldView).build();
        richEditText.initStyleButton(styleBtnVm);
    }

    /**
     * save draft to storage
     */
    private void saveDraft() {
        String content = ParseUtil.showJson(ParseUtil.convertEditorContent(richEditText.getContent()));
        // When the editor converts to empty JSON nothing is written and the stored value is left
        // as it is.
        if (TextUtils.isEmpty(content)) return;

        String key = RichMessageHelper.getInstance().getDraftKey(conversationId);
        if (TextUtils.isEmpty(key)) return;

        WBSysUtils.saveObj(key, content);
    }

    private void restoreDraft2() {
        // The keyboard is shown after 500 ms whether or not a draft exists.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                upDownView.setImageResource(R.drawable.icon_edit_down);
                WindowUtils.showKeyBoard(richEditText);
            }
        }, 500);

        String key = RichMessageHelper.getInstance().getDraftKey(conversationId);
        if (TextUtils.isEmpty(key)) return;

        Object draftObj = WBSysUtils.readObj(key);
        if (draftObj == null) return;

        String content = (String) draftObj;
        if (TextUtils.isEmpty(content)) return;

        // reset the key - to avoid next use of this draft
        WBSysUtils.saveObj(key, "");

        // The parser may add restored chunkers to attachments; the long total passed in is a copy,
        // so the field is recomputed from the list afterwards.
        List<DraftEditorBlock> blocks = ParseUtil.parseJsonContent(this, content, attachments, totalFileSize);
        totalFileSize = 0;
        for (UploadChunker restored : attachments) {
            totalFileSize += restored.getTotalSize();
        }
        RichMessageHelper.getInstance().restoreDraft(blocks, richEditText);
    }

    /**
     * check image whether was existing in richEditText - if not - remove it
     * from upload queue
     */
    private void pruneDeletedImages() {
        // Called after the editor reports an image deletion; each queued chunker whose image is no
        // longer among the blocks is removed and its size subtracted.
        if (attachments == null || attachments.isEmpty()) return;

        List<DraftEditorBlock> blocks = ParseUtil.convertEditorContent(richEditText.getContent());
        Iterator<UploadChunker> iterator = attachments.iterator();
        UploadChunker chunker = null;
        while (iterator.hasNext()) {
            chunker = iterator.next();

            // image no longer in the editor - so remove it from the queue
            if (!ParseUtil.isImageExist(blocks, chunker)) {
                totalFileSize -= chunker.getTotalSize();
                iterator.remove();
            }
        }
    }

    /**
     * copy the upload results back onto the queued attachments
     */
    private void applyUploadResults(List<UploadChunker> chunkers) {
        if (chunkers == null || attachments == null) return;
        for (UploadChunker chunker : chunkers) {
            if (chunker == null || chunker.getUploadFile() == null)
                continue;
            UploadFile file = chunker.getUploadFile();
            // Thumbnail entries from the expanded upload list have no queued counterpart and are
            // skipped.
            if (UploadAttachmentExpander.isThumbnailFormId(file.getFormId()))
                continue;

            for (UploadChunker target : this.attachments) {
                // Matching is by identity of the UploadFile object, so an uploaded chunker updates
                // a queued one only when both hold the same instance.
                if (target.getUploadFile() != file) continue;

                target.setFileId(chunker.getFileId());
                target.setRelationId(chunker.getRelationId());
                break;
            }
        }
    }
}
