/*
 * Supplies the conversation screen with a view holder for each message kind: every getter builds
 * and returns a new instance of one concrete holder class, typed as the matching send, receive,
 * article, notification, revoked or system holder base type. No state is kept between calls, so
 * callers get a fresh holder each time and need no call order. Most getters are final, which fixes
 * the mapping for subclasses; only the two combine-forward getters can be overridden, and they
 * return concrete view classes rather than a holder base type.
 */
package com.welbefen.kit.ui.chat;

import com.welbefen.kit.ui.chat.vh.AlonePluginViewHolder;
import com.welbefen.kit.ui.chat.vh.ArticleMultiViewHolder;
import com.welbefen.kit.ui.chat.vh.ArticleSingleViewHolder;
import com.welbefen.kit.ui.chat.vh.NotificationMessageViewHolder;
import com.welbefen.kit.ui.chat.vh.RevokedMessageViewHolder;
import com.welbefen.kit.ui.chat.vh.SystemMessageViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveCardViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveCompositeViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveFileViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveGraphViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveImageViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveNoFileViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceivePluginViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveShareLinkViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveTextViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveUnknownViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveVideoViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveVoiceViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendCardViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendCompositeViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendFileViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendGraphViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendImageViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendNoFileViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendPluginViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendShareLinkViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendTextViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendUnknownViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendVideoViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendVoiceViewHolder;

import unnamed.FromMessageViewHolder;
import unnamed.ShareLinkMessageViewHolder;
import unnamed.MultiPartToViewHolder;
import unnamed.ReceiveOnlyShowTextMessageViewHolder;
import unnamed.ReceiveImageSelectable;
import unnamed.ReceiveNoFileMessageViewHolder;
import unnamed.SendCardItemViewHolder;
import unnamed.ArticleSingleHolder;
import unnamed.ReceiveVideoSelectable;
import unnamed.CombineForwardItemView;
import unnamed.ReceiveGraphMessageViewHolder;
import unnamed.ReceiveCardHolder;
import unnamed.AlonePluginSelectable;
import unnamed.ApprovalNotificationViewHolder;
import unnamed.ReceiveFileSelectable;
import unnamed.IncomingPluginViewHolder;
import unnamed.CombineForwardMessageView;
import unnamed.SentVideoMessageViewHolder;
import unnamed.OutgoingTextViewHolder;
import unnamed.OutgoingUnknownViewHolder;
import unnamed.SystemMessageViewHolder2;
import unnamed.FromMessageViewHolder2;
import unnamed.ReceiveVoiceSelectable;
import unnamed.GraphMessageViewHolder;
import unnamed.ReceiveAppMsgViewHolder;
import unnamed.CompositeMessageViewHolder;
import unnamed.SendVoiceSelectable;
import unnamed.SendPictureViewHolder;
import unnamed.FileSendViewHolder;
import unnamed.ConversationSystemMessageHolder;
import unnamed.SendFileSelectable;
import unnamed.ReceivePluginSelectable;
import unnamed.SendOnlyShowTextViewHolder;
import unnamed.MultiArticleViewHolder;

/**
 * 对话界面聊天消息绘制拦截器，为各类消息提供对应的Holder。
 */
public class MXChatMessageInterceptor {

	/**
	 * Returns a new holder on every call; nothing is cached, so two rows never share one holder
	 * instance through this class.
	 */
	public final AlonePluginViewHolder getAlonePluginViewHolder() {
		return new AlonePluginSelectable();
	}

	/**
	 * Article messages are split by shape: this getter serves the multi-article layout, and the
	 * next one serves the single-article layout.
	 */
	public final ArticleMultiViewHolder getArticleMultiViewHolder() {
		return new MultiArticleViewHolder();
	}

	public final ArticleSingleViewHolder getArticleSingleViewHolder() {
		return new ArticleSingleHolder();
	}

	public final NotificationMessageViewHolder getNotificationMessageViewHolder() {
		return new ApprovalNotificationViewHolder();
	}

	public final ReceiveCardViewHolder getReceiveCardViewHolder() {
		return new ReceiveCardHolder();
	}

	/**
	 * Not final and typed as the concrete view class, so a subclass may replace the receive-side
	 * combine-forward view; its send-side twin is getSendCombineForwardHolder.
	 */
	public CombineForwardItemView getReceiveCombineForwardHolder(){
		return new CombineForwardItemView();
	}

	public final ReceiveFileViewHolder getReceiveFileViewHolder() {
		return new ReceiveFileSelectable();
	}

