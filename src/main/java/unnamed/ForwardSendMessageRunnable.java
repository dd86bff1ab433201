/*
 * Forwards one or more messages in a single service call and blocks the running thread until that
 * call answers. run() builds a forward_data JSON array with one entry per message and conversation
 * pair, and passes it with the list of source messages to ConversationService. It then waits on
 * this object's monitor. The anonymous callback relays the outcome to the caller's callback and
 * signals the same monitor, which releases the wait. run() must therefore execute on a thread
 * other than the one that delivers the service callback.
 */
package unnamed;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

public class ForwardSendMessageRunnable implements Runnable {

	WBViewCallBack callback;
	Context context;
	List<ConversationSelecterActivity.MessageConversationPair> conversations;
	/**
	 * Set by notifyOn and cleared by waitOn, both under the monitor, so a completion that arrives
	 * before waitOn starts is not lost and the wait returns at once.
	 */
	private boolean signalled;

	public ForwardSendMessageRunnable(Context activity,
									  List<ConversationSelecterActivity.MessageConversationPair> conversations,
									  WBViewCallBack callback) {
		this.context = activity;
		this.conversations = conversations;
		this.callback = callback;
	}

	/**
	 * The callback calls this with the runnable as both arguments, so the flag and the monitor
	 * belong to the same object that run() waits on.
	 */
	static void signalMonitor(ForwardSendMessageRunnable being_waited, Object monitor) {
		being_waited.notifyOn(monitor);
	}

	private void waitOn(Object monitor) {
		synchronized (monitor) {
			try {
				// The loop guards against spurious wakeups: only a true flag ends the wait.
				while (!signalled) {
					monitor.wait();
				}
			} catch (InterruptedException e) {
				MXLog.e("mx_app_warning", e);
			}
			// The flag is reset after an interrupt as well, so an interrupted run returns before
			// any completion signal.
			signalled = false;
		}
	}

	private void notifyOn(Object monitor) {
		synchronized (monitor) {
			signalled = true;
			monitor.notifyAll();
		}
	}

	@Override
	public void run() {
		JSONObject params = new JSONObject();
		// Null or empty input reports success with null at once, with no service call and no wait.
		if (conversations == null || conversations.isEmpty()) {
			callback.success(null);
			return;
		}
		JSONArray forward_data = new JSONArray();
		List<ConversationMessage> messages = new ArrayList<>();
		for (ConversationSelecterActivity.MessageConversationPair msgConvPair : conversations) {
			Conversation conversation = msgConvPair.conversation;
			ConversationMessage sourceMessage = msgConvPair.message;
			int rootMessageId = msgConvPair.messageId;
			messages.add(sourceMessage);
			JSONObject forwardContext = new JSONObject();
			// Draft conversations are addressed by interlocutor user ids and the others by
			// conversation id; both kinds carry the forwarded message id and the local id.
			if (conversation.isDraft()) {
				MXLog.log("mxdebug", "[ForwardSendMessageRunnable]before  forwardMessageToUser");
				int message_id = sourceMessage.getForwarded_message_id();
				String local_id = sourceMessage.getLocal_id();
				String user_ids = conversation.getInterlocutor_user_ids();

				forwardContext.put("message_id", message_id);

				forwardContext.put("user_id", user_ids);

				forwardContext.put("local_id", local_id);
				// root_id is added only when positive, so a messageId of 0 or below leaves it out.
				if (rootMessageId > 0) {
					forwardContext.put("root_id", rootMessageId);
				}
			} else {
				MXLog.log("mxdebug", "[ForwardSendMessageRunnable]before  forwardMessageToConversation");
				int message_id = sourceMessage.getForwarded_message_id();
				String local_id = sourceMessage.getLocal_id();
				int conversation_id = conversation.getConversation_id();
				forwardContext.put("message_id", message_id);

				forwardContext.put("conversation_id", conversation_id);

				forwardContext.put("local_id", local_id);
				if (rootMessageId > 0) {
					forwardContext.put("root_id", rootMessageId);
				}
			}
			forward_data.add(forwardContext);
		}
		params.put("forward_data", forward_data);
		ConversationService cs = new ConversationService();
		cs.forwardMessageToConversation(messages, params.toJSONString(), new WBViewCallBack(context) {
			@Override
			public void failure(MXError error) {
				callback.failure(error);
				signalMonitor(ForwardSendMessageRunnable.this, ForwardSendMessageRunnable.this);
			}

			@Override
			public void success(Object object) {
				// A null result or an MXError result is reported as a failure. Every branch
				// signals the monitor, so waitOn returns once the service answers.
				if (object == null) {
					callback.failure(null);
					signalMonitor(ForwardSendMessageRunnable.this, ForwardSendMessageRunnable.this);
				} else {
					if (object instanceof MXError) {
						MXError error = (MXError) object;
						callback.failure(error);
						signalMonitor(ForwardSendMessageRunnable.this, ForwardSendMessageRunnable.this);
					} else {
						callback.success(object);
						signalMonitor(ForwardSendMessageRunnable.this, ForwardSendMessageRunnable.this);
					}
				}
			}
		});
		// block until the forward callback signals completion
		waitOn(this);
	}

}
