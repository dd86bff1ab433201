/*
 * Binds search-hit messages to list rows, each showing an avatar, a sender name, a send time and a
 * one-line summary of the message content. getView picks the summary by the message type string.
 * The summary may be plain text, a localized type label, HTML rendered with emoji, or text pulled
 * from a JSON body, a chat plugin's name, or the stored card message. Rows are recycled through a
 * ViewHolder kept in the row's tag.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.PersonalMessageData;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.ui.chat.MXChatPlugin;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultAdapter extends BaseAdapter {
	private Context context;
	private List<PersonalMessageData> messages;
	/**
	 * Maps each message-type key to its display label; filled in the constructor and read only for
	 * emoji messages.
	 */
	private Map<String, String> typeLabels = new HashMap<String, String>();
	private String typeKeys[];
	/**
	 * Id of the current user's identity, used to look up card messages; stays 0 when no user or
	 * identity is cached.
	 */
	private int identityId;

	public SearchResultAdapter(Context context, List<PersonalMessageData> messages) {
		this.context = context;
		this.messages = messages;
		// The key and value arrays are paired by index, so the value array must be at least as
		// long as the key array.
		typeKeys = context.getResources().getStringArray(R.array.mx_conversation_message_type_key);
		String typeLabelArray[] = context.getResources().getStringArray(R.array.mx_conversation_message_type_value);
		for (int i = 0; i < typeKeys.length; i++) {
			typeLabels.put(typeKeys[i], typeLabelArray[i]);
		}

		if (MXCacheManager.getInstance().getCurrentUser() == null
				|| MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity() == null)
			return;
		identityId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and caches the child views only for a new row; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.mx_conversation_search_result_item, null);
			holder.avatarImage = (ImageView) convertView.findViewById(R.id.avatar);
			holder.nameText = (TextView) convertView.findViewById(R.id.conversation_name);
			holder.contentText = (TextView) convertView.findViewById(R.id.search_result);
			holder.timeText = (TextView) convertView.findViewById(R.id.search_message_time);
			holder.noDataText = (TextView)convertView.findViewById(R.id.nodata);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String type = messages.get(position).getMessageType();
		// An image message shows the picture label only when it has no body text; with body text
		// it matches no later branch and gets the not-supported label. A text message with null
		// body text also ends there.
		if (type.equals("image") && messages.get(position).getBodyText() == null) {
			holder.contentText.setText(context.getString(R.string.mx_label_msg_type_pic));
		} else if (type.equals("text_message") && messages.get(position).getBodyText() != null) {
			holder.contentText.setText(EmojiUtils.parseEmoji(context, Html.fromHtml(messages.get(position).getBodyText()), holder.contentText.getTextSize()));
		} else if (type.equals("voice_file")) {
			holder.contentText.setText(context.getString(R.string.mx_label_msg_type_voice));
		} else if (type.equals("video")) {
			holder.contentText.setText(context.getString(R.string.mx_label_msg_type_video));
		} else if (type.equals("share_link")) {
			holder.contentText.setText(context.getResources().getString(R.string.mx_label_msg_type_share) + messages.get(position).getLinkName());
		} else if (type.equals("app_message")) {
			JSONObject jsonObject = null;
			try {
				jsonObject = JSON.parseObject(messages.get(position).getBodyText());
			} catch (Exception e) {
				MXLog.e("mx_app_warning", e);
			}
			// A body that fails to parse is logged, and the summary is then set to null.
			String txt = jsonObject != null ? jsonObject.getString("content") : null;
			holder.contentText.setText(txt);
		} else if (type.equals("plugin_message") || type.equals("interact_message")) {
			// A non-empty brief wins. Otherwise the generic custom-message label is set first and
			// overwritten only when the JSON body names a registered plugin.
			String brief = messages.get(position).getBrief();
			if (!TextUtils.isEmpty(brief)) {
				holder.contentText.setText(brief);
			} else {
				holder.contentText.setText(context.getString(R.string.mx_label_msg_type_custom_msg));
				JSONObject replyMessage = null;
				try {
					replyMessage = JSON.parseObject(messages.get(position).getBodyText());
				} catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
				}
				if (replyMessage != null) {
					String key = replyMessage.getString("key");
					if (key != null && !"".equals(key)) {
						MXChatPlugin mxChatPlugin = MXUIEngine.getInstance().getChatManager().getChatPlugin(key);
						if (mxChatPlugin != null) {
							String name = mxChatPlugin.getName();
							// Falls back to the plugin's string resource when it has no name, and
							// replaces one fixed resolved name with the map-collection title.
							if ((name == null || "".equals(name)) && mxChatPlugin.getNameResStringID() != 0) {
								name = context.getString(mxChatPlugin.getNameResStringID());
								if (name.equals("发送位置"))
									name = context.getResources().getString(R.string.mx_map_collection_title);
							}
							holder.contentText.setText("[" + name + "]");
							// Topic plugins show the topic label, followed by the title from the
							// nested JSON in "data" when it has one.
							if (mxChatPlugin.getKey().equals("create_a_topic")) {
								String data = replyMessage.getString("data");
								if (!TextUtils.isEmpty(data)) {
									JSONObject jsonData = null;
									try {
										jsonData = JSON.parseObject(data);
									} catch (Exception e) {
										MXLog.e("mx_app_warning", e);
									}
									if (jsonData != null) {
										String title = jsonData.getString("title");
										if (!TextUtils.isEmpty(title))
											holder.contentText.setText(context.getResources().getString(R.string.mx_chat_item_topic)+" "+title);
										else
											holder.contentText.setText(context.getResources().getString(R.string.mx_chat_item_topic));
									}

								}

							}
						}
					}
				}
			}
		} else if (type.equals("notice_message")) {
			holder.contentText.setText(EmojiUtils.parseEmoji(context, Html.fromHtml(messages.get(position).getBodyText()), holder.contentText.getTextSize()));
		} else if ("emoji_message".equals(type)) {
			// When the emoji body formats to empty text, the summary falls back to the emoji
			// type's label from typeLabels.
			com.welbefen.kit.api.bean.Emoji bodyText = EmojiUtils.parseEmojiBody(messages.get(position).getBodyText());
			String emojiText = EmojiUtils.formatEmojiText(
					bodyText, true);
			if (TextUtils.isEmpty(emojiText)) {
				emojiText = typeLabels.get(type);
			}
			holder.contentText.setText(emojiText);
		} else if ("forward_message".equals(type)) {
			holder.contentText.setText(context
					.getString(R.string.mx_label_msg_type_chat_history));
		} else if ("card_message".equals(type)) {
			String title = null;
			String brief = null;
			// The card is parsed from the latest stored message only when its send state is 0. If
			// that parse returns nothing, the title becomes the not-supported text.
			ConversationMessage message = ChatDatabase.getInstance(context)
					.getLatestMessage(String.valueOf(messages.get(position).getMessageID()), identityId);
			if (message != null && message.getMessageSendState() == 0) {
				CardMessageBody cardMessageBody = CardMessageParser.getInstance().parse(context,
								message);
				if (cardMessageBody == null) {
					title = "[" + context.getString(R.string.mx_message_not_support_lower) + "]";
				} else {
					brief = cardMessageBody.getBrief();
					title = cardMessageBody.getTitle();
				}
			}

			// Any brief or title still empty is parsed from the search hit's own body text.
			if (TextUtils.isEmpty(brief)) {
				brief = new ConversationParser().parseCardBrief(messages.get(position).getBodyText());
			}
			if (TextUtils.isEmpty(title)) {
				title = new ConversationParser().parseCardTitle(messages.get(position).getBodyText());
			}

			// The brief is preferred. Otherwise the title, with img tags stripped, is prefixed
			// with the card label and rendered as HTML with emoji. With neither, only the card
			// label is shown.
			if (!TextUtils.isEmpty(brief)) {
				holder.contentText.setText(brief);
			} else if (!TextUtils.isEmpty(title)) {
				String originalText = StringUtils2.removeImgTags(title);
				String cardTitle = context.getString(R.string.mx_label_msg_type_card).concat(originalText);
				holder.contentText.setText(EmojiUtils.parseEmojiSpanned(context, Html.fromHtml(cardTitle), holder.contentText.getTextSize(), false));
			} else {
				holder.contentText.setText(context.getString(R.string.mx_label_msg_type_card));
			}
		} else if ("composite_message".equals(type)) {
			String brief = messages.get(position).getBrief();
			if (brief == null) {
				brief = "";
			}
			holder.contentText.setText(brief);
		}
		else if (type.equals("unknown") || type.equals("txt")
				|| type.equals("doc") || type.equals("xls")
				|| type.equals("ppt") || type.equals("file")
				|| type.equals("zip")
				|| type.equals("folder")) {
			// File-like types show their type name followed by the body text as the file name. A
			// type with no name in the map gets the not-supported label.
			String title = ChatMessageUtils.getMessageTypeNames(context).get(type);
			if (!TextUtils.isEmpty(title)) {
				String fileName = messages.get(position).getBodyText();
				if (!TextUtils.isEmpty(fileName)) {
					title += fileName;
				}
				holder.contentText.setText(title);
			} else {
				holder.contentText.setText("[" + context.getString(R.string.mx_message_not_support_viewing) + "]");
			}
		} else {
			holder.contentText.setText("[" + context.getString(R.string.mx_message_not_support_viewing) + "]");
		}
		// The avatar, name and time are set on every call, so a recycled row never keeps the
		// previous message's values.
		ImageLoader.getInstance().displayImage(messages.get(position).getPersonalAvatarUrl(), holder.avatarImage, MXKit.getInstance().getAvatarDisplayImageOptions());
		holder.nameText.setText(messages.get(position).getName());
		holder.timeText.setText(messages.get(position).getSendTime());

		return convertView;
	}

	class ViewHolder {
		ImageView avatarImage;
		TextView nameText;
		TextView contentText;
		TextView timeText;
		TextView noDataText;
	}
}
