/*
 * Shows the current identity's followed public accounts (OCU owners) in a grid. A tap opens or
 * fetches the matching conversation, and a long press toggles a delete mode. loadData reads owners
 * from ConversationService and drops those of type "2" and those whose cached info is flagged as a
 * service account. It then either requests a server refresh, whose success calls loadData(false),
 * or fills ocuList, which OcuGridAdapter shares by reference, padding the last row with
 * placeholders. When enabled, a broadcast receiver on mContext reloads or redraws the grid, and
 * the adapter's handler message 0 unsubscribes an account and removes it from the list.
 */
package com.welbefen.kit.ui.contacts;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.ui.widget.MXDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ChatDatabase;
import unnamed.ConversationService;
import unnamed.OcuGridAdapter;

public class ContactOcuView extends LinearLayout {

  private View content = null;
  private GridView gridView = null;
  private ImageView nodata = null;
  private ProgressBar loading = null;
  private Context mContext = null;
  /**
   * Passed to the adapter in init, so it is cleared and refilled in place rather than replaced.
   */
  private List<ConversationOCUOwner> ocuList = new ArrayList<ConversationOCUOwner>();
  private OcuGridAdapter adapter = null;
  private ConversationService service = null;
  private UserAccount currentUserInfo = null;
  /**
   * True while the grid is in edit (delete) mode; read by the long-press toggle and by startEdit
   * and endEdit.
   */
  private boolean isDeleteStatus = false;
  private BroadcastReceiver refreshBroadcastReceiver = null;

  /**
   * Forwarded to loadSubscribedOcus; stays 0 until setCategoryId is called.
   */
  private int categoryId;
  private OnEditListener mEditListener = null;

  /**
   * The container takes no clicks or focus itself; all interaction goes through the grid's
   * listeners set in init.
   */
  public ContactOcuView(Context context) {
    super(context);
    mContext = context;
    this.setOrientation(VERTICAL);
    this.setClickable(false);
    this.setLongClickable(false);
    this.setFocusable(false);
    this.setFocusableInTouchMode(false);
    this.init();
  }

