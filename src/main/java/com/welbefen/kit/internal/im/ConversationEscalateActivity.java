/*
 * Shows a two-column grid of chat templates for one conversation and opens the escalation detail
 * screen for whichever template is picked. The conversation id comes from the extra that start
 * puts on the intent. Templates are fetched asynchronously, so the grid stays empty until the
 * request succeeds. The screen closes with RESULT_OK and an updated Conversation on either of two
 * paths: the detail screen returns OK, or a "mx_transform_scene_chat" broadcast arrives. Both
 * paths go through finishWithResult. The receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.welbefen.kit.internal.im;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.adapter.MXChatTemplateAdapter;
import com.welbefen.kit.internal.im.bean.ChatTemplate;
import com.welbefen.kit.ui.chat.EscalateSceneChatDetailActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ConversationService;
import unnamed.RecyclerItemClickListener;

public class ConversationEscalateActivity extends BaseActivity {

    /**
     * Launches with a request code, so the caller gets the updated Conversation under
     * "conversation_update" in its own onActivityResult.
     */
    public static void start(Activity context, int conversationId, int requestCode) {
        Intent intent = new Intent(context, ConversationEscalateActivity.class);
        intent.putExtra("conversation_id", conversationId);
        context.startActivityForResult(intent, requestCode);
    }

    private int conversationId;
    private ImageButton backButton;
    private TextView titleView;
    private RecyclerView templateList;
    /**
     * The adapter is built over this list, so a grid position is also an index into it.
     */
    private List<ChatTemplate> templates = new ArrayList<>();
    private MXChatTemplateAdapter templateAdapter;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every OK result is forwarded to this screen's caller, whatever its request code. Any
        // other result code leaves the screen open.
        if (resultCode == RESULT_OK) {
            Conversation updatedConversation = (Conversation) data.getSerializableExtra("conversation_update");
            finishWithResult(updatedConversation);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_conversation_escalate_layout);
        backButton = (ImageButton) findViewById(R.id.title_left_button);
        titleView = (TextView) findViewById(R.id.title_name);
        backButton.setOnClickListener(view -> finish());
        titleView.setText(R.string.mx_conversation_manager_escalate_text);
        // Becomes -1 when the extra is absent. The value is passed to the detail screen unchanged.
        conversationId = getIntent().getIntExtra("conversation_id", -1);
        templateList = findViewById(R.id.mx_chat_template_list_view);
        templateList.setLayoutManager(new GridLayoutManager(this, 2));
        templateAdapter = new MXChatTemplateAdapter(templates);
        templateList.setAdapter(templateAdapter);

        templateAdapter.setOnItemClickListener(new RecyclerItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ChatTemplate chatTemplate = templates.get(position);
                EscalateSceneChatDetailActivity.startForResult(ConversationEscalateActivity.this, conversationId, chatTemplate, true);
            }
        });

        // The template grid fills only after this request completes. A failure is left to the base
        // callback.
        new ConversationService().getTemplateChatList(new WBViewCallBack(this) {

            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object object) {
                super.success(object);
                if (object == null) {
                    return;
                }
                // The array is serialized back to text and then parsed into ChatTemplate objects.
                // As an example, entries typed "RegularTemplate", "Foo" and a null entry leave
                // only "Foo". A template whose type is null is kept, because TextUtils.equals
                // returns false for it.
                JSONArray result = (JSONArray) object;
                String result_str = result.toJSONString();
                List<ChatTemplate> list = JSON.parseArray(result_str, ChatTemplate.class);
                List<ChatTemplate> filterList = new ArrayList<ChatTemplate>();
                for (int i = 0; i < list.size(); i++) {
                    ChatTemplate chatTemplate = list.get(i);
                    if (chatTemplate != null && !TextUtils.equals(chatTemplate.getType(), "RegularTemplate"))
                        filterList.add(chatTemplate);
                }
                // The list is cleared and refilled in place rather than replaced. The object given
                // to the adapter's constructor therefore holds the new items before
                // notifyDataSetChanged.
                templates.clear();
                templates.addAll(filterList);
                if (templateAdapter != null)
                    templateAdapter.notifyDataSetChanged();

            }
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("mx_transform_scene_chat");
        // Only senders holding the app-signature permission from MXKit can deliver this broadcast,
        // even though the receiver is exported.
        registerReceiver(sceneChatReceiver, intentFilter, MXKit.getInstance().getAppSignaturePermission(), null, RECEIVER_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onCreate. Leaving it out would leak the receiver
        // after the screen is gone.
        unregisterReceiver(sceneChatReceiver);
    }

    /**
     * Both exit paths share this method, so the caller always reads the result under the key
     * "conversation_update".
     */
    private void finishWithResult(Conversation updatedConversation) {
        Intent data = new Intent();
        data.putExtra("conversation_update", updatedConversation);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The broadcast carries the conversation under "updatedConversation", a different key from the
     * one the detail screen's result uses.
     */
    private BroadcastReceiver sceneChatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, "mx_transform_scene_chat")) {
                //收到转接通知，finish当前页面
                Conversation updatedConversation = (Conversation) intent.getSerializableExtra("updatedConversation");
                finishWithResult(updatedConversation);
            }
        }
    };

}
