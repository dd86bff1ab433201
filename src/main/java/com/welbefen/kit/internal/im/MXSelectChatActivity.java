/*
 * Shows the current user's local chat conversations, filtered by the requested kinds, and lets a
 * caller pick one or, in multi mode, several. onCreate reads the intent extras, builds the
 * conversation list and the avatar bar, then starts loadConversations, which reads the database on
 * an IO thread and hands the results to onConversationsLoaded on the main thread. All picks live
 * in the static selectedConversations list, which item clicks, the avatar bar's handler and
 * updateSelectionView read and change. In single mode the clicked conversation is returned at
 * once; in multi mode the result carries no conversations, so callers read that static list.
 */
package com.welbefen.kit.internal.im;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.contact.adapter.SelectChatAdapter;
import com.welbefen.kit.internal.im.adapter.MXSelectChatAdapter;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.utils.logutils.MXLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

import unnamed.ChatDatabase;
import unnamed.ChatMessageUtils;
import unnamed.StringUtils2;
import unnamed.ThrowingFunction;
import unnamed.Schedulers;

/**
 * 选择人员或群组的页面，主要在插件中供其它页面调用
 **/
public class MXSelectChatActivity extends BaseActivity {
    // 选择类型：群聊
    public static final String SELECT_TYPE_GROUP = "2";
    // 选择类型：单聊
    public static final String SELECT_TYPE_SINGLE = "1";
    // 选择类型：公众号
    public static final String SELECT_TYPE_OCU = "0";
    /**
     * Request code for the search screen; onActivityResult forwards a result only when it carries
     * this code and RESULT_OK.
     */
    public static final int REQUEST_CODE_SEARCH = 100;
    /**
     * Static, so it outlives this activity and the caller can read the picks after finish;
     * onCreate clears it, and the avatar adapter is given this very list, so adding or removing
     * here changes what the bar shows.
     */
    public static List<Conversation> selectedConversations = new ArrayList<>();
    private TextView titleView = null;
    private ImageButton leftButton = null;
    private ImageButton searchButton = null;
    /**
     * Data list of chatAdapter; click positions index into it, and onConversationsLoaded replaces
     * its contents in place so the adapter keeps the same list object.
     */
    private List<Conversation> conversations = new ArrayList<>();
    private RecyclerView chatList;
    private boolean multi = false;
    private MXSelectChatAdapter chatAdapter;
    /**
     * Decimal strings of the SELECT_TYPE_* codes parsed from the select_type JSON array; when
     * empty, only group chats are listed.
     */
    private List<String> selectTypes = new ArrayList<>();
    /**
     * User ids chosen before this screen opened; when canRemoveSelected is false, clicks on the
     * single chat with such a user are ignored, and the chat adapter gets them as disabled ids.
     */
    private List<String> selectedUserIds = new ArrayList<>();
    private Button finishButton;
    private LinearLayout selectLayout;
    /**
     * When true, the preselected ids are loaded as full conversations into the selection and can
     * be toggled off; when false they stay locked and are not loaded.
     */
    private boolean canRemoveSelected;
    private RecyclerView avatarList;
    private SelectChatAdapter avatarAdapter;
    /**
     * Group conversation ids chosen before this screen opened; locked in the same way as
     * selectedUserIds when canRemoveSelected is false.
     */
    private List<String> selectedConversationIds = new ArrayList<>();
    private ActivityHandler handler;
    /**
     * Filled on the IO thread inside loadConversations and copied into the main-thread lists only
     * in onConversationsLoaded, so the adapters never see a list that is still being built.
     */
    private final List<Conversation> loadedConversations = new ArrayList<>();
    private final List<Conversation> loadedSelectedConversations = new ArrayList<>();


