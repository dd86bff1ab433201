/*
 * Shows the explanation pages of a scene chat template and, in create mode, lets the user turn an
 * existing group conversation into that scene. start and startForResult pack the template, the
 * create flag and, for the latter, the conversation id into the intent, and onCreate reads them
 * back. Confirming the dialog sends an escalate request. On success the returned conversation is
 * parsed and saved locally, its cached template config is dropped, and quick-app data is queued
 * for reload. The updated conversation then goes back with RESULT_OK to a caller that used request
 * code 3003.
 */
package com.welbefen.kit.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.adapter.MXEscalateSceneChatDetailAdapter;
import com.welbefen.kit.internal.im.bean.ChatTemplate;
import com.welbefen.kit.internal.im.bean.ChatTemplateDesDetail;
import com.welbefen.kit.internal.im.bean.EscalateChatParams;
import com.welbefen.kit.ui.chat.internal.ChatTplConfigHelper;
import com.welbefen.kit.ui.chat.internal.MXChatQuickAppHelper;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import java.util.List;

import unnamed.ChatDatabase;
import unnamed.ChatSettings;
import unnamed.ConversationParser;
import unnamed.ConversationService;

/*
功能描述 :场景化群聊详情
*/
public class EscalateSceneChatDetailActivity extends BaseActivity {

    /**
     * Stays -1 when the activity was opened through start(), which puts no conversation id in the
     * intent.
     */
    private int conversationId;
    private ChatTemplate chatTemplate;
    private ImageButton leftBtn;
    private TextView titleView, escalateBtn;
    private RecyclerView detailView;
    private MXEscalateSceneChatDetailAdapter adapter;
    /**
     * Also defaults to true when the intent lacks the is_create extra.
     */
    private boolean isCreate = true;

    /**
     * Passes no conversation id, so the id read in onCreate is -1.
     */
    public static void start(Context context, ChatTemplate chatTemplate, boolean isCreate) {
        Intent intent = new Intent(context, EscalateSceneChatDetailActivity.class);
        intent.putExtra("scene_template", chatTemplate);
        intent.putExtra("is_create", isCreate);
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, int conversationId, ChatTemplate chatTemplate, boolean isCreate) {
        Intent intent = new Intent(activity, EscalateSceneChatDetailActivity.class);
        intent.putExtra("conversation_id", conversationId);
        intent.putExtra("scene_template", chatTemplate);
        intent.putExtra("is_create", isCreate);
        // Callers must check request code 3003 in onActivityResult to receive the updated
        // conversation.
        activity.startActivityForResult(intent, 3003);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_escalate_scene_group_chat_detail_layout);

        leftBtn = (ImageButton) findViewById(R.id.title_left_button);
        titleView = (TextView) findViewById(R.id.title_name);

        leftBtn.setOnClickListener(view -> finish());

        escalateBtn = (TextView) findViewById(R.id.mx_scene_group_chat_btn);
        Drawable drawable = getResources().getDrawable(R.drawable.mx_create_scene_group_chat_btn_bg);
        // SRC_IN keeps the drawable's shape and alpha but replaces its colour with the theme
        // colour.
        drawable.setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(this), PorterDuff.Mode.SRC_IN);
        escalateBtn.setBackground(drawable);
        escalateBtn.setText(R.string.mx_scene_group_chat_escalate_btn);

        detailView = (RecyclerView) findViewById(R.id.mx_scene_detail_list);
        detailView.setLayoutManager(new LinearLayoutManager(this));

        conversationId = getIntent().getIntExtra("conversation_id", -1);
        chatTemplate = (ChatTemplate) getIntent().getSerializableExtra("scene_template");
        isCreate = getIntent().getBooleanExtra("is_create", true);

        // Without a template the title and list stay empty and the button keeps the layout's
        // visibility with no click listener, so nothing can be sent.
        if (chatTemplate == null) {
            return;
        }

        titleView.setText(chatTemplate.getName());

        if (isCreate) {
            escalateBtn.setVisibility(View.VISIBLE);
        } else {
            escalateBtn.setVisibility(View.GONE);
        }

        List<ChatTemplateDesDetail> detailList = chatTemplate.getDetail_page_explains();
        adapter = new MXEscalateSceneChatDetailAdapter(detailList);
        detailView.setAdapter(adapter);

        // Only create mode wires the button, which keeps escalation unreachable when the button is
        // hidden above.
        if (isCreate) {
            escalateBtn.setOnClickListener(view -> showEscalateDialog());
        }
    }

    private void showEscalateDialog() {
        WBSysUtils.showSystemDialog(EscalateSceneChatDetailActivity.this, null, getString(R.string.mx_conversation_escalate_warn_dialog_message), getString(R.string.mx_conversation_escalate_warn_dialog_ok_message), getString(R.string.mx_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The request pairs the conversation id from the intent with the id of the
                // displayed template.
                EscalateChatParams params = new EscalateChatParams(conversationId);
                params.setConv_scene_template_id(chatTemplate.getId());
                new ConversationService().escalateGroupChat(params, new WBViewCallBack(EscalateSceneChatDetailActivity.this) {

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                    }

                    @Override
                    public void success(Object obj) {
                        super.success(obj);
                        // A null result leaves the activity open and sets no result, so the caller
                        // receives nothing.
                        if (obj == null) {
                            return;
                        }
                        // The server result is expected as a fastjson JSONObject; any other type
                        // fails this cast.
                        JSONObject json = (JSONObject) obj;
                        Conversation conv = new ConversationParser().parseConversation(mContext, json);
                        // The local record is updated before the caches are cleared, so data
                        // reloaded after this point comes from the new scene config.
                        ChatDatabase.getInstance(EscalateSceneChatDetailActivity.this).updateSceneConfig(conv);
                        ChatSettings.getInstance().markDirty();
                        // Drops the cached chat template config for this user and conversation.
                        ChatTplConfigHelper.getInstance().removeChatConfigCache(conv.getCurrent_user_id(), conv.getConversation_id());
                        MXChatQuickAppHelper.getInstance().addLoadDataFromServer(context, conv.getCurrent_user_id(), conv.getConversation_id());
                        Intent intent = new Intent();
                        // The full parsed conversation is returned under conversation_update so
                        // the caller can refresh without fetching it again.
                        intent.putExtra("conversation_update", conv);
                        EscalateSceneChatDetailActivity.this.setResult(Activity.RESULT_OK, intent);
                        EscalateSceneChatDetailActivity.this.finish();
                    }
                });
            }
        }, null, true);
    }
}
