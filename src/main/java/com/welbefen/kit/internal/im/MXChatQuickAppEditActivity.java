/*
 * Lets the user pick and order the quick apps shown in a chat. onCreate reads the conversation and
 * chat type from the launch intent, requests the plugin list, and splits it into an added list and
 * a not-added list, each with its own adapter and empty view. A move between the lists arrives as
 * a message on the weak handler, which also marks the edit as changed, and the added list can be
 * reordered by long-press drag. Saving and closing the quick bar both go to the server for group
 * chats and to per-identity preferences for single chats.
 */
package com.welbefen.kit.internal.im;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.adapter.MXChatQuickAppEditAddedAdapter;
import com.welbefen.kit.internal.im.adapter.MXChatQuickAppEditNotAddedAdapter;
import com.welbefen.kit.internal.im.bean.EscalateChatParams;
import com.welbefen.kit.internal.im.bean.MXChatQuickApp;
import com.welbefen.kit.ui.chat.internal.MXChatQuickAppHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.StringUtils2;
import unnamed.ConversationService;

public class MXChatQuickAppEditActivity extends BaseActivity {
    
    private ImageButton                leftButton;
    private TextView                   titleView;
    private Button                     finishButton;
    /**
     * Backing list of the apps shown in the bar, in display order; the handler and showPluginView
     * mutate it in place, so the adapter built on it must be notified afterwards, which
     * refreshView does.
     */
    private List<MXChatQuickApp>       addedApps          = new ArrayList<>();
    private List<MXChatQuickApp>       notAddedApps       = new ArrayList<>();
    private TextView                   addEmptyView;
    private RecyclerView               addRecyclerView;
    private TextView                   notAddEmptyView;
    private RecyclerView               notAddRecyclerView;
    private TextView                   closeButton;
    private MXChatQuickAppEditAddedAdapter addedAdapter;
    private MXChatQuickAppEditNotAddedAdapter notAddedAdapter;
    /**
     * Handed to both adapters so moves between the lists reach this activity as messages without
     * the handler keeping the activity alive.
     */
    private WeakActivityHandler        handler;
    private Conversation               conversation;
    /**
     * Chooses the data source throughout: group chats use the server and each app's place field,
     * single chats use an id list stored per identity.
     */
    private boolean                    multiChat;
    private TextView                   singleChatTip;
    /**
     * Set by the handler on any move message; while false, the finish button just closes the
     * screen without saving or setting a result.
     */
    private boolean                    changed            = false;
    