    /**
     * 在已选择的会话中查找
     *
     * @param type           202 按单聊对方的用户 id 查找，404 按会话 id 查找
     * @param conversationId 会话 id 或用户 id
     * @param currentUserId  当前用户 id
     */
    public static Conversation findConversation(int type, int conversationId, int currentUserId) {
        // Nothing is selected, so no lookup is needed.
        if (selectedConversations.isEmpty()) {
            return null;
        }
        Conversation match = null;
        for (Conversation conversation : selectedConversations) {
            if (conversation == null) {
                continue;
            }
            int id = conversation.getConversation_id();
            // Type 202 matches a one-to-one chat by the other party's user id: with currentUserId
            // 5 and a chat whose interlocutor ids hold 5 and 8, passing 8 finds it; group chats
            // are skipped.
            if (type == 202) {
                if (!conversation.isMultiUser()) {
                    String otherUserId = ChatMessageUtils.getOtherUserId(conversation.getInterlocutor_user_ids(), currentUserId);
                    if (TextUtils.equals(otherUserId, String.valueOf(conversationId))) {
                        match = conversation;
                        break;
                    }
                }
            } else if (type == 404) {
                // Type 404 compares conversation ids directly; any other type never matches, so
                // the method returns null.
                if (id == conversationId) {
                    match = conversation;
                    break;
                }
            }

        }
        return match;
    }

    /**
     * Launched with startActivity, so the result set later is not delivered back, and the
     * selected-id and can_remove_selected extras are absent, which leaves those lists empty and
     * canRemoveSelected false.
     */
    public static void start(Activity activity, boolean multi, String callBackId, String type) {
        Intent intent = new Intent(activity, MXSelectChatActivity.class);
        intent.putExtra("multi", multi);
        intent.putExtra("select_type", type);
        intent.putExtra("call_back_id", callBackId);
        activity.startActivity(intent);
    }

    private void handleItemClick(BaseQuickAdapter adapter, View view, int position) {
        MXCacheManager cacheManager = MXCacheManager.getInstance();
        UserAccount userAccount = cacheManager.getCurrentUser();
        // Without a current identity the other party of a single chat can't be worked out, so the
        // click is ignored.
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return;
        }
        int currentUserId = userAccount.getCurrentIdentity().getId();
        // The adapter's position indexes conversations, the list the adapter was built on.
        Conversation conversation = conversations.get(position);
        if (multi) {
            //不允许选已选择过的对象，禁用点击事件；
            if (conversation.isMultiUser()) {
                //群聊
                if (!canRemoveSelected) {
                    // A preselected group is locked unless canRemoveSelected is set; the click is
                    // dropped before the toggle.
                    if (selectedConversationIds.contains(String.valueOf(conversation.getConversation_id()))) {
                        return;
                    }
                }
            } else {
                //单聊
                String interlocutorUserIds = conversation.getInterlocutor_user_ids();
                // One-to-one chats are locked by the other user's id rather than the conversation
                // id, because preselected single chats are passed as user ids.
                String otherUserId = ChatMessageUtils.getOtherUserId(interlocutorUserIds, currentUserId);
                if (!canRemoveSelected) {
                    if (selectedUserIds.contains(otherUserId)) {
                        return;
                    }
                }
            }


            // Toggle by conversation id: clicking conversation 42 once adds it, clicking it again
            // finds it through type 404 and removes it; the bar and list are then refreshed.
            Conversation cacheConversation = findConversation(404, conversation.getConversation_id(), currentUserId);
            if (cacheConversation != null) {
                selectedConversations.remove(cacheConversation);
            } else {
                selectedConversations.add(conversation);
            }
            updateSelectionView();
        } else {
            // Single mode returns the clicked conversation right away, together with the caller's
            // callback id.
            Intent data = new Intent();
            data.putExtra("select_conversation", conversation);
            data.putExtra("multi", multi);
            data.putExtra("call_back_id", getIntent().getStringExtra("call_back_id"));
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }


    /**
     * Called only from the filtering loop on the IO thread; it fills the staging list, not the
     * adapter's list.
     */
    private void addConversation(Conversation conversation) {
        loadedConversations.add(conversation);
    }

    /**
     * Hands the search screen the raw JSON strings from the intent, so it sees the same types and
     * preselected ids; its result arrives in onActivityResult with REQUEST_CODE_SEARCH.
     */
    private void openSearch(String selectType, String userIds, String conversationIdsStr, View view) {
        MXSelectChatSearchActivity.start(this, multi, selectType, userIds, conversationIdsStr, canRemoveSelected, REQUEST_CODE_SEARCH);
    }

