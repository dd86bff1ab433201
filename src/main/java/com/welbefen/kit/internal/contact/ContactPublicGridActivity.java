/*
 * Shows the current identity's subscribed service accounts in a RecyclerView list, and lets the
 * user open, unsubscribe, add or search them. onCreate builds the views, registers a broadcast
 * receiver, then calls loadOwners(true) to ask the server. A null server result or a reload
 * broadcast falls back to loadOwners(false), which reads the local store and filters out excluded
 * owners. Both paths rewrite the ocuOwners field in place, because the adapter was built on that
 * same list, then notify the adapter and toggle the empty-state layout. A long press hands off to
 * DeleteConfirmListener and DeleteResultCallback, which reach back into this activity through the
 * static accessors.
 */
package com.welbefen.kit.internal.contact;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.search.CommonSearchActivity;
import com.welbefen.kit.internal.common.search.core.CommonSearchEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.contact.adapter.ContactPublicOCUAdapter;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.ui.contacts.ContactOcuView;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.MXVariableTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import unnamed.ChatDatabase;
import unnamed.ConversationService;
import unnamed.PreferenceHelper;

/**
 * 应用号公众号九宫格界面
 */

@SuppressLint("UseSparseArrays")
public class ContactPublicGridActivity extends BaseActivity implements ContactPublicOCUAdapter.OnItemClickListener, ContactPublicOCUAdapter.OnItemLongClickListener {

    /**
     * Intent extra key for the category id. start() writes it and initView reads it, with -1 as
     * the default when it is absent.
     */
    public static String OCU_CATEGORY_ID_EXTRA = "ocu_category_id";

    private ContactOcuView ocuView = null;

    private UserAccount currentUser = null;

    private ImageButton leftBtn = null;

    private ImageButton rightBtn = null;

    private ImageButton searchBtn = null;

    private Button finishEditButton = null;

    private TextView titleView = null;

    /**
     * Flipped by toggleRefreshing and reset to false by refreshAfterReload.
     */
    private boolean isRefreshing = false;

    private BroadcastReceiver refreshReceiver;

    private ConversationService ocuService;

    private int categoryId;

    private ProgressBar progressBar;

    private LinearLayout noDataLayout;

    /**
     * Shared with the adapter and with DeleteResultCallback, so it is changed in place and never
     * reassigned. addOwners and clearOwners lock on it.
     */
    private List<ConversationOCUOwner> ocuOwners = new ArrayList<>();

    private RecyclerView recyclerView;

    private ContactPublicOCUAdapter adapter;

    /**
     * These package-level accessors let DeleteConfirmListener and DeleteResultCallback read this
     * activity's user, service and owner list, and redraw its adapter from the delete flow.
     */
    static UserAccount getCurrentUser(ContactPublicGridActivity activity) {
        return activity.currentUser;
    }

    static ConversationService getOcuService(ContactPublicGridActivity activity) {
        return activity.ocuService;
    }

    static List<ConversationOCUOwner> getOcuOwners(ContactPublicGridActivity activity) {
        return activity.ocuOwners;
    }

    static void refreshViewOf(ContactPublicGridActivity activity) {
        activity.refreshView();
    }

    /**
     * Launches the grid for one category. The id becomes categoryId, which is passed to the server
     * load and to addOcu.
     */
    public static void start(Context context, int categoryId) {
        Intent intent = new Intent(context, ContactPublicGridActivity.class);
        intent.putExtra(OCU_CATEGORY_ID_EXTRA, categoryId);
        context.startActivity(intent);
    }

    /**
     * 添加应用号
     */
    private void addOwners(List<ConversationOCUOwner> ocuOwner) {
        synchronized (ocuOwners) {
            ocuOwners.addAll(ocuOwner);
        }
    }

