/*
 * Screen for starting a new chat. One entry opens the contact picker to create a normal group, and
 * a two-column grid lists group templates fetched from ConversationService. onCreate wires both,
 * then requests the template list. The success callback parses the JSON into ChatTemplate objects,
 * drops nulls and any template of type "RegularTemplate", and refills showTemplateList (the list
 * the adapter was built over) before notifying the adapter. When a request with code 1001 or 10001
 * returns RESULT_OK, its data is passed back as this activity's result and the activity finishes.
 */
package com.welbefen.kit.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.adapter.MXChatTemplateAdapter;
import com.welbefen.kit.internal.im.bean.ChatTemplate;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.ConversationService;
import com.chad.library.adapter.base.listener.OnItemClickListener;

/**
 * No.2-创建会话---<br/>
 * <li>1.选择联系人-创建普通群</li>
 * <li>2.选择场景群-点击进入群预览页面</li>
 */
public class MXCreateChatActivity extends BaseActivity {


    private ImageButton leftBtn;
    private TextView titleView;
    private RecyclerView sceneGroupChatList;
    private LinearLayout newNormalGroupChat;//新建普通群
    private TextView sceneGroupTipView;//分组tips
    private MXChatTemplateAdapter adapter;
    //真正给adapter使用的集合
    private List<ChatTemplate> showTemplateList = new ArrayList<>();

    /**
     * The caller must use startActivityForResult to receive the data that onActivityResult relays
     * back.
     */
    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MXCreateChatActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, and the screen stays open.
        if (resultCode != RESULT_OK) {
            return;
        }
        //新建普通群返回
        if (requestCode == 1001 || requestCode == 10001) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_create_chat_layout);
        leftBtn = (ImageButton) findViewById(R.id.title_left_button);
        titleView = (TextView) findViewById(R.id.title_name);
        leftBtn.setOnClickListener(v -> finish());
        titleView.setText(R.string.mx_create_chat_header_title);
        newNormalGroupChat = (LinearLayout) findViewById(R.id.mx_new_normal_group_chat_layout);
        sceneGroupChatList = (RecyclerView) findViewById(R.id.mx_scene_group_chat_list);
        sceneGroupTipView = (TextView) findViewById(R.id.mx_scene_group_chat_tip);
        newNormalGroupChat.setOnClickListener(v -> {
            // Picker options: mode 101, departments selectable including their child departments,
            // IM permission checked, and the current user not selectable.
            ContactsParams params = new ContactsParams.Builder()
                    .setMode(101)
                    .setDeptSelectAble(true)
                    .setJudgeImPermission(true)
                    .setSelectDeptContainChild(true)
                    .setAllowSelectSelf(false)
                    .build(this);
            ContactIntentAdapter.getInstance().startContactActivityForResult(this, params, 1001);
        });

        sceneGroupChatList.setLayoutManager(new GridLayoutManager(this, 2));
        // The adapter holds this same list instance. Later clear and addAll calls followed by
        // notifyDataSetChanged therefore update the grid without creating a new adapter.
        adapter = new MXChatTemplateAdapter(showTemplateList);
        sceneGroupChatList.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The item is read from showTemplateList by position; this is the list the adapter
                // displays.
                ChatTemplate item = showTemplateList.get(position);
                MXSceneGroupChatDetailActivity.startForResult(MXCreateChatActivity.this, item);
            }
        });
        ConversationService service = new ConversationService();
        service.getTemplateChatList(new WBViewCallBack(this) {
            @Override
            public void failure(MXError e) {
                super.failure(e);
            }

            @Override
            public void success(Object obj) {
                super.success(obj);
                // A null response leaves the grid and its tip as they were.
                if (obj == null) {
                    return;
                }
                // The response object is cast to JSONArray, serialised back to a string and parsed
                // into ChatTemplate objects.
                List<ChatTemplate> temlist = JSON.parseArray(((JSONArray) obj).toJSONString(), ChatTemplate.class);
                List<ChatTemplate> showList = new ArrayList<>();
                for (int i = 0; i < temlist.size(); i++) {
                    ChatTemplate item = temlist.get(i);
                    // Example: for a response of a RegularTemplate item, a null entry and one
                    // other template, only the other template is kept.
                    if (item == null || TextUtils.equals(item.getType(), "RegularTemplate")) {
                        continue;
                    }
                    showList.add(item);
                }
                showTemplateList.clear();
                showTemplateList.addAll(showList);
                // When every template was filtered out or the response was empty, both the tip and
                // the grid are hidden.
                if (showTemplateList.isEmpty()) {//都是普通群或者数据为空,直接隐藏
                    sceneGroupTipView.setVisibility(View.GONE);
                    sceneGroupChatList.setVisibility(View.GONE);
                } else {
                    sceneGroupTipView.setVisibility(View.VISIBLE);
                    sceneGroupChatList.setVisibility(View.VISIBLE);
                }
                // notifyDataSetChanged is what makes the adapter redraw from the refilled
                // showTemplateList.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

}