    /**
     * 从插件中调用一个界面
     *
     * @param selectType              : 参考 SELECT_TYPE_* 常量
     * @param selectedUserIds:已选择中哪些人员不能被修改；
     * @param selectedConversationIds ： 已选择中哪些群聊不能被修改；
     */
    public static void startFromPlugin(CordovaPlugin fromPlugin, Activity from, CordovaInterface cordova, boolean multi, String callBackId, String selectType, String selectedUserIds, String selectedConversationIds, boolean canRemoveSelected, int requestCode) {
        // Extras use the same keys onCreate reads; Cordova's startActivityForResult routes the
        // result to fromPlugin with requestCode.
        Intent intent = new Intent(from, MXSelectChatActivity.class);
        intent.putExtra("multi", multi);
        intent.putExtra("select_type", selectType);
        intent.putExtra("can_remove_selected", canRemoveSelected);
        intent.putExtra("selected_user_ids", selectedUserIds);
        intent.putExtra("selected_conversation_ids", selectedConversationIds);
        intent.putExtra("call_back_id", callBackId);
        cordova.startActivityForResult(fromPlugin, intent, requestCode);
    }


    private void scrollToLatestAvatar() {
        try {
            // The position passed equals the selection count, one past the last index; any
            // exception here is only logged so a failed scroll doesn't end the screen.
            avatarList.smoothScrollToPosition(selectedConversations.size());
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }

    }

