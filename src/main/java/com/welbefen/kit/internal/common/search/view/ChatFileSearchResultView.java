/*
 * Renders chat-file search hits as rows in the container layout inherited from SearchResultView,
 * one row per ChatFileSearchItem. addItemView fills each row's title, description and avatar, then
 * sets the download icon from the wrapped ConversationMessage: already local, not downloadable,
 * downloading switched off, or downloadable or in progress. Tapping a row goes to openChatFile,
 * which picks the preview target for plain file messages, plugin cards or JSON cards and passes it
 * to ChatMessageUtils.openFileAttachment. The three result callbacks click the download icon when
 * a preview fails with "file_open_status_other_reason" and downloading is allowed.
 */
package com.welbefen.kit.internal.common.search.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.ChatFileWrap;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.ui.chat.internal.MXChatFileOperationHelper;
import com.welbefen.kit.ui.widget.MXVariableTextView;

import unnamed.CardInfo;
import unnamed.CardMessageParser;
import unnamed.ChatFileSearchItem;
import unnamed.ChatMessageUtils;
import unnamed.FileDownloadClickListener;
import unnamed.FileUtils2;
import unnamed.ImageUtil;

public class ChatFileSearchResultView extends SearchResultView {
	
	public ChatFileSearchResultView(Context context) {
		super(context);
	}
	
