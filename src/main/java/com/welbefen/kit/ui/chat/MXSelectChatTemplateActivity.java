/*
 * Shows a picker where the user either starts a plain group chat or chooses one of the chat
 * templates fetched from ConversationService, and returns the choice to the caller as an activity
 * result. onCreate wires the back button, the plain-chat row and a two-column template grid, then
 * requests the template list. The callback drops templates whose type is "RegularTemplate",
 * refills the list the adapter already holds, and hides the tip and grid when nothing remains. A
 * choice sets RESULT_OK with either the "is_normal_chat" flag or the chosen template under
 * "chat_template", then finishes.
 */
package com.welbefen.kit.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.adapter.MXChatTemplateAdapter;
import com.welbefen.kit.internal.im.bean.ChatTemplate;

import java.util.ArrayList;
import java.util.List;

import unnamed.ConversationService;
import com.chad.library.adapter.base.listener.OnItemClickListener;

public class MXSelectChatTemplateActivity extends BaseActivity {

	private ImageButton leftBtn;

	private TextView titleView;

	private RelativeLayout newNormalGroupChat;

	private TextView sceneGroupTipView;

	private RecyclerView sceneGroupChatList;

	private MXChatTemplateAdapter adapter;

	/**
	 * The adapter is built over this same list instance, so it is only cleared and refilled in
	 * place; assigning a new list would leave the grid showing the old one.
	 */
	private List<ChatTemplate> showTemplateList = new ArrayList<>();

	/**
	 * No extras are sent in; the caller reads the choice in onActivityResult under the given
	 * requestCode.
	 */
	public static void startForResult(Activity activity, int requestCode){
		Intent intent = new Intent(activity, MXSelectChatTemplateActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mx_select_chat_template_layout);

		leftBtn = (ImageButton) findViewById(R.id.title_left_button);

		titleView = (TextView) findViewById(R.id.title_name);

		// Finishing without setResult leaves the result as RESULT_CANCELED, which lets the caller
		// tell backing out from a real choice.
		leftBtn.setOnClickListener(view -> {
			finish();
		});

		titleView.setText(R.string.mx_create_chat_header_title);

		newNormalGroupChat = (RelativeLayout) findViewById(R.id.mx_new_normal_group_chat_layout);

		sceneGroupChatList = (RecyclerView) findViewById(R.id.mx_scene_group_chat_list);

		sceneGroupTipView = (TextView) findViewById(R.id.mx_scene_group_chat_tip);

		newNormalGroupChat.setOnClickListener(view -> {
			Intent intent = new Intent();
			// The plain-chat result carries only this flag and no template.
			intent.putExtra("is_normal_chat", true);
			this.setResult(Activity.RESULT_OK, intent);
			finish();
		});

		sceneGroupChatList.setLayoutManager(new GridLayoutManager(this, 2));

		adapter = new MXChatTemplateAdapter(showTemplateList);
		adapter.setShowDetailArrow(true);
		sceneGroupChatList.setAdapter(adapter);
		adapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				// The position indexes showTemplateList directly, which matches the grid because
				// the adapter renders that same list.
				ChatTemplate clickTemplate = showTemplateList.get(position);
				Intent intent = new Intent();
				intent.putExtra("chat_template", clickTemplate);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		// The request is made on every onCreate; until it returns, the grid shows an empty list.
		new ConversationService().getTemplateChatList(new WBViewCallBack(this) {
			@Override
			public void failure(MXError error) {
				super.failure(error);
			}

			@Override
			public void success(Object result) {
				super.success(result);
				// A null result leaves the list and the tip and grid visibility unchanged.
				if (result == null) {
					return;
				}
				// The result is treated as a fastjson JSONArray; it is turned back into text and
				// re-parsed to get typed ChatTemplate objects.
				List<ChatTemplate> allTemplates = JSON.parseArray(((JSONArray) result).toJSONString(), ChatTemplate.class);
				List<ChatTemplate> templateList = new ArrayList<>();
				for (int i = 0; i < allTemplates.size(); i++) {
					ChatTemplate template = allTemplates.get(i);
					// Null entries and "RegularTemplate" entries are skipped, so a response of
					// [RegularTemplate, A, null, B] shows A and B.
					if(template !=null && !TextUtils.equals(template.getType(), "RegularTemplate")){
						templateList.add(template);
					}
				}

				showTemplateList.clear();
				showTemplateList.addAll(templateList);
				// With no templates left, the tip and grid both collapse and only the plain-chat
				// row remains on screen.
				if(showTemplateList.isEmpty()){
					sceneGroupTipView.setVisibility(View.GONE);
					sceneGroupChatList.setVisibility(View.GONE);
				} else {
					sceneGroupTipView.setVisibility(View.VISIBLE);
					sceneGroupChatList.setVisibility(View.VISIBLE);
				}
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}

			}
		});
	}
}