    /**
     * 加载会话
     */
    private void loadConversations() {

        // The activity is passed in as the Context for the database and cache calls, which all run
        // inside map on the IO thread; the returned string is always empty and the real output is
        // left in the two staging lists.
        Observable.just(this)
                .map(new ThrowingFunction<Context, String>() {
                    @Override
                    public String apply(Context applicationContext) throws Exception {
                        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
                        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
                            // Without an identity both staging lists stay as they are, so
                            // onConversationsLoaded applies whatever they already hold.
                            return "";
                        }
                        int currentUserId = userAccount.getCurrentIdentity().getId();
                        //如果已选择的成员可以被移除，那么需要加载其完整的会话信息；
                        if (canRemoveSelected) {
                            // Builds conversations for every preselected id so they appear in the
                            // avatar bar and can be removed; ids not found locally are gathered
                            // for one remote request each.
                            List<Conversation> selectedConversationList = new ArrayList<>();
                            List<String> reqRemoteConversationIds = new ArrayList<>();
                            //请求的是会话
                            for (String selectConversationId : selectedConversationIds) {
                                // Group ids are looked up in the local database first; misses go
                                // to reqRemoteConversationIds.
                                Conversation conversation = ChatDatabase.getInstance(applicationContext).queryConversation(selectConversationId, String.valueOf(currentUserId));
                                if (conversation != null) {
                                    selectedConversationList.add(conversation);
                                } else {
                                    reqRemoteConversationIds.add(selectConversationId);
                                }
                            }

                            //从数据库中获取单聊的会话信息
                            List<String> reqRemoteUserIds = new ArrayList<>();
                            for (String selectedUserId : selectedUserIds) {
                                // User ids are parsed as integers; a non-numeric id throws, which
                                // ends the stream in the error handler with only a log, so neither
                                // list is updated.
                                Conversation graphConversation = ChatDatabase.getInstance(applicationContext).queryConversationByGraph(Integer.parseInt(selectedUserId), currentUserId, null, false);
                                if (graphConversation != null) {
                                    selectedConversationList.add(graphConversation);
                                } else {
                                    //如果数据库中无此会话，则自己创建；
                                    CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(applicationContext, selectedUserId);
                                    if (cachePerson != null) {
                                        // No stored chat with this user, so a draft conversation
                                        // is built from the cached person; its id is the object's
                                        // hash code, which lets the type 404 toggle in
                                        // handleItemClick find it, while the avatar handler
                                        // matches drafts by user id instead.
                                        Conversation conversation = new Conversation();
                                        conversation.setDraft("true");
                                        conversation.setConversation_id(conversation.hashCode());
                                        conversation.setAvatar_url(cachePerson.getAvatar_url());
                                        conversation.setConversation_name(cachePerson.getName());
                                        conversation.setCurrent_user_id(currentUserId);
                                        conversation.setInterlocutor_user_ids(String.valueOf(cachePerson.getPersonID()));
                                        selectedConversationList.add(conversation);
                                    } else {
                                        reqRemoteUserIds.add(selectedUserId);
                                    }
                                }
                            }


                            //请求本地所有没有的会话信息
                            selectedConversationList.addAll(ChatController.getInstance().requestConversationList(applicationContext, StringUtils2.joinWithComma(reqRemoteConversationIds)));
                            //请求需要拉取的用户信息
                            ChatController.getInstance().requestUserInfo(applicationContext, StringUtils2.joinWithComma(reqRemoteUserIds));

                            for (String remoteId : reqRemoteUserIds) {
                                CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(applicationContext, remoteId);
                                if (cachePerson == null) {
                                    continue;
                                }
                                Conversation conversation = new Conversation();
                                conversation.setDraft("true");
                                conversation.setConversation_id(conversation.hashCode());
                                conversation.setAvatar_url(cachePerson.getAvatar_url());
                                conversation.setConversation_name(cachePerson.getName());
                                conversation.setCurrent_user_id(currentUserId);
                                conversation.setInterlocutor_user_ids(String.valueOf(cachePerson.getPersonID()));
                                selectedConversationList.add(conversation);
                            }
                            // Appended on the main thread to whatever is already selected. onCreate
                            // clears the shared list beforehand, so each screen opening starts empty.
                            loadedSelectedConversations.addAll(selectedConversationList);
                        }
                        // All local conversations of the current user, which are then filtered
                        // into loadedConversations.
                        List<Conversation> localConversations = ChatDatabase.getInstance(applicationContext).getConversationList(currentUserId);
                        // Cleared before refilling so another load doesn't leave duplicates.
                        loadedConversations.clear();
                        if (localConversations != null) {
                            for (int i = 0; i < localConversations.size(); i++) {
                                Conversation conversation = localConversations.get(i);
                                // Secret chats and chats the user is no longer a member of are
                                // never offered.
                                if (conversation.isSecretChat()) {
                                    continue;
                                }
                                if (!ChatMessageUtils.isConversationMember(applicationContext, conversation)) {
                                    continue;
                                }
                                if ("catalog_conversation".equals(conversation.getType())
                                        || "custom_conversation".equals(conversation.getType())) {
                                    // 目录会话和自定义会话不可选择
                                } else {
                                    // All three kinds requested: every remaining conversation is
                                    // listed.
                                    if (selectTypes.contains(SELECT_TYPE_GROUP) && selectTypes.contains(SELECT_TYPE_SINGLE) && selectTypes.contains(SELECT_TYPE_OCU)) {
                                        addConversation(conversation);
                                    } else if (selectTypes.contains(SELECT_TYPE_GROUP) && selectTypes.contains(SELECT_TYPE_SINGLE) && !selectTypes.contains(SELECT_TYPE_OCU)) {
                                        if (conversation.isMultiUser()) {
                                            addConversation(conversation);
                                        } else if (!conversation.isOCUConversation()) {
                                            addConversation(conversation);
                                        }
                                    } else if (selectTypes.contains(SELECT_TYPE_GROUP) && selectTypes.contains(SELECT_TYPE_OCU) && !selectTypes.contains(SELECT_TYPE_SINGLE)) {
                                        if (conversation.isMultiUser()) {
                                            addConversation(conversation);
                                        } else if (conversation.isOCUConversation()) {
                                            addConversation(conversation);
                                        }
                                    } else if (selectTypes.contains(SELECT_TYPE_SINGLE) && selectTypes.contains(SELECT_TYPE_OCU) && !selectTypes.contains(SELECT_TYPE_GROUP)) {
                                        if (!conversation.isMultiUser() && !conversation.isOCUConversation()) {
                                            addConversation(conversation);
                                        } else if (conversation.isOCUConversation()) {
                                            addConversation(conversation);
                                        }
                                    } else if (selectTypes.contains(SELECT_TYPE_GROUP) && !selectTypes.contains(SELECT_TYPE_SINGLE) && !selectTypes.contains(SELECT_TYPE_OCU)) {
                                        if (conversation.isMultiUser()) {
                                            addConversation(conversation);
                                        }
                                    } else if (selectTypes.contains(SELECT_TYPE_SINGLE) && !selectTypes.contains(SELECT_TYPE_OCU) && !selectTypes.contains(SELECT_TYPE_GROUP)) {
                                        if (!conversation.isMultiUser() && !conversation.isOCUConversation()) {
                                            addConversation(conversation);
                                        }
                                    } else if (selectTypes.contains(SELECT_TYPE_OCU) && !selectTypes.contains(SELECT_TYPE_SINGLE) && !selectTypes.contains(SELECT_TYPE_GROUP)) {
                                        if (conversation.isOCUConversation()) {
                                            addConversation(conversation);
                                        }
                                    } else {
                                        // No recognised type, for instance when select_type was
                                        // missing and selectTypes is empty: only group chats are
                                        // listed.
                                        if (conversation.isMultiUser()) {
                                            addConversation(conversation);
                                        }
                                    }
                                }
                            }
                        }

                        return "";
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
            onConversationsLoaded(s);
        }, throwable -> MXLog.e("mx_app_warning", new Exception(throwable)));


    }

