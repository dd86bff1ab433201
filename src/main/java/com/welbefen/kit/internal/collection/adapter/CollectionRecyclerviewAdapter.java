/*
 * Binds saved collection entries to rows of a RecyclerView, deciding per entry which parts of one
 * shared item layout to show from its message type, then adding sender, time, selection and
 * pinned-message header details. Each bind in convert first resets every optional view, then fills
 * the branch for the type, then the common footer. The adapter also owns a voice playback
 * controller made in its constructor, a selection list used in select mode, and pinned-header
 * flags that callers set before rows are bound. Adapter positions tie playback, clicks and long
 * presses back to items.
 */
package com.welbefen.kit.internal.collection.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.ceiling.TopMessageManager;
import com.welbefen.kit.internal.collection.widget.MXCommonMaskImageView;
import com.welbefen.kit.internal.common.bean.CollectionObject;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.CardMessageConfig;
import com.welbefen.kit.internal.common.bean.im.CompositeMessageBody;
import com.welbefen.kit.internal.common.bean.im.CompositeMessageConfig;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.imageloader.listener.ImageLoadingListener;
import com.welbefen.kit.ui.chat.PlayVoiceEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import unnamed.ChatMessageUtils;
import unnamed.CollectionAdapterCallback;
import unnamed.CardViewFactory;
import unnamed.CollectionMessageHelper;
import unnamed.EmojiUtils;
import unnamed.ImageUtil;
import unnamed.MessageJsonConverter;
import unnamed.MessageViewFactory;
import unnamed.StoragePaths;
import unnamed.StringUtils2;
import unnamed.DateUtils2;
import unnamed.VoicePlaybackController;

/**
 * Collection RecyclerView Adapter
 */
public class CollectionRecyclerviewAdapter extends BaseQuickAdapter<CollectionObject, BaseViewHolder> implements CollectionAdapterCallback, LoadMoreModule {

	/**
	 * Used for strings, person cache lookups and emoji parsing; it is the context passed to the
	 * constructor.
	 */
	private Context context;

	/**
	 * Search text passed with each title to CollectionMessageHelper.buildHtmlText; a new value
	 * shows only in rows bound after it is set.
	 */
	private String keyword;

	/**
	 * Gets the item's position when a composite or card view is long-pressed; when null the long
	 * press is still consumed.
	 */
	public OnItemLongPressListener longPressListener;

	public OnItemClickListener getClickListener() {
		return clickListener;
	}