	public final ReceiveGraphViewHolder getReceiveGraphViewHolder() {
		return new ReceiveGraphMessageViewHolder();
	}

	public final ReceiveImageViewHolder getReceiveImageViewHolder() {
		return new ReceiveImageSelectable();
	}

	/**
	 * Named for multi-part messages but typed as the receive composite holder base, matching
	 * getSendMultiPartViewHolder on the send side.
	 */
	public final ReceiveCompositeViewHolder getReceiveMultiPartViewHolder() {
		return new CompositeMessageViewHolder();
	}

	public final ReceiveNoFileViewHolder getReceiveNoFileViewHolder() {
		return new ReceiveNoFileMessageViewHolder();
	}

	/**
	 * Shares its return type with getReceiveTextViewHolder but builds a different class, so
	 * callers choose the text-only or the full text holder by which getter they call, not by type.
	 */
	public final ReceiveTextViewHolder getReceiveOnlyShowTextViewHolder() {
		return new ReceiveOnlyShowTextMessageViewHolder();
	}

	public final ReceivePluginViewHolder getReceivePluginViewHolder() {
		return new ReceivePluginSelectable();
	}

	public final ReceiveShareLinkViewHolder getReceiveShareLinkViewHolder() {
		return new ReceiveAppMsgViewHolder();
	}

	/**
	 * Default holder for incoming text; the text-only variant comes from
	 * getReceiveOnlyShowTextViewHolder.
	 */
	public final ReceiveTextViewHolder getReceiveTextViewHolder() {
		return new FromMessageViewHolder();
	}

	public final ReceiveUnknownViewHolder getReceiveUnknowViewHolder() {
		return new FromMessageViewHolder2();
	}

	public final ReceiveVideoViewHolder getReceiveVideoViewHolder() {
		return new ReceiveVideoSelectable();
	}

	public final ReceiveVoiceViewHolder getReceiveVoiceViewHolder() {
		return new ReceiveVoiceSelectable();
	}

	/**
	 * Revoked messages get their own holder type, separate from the one returned by
	 * getSystemMessageViewHolder.
	 */
	public final RevokedMessageViewHolder getRevokedMessageViewHolder() {
		return new SystemMessageViewHolder2();
	}

	public final SendCardViewHolder getSendCardViewHolder() {
		return new SendCardItemViewHolder();
	}

	/**
	 * Send-side counterpart of getReceiveCombineForwardHolder, and likewise open to override.
	 */
	public CombineForwardMessageView getSendCombineForwardHolder(){
		return new CombineForwardMessageView();
	}

	public final SendFileViewHolder getSendFileViewHolder() {
		return new SendFileSelectable();
	}

	public final SendGraphViewHolder getSendGraphViewHolder() {
		return new GraphMessageViewHolder();
	}

	public final SendImageViewHolder getSendImageViewHolder() {
		return new SendPictureViewHolder();
	}

	/**
	 * Send-side multi-part getter, typed as the send composite holder base like its receive
	 * counterpart.
	 */
	public final SendCompositeViewHolder getSendMultiPartViewHolder() {
		return new MultiPartToViewHolder();
	}

	public final SendNoFileViewHolder getSendNoFileViewHolder() {
		return new FileSendViewHolder();
	}

	/**
	 * Same return type as getSendTextViewHolder but a different class, mirroring the receive-side
	 * split between text-only and full text holders.
	 */
	public final SendTextViewHolder getSendOnlyShowTextViewHolder() {
		return new SendOnlyShowTextViewHolder();
	}

	public final SendPluginViewHolder getSendPluginViewHolder() {
		return new IncomingPluginViewHolder();
	}

	public final SendShareLinkViewHolder getSendShareLinkViewHolder() {
		return new ShareLinkMessageViewHolder();
	}

	public final SendTextViewHolder getSendTextViewHolder() {
		return new OutgoingTextViewHolder();
	}

	public final SendUnknownViewHolder getSendUnKnowViewHolder() {
		return new OutgoingUnknownViewHolder();
	}

	public final SendVideoViewHolder getSendVideoViewHolder() {
		return new SentVideoMessageViewHolder();
	}

	public final SendVoiceViewHolder getSendVoiceViewHolder() {
		return new SendVoiceSelectable();
	}

	/**
	 * System messages use this holder; revoked notices come from getRevokedMessageViewHolder
	 * instead.
	 */
	public final SystemMessageViewHolder getSystemMessageViewHolder() {
		return new ConversationSystemMessageHolder();
	}
}