  public ContactOcuView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    this.setOrientation(VERTICAL);
    this.setClickable(false);
    this.setLongClickable(false);
    this.setFocusable(false);
    this.setFocusableInTouchMode(false);
    this.init();
  }

  @SuppressLint("InflateParams")
  private void init() {
    currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
    LayoutInflater layoutInflater = LayoutInflater.from(mContext);

    // Inflated without a root; the MATCH_PARENT layout params are supplied when the view is added
    // at the end of init.
    content = layoutInflater.inflate(R.layout.mx_ocu_grid_view, null);

    gridView = (GridView) content.findViewById(R.id.mx_gridview);
    nodata = (ImageView) content.findViewById(R.id.nodata);
    loading = (ProgressBar) content.findViewById(R.id.firstloading);

    service = new ConversationService();

    adapter = new OcuGridAdapter(mContext, ocuList);
    // The adapter posts delete requests to this handler as message 0.
    adapter.setHandler(new PublicGridHandler());

    // Must use the same getColumn result as addToOcuList so that the placeholder padding fills
    // exactly one row.
    gridView.setNumColumns(getColumn(mContext));

    gridView.setAdapter(adapter);

    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {

        ConversationOCUOwner m = ocuList.get(position);
        // Placeholder cells only pad the last row and open nothing.
        if (m.isPlaceHolder()) {
          return;
        }
        // 获取Public Account Owner对应的临时会话ID
        // 以获得Conversation的相关信息

        // Check local Conversation exist or not
        Conversation conversation = ChatDatabase.getInstance(mContext).queryConversationByGraph(m.getPublic_person_id(), currentUserInfo.getCurrentIdentity().getId(), null, false);

        final Intent intent = new Intent(mContext, ConversationActivity.class);
        // Found locally by public person id and current identity: opened directly after unread
        // handling. Otherwise the server is asked, with a progress dialog.
        if (conversation != null) {
          intent.putExtra("conversation_object", conversation);
          WBSysUtils.handleUnreadMessage(mContext, conversation, intent);
          mContext.startActivity(intent);
        } else {
          new ConversationService().queryConversationByOcu(m.getPublic_person_id(), new WBViewCallBack(mContext, true, mContext.getResources().getString(R.string.mx_warning_dialog_title), mContext.getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                    }

                    @Override
                    public void success(Object bean) {
                        Conversation result = (Conversation) bean;
                        // A null result opens nothing; a found conversation is marked as draft
                        // "true" before opening.
                        if (result != null) {
                            result.setDraft("true");

                            intent.putExtra("conversation_object", result);
                            mContext.startActivity(intent);
                        }
                    }
                });
        }
      }

    });

    gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

      @Override
      public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

        ConversationOCUOwner m = ocuList.get(position);
        if (m.isPlaceHolder()) {
          // Returning false leaves a long press on a placeholder unconsumed.
          return false;
        }
        if (isDeleteStatus) {
          endEdit();
        } else {
          startEdit();
        }
        return true;
      }
    });

    this.addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  private void onLoad() {
    // Placeholders are only added alongside real entries, so an empty list here means no accounts.
    if (ocuList != null && ocuList.size() > 0) {
      nodata.setVisibility(View.GONE);
    } else {
      nodata.setVisibility(View.VISIBLE);
    }
  }

  // 增加占位person对象，补齐最后一行
  private void addToOcuList(List<ConversationOCUOwner> items) {
    synchronized (ocuList) {
      int column = (items != null ? items.size() : 0 ) % getColumn(mContext);

      int supplementSize = 0;
      if (column > 0) {
        supplementSize = getColumn(mContext) - column;
      }
      ocuList.addAll(items);

      for (int i = 0; i < supplementSize; i++) {
        ConversationOCUOwner entity = new ConversationOCUOwner();
        entity.setPlaceHolder(true);
        ocuList.add(entity);
      }

    }
  }

  private void clearOcuList() {
    synchronized (ocuList) {
      ocuList.clear();
    }
  }

  private void prepareViewData() {
    adapter.notifyDataSetChanged();
  }

  // 根据屏幕宽度计算当前的列数
  public int getColumn(Context context) {
    int screenWidth = WindowUtils.getScreenWidth(context);
    int defaultItemWidth = (int) context.getResources().getDimension(R.dimen.mx_default_grid_item_width);
    int columnMin = Integer.parseInt(context.getString(R.string.app_center_gridview_minColum));
    int columnMax = Integer.parseInt(context.getString(R.string.app_center_gridview_maxColum));
    int column = screenWidth / defaultItemWidth;
    if (column > columnMin) {
      column = column >= columnMax ? columnMax : column;
    } else {
      column = columnMin;
    }
    return column;
  }

  /**
   * With needRequest true, the grid is filled later by the request callback or the offline branch.
   * With needRequest false, it is rebuilt at once from local data.
   */
  public synchronized void loadData(boolean needRequest) {

    // 更新关注ocu列表
    int identityId = currentUserInfo.getCurrentIdentity().getId();
    List<ConversationOCUOwner> userOcuList = service.getOcuOwners(mContext, identityId);

    //过滤订阅号
    List<ConversationOCUOwner> tempIgnoredOcus = new ArrayList<ConversationOCUOwner>();

    // A null owner list leaves the ignore list empty, so the removal loop below never touches it.
    if (userOcuList!=null &&userOcuList.isEmpty()==false) {
      for (int index =0 ; index < userOcuList.size() ; index++) {
          ConversationOCUOwner owner = userOcuList.get(index);
          if(owner.getOcuType().equals("2"))
          {
              tempIgnoredOcus.add(userOcuList.get(index));
          }
      }
    }
      HashMap<String, ConversationOcuInfo> infos =
              MXCacheManager.getInstance().cachedOcuinfos();
      if (userOcuList!=null &&userOcuList.isEmpty()==false) {
          for (ConversationOCUOwner owner:userOcuList) {
              for (ConversationOcuInfo entry : infos.values()) {
                  // The break stops after the first matching service entry. An owner already
                  // ignored by type may be added twice, and the contains check makes the second
                  // removal a no-op.
                  if(entry.isService_ocu() && entry.getOcuUserID() == owner.getPublic_person_id())
                  {
                      tempIgnoredOcus.add(owner);
                      break;
                  }
              }
          }
      }

      for (ConversationOCUOwner tempIgnore : tempIgnoredOcus) {
        if(userOcuList.contains(tempIgnore))
        {
            userOcuList.remove(tempIgnore);
        }
      }

    // Empty local data still triggers a request when asked, because the server may return accounts
    // the local store lacks.
    if (userOcuList == null || userOcuList.isEmpty()) {
      if (needRequest) {
        requestSubscribedPublicAccount(null);
        return;
      } else {
        clearOcuList();
        prepareViewData();
      }

    } else {
      if (needRequest) {
        requestSubscribedPublicAccount(userOcuList);
        return;
      } else {

        clearOcuList();
        addToOcuList(userOcuList);
        prepareViewData();
      }
    }

    // Reached only when needRequest is false; the request path updates the no-data indicator
    // itself.
    onLoad();
  }

  /**
   * Redraws existing entries without rereading data; an empty list is left as is.
   */
  public void refresh() {
    if (ocuList != null && ocuList.isEmpty() == false) {
      prepareViewData();
      onLoad();
    }
  }

  /**
   * Rereads the current user and does nothing when there is no identity; the no-data image is
   * hidden while the request runs.
   */
  public void reLoad() {
    currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
    if (currentUserInfo != null && currentUserInfo.getCurrentIdentity() != null) {
      nodata.setVisibility(View.GONE);
      loadData(true);
    }
  }

  private void requestSubscribedPublicAccount(List<ConversationOCUOwner> userOcuList) {
    // When offline, the locally stored list, if any, is shown and the no-data indicator is updated.
    if (!WBSysUtils.isNetworkConnected(mContext)) {
      if (userOcuList != null) {
        clearOcuList();
        addToOcuList(userOcuList);
        prepareViewData();
      }
      onLoad();
      return;
    } else {
      loading.setVisibility(View.VISIBLE);
    }

    // The bean passed to success is not used. The grid is rebuilt from what getOcuOwners returns
    // afterwards. Failure only hides the progress bar and leaves the current grid unchanged.
    service.loadSubscribedOcus(currentUserInfo.getCurrentIdentity().getId(), -1, categoryId, userOcuList, new WBViewCallBack(mContext) {
          @Override
          public void failure(MXError error) {
            loading.setVisibility(View.GONE);
            super.failure(error);
          }

          @Override
          public void success(Object bean) {
            loading.setVisibility(View.GONE);
            loadData(false);
          }
        });
  }

  public void disableOcuChangeMonitor() {
    if (refreshBroadcastReceiver != null) {
      mContext.unregisterReceiver(refreshBroadcastReceiver);
      refreshBroadcastReceiver = null;
    }
  }

  public void enableOcuChangeMonitor() {

    // Any earlier receiver is unregistered first, so repeated calls keep one registration.
    if (refreshBroadcastReceiver != null) {
      mContext.unregisterReceiver(refreshBroadcastReceiver);
      refreshBroadcastReceiver = null;
    }

    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.welbefen.refresh.ocuinfos");
    refreshBroadcastReceiver = new BroadcastReceiver() {

      @Override
      public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.welbefen.refresh.ocuinfos")) {
          // Extra name as spelled here. True rebuilds from local data without a server call;
          // otherwise the grid only redraws.
          if (intent.getBooleanExtra("isNeedReoload", false)) {
            loadData(false);
          } else {
            refresh();
          }
        }
      }
    };

    // Only broadcasters holding the permission returned by getAppSignaturePermission reach this
    // receiver.
    mContext.registerReceiver(refreshBroadcastReceiver, intentFilter, MXKit.getInstance().getAppSignaturePermission(), null, Context.RECEIVER_EXPORTED);

  }

  public void setCategoryId(int categoryId) {
    this.categoryId = categoryId;
  }

  public void setEditListener(OnEditListener listener) {
    mEditListener = listener;
  }

  /**
   * The listener fires only on an actual transition into edit mode; the grid redraws either way.
   */
  public void startEdit() {
    boolean isHappenChange = false;
    if (!isDeleteStatus) {
      adapter.enterEditMode();
      isDeleteStatus = true;
      isHappenChange = true;
    }
    prepareViewData();

    if (mEditListener != null && isHappenChange)
      mEditListener.onStartEdit();
  }

  public void endEdit() {
    boolean isHappenChange = false;
    if (isDeleteStatus) {
      adapter.exitEditMode();
      isDeleteStatus = !isDeleteStatus;
      isHappenChange = true;
    }
    // Redraw is skipped when no user is cached, but the listener still fires on a transition.
    if (currentUserInfo != null) {
      prepareViewData();
    }

    if (mEditListener != null && isHappenChange)
      mEditListener.onEndEdit();
  }

  /**
   * Notified only when the edit mode actually changes.
   */
  public interface OnEditListener {
    void onStartEdit();

    void onEndEdit();
  }

  /**
   * The no-argument constructor binds to the looper of the thread that runs init.
   */
  class PublicGridHandler extends Handler {

    private PublicGridHandler() {
    }

    @Override
    public void handleMessage(Message msg) {

      if (msg.what == 0) {
        // The adapter sends the public id as a String in msg.obj.
        final int publicId = Integer.parseInt((String) msg.obj);
        MXDialog.Builder builder = new MXDialog.Builder(mContext);
        builder.setMessage(R.string.mx_ask_delete_star);
        builder.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // After the server confirms, the local conversation is deleted and the first grid
            // entry with that id is removed, then the grid redraws; placeholder padding is not
            // recomputed.
            service.setOcuSubscribed(false, publicId, new WBViewCallBack(mContext, true, mContext.getResources().getString(R.string.mx_warning_dialog_title), mContext.getResources().getString(R.string.mx_warning_dialog_in_progress)) {

              @Override
              public void failure(MXError error) {
                super.failure(error);
              }

              @Override
              public void success(Object bean) {
                service.deleteConversation(mContext, currentUserInfo.getCurrentIdentity().getId(), publicId);

                if (ocuList != null && ocuList.isEmpty() == false) {
                  for (int i = 0; i < ocuList.size(); i++) {
                    int cachedPublicId = ocuList.get(i).getPublic_person_id();
                    if (publicId == cachedPublicId) {
                      ocuList.remove(i);
                      break;
                    }
                  }
                }
                prepareViewData();
              }
            });

          }
        });

        builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });
        builder.create().show();
      }
    }

  }

}