    /**
     * Server path of loadOwners. The argument in is forwarded unchanged to loadSubscribedOcus, and
     * loadOwners passes null. When offline, the request is skipped and only the empty-state layout
     * is updated from the current list.
     */
    private void fetchOwnersFromServer(final List<ConversationOCUOwner> in) {
        if (!WBSysUtils.isNetworkConnected(ContactPublicGridActivity.this)) {
            onLoad();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        ocuService.loadSubscribedOcus(currentUser.getCurrentIdentity().getId(), -1, categoryId, in, new WBViewCallBack(ContactPublicGridActivity.this) {
            @Override
            public void success(Object result) {
                progressBar.setVisibility(View.GONE);
                if (result != null) {
                    // This local list shadows the field. It is filtered with its own iterator and
                    // then copied into the field.
                    List<ConversationOCUOwner> ocuOwners = (List<ConversationOCUOwner>) result;
                    // Removing through the iterator avoids ConcurrentModificationException. An
                    // owner with ocuType "2" is dropped and the loop continues, so it is not
                    // removed twice; otherwise a nonzero sys_type drops it.
                    for (Iterator<ConversationOCUOwner> iterator = ocuOwners.iterator(); iterator.hasNext(); ) {
                        ConversationOCUOwner ocuOwner = iterator.next();
                        // 排除OCU
                        if (ocuOwner.getOcuType().equals("2")) {
                            iterator.remove();
                            continue;
                        }
                        // 排除系统应用
                        if (ocuOwner.getSys_type() != 0)
                            iterator.remove();
                    }
                    // Clear, add, notify, then onLoad, so that the empty-state check sees the new
                    // contents.
                    clearOwners();
                    addOwners(ocuOwners);
                    refreshView();
                    onLoad();
                } else {
                    // A null result falls back to the locally stored owners.
                    loadOwners(false);
                }
            }

            @Override
            public void failure(MXError error) {
                progressBar.setVisibility(View.GONE);
                super.failure(error);
            }
        });
    }

    /**
     * With fetchFromServer true, only the server is asked. Otherwise owners come from
     * getOcuOwners2, and three kinds are collected into tempOwners and removed afterwards: ocuType
     * "2", nonzero sys_type, and owners whose public person id equals the OCU user id of a cached
     * service ocu info. An owner that matches two rules is added twice, and the contains check in
     * the removal loop skips the second copy.
     */
    private void loadOwners(boolean fetchFromServer) {
        if (fetchFromServer) {
            fetchOwnersFromServer(null);
        } else {
            int currentUserId = currentUser.getCurrentIdentity().getId();
            List<ConversationOCUOwner> ocuOwners = null;
            ocuOwners = ocuService.getOcuOwners2(ContactPublicGridActivity.this, currentUserId);
            List<ConversationOCUOwner> tempOwners = new ArrayList<ConversationOCUOwner>();
            if (ocuOwners != null && !ocuOwners.isEmpty()) {
                for (int i = 0; i < ocuOwners.size(); i++) {
                    //排除OCU
                    if (ocuOwners.get(i).getOcuType().equals("2")) {
                        tempOwners.add(ocuOwners.get(i));
                    }
                    //排除系统应用
                    if (ocuOwners.get(i).getSys_type() != 0)
                        tempOwners.add(ocuOwners.get(i));
                }
            }
            HashMap<String, ConversationOcuInfo> cachedOcuInfos = MXCacheManager
                    .getInstance().cachedOcuinfos();
            if (ocuOwners != null && !ocuOwners.isEmpty()) {
                for (ConversationOCUOwner owner : ocuOwners) {
                    // The inner loop stops at the first matching service ocu info, so this rule
                    // adds each owner at most once.
                    for (ConversationOcuInfo ocuInfo : cachedOcuInfos.values()) {
                        if (ocuInfo.isService_ocu()) {
                            if (ocuInfo.getOcuUserID() == owner.getPublic_person_id()) {
                                tempOwners.add(owner);
                                break;
                            }
                        }
                    }
                }
            }
            // tempOwners only fills when the local list is non-null, so this loop runs no body
            // when getOcuOwners2 returned null.
            for (ConversationOCUOwner owner : tempOwners) {
                if (ocuOwners.contains(owner))
                    ocuOwners.remove(owner);
            }
            // A null or emptied local result clears the grid, and onLoad then shows the
            // empty-state layout.
            if (ocuOwners == null || ocuOwners.isEmpty()) {
                if (fetchFromServer) {
                    fetchOwnersFromServer(null);
                    return;
                }
                clearOwners();
                refreshView();
            } else {
                if (fetchFromServer) {
                    fetchOwnersFromServer(ocuOwners);
                    return;
                }
                clearOwners();
                addOwners(ocuOwners);
                refreshView();
            }
            onLoad();
        }
    }

    private void clearOwners() {
        synchronized (ocuOwners) {
            ocuOwners.clear();
        }
    }

    private void initView() {
        setContentView(R.layout.mx_public_grid);
        leftBtn = (ImageButton) findViewById(R.id.title_left_button);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });
        rightBtn = (ImageButton) findViewById(R.id.right_btn_new_public_account);
        finishEditButton = (Button) findViewById(R.id.finish_edit_btn);
        finishEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        rightBtn.setVisibility(View.VISIBLE);
        categoryId = getIntent().getIntExtra(OCU_CATEGORY_ID_EXTRA, -1);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MXUIEngine.getInstance().getContactManager().addOcu(ContactPublicGridActivity.this, categoryId);
            }
        });
        searchBtn = (ImageButton) findViewById(R.id.mx_search_btn);
        progressBar = (ProgressBar) findViewById(R.id.firstloading);

        // The search button is shown only when the stored preference is true; the default false
        // hides it.
        boolean isSearchButtonShow = PreferenceHelper.getBoolean(ContactPublicGridActivity.this, "mx_ocu_search_show", false);
        if (isSearchButtonShow) {
            searchBtn.setVisibility(View.VISIBLE);
        } else {
            searchBtn.setVisibility(View.GONE);
        }

        titleView = (TextView) findViewById(R.id.title_name);
        titleView.setText(R.string.mx_service_contact);

        noDataLayout = (LinearLayout) findViewById(R.id.contact_no_data_layout);
        MXVariableTextView variableTextView = (MXVariableTextView) findViewById(R.id.contact_add_ocu_tv);
        variableTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MXUIEngine.getInstance().getContactManager().addOcu(ContactPublicGridActivity.this, categoryId);
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.ocu_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(ContactPublicGridActivity.this));
        // The adapter receives the field list itself, which is why every reload changes ocuOwners
        // in place instead of assigning a new list.
        adapter = new ContactPublicOCUAdapter(ContactPublicGridActivity.this, ocuOwners);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        recyclerView.setAdapter(adapter);

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContactPublicGridActivity.this, CommonSearchActivity.class);
                ArrayList<String> typeList = new ArrayList<String>();
                typeList.add("subOcu");
                intent.putStringArrayListExtra("search_types", typeList);
                // Sets a value on the shared search engine singleton before the launch, so it
                // holds beyond this screen.
                CommonSearchEngine.getInstance().setShowResultNum(5);
                intent.putExtra("tip_content", ContactPublicGridActivity.this.getResources().getString(R.string.mx_common_search_ocu_tip_content_text));
                intent.putExtra("tip_title", ContactPublicGridActivity.this.getResources().getString(R.string.mx_common_search_ocu_tip_title_text));
                startActivity(intent);
            }
        });
    }

    /**
     * Toggles the empty-state layout from the current list size only; it triggers no reload.
     */
    private void onLoad() {
        if (ocuOwners != null && ocuOwners.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    private void refreshView() {
        adapter.notifyDataSetChanged();
    }

    public void unregisterRefreshReceiver() {
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
    }

    /**
     * Any existing receiver is unregistered first, so repeated calls leave one receiver and one
     * refresh per broadcast.
     */
    public void registerRefreshReceiver() {
        // 解决出现多次注册广播接收器导致刷新界面多次的情况
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welbefen.refresh.ocuinfos");
        refreshReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // When the extra "isNeedReoload" is true, the list is reread from the local store.
                // Otherwise the adapter is redrawn only if the list is non-empty.
                if (intent.getAction().equals("com.welbefen.refresh.ocuinfos")) {
                    if (intent.getBooleanExtra(
                            "isNeedReoload", false)) {
                        // 需要刷新数据
                        loadOwners(false);
                    } else {
                        refreshIfNotEmpty();
                    }
                }
            }
        };
        // The receiver is exported, but only senders holding the permission returned by
        // getAppSignaturePermission are delivered. A null scheduler runs onReceive on the main
        // thread.
        registerReceiver(refreshReceiver, filter, MXKit.getInstance().getAppSignaturePermission(), null, Context.RECEIVER_EXPORTED);
    }

    /**
     * Leaves isRefreshing false, and redraws only once currentUser has been set in onCreate.
     */
    public void refreshAfterReload() {
        if (isRefreshing) {
            isRefreshing = !isRefreshing;
        }
        if (currentUser != null) {
            refreshView();
        }
    }

    public void refreshIfNotEmpty() {
        if (ocuOwners != null && !ocuOwners.isEmpty()) {
            refreshView();
            onLoad();
        }
    }

    public void toggleRefreshing() {
        refreshView();
        isRefreshing = !isRefreshing;
    }

    @Override
    public void onItemClick(View view, final int place) {
        // place indexes ocuOwners, the same list the adapter draws.
        final ConversationOCUOwner contactOCU = ocuOwners.get(place);
        if (contactOCU.isPlaceHolder()) return;//占位应用号直接跳过
        // A locally stored conversation is opened directly after unread handling. Otherwise the
        // server is asked for this account's conversation.
        Conversation con = ChatDatabase.getInstance(ContactPublicGridActivity.this).queryConversationByGraph(contactOCU.getPublic_person_id(), currentUser.getCurrentIdentity().getId(), null, false);
        Intent intent = new Intent(ContactPublicGridActivity.this, ConversationActivity.class);
        if (con != null) {
            intent.putExtra("conversation_object", con);
            WBSysUtils.handleUnreadMessage(ContactPublicGridActivity.this, con, intent);
            startActivity(intent);
        } else {
            new ConversationService().queryConversationByOcu(contactOCU.getPublic_person_id(), new WBViewCallBack(ContactPublicGridActivity.this, true, getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                @Override
                public void success(Object result) {
                    Conversation personconversation = (Conversation) result;
                    // A null reply opens nothing. A returned conversation is flagged with draft
                    // "true" before it is put into the intent.
                    if (personconversation != null) {
                        //创建临时会话
                        personconversation.setDraft("true");
                        intent.putExtra("conversation_object", personconversation);
                        mContext.startActivity(intent);
                    }
                }

                @Override
                public void failure(MXError error) {
                    super.failure(error);
                }
            });
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // Confirming the dialog unsubscribes through DeleteConfirmListener. On success,
        // DeleteResultCallback removes the owner from the list.
        ConversationOCUOwner contactOCU = ocuOwners.get(position);
        final int person_id = contactOCU.getPublic_person_id();
        MXDialog.Builder buider = new MXDialog.Builder(
                ContactPublicGridActivity.this);
        buider.setMessage(R.string.mx_ask_delete_star);
        buider.setPositiveButton(R.string.mx_ok,
                new DeleteConfirmListener(this, person_id));
        buider.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        buider.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. initView creates the adapter and the progress bar, and currentUser
        // and ocuService must be set before loadOwners, which dereferences both.
        super.onCreate(savedInstanceState);
        initView();
        registerRefreshReceiver();
        currentUser = MXCacheManager.getInstance().getCurrentUser();
        ocuService = new ConversationService();
        loadOwners(true);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so the receiver does not outlive the activity.
        unregisterRefreshReceiver();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and returns true, so the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new launch intent reloads from the server. categoryId is not reread here, so the
        // original extra still applies.
        loadOwners(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
