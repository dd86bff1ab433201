/*
 * Shows a conversation's pinned messages in the collection list screen and lets the user reorder,
 * remove or close them. Loading goes through TopMessageManager: the remote pinned list is fetched
 * and missing messages are pulled. Each entry is then resolved from the local chat database or the
 * remote cache and converted to a CollectionObject. In delete mode items can be dragged. Admins'
 * removals are queued in selectedObjects and sent when delete mode ends, while other users confirm
 * each removal in a dialog. After a change the current order is sent to the server, and the reply
 * replaces the cached copy only when its version is newer.
 */
package com.welbefen.kit.internal.im.fragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.ObservableSource;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.internal.ceiling.TopMessageManager;
import com.welbefen.kit.internal.collection.CollectionAllFragment;
import com.welbefen.kit.internal.collection.adapter.CollectionRecyclerviewAdapter;
import com.welbefen.kit.internal.common.bean.CollectionObject;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.bean.TopMessageInfo;
import com.welbefen.kit.ui.chat.MXChatPlugin;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import unnamed.CardMessageParser;
import unnamed.ChatDatabase;
import unnamed.ChatMessageUtils;
import unnamed.ConversationService;
import unnamed.DateUtils2;
import unnamed.Schedulers;

public class TopMessageFragment extends CollectionAllFragment {
    /**
     * Read from the "adminAuthority" argument. It decides whether removals are queued or confirmed
     * one by one, and whether the adapter shows top actions.
     */
    private boolean adminAuthority;
    private int conversationId;
    private Conversation conversation;
    /**
     * ReorderTouchCallback reads this to allow long-press dragging only while it is true.
     */
    private boolean deleteMode;
    private boolean onlyAdminTopMessage;
    /**
     * Items an admin removed during delete mode. Their top ids go to the server in one request
     * when delete mode ends, and the set is then cleared.
     */
    private final Set<CollectionObject> selectedObjects = new HashSet<>();


    /**
     * Result of an admin's queued removal. Both flags are ignored, and the list is resynced the
     * same way as in handleRemoveResult.
     */
    private void handleReorderResult(boolean refreshed, boolean changed, TopMessageInfo info) {
        this.syncReorderAndRemoved(info);
    }

    /**
     * Only the first item whose top id matches is removed. Nothing happens when the item or the
     * adapter is null.
     */
    private void removeTopItem(CollectionObject topMessages) {
        if (topMessages != null && this.adapter != null) {
            List<CollectionObject> collectionObjectList = this.adapter.getData();

            for (int index = 0; index < collectionObjectList.size(); ++index) {
                CollectionObject topMessagesDTO = collectionObjectList.get(index);
                if (topMessagesDTO != null && topMessagesDTO.getTopId() == topMessages.getTopId()) {
                    this.adapter.removeAt(index);
                    return;
                }
            }

        }
    }

    private void handleRemoveResult(boolean refreshed, boolean changed, TopMessageInfo info) {
        this.syncReorderAndRemoved(info);
    }


