/*
 * Renders an FAQ card message into an inflated layout. createView parses the message body, stores
 * the config, origin message and padding in fields, and then renderCard adds the header and turns
 * the card's "contents" JSON into a node through CardRenderer. A paragraph node with request
 * runnables first shows a spinner while they run on a new thread, and the FAQ is drawn on the main
 * scheduler when they finish; otherwise it is drawn at once. showFaqView either binds a "pending"
 * card to a store shared through CardDataStateManager, or renders a final card with a local store
 * and lists follow-up issues. Tapping an issue sends its text as a chat message, and tapping the
 * card opens its URL.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.card.node.MXCardDataNode;
import com.welbefen.kit.internal.card.node.MXCardNode;
import com.welbefen.kit.internal.card.node.MXUnSupportNode;
import com.welbefen.kit.internal.card.node.ParagraphNode;
import com.welbefen.kit.internal.card.view.MXCardHeaderView;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.CardMessageConfig;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.state.bean.MXCardDataChangeData;
import com.welbefen.kit.internal.state.bean.MXCardDataStore;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.widget.MXCardDataFAQView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * FAQ
 */
public class CardFaqView extends BaseCardPlugin implements CardPlugin {
    /**
     * Holds the header and FAQ content and is cleared at the start of each render; it is looked up
     * in createView.
     */
    private LinearLayout faqLayout;
    /**
     * Holds tappable issue rows below the FAQ and is shown only when showIssues finds entries to
     * list.
     */
    private LinearLayout issueLayout;
    /**
     * Stays 0 until createView sets it to 10 dp, and is then used as the top and bottom padding of
     * faqLayout.
     */
    private int verticalPadding = 0;
    private int conversationId;//会话id

    /**
     * Set in createView and read later for the canvas width, the composite size and the
     * last-message flag.
     */
    private CardMessageConfig cardMessageConfig;
    /**
     * Falls back to the rendered message when the config carries no origin message; its message id
     * decides whether issues are shown.
     */
    private ConversationMessage originMessage;//cardMessage 所在的消息体对象。

    /**
     * Runs each non-null runnable of the paragraph in list order on the calling thread, which in
     * renderCard is a new background thread. It returns the second argument so the Rx chain passes
     * the same node on, and any exception thrown by a runnable reaches the subscriber's error
     * callback.
     */
    private static ParagraphNode runRequests(MXCardNode node, ParagraphNode paragraphNode) throws Exception {
        ParagraphNode paragraph = (ParagraphNode) node;
        List requestRunnableList = paragraph.getRequestRunnableList();
        for (int i = 0; i < requestRunnableList.size(); i++) {
            Runnable runnable = (Runnable) requestRunnableList.get(i);
            if (runnable != null) {
                runnable.run();
            }
        }
        return paragraphNode;
    }

    /**
     * Looks up the shared store for this card id. If there is none, a new store is built from the
     * data node and queued as a put; otherwise the data node is queued as a replacement under the
     * id. The change is not applied here: it is chained on FutureCache under the card id, and
     * applyChange applies it later. The method returns either the new store or the existing one.
     */
    private MXCardDataStore registerDataStore(String cardId, MXCardDataNode dataNode) {
        String status = dataNode.getStatus();
        MXCardDataChangeData changeData = new MXCardDataChangeData();
        MXCardDataStore store = CardDataStateManager.getInstance().getValue().ofId(cardId);
        if (store == null) {
            store = new MXCardDataStore();
            store.setId(cardId);
            store.setCardDataNode(dataNode);
            store.setStatus(status);
            Map puts = new HashMap();
            puts.put(cardId, store);
            changeData.puts = puts;
        } else {
            Map replacements = new HashMap();
            replacements.put(cardId, dataNode);
            changeData.replace = replacements;
        }
        FutureCache.getInstance().chain(cardId, obj -> applyChange(changeData, obj));
        return store;
    }

