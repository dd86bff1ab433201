package com.welbefen.kit.internal.im;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.Emoji;
import com.welbefen.kit.api.bean.GifInfo;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.GalleryItem;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.common.view.ResizeFrameLayout;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.longclickoptions.OptionsItemBean;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.AppListProvider;
import unnamed.ChatDatabase;
import unnamed.ChatMessageUtils;
import unnamed.ChatSettings;
import unnamed.ConversationMessageAdapter;
import unnamed.ConversationMessageSender;
import unnamed.ConversationService;
import unnamed.FileDownloader3;
import unnamed.FileUtils2;
import unnamed.MessageCache;
import unnamed.MessageGraphCache;
import unnamed.SpeechRecognizeHandler;

public class ConversationActivity extends TakePhotoActivity implements SensorEventListener {

  private static final int MAX_RETRY_COUNT = 2;
  private FrameLayout contentFrame;
  private SpeechRecognizeHandler voicePlayer;
  private RelativeLayout inputContainer;
  private PermissionRequest permissionRequest;
  protected ConversationMessageAdapter messageAdapter;
  protected Conversation conversation;
  private LinearLayout attachLayout;
  private ResizeFrameLayout resizeLayout;
  private int keyboardHeight;
  private AtomicInteger downloadCounter;
  private Dialog progressDialog2;
  private TextView voiceTextView;
  private Map<String, Timer> timers = new HashMap<>();
  private Button sendButton;
  private RelativeLayout bottomLayout;
  private RelativeLayout toolbarLayout;
  protected ImageButton voiceButton;
  private String draftInput;
  private boolean loadingMore;
  protected ImageButton emojiButton;
  protected ConversationEditText inputEditText;
  protected int currentUserId;
  /** just a lock*/
  private final Object lock;
  protected List<ConversationMessage> messageList2;
  private List<ContactPeople> contactList;
  private ConversationMessageSender.FileProgressListener sendCallback;
  private boolean descendingOrder;
  protected boolean canLoadMore;
  private int cursorPosition;