    /**
     * Sends the adapter's current order as comma-joined top ids: items with top ids 7, 3 and 9
     * give "7,3,9", and the length check places commas only between ids.
     */
    private void resortTopMessages() {
        MXLog.i("nick", "resort start");
        List<CollectionObject> data = this.adapter.getData();
        StringBuilder topIds = new StringBuilder();

        for (int index = 0; index < data.size(); ++index) {
            CollectionObject collectionObject = data.get(index);
            if (topIds.length() > 0) {
                topIds.append(",");
            }

            topIds.append(collectionObject.getTopId());
        }

        ConversationService conversationService = new ConversationService();
        conversationService.setTopMessagesOrder(this.conversationId, topIds.toString(),

                new WBViewCallBack(this.getActivity()) {
                    // A pinned message counts as closed when its top id is in the closed list.
                    private static boolean isNotClosed(TopMessageInfo.ClosedTopMessageDTO closed, TopMessageInfo.TopMessagesDTO topMessage) {
                        return !closed.getTop_ids().contains(topMessage.getTop_id());
                    }

                    @Override
                    public void failure(MXError error) {
                        MXLog.i("nick", "resort error");
                        super.failure(error);
                    }

                    @Override
                    public void success(Object o) {
                        // The reply is used only while a user with a current identity is logged
                        // in, and otherwise it is dropped.
                        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
                        if (userAccount != null && userAccount.getCurrentIdentity() != null) {
                            JSONObject json = (JSONObject) o;
                            // The reply is re-serialized and parsed again to turn the untyped JSON
                            // into a TopMessageInfo.
                            TopMessageInfo remoteTop = JSON.parseObject(json.toJSONString(), TopMessageInfo.class);
                            if (remoteTop == null) {
                                return;
                            }

                            MXLog.i("nick", "resort server version: " + remoteTop.getVersion());
                            TopMessageInfo localTop = MXCacheManager.getInstance().getTopMessages(userAccount.getAccount_id(), TopMessageFragment.getConversationId(TopMessageFragment.this));
                            MXLog.i("nick", "resort local version: " + localTop.getVersion());
                            // With local version 5 and server version 5, the cache is kept and
                            // only the view is notified. Server version 6 makes local take version
                            // 6 and the server's list, while its own closed list is kept.
                            if (localTop.getVersion() >= remoteTop.getVersion()) {
                                MXLog.i("nick", "resort return");
                                TopMessageManager.getInstance().notifyView(false, false, localTop);
                            } else {
                                localTop.setVersion(remoteTop.getVersion());
                                localTop.setConversationId(TopMessageFragment.getConversationId(TopMessageFragment.this));
                                TopMessageInfo.ClosedTopMessageDTO closedTopMessage = localTop.getClosedTopMessage();
                                List<TopMessageInfo.TopMessagesDTO> newList;
                                // Messages the user closed locally stay hidden
                                if (closedTopMessage != null && closedTopMessage.getTop_ids() != null) {
                                    newList = remoteTop.getTopMessages().stream().filter(topMessage -> isNotClosed(closedTopMessage, topMessage)).collect(Collectors.toList());
                                } else {
                                    newList = new ArrayList(remoteTop.getTopMessages());
                                }

                                localTop.setTopMessages(newList);
                                // The cache entry is keyed by the server's conversation id, while
                                // the cached object carries this fragment's id.
                                MXCacheManager.getInstance().cacheTopMessages(localTop, userAccount.getAccount_id(), remoteTop.getConversationId());
                                MXLog.i("nick", "resort call  notifyCellingDataChanged");
                                TopMessageManager.getInstance().notifyView(false, false, localTop);
                            }
                        }
                    }
                });
    }

    /**
     * Static accessors let the anonymous callback and ReorderTouchCallback read private state.
     */
    static int getConversationId(TopMessageFragment fragment) {
        return fragment.conversationId;
    }

    static boolean isDeleteMode(TopMessageFragment fragment) {
        return fragment.deleteMode;
    }


    /**
     * Second step of the load chain in requestCollections, which pulls the pinned messages not yet
     * present.
     */
    private ObservableSource<?> createTopLoader(TopMessageInfo info) throws Exception {
        return TopMessageManager.getInstance().buildPullNotExistObservable(this.getActivity(), info);
    }


