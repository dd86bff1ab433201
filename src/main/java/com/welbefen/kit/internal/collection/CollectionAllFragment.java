/*
 * Shows one category of saved collection items in a paged list and lets the user copy, forward,
 * multi-select, delete and play voice items. onCreateView reads the category from the arguments,
 * sets up proximity and power services, wires the list in initViews, loads the first page and
 * registers a delete receiver. requestCollections and onCollectionsLoaded then fill the adapter
 * page by page, using the last item's id as the cursor. The adapter's select mode is the shared
 * state that decides whether a tap opens an item, toggles it or is ignored, and it also controls
 * the bottom forward/delete bar. Deletes go through DeleteConfirmListener and DeleteCallback,
 * which reach back into this fragment through the static accessors, and the host activity must be
 * MXCollectionNewActivity because search text and the selection UI live there.
 */
package com.welbefen.kit.internal.collection;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.collection.adapter.CollectionRecyclerviewAdapter;
import com.welbefen.kit.internal.collection.assist.MXCollectionReceiver;
import com.welbefen.kit.internal.common.bean.CollectionObject;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.EmptyDataPlaceholderView;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.ui.widget.MXDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import unnamed.ChatMessageUtils;
import unnamed.DownloadListener;
import unnamed.DownloadManager;
import unnamed.DownloadTask;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import unnamed.LoadMoreListener;
import unnamed.MessageCollectionApi;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import unnamed.OnSubscribe;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import unnamed.RefreshLayout;
import unnamed.StoragePaths;
import unnamed.CollectionMessageHelper;

public class CollectionAllFragment extends Fragment implements SensorEventListener {
    /**
     * Created in initViews; holds the rows, the select mode and selection, the search keyword and
     * the voice-playing flag, so every later method assumes initViews has already run.
     */
    protected CollectionRecyclerviewAdapter adapter;
    protected SmartRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    private final String TAG = "CollectionAllFragment";
    /**
     * Category read from the "mType" argument in onCreateView; stays empty when no arguments were
     * set, and is mapped to a message type on each load request.
     */
    private String type = "";
    /**
     * Shared with DeleteConfirmListener through getRequester, so loads and deletes use this one
     * instance.
     */
    private final MessageCollectionApi requester = new MessageCollectionApi();
    /**
     * Registered in onCreateView and unregistered in onDestroyView for the collection delete
     * action.
     */
    private MXCollectionReceiver receiver;
    private SensorManager sensorManager;
    private Sensor sensor;
    private PowerManager powerManager;
    /**
     * Proximity screen-off lock; releaseWakeLock sets it to null and acquireWakeLock recreates it
     * on demand, so null means no lock is held.
     */
    private PowerManager.WakeLock wakeLock;
    private EmptyDataPlaceholderView emptyView;
    private View forwardLayout;
    private TextView forwardText;
    private TextView deleteText;
    /**
     * Obtained in onCreateView; downloadVoice dereferences it, so voice downloads need the view to
     * have been created first.
     */
    private DownloadManager downloadManager = null;


    /**
     * The category is stored in the arguments Bundle under "mType" so it survives fragment
     * re-creation; onCreateView reads it back.
     */
    public static CollectionAllFragment newInstance(String mType) {
        CollectionAllFragment fragment = new CollectionAllFragment();
        Bundle resultIntent = new Bundle();
        resultIntent.putString("mType", mType);
        fragment.setArguments(resultIntent);
        return fragment;
    }

    // Accessors used by the delete confirmation classes.
    static MessageCollectionApi getRequester(CollectionAllFragment fragment) {
        return fragment.requester;
    }

    /**
     * Lets DeleteConfirmListener turn the chosen items into the comma-separated id string that the
     * delete request takes.
     */
    static String buildIdListFor(CollectionAllFragment fragment, List<CollectionObject> collections) {
        return fragment.buildIdList(collections);
    }

