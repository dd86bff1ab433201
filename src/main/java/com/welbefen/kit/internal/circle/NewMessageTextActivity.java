/*
 * Builds the text-post screen for a circle: a length-capped text box, a character counter, an
 * emoji panel, @-mentions, image and file attachments, and a switch that sets the post's
 * allowShare flag. onCreate reads the circle id and word limit, then calls initView to build the
 * editor and initData to load either a payload shared by another app or the saved draft. Sending
 * goes performSend, then uploadAttachments in the superclass, then collectUploadedIds with the
 * uploaded ids, then publishMessage, which posts through helper. A draft is saved on pause unless
 * the screen was opened by a share or a post has just succeeded.
 */
package com.welbefen.kit.internal.circle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.emoji.EmojiPanel;
import com.welbefen.kit.internal.common.ImageDetailsActivity;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.common.view.NewMessageBottomBar;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.skin.MXThemeSwitch;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import unnamed.ChatSettings;
import unnamed.DateUtils2;
import unnamed.EmojiUtils;
import unnamed.FileUtils2;
import unnamed.PersonListCallback;
import unnamed.UploadChunker;

/**
 * The static accessors below let the anonymous listeners and callbacks read and change this
 * activity's private state.
 */
public class NewMessageTextActivity extends NewMessageActivity
    implements PersonListCallback {

  /**
   * Editor bound to the emoji panel; its text becomes messageText when the uploads finish.
   */
  protected ConversationEditText conversationEditText;

  /**
   * Counter shown as "typed/maxLength", e.g. "37/140".
   */
  protected TextView countTips;

  /**
   * Only assigned in collectUploadedIds, so publishMessage posts whatever text was captured there.
   */
  private String messageText;

  private LinearLayout smileyLayout = null;

  private EmojiPanel emojiPanel = null;

  /**
   * Reset to true in onResume unless the screen came from a share, and set to false after the
   * first save on pause or after a successful post.
   */
  protected boolean shouldSaveDraft = true;

  /**
   * Replaced in onCreate by the circle manager's limit before initView applies it to the length
   * filter and counter.
   */
  protected int maxLength = 10;

  /**
   * Id of the current identity, or -1 when there is no user or identity; with -1 no draft is read,
   * saved or cleared.
   */
  protected int circleId = -1;

  /**
   * Kind of content handed over by another app, from the "app2app_data_type" extra; -1 means a
   * normal compose.
   */
  private int dataType = -1;

  /**
   * When true, a successful post shows the share-success dialog instead of finishing right away.
   */
  private boolean confirmAfterShare = false;

  /**
   * Sent as the allowShare argument of the post; follows the switch in initView.
   */
  private boolean allowShare = true;

  protected int getDataType() {
    return dataType;
  }

  protected boolean getConfirmAfterShare() {
    return confirmAfterShare;
  }

  /**
   * Resolves the uri to a local path, makes a scaled copy through prepareSmallBitmap and adds it
   * as an image attachment with a thumbnail that opens the image viewer. Paths inside the app's
   * data dir are skipped, and schemes other than file and content add nothing.
   */
  @SuppressLint("InflateParams")
  private void addImageAttachment(Uri uri) {
    String imageRealPath = null;
    String filePath = "";
    String uriStr = uri.toString();
    if (uriStr.startsWith("file://")) {
      filePath = uriStr.replace("file://", "");
      // A file path under the app's own data dir leaves imageRealPath null, so no attachment is
      // created.
      if (!isInsideDataDir(filePath)) {
        imageRealPath = WBSysUtils.prepareSmallBitmap(filePath);
      }
    }
    else if (uriStr.startsWith("content://")) {
      Uri uriContent = Uri.parse(uri.toString());
      // If managedQuery returns null, moveToFirst throws and the catch below takes over; an empty
      // cursor yields a null path.
      try {
        Cursor cursor =
            this.managedQuery(uriContent, new String[] {
                MediaStore.Images.Media.DATA
            }, null, null, null);
        String img_path;
        if (cursor.moveToFirst()) {
          img_path =
              cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        }
        else {
          img_path = null;
        }
        filePath = img_path;
      }
      catch (Exception ex) {
        // Fall back to the path carried in the uri itself
        filePath = Uri.parse(Uri.decode(uri.toString())).getPath();
        if (filePath != null && filePath.startsWith("/")) {
          // Keeps what follows "raw" plus one more character, e.g.
          // "/document/raw:/storage/emulated/0/a.jpg" gives "/storage/emulated/0/a.jpg".
          filePath =
              filePath.substring(filePath.indexOf("raw") + 4, filePath.length());
        }
      }
      if (!TextUtils.isEmpty(filePath) && !isInsideDataDir(filePath)) {
        File file = new File(filePath);
        // When the resolved path is not a readable file, the content is first copied to a local
        // file through the uri.
        if (file.exists()) {
          imageRealPath = WBSysUtils.prepareSmallBitmap(filePath);
        }
        else {
          String realPath = FileUtils2.copyToLocalFile(this, filePath, uri);
          imageRealPath = WBSysUtils.prepareSmallBitmap(realPath);

          // The temporary copy is deleted only once the scaled image exists, so the attachment
          // never points at a removed file.
          if (!TextUtils.isEmpty(imageRealPath)) {
            if (new File(imageRealPath).exists()) {
              try {
                FileUtils2.deleteFile(realPath);
              }
              catch (IOException e) {
                e.printStackTrace();
              }
            }
          }
        }
      }
    }

    // Only a path produced above turns into an attachment; the upload name is the current millis
    // plus the extension, e.g. 12345 and ".jpg" give "12345.jpg".
    if (imageRealPath != null) {
      String name =
          System.currentTimeMillis()
              + imageRealPath.substring(imageRealPath.lastIndexOf("."));
      UploadFile uploadFile = new UploadFile(new File(imageRealPath));
      uploadFile.setFileName(name);
      uploadFile.setFileType(FileType.IMAGE);
      uploadFile.setImageUris("file://" + imageRealPath);
      uploadFile.setImageThumbnailUris("file://" + imageRealPath);
      final UploadChunker attachment = new UploadChunker(uploadFile);
      // The chunker is added to attachments before its view, and the same object is handed to the
      // delete listener so it can remove that entry.
      this.attachments.add(attachment);
      RelativeLayout box =
          (RelativeLayout) LayoutInflater.from(this).inflate(
              R.layout.mx_comm_draft_attach_icon, null);

      ImageView imageBody = (ImageView) box.findViewById(R.id.attach_icon);
      String realPath = Uri.decode(imageRealPath);
      String imageUrl = "file://" + realPath;
      ImageLoader.getInstance().displayImage(imageUrl, imageBody);
      final String imageUrlFinal = "file://" + realPath;
      imageBody.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          Intent intent =
              new Intent(NewMessageTextActivity.this, ImageDetailsActivity.class);
          // Rebuilds the image list on each click so the position matches the attachments that
          // exist at that moment, including earlier deletions.
          imageAttachments = filterImageAttachments(attachments);
          ArrayList<ImageUrl> imageUrls = new ArrayList<ImageUrl>();
          // indexOfImage fills imageUrls and returns the position of the tapped image in it.
          int index =
              NewMessageTextActivity.this.indexOfImage(imageAttachments, imageUrlFinal,
                  imageUrls);
          intent.putExtra("image_position", index);
          intent.putExtra("image_urls", imageUrls);
          intent.putExtra("activity_start_anim",
              MXConstants.MXActivityStartAnim.ACTIVITY_START_ALPHA);
          intent.putExtra("INTENT_KEY_CANCELABLE", true);
          // Request code 11 opens the viewer for a result.
          startActivityForResult(intent, 11);
        }
      });
      ImageView delBtn = (ImageView) box.findViewById(R.id.del_btn);
      delBtn.setOnClickListener(new DeleteClickListener(attachment));
      addAttachmentView(box, true);
    }

  }

  /**
   * Compares canonical paths, so "..", symlinks and "." cannot hide a path under the data dir.
   */
  private boolean isInsideDataDir(String path) {
    try {
      String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
      String canonical = new File(path).getCanonicalPath();
      // The separator check keeps a sibling such as "/data/user/0/app2" from matching the data dir
      // "/data/user/0/app".
      return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
    }
    catch (IOException e) {
      // A path that cannot be resolved counts as inside, so the caller skips it.
      return true;
    }
  }

  /**
   * Adds any file as an attachment of type UNKNOWN, with an icon chosen by its extension; a null
   * path or one under the data dir adds nothing.
   */
  private void addFileAttachment(String path) {
    if (path != null && !isInsideDataDir(path)) {
      String name = FileUtils2.getFileName(path);
      UploadFile uploadFile = new UploadFile(new File(path));
      uploadFile.setFileName(name);
      uploadFile.setFileType(FileType.UNKNOWN);
      final UploadChunker attachment = new UploadChunker(uploadFile);
      this.attachments.add(attachment);
      RelativeLayout box =
          (RelativeLayout) LayoutInflater.from(this).inflate(
              R.layout.mx_comm_draft_attach_icon, null);

      ImageView imageBody = (ImageView) box.findViewById(R.id.attach_icon);
      imageBody.setImageResource(FileUtils2.getFileIconRes(FileUtils2.getFileExtension(path)));
      ImageView delBtn = (ImageView) box.findViewById(R.id.del_btn);
      delBtn.setOnClickListener(new DeleteClickListener(attachment));
      addAttachmentView(box, true);
    }
  }

  /**
   * Shown after a post from another app's share when confirmAfterShare is set; it cannot be
   * cancelled, so the user must pick one of the two buttons.
   */
  private void showShareSuccessDialog() {
    MXDialog.Builder builder = new MXDialog.Builder(this);
    builder.setMessage(getString(R.string.mx_share_message_success));
    builder.setPositiveButton(R.string.mx_share_message_success_return,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The positive button only finishes, returning to whatever screen is underneath.
            NewMessageTextActivity.this.finish();
            dialog.dismiss();
          }
        });
    builder.setNegativeButton(getString(R.string.mx_share_message_success_stay, getString(R.string.mx_app_name)),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The negative button opens the kit's main screen, broadcasts a home refresh and then
            // finishes.
            MXKit.getInstance().switchToMainScreen(NewMessageTextActivity.this);
            NewMessageTextActivity.this.sendBroadcast(new Intent("com.welbefen.refreshhome"));
            NewMessageTextActivity.this.finish();
            dialog.dismiss();
          }
        });
    Dialog dialog = builder.create();
    dialog.setCancelable(false);
    dialog.show();
  }

  /**
   * Needs conversationEditText from initView, because initEmojiPanel binds the panel to it.
   */
  private void setupSmileyButton() {
    NewMessageBottomBar bottomBar =
        (NewMessageBottomBar) rootView.findViewById(R.id.new_message_bottombar);
    smileyLayout = (LinearLayout) bottomBar.findViewById(R.id.add_smiley_layout);
    initEmojiPanel();

    final ImageView smileyButton = (ImageView) bottomBar.findViewById(R.id.add_smiley);
    smileyButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {

        EmojiPanel panel = getEmojiPanel(NewMessageTextActivity.this);
        // The panel may insert only what is left, e.g. a limit of 140 with 130 typed leaves 10.
        if (panel != null) {
          panel.setMaxInsertLength(maxLength
              - conversationEditText.getEditableText().toString().length());
        }
        // Toggles between emoji panel and keyboard: an open panel is hidden and the keyboard
        // shown, otherwise the keyboard is hidden and the panel opened.
        if (getEmojiPanel(NewMessageTextActivity.this).isShown()) {
          getEmojiPanel(NewMessageTextActivity.this).setVisibility(View.GONE);
          smileyButton.setImageResource(R.drawable.mx_input_smile_grey);

          WindowUtils.showKeyBoard(conversationEditText);
        }
        else {
          if (keyboardVisible) {
            WindowUtils.hideSoftInput(conversationEditText);
            View view = getEmojiPanel(NewMessageTextActivity.this);
            if (view != null) {
              ViewGroup.LayoutParams lPara = view.getLayoutParams();
              // The panel takes the keyboard's height so the layout does not jump when one
              // replaces the other.
              lPara.height = keyboardHeight;
              getEmojiPanel(NewMessageTextActivity.this).setVisibility(View.VISIBLE);
            }
          }
          else {
            View view = getEmojiPanel(NewMessageTextActivity.this);
            if (view != null) {
              ViewGroup.LayoutParams lPara = view.getLayoutParams();
              lPara.height = keyboardHeight;
              getEmojiPanel(NewMessageTextActivity.this).setVisibility(View.VISIBLE);
            }
          }

          // The icon shows the grey smile while the keyboard is active and the switch image while
          // the panel is open.
          smileyButton.setImageResource(R.drawable.mx_btn_chat_bar_switch);
        }
      }
    });

    smileyLayout.setVisibility(View.VISIBLE);
  }

  private void initEmojiPanel() {
    emojiPanel = (EmojiPanel) findViewById(R.id.message_smiley_panel);
    emojiPanel.bindEditText(conversationEditText);
  }

  /**
   * Handles data type 14: appends the shared text, clears the circle's stored share draft, then
   * adds up to 9 image uris from the payload.
   */
  private void loadSharedContent() {
    String text = getIntent().getStringExtra("mx_share_to_circle_text");
    if (!TextUtils.isEmpty(text)) {
      CharSequence sequence =
          EmojiUtils.parseEmoji(NewMessageTextActivity.this, text,
              conversationEditText.getTextSize());
      conversationEditText.getEditableText().append(sequence);
      MXPreferenceEngine.getInstance(this).clearCircleShareDraft(circleId);
    }

    // The payload sits in the ChatSettings singleton and is cleared by initData after this
    // returns.
    Object data = ChatSettings.getInstance().getPayload();

    if (data == null) {
      return;
    }
    List<Uri> list = (List<Uri>) data;

    if (!list.isEmpty()) {
      // Only the first 9 uris are used; the rest are dropped with no message.
      int maxSize = 9;
      if (list.size() > maxSize) {
        list = list.subList(0, maxSize);
      }

      for (int i = 0; i < list.size(); i++) {
        Uri uri = list.get(i);
        // Null entries are skipped, not counted against the 9.
        if (uri != null) {
          addImageAttachment(uri);
        }
      }
    }
  }

  /**
   * Runs after initView, since it writes into conversationEditText and countTips.
   */
  private void initData() {

    // 处理第三方app分享过来的内容
    Intent intent = getIntent();
    dataType = intent.getIntExtra("app2app_data_type", -1);
    confirmAfterShare =
        intent.getBooleanExtra("app2app_confirm_after_share",
            false);
    // Any share type turns off draft saving so the shared content never replaces the user's draft.
    if (dataType != -1) {
      shouldSaveDraft = false;
      switch (dataType) {
        case 0:
          String sharedText =
              (String) ChatSettings.getInstance().getPayload();
          if (sharedText != null) {
            "".equals(sharedText);
          }
          break;
        case 7:
          String filePath =
              (String) ChatSettings.getInstance().getPayload();
          // Type 7 is a single file path string.
          if (filePath != null) {
            addFileAttachment(filePath);
          }
          break;
        case 8:
          List<Uri> fileUriList =
              (List<Uri>) ChatSettings.getInstance().getPayload();
          if (fileUriList != null) {
            for (Uri uri : fileUriList) {
              String url = uri.toString();
              if (url.startsWith("file://")) {
                addFileAttachment(url.replaceAll("file://", ""));
              }
            }
          }
          break;
        case 1:
          Uri uri =
              (Uri) ChatSettings.getInstance().getPayload();
          // Type 1 is a single image uri, type 2 a list of at most 9 used images.
          if (uri != null) {
            addImageAttachment(uri);
          }
          break;
        case 2:
          List<Uri> list =
              (List<Uri>) ChatSettings.getInstance().getPayload();
          if (list != null && !list.isEmpty()) {
            int maxSize = 9;
            if (list.size() > maxSize) {
              list = list.subList(0, maxSize);
            }

            for (int i = 0; i < list.size(); i++) {
              Uri each = list.get(i);
              if (each != null) {
                addImageAttachment(each);
              }
            }
          }
          break;
        case 14:
          loadSharedContent();
          break;
        default:
          break;
      }
      // Cleared after every share type so a later screen does not pick up the same payload.
      ChatSettings.getInstance().clearPayload();
    }
    else if (circleId != -1) {
      String draft =
          MXPreferenceEngine.getInstance(this).getCircleMessageDraft(circleId);
      if (draft != null && !"".equals(draft)) {
        CharSequence sequence =
            EmojiUtils.parseEmoji(NewMessageTextActivity.this, draft,
                conversationEditText.getTextSize());
        conversationEditText.getEditableText().append(sequence);

        String text = String.valueOf(conversationEditText.getText());
        if (text.length() == 0) {
          countTips.setText("0/" + maxLength);
        }
        else {
          countTips.setText(text.length() + "/" + maxLength);
        }
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The superclass onCreate must run first because initView uses rootView and the title buttons.
    super.onCreate(savedInstanceState);

    UserAccount currentUser =
        MXCacheManager.getInstance().getCurrentUser();
    if (currentUser != null && currentUser.getCurrentIdentity() != null) {
      circleId = currentUser.getCurrentIdentity().getId();
    }

    // Read before initView so the length filter and counter use the circle's limit rather than the
    // default 10.
    maxLength =
        MXUIEngine.getInstance().getCircleManager().getMaxCircleWords();

    initView();

    initData();

    conversationEditText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Tapping the text hides an open emoji panel; the keyboard is shown in both branches.
        if (getEmojiPanel(NewMessageTextActivity.this).isShown()) {
          View emojiPanel = getEmojiPanel(NewMessageTextActivity.this);
          if (emojiPanel != null) {
            emojiPanel.setVisibility(View.GONE);
          }
          WindowUtils.showKeyBoard(conversationEditText);
        }
        else {
          WindowUtils.showKeyBoard(conversationEditText);
        }
      }
    });

    conversationEditText.addTextChangedListener(new TextWatcher() {
      // Keeps the counter and the emoji insert limit in step with each edit, e.g. 130 of 140
      // leaves 10 for emoji.
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        int length = s.length();
        countTips.setText(length + "/" + maxLength);

        EmojiPanel panel = getEmojiPanel(NewMessageTextActivity.this);
        if (panel != null) {
          panel.setMaxInsertLength(maxLength - length);
        }
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      public void afterTextChanged(Editable s) {

      }
    });

    // Registers this activity to receive the people picked for @-mentions through onPersonsLoaded.
    super.setAtPersonSelector(this);

    setupSmileyButton();
  }

  /**
   * Returns the panel set by initEmojiPanel; before setupSmileyButton it is null.
   */
  static EmojiPanel getEmojiPanel(NewMessageTextActivity activity) {
    return activity.emojiPanel;
  }

  static void setAllowShare(NewMessageTextActivity activity, boolean allowShare) {
    activity.allowShare = allowShare;
  }

  static void triggerShareSuccessDialog(NewMessageTextActivity activity) {
    activity.showShareSuccessDialog();
  }

  static boolean isConfirmAfterShare(NewMessageTextActivity activity) {
    return activity.confirmAfterShare;
  }

  @Override
  protected boolean isSendAllowed() {
    return true;
  }

  /**
   * Rejects a post that has only blank text and no uploaded ids, so whitespace-only text that
   * passed collectUploadedIds's untrimmed check is caught here.
   */
  protected void publishMessage(final ArrayList<String> messageIds) {
    if (conversationEditText.getText().toString().trim().length() == 0
        && (messageIds == null || messageIds.isEmpty())) {
      WBSysUtils.toast(this,
          getResources().getString(R.string.mx_toast_message_content_needed),
          Toast.LENGTH_SHORT);
      return;
    }

    final long startTime = System.currentTimeMillis();
    // The selected group is used unless a contact group is to be sent, in which case its id wins.
    int groupId = selectedGroupId;
    if (needSendContact && group != null && group != null) {
      groupId = group.getId();
    }

    // The "publish" argument and the allowShare flag go with the text, uploaded ids and selected
    // topics; the callback shows a progress dialog titled with the warning strings.
    helper.shareMessageWithOptions(groupId,
        null,
        null,
        messageText,
        messageIds,
        selectedTopics, allowShare, "publish",
        new WBViewCallBack(NewMessageTextActivity.this, true, getResources()
            .getString(R.string.mx_warning_dialog_title), getResources()
            .getString(R.string.mx_warning_dialog_in_progress)) {
          @Override
          public void failure(MXError error) {
            super.failure(error);
          }

          @Override
          public void success(Object object) {
            // 计数&耗时统计：
            long endTime = System.currentTimeMillis();
            HashMap<String, String> map = new HashMap<String, String>();
            // Reports the posting time in seconds, from startTime to the success callback, as the
            // "mx_circles_post_send" event.
            MXKit.getInstance().callBackCountDurationEvent(context,
                "mx_circles_post_send", map,
                DateUtils2.secondsDiffBoxed(endTime, startTime));

            WBSysUtils
                .toast(NewMessageTextActivity.this,
                    R.string.mx_message_create_complete_toast_text,
                    Toast.LENGTH_SHORT);

            saveSelectedGroup();

            // Return the created message to the caller.
            Intent data = new Intent();
            // The callback result is used as a list whose first element is the created message,
            // returned to the caller as "messagePO".
            data.putExtra("messagePO",
                (Serializable) ((ArrayList<Object>) object).get(0));
            setResult(Activity.RESULT_OK, data);

            onAttachmentsChanged();
            // Stops onPause from saving the just-posted text as a new draft, and the stored draft
            // is cleared.
            shouldSaveDraft = false;
            if (circleId != -1) {
              MXPreferenceEngine.getInstance(mContext)
                  .clearCircleMessageDraft(circleId);
            }

            if (unreadRefresh) {
              MXPreferenceEngine.getInstance(mContext)
                  .saveCircleTotalUnreadMark(String.valueOf(circleId));
            }

            // Shows the dialog when the share asked for confirmation; otherwise finishes.
            if (isConfirmAfterShare(NewMessageTextActivity.this)) {
              triggerShareSuccessDialog(NewMessageTextActivity.this);
            }
            else {
              finish();
            }
          }
        });
  }

  /**
   * Saves the trimmed text as the draft once per pause; an empty text is saved too, replacing an
   * older draft.
   */
  protected void onPause() {
    String text = conversationEditText.getText().toString().trim();
    if (circleId != -1 && shouldSaveDraft) {
      MXPreferenceEngine.getInstance(this).saveCircleMessageDraft(text, circleId);
      shouldSaveDraft = false;
    }
    super.onPause();
  }

  /**
   * Runs before super.onResume and re-enables draft saving for normal composes, since onPause
   * turned it off.
   */
  protected void onResume() {
    if (dataType != -1) {
      shouldSaveDraft = false;
    }
    else {
      shouldSaveDraft = true;
    }
    super.onResume();
  }

  /**
   * Adds the text editor to the plugin area and sets up the counter, length filter, keyboard
   * handling and share switch.
   */
  @SuppressLint("InflateParams")
  protected void initView() {
    ViewGroup pluginViewGroup = (RelativeLayout) rootView.findViewById(R.id.plugin);

    LayoutInflater inflater = LayoutInflater.from(this);
    View subView = inflater.inflate(R.layout.mx_new_message_sub_text, null);
    pluginViewGroup.addView(subView);

    conversationEditText = (ConversationEditText) subView.findViewById(R.id.text);

    MXUIEngine.getInstance().getCircleManager();
    // The LengthFilter below also cuts pasted or inserted text to maxLength, so the counter cannot
    // pass the limit.
    conversationEditText.setMaxLength(maxLength);

    countTips = (TextView) subView.findViewById(R.id.count_tips);
    String text = String.valueOf(conversationEditText.getText());
    if (text.length() == 0) {
      countTips.setText("0/" + maxLength);
    }
    else {
      countTips.setText(text.length() + "/" + maxLength);
    }

    InputFilter[] filters = new InputFilter[] {
        new InputFilter.LengthFilter(maxLength)
    };
    conversationEditText.setFilters(filters);

    conversationEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // In landscape, Done hides the keyboard; returning false leaves the default editor action
        // in place.
        Configuration cfg = getResources().getConfiguration();
        if (cfg != null) {
          if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
              && actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager imm =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(conversationEditText.getWindowToken(), 0);
          }
        }

        return false;
      }
    });

    MXThemeSwitch mxSwitch =
        (MXThemeSwitch) findViewById(R.id.switch_mx_allow_share);
    // The switch only records its state; the value is read when the post is sent.
    mxSwitch.setOnCheckedChangeListener(new MXThemeSwitch.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(MXThemeSwitch mxts, boolean isChecked) {
        NewMessageTextActivity.setAllowShare(NewMessageTextActivity.this, isChecked);
      }
    });

    titleLeftButton.setVisibility(View.VISIBLE);
    titleRightButton.setVisibility(View.VISIBLE);
    titleRightButton.setText(R.string.mx_send);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void onPersonsLoaded(List<WBPersonPO> persons) {
    if (emojiPanel != null && emojiPanel.getVisibility() == View.VISIBLE) {
      emojiPanel.setVisibility(View.GONE);
    }
    conversationEditText.getSelectionStart();
    Editable et = conversationEditText.getEditableText();
    String strName = "";
    Iterator<WBPersonPO> iterator = persons.iterator();
    while (iterator.hasNext()) {
      // Each mention counts as "@" plus the name plus the at-suffix string, added together to
      // check the space needed.
      strName =
          strName + "@" + iterator.next().getName() + getString(R.string.mx_conversation_person_at_me);
    }
    int length = et.toString().length();
    int remains = maxLength - length;
    // E.g. with 130 of 140 characters used, remains is 10, so mentions needing 11 characters are
    // rejected with a toast.
    if (remains < strName.length()) {
      WBSysUtils.shortToast(
          NewMessageTextActivity.this,
          getString(R.string.mx_circle_new_text_more_tip));

    }
    else {
      insertMentions(conversationEditText, persons);
    }
  }

  /**
   * Starts the upload of all attachments; the superclass is then expected to call
   * collectUploadedIds.
   */
  @Override
  public void performSend() {
    uploadAttachments(false);

  }

  @Override
  public void collectUploadedIds(ArrayList<String> messageIds) {

    super.collectUploadedIds(messageIds);
    messageText = conversationEditText.getText().toString();
    // A post with no text and no uploaded ids stops here with a toast.
    if (messageText.length() == 0 && (messageIds == null || messageIds.isEmpty())) {
      WBSysUtils.toast(this, R.string.mx_toast_message_content_needed,
          Toast.LENGTH_SHORT);
      return;
    }

    publishMessage(messageIds);

  }
}