	public ChatFileSearchResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Items that are not ChatFileSearchItem are skipped and add no row.
	 */
	@Override
	protected void addItemView(final CardInfo item) {
		if (item instanceof ChatFileSearchItem) {
			View contentView = LayoutInflater.from(context).inflate(
					R.layout.mx_chat_file_search_result_item, null);
			final ImageView avatar = (ImageView) contentView
					.findViewById(R.id.avatar);
			TextView contactName = (MXVariableTextView) contentView
					.findViewById(R.id.file_name_view); // 标题设置
			TextView deptName = (TextView) contentView
					.findViewById(R.id.file_desc_view);
			final ImageView download_icon = (ImageView) contentView
					.findViewById(R.id.down_load_icon); // 下载按钮
			ChatFileWrap fileWrap = ((ChatFileSearchItem) item)
					.getFileWrap();
			if (!TextUtils.isEmpty(item.getTitle())) {
				String title = item.getTitle();
				/*
				 * 当为文件类型的情况下下需要需要处理折叠文件（已折叠后文件）
				 */
				if (fileWrap != null && "folder".equals(fileWrap.getMessage_type())) {
					// The suffix test runs on the text with HTML removed, because the title may
					// carry highlight markup; "a.ZIP" also matches because of the lower-casing.
					String filterHtmlTitle = Html.fromHtml(title).toString();
					if(filterHtmlTitle.toLowerCase().endsWith(".zip")) {
						int zipPostion =title.toLowerCase().lastIndexOf(".zip");
						// The cut position is searched in the raw title, so markup after the
						// suffix is kept: "Docs.zip</font>" becomes "Docs</font>". If markup
						// splits ".zip", no match is found and the title is left as is.
						if (zipPostion != -1) {
							String first = title.substring(0,zipPostion);
							title = first + title.substring(zipPostion+4);
						}
					}
				}
				contactName.setText(Html.fromHtml(title));
			} else {
				contactName.setText("");
			}
			deptName.setText(item.getStructureDesc());
			String avatar_url = item.getAvatarUrl();
			ImageLoader
					.getInstance()
					.displayImage(
							ImageUtil.toAbsoluteUrl(avatar_url),
							avatar);
			// Without a wrap the icon keeps its layout default and gets no click handler.
			if(fileWrap!=null){
				int currentUserId = fileWrap.getCurrent_user_id();
				ConversationMessage conversationMsg = fileWrap.getMessage();
				final String fileDownUrl;
				final String msgId;
				
			    // Direct file messages key the file by their own download URL and file id. Card
			    // messages use the wrap's URL and the parsed card's id. Any other type uses empty
			    // strings, which only match a local path if FileUtils2 accepts them.
			    if(conversationMsg.getMessageMode() == ConversationMessage.Mode.SENDER_FILE ||conversationMsg.getMessageMode() == ConversationMessage.Mode.RECEIVE_FILE){
			    	fileDownUrl = conversationMsg.getDownload_url();
					msgId = String.valueOf(conversationMsg.getFile_id());
			    } else{
			    	
			    	if(TextUtils.equals(conversationMsg.getMessage_type(), "card_message")){
			    		fileDownUrl = fileWrap
			    				.getDownload_url();
					    CardMessageBody cardBody = fileWrap.getCardBody();
					    msgId = String.valueOf(CardMessageParser.getInstance().parseCardBody(getContext(), cardBody).getId());
					} else{
						fileDownUrl = "";
						msgId = "";
					} 
			    }
			    boolean isLocalFile = false;
 			    // A non-empty path from FileUtils2 for this user, msgId and URL is treated as a
 			    // local copy already being present.
 			    if(!TextUtils.isEmpty(FileUtils2.getLocalFilePath(getContext(), currentUserId, msgId, fileDownUrl))){
			    	isLocalFile = true;
			    }
				if ((!TextUtils.isEmpty(fileDownUrl)&&fileDownUrl.startsWith("file://")) ||isLocalFile) {
					download_icon.setVisibility(View.VISIBLE);
					download_icon.setImageResource(R.drawable.mx_search_chat_file_down_view_icon);
					download_icon.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							WBSysUtils.downloadConversationFile(getContext(), fileWrap, true);
						}
					});
				} else  if(isFileNotDownloadable(conversationMsg,fileWrap)){
					download_icon.setVisibility(View.GONE);
				}else if(!MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled()){
					download_icon.setVisibility(View.GONE);
				} else {
					download_icon.setVisibility(View.VISIBLE);
					// The icon shows the in-progress image while MXChatFileOperationHelper reports
					// a download for this user and msgId. The same key is passed to
					// FileDownloadClickListener.
					if (MXChatFileOperationHelper.getInstance().isDownLoadFile(
							currentUserId, msgId)) {
						download_icon.setImageResource(R.drawable.mx_search_chat_file_downloading_view_icon);
					} else {
						download_icon.setImageResource(R.drawable.mx_search_chat_file_down_load_icon);
					}

					download_icon.setOnClickListener(new FileDownloadClickListener(
							getContext(), download_icon, fileWrap, currentUserId,
							msgId, conversationMsg, null));

				}
			}
			// Taken again here so the row listener can capture a final value; with no wrap,
			// tapping the row does nothing.
			final ConversationMessage conversationMsg = fileWrap != null ? fileWrap.getMessage() : null;
			contentView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (conversationMsg != null) {
						// The icon is passed along so a failed preview can fall back to it through
						// performClick.
						openChatFile(conversationMsg,fileWrap,download_icon, v);
					}
				}
			});
			containerLayout.addView(contentView);
		}
	}
			
	/**
	 * Routes by message kind: direct file messages open from their own fields, and card messages
	 * open from the parsed card body. Other message types open nothing.
	 */
	private void openChatFile(final  ConversationMessage conversationMsg,final ChatFileWrap fileWrap,final ImageView download_icon,
			View v) {
		if (conversationMsg.getMessageMode() == ConversationMessage.Mode.RECEIVE_FILE
				|| conversationMsg.getMessageMode() == ConversationMessage.Mode.SENDER_FILE) {

			// The file id doubles as msgId, the same key addItemView uses for the local-file and
			// progress checks.
			int fileId = conversationMsg.getFile_id();
			String ownaUrl = conversationMsg.getOwa_url();
			String msgId = String.valueOf(fileId);
			ChatMessageUtils.openFileAttachment(getContext(), ownaUrl, msgId,
					conversationMsg.getDownload_url(),conversationMsg.getContent_type(),
					(bool, tip) -> onFileOpenResult(conversationMsg, fileWrap, download_icon,bool,tip));
		} else {
			if(TextUtils.equals(conversationMsg.getMessage_type(),
					"card_message")){
			    CardMessageBody cardBody = fileWrap.getCardBody();
			    CardMessageBody cardBodyParse = CardMessageParser.getInstance().parseCardBody(getContext(), cardBody);
			    int cardId = cardBodyParse.getId();
			    String pluginKey = cardBodyParse.getRealContentType();
			    // Plugin cards are opened only for plugin keys "link_file" and "cloud_doc", using
			    // contents.preview_url, contents.download_url and contents.type.
			    if(TextUtils.equals(pluginKey, "plugin")){
			    	JSONObject model = JSON.parseObject(cardBodyParse.getPluginContent().getPluginContent());
					if (model != null) {
						String key = model.getString("key");
						if (TextUtils.equals(
								"link_file",
								key)
								|| TextUtils
										.equals("cloud_doc",
												key)) {
							JSONObject contents = model
									.getJSONObject("contents");
							if (contents != null) {
								String ownaUrl = contents
										.getString("preview_url");
								String name = contents.getString("download_url");
								String contentType = contents.getString("type");
								ChatMessageUtils.openFileAttachment(getContext(),
										ownaUrl, String.valueOf(cardId), name,contentType,
										(bool, tip) -> onPluginFileOpenResult(conversationMsg, fileWrap, download_icon,bool,tip));
							}
						}
					} 
			    } else if(TextUtils.equals(pluginKey, "json")){
			    	// JSON cards hold an array of components. The file to open is the "file"
			    	// component whose id equals the wrap's card_component_id.
			    	String card_component_id = fileWrap.getCard_component_id();
			    	String card_content_type = fileWrap.getCard_content_type();
			    	JSONArray model = JSON.parseArray(cardBodyParse.getJsonContent().getJsonContent());
					// The scan runs from the end and stops at the first match, so if ids repeat,
					// the last matching component is opened.
					for (int i = model.size() - 1; i >= 0; i--) {
						JSONObject object = model.getJSONObject(i);
						if (object != null && TextUtils.equals(
								"file",
								object.getString("type"))) {
							String componentId = object.getString("id");
							if (TextUtils.equals(card_component_id,
										componentId)) {
								String ownaUrl = object.getString("preview_url");
								String name = object.getString("download_url");
								// The key joins card id and component id, for example card 42 with
								// component "f1" gives "42-f1", so files in one card get separate
								// keys.
								String msgId = cardId + "-" +card_component_id;
								ChatMessageUtils.openFileAttachment(getContext(),
										ownaUrl,msgId, name,card_content_type,
										(bool, tip) -> onJsonFileOpenResult(conversationMsg, fileWrap, download_icon,bool,tip));
								break;
							}
						}
					}
					
			    }
			} 
		} 
		
		
	}
	/**
	 * Other failure reasons and successful opens need no follow-up.
	 */
	private void onFileOpenResult(ConversationMessage message,ChatFileWrap fileWrap,ImageView downloadIcon, boolean openResult, String reason) {
		// 在线预览错误，尝试下载
		if (!openResult && "file_open_status_other_reason".equals(reason)){
			// These are the same tests that hide the icon in addItemView, so the click only fires
			// when the icon is meant to be shown.
			if(!isFileNotDownloadable(message,fileWrap) && MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled())
			downloadIcon.performClick();
		}
	}

	/**
	 * Returns true only for card messages whose plugin key is "cloud_doc", or "link_file" with an
	 * empty contents.download_url. Everything else returns false, including non-card messages and
	 * link_file content that does not parse to an object.
	 */
	private boolean isFileNotDownloadable(ConversationMessage message,ChatFileWrap fileWrap) {
			if(TextUtils.equals(message.getMessage_type(),
					"card_message")){
			    CardMessageBody cardBody = fileWrap.getCardBody();
			    CardMessageBody cardBodyParse = CardMessageParser.getInstance().parseCardBody(getContext(), cardBody);
			    CardMessageBody.PluginContentBean pluginContentBean = cardBodyParse.getPluginContent();
			    if(pluginContentBean!=null){
			    	if (TextUtils.equals(
							"link_file",
							pluginContentBean.getPluginKey())){
			    		JSONObject model = JSON.parseObject(pluginContentBean.getPluginContent());
			    		if (model != null) {
							JSONObject contents = model
									.getJSONObject("contents");
							return TextUtils.isEmpty(contents
									.getString("download_url"));
						}
			       }else  if (TextUtils
								.equals("cloud_doc",
										pluginContentBean.getPluginKey())){
					return true;
			        }
			    } 
			}
			return false;
	}
	/**
	 * Same fallback as onFileOpenResult, used for plugin-card previews.
	 */
	private void onPluginFileOpenResult(ConversationMessage message,ChatFileWrap fileWrap,ImageView downloadIcon, boolean openResult, String reason) {
		// 在线预览错误，尝试下载
		if (!openResult && "file_open_status_other_reason".equals(reason)){
			if(!isFileNotDownloadable(message,fileWrap) && MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled())
			downloadIcon.performClick();
		}
	}
	/**
	 * Same fallback as onFileOpenResult, used for JSON-card previews.
	 */
	private void onJsonFileOpenResult(ConversationMessage message,ChatFileWrap fileWrap,ImageView downloadIcon, boolean openResult, String reason) {
		// 在线预览错误，尝试下载
		if (!openResult && "file_open_status_other_reason".equals(reason)){
			if(!isFileNotDownloadable(message,fileWrap) && MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled())
			downloadIcon.performClick();
		}
	}

}
