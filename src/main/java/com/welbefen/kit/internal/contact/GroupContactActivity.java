/*
 * Shows the multi-person chats and lets the user open one, delete one, or pick one as a share
 * target. refreshList rebuilds the shared corporateChats list from the last synced conversations,
 * merged with locally stored rows. While needsReload is set it first syncs from the server, then
 * calls itself again and ends in onLoad, which switches between the list and the empty
 * placeholder. In share mode a row tap sends the pending payload (text, one image or several
 * images). The sender's reply callbacks count completions, and the sharing flag blocks back until
 * the send ends. onStop sets needsReload again, so the next refresh resyncs.
 */
package com.welbefen.kit.internal.contact;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.CorporateChat;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.EmptyDataPlaceholderView;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.ChatDatabase;
import unnamed.ChatSettings;
import unnamed.ConversationHelper;
import unnamed.ConversationMessageSender;
import unnamed.ConversationService;
import unnamed.GroupContactAdapter;
import unnamed.UploadChunker;

/**
 * Subclasses pick the mode by setting isCorporateChat and titleResId in handleIntent, which
 * onCreate calls before either value is read.
 */
public class GroupContactActivity extends BaseActivity
{

  public static final String SELECT_FOR_SHARE_EXTRA = "isSelectForShare";

  private GroupContactAdapter adapter;

  private ListView listView = null;

  protected EmptyDataPlaceholderView emptyPlaceholder = null;

  private TextView titleView = null;

  private ImageButton leftButton = null;

  /**
   * Backing list of the adapter built in onCreate. It is cleared and refilled in place so the
   * adapter keeps seeing the same list. Its size is also the footer row's position in the click
   * handlers.
   */
  protected List<CorporateChat> corporateChats = new ArrayList<CorporateChat>();

  /**
   * -999 means not yet known. loadCorporateChats fills it from the current account if onCreate
   * could not.
   */
  protected int currentUserId = -999;

  /**
   * Passed to the search screen as is; nothing in this class changes it from -999.
   */
  protected int userId = -999;

  /**
   * Stays -999 if onCreate finds no account. notifyShareTargets then falls back to the account and
   * finally to 0.
   */
  private int networkId = -999;

  private boolean selectForShare = false;

  /**
   * Kind of shared payload, read from the intent only in share mode.
   */
  private int appDataType = 0;

  /**
   * True from startShare until the last reply, a send failure, or a choice in the success dialog.
   * While set, handleBack refuses to leave.
   */
  private boolean sharing = false;

  protected ProgressBar progressBar = null;

  /**
   * Created in onCreate only outside corporate mode and also registered on the sender singleton;
   * it stays null in corporate mode.
   */
  private ConversationMessageSender.FileProgressListener shareListener = null;

  /**
   * totalCount is how many messages one share sends, and doneCount counts their successful
   * replies. The success dialog appears when the two match.
   */
  private int totalCount = 0;

  private int doneCount = 0;

  private View footerView = null;

  protected TextView countView = null;

  private ImageButton searchButton;

  private View searchButtonView;