    /**
     * The argument is ignored; this applies the loaded data, then refreshes both lists and the
     * selection bar on completion.
     */
    private void onConversationsLoaded(String s) throws Exception {
        // Appended to the static selection, which onCreate emptied, so preselected conversations
        // appear once per opening.
        selectedConversations.addAll(loadedSelectedConversations);
        // Cleared and refilled rather than reassigned, because chatAdapter holds this list object.
        conversations.clear();
        conversations.addAll(loadedConversations);
        if (chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
        }
        updateSelectionView();

    }

    /**
     * 刷新已选择区域和会话列表
     */
    private void updateSelectionView() {
        // The selection bar is hidden whenever nothing is picked; avatar and button updates happen
        // only while it shows.
        if (selectedConversations.isEmpty()) {
            selectLayout.setVisibility(View.GONE);
        } else {
            selectLayout.setVisibility(View.VISIBLE);
            if (avatarAdapter != null) {
                avatarAdapter.notifyDataSetChanged();
            }
            scheduleScrollToLatest();
            // The button label shows the count, e.g. 3 when three conversations are picked.
            finishButton.setText(getString(R.string.mx_common_ok_number, selectedConversations.size()));
        }

        // The chat list is refreshed in both branches so its check state follows the selection,
        // including after the last pick is removed.
        if (chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
        }

    }

