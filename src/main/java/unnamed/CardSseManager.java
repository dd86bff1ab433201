/*
 * Opens and tracks one server-sent-event stream per card and user, and turns its events into card
 * state changes. connect builds an authorized GET request, starts an SseClient on a shared
 * OkHttpClient and records the card in ChatDatabase. Each event goes to FutureCache.chain under
 * the card id and is handled by onSseMessage, which reports Start, Chat and Finish to
 * CardStateManager. Chat text goes through a CardChatParser kept per card and user. Every map and
 * list here uses the key cardId + "-" + userId, e.g. card "c42" and user 7 give "c42-7".
 */
package unnamed;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.bean.BaseUI;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.bean.im.CardSSEBean;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.state.bean.MXCardDataChangeData;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CardSseManager {

    /**
     * Live streams by key; connect adds an entry before starting it, and clearAll cancels every
     * entry and empties the map.
     */
    private final Map<String, SseClient> activeCalls =
            Collections.synchronizedMap(new HashMap<String, SseClient>());

    /**
     * Chat parsers by key, made on the first Chat event for that key and removed by disconnect and
     * clearAll, so a later stream starts with a new parser.
     */
    private final Map<String, CardChatParser> chatParsers =
            Collections.synchronizedMap(new HashMap<String, CardChatParser>());

    private OkHttpClient httpClient;

    private static final String TAG = "dz";

    /**
     * Keys read from stored ChatDatabase records; connect returns early for any key listed here,
     * and no method in this class removes one.
     */
    private final List<String> connectedKeys = Collections.synchronizedList(new ArrayList<String>());

    // 私有构造函数，防止外部实例化
    private CardSseManager() {}

    // 单例实例（双重检查锁定）
    private static volatile CardSseManager instance;

    /**
     * Reads the JSON type field and builds one change: Start and Finish set only the connection
     * status for the card, while Chat also appends the parsed UI items under the card id. The o
     * argument is not read and the returned Object carries nothing.
     */
    private Object onSseMessage(String data, String cardId, int currentUserId, Object o){
        JSONObject json = JSON.parseObject(data);
        String type = json.getString("type");
        MXCardDataChangeData mxCardDataChangeData = new MXCardDataChangeData();
        if (TextUtils.equals(type, "Start")) {
            Map<String, String> sseMap = new HashMap<>();
            sseMap.put(cardId, "connection_start");
            mxCardDataChangeData.sseConnectionStatus = sseMap;
        } else if (TextUtils.equals(type, "Chat")) {
            String content = json.getString("content");
            content = StringUtils2.convertThinkToDetails(content);
            String key = cardId + "-" + currentUserId;
            CardChatParser cardChatParser = chatParsers.get(key);
            if(cardChatParser == null){
                cardChatParser = new CardChatParser(cardId);
                chatParsers.put(key, cardChatParser);
            }
            List<BaseUI> baseUIList = cardChatParser.parse(content);
            Map<String, List<BaseUI>> waitShowMap = new HashMap<>();
            waitShowMap.put(cardId, baseUIList);
            mxCardDataChangeData.appendWaitShow = waitShowMap;
            Map<String, String> sseMap = new HashMap<>();
            sseMap.put(cardId, "connection_output");
            mxCardDataChangeData.sseConnectionStatus = sseMap;
        } else if(TextUtils.equals(type, "Finish")){
            Map<String, String> sseMap = new HashMap<>();
            sseMap.put(cardId, "connection_finish");
            mxCardDataChangeData.sseConnectionStatus = sseMap;
        }
        // Any other type still sends a change, with neither the status nor the wait-show map set
        // by this method.
        CardStateManager.getInstance().change(mxCardDataChangeData);
        return new Object();
    }

    private void subscribeEvents(String cardId, int currentUserId,
                                String data) {
        // The lambda captures data, cardId and the user id; the failure handler in connect uses
        // the same chain call for the same card.
        FutureCache.getInstance().chain(cardId, o -> onSseMessage(data, cardId, currentUserId, o));
    }

    /**
     * Builds the client once and reuses it for every stream. The 10-minute read timeout lets a
     * stream stay quiet that long before OkHttp fails the call, while connecting is limited to 30
     * seconds.
     */
    private OkHttpClient buildHttpClient(){
        if(httpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(30, TimeUnit.SECONDS);
            builder.writeTimeout(10, TimeUnit.MINUTES);
            builder.readTimeout(10, TimeUnit.MINUTES);
            httpClient = builder.build();
        }
        return httpClient;
    }
    // 提供全局访问点
    public static CardSseManager getInstance() {
        if (instance == null) {
            synchronized (CardSseManager.class) {
                if (instance == null) {
                    instance = new CardSseManager();
                }
            }
        }
        return instance;
    }

    /**
     * Cancels all streams and forgets their parsers; connectedKeys is left as it is.
     */
    public void clearAll(){
        for(Map.Entry<String, SseClient> entry : activeCalls.entrySet()){
            SseClient value = entry.getValue();
            if(value != null){
                value.cancel();
            }
        }
        activeCalls.clear();
        chatParsers.clear();
    }

    /**
     * Cancels the current user's stream for this card and drops its parser; without a signed-in
     * user with an identity it does nothing.
     */
    public void disconnect(String cardId){
        UserAccount model = MXCacheManager.getInstance().getCurrentUser();
        if(model == null || model.getCurrentIdentity() == null){
            return;
        }
        int currentUserId = model.getCurrentIdentity().getId();
        SseClient client = activeCalls.get(cardId+ "-" + currentUserId);
        if(client != null){
            client.cancel();
        }

        chatParsers.remove(cardId+"-" + currentUserId);
    }

    /**
     * Stored keys are loaded first when no stream is live, then a user with an identity is
     * required, then a key found in connectedKeys or activeCalls ends the call, so a repeated call
     * for a stored or live key starts nothing.
     */
    public void connect(String cardId, String url){
        // With no live stream, every stored record adds its key, skipping null records.
        if(activeCalls.isEmpty()) {
            ChatDatabase db = ChatDatabase.getInstance(ContextProvider.getContext());
            List<CardSSEBean> list = db.listCardSseRecords();
            for (CardSSEBean item : list) {
                if(item == null){
                    continue;
                }
                String id = item.getCardId();
                int currentUserId = item.getCurrentUserId();
                connectedKeys.add(id + "-" + currentUserId);
            }
        }

        UserAccount model = MXCacheManager.getInstance().getCurrentUser();
        if(model == null || model.getCurrentIdentity() == null){
            return;
        }

        int currentUserId = model.getCurrentIdentity().getId();

        if(connectedKeys.contains(cardId+"-"+currentUserId)){
            return;
        }

        if(activeCalls.containsKey(cardId + "-" + currentUserId)){
            return;
        }

        CardSSEBean bean = new CardSSEBean();
        bean.setCardId(cardId);
        bean.setCurrentUserId(currentUserId);
        bean.setSseUrl(url);


        int networkId = model.getCurrentIdentity().getNetwork_id();

        // If no token is stored or reading it throws, the header becomes just "Bearer " followed
        // by an empty string.
        String token_str = "";
        try {
            MXPreferenceEngine mxPreferenceEngine = MXPreferenceEngine.getInstance(ContextProvider.getContext());
            UserToken token = mxPreferenceEngine.getUserToken();
            if (token != null){
                token_str = token.getAccess_token();
            }
        } catch (Exception e) {
            MXLog.log("mxdebug", "[MXHttpClient][requestServer] get user token error {} ", e);
            token_str = "";
        }
        // Relative urls get the configured server host in front, e.g. "/sse/1" becomes serverHost
        // + "/sse/1"; a url starting with http, which includes https, is used as is.
        if(!url.startsWith("http")){
            String serverHost = MXKit.getInstance().getKitConfiguration().getServerHost();
            url = serverHost + url;
        }
        Request request = new Request.Builder()
                .url(url)
                .get()
                .header("AUTHORIZATION", "Bearer " + token_str)
                .header("NETWORK-ID", String.valueOf(networkId))
                .build();
        SseClient eventSource = new SseClient(request,
                new EventSourceListener() {
                    @Override
                    public void onOpen(@NonNull EventSource eventSource) {
                        super.onOpen(eventSource);
                    }

                    @Override
                    public void onFailure(@NonNull EventSource eventSource, @Nullable Throwable t, @Nullable Response response) {
                        super.onFailure(eventSource, t, response);
                        if(t != null){
                            t.printStackTrace();
                        }
                        // A failure is reported as connection_finish through the same chain as
                        // events, so listeners leave the output state.
                        FutureCache.getInstance().chain(cardId, o -> {
                            MXCardDataChangeData change = new MXCardDataChangeData();
                            Map<String, String> sseMap = new HashMap<>();
                            sseMap.put(cardId, "connection_finish");
                            change.sseConnectionStatus = sseMap;
                            CardStateManager.getInstance().change(change);
                            return new Object();
                        });
                    }

                    @Override
                    public void onClosed(@NonNull EventSource eventSource, @NonNull Response response) {
                        super.onClosed(eventSource, response);
                    }

                    @Override
                    public void onEvent(@NonNull EventSource eventSource, @Nullable String id, @Nullable String type, @NonNull String data) {
                        super.onEvent(eventSource, id, type, data);
                        subscribeEvents(cardId, currentUserId,data);
                    }
                });
        // Registered before start so the containsKey check above sees this key. The record is
        // saved afterwards, which lets later loads into connectedKeys include it.
        activeCalls.put(cardId + "-" + currentUserId, eventSource);
        eventSource.start(buildHttpClient());
        ChatDatabase.getInstance(ContextProvider.getContext()).saveCardSse(bean);
    }
}
