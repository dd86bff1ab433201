/*
 * Shows the shared files and the image and video messages of one conversation in two tabs, and
 * opens whichever item the user taps. onCreate reads the current user id, resolves the
 * conversation from intent extras, binds views and listeners, and then starts LoadDataTask. That
 * task fills fileWraps and imageMessages from ChatDatabase off the main thread, sorts them newest
 * first, and binds fresh adapters once it is done. Tab taps and the optional open_type extra share
 * currentTab, which drives both the tab colors and which content pane is visible. Item clicks send
 * each entry to an image viewer, a video player or preview, a file dialog, a download or a web
 * preview, marking the message read where it is opened.
 */
package com.welbefen.kit.internal.im;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.StreamingMediaActivity;
import com.welbefen.kit.internal.common.bean.ChatFileWrap;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.EmptyDataPlaceholderView;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.internal.common.view.dialog.FileConversationClickDialog;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;
import com.welbefen.kit.ui.widget.gallery.ConversationImageDetailActivity;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarImageButton;
import com.welbefen.kit.utils.ThemeUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import unnamed.ChatFileAdapter;
import unnamed.ChatImageAdapter;
import unnamed.ChatDatabase;
import unnamed.ChatMessageUtils;
import unnamed.ChatSettings;
import unnamed.CardMessageParser;
import unnamed.FileUtils2;
import unnamed.FileViewTool;
import unnamed.MXUrlUtils;

/**
 * Activity that handles its own button clicks (title back, both tab buttons, search) and item
 * clicks from both the file list and the image grid.
 */
