/*
 * Turns graph results returned by a ConversationService request into chat messages for a set of
 * conversations. sendGraphsToConversations and loadGraphs make the request; prepareSendParam saves
 * the returned graphs to ChatDatabase and MessageGraphCache and pairs them with target
 * conversations in a ChatGraphMsgSendParam. sendGraphMessages can first check each graph's body
 * status and ask the user through a dialog before going on. buildGraphMessages then creates one
 * message per conversation and graph and hands them to ConversationMessageSender. The class keeps
 * no state beyond its lazily created singleton.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.JavaResponse;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.bean.ChatGraphMsgSendParam;
import com.welbefen.kit.internal.im.bean.MXChatGraphUserAuth;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraphBody;
import com.welbefen.kit.internal.im.bean.MXGraphMessageParam;
import com.welbefen.kit.internal.im.bean.MXHttpChatGraphResponse;

import java.util.ArrayList;
import java.util.List;

public class GraphMessageSender {


    /**
     * Volatile is required for the double-checked locking in getInstance, so a thread never reads
     * a reference to a partly constructed object.
     */
    private static volatile GraphMessageSender instance = null;

    private GraphMessageSender() {
    }

    /**
     * The first null check skips locking once the instance exists; the second, inside the lock,
     * stops two racing threads from each creating one.
     */
    public static GraphMessageSender getInstance() {
        if (instance == null) {
            synchronized (GraphMessageSender.class) {
                if (instance == null) {
                    instance = new GraphMessageSender();
                }
            }
        }
        return instance;
    }


    /**
     * Only the send button gets a listener; cancelling runs no code here, so nothing is built or
     * sent and the listener is not told.
     */
    private void showMissingFileDialog(final Context context, final ChatGraphMsgSendParam param,
                                       final ConversationMessageSender.MessageSendListener listener) {

        WBSysUtils.showSystemDialog(context, null,
                context.getString(R.string.mx_chat_send_graph_file_part_not_exist),
                context.getString(R.string.mx_sendmessage),
                context.getString(R.string.mx_cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Builds from the same param, so every non-null graph in its list becomes
                        // a message, including those whose body status was 2.
                        buildGraphMessages(context, param, listener);
                    }
                },
                null, true);
    }

    /**
     * @param graphs            : 从服务器获取来的挖掘结果数据
     * @param conversationsList ：会话数据源
     */
    public ChatGraphMsgSendParam prepareSendParam(Context context,
                                                  List<MXHttpChatGraphResponse> graphs, List<String> conversationsList,
                                                  List<String> recipients) {
        // Returns null for an empty result, for no current user or identity, and, after caching,
        // when both target lists are null.
        if (graphs == null || graphs.isEmpty()) {
            return null;
        }
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account == null || account.getCurrentIdentity() == null) {
            return null;
        }
        int userId = account.getCurrentIdentity().getId();
        // Holds the non-null graphs in response order; they are the same objects later placed in
        // the returned param.
        List<MXChatMessageGraph> cachedGraphList = new ArrayList<MXChatMessageGraph>();
        for (MXHttpChatGraphResponse graphResponse : graphs) {
            if (graphResponse == null) {
                continue;
            }
            MXChatMessageGraph graph = graphResponse.getGraph();
            if (graph == null) {
                continue;
            }
            // A value of -1 leaves the graph's existing user auths as they are; any other value
            // replaces them with a one-entry list for the current identity's id.
            int userAuth = graphResponse.getUserAuth();
            if (userAuth != -1) {
                MXChatGraphUserAuth auth = new MXChatGraphUserAuth();
                auth.setAuth(userAuth);
                auth.setUserId(userId);
                List<MXChatGraphUserAuth> list = new ArrayList<MXChatGraphUserAuth>();
                list.add(auth);
                graph.setUserAuths(list);
            }
            cachedGraphList.add(graph);
        }

        // cache the graphs in database & memory
        ChatDatabase.getInstance(context).saveChatGraphs(cachedGraphList);
        MessageGraphCache.getInstance().cacheGraphs(context, cachedGraphList);

        // 如果会话ID列表和用户ID列表均为空，则仅仅是将图表收藏，而不创建对应的消息内容
        if (conversationsList == null && recipients == null) {
            // Only null lists stop here: an empty conversationsList with null recipients still
            // yields a param, whose send list is empty, which buildGraphMessages then treats as
            // nothing to send.
            return null;
        }
        ChatGraphMsgSendParam param = new ChatGraphMsgSendParam();


        param.setGraphList(cachedGraphList);

        List<Conversation> finalSendList = new ArrayList<Conversation>();

        // 获得需要发送的会话对象列表
        List<Conversation> sendtoList = new ArrayList<Conversation>();
        if (conversationsList != null && !conversationsList.isEmpty()) {
            for (String conversationId : conversationsList) {
                // Looked up by id for the current identity; ids with no stored conversation are
                // dropped without notice.
                Conversation c = ChatDatabase.getInstance(context)
                        .queryConversation(conversationId,
                                String.valueOf(userId));
                if (c != null) {
                    sendtoList.add(c);
                }
            }
        }

        // 获得需要发送的用户列表
        List<Conversation> userConversations = new ArrayList<Conversation>();
        if (recipients != null && !recipients.isEmpty()) {
            for (String recipient : recipients) {

                // Integer.parseInt throws NumberFormatException for a recipient that is not a
                // decimal number.
                Conversation c = ChatDatabase.getInstance(context)
                        .queryConversationByGraph(Integer.parseInt(recipient), userId, null, false);

                if (null == c) {
                    // just create a conversation object
                    c = new Conversation();
                    c.setMulti_user("false");
                    c.setInterlocutor_user_ids(recipient);
                    c.setCreator_id(userId);
                    c.setTop_at("");
                    c.setUpdate_at(String.valueOf(System.currentTimeMillis()));
                    c.setDraft("true");
                    c.setCurrent_user_id(userId);
                    // The id comes from the object's own hashCode, taken after the fields above
                    // are set, so it depends on how Conversation computes hashCode.
                    c.setConversation_id(c.hashCode());
                }
                userConversations.add(c);
            }
        }
        // Conversations found by id come first, then those for recipients; duplicates are not
        // removed, so a conversation reached both ways appears twice.
        finalSendList.addAll(sendtoList);
        finalSendList.addAll(userConversations);
        param.setSendToChatList(finalSendList);
        return param;
    }

    /**
     * Linear search skipping null entries; returns the first auth whose user id matches, or null
     * when none does or the list is null.
     */
    public MXChatGraphUserAuth findAuthByUserId(int userId,
                                                List<MXChatGraphUserAuth> auths) {
        if (auths == null) {
            return null;
        }
        for (MXChatGraphUserAuth auth : auths) {
            if (auth != null && auth.getUserId() == userId) {
                return auth;
            }
        }
        return null;
    }


    /**
     * @param listener 该参数为null时，仅仅是创建出待发送图表消息的内容，不进行发送
     */

    public List<MXGraphMessageParam> buildGraphMessages(Context context,
                                                        ChatGraphMsgSendParam param,
                                                        ConversationMessageSender.MessageSendListener listener) {
        // The result is never null; every early exit returns this empty list.
        List<MXGraphMessageParam> graphMessageParamList = new ArrayList<MXGraphMessageParam>();
        if (param == null)
            return graphMessageParamList;

        List<MXChatMessageGraph> graphList = param.getGraphList();
        List<Conversation> sendToChatList = param.getSendToChatList();

        if (graphList == null || graphList.isEmpty() || sendToChatList == null
                || sendToChatList.isEmpty()) {
            return graphMessageParamList;
        }
        // Messages are made for each conversation times each non-null graph, ordered by
        // conversation then graph; for example 2 conversations and 3 graphs give 6 params.
        for (Conversation c : sendToChatList) {
            if (c == null) {
                continue;
            }
            for (int i = 0; i < graphList.size(); i++) {
                MXChatMessageGraph graph = graphList.get(i);
                if (graph == null) {
                    continue;
                }
                // The graph is serialized with toRubyJson to form the message content.
                ConversationMessage graphMessage = ChatMessageUtils
                        .createGraphMessage(context, c, graph.toRubyJson());
                MXGraphMessageParam graphMessageParam = new MXGraphMessageParam();
                graphMessageParam.setGraphMessage(graphMessage);
                graphMessageParam.setConversation(c);
                graphMessageParamList.add(graphMessageParam);
            }
        }

        if (listener != null){
            // The whole list is handed over at once, only after every message has been created.
            ConversationMessageSender.getInstance().sendGraphMessages(context, graphMessageParamList, listener);
        }
        return graphMessageParamList;
    }


    public void sendGraphMessages(Context context, int originalCount,
                                  ChatGraphMsgSendParam param,
                                  ConversationMessageSender.MessageSendListener listener) {
        // A null param or graph list returns without calling the listener.
        if (param == null || param.getGraphList() == null) {
            return;
        }
        List<MXChatMessageGraph> graphList = param.getGraphList();
        // count is how many graphs the server returned, which can be fewer than were requested.
        int count = graphList.size();
        // 如果均不存在，则退出发送流程
        if (count == 0) {
            MXError error = new MXError();
            error.setMessage(context.getString(R.string.mx_chat_send_graph_file_all_not_exist));
            if (listener != null) {
                listener.onMessageSendFail(error);
            }
            return;
        }
        List<MXChatMessageGraph> partExistsList = new ArrayList<MXChatMessageGraph>();
        // 如果部分或全部图表文件不存在
        for (int i = 0; i < count; i++) {
            MXChatMessageGraph graph = graphList.get(i);
            if (graph == null) {
                continue;
            }
            MXChatMessageGraphBody graphBody = graph.getBody();
            if (graphBody == null) {
                continue;
            }
            // Only graphs whose body status equals 2 are collected; null graphs and null bodies
            // are skipped and not counted.
            if (graphBody.getStatus() != 2) {
                continue;
            }
            partExistsList.add(graph);
        }
        // Fails only when every returned graph has status 2; a single null graph or null body
        // keeps the list shorter than count and avoids this branch.
        if (partExistsList.size() == count) {
            MXError error = new MXError();
            error.setMessage(context.getString(R.string.mx_chat_send_graph_file_all_not_exist));
            if (listener != null) {
                listener.onMessageSendFail(error);
            }
            return;
        }

        // 如果服务器返回的图表个数比请求个数还少，则直接显示部分不存在
        if (count < originalCount || !partExistsList.isEmpty()) {
            showMissingFileDialog(context, param, listener);
        } else {
            buildGraphMessages(context, param, listener);
        }
    }

    /**
     * @param graphIds ： 服务器端已存储了的图表的ID列表
     */

    public void loadGraphs(final Context context, List<String> graphIds) {

        // Only fetches and caches: prepareSendParam is called with null target lists, so it stores
        // the graphs and returns null, and that result is dropped.
        new ConversationService().getChatGraphObjects(graphIds,
                new WBViewCallBack(context) {
                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                    }

                    @Override
                    public void success(Object resultObj) {
                        super.success(resultObj);
                        JSONObject jobj = (JSONObject) resultObj;
                        if (jobj == null) {
                            return;
                        }
                        JavaResponse javaRes = JSON.parseObject(
                                jobj.toJSONString(), JavaResponse.class);
                        if (null == javaRes) {
                            return;
                        }
                        final int code = javaRes.getCode();
                        // Any other code is wrapped in an MXError and passed to this callback's
                        // failure, which only calls the base class.
                        if (code == 200) {

                            List<MXHttpChatGraphResponse> graphInfo = JSON.parseArray(
                                    javaRes.getData().toJSONString(),
                                    MXHttpChatGraphResponse.class);
                            prepareSendParam(context, graphInfo, null, null);
                        } else {
                            MXError error = new MXError();
                            error.setErrorCode(code);
                            error.setMessage(javaRes.getMsg());
                            failure(error);
                        }
                    }

                });
    }

    /**
     * 将挖掘的图表发送到列表中的会话中去，图表的挖掘结果已存在于服务器端
     *
     * @param graphInfo  ： 挖掘图表的结果信息，目前包含图表ID
     * @param converstionList ： 要发送的目标会话列表，用以准备图表数据
     * @param checkMissing ： 为true时先校验图表文件是否缺失再发送
     */

    public void sendGraphsToConversations(final Context context,
                                          final List<String> graphInfo, final List<String> converstionList,
                                          final List<String> recipients, final boolean checkMissing,
                                          final ConversationMessageSender.MessageSendListener listener) {

        // The request carries the graph info together with both target lists; the reply's graphs
        // are then matched to conversations locally.
        new ConversationService().createChatGraph(graphInfo,
                recipients, converstionList, new WBViewCallBack(context) {

                    @Override
                    public void success(Object resultObj) {
                        super.success(resultObj);
                        JSONObject jobj = (JSONObject) resultObj;
                        // A null result or one that fastjson cannot map to JavaResponse ends here
                        // without telling the listener.
                        if (jobj == null) {
                            return;
                        }
                        JavaResponse javaRes = JSON.parseObject(
                                jobj.toJSONString(), JavaResponse.class);
                        if (null == javaRes) {
                            return;
                        }
                        final int code = javaRes.getCode();
                        if (code == 200) {

                            List<MXHttpChatGraphResponse> graphResponses = JSON.parseArray(
                                    javaRes.getData().toJSONString(),
                                    MXHttpChatGraphResponse.class);
                            ChatGraphMsgSendParam param = prepareSendParam(context, graphResponses,
                                    converstionList, recipients);

                            // The number of entries sent in the request, which sendGraphMessages
                            // compares with how many graphs came back.
                            int originalCount = graphInfo.size();
                            // With checkMissing the status check and possible dialog run first;
                            // without it messages are built and sent straight away.
                            if (checkMissing) {
                                sendGraphMessages(context, originalCount, param, listener);
                            } else {
                                buildGraphMessages(context, param, listener);
                            }
                        } else {
                            // A non-200 reply reaches the listener with the server's message and
                            // code.
                            if (listener != null) {
                                MXError error = new MXError();
                                error.setMessage(javaRes.getMsg());
                                error.setErrorCode(code);
                                listener.onMessageSendFail(error);
                            }
                        }
                    }

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                        if (listener != null) {
                            listener.onMessageSendFail(error);
                        }
                    }

                });

    }

}