	public void setClickListener(OnItemClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * Gets the position and item when a pinned row's close icon is tapped; when null the tap does
	 * nothing.
	 */
	public OnItemClickListener clickListener;

	/**
	 * Avatars load with 8-pixel rounded corners, showing the default avatar both while loading and
	 * on failure, and keep source data in the disk cache.
	 */
	public final RequestOptions avatarOptions = new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.DATA).error(R.drawable.mx_default_icon_avatar).placeholder(R.drawable.mx_default_icon_avatar).transform(new RoundedCornersTransformation(8, 0));
	public final RequestOptions imageOptions = new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.DATA).error(R.drawable.mx_image_placeholder).placeholder(R.drawable.mx_image_placeholder).transform(new RoundedCornersTransformation(16, 0));

	/**
	 * Set once in the constructor to a VoicePlaybackController and never replaced, which
	 * setVoiceHandler relies on.
	 */
	private PlayVoiceEngine voiceEngine = null;

	/**
	 * Items ticked in select mode; membership uses the list's contains, so it follows
	 * CollectionObject equality.
	 */
	private List<CollectionObject> selectedItems;

	private boolean selectMode;

	private Conversation conversation;

	/**
	 * When true, rows show the pinned-message header in place of the plain sender avatar and name.
	 */
	private boolean topHeaderMode;

	/**
	 * Chooses which rule bindTopHeader uses to show the close and sort icons of a pinned row.
	 */
	private boolean hasTopActions;

	private boolean topEditable;

	private boolean topSortable;

	/**
	 * Hands the playback controller this adapter, which implements CollectionAdapterCallback, and
	 * starts outside select mode with an empty selection.
	 */
	public CollectionRecyclerviewAdapter(Context context, @Nullable List<CollectionObject> data) {
		super(R.layout.item_collection, data);
		this.selectedItems = new ArrayList<>();
		selectMode = false;
		VoicePlaybackController controller = new VoicePlaybackController();
		voiceEngine = controller;
		controller.setAdapter(this);
		this.context = context;
	}

	/**
	 * The cast holds because the constructor stores a VoicePlaybackController and no method
	 * replaces it.
	 */
	public void setVoiceHandler(Handler handler) {
		((VoicePlaybackController) voiceEngine).setHandler(handler);
	}

	public void setVoicePlaying(boolean isPlaying) {
		voiceEngine.setPlaying(isPlaying);
	}

	public boolean isVoicePlaying() {
		return voiceEngine.isPlaying();
	}

	public void setLongPressListener(OnItemLongPressListener longPressListener) {
		this.longPressListener = longPressListener;
	}

	public void setConversation(Conversation conversation) {
		this.conversation = conversation;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * Nothing is notified here; rows change only when they are bound again.
	 */
	public void setTopHeaderMode(boolean topHeaderMode) {
		this.topHeaderMode = topHeaderMode;
	}

	public boolean isTopHeaderMode() {
		return topHeaderMode;
	}

	public boolean isTopEditable() {
		return topEditable;
	}

	public boolean isTopSortable() {
		return topSortable;
	}

	public void setTopEditable(boolean topEditable) {
		this.topEditable = topEditable;
	}

	public void setTopSortable(boolean topSortable) {
		this.topSortable = topSortable;
	}

	public void setHasTopActions(boolean hasTopActions) {
		this.hasTopActions = hasTopActions;
	}

	/**
	 * The message type must not be null, since switching on a null String throws
	 * NullPointerException.
	 */
	@Override
	protected void convert(BaseViewHolder helper, CollectionObject item) {
		final String type = item.getMessage_type();


		//重设默认的缩略图和标题样式
		TextView tvTitle = helper.getView(R.id.tvTitle);
		// Rows are recycled across types, so each optional view first goes back to its default:
		// common row shown with a two-line title, and the size line, type containers and
		// sort/close icons gone. Without this a row could keep a previous item's card, image or
		// emoji.
		tvTitle.setMaxLines(2);
		helper.setGone(R.id.tvDesc, true);
		helper.setGone(R.id.ivMark2, true);
		helper.setGone(R.id.cardViewImage, true);
		helper.setGone(R.id.llImage, true);
		helper.setGone(R.id.llCommon, false);
		helper.setGone(R.id.layoutCombine, true);
		helper.setGone(R.id.rvRightImage, false);
		helper.setGone(R.id.card_layout, true);
		helper.setGone(R.id.composite_layout, true);
		helper.setGone(R.id.ll_contact_card_container, true);
		helper.setGone(R.id.gifContainer, true);
		helper.setGone(R.id.ll_full_screen_message_container, true);
		helper.setGone(R.id.iv_sort, true);
		helper.setGone(R.id.iv_top_message_close, true);

		// The header row and owner line show only in top-header mode; bindTopHeader may hide the
		// owner line again.
		helper.setGone(R.id.ll_user_top, !topHeaderMode);
		helper.setGone(R.id.tv_top_owner, !topHeaderMode);

		switch (type) {
			case "image":
			case "video":
				// The masked image view replaces the common row; its second argument is true only
				// for video.
				helper.setGone(R.id.llImage, false);
				helper.setGone(R.id.llCommon, true);
				helper.setGone(R.id.composite_layout, true);
				MXCommonMaskImageView mivImage = ((MXCommonMaskImageView) helper.getView(R.id.commonImage));
				mivImage.setImage(item.getThumbnail_url(), TextUtils.equals(type, "video"));
				break;
			case "voice_file":
				tvTitle.setText(String.format(context.getString(R.string.mx_collections_voice_unit), item.getDuration()));
				// The stop icon shows only on the row whose position equals the engine's playing
				// position while it plays; with position 3 playing, row 3 gets the stop icon and
				// other voice rows the start icon.
				int playPosition = voiceEngine.getPlayingVoicePosition();
				if (playPosition == getItemPosition(item) && voiceEngine.isPlaying()) {
					helper.setImageResource(R.id.ivMark, R.drawable.icon_collect_mark_voice_stop);
				} else
					helper.setImageResource(R.id.ivMark, R.drawable.icon_collect_mark_voice_start);
				break;
			case "emoji_message":
				helper.setGone(R.id.llCommon, true);
				helper.setGone(R.id.llImage, true);
				helper.setGone(R.id.rvRightImage, true);
				helper.setGone(R.id.ll_contact_card_container, true);
				// Only the emoji view stays visible; StoragePaths.displayEmoji loads it from the
				// item's conversation message.
				helper.setGone(R.id.gifContainer, false);
				ImageView collectEmoji = helper.getView(R.id.gifContainer);
				StoragePaths.displayEmoji(collectEmoji, item.getConversationMessage(), new ImageLoadingListener.Impl() {
					@Override
					public void onLoadCompleted(ImageView iv, Drawable drawable) {
					}
				});
				break;
			case "link":
			case "thread":
				// Link and thread entries share the link mark and a highlighted title.
				helper.setImageResource(R.id.ivMark, R.drawable.icon_collect_mark_link);
				tvTitle.setText(EmojiUtils.parseEmoji(context, CollectionMessageHelper.buildHtmlText(context, keyword, item.getTitle()), tvTitle.getTextSize()));

				// The thumbnail card stays gone when the item has no thumbnail URL.
				final String imgUrl = item.getThumbnail_url();
				if (!TextUtils.isEmpty(imgUrl)) {
					helper.setGone(R.id.cardViewImage, false);
					ImageView imgThumbnail = (ImageView) helper.getView(R.id.imgThumbnail);
					final String url = ImageUtil.toAbsoluteUrl(imgUrl);
					ImageLoader.getInstance().displayImage(url, imgThumbnail);
				}
				break;
			case "composite_message":
				helper.setGone(R.id.llCommon, true);
				helper.setGone(R.id.llImage, true);
				helper.setGone(R.id.rvRightImage, true);
				helper.setGone(R.id.layoutCombine, true);
				helper.setGone(R.id.card_layout, true);
				helper.setGone(R.id.composite_layout, false);
				FrameLayout compositeLayout = (FrameLayout) helper.getView(R.id.composite_layout);

				// The stored message is turned into JSON and parsed into a composite body; a
				// conversion failure is printed and leaves message null.
				final ConversationMessage compositeTempMsg = item.getConversationMessage();
				JSONObject message = null;
				try {
					message = MessageJsonConverter.getInstance().convertMessage(compositeTempMsg);
				} catch (Exception e) {
					e.printStackTrace();
				}
				CompositeMessageBody cb = CompositeMessageBody.trans(message);
				List<ConversationMessage> cms = cb.getMessageList();

				// With inner messages a nested message view is built; otherwise the message's
				// brief text, or an empty string when null, is shown.
				if(null != cms && !cms.isEmpty()) {

					//计算View宽度，在此基础上做减法
					compositeLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					int tempWidth = compositeLayout.getMeasuredWidth() - WindowUtils.dip2px(getContext(), 20);

					CompositeMessageConfig config = new CompositeMessageConfig(true, tempWidth, false);
					config.setCompositeSize(cms.size());
					// A parameter object with mx_card_entrance_collect set to true reaches the
					// view factory through the config.
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("mx_card_entrance_collect" , true);
					config.setParameterPassing(jsonObject);
					// Conversation id -999 is set on a clone rather than on the item's own
					// message.
					ConversationMessage originMsg = compositeTempMsg.clone();
					originMsg.setConversation_id(-999);
					config.setOriginMessage(originMsg);

					View compositeView = MessageViewFactory.getInstance().createView(getContext(), getItemPosition(item), config, cb);
					// Old children are removed first because the recycled container may still hold
					// another item's view.
					compositeLayout.removeAllViews();
					compositeLayout.addView(compositeView);
					// The long press reports the item's position as found at press time, not at
					// bind time.
					compositeLayout.setOnLongClickListener((view) -> onCompositeLongClick(item, view));
				} else {
					compositeLayout.removeAllViews();
					TextView textView = new TextView(getContext());
					String brief = compositeTempMsg.getBrief();
					textView.setText(null == brief ? "" : brief);
					textView.setTextColor(getContext().getColor(R.color.mx_black));
					textView.setTextSize(15.0F);
					compositeLayout.addView(textView);
				}
				break;
			case "card_message":
				helper.setGone(R.id.llCommon, true);
				helper.setGone(R.id.llImage, true);
				helper.setGone(R.id.rvRightImage, true);
				helper.setGone(R.id.layoutCombine, true);
				helper.setGone(R.id.composite_layout, true);
				helper.setGone(R.id.card_layout, false);
				FrameLayout cardLayout = (FrameLayout) helper.getView(R.id.card_layout);
				// Without a card body, only the generic card label is shown.
				if (item.getCardBody() != null) {
					//计算View宽度，在此基础上做减法
					cardLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					int cardWidth = cardLayout.getMeasuredWidth() - WindowUtils.dip2px(getContext(), 20);
					CardMessageConfig cardMessageConfig = new CardMessageConfig(true, cardWidth, false);
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("mx_card_entrance_collect", true);
					cardMessageConfig.setParameterPassing(jsonObject);
					// As for composites, the card view gets a clone carrying conversation id -999
					// with the same collection flag.
					ConversationMessage newMessage = item.getConversationMessage().clone();
					newMessage.setConversation_id(-999);
					cardMessageConfig.setOriginMessage(newMessage);
					View cardView = CardViewFactory.getInstance().createView(getContext(), cardMessageConfig, newMessage);
					cardLayout.removeAllViews();
					cardLayout.addView(cardView);
					cardLayout.setOnLongClickListener(view -> onCardLongClick(item, view));
				} else {
					cardLayout.removeAllViews();
					TextView textView = new TextView(getContext());
					textView.setText(getContext().getString(R.string.mx_label_msg_type_card));
					textView.setTextColor(getContext().getColor(R.color.mx_black));
					textView.setTextSize(15.0F);
					cardLayout.addView(textView);
				}
				break;
			case "file":
				// The file icon comes from the item's thumbnail URL resolved to an absolute URL.
				final String thumbUrl = ImageUtil.toAbsoluteUrl(item.getThumbnail_url());
				ImageView ivMark2 = (ImageView) helper.getView(R.id.ivMark2);
				ivMark2.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(thumbUrl, ivMark2);
				// Folder entries whose name ends in .zip in any case drop the last four
				// characters, e.g. "Reports.ZIP" shows as "Reports".
				if ("folder".equals(item.getContent_type()) && (item.getFile_name() != null) && item.getFile_name().toLowerCase().endsWith(".zip")) {
					String folder_name = item.getFile_name().substring(0, item.getFile_name().length() - 4);
					tvTitle.setText(EmojiUtils.parseEmoji(context, CollectionMessageHelper.buildHtmlText(context, keyword, folder_name), tvTitle.getTextSize()));
				} else {
					tvTitle.setText(EmojiUtils.parseEmoji(context, CollectionMessageHelper.buildHtmlText(context, keyword, item.getFile_name()), tvTitle.getTextSize()));

				}
				final long fileSize = item.getFile_size();
				// The size line shows only for a positive size; otherwise it stays gone from the
				// reset.
				if (fileSize > 0) {
					helper.setGone(R.id.tvDesc, false);
					helper.setText(R.id.tvDesc, WBSysUtils.getFileSize(fileSize));
				}

				break;
			// Types not listed keep the reset layout.
			default:
				break;
			case "forward_message":
				helper.setGone(R.id.llCommon, true);
				helper.setGone(R.id.llImage, true);
				// The combined-forward layout replaces the common row and is filled by
				// CollectionMessageHelper.bindCombineForwardView.
				helper.setGone(R.id.layoutCombine, false);
				helper.setGone(R.id.composite_layout, true);
				View combine = helper.getView(R.id.layoutCombine);
				CollectionMessageHelper.getInstance().bindCombineForwardView(context, keyword, combine, item);
				break;
			case "text_message":
				// Text titles are stripped of HTML before highlighting, and the right image area
				// is hidden.
				String text = StringUtils2.htmlToText(item.getTitle());
				tvTitle.setText(EmojiUtils.parseEmoji(context, CollectionMessageHelper.buildHtmlText(context, keyword, text), tvTitle.getTextSize()));
				helper.setGone(R.id.rvRightImage, true);
				break;
			case "plugin_message":
				// The title holds HTML-escaped JSON; after decoding, its "key" picks the layout,
				// and text that parses to null leaves the reset layout.
				String cardText = Html.fromHtml(item.getTitle()).toString();
				JSONObject obj = JSON.parseObject(cardText);
				if (obj == null) break;

				String key = (String) obj.get("key");

				UserAccount user = MXCacheManager.getInstance().getCurrentUser();
				// Without a current user and identity, no plugin layout is bound.
				if (user == null || user.getCurrentIdentity() == null) break;

				//地址信息的显示
				if (key.equals("mx_location")) {
					// The location data is a nested JSON string; name and address may be missing,
					// and the address line shows only when non-empty.
					String cardData = obj.getString("data");

					JSONObject jsonObject = JSON.parseObject(cardData);

					String name = null;
					String address = null;
					if (jsonObject != null) {
						name = jsonObject.getString("MXLocationName");
						address = jsonObject.getString("MXLocationAddress");
					}


					helper.setImageResource(R.id.ivMark, R.drawable.icon_collect_mark_location);

					tvTitle.setText(EmojiUtils.parseEmoji(context, CollectionMessageHelper.buildHtmlText(context, keyword, name), tvTitle.getTextSize()));
					if (!TextUtils.isEmpty(address)) {
						helper.setGone(R.id.tvDesc, false);
						helper.setText(R.id.tvDesc, address);
					}
				} else if (key.equals("contact_card")) {
					// Contact cards replace the common row with the card container bound from the
					// plugin data.
					helper.setGone(R.id.llCommon, true);
					helper.setGone(R.id.llImage, true);
					helper.setGone(R.id.rvRightImage, true);
					helper.setGone(R.id.ll_contact_card_container, false);
					LinearLayout contactCardContainer = (LinearLayout) helper.getView(R.id.ll_contact_card_container);
					String cardData = obj.getString("data");
					CollectionMessageHelper.getInstance().bindCardView(getContext(), cardData, contactCardContainer);
				} else if (key.equals("rich_message")) {
					// Rich messages use the full-screen container and hide the contact card
					// container.
					helper.setGone(R.id.llCommon, true);
					helper.setGone(R.id.llImage, true);
					helper.setGone(R.id.rvRightImage, true);
					helper.setGone(R.id.ll_contact_card_container, true);
					helper.setGone(R.id.ll_full_screen_message_container, false);
					LinearLayout contactCardContainer = (LinearLayout) helper.getView(R.id.ll_full_screen_message_container);
					String cardData = obj.getString("data");
					CollectionMessageHelper.getInstance().bindChatView(getContext(), cardData, item, contactCardContainer);
				} else if (key.equals("ocu_card")) {
					// This key reuses the contact card container but binds it through
					// bindServiceContactView.
					helper.setGone(R.id.llCommon, true);
					helper.setGone(R.id.llImage, true);
					helper.setGone(R.id.rvRightImage, true);
					helper.setGone(R.id.ll_full_screen_message_container, true);
					helper.setGone(R.id.ll_contact_card_container, false);
					LinearLayout contactCardContainer = (LinearLayout) helper.getView(R.id.ll_contact_card_container);
					String cardData = obj.getString("data");
					CollectionMessageHelper.getInstance().bindServiceContactView(getContext(), cardData, contactCardContainer);
				}
				break;
		}

		//添加发送人相关信息
		final ImageView userAvatar = (ImageView) helper.getView(R.id.user_avatar);
		final TextView userName = helper.getView(R.id.user_name);
		// The person cache is consulted only for a positive sender id; otherwise name and avatar
		// stay null and the fallbacks below apply.
		int senderID = item.getSender_id();
		String userNameStr = null;
		String userAvatarUrl = null;
		if (senderID > 0) {
			CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(this.context, senderID);
			if (person != null) {
				userNameStr = person.getName();
				userAvatarUrl = person.getAvatar_url();
			}
		}

		// In top-header mode the plain sender views are hidden and bindTopHeader gets the avatar
		// URL found here; it resolves the name again itself.
		if (topHeaderMode) {
			userAvatar.setVisibility(View.GONE);
			userName.setVisibility(View.GONE);
			bindTopHeader(helper, userAvatarUrl, item);
		} else {
			userAvatar.setVisibility(View.VISIBLE);
			userName.setVisibility(View.VISIBLE);
			// Fallback rule: a URL loads that avatar; without one the default avatar shows, except
			// for link items not from a thread, whose avatar is hidden.
			if (!TextUtils.isEmpty(userAvatarUrl)) {
				final String avatarUrl = ImageUtil.toAbsoluteUrl(userAvatarUrl);
				ImageLoader.getInstance().displayImage(avatarUrl, userAvatar, avatarOptions);
			} else if (CollectionMessageHelper.getInstance().isThreadSource(item) || !TextUtils.equals(type, "link")) {
				ImageLoader.getInstance().displayImage(R.drawable.mx_default_icon_avatar, userAvatar, avatarOptions);
			} else {
				userAvatar.setVisibility(View.GONE);
			}

			// The name follows the same rule, so a link item not from a thread with no sender name
			// shows the web link label.
			if (!TextUtils.isEmpty(userNameStr)) {
				helper.setText(R.id.user_name, userNameStr);
			} else if (CollectionMessageHelper.getInstance().isThreadSource(item) || !TextUtils.equals(type, "link")) {
				helper.setText(R.id.user_name, "");
			} else {
				helper.setText(R.id.user_name, context.getString(R.string.mx_collections_web_link));
			}
		}

		// Time is hidden when null or empty; otherwise it is parsed as a long, so a non-numeric
		// value throws NumberFormatException.
		if ((item.getCreated_at() == null) || "".equals(item.getCreated_at())) {
			helper.setGone(R.id.message_time, true);
		} else {
			helper.setGone(R.id.message_time, false);
			helper.setText(R.id.message_time, DateUtils2.formatTodayYesterday(context, Long.parseLong(item.getCreated_at())));
		}

		final CheckBox box = (CheckBox) helper.getView(R.id.checkbox);
		// The checkbox mirrors the selection list; ticks change through toggleSelection, which
		// redraws every row.
		if (selectMode) {
			box.setVisibility(View.VISIBLE);
			box.setChecked(this.selectedItems.contains(item));

			box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				}
			});
		} else {
			box.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the holder's position at click time, so moves since binding are followed; taps are
	 * ignored while the row has no position, such as during removal.
	 */
	private void onItemClick(BaseViewHolder helper, View view) {
		if (clickListener == null)
			return;

		int position = helper.getAdapterPosition();
		if (position == RecyclerView.NO_POSITION) {
			return;
		}
		CollectionObject item = getItem(position);
		if (item != null) {
			clickListener.onItemClick(position, item);
		}
	}

	/**
	 * Fills the pinned-message header: sender avatar and name, the line naming who pinned it, and
	 * the close and sort icons with their click handling.
	 */
	private void bindTopHeader(BaseViewHolder helper, String avatarUrl, CollectionObject item) {
		final String type = item.getMessage_type();
		final ImageView iv_top_user_avatar = helper.getView(R.id.iv_top_user_avatar);
		iv_top_user_avatar.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(avatarUrl)) {
			final String url = ImageUtil.toAbsoluteUrl(avatarUrl);
			ImageLoader.getInstance().displayImage(url, iv_top_user_avatar, avatarOptions);
		} else if (CollectionMessageHelper.getInstance().isThreadSource(item) || !TextUtils.equals(type, "link")) {
			ImageLoader.getInstance().displayImage(R.drawable.mx_default_icon_avatar, iv_top_user_avatar, avatarOptions);
		} else {
			iv_top_user_avatar.setVisibility(View.GONE);
		}

		int senderID = item.getSender_id();
		// The sender's name is resolved with the current conversation, which may be null if never
		// set.
		String userNameStr = ChatMessageUtils.getPersonNameOrEmpty(senderID, MXPersonCacheHolder.getInstance().getCachePersonByID(getContext(), senderID), conversation);
		if (!TextUtils.isEmpty(userNameStr)) {
			helper.setText(R.id.iv_top_user_name, userNameStr);
		} else if (CollectionMessageHelper.getInstance().isThreadSource(item) || !TextUtils.equals(type, "link")) {
			helper.setText(R.id.iv_top_user_name, "");
		} else {
			helper.setText(R.id.iv_top_user_name, context.getString(R.string.mx_collections_web_link));
		}


		// The owner line needs the pinning user in the person cache; without that entry the line
		// is hidden.
		int personId = item.getTopUserId();
		CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(getContext(), personId);
		String personName = ChatMessageUtils.getPersonNameOrEmpty(personId, person, conversation);

		if (person != null) {
			helper.setGone(R.id.tv_top_owner, false);
			helper.setText(R.id.tv_top_owner, String.format(getContext().getString(R.string.mx_top_user_id), personName));
		} else {
			helper.setGone(R.id.tv_top_owner, true);
		}
		// With top actions, close and sort icons both follow topSortable; without them, close
		// shows when canSetTopWithFlags allows, given false, the edit flag and ownership, and sort
		// stays hidden.
		if (hasTopActions) {
			helper.getView(R.id.iv_top_message_close).setVisibility(topSortable ? View.VISIBLE : View.GONE);
			helper.getView(R.id.iv_sort).setVisibility(topSortable ? View.VISIBLE : View.GONE);
		} else {
			boolean isTopOwner = isTopOwner(item);
			boolean canSetTop = TopMessageManager.getInstance().canSetTopWithFlags(hasTopActions, topEditable, isTopOwner);
			helper.getView(R.id.iv_top_message_close).setVisibility(!canSetTop ? View.GONE : View.VISIBLE);
			helper.getView(R.id.iv_sort).setVisibility(View.GONE);
		}
		// The listener is set on each bind, so the recycled icon always reports this holder.
		helper.getView(R.id.iv_top_message_close).setOnClickListener(v -> onItemClick(helper, v));
	}

	/**
	 * True only when a current user with an identity exists and that identity's id equals the
	 * item's pinning user id.
	 */
	private boolean isTopOwner(CollectionObject collectionObject) {
		UserAccount user = MXCacheManager.getInstance().getCurrentUser();
		return user != null && null != user.getCurrentIdentity() && collectionObject.getTopUserId() == user.getCurrentIdentity().getId();
	}

	public boolean isSelectMode() {
		return selectMode;
	}

	/**
	 * Returns the adapter's own list, not a copy, so caller changes alter the selection.
	 */
	public List<CollectionObject> getSelectedItems() {
		return selectedItems;
	}

	/**
	 * Adds the item at the position or removes it if already ticked, then redraws every row so its
	 * checkbox catches up.
	 */
	public void toggleSelection(int position) {
		CollectionObject msg = getItem(position);
		if (this.selectedItems.contains(msg)) {
			this.selectedItems.remove(msg);
		} else {
			this.selectedItems.add(msg);
		}

		notifyDataSetChanged();
	}

	/**
	 * Leaving select mode empties the selection; entering keeps what it held. Rows show the new
	 * mode only once rebound.
	 */
	public void setSelectMode(boolean select) {
		this.selectMode = select;
		if (!select) {
			this.selectedItems.clear();
		}
	}

	/**
	 * Moves by adjacent swaps: from 1 to 3 swaps (1,2) then (2,3), so the item lands at 3 and the
	 * two after it shift up one.
	 */
	public void moveItem(int fromPosition, int toPosition) {
		if (fromPosition < toPosition) {
			for (int i = fromPosition; i < toPosition; i++) {
				Collections.swap(getData(), i, i + 1);
			}
		} else {
			for (int i = fromPosition; i > toPosition; i--) {
				Collections.swap(getData(), i, i - 1);
			}
		}
		// One move notification covers the whole shift, matching the swaps above.
		notifyItemMoved(fromPosition, toPosition);
	}

	@Override
	public void togglePlayVoice(int position) {
		if (voiceEngine.getPlayingVoicePosition() == position && voiceEngine.isPlaying()) {
			voiceEngine.stopPlayVoice();
		} else {
			if (voiceEngine.isPlaying()) {
				voiceEngine.stopPlayVoice();
				voiceEngine.playVoice(position);
			} else {
				voiceEngine.playVoice(position);
			}
		}
	}

	public PlayVoiceEngine getVoiceEngine() {
		return this.voiceEngine;
	}

	/**
	 * Only clears the background play flag on AudioMediaManager; the voice engine is not stopped
	 * here.
	 */
	public void stopBackgroundPlay() {
		AudioMediaManager.getInstance().setBackgroundPlayFlag(false);
	}

	public interface OnItemLongPressListener {
		void onItemLongPress(int position);
	}

	public interface OnItemClickListener {
		void onItemClick(int position, CollectionObject item);
	}

	/**
	 * Always returns true so the long press is consumed, whether or not a listener is set.
	 */
	private boolean onCompositeLongClick(CollectionObject item, View v) {
		if (longPressListener != null) {
			longPressListener.onItemLongPress(getItemPosition(item));
		}
		return true;
	}

	private boolean onCardLongClick(CollectionObject item, View v) {
		if (longPressListener != null) {
			longPressListener.onItemLongPress(getItemPosition(item));
		}
		return true;
	}

}