    /**
     * Applies the queued change to CardDataStateManager, ignores the chained value and returns a
     * new Object.
     */
    private static Object applyChange(MXCardDataChangeData changeData, Object obj) {
        CardDataStateManager.getInstance().change(changeData);
        return new Object();
    }
    /**
     * 渲染卡片
     */
    private void renderCard(Context context, CardMessageBody cardMessageBody, ConversationMessage conversationMessage) {
        // This conversation id, read from the message, goes to the renderer, while the FAQ views
        // use the field set in createView.
        int conversation_id = conversationMessage.getConversation_id();
        //清除远就视图
        this.faqLayout.removeAllViews();

        JSONObject cardJson = JSON.parseObject(cardMessageBody.getJsonContent().getJsonContent());
        JSONObject header = cardJson.getJSONObject("header");
        // Both paddings are set first; a visible header then drops the top padding so the header
        // sits at the top edge.
        this.faqLayout.setPadding(0, this.verticalPadding, 0, this.verticalPadding);
        //处理头部局
        if (header != null) {
            JSONObject title = header.getJSONObject("title");
            String titleText = title != null ? title.getString("text") : null;
            // The header is added only when it has a non-empty icon or title text, so an empty
            // header object adds nothing.
            if (!TextUtils.isEmpty(header.getString("icon")) || !TextUtils.isEmpty(titleText)) {
                MXCardHeaderView headerView = new MXCardHeaderView(context);
                headerView.setCardHeaderJson(header);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.bottomMargin = WindowUtils.dip2px(context, 7.0f);
                this.faqLayout.setPadding(0, 0, 0, this.verticalPadding);
                this.faqLayout.addView(headerView, layoutParams);
            }
        }
        JSON contents = cardJson.getJSONArray("contents");
        CardRenderer cardRenderer = CardRenderer.builder(context).setCanvasWidth(this.cardMessageConfig.getCardCanvasWidth()).setHost(this.cardHost).setCardId(String.valueOf(cardMessageBody.getId())).setConversationId(conversation_id).setCardType(cardMessageBody.getCard_type()).build();

        // A paragraph with no request runnables is shown at once, and one with runnables shows a
        // spinner first. An unsupported node shows the unsupported view, and any other node type
        // adds nothing after the header.
        MXCardNode node = cardRenderer.getCardNode(contents.toJSONString());
        if (node instanceof ParagraphNode) {
            ParagraphNode paragraphNode = (ParagraphNode) node;
            if (paragraphNode.getRequestRunnableList() == null || paragraphNode.getRequestRunnableList().isEmpty()) {
                this.showFaqView(context, cardMessageBody, cardRenderer, paragraphNode);
                return;
            }
            LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The spinner is centered and a fixed 40x40 dp.
            spinnerParams.gravity = Gravity.CENTER;
            spinnerParams.width = WindowUtils.dip2px(context, 40.0f);
            spinnerParams.height = WindowUtils.dip2px(context, 40.0f);
            // The spinner stays until the requests finish. On error only the spinner is removed
            // and no FAQ content is shown.
            ProgressBar progressBar = new ProgressBar(context);
            this.faqLayout.addView(progressBar, spinnerParams);
            // 在后台执行节点的请求，完成后在主线程移除进度条并显示卡片
            Observable.just(paragraphNode).map(item -> runRequests(node, item)).subscribeOn(Schedulers.newThread()).observeOn(MainScheduler.mainThread()).subscribe(loaded -> onRequestsFinished(progressBar, context, cardMessageBody, cardRenderer, loaded), throwable -> this.faqLayout.removeView(progressBar));
        } else if (node instanceof MXUnSupportNode) {
            addUnsupportedView(context, this.faqLayout);
        }
    }

