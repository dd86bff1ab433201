/*
 * A process-wide singleton that chooses the view for a composite conversation message from a table
 * of handlers keyed by type. createView asks each handler whether it can handle the message and
 * uses the first one that agrees. A null message, or one that no handler accepts, gets the common
 * container layout instead.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.CompositeMessageConfig;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.HashMap;
import java.util.Map;

public class CompositeMessageRenderer {

	private static volatile CompositeMessageRenderer renderer;

	private final Map<String, CompositeMessageHandler> handlers = new HashMap<String, CompositeMessageHandler>();

	private CompositeMessageRenderer() {

		FaqCardMessageRenderer faqCardMessageRenderer = new FaqCardMessageRenderer();
		// Only the FAQ card handler is registered, under the key returned by its own getType().
		handlers.put(faqCardMessageRenderer.getType(), faqCardMessageRenderer);
	}

	private View createDefaultView(Context context) {
		return View.inflate(context, R.layout.mx_composite_pager_common_container_layout, null);
	}



	public static CompositeMessageRenderer getInstance() {
		// Double-checked locking; volatile on renderer keeps another thread from seeing a partly
		// built instance.
		if (renderer == null) {
			synchronized (CompositeMessageRenderer.class) {
				if (renderer == null) {
					renderer = new CompositeMessageRenderer();
				}
			}
		}
		return renderer;
	}

	public View createView(Context context, CompositeMessageConfig config, ConversationMessage message) {
		if (message == null) {
			return createDefaultView(context);
		}

		CompositeMessageHandler handler = null;
		// HashMap order is unspecified, so if several handlers accepted the same message, which
		// one wins would not be fixed.
		for (Map.Entry<String, CompositeMessageHandler> compositeMessageHandlerEntry : handlers.entrySet()) {
			CompositeMessageHandler _handler = compositeMessageHandlerEntry.getValue();
			if (_handler != null && _handler.canHandle(context, message)) {
				handler = _handler;
				break;
			}
		}

		if (handler == null) {
			return createDefaultView(context);
		}

		return handler.createView(context, config, message);
	}
}