    /**
     * Maps a chat message into the collection item shape used by the shared list adapter. The top
     * id fills both topId and id.
     */
    private CollectionObject toCollectionObject(ConversationMessage message, int top_id, int userId) {
        CollectionObject collectionObject = new CollectionObject();
        collectionObject.setFile_id(message.getFile_id());
        collectionObject.setOwa_url(message.getOwa_url());
        collectionObject.setDownload_url(message.getDownload_url());
        collectionObject.setFile_name(message.getName());
        collectionObject.setContent_type(message.getContent_type());
        String createdAt = message.getCreated_at();

        long createdTime;
        // created_at may hold epoch digits or date text. Text falls back to
        // DateUtils2.parseIso8601Plus8, and either way the number is stored as a string.
        try {
            createdTime = Long.parseLong(createdAt);
        } catch (NumberFormatException e) {
            createdTime = DateUtils2.parseIso8601Plus8(createdAt);
        }

        collectionObject.setCreated_at(String.valueOf(createdTime));
        collectionObject.setFile_size(message.getSize());
        collectionObject.setSender_id(message.getSender_id());
        collectionObject.setMessage_id(message.getMessage_id());
        // File-like messages get the type "file" first, but the rules below test the message's own
        // type, not this value.
        if (ChatMessageUtils.isFileMessage(this.getActivity(), message, true, true)) {
            collectionObject.setMessage_type("file");
        } else {
            collectionObject.setMessage_type(message.getMessage_type());
        }

        // Card and emoji messages keep the whole message, so the adapter can render them from it.
        if (TextUtils.equals(message.getMessage_type(), "card_message") || TextUtils.equals(message.getMessage_type(), "emoji_message")) {
            collectionObject.setConversationMessage(message);
        }

        if (TextUtils.equals(message.getMessage_type(), "notice_message")) {
            collectionObject.setMessage_type("text_message");
        }

        collectionObject.setApp_url(message.getApp_url());
        // For share links, the parsed share graph supplies title, thumbnail, URL and an app URL
        // that replaces the one set just above.
        if (TextUtils.equals(message.getMessage_type(), "share_link")) {
            collectionObject.setMessage_type("link");
            message.convertShareGraph();
            ShareLink shareLink = message.getShareLink();
            collectionObject.setTitle(shareLink.getTitle());
            collectionObject.setThumbnail_url(shareLink.getThumbnail());
            collectionObject.setApp_url(shareLink.getAppUrl());
            collectionObject.setUrl(shareLink.getUrl());
        } else {
            // For plugin messages the title is the body re-serialized as JSON, and it stays null
            // if parsing fails. The message itself is kept only when the plugin key resolves to
            // "rich_message".
            if (TextUtils.equals(message.getMessage_type(), "plugin_message")) {
                JSONObject json = null;
                try {
                    json = JSON.parseObject(message.getBody_text());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                collectionObject.setTitle(json != null ? json.toJSONString() : null);
                if (json != null) {
                    String pluginKey = json.getString("key");
                    json.getString("data");
                    MXChatPlugin plugin = MXUIEngine.getInstance().getChatManager().getChatPlugin(pluginKey);
                    if (plugin != null) {
                        if ("rich_message".equals(plugin.getKey())) {
                            collectionObject.setConversationMessage(message);
                        }
                    }
                }
            } else {
                // Every other type shows its body text and thumbnail.
                collectionObject.setTitle(message.getBody_text());
                collectionObject.setThumbnail_url(message.getThumbnail_url());
            }
        }

        collectionObject.setTopUserId(userId);
        collectionObject.setTopId(top_id);
        collectionObject.setId(top_id);
        collectionObject.setDuration(message.getDuration());

        CardMessageBody cardBody;
        // Card messages also keep the raw body and, when the parser returns one, the parsed card
        // body.
        if (TextUtils.equals(message.getMessage_type(), "card_message")) {
            collectionObject.setCardMessageInfo(message.getBody_text());
            cardBody = CardMessageParser.getInstance().parse(JSON.parseObject(message.getBody_text()));
            if (cardBody != null) {
                collectionObject.setCardBody(cardBody);
            }

            collectionObject.setConversationMessage(message);
        }

        return collectionObject;
    }

    /**
     * A null result or an empty pinned list leaves the list untouched, because onCollectionsLoaded
     * is not called. Items keep the server's order.
     */
    private void onTopMessagesLoaded(UserAccount account, boolean isRefresh, Object result) throws Exception {
        if (result != null) {
            TopMessageInfo remoteTop = (TopMessageInfo) result;
            if (remoteTop.getTopMessages() != null && !remoteTop.getTopMessages().isEmpty()) {
                List<TopMessageInfo.TopMessagesDTO> topMessages = remoteTop.getTopMessages();
                List collectionObjects = new ArrayList();
                Iterator<TopMessageInfo.TopMessagesDTO> iterator = topMessages.iterator();

                while (iterator.hasNext()) {
                    TopMessageInfo.TopMessagesDTO topMessage = iterator.next();
                    int messageId = topMessage.getMessageId();
                    int topUserId = topMessage.getUserId();
                    int topId = topMessage.getTop_id();
                    // Each entry is looked up first in the local database by message id and
                    // current identity, then in the remote top-message cache. requireNonNull
                    // throws if the fragment has no activity.
                    ConversationMessage message = ChatDatabase.getInstance((Context) Objects.requireNonNull(this.getActivity())).getLatestMessage(String.valueOf(messageId), account.getCurrentIdentity().getId());
                    if (message == null) {
                        message = MXCacheManager.getInstance().getRemoteTopMessage(account.getAccount_id(), messageId);
                    }

                    collectionObjects.add(this.toCollectionObject(message, topId, topUserId));
                }

                this.onCollectionsLoaded(isRefresh, collectionObjects);
            }

        }
    }

    /**
     * Ignores both flags and always notifies with false, false and the returned info.
     */
    private static void notifyTopMessagesChanged(boolean refreshed, boolean changed, TopMessageInfo info) {
        TopMessageManager.getInstance().notifyView(false, false, info);
    }


    /**
     * Consuming every long click keeps the adapter's default long-click handling from running.
     */
    private static boolean onItemLongClick2(BaseQuickAdapter adapter, View view, int position) {
        return true;
    }

    /**
     * An admin's removal hides the item at once and waits for delete mode to end. Other users see
     * a non-cancelable dialog and remove the item only on OK.
     */
    private void onItemRemoveClick(int position, CollectionObject object) {
        if (this.adminAuthority) {
            this.selectedObjects.add(object);
            this.removeTopItem(object);
        } else {
            Set topIds = new HashSet();
            topIds.add(object.getTopId());
            MXDialog.Builder builder = (MXDialog.Builder) new MXDialog.Builder(this.getContext())
                    .setMessage(this.getContext().getString(R.string.mx_message_remove_for_all))
                    .setNegativeButton(this.getContext().getString(R.string.mx_dialog_cancel), (DialogInterface.OnClickListener) (dialog, which) -> dismissDialog(dialog, which))
                    .setPositiveButton(this.getContext().getString(R.string.mx_dialog_ok), (DialogInterface.OnClickListener) (dialog, which) -> this.confirmRemoveTop(object, topIds, dialog, which));
            builder.create();
            builder.setCancelable(false);
            builder.show();
        }

    }

    /**
     * The item leaves the list locally before the server request for its single top id is sent.
     */
    private void confirmRemoveTop(CollectionObject object, Set topIds, DialogInterface dialog, int which) {
        dialog.dismiss();
        this.removeTopItem(object);
        TopMessageManager.getInstance().requestRemoveTopMessage(this.getActivity(), this.conversationId, topIds, (refreshed, changed, info) -> notifyTopMessagesChanged(refreshed, changed, info));
    }

    @SuppressLint("NotifyDataSetChanged")
    private void syncReorderAndRemoved(TopMessageInfo info) {
        MXLog.i("nick", "syncReorderAndRemoved");
        this.adapter.notifyDataSetChanged();
        if (this.adapter.getData().isEmpty()) {
            MXLog.i("nick", "empty data, notifyCellingDataChanged");
            TopMessageManager.getInstance().notifyView(false, false, info);
        } else {
            this.resortTopMessages();
        }

    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Load errors are swallowed, so the list keeps whatever it showed before.
     */
    private static void ignoreError(Throwable error) throws Exception {
    }


    @SuppressLint("NotifyDataSetChanged")
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        this.adapter.setTopSortable(deleteMode);
        if (deleteMode) {
            this.adapter.notifyDataSetChanged();
        } else {
            TopMessageFragment fragment;
            if (this.selectedObjects.isEmpty()) {
                this.adapter.notifyDataSetChanged();
                this.resortTopMessages();
            } else {
                // The top ids are copied out before the set is cleared, so the request keeps them
                // and a later call does not resend them.
                Set topIds = new HashSet();
                Iterator<CollectionObject> iterator = this.selectedObjects.iterator();

                while (iterator.hasNext()) {
                    CollectionObject selected = iterator.next();
                    topIds.add(selected.getTopId());
                }
                this.selectedObjects.clear();

                if (this.adminAuthority) {
                    fragment = this;
                    TopMessageManager.getInstance().requestRemoveTopMessage(this.getContext(), this.conversationId, topIds, (refreshed, changed, info) -> fragment.handleReorderResult(refreshed, changed, info));
                } else {
                    fragment = this;
                    TopMessageManager.getInstance().requestCloseTop(this.getContext(), topIds, (refreshed, changed, info) -> fragment.handleRemoveResult(refreshed, changed, info));
                }
            }
        }

    }

    @Override
    protected void onListTouched() {
    }



    @Override
    @SuppressLint("CheckResult")
    protected void requestCollections(boolean isRefresh) {
        // Nothing loads without a logged-in user and identity. The chain runs on the io scheduler
        // and delivers on the main thread.
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser != null && currentUser.getCurrentIdentity() != null) {
            TopMessageFragment fragment = this;
            TopMessageManager.getInstance().loadRemoteTopMessages(this.getActivity()).flatMap(info -> createTopLoader(info)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> fragment.onTopMessagesLoaded(currentUser, isRefresh, result), error -> ignoreError(error));
        }

    }