    /**
     * Called by DeleteCallback after a successful delete to leave select mode and reset the count
     * shown in the activity.
     */
    static void resetSelection(CollectionAllFragment fragment) {
        fragment.clearSelection();
    }

    /**
     * Called by DeleteCallback so the placeholder appears when a delete leaves the list empty.
     */
    static void refreshEmptyView(CollectionAllFragment fragment) {
        fragment.updateEmptyView();
    }

    /**
     * Receives play requests posted by the adapter. A message with what 1 carries the row position
     * as a decimal string in obj, so "3" plays the item at index 3. A non-numeric string makes
     * parseInt throw NumberFormatException, and other what values are ignored.
     */
    class ItemMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String data = (String) msg.obj;
                    int position = Integer.parseInt(data);
                    CollectionObject object = adapter.getItem(position);
                    playVoiceMessage(object);
                    break;
            }
        }
    }

    /**
     * Joins the ids with commas and no trailing comma: ids 7, 12 and 30 give "7,12,30", a single
     * item gives just its id, and an empty list gives an empty string.
     */
    private String buildIdList(List<CollectionObject> collections) {
        StringBuilder idList = new StringBuilder();
        for (int i = 0; i < collections.size(); i++) {
            CollectionObject collection = collections.get(i);
            if (i == collections.size() - 1) {
                idList.append(collection.getId());
            } else {
                idList.append(collection.getId()).append(",");
            }
        }
        return idList.toString();
    }

    /**
     * Recreates the lock when releaseWakeLock has cleared it; the lock turns the screen off while
     * something is near the proximity sensor.
     */
    private void acquireWakeLock() {
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
        }
        wakeLock.acquire();
    }

    /**
     * Long-press hook from the adapter; it does nothing in select mode so the menu cannot open
     * over a multi-selection.
     */
    private void onItemTapped(int index) {
        if (adapter.isSelectMode()) {
            return;
        }
        CollectionObject object = adapter.getItem(index);
        showItemMenu(index, object);
    }

    /**
     * Builds the menu labels in order: copy only for text_message items, then forward depending on
     * ChatMessageUtils.canForwardMessage, then multi-select and delete, which are always added.
     * The chosen label is passed on rather than its index, because the list length varies per
     * item.
     */
    private void showItemMenu(final int index, CollectionObject object) {
        final ConversationMessage message = CollectionMessageHelper.getInstance()
                .convertToMessage(object);
        List<String> choiceList = new ArrayList<>();
        if (!TextUtils.isEmpty(object.getMessage_type())) {
            if ("text_message".equals(object.getMessage_type())) {
                choiceList.add(getString(R.string.mx_ask_copy_conversation_message));
            }
        }
        if (!ChatMessageUtils.canForwardMessage(getContext(), message)) {
            choiceList.add(getString(R.string.mx_ask_forward_conversation_message));
        }
        choiceList.add(getString(R.string.mx_ask_multiple_choice_conversation_message));
        choiceList.add(getString(R.string.mx_ask_delete_conversation_message));
        final String[] choices = choiceList.toArray(new String[choiceList.size()]);
        MXDialog.Builder builder = new MXDialog.Builder(getContext());
        // The click index points into choices, the same array the dialog shows.
        builder.setItems(choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                handleMenuChoice(index, choices[i], object);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        }).setCancelable(true).show();
    }

    /**
     * Dispatches on the localized label text, so the four menu strings must stay distinct for each
     * branch to be reachable.
     */
    private void handleMenuChoice(int index, String item, CollectionObject object) {
        if (TextUtils.equals(item, getString(R.string.mx_ask_copy_conversation_message))) { //复制
            String content = object.getTitle();
            ClipboardManager cm = (ClipboardManager) getContext()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(content);
            WBSysUtils.toast(getContext(), getString(R.string.mx_collection_copy_success),
                    Toast.LENGTH_SHORT);

        } else if (TextUtils.equals(item,
                getString(R.string.mx_ask_forward_conversation_message))) {  //转发
            // Converts the item again and repeats the check made in showItemMenu; a single
            // forwarded message goes on with isItem false.
            ConversationMessage message = CollectionMessageHelper.getInstance()
                    .convertToMessage(object);
            if (ChatMessageUtils.canForwardMessage(getContext(), message)) {
                WBSysUtils.shortToast(getContext(), "该消息不支持转发");
            } else {
                List<ConversationMessage> forwardMessages = new ArrayList<>();
                forwardMessages.add(message);
                forwardMessages(forwardMessages, false);
            }
        } else if (TextUtils.equals(item,
                getString(R.string.mx_ask_multiple_choice_conversation_message))) {  //多选
            // Toggles the tapped row before select mode is switched on, then refreshes the bar
            // icons and pushes the selection size to the activity.
            adapter.toggleSelection(index);
            updateActionButtons();
            forwardLayout.setVisibility(View.VISIBLE);
            adapter.setSelectMode(true);
            adapter.notifyDataSetChanged();
            updateSelectionCount(true, adapter.getSelectedItems().size());
        } else if (TextUtils.equals(item, getString(R.string.mx_ask_delete_conversation_message))
        ) {    //删除
            // Single-item delete keeps the row index so DeleteCallback can remove that row
            // directly.
            List<CollectionObject> deleteItems = new ArrayList<>();
            deleteItems.add(object);
            confirmDelete(index, deleteItems);
        }
    }

    /**
     * Removes the row whose index arrives in extra_position. A missing extra gives -1 and, like
     * any index outside 0 to itemCount-1, is ignored. Example: with 5 rows, position 4 is removed
     * and position 5 is dropped.
     */
    private void onDeleteBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case "com.welbefen.action.collection.delete":
                int position = intent.getIntExtra("extra_position", -1);
                if (position > -1 && position < adapter.getItemCount()) {
                    adapter.remove(position);
                    updateEmptyView();
                }
                break;
        }
    }

    /**
     * Works as a toggle: a tap while audio is playing stops it instead of starting another item.
     * Returns at once when AudioMediaManager reports the audio as occupied.
     */
    private void playVoiceMessage(CollectionObject object) {
        if (AudioMediaManager.getInstance().checkOccupyAudio(getContext())) {
            return;
        }
        if (AudioMediaManager.getInstance().isPlaying()) {
            AudioMediaManager.getInstance().stopAudio();
            adapter.setVoicePlaying(false);
            adapter.notifyDataSetChanged();
            return;
        }
        // Voice files are cached as <file_id>.amr under the audio path; downloadVoice writes the
        // same name.
        File audioFile = new File(
                StoragePaths.getAudioPath() + File.separator + object.getFile_id() + ".amr");

        if (audioFile.exists()) {
            AudioMediaManager.getInstance()
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            AudioMediaManager.getInstance()
                                    .stopBackgroundAudioFocus(getContext(),
                                            false);
                            adapter.setVoicePlaying(false);
                            adapter.stopBackgroundPlay();
                            adapter.notifyDataSetChanged();
                        }
                    });
            AudioMediaManager.getInstance().setAudioFile(audioFile);
            adapter.setVoicePlaying(true);
            AudioMediaManager.getInstance().stopBackgroundAudioFocus(getContext(), true);
            // Starts at position 0 on the music stream; onSensorChanged may later restart it at
            // the current position on another stream.
            AudioMediaManager.getInstance()
                    .playAudio(AudioManager.STREAM_MUSIC, 0);
        } else {
            // When the file is missing it is downloaded first, and the download listener calls
            // this method again, which then finds the file.
            downloadVoice(object);
        }
        // Redraws the rows in both the play branch and the download branch.
        adapter.notifyDataSetChanged();
    }

    /**
     * isItem is false for a single forward from the menu and true for the bar's multi-forward, and
     * is passed on as item_by_item. When filterSendableMessages returns an empty list,
     * ConversationSelecterActivity opens directly with all messages; otherwise a non-cancelable
     * dialog asks first.
     */
    private void forwardMessages(final List<ConversationMessage> messages, final boolean isItem) {
        final List<ConversationMessage> sendableMessages = ChatMessageUtils.filterSendableMessages(getContext(), messages);
        if (!sendableMessages.isEmpty()) {
            WBSysUtils.showSystemDialog(getContext(), getString(R.string.mx_conversation_topic_message_forword_dialog_title), getString(R.string.mx_conversation_topic_message_forword_dialog_content),
                    getString(R.string.mx_conversation_topic_message_forword_dialog_confirm), getString(R.string.mx_conversation_topic_message_forword_dialog_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // If the filter returned every message, confirming only clears the
                            // selection; otherwise the returned messages are removed from the list
                            // before the rest go to the selecter.
                            if (messages.size() == sendableMessages.size()) {
                                clearSelection();
                            } else {
                                messages.removeAll(sendableMessages);
                                Intent forwardIntent = new Intent(getContext(), ConversationSelecterActivity.class);
                                Bundle bundle = new Bundle();
                                // The list is cast to Serializable, so the List implementation
                                // passed in must be serializable or the cast throws
                                // ClassCastException.
                                bundle.putSerializable("forward_messages", (Serializable) messages);
                                forwardIntent.putExtras(bundle);
                                forwardIntent.putExtra("app2app_data_type", 5);
                                forwardIntent.putExtra("item_by_item", isItem);
                                startActivity(forwardIntent);
                            }

                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            clearSelection();
                        }
                    }, false);
        } else {
            Intent forwardIntent = new Intent(getContext(), ConversationSelecterActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("forward_messages", (Serializable) messages);
            forwardIntent.putExtras(bundle);
            forwardIntent.putExtra("app2app_data_type", 5);
            forwardIntent.putExtra("item_by_item", isItem);
            startActivity(forwardIntent);
        }
    }

    /**
     * Leaves select mode and tells the activity the count is 0; used after forwards, deletes and a
     * finished send.
     */
    private void clearSelection() {
        setEditMode(false);
        updateSelectionCount(false, 0);
    }

    /**
     * position is the row index for a single delete from the menu and -1 for the bar's delete of
     * the selection; DeleteConfirmListener carries both on to the request and to DeleteCallback.
     */
    protected void confirmDelete(int position, List<CollectionObject> items) {
        MXDialog.Builder builder = new MXDialog.Builder(getContext());
        builder.setMessage(R.string.mx_collections_ask_delete);
        builder.setPositiveButton(R.string.mx_ok, new DeleteConfirmListener(this, items, position));
        builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void downloadVoice(CollectionObject object) {
        // Saved as <file_id>.amr, the name playVoiceMessage looks up.
        downloadManager.downloadWithListener(object.getDownload_url(),
                object.getFile_id() + ".amr",
                StoragePaths.getAudioPath() + File.separator, true,
                new DownloadListener.NoOpDownloadListener() {
                    @Override
                    public void finishDownload(DownloadTask task) {
                        // Sets the file on the player before re-entering playVoiceMessage, which
                        // now finds the file present and plays it.
                        AudioMediaManager
                                .getInstance()
                                .setAudioFile(
                                        new File(StoragePaths.getAudioPath() + File.separator
                                                + object.getFile_id() + ".amr"));
                        playVoiceMessage(object);
                    }
                });
    }

    /**
     * Uses the adapter count after removals, and showEmptyPlaceholder picks text to match the
     * current search state.
     */
    private void updateEmptyView() {
        if (adapter.getItemCount() < 1) {
            showEmptyPlaceholder();
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Must run before any load or selection method, because it creates the adapter and looks up
     * the views they use.
     */
    protected void initViews(View view) {

        emptyView = view.findViewById(R.id.nodata);
        refreshLayout = view.findViewById(R.id.mSmartRefresh);
        recyclerView = view.findViewById(R.id.mRecyclerView);
        forwardLayout = view.findViewById(R.id.llForward);
        forwardText = view.findViewById(R.id.tvForward);
        deleteText = view.findViewById(R.id.tvDelete);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CollectionRecyclerviewAdapter(getContext(), new ArrayList<CollectionObject>());
        recyclerView.setAdapter(adapter);
        adapter.setVoiceHandler(new ItemMessageHandler());
        // Returning false lets the RecyclerView still scroll; the touch only clears search focus
        // in the activity.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onListTouched();
                return false;
            }
        });
        // In select mode a tap toggles the row and updates the bar and the count. Otherwise the
        // helper opens the item with the adapter's voice engine and header mode.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view,
                                    int position) {
                if (CollectionAllFragment.this.adapter.isSelectMode()) {
                    CollectionAllFragment.this.adapter.toggleSelection(position);
                    updateActionButtons();
                    updateSelectionCount(true, CollectionAllFragment.this.adapter.getSelectedItems().size());
                    return;
                }
                CollectionObject object = CollectionAllFragment.this.adapter.getItem(position);
                CollectionMessageHelper.getInstance().openCollectionItem(getContext(), position, object, CollectionAllFragment.this.adapter.getVoiceEngine(), CollectionAllFragment.this.adapter.isTopHeaderMode());
            }
        });

        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter,
                                         @NonNull View view, int position) {
                view.getId();
            }
        });
        // The long press is consumed (returns true) in both branches so no click follows; in
        // select mode it does nothing else.
        adapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(@NonNull BaseQuickAdapter adapter,
                                           @NonNull View view, int position) {
                if (CollectionAllFragment.this.adapter.isSelectMode()) {
                    return true;
                }
                CollectionObject object = CollectionAllFragment.this.adapter.getItem(position);
                showItemMenu(position, object);
                return true;
            }
        });
        // The adapter's own long-press hook goes to onItemTapped, which also ignores select mode
        // and shows the same menu.
        adapter.setLongPressListener(this::onItemTapped);
        // Paging is driven by the refresh layout callbacks below, not by the adapter's load-more
        // module.
        adapter.getLoadMoreModule().setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnSubscribe() {
            @Override
            public void subscribe(@NonNull RefreshLayout refreshlayout) {
                requestCollections(false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                requestCollections(true);
            }
        });
        refreshLayout.setEnableLoadMore(true);
        // The bar buttons ignore taps while nothing is selected; updateActionButtons greys them
        // out in that state.
        forwardText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter.getSelectedItems().isEmpty()) return;
                List<ConversationMessage> messageList = CollectionMessageHelper.getInstance().convertToMessages(adapter.getSelectedItems());
                forwardMessages(messageList, true);
            }
        });
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter.getSelectedItems().isEmpty()) return;
                confirmDelete(-1, adapter.getSelectedItems());
            }
        });
    }


    /**
     * Uses the last row's id as the load-more cursor: rows with ids 40, 35 and 31 send 31, while a
     * refresh or an empty list sends -1. The search text is stored on the adapter before the
     * request, and a failure only stops the refresh and load-more indicators.
     */
    protected void requestCollections(final boolean isLoadMore) {
        int lastId = -1;
        if (isLoadMore && adapter.getItemCount() > 0) {
            lastId = adapter.getItem(adapter.getItemCount() - 1).getId();
        }
        // Returns without a request when detached, because the search text comes from the host
        // activity.
        if (getActivity() == null) return;
        String searchWord = getSearchKeyword();
        adapter.setKeyword(searchWord);
        requester.loadCollections(searchWord, CollectionMessageHelper.getInstance().toMessageType(getContext(), type),
                lastId, new WBViewCallBack(getContext()) {

                    @Override
                    public void failure(MXError error) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void success(Object result) {

                        onCollectionsLoaded(isLoadMore, result);
                    }

                });
    }

    /**
     * Throws NullPointerException when detached and ClassCastException under any other host,
     * through requireNonNull and the cast.
     */
    protected void updateSelectionCount(boolean isSelectMode, int count) {
        MXCollectionNewActivity mContext = (MXCollectionNewActivity) getActivity();
        Objects.requireNonNull(mContext);
        mContext.updateSelectionUi(isSelectMode, count);
    }

    /**
     * Treats a page shorter than 10 as the last one. On refresh, a non-empty page replaces the
     * data, and 7 items would also end load-more; an empty page clears the list and shows the
     * placeholder. On load-more, 10 items are appended and paging continues, fewer end it, and
     * none ends it with no change.
     */
    protected void onCollectionsLoaded(boolean isLoadMore, Object result) {
        if (result == null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            return;
        }
        // The callback result is cast unchecked to a List of CollectionObject.
        List<CollectionObject> temp = (List<CollectionObject>) result;
        // Hidden first, so only the empty refresh branch shows it again.
        emptyView.setVisibility(View.GONE);
        if (!isLoadMore) {
            refreshLayout.finishRefresh();
            if (!temp.isEmpty()) {
                adapter.setNewData(temp);
                if (temp.size() < 10) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            } else {
                showEmptyPlaceholder();
                emptyView.setVisibility(View.VISIBLE);
                adapter.setNewData(new ArrayList<CollectionObject>());
            }
        } else {
            if (!temp.isEmpty()) {
                adapter.addData(temp);
                if (temp.size() < 10) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishLoadMore();
                }
            } else {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        }
    }

    /**
     * Shows the bottom forward/delete bar only while in select mode and redraws every row for the
     * new mode.
     */
    public void setEditMode(boolean isEditMode) {
        adapter.setSelectMode(isEditMode);
        adapter.notifyDataSetChanged();
        forwardLayout.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: services and the download manager are set up before initViews and the
        // first load, and the receiver is registered last, so delete broadcasts arrive only once
        // the adapter exists.
        View view = inflater.inflate(R.layout.mx_fragment_collection_main, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getString("mType");
        }
        downloadManager = DownloadManager.getInstance(getContext());
        sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        // Created up front; releaseWakeLock clears it and acquireWakeLock recreates it.
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
        initViews(view);
        requestCollections(false);
        receiver = new MXCollectionReceiver((context, intent) -> onDeleteBroadcast(context, intent));
        MXCollectionReceiver.register(getContext(), receiver, "com.welbefen.action.collection.delete");
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregister failures are caught and printed so tearing down the view does not crash.
        try {
            MXCollectionReceiver.unregister(getContext(), receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // Stops proximity updates and drops the wake lock while paused, and stops any playback
        // with the rows reset to not playing.
        super.onPause();
        sensorManager.unregisterListener(this);
        releaseWakeLock();
        if (AudioMediaManager.getInstance().isPlaying()) {
            AudioMediaManager.getInstance().stopAudio();
            adapter.setVoicePlaying(false);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        // Resumes proximity events. If a send finished while away and select mode is still on, the
        // selection is cleared and the stored flag reset, so this happens only once.
        super.onResume();
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        if (adapter.isSelectMode() && CollectionMessageHelper.getInstance().isMsgSendEnd(getContext())) {
            clearSelection();
            CollectionMessageHelper.getInstance().saveMsgSendEnd(getContext(), false);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Only the first value, the proximity distance, is used. While audio plays, any nonzero
        // reading switches to the music stream and releases the lock. A zero reading, meaning
        // something is close, moves playback to the voice call stream at the current position and
        // takes the wake lock. With no audio playing, only a maximum-range reading resets voice
        // mode and the lock.
        float value = sensorEvent.values[0];
        if (AudioMediaManager.getInstance().isPlaying()) {
            if (value != 0 || value == sensor.getMaximumRange()) {
                AudioMediaManager.getInstance().setBackgroundPlayFlag(false);
                AudioMediaManager.getInstance().stopBackgroundAudioFocus(getContext(), true);
                AudioMediaManager.getInstance()
                        .playAudio(AudioManager.STREAM_MUSIC,
                                AudioMediaManager.getInstance().getCurrentAudioPosition());
                AudioMediaManager.getInstance().setPlayVoiceMode(getContext(), false);
                releaseWakeLock();
            } else {
                AudioMediaManager.getInstance().setBackgroundPlayFlag(true);
                AudioMediaManager.getInstance().stopBackgroundAudioFocus(getContext(), true);
                AudioMediaManager.getInstance().playAudio(AudioManager.STREAM_VOICE_CALL,
                        AudioMediaManager.getInstance().getCurrentAudioPosition());
                AudioMediaManager.getInstance().setPlayVoiceMode(getContext(), true);
                acquireWakeLock();
            }
        } else {
            if (value == sensor.getMaximumRange()) {
                AudioMediaManager.getInstance().setPlayVoiceMode(getContext(), false);
                releaseWakeLock();
            }
        }

    }

    private void releaseWakeLock() {
        if (wakeLock != null) {
            // Turning reference counting off first makes one release free the lock however many
            // times acquire ran; null then marks it as not held.
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
            wakeLock = null;
        }
    }

    private void showEmptyPlaceholder() {
        // Picks the search-result placeholder when the activity has search text and the plain
        // no-data one otherwise; skipped when detached.
        if (((MXCollectionNewActivity) getActivity()) == null) return;
        if (!TextUtils.isEmpty(((MXCollectionNewActivity) getActivity()).getSearchText())) {
            emptyView.setPlaceholderIcon(R.drawable.mx_empty_search_default);
            emptyView.setPlaceholderText(getString(R.string.mx_no_result));
        } else {
            emptyView.setPlaceholderIcon(R.drawable.mx_empty_data);
            emptyView.setPlaceholderText(getString(R.string.mx_no_data));
        }
    }

    protected String getSearchKeyword() {
        // Needs an attached MXCollectionNewActivity host, just as updateSelectionCount does.
        MXCollectionNewActivity mContext = (MXCollectionNewActivity) getActivity();
        Objects.requireNonNull(mContext);
        return mContext.getSearchText();
    }

    protected void onListTouched() {
        // Runs on every list touch to take focus off the activity's search field.
        MXCollectionNewActivity mContext = (MXCollectionNewActivity) getActivity();
        Objects.requireNonNull(mContext);
        mContext.setSearchFocused(false);
    }

    public void updateActionButtons() {
        // Greys the text and switches both icons to their disabled drawables when nothing is
        // selected. Bounds are set on each drawable because setCompoundDrawables draws them with
        // the bounds they already have.
        int enableColor = getContext().getResources().getColor(R.color.mx_text_common_dark);
        if (adapter.getSelectedItems().isEmpty()) {
            enableColor = getContext().getResources().getColor(R.color.gray_114);
            Drawable drawable = getResources().getDrawable(R.drawable.icon_collection_delete_disable);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            deleteText.setCompoundDrawables(null, drawable, null, null);
            Drawable forwardDrawable = getResources().getDrawable(R.drawable.icon_collection_forward_disable);
            forwardDrawable.setBounds(0, 0, forwardDrawable.getIntrinsicWidth(), forwardDrawable.getIntrinsicHeight());
            forwardText.setCompoundDrawables(null, forwardDrawable, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_collection_delete);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            deleteText.setCompoundDrawables(null, drawable, null, null);
            Drawable forwardDrawable = getResources().getDrawable(R.drawable.icon_collection_forward);
            forwardDrawable.setBounds(0, 0, forwardDrawable.getIntrinsicWidth(), forwardDrawable.getIntrinsicHeight());
            forwardText.setCompoundDrawables(null, forwardDrawable, null, null);
        }
        deleteText.setTextColor(enableColor);
        forwardText.setTextColor(enableColor);
    }
}