    /**
     * Only data nodes with subtype "FAQ" render; a missing data node or any other subtype shows
     * the unsupported view. A "pending" card gets the shared store from registerDataStore and
     * shows no issues. Any other status renders the paragraph's content above the FAQ, binds a
     * local store, sends a delete of that store to CardDataStateManager, and then lists the
     * issues.
     */
    private void showFaqView(Context context, CardMessageBody cardMessageBody, CardRenderer cardRenderer, ParagraphNode paragraphNode) {
        MXCardDataNode dataNode = paragraphNode.getDataNode();
        if (dataNode == null || !TextUtils.equals(dataNode.getSubtype(), "FAQ")) {
            addUnsupportedView(context, this.faqLayout);
            return;
        }
        String cardId = String.valueOf(cardMessageBody.getId());
        String status = dataNode.getStatus();
        if (TextUtils.equals(status, "pending")) {
            //为状态为"pending"的卡片创建一个可观察的数据对象
            MXCardDataStore store = registerDataStore(String.valueOf(cardMessageBody.getId()), dataNode);
            //创建一个FaqView
            MXCardDataFAQView faqView = new MXCardDataFAQView(context, this.conversationId, cardId, this.originMessage.getMessage_id());
            faqView.setCompositeSize(this.cardMessageConfig.getCompositeSize());
            faqView.setAiConversationLastMessage(this.cardMessageConfig.isAIConversationLastMessage());
            //绑定FaqVieW和FaqView的可观察对象
            faqView.initFinalView(store);
            this.faqLayout.addView(faqView);
            return;
        }
        // This is the same setup as in the pending branch; only the store bound below differs.
        MXCardDataFAQView faqView = new MXCardDataFAQView(context, this.conversationId, cardId, this.originMessage.getMessage_id());
        faqView.setCompositeSize(this.cardMessageConfig.getCompositeSize());
        faqView.setAiConversationLastMessage(this.cardMessageConfig.isAIConversationLastMessage());
        MXCardNode firstChild = paragraphNode.getFirstChild();
        // A first child that is not the data node itself is rendered into a vertical layout
        // above the FAQ content.
        if (firstChild != null && !(firstChild instanceof MXCardDataNode)) {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            // The whole paragraph node is bound into the layout, not only its first child.
            cardRenderer.bindNode(linearLayout, paragraphNode);
            faqView.setCardLayout(linearLayout);
        }
        MXCardDataStore localStore = new MXCardDataStore();
        localStore.setId(String.valueOf(cardMessageBody.getId()));
        localStore.setCardDataNode(dataNode);
        localStore.setStatus(status);
        faqView.initFinalView(localStore);

        // The change is sent only after initFinalView has been given the local store, and it
        // carries that store as a delete.
        MXCardDataChangeData changeData = new MXCardDataChangeData();
        List deletes = new ArrayList();
        deletes.add(localStore);
        changeData.deletes = deletes;
        CardDataStateManager.getInstance().change(changeData);
        this.faqLayout.addView(faqView);
        showIssues(context, cardId, dataNode.getIssue(), dataNode.getIssueValues(), dataNode.getMessageId());
    }

    /**
     * Issues show only when three things hold: the data node's message id matches the origin
     * message, the config marks this as the last message of an AI conversation, and there is an
     * issue key or at least one issue value. With no values, the list is fetched from
     * FaqIssueRepository by card id and issue, and a null or empty result hides the layout. For
     * example, values ["A", "", "B"] give two rows, each with an 8 dp top margin, because empty
     * strings are skipped.
     */
    private void showIssues(Context context, String cardId, String issue, @NonNull List<String> issues, int messageId) {
        if (this.originMessage.getMessage_id() != messageId) {
            this.issueLayout.setVisibility(View.GONE);
        } else if (!this.cardMessageConfig.isAIConversationLastMessage() || TextUtils.isEmpty(issue) && issues.isEmpty()) {
            this.issueLayout.setVisibility(View.GONE);
        } else {
            if (issues.isEmpty()) {
                issues = FaqIssueRepository.getInstance().getIssues(cardId, issue);
            }
            if (issues == null || issues.isEmpty()) {
                this.issueLayout.setVisibility(View.GONE);
                return;
            }
            // Old rows are removed so that showing issues again in the same view does not
            // duplicate them.
            this.issueLayout.removeAllViews();
            for (int index = 0; index < issues.size(); index++) {
                String issueText = issues.get(index);
                if (!issueText.isEmpty()) {
                    View itemView = View.inflate(context, R.layout.mx_card_faq_issue_item_layout, null);
                    ((TextView) itemView.findViewById(R.id.issue_text_view)).setText(issueText);
                    // The tag carries the text that onIssueClick sends.
                    itemView.setTag(issueText);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.topMargin = WindowUtils.dip2px(context, 8.0f);
                    this.issueLayout.addView(itemView, layoutParams);
                    itemView.setOnClickListener(view -> onIssueClick(view));
                }
            }
            this.issueLayout.setVisibility(View.VISIBLE);
        }
    }