    /**
     * Started for a result with request code 1001 so the caller can learn through RESULT_OK that
     * the quick apps were saved or the bar was closed.
     */
    public static void launch(Activity from, Conversation conversation, boolean isGroupChat) {
        Intent intent = new Intent(from, MXChatQuickAppEditActivity.class);
        intent.putExtra("conversation", conversation);
        intent.putExtra("multi_chat", isGroupChat);
        from.startActivityForResult(intent, 1001);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_chat_quick_app_edit_layout);
        leftButton = (ImageButton) this.findViewById(R.id.title_left_button);
        titleView = (TextView) this.findViewById(R.id.title_name);
        leftButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setText(R.string.mx_common_edit);
        this.finishButton = (Button) findViewById(R.id.finish_edit_btn);
        this.finishButton.setVisibility(View.VISIBLE);
        this.finishButton.setOnClickListener(v -> saveChanges());
        // Created before the adapters below, since each adapter is given this same instance.
        handler = new WeakActivityHandler(this);
        conversation = (Conversation) getIntent().getSerializableExtra("conversation");
        multiChat = getIntent().getBooleanExtra("multi_chat", false);
        singleChatTip = (TextView) this.findViewById(R.id.mx_single_chat_tip);
        // The tip is shown only for single chats.
        if (multiChat) {
            singleChatTip.setVisibility(View.GONE);
        } else {
            singleChatTip.setVisibility(View.VISIBLE);
        }
        closeButton = (TextView) findViewById(R.id.mx_quick_app_close_btn);
        addEmptyView = (TextView) this.findViewById(R.id.mx_quick_app_add_empty_btn);
        addRecyclerView = (RecyclerView) this.findViewById(R.id.mx_quick_app_add_recycle_view);
        // Vertical scrolling is turned off in the list itself; the drag helper attached below
        // still reorders its items.
        addRecyclerView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        addedAdapter = new MXChatQuickAppEditAddedAdapter(addedApps);
        addedAdapter.setHandler(handler);
        addRecyclerView.setAdapter(addedAdapter);
        notAddEmptyView = (TextView) this.findViewById(R.id.mx_quick_app_not_add_empty_btn);
        notAddRecyclerView = (RecyclerView) this.findViewById(R.id.mx_quick_app_not_add_recycle_view);
        notAddRecyclerView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        notAddedAdapter = new MXChatQuickAppEditNotAddedAdapter(notAddedApps);
        notAddedAdapter.setHandler(handler);
        notAddRecyclerView.setAdapter(notAddedAdapter);
        closeButton.setOnClickListener(v -> showCloseDialog());
        // Only the added list gets drag support, so only its order can be changed by hand.
        ItemTouchHelper.Callback callback = new ItemDragCallback();
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(addRecyclerView);
        requestQuickPluginList();
    }
    
    /**
     * Orders by ascending sort number, so sort numbers 5, 2 and 9 give the order 2, 5, 9; equal
     * numbers compare as 0.
     */
    private static int compareBySortNum(MXChatQuickApp lhs, MXChatQuickApp rhs) {
        if (lhs == null) {
            return -1;
        }
        if (rhs == null) {
            return -1;
        }
        int l = lhs.getSort_num();
        int r = rhs.getSort_num();
        if (l > r) {
            return 1;
        } else if (l < r) {
            return -1;
        } else {
            return 0;
        }
    }
    
    /**
     * Ids are compared as text, so an app whose id is 42 matches "42"; null entries are skipped
     * and a missing id gives null.
     */
    private MXChatQuickApp getChatQuickAppById(List<MXChatQuickApp> apps, String appId) {
        for (MXChatQuickApp app : apps) {
            if (app == null) {
                continue;
            }
            if (TextUtils.equals(appId, String.valueOf(app.getId()))) {
                return app;
            }
        }
        return null;
    }
    
    /**
     * Clears and refills both lists from a fresh load; a null or empty load only refreshes the
     * views, leaving both lists as they were.
     */
    private void showPluginView(List<MXChatQuickApp> apps) {
        if (apps != null && !apps.isEmpty()) {
            addedApps.clear();
            notAddedApps.clear();
            if (multiChat) {
                for (int i = 0; i < apps.size(); i++) {
                    MXChatQuickApp app = apps.get(i);
                    if (app == null) {
                        continue;
                    }
                    // In a group chat an app counts as added when its place is "annex"; every
                    // other app goes to the not-added list.
                    if (TextUtils.equals(app.getPlace(), "annex")) {
                        addedApps.add(app);
                    } else {
                        notAddedApps.add(app);
                    }
                }
                // Only the added list is sorted; the not-added list keeps the order it was loaded
                // in.
                Collections.sort(addedApps, (lhs, rhs) -> compareBySortNum(lhs, rhs));
            } else {
                // With no current user or identity the method returns before refreshView, so the
                // views are not updated.
                UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
                if (null == currentUser || currentUser.getCurrentIdentity() == null) {
                    return;
                }
                int identityId = currentUser.getCurrentIdentity().getId();
                String quickAppList = MXPreferenceEngine.getInstance(this).getSingleChatQuickAppList(identityId);
                // The stored comma-separated ids fix both membership and order: "7,3" puts app 7
                // before app 3, and ids with no loaded app are dropped.
                String[] addedIds = quickAppList.split(",");
                List<String> addedIdList = StringUtils2.arrayToList(addedIds);
                List<MXChatQuickApp> tmpApps = new ArrayList<>();
                for (int i = 0; i < addedIdList.size(); i++) {
                    MXChatQuickApp app = getChatQuickAppById(apps, addedIdList.get(i));
                    if (app != null) {
                        tmpApps.add(app);
                    }
                }
                addedApps.addAll(tmpApps);
                // Removes the added apps from the passed list itself, so what is left in it
                // becomes the not-added list in its loaded order.
                apps.removeAll(tmpApps);
                notAddedApps.addAll(apps);
            }
            refreshView();
        } else {
            refreshView();
        }
    }
    
    /**
     * Reports success to the launcher before closing; plain finish() calls elsewhere close without
     * a result.
     */
    void onFinish() {
        setResult(RESULT_OK);
        finish();
    }
    
    /**
     * Each list shows either its recycler view or its empty view, switched on whether the list is
     * empty.
     */
    private void refreshView() {
        if (addedApps.isEmpty()) {
            addEmptyView.setVisibility(View.VISIBLE);
            addRecyclerView.setVisibility(View.GONE);
        } else {
            addEmptyView.setVisibility(View.GONE);
            addRecyclerView.setVisibility(View.VISIBLE);
            if (addedAdapter != null) {
                addedAdapter.notifyDataSetChanged();
            }
        }
        if (notAddedApps.isEmpty()) {
            notAddEmptyView.setVisibility(View.VISIBLE);
            notAddRecyclerView.setVisibility(View.GONE);
        } else {
            notAddEmptyView.setVisibility(View.GONE);
            notAddRecyclerView.setVisibility(View.VISIBLE);
            if (notAddedAdapter != null) {
                notAddedAdapter.notifyDataSetChanged();
            }
        }
    }
    
    private void requestQuickPluginList() {
        MXChatQuickAppHelper.getInstance().loadChatPluginData(this, conversation, new MXCommonCallBack() {
            @Override
            public void mxError(Object error) {
                // On a load error both lists are still empty at start, so this shows both empty
                // views.
                refreshView();
            }
            
            @Override
            public void onSuccess(Object obj) {
                // The success payload is cast unchecked to a list of quick apps.
                List<MXChatQuickApp> apps = (List) obj;
                showPluginView(apps);
            }
        });
    }
    
    /**
     * The confirm action runs onCloseConfirmed; no listener is passed for the other choice, so it
     * only dismisses the dialog.
     */
    private void showCloseDialog() {
        String message = multiChat ? getString(R.string.mx_group_chat_quick_close_tip) : getString(R.string.mx_single_chat_quick_close_tip);
        WBSysUtils.showSystemDialog(this, getString(R.string.mx_prompt_info), message, (dialog, which) -> onCloseConfirmed(dialog, which), null, true);
    }
    
    private void onCloseConfirmed(DialogInterface dialog, int which) {
        if (multiChat) {
            EscalateChatParams params = new EscalateChatParams(conversation.getConversation_id());
            // The group setting is sent with is_dis_quickbar set to false; EscalateCallBack closes
            // the screen only after the server call succeeds.
            params.setIs_dis_quickbar(false);
            new ConversationService().modifyGroupChatSetting(params, new EscalateCallBack(this, this));
        } else {
            UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
            if (null == currentUser || currentUser.getCurrentIdentity() == null) {
                // Without a current identity nothing is saved and the screen closes with no
                // result.
                finish();
                return;
            }
            int identityId = currentUser.getCurrentIdentity().getId();
            // For single chats the open state is stored per identity, so each identity of the same
            // user keeps its own setting.
            MXPreferenceEngine.getInstance(this).saveSingleChatQuickAppOpen(identityId, false);
            onFinish();
        }
    }
    
    /**
     * Joins the ids of the added apps in their current list order with commas, so apps with ids 3,
     * 7 and 9 give "3,7,9", and an empty added list gives an empty string.
     */
    private void saveChanges() {
        if (!changed) {
            finish();
            return;
        }
        StringBuilder integratedIds = new StringBuilder();
        for (int i = 0; i < addedApps.size(); i++) {
            MXChatQuickApp app = addedApps.get(i);
            if (app == null) {
                continue;
            }
            // The first entry is written without a leading comma and every later one is preceded
            // by one.
            if (i == 0) {
                integratedIds.append(app.getId());
            } else {
                integratedIds.append(",");
                integratedIds.append(app.getId());
            }
        }
        // Group chats save through the server and close only on success; a failure is left to the
        // base callback and the screen stays open.
        if (multiChat) {
            new ConversationService().changePluginStatus(conversation.getConversation_id(), integratedIds.toString(), new WBViewCallBack(this) {
                @Override
                public void failure(MXError error) {
                    super.failure(error);
                }
                
                @Override
                public void success(Object result) {
                    super.success(result);
                    onFinish();
                }
            });
        } else {
            UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
            if (null == currentUser || currentUser.getCurrentIdentity() == null) {
                finish();
                return;
            }
            int identityId = currentUser.getCurrentIdentity().getId();
            // This is the same per-identity string that showPluginView later splits to rebuild the
            // added list.
            MXPreferenceEngine.getInstance(this).saveSingleChatQuickAppList(identityId, integratedIds.toString());
            onFinish();
        }
    }
    
    static class ItemDragCallback extends ItemTouchHelper.Callback {
        
        @Override
        public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
            // Items can be dragged up and down only; swiping is switched off both here and in
            // isItemViewSwipeEnabled.
            final int dragTags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeTags = 0;
            return makeMovementFlags(dragTags,
                    swipeTags);
        }
        
        @Override
        public void onSwiped(ViewHolder viewHolder, int direction) {
            
        }
        
        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }
        
        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }
        
        @Override
        public boolean onMove(RecyclerView recyclerView, ViewHolder viewHolder, ViewHolder target) {
            // The helper is attached only to the added list, which is why its adapter can be cast
            // to the added-list adapter.
            MXChatQuickAppEditAddedAdapter adapter = (MXChatQuickAppEditAddedAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            }
            // Returning true tells ItemTouchHelper the move was applied, so dragging carries on
            // from the new position.
            return true;
        }
        
        @Override
        public void onSelectedChanged(ViewHolder viewHolder, int actionState) {
            // A non-zero state means a drag has started, so the dragged row is highlighted;
            // clearView takes the highlight off when the drag ends.
            if (actionState != 0) {
                viewHolder.itemView.setBackgroundColor(Color.parseColor("#dddddd"));
            }
            super.onSelectedChanged(viewHolder, actionState);
        }
        
        @Override
        public void clearView(RecyclerView recyclerView, ViewHolder viewHolder) {
            viewHolder.itemView.setBackgroundResource(R.color.mx_transparent);
            super.clearView(recyclerView, viewHolder);
        }
    }
    
    /**
     * Holds the activity weakly so queued messages don't keep a closed screen in memory.
     */
    static class WeakActivityHandler extends Handler {
        
        WeakReference<MXChatQuickAppEditActivity> activityRef;
        
        WeakActivityHandler(MXChatQuickAppEditActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final MXChatQuickAppEditActivity activity = activityRef.get();
            // Messages that arrive after the screen is finishing or destroyed are dropped without
            // touching its lists.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            // Any message received while the screen is alive marks the edit as changed, even one
            // with an unknown what value.
            activity.changed = true;
            int what = msg.what;
            MXChatQuickApp quickApp = (MXChatQuickApp) msg.obj;
            // Message code 1 moves the app from the added list to the end of the not-added list;
            // code 2 moves it from not-added to the end of added.
            if (what == 1) {
                //减去
                activity.addedApps.remove(quickApp);
                activity.notAddedApps.add(quickApp);
                activity.refreshView();
            } else if (what == 2) {
                //加上
                activity.notAddedApps.remove(quickApp);
                activity.addedApps.add(quickApp);
                activity.refreshView();
            }
        }
    }
}