  /**
   * Handles an item picked from the long-click options dialog of a message.
   */
  private void handleOptionsItem(DialogInterface dialog, OptionsItemBean item,
                                 ConversationMessage message, int id) {
    if (item == OptionsItemBean.QUOTE) {
      replyToMessage(message, true);
    } else if (item == OptionsItemBean.DELETE) {
      deleteMessage(message, currentUserId);
    } else if (item == OptionsItemBean.COPY) {
      copyMessageToClipboard(message);
    } else if (item == OptionsItemBean.FORWARD) {
      forwardMessage(message);
    } else if (item == OptionsItemBean.COLLECT) {
      favoriteMessage(message);
    } else if (item == OptionsItemBean.DEAL_LATER) {
      resendMessage2(message);
    } else if (item == OptionsItemBean.LOCATE_TO_MESSAGE) {
      onMessageSelected(message);
    } else if (item == OptionsItemBean.REVOKE) {
      revokeMessage(message);
    } else if (item == OptionsItemBean.TRANSLATE_TO_TEXT) {
      // In this branch and the later index-based ones, the message is looked up in messageList2 by
      // id rather than taken from the message argument, so id must be a valid index into that
      // list.
      ConversationMessage conversationMessage = messageList2.get(id);

      if (!WBSysUtils.isNetworkConnected(this)) {
        MXDialog.Builder builder = new MXDialog.Builder(this);
        builder.setMessage(getString(R.string.mx_error_no_network_for_voice_convert_words));
        builder.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog1, int which) {
            dialog1.dismiss();
          }
        });
        Dialog dialog2 = builder.create();
        dialog2.setCancelable(false);
        dialog2.show();
        return;
      }

      // The new flag is cleared in the database and in memory before any conversion state changes.
      ChatDatabase.getInstance(this).clearNewFlag(conversationMessage);
      conversationMessage.setNew_flag("false");
      messageAdapter.notifyDataSetChanged();

      // Empty text sets state 1 and starts conversion. Existing text with state -1 only shows the
      // failure toast. Any other existing text sets state 2 without converting again.
      String voiceConvertWords = conversationMessage.getVoiceConvertWords();
      if (TextUtils.isEmpty(voiceConvertWords)) {
        conversationMessage.setVoiceConvertState(1);
        messageAdapter.notifyDataSetChanged();
        convertVoiceToText(conversationMessage);
      } else if (conversationMessage.getVoiceConvertState() == -1) {
        WBSysUtils.toast(this, getString(R.string.mx_voice_convert_words_failed), 0);
      } else {
        conversationMessage.setVoiceConvertState(2);
        messageAdapter.notifyDataSetChanged();
      }
    } else if (item == OptionsItemBean.STOP_TRANSLATE) {
      messageList2.get(id).setVoiceConvertState(0);
      messageAdapter.notifyDataSetChanged();
      // The handler is nulled after cancel, so a later stop does nothing to it.
      if (voicePlayer != null) {
        voicePlayer.cancel();
        voicePlayer = null;
      }
    } else if (item == OptionsItemBean.RETRACT_TEXT) {
      messageList2.get(id).setVoiceConvertState(0);
      messageAdapter.notifyDataSetChanged();
    } else if (item == OptionsItemBean.SAVE_TO_CLOUD_SAFE) {
      saveToDepositBox(message);
    } else if (item == OptionsItemBean.ADD_TO_SCHEDULE) {
      createCalendarEvent(message);
    } else if (item == OptionsItemBean.USE_SPEAKERS) {
      toggleSpeaker(true);
    } else if (item == OptionsItemBean.USE_EARPIECE) {
      toggleSpeaker(true);
    } else if (item == OptionsItemBean.ADD_TO_STICKER) {
      addToSticker(message);
    } else if (item == OptionsItemBean.VIEW_ALBUM) {

    } else if (item == OptionsItemBean.SAVE_TO_MY_CLOUD_SPACE) {
      ConversationMessage tmpMessage = messageList2.get(id);
      // The service receives the id resolved through MessageGraphCache, not the message's own id.
      String sourceMsgId = MessageGraphCache.getInstance().getSourceId(tmpMessage);

      new ConversationService().saveCloudFileToMySpace(sourceMsgId, new WBViewCallBack(this) {
        @Override
        public void failure(MXError error) {
          super.failure(error);
        }

        @Override
        public void success(Object data) {
          super.success(data);
          WBSysUtils.shortToast(mContext, R.string.mx_safety_deposit_box_save);
        }
      });
    } else if (item == OptionsItemBean.SAVE_TO_GROUP_CLOUD_SPACE) {

    } else if (item == OptionsItemBean.DOWNLOAD_FILE || item == OptionsItemBean
      .WATCH_FILE) {
      WBSysUtils.downloadConversationFile(this,
        ChatDatabase.getInstance(this).getChatFileWrap(message), true,
        true, 0, 0, new FileDownloader3.DownloadListener() {
          @Override
          public void onError(String errorMessage) {

          }

          @Override
          public void onProgress(long totalBytes, long downloadedBytes) {
          }

          @Override
          public void onComplete(File download) {
            // On completion the message is marked read. Multi-user conversations go through
            // ChatController with the large-conversation flag. All others go through
            // MessageReadMarker, which then always receives false for the multi-user argument.
            boolean isMultiConv = conversation.isMultiUser();
            boolean isOCU       = conversation.isOCUConversation();
            if (isMultiConv) {
              ChatController.getInstance()
                .markReadMultiConversationMessage(ConversationActivity.this, message,
                  conversation.isLarge_conv(), null);
            } else {
              MessageReadMarker.getInstance().markRead(ConversationActivity.this, message,
                isMultiConv, message.isSecretChat(), isOCU);
            }
          }

          @Override
          public void onDuplicate(FilePO filePO, File file) {

          }
        });
    } else if (item == OptionsItemBean.EDIT) {
      // The original path is passed only when that local file exists, otherwise null.
      String origin = null;
      if (FileUtils2.exists(message.getLocalOriginal())) {
        origin = message.getLocalOriginal();
      }

      String url = message.getOpen_preview_url();
      String originUrl = message.getDownload_url();
      String thumbUrl = message.getThumbnail_url();
      // Fallbacks: the view url is the preview url, or the thumbnail url when the preview is
      // empty. The original url is the download url, or the view url when the download url is
      // empty. Example: preview "", download "", thumbnail "t" gives url "t" and originUrl "t".
      if (!TextUtils.isEmpty(url)) {
        originUrl = TextUtils.isEmpty(originUrl) ? url : originUrl;
      } else {
        url = thumbUrl;
        originUrl = TextUtils.isEmpty(originUrl) ? thumbUrl : originUrl;
      }

      // The local thumbnail wins over the remote url whenever that file exists.
      String thumb = url;
      if (FileUtils2.exists(message.getLocalThumbnail())) {
        thumb = message.getLocalThumbnail();
      }

      ChatMessageUtils.editImage(this, origin, originUrl, thumb);
    } else if (item == OptionsItemBean.SET_TOP || item == OptionsItemBean.CANCEL_TOP) {
      revokeMessage2(message);
    } else {
      enterMultiSelectMode(id);
    }
    // Every branch except the offline early return dismisses the options dialog here.
    dialog.dismiss();
  }

  private ConversationMessage createMessage(String path, String name) {
    return ChatMessageUtils.createFileMessage(this, conversation, path, name);
  }

  /**
   * Tints the multi-choice bar and wires its forward, collect, delete and more actions.
   */
  private void setupMultiChoiceBar(
    List<AppInfo> appInfoList) {
    // Color.parseColor throws IllegalArgumentException if the theme color string is not a parsable
    // color.
    final String attrColor = MXThemeSkinPreferenceUtil.getCurrentThemeColor(this);
    final TextView transfer = (TextView) findViewById(R.id.tv_multi_forward);
    final TextView collect = (TextView) findViewById(R.id.tv_multi_collect);
    final TextView delete = (TextView) findViewById(R.id.tv_multi_delete);
    final TextView more = (TextView) findViewById(R.id.tv_multi_more);
    transfer.setTextColor(Color.parseColor(attrColor));
    collect.setTextColor(Color.parseColor(attrColor));
    delete.setTextColor(Color.parseColor(attrColor));
    more.setTextColor(Color.parseColor(attrColor));

    Drawable drawABLE = getResources().getDrawable(R.drawable.mx_chat_muti_forward_icon);
    // setCompoundDrawables draws using the drawable's own bounds, so bounds must be set first or
    // the icon is not shown at its size.
    drawABLE.setBounds(0, 0, drawABLE.getMinimumWidth(), drawABLE.getMinimumHeight());
    drawABLE.setColorFilter(Color.parseColor(attrColor), PorterDuff.Mode.SRC_IN);
    transfer.setCompoundDrawables(null, drawABLE, null, null);
    drawABLE = getResources().getDrawable(R.drawable.mx_chat_muti_collect_icon);
    drawABLE.setBounds(0, 0, drawABLE.getMinimumWidth(), drawABLE.getMinimumHeight());
    drawABLE.setColorFilter(Color.parseColor(attrColor), PorterDuff.Mode.SRC_IN);
    collect.setCompoundDrawables(null, drawABLE, null, null);
    drawABLE = getResources().getDrawable(R.drawable.mx_chat_muti_delete_icon);
    drawABLE.setBounds(0, 0, drawABLE.getMinimumWidth(), drawABLE.getMinimumHeight());
    drawABLE.setColorFilter(Color.parseColor(attrColor), PorterDuff.Mode.SRC_IN);
    delete.setCompoundDrawables(null, drawABLE, null, null);
    drawABLE = getResources().getDrawable(R.drawable.mx_chat_muti_more_icon);
    drawABLE.setBounds(0, 0, drawABLE.getMinimumWidth(), drawABLE.getMinimumHeight());
    drawABLE.setColorFilter(Color.parseColor(attrColor), PorterDuff.Mode.SRC_IN);
    more.setCompoundDrawables(null, drawABLE, null, null);
    // The more action is hidden when there are no apps to offer. The secret and secrecy checks at
    // the end can hide it again, so they must stay after this.
    if (appInfoList == null || appInfoList.isEmpty()) {
      more.setVisibility(View.GONE);
    } else {
      more.setVisibility(View.VISIBLE);
    }
    messageAdapter.setListener(new ConversationMessageAdapter.ForwardListener() {
      @Override
      public void onForwardChanged(int position, boolean isForward) {
      }

      @Override
      public void onForwardSelectionChanged(Boolean isSelected) {
        // The theme color is read again on every selection change instead of reusing the value
        // captured when the bar was set up.
        String attrColor0 = MXThemeSkinPreferenceUtil.getCurrentThemeColor(ConversationActivity
          .this);
        transfer.setClickable(isSelected);
        collect.setClickable(isSelected);
        delete.setClickable(isSelected);
        more.setClickable(isSelected);
        // The selected state restores themed text and tinted icons. The unselected state uses grey
        // text and the untinted "normal" icons.
        if (isSelected) {
          transfer.setEnabled(true);
          collect.setEnabled(true);
          delete.setEnabled(true);
          more.setEnabled(true);

          transfer.setTextColor(Color.parseColor(attrColor0));
          collect.setTextColor(Color.parseColor(attrColor0));
          delete.setTextColor(Color.parseColor(attrColor0));
          more.setTextColor(Color.parseColor(attrColor0));

          Drawable drawABLE = getResources().getDrawable(R.drawable.mx_chat_muti_forward_icon);
          drawABLE.setBounds(0, 0, drawABLE.getMinimumWidth(), drawABLE.getMinimumHeight());
          drawABLE.setColorFilter(Color.parseColor(attrColor0), PorterDuff.Mode.SRC_IN);
          transfer.setCompoundDrawables(null, drawABLE, null, null);
          drawABLE = getResources().getDrawable(R.drawable.mx_chat_muti_collect_icon);
          drawABLE.setBounds(0, 0, drawABLE.getMinimumWidth(), drawABLE.getMinimumHeight());
          drawABLE.setColorFilter(Color.parseColor(attrColor0), PorterDuff.Mode.SRC_IN);
          collect.setCompoundDrawables(null, drawABLE, null, null);
          drawABLE = getResources().getDrawable(R.drawable.mx_chat_muti_delete_icon);
          drawABLE.setBounds(0, 0, drawABLE.getMinimumWidth(), drawABLE.getMinimumHeight());
          drawABLE.setColorFilter(Color.parseColor(attrColor0), PorterDuff.Mode.SRC_IN);
          delete.setCompoundDrawables(null, drawABLE, null, null);
          drawABLE = getResources().getDrawable(R.drawable.mx_chat_muti_more_icon);
          drawABLE.setBounds(0, 0, drawABLE.getMinimumWidth(), drawABLE.getMinimumHeight());
          drawABLE.setColorFilter(Color.parseColor(attrColor0), PorterDuff.Mode.SRC_IN);
          more.setCompoundDrawables(null, drawABLE, null, null);
        } else {
          transfer.setEnabled(false);
          collect.setEnabled(false);
          delete.setEnabled(false);
          more.setEnabled(false);
          transfer.setTextColor(getResources().getColor(R.color.mx_text_common_dark_grey));
          collect.setTextColor(getResources().getColor(R.color.mx_text_common_dark_grey));
          delete.setTextColor(getResources().getColor(R.color.mx_text_common_dark_grey));
          more.setTextColor(getResources().getColor(R.color.mx_text_common_dark_grey));
          Drawable drawABLE = getResources().getDrawable(R.drawable.mx_muti_forward_normal);
          drawABLE.setBounds(0, 0, drawABLE.getMinimumWidth(), drawABLE.getMinimumHeight());
          transfer.setCompoundDrawables(null, drawABLE, null, null);
          drawABLE = getResources().getDrawable(R.drawable.mx_muti_collect_normal);
          drawABLE.setBounds(0, 0, drawABLE.getMinimumWidth(), drawABLE.getMinimumHeight());
          collect.setCompoundDrawables(null, drawABLE, null, null);
          drawABLE = getResources().getDrawable(R.drawable.mx_muti_delete_normal);
          drawABLE.setBounds(0, 0, drawABLE.getMinimumWidth(), drawABLE.getMinimumHeight());
          delete.setCompoundDrawables(null, drawABLE, null, null);
          drawABLE = getResources().getDrawable(R.drawable.mx_muti_more_normal);
          drawABLE.setBounds(0, 0, drawABLE.getMinimumWidth(), drawABLE.getMinimumHeight());
          more.setCompoundDrawables(null, drawABLE, null, null);
          // After disabling the bar, the current visibility of footer and header is passed to
          // updateViewState. A missing view counts as hidden.
          boolean isShowInput    = false;
          boolean isShowHeadView = false;
          View footerView = getFooterView(ConversationActivity.this);
          if (footerView != null) {
            if (footerView.getVisibility() == View.VISIBLE) {
              isShowInput = true;
            }
          }
          View headerView = getHeaderView(ConversationActivity.this);
          if (headerView != null) {
            if (headerView.getVisibility() == View.VISIBLE) {
              isShowHeadView = true;
            }
          }
          updateViewState(ConversationActivity.this, isShowInput, isShowHeadView);
        }
      }
    });
    transfer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        List<ConversationMessage> list = messageAdapter.getForwardedMessages();
        // Forwarding is skipped when nothing is selected.
        if (list != null && list.size() > 0) {
          refreshMessages(ConversationActivity.this, list, false);
        }
      }
    });
    collect.setOnClickListener(v -> onCollectClick(v));
    delete.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        new MXDialog.Builder(ConversationActivity.this)
          .setMessage(getResources().getString(R.string.mx_sure_delete))
          .setPositiveButton(getResources().getString(R.string.mx_delete),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                List<ConversationMessage> list = messageAdapter.getForwardedMessages();
                // Each selected message is deleted one by one. Then loading more is turned off and
                // the selection is reported as cleared.
                for (ConversationMessage temp : list) {
                  deleteMessage(temp, currentUserId);
                }
                canLoadMore = false;
                onSelectionChanged(false, -1);
                dialog.dismiss();
              }
            })
          .setNegativeButton(getResources()
            .getString(R.string.mx_cancel_topic), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }
          }).show();
      }
    });
    more.setOnClickListener(new MoreMenuClickListener(this, appInfoList));
    // Secret chats and secrecy scenes keep only delete, overriding the app-list visibility of more
    // set above.
    if (conversation.isSecretChat()) {
      transfer.setVisibility(View.GONE);
      delete.setVisibility(View.VISIBLE);
      more.setVisibility(View.GONE);
      collect.setVisibility(View.GONE);
    } else if (ChatMessageUtils.isSecrecyScene(conversation)) {
      transfer.setVisibility(View.GONE);
      delete.setVisibility(View.VISIBLE);
      more.setVisibility(View.GONE);
      collect.setVisibility(View.GONE);
    }
  }

  /**
   * Returns the provider's list as is when file download is disabled. Otherwise two entries with
   * only a name set are appended to that same list: save to local and save to phone.
   */
  private List<AppInfo> buildMoreAppList() {
    List<AppInfo> appInfoList =
      AppListProvider.getInstance().getAppsForConversation(this, conversation);
    if (!MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled()) {
      return appInfoList;
    }
    String[] more = new String[]{
      getString(R.string.mx_multi_choice_more_save_to_local),
      getString(R.string.mx_multi_choice_more_save_to_phone)
    };
    // The bound 2 matches the length of the more array. Change both together.
    for (int i = 0; i < 2; i++) {
      String temp = more[i];
      AppInfo moreSaveAppInfo = new AppInfo();
      moreSaveAppInfo.setName(temp);
      appInfoList.add(moreSaveAppInfo);
    }
    return appInfoList;
  }

  /**
   * Package-level accessors let other classes read the progress dialog, set the loading flag and
   * trigger appending of messages.
   */
  static Dialog getDialog(ConversationActivity activity) {
    return activity.progressDialog2;
  }

  static void setLoadingMore(ConversationActivity activity, boolean loadingMore) {
    activity.loadingMore = loadingMore;
  }

  static void triggerAppend(ConversationActivity activity) {
    activity.appendConversationMessageList();
  }

  /**
   * Storing, sending and clearing the input run under one lock. Calls that synchronize on the same
   * lock cannot interleave with them.
   */
  private void sendMessage(ConversationMessage message) {
    synchronized (lock) {
      saveAndSendMessage(message);
      ConversationMessageSender.getInstance().sendAsReply(this, conversation, message,
        sendCallback);
      inputEditText.setText("");
    }
  }

  /**
   * Builds an image (or gif emoji) message from the picked gallery item, stores it and sends it.
   */
  private void sendGalleryImage(Intent data, String viewPath, ConversationMessage message) {
    GalleryItem image = (GalleryItem) data.getSerializableExtra("recent_image");
    boolean isOriginal = data.getBooleanExtra("isorigin", false);
    GifInfo info = FileUtils2.readGifInfo(image.getSdcardPath());
    // The same condition is stored as the original-image flag further down, so the flag always
    // matches which file was used: the picked file itself, or a downscaled copy.
    if (isOriginal || info.isGif) {
      // isGif makes sure the gif don't compress
      viewPath = image.getSdcardPath();
    } else {
      viewPath = WBSysUtils.prepareSmallBitmap(image.getSdcardPath(), 0, 0);
    }
    // If no usable path came back, nothing is stored or sent.
    if (viewPath != null) {
      if (WBSysUtils.checkAttachementSize(this, viewPath) != 0) {
        WBSysUtils.toast(this, String.format(getResources().getString(R.string
            .mx_attachement_oversize), WBSysUtils.uploadFileMaxSize()),
          Toast.LENGTH_SHORT, true);
      }

      // The file name is the current time in milliseconds plus ".jpg", even when the source is a
      // gif.
      message = ChatMessageUtils.createImageMessage(this, conversation, viewPath,
        System.currentTimeMillis() + ".jpg");
      message.setOriginal_image(isOriginal || info.isGif);
      final String thumbPath = WBSysUtils.createImThumbnail(image.getSdcardPath());
      // Thumbnail and preview point at local files through the file scheme. A download url is set
      // only for original images.
      message.setThumbnail_url("file://" + thumbPath);
      message.setOpen_preview_url("file://" + viewPath);
      if (isOriginal) {
        message.setDownload_url("file://" + viewPath);
      }
      message.setLocalThumbnail(thumbPath);
      message.setLocalOriginal(viewPath);
      // A gif is sent as an emoji message. Its body is the JSON of an Emoji holding width, height
      // and the local original path.
      if (info.isGif) {
        message.setMessage_type("emoji_message");
        Emoji emoji = new Emoji();
        emoji.setWidth(info.width);
        emoji.setHeight(info.height);
        emoji.setPath(message.getLocalOriginal());
        message.setBody_text(JSON.toJSONString(emoji));
      }

      // The sort id is cleared before insert. The row id returned by insertMessage is set on the
      // message before it becomes the conversation's last message and is cached.
      message.setLocalSortId(null);
      ChatDatabase db = ChatDatabase.getInstance(this);
      message.setId(db.insertMessage(message));
      db.updateConversationLastMessage(message, conversation.getConversation_id(),
        currentUserId);
      updateConversationState(db);
      ChatSettings.getInstance().markDirty();
      // Descending order updates an existing cache entry. Otherwise the message is added to the
      // cache as new.
      if (descendingOrder) {
        MessageCache.getInstance().cacheUpdatedMessage(message);
      } else {
        MessageCache.getInstance().cacheMessage(message);
      }
      processMessage(message);
    }
  }
}