  /**
   * Hands the current rows to the search screen as a Serializable extra. The cast holds because
   * the list is an ArrayList.
   */
  private final View.OnClickListener searchClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {

      Intent intent = new Intent(v.getContext(), GroupContactSearchActivity.class);
      intent.putExtra("group_contact_list", (Serializable) corporateChats);
      intent.putExtra("is_corporate_chat", isCorporateChat);
      intent.putExtra("user_id", userId);
      startActivity(intent);

    }

  };

  protected boolean isCorporateChat = false;

  protected int titleResId = R.string.mx_multi_chat;

  private List<Conversation> conversations = new ArrayList<Conversation>();

  /**
   * While true, the next refreshList also syncs from the server. A successful sync clears it, and
   * onStop sets it again.
   */
  private boolean needsReload = true;

  /**
   * Joins the synced conversation ids with commas, so ids 12 and 40 give "12,40". It fetches user
   * settings for them and applies those settings to the conversations carried by the merged rows.
   * Null or empty inputs return before any request is made.
   */
  private void notifyShareTargets(List<CorporateChat> chats, List<Conversation> conversations) {
    if (chats == null || chats.isEmpty() || conversations == null || conversations.isEmpty()) {
      return;
    }
    StringBuilder conversationIds = new StringBuilder();
    for (Conversation conversation : conversations) {
      if (conversationIds.length() > 0) {
        conversationIds.append(",");
      }
      conversationIds.append(conversation.getConversation_id());
    }
    // The network id comes from the field first, then from the current identity, and becomes 0
    // when neither is known, so -999 is never sent.
    int effectiveNetworkId = networkId;
    if (effectiveNetworkId == -999) {
      UserAccount account = MXCacheManager.getInstance().getCurrentUser();
      if (account != null && account.getCurrentIdentity() != null) {
        effectiveNetworkId = account.getCurrentIdentity().getNetwork_id();
      }
    }
    if (effectiveNetworkId == -999) {
      effectiveNetworkId = 0;
    }
    Object settings =
        ConversationService.fetchUserSettings(this, conversationIds.toString(), effectiveNetworkId);
    // Only rows that carry a conversation are passed on. If none do, the settings are fetched but
    // not applied.
    List<Conversation> sortableConversations = new ArrayList<Conversation>();
    for (CorporateChat chat : chats) {
      Conversation conversation = chat.mConversation;
      if (conversation != null) {
        sortableConversations.add(conversation);
      }
    }
    if (sortableConversations.isEmpty()) {
      return;
    }
    ConversationHelper.applySettings(this, sortableConversations, settings);
  }

  /**
   * Turns the comma-separated interlocutor ids into contact entries filled from the person cache,
   * in id order; "7,9" yields two entries. It returns null rather than an empty list when the ids
   * are null or empty.
   */
  private List<ContactPeople> buildContactPeople(Conversation conversation) {
    List<ContactPeople> list = null;
    String ids = conversation.getInterlocutor_user_ids();
    if (ids != null && !"".equals(ids)) {
      list = new ArrayList<ContactPeople>();
      String[] idArr = ids.split(",");
      ContactPeople contactPeople;
      for (int i = 0; i < idArr.length; i++) {
        contactPeople = new ContactPeople(IContact.ContactType.PEOPLE);
        CachePerson cachePerson =
            MXPersonCacheHolder.getInstance().getCachePersonByID(this, idArr[i]);
        contactPeople.setAvatar_url(cachePerson.getAvatarUrlForDB());
        contactPeople.setPerson_id(cachePerson.getPersonID());
        contactPeople.setPerson_name(cachePerson.getName());
        contactPeople.setPinyin(cachePerson.getPinyin());
        contactPeople.setShort_pinyin(cachePerson.getShort_pinyin());
        contactPeople.setLogin_name(cachePerson.getLogin_name());
        list.add(contactPeople);
      }
    }
    return list;
  }

  private void shareImage(Uri uri, Conversation conversation) {
    String sdcardFilePath = null;
    if (uri.toString().startsWith("file://")) {
      sdcardFilePath =
          WBSysUtils.prepareSmallBitmap(uri.toString().replaceAll("file://", ""));
    } else if (uri.toString().startsWith("content://")) {
      Cursor c = managedQuery(Uri.parse(uri.toString()), new String[] {"_data"}, null, null, null);
      if (c.moveToFirst()) {
        int columnIndex = c.getColumnIndexOrThrow("_data");
        sdcardFilePath = c.getString(columnIndex);
      }
      if (sdcardFilePath == null || "".equals(sdcardFilePath)) {
        sdcardFilePath = null;
      } else {
        sdcardFilePath = WBSysUtils.prepareSmallBitmap(sdcardFilePath);
      }
    }
    if (sdcardFilePath == null) {
      sharing = false;
      progressBar.setVisibility(View.GONE);
      return;
    }
    int size = WBSysUtils.checkAttachementSize(this, sdcardFilePath);
    // Any nonzero result counts as too large. The alert quotes the limit from uploadFileMaxSize.
    if (size != 0) {
      WBSysUtils
          .showAlertDialog(
              this,
              null,
              String.format(
                  getResources().getString(R.string.mx_attachement_oversize),
                  WBSysUtils.uploadFileMaxSize()));
      sharing = false;
      progressBar.setVisibility(View.GONE);
      return;
    }
    ConversationMessage msg = new ConversationMessage();
    if (conversation != null) {
      msg.setConversation_id(conversation.getConversation_id());
    }
    // The local file also serves as the thumbnail, with the file scheme put back on.
    msg.setThumbnail_url("file://" + sdcardFilePath);
    List<UploadFile> uploadFiles = new ArrayList<UploadFile>();
    UploadFile file = new UploadFile(new File(sdcardFilePath));
    // The upload is named after the current time in milliseconds with a .jpg suffix, whatever the
    // source format.
    file.setFileName(System.currentTimeMillis() + ".jpg");
    uploadFiles.add(file);
    msg.setUploadFiles(uploadFiles);
    if (conversation != null) {
      ConversationMessageSender.getInstance().sendImageMessage(this, conversation, msg);
    }
  }

  /**
   * isTemporary tells the chat screen whether it was opened without a local conversation row. In
   * corporate mode, CLEAR_TOP makes an existing ConversationActivity in the task come forward
   * instead of stacking another.
   */
  private void openConversation(Conversation conversation, boolean isTemporary) {
    Intent intent;
    intent = new Intent(this, ConversationActivity.class);
    WBSysUtils.handleUnreadMessage(this, conversation, intent);
    intent.putExtra("conversation_object", conversation);
    intent.putExtra("opened_without_local_conversation_row", isTemporary);
    if (isCorporateChat) {
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
    startActivity(intent);
  }

  private void startShare(Conversation conversation) {
    if (conversation != null) {
      // Set before sending, so back stays blocked for the whole send. A row without a conversation
      // sends nothing and leaves back free.
      sharing = true;
      progressBar.setVisibility(View.VISIBLE);
      sendShareContent(conversation);
    }
  }

  /**
   * Each case resets the counters before sending, so counts from an earlier share cannot carry
   * over. Text goes through queueDraftSend with shareListener, and images go one uri at a time
   * through shareImage. For a list, totalCount is the uri count: three uris need doneCount to
   * reach 3 before the success dialog.
   */
  private void sendShareContent(Conversation conversation) {
    // 0: text, 1: single image uri, 2: list of image uris
    switch (appDataType) {
      case 0: {
        // The payload's type must match appDataType, or this cast throws ClassCastException.
        String shareText = (String) ChatSettings.getInstance().getPayload();
        ConversationMessage msg = new ConversationMessage();
        msg.setConversation_id(conversation.getConversation_id());
        msg.setBody_text(shareText);
        totalCount = 1;
        doneCount = 0;
        ConversationMessageSender.getInstance().queueDraftSend(this, conversation, msg, shareListener);
        break;
      }
      case 1: {
        Uri shareUri = (Uri) ChatSettings.getInstance().getPayload();
        totalCount = 1;
        doneCount = 0;
        shareImage(shareUri, conversation);
        break;
      }
      case 2: {
        @SuppressWarnings("unchecked")
        List<Uri> uris = (List<Uri>) ChatSettings.getInstance().getPayload();
        totalCount = uris.size();
        doneCount = 0;
        for (int i = 0; i < uris.size(); i++) {
          Uri shareUri = uris.get(i);
          if (i == uris.size() - 1) {
            shareImage(shareUri, conversation);
          } else {
            shareImage(shareUri, conversation);
          }
        }
        break;
      }
      default:
        break;
    }
  }

  /**
   * The dialog is not cancelable, so the user must pick a button. Return finishes only this
   * screen. Stay marks the settings dirty, switches to the app's main screen and finishes. Both
   * buttons clear sharing first.
   */
  private void showShareSuccessDialog() {
    MXDialog.Builder builder = new MXDialog.Builder(this);
    builder.setMessage(getString(R.string.mx_share_message_success));
    builder.setPositiveButton(R.string.mx_share_message_success_return,
        new android.content.DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            sharing = false;
            finish();
            dialog.dismiss();
          }
        });
    builder.setNegativeButton(getString(R.string.mx_share_message_success_stay, this.getString(R.string.mx_app_name)),
        new android.content.DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            ChatSettings.getInstance().markDirty();
            sharing = false;
            MXKit.getInstance().switchToMainScreen(GroupContactActivity.this);
            finish();
            dialog.dismiss();
          }
        });
    Dialog dialog = builder.create();
    dialog.setCancelable(false);
    dialog.show();
  }

  /**
   * Back is blocked only by skipping finish(). onKeyDown then returns false, so the key goes
   * unhandled instead of reaching the default back handling.
   */
  private boolean handleBack() {
    if (!sharing) {
      finish();
      return true;
    }
    return false;
  }

  /**
   * Builds rows from the last synced conversations, preferring the locally stored row for each id.
   * A stored row gets its display avatar; a conversation with no local row gets an empty avatar
   * url. Returns null when nothing has been synced yet, so refreshList leaves the list empty.
   */
  private List<CorporateChat> loadCorporateChats() {

    if (conversations == null || conversations.isEmpty()) {
      return null;
    }
    // Fallback for when onCreate found no account.
    if (currentUserId == -999) {
      UserAccount account = MXCacheManager.getInstance().getCurrentUser();
      if (account != null && account.getCurrentIdentity() != null) {
        currentUserId = account.getCurrentIdentity().getId();
      }
    }

    List<CorporateChat> result = new ArrayList<CorporateChat>();
    ChatDatabase chatDatabase = ChatDatabase.getInstance(this);
    List<Conversation> cacheConversations = conversations;
    for (Conversation conversation : cacheConversations) {
      Conversation localConversation = chatDatabase.queryConversation(conversation.getConversation_id());
      CorporateChat corporateChat;
      if (localConversation == null) {
        conversation.setAvatar_url("");
        corporateChat = CorporateChat.mergeConversation(this, conversation);
      } else {
        localConversation.setAvatar_url(localConversation.getDisplayAvatarUrl());
        corporateChat = CorporateChat.mergeConversation(this, localConversation);
      }
      result.add(corporateChat);
    }
    // The ids sent come from the synced list, while the settings are applied to the conversations
    // held by the merged rows.
    notifyShareTargets(result, cacheConversations);
    return result;

  }

  /**
   * On success it stores the result, clears needsReload and calls refreshList again. That second
   * pass skips syncing and ends in onLoad, so each reload makes one request. On failure
   * needsReload stays true and the current rows are shown as they are.
   */
  private void loadContacts() {
    progressBar.setVisibility(View.VISIBLE);
    ConversationService conversationService = new ConversationService();
    conversationService.syncConversations(new WBViewCallBack(this) {

      @Override
      public void failure(MXError error) {

        super.failure(error);
        progressBar.setVisibility(View.GONE);
        onLoad();
      }

      @Override
      public void success(Object result) {
        // Assumes the sync result is a list of conversations.
        conversations = (List<Conversation>) result;
        needsReload = false;
        ChatSettings.getInstance().markNotReady();
        progressBar.setVisibility(View.GONE);
        refreshList();

      }

    });
  }

  // Hook for subclasses to read their intent extras before the views are set up.
  protected void handleIntent() {
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.mx_group_contact);
    UserAccount account = MXCacheManager.getInstance().getCurrentUser();
    if (account != null && account.getCurrentIdentity() != null) {
      currentUserId = account.getCurrentIdentity().getId();
      networkId = account.getCurrentIdentity().getNetwork_id();
    }
    selectForShare = getIntent().getBooleanExtra(SELECT_FOR_SHARE_EXTRA, false);
    // Must run before the title and adapter are set up, because both read titleResId and
    // isCorporateChat.
    handleIntent();
    emptyPlaceholder = (EmptyDataPlaceholderView) findViewById(R.id.nodata);
    titleView = (TextView) findViewById(R.id.title_name);
    searchButton = (ImageButton) findViewById(R.id.mx_search_btn);
    searchButton.setVisibility(View.VISIBLE);
    titleView.setText(titleResId);
    // Same view id as searchButton, so both fields refer to one view. The two branches below
    // differ only in which reference gets the listener.
    searchButtonView = findViewById(R.id.mx_search_btn);
    if (isCorporateChat) {
      searchButtonView.setVisibility(View.VISIBLE);
      searchButtonView.setOnClickListener(searchClickListener);
    } else {
      searchButton.setOnClickListener(searchClickListener);
    }

    progressBar = (ProgressBar) findViewById(R.id.firstloading);
    leftButton = (ImageButton) findViewById(R.id.title_left_button);
    leftButton.setVisibility(View.VISIBLE);

    leftButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        handleBack();
      }
    });
    listView = (ListView) findViewById(R.id.list);
    LayoutInflater inflater = LayoutInflater.from(this);
    footerView = inflater.inflate(R.layout.mx_group_contact_footer, null);
    countView = (TextView) footerView.findViewById(R.id.contact_count);
    AbsListView.LayoutParams lp =
        new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
            WindowUtils.dip2px(this, 55.0F));
    footerView.setLayoutParams(lp);
    adapter = new GroupContactAdapter(this, corporateChats);
    adapter.setCorporateChatMode(isCorporateChat);
    // The footer is not selectable and sits at position corporateChats.size(). That is why the
    // click handlers return early on that position.
    listView.addFooterView(footerView, null, false);
    listView.setAdapter(adapter);
    if (selectForShare) {
      // A missing extra means text (0).
      appDataType = getIntent().getIntExtra("app2app_data_type", 0);
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          if (position == corporateChats.size()) {
            return;
          }
          CorporateChat chat = corporateChats.get(position);
          Conversation conversation = chat.mConversation;
          startShare(conversation);
        }
      });
    } else {
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          if (position == corporateChats.size()) {
            return;
          }
          // A row without a conversation is looked up locally by cid. In corporate mode a miss
          // triggers a server request that opens the result as temporary when it arrives. In the
          // other mode a miss does nothing.
          final CorporateChat chat = corporateChats.get(position);
          Conversation conversation = chat.mConversation;
          chat.currentUserId = currentUserId;
          if (conversation == null) {
            conversation = ChatDatabase.getInstance(getApplication()).getConversation(chat.getCid(), currentUserId);
            if (isCorporateChat && conversation == null) {

              MXLog.log("mxdebug",
                  "---> [GroupContactActivity][setOnItemClickListener](getConversationInfo) userIdsOnly false");
              new ConversationService()
                  .updateConversationFlag(chat.getCid(), networkId, new WBViewCallBack(view.getContext()) {

                    @Override
                    public void success(Object result) {

                      if (result != null) {
                        Conversation conversation = (Conversation) result;

                        chat.mConversation = conversation;
                        openConversation(conversation, true);
                      }
                    }

                  });


            } else {
              if (conversation != null) {
                chat.mConversation = conversation;
                // The conversation is opened as temporary when it has no local avatar url.
                openConversation(conversation,
                    TextUtils.isEmpty(conversation.getLocalAvatarUrl()) ? true : false);
              }
            }
          } else {
            openConversation(conversation, TextUtils.isEmpty(conversation.getLocalAvatarUrl()) ? true : false);
          }

        }
      });
      // Delete on long press is wired only outside share mode.
      listView.setOnItemLongClickListener(
          new ConversationLongClickListener(this));

    }


    // Corporate mode loads once here. The other mode loads in onResume, which runs after onCreate,
    // so loading here as well is not needed.
    if (isCorporateChat) {
      refreshList();
    } else {
      shareListener = new ConversationMessageSender.FileProgressListener() {

            @Override
            public void onNewConversationSuccess(Conversation conversation) {

            }

            @Override
            public void onMessageSendFail(MXError error) {
              // The error is toasted only when its message is not blank. Any send failure abandons
              // the whole share: counters reset and the screen finishes.
              if (error != null && error.getMessage() != null && error.getMessage().trim().length() > 0) {
                WBSysUtils.toast(GroupContactActivity.this, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT);
              }
              sharing = false;
              progressBar.setVisibility(View.GONE);
              doneCount = 0;
              totalCount = 0;
              finish();
            }

            @Override
            public void onMessageReplySuccess(Conversation conversation, ConversationMessage reply) {
              ChatSettings.getInstance().markDirty();
              WBSysUtils.toast(GroupContactActivity.this, GroupContactActivity.this
                  .getString(R.string.mx_toast_share_share_success), Toast.LENGTH_SHORT);
              doneCount++;
              // The dialog appears only once every message of this share has replied.
              if (doneCount == totalCount) {
                sharing = false;
                progressBar.setVisibility(View.GONE);
                showShareSuccessDialog();
              }
            }

            @Override
            public void onFileProgressUpdate(ConversationMessage reply, UploadChunker fip) {
            }

          };
      ConversationMessageSender.getInstance().setProgressListener(shareListener);
    }

  }

  /**
   * Only back is intercepted; every other key gets the default handling.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      default:
        return super.onKeyDown(keyCode, event);
      case KeyEvent.KEYCODE_BACK:
        return handleBack();
    }
  }

  /**
   * Picks the list with its footer and search, or the empty placeholder, by row count. The search
   * view is disabled when there is nothing to search.
   */
  protected void onLoad() {
    if (corporateChats != null && corporateChats.size() > 0) {
      emptyPlaceholder.setVisibility(View.GONE);
      adapter.notifyDataSetChanged();
      footerView.setVisibility(View.VISIBLE);
      searchButton.setVisibility(View.VISIBLE);
      searchButtonView.setEnabled(true);
    } else {
      emptyPlaceholder.setVisibility(View.VISIBLE);
      footerView.setVisibility(View.GONE);
      searchButton.setVisibility(View.GONE);
      searchButtonView.setEnabled(false);
    }

  }

  @Override
  protected void onResume() {

    super.onResume();
    if (!isCorporateChat) {
      refreshList();
    }
  }

  /**
   * Clears first, so a null or empty build leaves no rows. The count text changes only when rows
   * exist; otherwise the footer is hidden by onLoad.
   */
  protected void refreshList() {
    corporateChats.clear();
    List<CorporateChat> cList = loadCorporateChats();

    if (cList != null && !cList.isEmpty()) {
      corporateChats.addAll(cList);
      countView
          .setText(getString(R.string.mx_group_contact_count,
              corporateChats.size()));
    }
    if (needsReload) {
      loadContacts();
    } else {
      onLoad();
    }

  }

  /**
   * Forces a server sync on the next refreshList, which outside corporate mode is the next
   * onResume.
   */
  @Override
  protected void onStop() {

    super.onStop();
    needsReload = true;
  }
}