    private void scheduleScrollToLatest() {
        // The no-argument Handler uses the calling thread's looper, here the main thread, so the
        // scroll runs 10 ms later on a fresh loop turn after the adapter was notified.
        new Handler().postDelayed(() -> {
            scrollToLatestAvatar();
        }, 10);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent, as on a back press from search, returns without finishing, so the user
        // stays on this screen.
        if (data == null) {
            return;
        }
        if (requestCode == REQUEST_CODE_SEARCH && resultCode == RESULT_OK) {
            //将数据回传
            Intent intent = new Intent();
            // Only single mode passes the found conversation on; in multi mode the picks stay in
            // the static selectedConversations list.
            if (!multi) {
                Conversation conversation = (Conversation) data.getSerializableExtra("select_conversation");
                intent.putExtra("select_conversation", conversation);
            }
            intent.putExtra("multi", multi);
            intent.putExtra("call_back_id", getIntent().getStringExtra("call_back_id"));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_select_chat_layout);
        // The static list is emptied first so picks from an earlier opening don't carry over.
        selectedConversations.clear();
        multi = getIntent().getBooleanExtra("multi", false);
        String typeStr = getIntent().getStringExtra("select_type");
        selectTypes.clear();
        if (typeStr != null) {
            // The JSON array's numbers become strings, so [2,1] gives "2" and "1", matching the
            // SELECT_TYPE_* constants.
            JSONArray jsonArray = JSON.parseArray(typeStr);
            for (int i = 0; i < jsonArray.size(); i++) {
                int type = jsonArray.getIntValue(i);
                selectTypes.add(String.valueOf(type));
            }
        }
        canRemoveSelected = getIntent().getBooleanExtra("can_remove_selected", false);
        String selectedConversationIds = getIntent().getStringExtra("selected_conversation_ids");
        this.selectedConversationIds.clear();
        // Parsed as a list of strings; the null check leaves the list empty when the extra gives
        // no list.
        List<String> conversationIdList = JSON.parseArray(selectedConversationIds, String.class);
        if (conversationIdList != null) {
            this.selectedConversationIds.addAll(conversationIdList);
        }
        String selectUserIds = getIntent().getStringExtra("selected_user_ids");
        this.selectedUserIds.clear();
        List<String> userIdList = JSON.parseArray(selectUserIds, String.class);
        if (userIdList != null) {
            this.selectedUserIds.addAll(userIdList);
        }
        //初始化页面的标题和返回按钮
        titleView = (TextView) findViewById(R.id.title_name);
        titleView.setText(R.string.mx_red_packet_choose_conversation);
        leftButton = (ImageButton) findViewById(R.id.title_left_button);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //搜索按钮
        searchButton = (ImageButton) findViewById(R.id.mx_search_btn);
        searchButton.setVisibility(View.VISIBLE);

        // The lambda captures the raw extra strings so the search screen gets the same filters.
        searchButton.setOnClickListener(v -> openSearch(typeStr, selectUserIds, selectedConversationIds, v));

        chatList = findViewById(R.id.mx_chat_list);
        chatList.setLayoutManager(new LinearLayoutManager(this));
        chatAdapter = new MXSelectChatAdapter(conversations, multi);
        chatAdapter.setHideSelected(canRemoveSelected);
        // Preselected users and groups are handed to the adapter as the lists themselves, not
        // copies.
        chatAdapter.setDisabledIds(this.selectedUserIds);
        chatAdapter.setSelectedIds(this.selectedConversationIds);
        chatList.setAdapter(chatAdapter);
        finishButton = findViewById(R.id.select_finish_btn);
        selectLayout = findViewById(R.id.conversation_select_layout);
        avatarList = findViewById(R.id.selectd_avatar);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        avatarList.setLayoutManager(layoutManager);
        // The avatar adapter is built on the static selection list, so notifyDataSetChanged shows
        // later changes to it.
        avatarAdapter = new SelectChatAdapter(this, selectedConversations);
        handler = new ActivityHandler(this);
        avatarAdapter.setHandler(handler);
        avatarList.setAdapter(avatarAdapter);
        chatAdapter.setOnItemClickListener((adapter, view, position) -> {
            handleItemClick(adapter, view, position);
        });
        // Finishing from the button returns only the mode and callback id; the caller reads the
        // picks from selectedConversations.
        finishButton.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.putExtra("multi", multi);
            intent.putExtra("call_back_id", getIntent().getStringExtra("call_back_id"));
            setResult(RESULT_OK, intent);
            finish();
        });
        // Loading starts last, after both adapters exist, because onConversationsLoaded notifies
        // them.
        loadConversations();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the bar and list whenever the screen returns to the front, since the static
        // selection may have changed meanwhile.
        updateSelectionView();

    }

    /**
     * Static nested class holding only a weak reference, so queued messages don't keep a finished
     * activity in memory.
     */
    static class ActivityHandler extends Handler {
        WeakReference<MXSelectChatActivity> activityRef;

        ActivityHandler(MXSelectChatActivity activity) {
            activityRef = new WeakReference<MXSelectChatActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message code 1 carries a Conversation to drop from the selection; any other code is
            // ignored.
            if (msg.what == 1) {
                Conversation conversation = (Conversation) msg.obj;
                // Draft conversations are matched by the other party's user id through type 202;
                // that id is parsed as an integer and a non-numeric value throws.
                if (conversation.isDraft()) {
                    Conversation cacheConversation = findConversation(202, Integer.parseInt(ChatMessageUtils.getOtherUserId(conversation.getInterlocutor_user_ids(), conversation.getCurrent_user_id())), conversation.getCurrent_user_id());
                    if (cacheConversation != null) {
                        selectedConversations.remove(cacheConversation);
                    }
                } else {
                    // Stored conversations are matched by conversation id through type 404.
                    Conversation cacheConversation = findConversation(404, conversation.getConversation_id(), conversation.getCurrent_user_id());
                    if (cacheConversation != null) {
                        selectedConversations.remove(cacheConversation);
                    }
                }
                MXSelectChatActivity activity = activityRef.get();
                // The removal above works on the static list even without an activity; only the
                // view refresh needs a live one.
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    activity.updateSelectionView();
                }
            }

        }
    }
}