    @Override
    protected void updateSelectionCount(boolean selected, int count) {
    }

    @Override
    protected String getSearchKeyword() {
        return null;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser != null && currentUser.getCurrentIdentity() != null) {
            int identityId = currentUser.getCurrentIdentity().getId();
            // The conversation is read from the local database for the current identity and handed
            // to the adapter.
            this.conversation = ChatDatabase.getInstance(view.getContext()).getConversation(this.conversationId, identityId);
            this.adapter.setConversation(this.conversation);
            this.adapter.setTopHeaderMode(true);
            // Dragging is wired through ItemTouchHelper. Pull-to-refresh and load-more are turned
            // off, since the list loads in one pass.
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ReorderTouchCallback());
            itemTouchHelper.attachToRecyclerView(this.recyclerView);
            this.refreshLayout.setEnableRefresh(false);
            this.refreshLayout.setEnableLoadMore(false);

            this.adapter.setClickListener((position, object) -> onItemRemoveClick(position, object));
            this.adapter.setHasTopActions(this.adminAuthority);
            this.adapter.setTopEditable(this.onlyAdminTopMessage);
            this.adapter.setOnItemLongClickListener(((adapter, itemView, position) -> onItemLongClick2(adapter, itemView, position)));
            this.adapter.setLongPressListener(null);
            // Non-admins get sortable items from the start, while admins get them only when delete
            // mode is entered.
            if (!this.adminAuthority) {
                this.adapter.setTopSortable(true);
            }

        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are read before calling super, so the fields are set before the base view is
        // built. A missing bundle leaves 0 and false.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            this.conversationId = bundle.getInt("conversationId");
            this.adminAuthority = bundle.getBoolean("adminAuthority", false);
            this.onlyAdminTopMessage = bundle.getBoolean("only_admin_top_message", false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The argument keys must match those read in onCreateView.
     */
    public static TopMessageFragment newInstance(int conversationId, boolean adminAuthority, boolean onlyAdminTopMessage) {
        TopMessageFragment fragment = new TopMessageFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("conversationId", conversationId);
        arguments.putBoolean("adminAuthority", adminAuthority);
        arguments.putBoolean("only_admin_top_message", onlyAdminTopMessage);
        fragment.setArguments(arguments);
        return fragment;
    }


    /**
     * Drag handling for reordering. Each move shifts the item in the adapter right away, and the
     * new order reaches the server only through resortTopMessages.
     */
    class ReorderTouchCallback extends ItemTouchHelper.Callback {

        @Override
        public boolean isLongPressDragEnabled() {
            return TopMessageFragment.isDeleteMode(TopMessageFragment.this);
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
            // Clears the grey highlight given to the item when its drag started.
            holder.itemView.setBackgroundResource(R.color.mx_transparent);
            super.clearView(recyclerView, holder);
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
            // Any state other than idle, here a drag, highlights the item.
            if (actionState != 0) {
                holder.itemView.setBackgroundColor(Color.parseColor("#dddddd"));
            }

            super.onSelectedChanged(holder, actionState);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
            CollectionRecyclerviewAdapter adapter = (CollectionRecyclerviewAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.moveItem(source.getAdapterPosition(), target.getAdapterPosition());
            }

            // Returning true tells ItemTouchHelper the move was accepted, so dragging goes on from
            // the new position.
            return true;
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder holder) {
            // Drag up and down only, no swipe
            return makeMovementFlags(3, 0);
        }
    }
}