    private void onIssueClick(View view) {
        sendMessage((String) view.getTag());
    }

    /**
     * Runs on the main scheduler after runRequests. The spinner is removed before the FAQ view is
     * added so it does not stay above the content.
     */
    private void onRequestsFinished(ProgressBar progressBar, Context context, CardMessageBody cardMessageBody, CardRenderer cardRenderer, ParagraphNode paragraphNode) throws Exception {
        this.faqLayout.removeView(progressBar);
        showFaqView(context, cardMessageBody, cardRenderer, paragraphNode);
    }

    /**
     * Does nothing when both the app URL and the URL are empty. Otherwise the operation is built
     * from the app URL with scenario id 1001, or 1002 when the config isMulti, and both URLs are
     * passed to UrlAppLaunchHelper.
     */
    private static void openCardUrl(CardMessageBody cardMessageBody, CardMessageConfig cardMessageConfig, Context context, View view) {
        if (!TextUtils.isEmpty(cardMessageBody.getAppUrl()) || !TextUtils.isEmpty(cardMessageBody.getUrl())) {
            NativeOperation nativeOperation = new NativeOperation();
            nativeOperation.construct(cardMessageBody.getAppUrl());
            int scenarioId = 1001;
            if (cardMessageConfig.isMulti()) {
                scenarioId = 1002;
            }
            nativeOperation.setScenarioId(scenarioId);
            UrlAppLaunchHelper.getInstance().launchAnyUrl(context, nativeOperation, cardMessageBody.getAppUrl(), cardMessageBody.getUrl(), false);
        }
    }


    /**
     * If the message body cannot be parsed, the bare inflated layout is returned with none of the
     * fields set and nothing rendered. Otherwise the fields must be set before renderCard, because
     * renderCard and showFaqView read the padding, conversation id, config and origin message.
     */
    @Override
    public View createView(Context context, CardMessageConfig cardMessageConfig, ConversationMessage conversationMessage) {
        View root = View.inflate(context, R.layout.mx_card_json_data_faq_view_layout, null);
        this.faqLayout = (LinearLayout) root.findViewById(R.id.mx_card_data_faq_layout);
        this.issueLayout = (LinearLayout) root.findViewById(R.id.mx_card_faq_issue_layout);
        //解析获取最外层的对象
        CardMessageBody cardMessageBody = CardMessageParser.getInstance().parse(context, conversationMessage);
        if (cardMessageBody == null) {
            return root;
        }
        this.verticalPadding = WindowUtils.dip2px(context, 10.0f);
        this.conversationId = conversationMessage.getConversation_id();
        this.cardMessageConfig = cardMessageConfig;
        this.originMessage = cardMessageConfig.getOriginMessage() == null ? conversationMessage : cardMessageConfig.getOriginMessage();
        initialize(context);
        renderCard(context, cardMessageBody, conversationMessage);
        // The click listener covers the whole FAQ layout, while issue rows carry their own
        // listeners.
        this.faqLayout.setOnClickListener(view -> openCardUrl(cardMessageBody, cardMessageConfig, context, view));
        return root;
    }

    /**
     * Sends through the chat manager's current conversation sender; with no sender, the text is
     * dropped without notice.
     */
    private void sendMessage(String message) {
        ChatManager.IConversationSender conversationSender = MXUIEngine.getInstance().getChatManager().getConversationSender();
        if (conversationSender != null) {
            conversationSender.sendTextMessage(message);
        }
    }
}