public class ConversationFileAndImageActivity extends BaseActivity
    implements View.OnClickListener, AdapterView.OnItemClickListener {
  /**
   * Raw conversation id from the intent; it is also forwarded to the search screen and to the
   * video preview screen.
   */
  private String conversationId;
  /**
   * Stays null when the intent carries neither a conversation id nor a target user id; the loaders
   * and markMessageRead return early when it is null.
   */
  private Conversation conversation;
  private RelativeLayout ll_conversation_file_btn;
  private RelativeLayout ll_conversation_image_btn;
  private View v_conversation_file_bg;
  private View v_conversation_image_bg;
  private RelativeLayout rl_conversation_file_content;
  private RelativeLayout rl_conversation_image_content;
  private ImageButton title_left_button;
  private MXThemeTitleBarImageButton mx_search_btn;
  private EmptyDataPlaceholderView no_file;
  private EmptyDataPlaceholderView no_image;
  private XListView conversation_file_listview;
  private GridView conversation_imgae_gridview;
  /**
   * Filled on the background thread by loadFiles and later read by position in onItemClick, so
   * list positions must match this list's order.
   */
  private List<ChatFileWrap> fileWraps = new ArrayList<ChatFileWrap>();
  /**
   * Holds only sent image and video messages, in the order the grid shows them.
   */
  private List<ConversationMessage> imageMessages = new ArrayList<ConversationMessage>();
  private ChatFileAdapter fileAdapter;
  private ChatImageAdapter imageAdapter;
  /**
   * When true, the file adapter is given the conversation; otherwise it is never set on the
   * adapter.
   */
  private boolean supportForward = false;
  private static final String fileTabType = "conversation_file";
  private static final String imageTabType = "conversation_image";
  /**
   * Starts on the file tab; applyTabTheme overwrites it with openType whenever openType is
   * non-empty.
   */
  private String currentTab = fileTabType;
  /**
   * A non-empty value locks the screen to that single tab and hides the other tab's button.
   */
  private String openType = null;
  private ProgressDialog progressDialog;
  private PermissionRequest permissionRequest;

  private int currentUserId;
  private String targetUserId;

  /**
   * Starting at -1 makes the first tap differ from it by far more than 500 ms, so the first tap is
   * always accepted.
   */
  private long lastClickTime = -1;

  private TextView conversation_file_text;
  private TextView conversation_image_text;

  /**
   * Overlay view that shows a watermark only in secrecy-scene conversations.
   */
  private View mx_conversation_water;

  /**
   * Chooses a read-marking path by chat kind: non-secret group messages go to ChatController,
   * non-secret one-to-one messages go to MessageReadMarker.markRead, and secret messages use
   * destroySyncAfterMarkRead keyed by the file id when the chat manager's flag allows it, falling
   * back to markRead otherwise.
   */
  private void markMessageRead(ConversationMessage msg) {
    if (null == conversation) {
      return;
    }

    if (!msg.isSecretChat()) {
      if (conversation.isMultiUser()) {
        ChatController.getInstance().markReadMultiConversationMessage(this, msg,
            conversation.isLarge_conv(), null);
      } else {
        MessageReadMarker.getInstance().markRead(this, msg, conversation.isMultiUser(),
            msg.isSecretChat(), conversation.isOCUConversation());
      }
    } else {
      final boolean isSupportImOpt = MXUIEngine.getInstance().getChatManager().isNotDelSecretMsgByLocal();
      if (isSupportImOpt) {
        MessageReadMarker.getInstance().destroySyncAfterMarkRead(this, msg, String.valueOf(msg.getFile_id()),
            conversation.isMultiUser(), msg.isSecretChat(), conversation.isOCUConversation());
      } else {
        MessageReadMarker.getInstance().markRead(this, msg, conversation.isMultiUser(),
            msg.isSecretChat(), conversation.isOCUConversation());
      }
    }
  }

  /**
   * Assumes showProgressDialog already created the dialog; LoadDataTask ensures this because
   * onPreExecute always runs before onPostExecute.
   */
  private void dismissProgressDialog() {
    if (progressDialog.isShowing()) {
      progressDialog.cancel();
    }
  }

  /**
   * Must run after setContentView so the lookups find the views. It also creates
   * permissionRequest, which onStart needs later. Pull-to-refresh and load-more are turned off
   * because the list is loaded once per screen.
   */
  private void initViews() {
    mx_conversation_water = findViewById(R.id.mx_conversation_water);
    title_left_button = (ImageButton) findViewById(R.id.title_left_button);
    title_left_button.setVisibility(View.VISIBLE);
    ll_conversation_file_btn =
        (RelativeLayout) findViewById(R.id.conversation_file_btn_layout);
    ll_conversation_image_btn =
        (RelativeLayout) findViewById(R.id.conversation_image_btn_layout);
    v_conversation_file_bg = findViewById(R.id.conversation_file_bg);
    v_conversation_image_bg = findViewById(R.id.conversation_image_bg);
    rl_conversation_file_content =
        (RelativeLayout) findViewById(R.id.conversation_file_content_layout);
    rl_conversation_image_content =
        (RelativeLayout) findViewById(R.id.conversation_image_content_layout);
    permissionRequest = new PermissionRequest(this);
    mx_search_btn = (MXThemeTitleBarImageButton) findViewById(R.id.mx_search_btn);
    no_file = (EmptyDataPlaceholderView) findViewById(R.id.noFile);
    no_image = (EmptyDataPlaceholderView) findViewById(R.id.noImage);
    conversation_file_listview = (XListView) findViewById(R.id.conversation_file_listview);
    conversation_imgae_gridview = (GridView) findViewById(R.id.conversation_imgae_gridview);
    conversation_file_listview.setPullRefreshEnable(false);
    conversation_file_listview.setPullLoadEnable(false);
    conversation_file_text = (TextView) findViewById(R.id.conversation_file_text);
    conversation_image_text = (TextView) findViewById(R.id.conversation_image_text);
  }

  /**
   * Returns without asking when no storage permission name is available. A grant needs no action,
   * while a denial and a rationale request both show the same dialog listing the denied
   * permissions.
   */
  private void requestStoragePermission() {
    String permission = PermissionRequest.getWriteExternalStoragePermission();
    if (permission == null) {
      return;
    }
    permissionRequest.requestPermissions(new String[] { permission },
        new PermissionListener() {
          @Override
          public void onGranted() {
          }

          @Override
          public void onDenied(List<String> deniedPermissions) {
            PermissionRequest.showDialog(ConversationFileAndImageActivity.this,
                PermissionRequest.deniedPermissionToMsg(deniedPermissions));
          }

          @Override
          public void onShouldShowRationale(List<String> deniedPermissions) {
            PermissionRequest.showDialog(ConversationFileAndImageActivity.this,
                PermissionRequest.deniedPermissionToMsg(deniedPermissions));
          }
        });
  }

  /**
   * Without openType, only the content panes and the search button follow currentTab; search is
   * shown on the file tab alone. With openType, the other tab's button is hidden as well. A value
   * matching neither tab leaves every view unchanged.
   */
  private void updateTabVisibility() {
    if (TextUtils.isEmpty(openType)) {
      if (TextUtils.equals(currentTab, fileTabType)) {
        rl_conversation_file_content.setVisibility(View.VISIBLE);
        rl_conversation_image_content.setVisibility(View.GONE);
        mx_search_btn.setVisibility(View.VISIBLE);
      } else if (TextUtils.equals(currentTab, imageTabType)) {
        rl_conversation_file_content.setVisibility(View.GONE);
        rl_conversation_image_content.setVisibility(View.VISIBLE);
        mx_search_btn.setVisibility(View.GONE);
      }
    } else {
      if (TextUtils.equals(openType, fileTabType)) {
        rl_conversation_file_content.setVisibility(View.VISIBLE);
        rl_conversation_image_content.setVisibility(View.GONE);
        mx_search_btn.setVisibility(View.VISIBLE);
        ll_conversation_file_btn.setVisibility(View.VISIBLE);
        ll_conversation_image_btn.setVisibility(View.GONE);
      } else if (TextUtils.equals(openType, imageTabType)) {
        rl_conversation_file_content.setVisibility(View.GONE);
        rl_conversation_image_content.setVisibility(View.VISIBLE);
        mx_search_btn.setVisibility(View.GONE);
        ll_conversation_file_btn.setVisibility(View.GONE);
        ll_conversation_image_btn.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Runs on the UI thread after loading. An empty list shows its placeholder in place of the list;
   * a non-empty one gets a new adapter built on the same backing list.
   */
  private void refreshAdapters() {
    if (fileWraps.size() == 0) {
      no_file.setVisibility(View.VISIBLE);
      conversation_file_listview.setVisibility(View.GONE);
    } else {
      no_file.setVisibility(View.GONE);
      conversation_file_listview.setVisibility(View.VISIBLE);
      fileAdapter = new ChatFileAdapter(this, fileWraps);
      if (supportForward) {
        fileAdapter.setConversation(conversation);
      }
      conversation_file_listview.setAdapter(fileAdapter);
    }

    if (imageMessages.size() == 0) {
      no_image.setVisibility(View.VISIBLE);
      conversation_imgae_gridview.setVisibility(View.GONE);
    } else {
      no_image.setVisibility(View.GONE);
      conversation_imgae_gridview.setVisibility(View.VISIBLE);
      imageAdapter = new ChatImageAdapter(this, imageMessages);
      conversation_imgae_gridview.setAdapter(imageAdapter);
    }
  }

  /**
   * Runs on the background thread and needs both a conversation and a logged-in user. For each
   * file row it loads the latest message by message id, skips rows whose message is missing or
   * revoked, and attaches the parsed card body.
   */
  @SuppressLint("NewApi") private void loadFiles() {
    if (conversation == null) return;
    if (MXCacheManager.getInstance().getCurrentUser() == null) return;
    List<ChatFileWrap> result =
        ChatDatabase.getInstance(this).queryPendingChatFiles(currentUserId, conversation.getConversation_id());
    // Clearing first keeps a repeated load from duplicating entries.
    this.fileWraps.clear();
    if (result.size() != 0) {
      for (ChatFileWrap item : result) {
        int message_id = item.getMessage_id();
        int current_user_id = item.getCurrent_user_id();
        item.getCard_id();
        ConversationMessage message =
            ChatDatabase.getInstance(this)
                .getLatestMessage(String.valueOf(message_id), current_user_id);
        if (message == null) {
          continue;
        }
        if (TextUtils.equals(message.getMessage_type(), "revoked_message")) {
          continue;
        }
        item.setMessage(message);
        CardMessageBody cardMessageBody =
            CardMessageParser.getInstance().parse(this, message);
        // The card body is set only when parsing succeeds. The card-message click path later checks
        // it for null.
        if (cardMessageBody != null) {
          item.setCardBody(cardMessageBody);
        }
        this.fileWraps.add(item);
      }
    }

    if (this.fileWraps != null) {
      // Sorts newest first by parsing created_at as a long. For example, o1 at 100 and o2 at 200
      // give 200 - 100 > 0, so 1 is returned and o1 goes after o2. A missing message or an empty
      // timestamp on either side returns 1.
      fileWraps.sort(new Comparator<ChatFileWrap>() {
        @Override public int compare(ChatFileWrap o1, ChatFileWrap o2) {
          if (o1 == null || o2 == null || o1.getMessage() == null
              || o2.getMessage() == null) {
            return 1;
          }
          if (TextUtils.isEmpty(o1.getMessage().getCreated_at())) {
            return 1;
          }
          if (TextUtils.isEmpty(o2.getMessage().getCreated_at())) {
            return 1;
          }
          if (Long.parseLong(o2.getMessage().getCreated_at()) - Long.parseLong(
              o1.getMessage().getCreated_at()) > 0) {
            return 1;
          } else if (Long.parseLong(o2.getMessage().getCreated_at())
              - Long.parseLong(o1.getMessage().getCreated_at()) < 0) {
            return -1;
          } else {
            return 0;
          }
        }
      });
    }
  }

  /**
   * Runs on the background thread and keeps only image or video messages whose send state is 0. It
   * sorts them newest first with the same created_at subtraction as loadFiles and logs both
   * timestamps on each comparison.
   */
  @SuppressLint("NewApi") private void loadImages() {
    if (conversation == null) return;
    List<ConversationMessage> messages = ChatDatabase.getInstance(this)
        .listMediaMessages(currentUserId, conversation.getConversation_id());
    this.imageMessages.clear();
    if (messages.size() != 0) {
      for (ConversationMessage msg : messages) {
        // Any other message type, or a message whose send state is not 0, is left out of the grid.
        if ((TextUtils.equals("image", msg.getMessage_type()) || TextUtils.equals(
            "video", msg.getMessage_type()))
            && msg.getMessageSendState() == 0) {
          imageMessages.add(msg);
        }
      }
      if (imageMessages != null) {
        imageMessages.sort(new Comparator<ConversationMessage>() {
          @Override public int compare(ConversationMessage o1, ConversationMessage o2) {
            MXLog.log("error", "o1 msg: " + o1.getCreated_at() + "o2 msg: "
                + o2.getCreated_at());
            if (Long.parseLong(o2.getCreated_at()) - Long.parseLong(o1.getCreated_at())
                > 0) {
              return 1;
            } else if (Long.parseLong(o2.getCreated_at())
                - Long.parseLong(o1.getCreated_at()) < 0) {
              return -1;
            } else {
              return 0;
            }
          }
        });
      }
    }
  }

  /**
   * Bound after initViews; the activity itself dispatches every event by view id in onClick and
   * onItemClick.
   */
  private void bindClickListeners() {
    title_left_button.setOnClickListener(this);
    ll_conversation_file_btn.setOnClickListener(this);
    ll_conversation_image_btn.setOnClickListener(this);
    mx_search_btn.setOnClickListener(this);
    conversation_imgae_gridview.setOnItemClickListener(this);
    conversation_file_listview.setOnItemClickListener(this);
  }

  /**
   * Takes the theme's group-1 color and builds a copy with 0.3 alpha for the inactive tab. The
   * active tab's text and underline use the full color and the other tab uses the faded one.
   * Copying openType into currentTab first keeps a fixed tab highlighted.
   */
  private void applyTabTheme() {
    String lightStr = ThemeUtils.getThemeGroupColorString(this, "group-1");
    int unlihgt = Color.parseColor(ThemeUtils.changeColorAlpha(lightStr, 0.3f));
    if (!TextUtils.isEmpty(openType)) {
      currentTab = openType;
    }
    if (TextUtils.equals(currentTab, fileTabType)) {
      conversation_file_text.setTextColor(Color.parseColor(lightStr));
      conversation_image_text.setTextColor(unlihgt);
      v_conversation_file_bg.setBackgroundColor(Color.parseColor(lightStr));
      v_conversation_image_bg.setBackgroundColor(unlihgt);
    } else if (TextUtils.equals(currentTab, imageTabType)) {
      conversation_file_text.setTextColor(unlihgt);
      conversation_image_text.setTextColor(Color.parseColor(lightStr));
      v_conversation_file_bg.setBackgroundColor(unlihgt);
      v_conversation_image_bg.setBackgroundColor(Color.parseColor(lightStr));
    }
  }

  /**
   * Creates the dialog lazily, only once, and reuses it afterwards. It cannot be cancelled by the
   * user, so it stays up until loading finishes.
   */
  private void showProgressDialog() {
    if (progressDialog == null) {
      progressDialog = new ProgressDialog(this);
      progressDialog.setMessage("努力加载中...");
      progressDialog.setCancelable(false);
    }
    progressDialog.show();
  }

  /**
   * Depends on currentUserId being set first. A conversation id loads the stored conversation.
   * Without one, a target user id yields an in-memory one-to-one draft conversation whose id is
   * taken from ChatSettings' selected index.
   */
  private void handleIntentData() {
    supportForward = getIntent().getBooleanExtra("support_forward", false);
    openType = getIntent().getStringExtra("open_type");
    conversationId = getIntent().getStringExtra("Conversation_id");
    targetUserId = getIntent().getStringExtra("target_user_id");

    if (!TextUtils.isEmpty(conversationId)) {
      conversation =
          ChatDatabase.getInstance(this)
              .queryConversation(conversationId, String.valueOf(currentUserId));
    } else if (!TextUtils.isEmpty(targetUserId)) {
      int conversation_id = ChatSettings.getInstance().getSelectedIndex();
      conversation = new Conversation();
      conversation.setMulti_user("false");
      conversation.setInterlocutor_user_ids(targetUserId);
      conversation.setCreator_id(currentUserId);
      conversation.setTop_at("");
      conversation.setUpdate_at(String.valueOf(System.currentTimeMillis()));
      conversation.setDraft("true");
      conversation.setCurrent_user_id(currentUserId);
      conversation.setConversation_id(conversation_id);
    }
  }

  /**
   * Tab buttons set currentTab and then reapply both the colors and the visibility. Search opens
   * the file search screen for the same conversation id.
   */
  @Override public void onClick(View v) {
    if (v.getId() == R.id.title_left_button) {
      finish();
    } else if (v.getId() == R.id.conversation_file_btn_layout) {
      currentTab = fileTabType;
      applyTabTheme();
      updateTabVisibility();
    } else if (v.getId() == R.id.conversation_image_btn_layout) {
      currentTab = imageTabType;
      applyTabTheme();
      updateTabVisibility();
    } else if (v.getId() == R.id.mx_search_btn) {
      Intent intent = new Intent(this, ConversationFileSearchActivity.class);
      intent.putExtra("Conversation_id", conversationId);
      startActivity(intent);
    }
  }

  /**
   * Order matters: the user id is needed by handleIntentData, the views must exist before the
   * watermark and listeners, and the tabs are styled before the asynchronous load begins.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.mx_conversation_file_imgae);

    currentUserId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
    handleIntentData();
    initViews();

    // The watermark is drawn scaled by the screen density so it appears the same size on different
    // screens.
    if (ChatMessageUtils.isSecrecyScene(conversation)) {
      mx_conversation_water.setVisibility(View.VISIBLE);
      DisplayMetrics displayMetrics = WindowUtils.getDisplayMetrics(this);
      float density = displayMetrics.density;
      WBSysUtils.showWatermarkBackground(mx_conversation_water, density);
    } else {
      mx_conversation_water.setVisibility(View.GONE);
    }

    bindClickListeners();
    applyTabTheme();
    updateTabVisibility();

    LoadDataTask task = new LoadDataTask();
    task.execute();
  }

  /**
   * onPreExecute shows the dialog on the UI thread, doInBackground loads images and then files off
   * the main thread, and onPostExecute hides the dialog and binds the adapters. The lists are only
   * changed before the adapters are attached.
   */
  @SuppressLint("NewApi") class LoadDataTask extends AsyncTask<Void, Void, Void> {
    @Override @SuppressLint("NewApi") protected Void doInBackground(Void... arg0) {
      loadImages();
      loadFiles();
      return null;
    }

    @Override @SuppressLint("NewApi") protected void onPostExecute(Void result) {
      super.onPostExecute(result);

      dismissProgressDialog();
      refreshAdapters();
    }

    @SuppressLint("NewApi") @Override protected void onPreExecute() {
      super.onPreExecute();
      showProgressDialog();
    }
  }

  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    // Debounce: after an accepted tap at 1000 ms, a tap at 1400 differs by 400 and is ignored,
    // because lastClickTime stays 1000. A tap at 1600 differs by 600 and is accepted.
    long currentClick = System.currentTimeMillis();
    if (Math.abs(currentClick - lastClickTime) <= 500) {
      return;
    }
    lastClickTime = currentClick;

    if (parent.getId() == R.id.conversation_imgae_gridview) {
      // Images open the detail viewer with both the message and the conversation, using the alpha
      // start animation.
      if (TextUtils.equals(imageMessages.get(position).getMessage_type(), "image")) {
        Intent intent =
            new Intent(this, ConversationImageDetailActivity.class);
        intent.putExtra(ConversationImageDetailActivity.TARGET_CONVERSATION_MESSAGE,
            imageMessages.get(position));
        intent.putExtra(ConversationImageDetailActivity.TARGET_CONVERSATION,
            conversation);
        intent.putExtra("activity_start_anim",
            MXConstants.MXActivityStartAnim.ACTIVITY_START_ALPHA);
        intent.putExtra("intent_key_to_image_details", true);
        startActivity(intent);
      } else if (TextUtils.equals(imageMessages.get(position).getMessage_type(),
          "video")) {
        ConversationMessage msg = imageMessages.get(position);
        if (msg.getDownload_url() != null && !"".equals(msg.getDownload_url())) {

          String url = MXUrlUtils.resolveUrl(msg.getLocalThumbnail());
          if (url == null) {
            url = MXUrlUtils.resolveUrl(msg.getThumbnail_url());
          }
          if (null == url || (url.startsWith("file://") && !new File(
              url.replace("file://", "")).exists())) {
            url = MXUrlUtils.resolveUrl(msg.getAdaptUrl());
          }
          if (url != null && url.startsWith("/")) {
            url = "file://" + url;
          }
          StreamingMediaActivity.startWithFileId(this,
              MXKit.getInstance().getKitConfiguration().getServerHost()
                  + msg.getDownload_url(), url, msg.getFile_id());
        } else {
          // Videos without a download URL go to the record preview screen, keyed by file id.
          Intent intent = new Intent(this,
              ConversationMessageRecordPreviewActivity.class);
          intent.putExtra("fileId", msg.getFile_id());

          // Uses the local thumbnail when it is non-empty and otherwise the resolved remote
          // thumbnail URL.
          String url = msg.getLocalThumbnail();
          if (FileUtils2.isNotEmpty(url)) {
            intent.putExtra("thumbnail_url", url);
          } else {
            url = MXUrlUtils.resolveUrl(msg.getThumbnail_url());
            intent.putExtra("thumbnail_url", url);
          }

          String adapterUrl = msg.getLocalOriginal();

          // A local original that exists on disk is preferred over the preview_url file; both are
          // passed as previewFilePath.
          if (FileUtils2.isNotEmpty(adapterUrl)
              && new File(adapterUrl.replace("file://", "")).exists()) {
            intent.putExtra("previewFilePath", adapterUrl);
            intent.putExtra("is_preview", false);
          } else if (msg.getPreview_url() != null
              && !"".equals(msg.getPreview_url())
              && new File(msg.getPreview_url()).exists()) {
            intent.putExtra("previewFilePath", msg.getPreview_url());
            intent.putExtra("is_preview", false);
          } else {
            if (msg.getDownload_url() != null
                && !"".equals(msg.getDownload_url())) {

              String extension = msg.getName();
              extension = extension.substring(extension.lastIndexOf("."),
                  extension.length());
              intent.putExtra("fileName", msg.getFile_id() + extension);
              intent.putExtra("is_preview", false);
              intent.putExtra("message_id", msg.getMessage_id());
              intent.putExtra("conversation_id", conversationId);
              intent.putExtra("video_donwload_url", msg.getDownload_url());
              intent.putExtra("video_length", (double) msg.getSize());
            } else {
              return;
            }
          }
          startActivity(intent);
        }
      }
    } else if (parent.getId() == R.id.conversation_file_listview) {
      // The message was attached in loadFiles, which skips rows that have none.
      ChatFileWrap fileWrap = fileWraps.get(position);
      final ConversationMessage message = fileWrap.getMessage();

      // Server-side flag that decides whether files may be downloaded and viewed here.
      final boolean canShowFile = MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();

      if(message.getMessageMode() == ConversationMessage.Mode.SENDER_FILE || message.getMessageMode() == ConversationMessage.Mode.RECEIVE_FILE){
        if(canShowFile && !TextUtils.isEmpty(message.getOwa_url())){
          FileConversationClickDialog fileConversationClickDialog =
                  new FileConversationClickDialog(this, fileWrap, 6, 1);
          if (!fileConversationClickDialog.isShowing()) {
              fileConversationClickDialog.show();
          }
        }else if(!TextUtils.isEmpty(message.getOwa_url())){
          MXWebActivity.loadUrl(this,MXKit.getInstance().getKitConfiguration().getServerHost()+message.getOwa_url());
          markMessageRead(message);
        }else{
          if(canShowFile){
            FileViewTool fileViewTool = new FileViewTool(this);
            if (message.getDownload_url().startsWith("file://")) {
              fileViewTool.showFileByType(message.getDownload_url().replaceFirst("file://", ""),
                      message.getContent_type(), this);
              markMessageRead(message);
            } else {
              // download file
              WBSysUtils.downloadConversationFile(this, fileWrap, true);
            }
          }else{
            WBSysUtils.toast(this,
                    R.string.mx_error_file_download_forbidden,
                    Toast.LENGTH_SHORT);
          }
        }
      }else if (TextUtils.equals(message.getMessage_type(), "card_message")) {
        final CardMessageBody cardMessageBody =
            fileWrap.getCardBody();
        String type = cardMessageBody == null ? null : cardMessageBody.getRealContentType();
        if (TextUtils.equals(type, "plugin")) {
          // The plugin JSON's "key" selects between linked files and cloud documents; any other
          // key does nothing.
          final JSONObject json =
              JSON.parseObject(cardMessageBody.getPluginContent()
                  .getPluginContent());
          if (json != null) {
            String action = json.getString("key");
            // 云文件点击
            if (TextUtils.equals("link_file", action)) {
              JSONObject contentsJSON = json.getJSONObject("contents");
              if (contentsJSON != null) {
                String previewUrl = contentsJSON.getString("preview_url");
                String downloadUrl = contentsJSON.getString("download_url");
                // getBooleanValue yields false when the flag is absent, so only an explicit
                // deleted=true stops the click here with a toast.
                boolean isDeleted = contentsJSON.getBooleanValue("deleted");
                if (isDeleted) {
                  WBSysUtils.toast(this,
                      getResources().getString(
                          R.string.mx_chat_card_file_auth_des_deleted),
                      Toast.LENGTH_SHORT);
                  return;
                }

                // With a download URL and downloads enabled, a preview URL brings up the dialog
                // and no preview URL starts the download. Otherwise a preview URL opens through
                // the URL launcher, and without one nothing happens.
                boolean canDownload = !TextUtils.isEmpty(downloadUrl);
                boolean canPreview = !TextUtils.isEmpty(previewUrl);
                if (canDownload && canShowFile) {
                  // download and view
                  if (canPreview) {
                    FileConversationClickDialog fileConversationClickDialog =
                        new FileConversationClickDialog(this, fileWrap, 6, 1);
                    if (!fileConversationClickDialog.isShowing()) {
                      fileConversationClickDialog.show();
                    }
                  } else {
                    // download file
                    WBSysUtils.downloadConversationFile(this, fileWrap, true);
                  }
                } else {
                  // preview
                  if (canPreview) {
                    NativeOperation operation = new NativeOperation();
                    String tmpHref = previewUrl;
                    // Relative links get the server URL prefixed; for example "/p/1" becomes the
                    // server URL followed by "/p/1". The check also passes "https" links through
                    // unchanged.
                    if (!tmpHref.startsWith("http")) {
                      tmpHref =
                          MXKit.getInstance().getKitConfiguration().getServerUrl(this)
                              + tmpHref;
                    }
                    operation.construct(tmpHref);
                    UrlAppLaunchHelper.getInstance().launchAnyUrl(this, operation,
                        null, tmpHref, false);
                    markMessageRead(message);
                  } else {
                    return;
                  }
                }
              }
            } else if (TextUtils.equals("cloud_doc", action)) {
              // Cloud documents only support preview; they use the same deleted check and the same
              // prefixing, and are marked read once launched.
              JSONObject contentsJson = json.getJSONObject("contents");
              // IM 云文件特殊处理
              if (contentsJson != null) {
                String previewUrl = contentsJson.getString("preview_url");

                boolean isDeleted = contentsJson.getBooleanValue("deleted");
                if (isDeleted) {
                  WBSysUtils.toast(this,
                      getResources().getString(
                          R.string.mx_chat_card_file_auth_des_deleted),
                      Toast.LENGTH_SHORT);
                  return;
                }

                if (!TextUtils.isEmpty(previewUrl)) {
                  NativeOperation operation = new NativeOperation();
                  String tmpHref = previewUrl;
                  if (!tmpHref.startsWith("http")) {
                    tmpHref =
                        MXKit.getInstance().getKitConfiguration().getServerUrl(this)
                            + tmpHref;
                  }
                  operation.construct(tmpHref);
                  UrlAppLaunchHelper.getInstance().launchAnyUrl(this, operation, null,
                      tmpHref, false);
                  markMessageRead(message);
                }
              }
            }
          }
        } else if (TextUtils.equals(type, "json")) {

        }
      }
    }
  }

  @Override protected void onResume() {
    super.onResume();
  }

  /**
   * Runs each time the screen becomes visible, so the storage request is repeated while it is
   * still missing; permissionRequest already exists because onCreate runs first.
   */
  @Override protected void onStart() {
    super.onStart();
    requestStoragePermission();
  }
}
