/*
 * Copies the composite's multi, canvas width and last flags into a new CardMessageConfig, asks the
 * shared CardViewFactory for the card view, and wraps that view in a MessageView; getType answers
 * the fixed key "card_message".
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.welbefen.kit.internal.common.bean.im.CardMessageConfig;
import com.welbefen.kit.internal.common.bean.im.CompositeMessageConfig;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

/**
 * Views for card messages inside a composite message: the card view of CardViewFactory, with the
 * composite's multi, canvas width and last flags.
 */
public class DefaultCompositeMessageFactory implements CompositeMessageFactory {
    @Override
    public MessageView createMessageView(Context context, CompositeMessageConfig compositeMessageConfig, ConversationMessage conversationMessage) {
        CardMessageConfig cardMessageConfig = new CardMessageConfig(compositeMessageConfig.isMulti(),
                compositeMessageConfig.getCardCanvasWidth(), compositeMessageConfig.isLast());
        final View view = CardViewFactory.getInstance().createView(context, cardMessageConfig, conversationMessage);
        // When CardViewFactory gives no view for this message, null is returned rather than a
        // wrapper around no view.
        if (view == null) {
            return null;
        }
        // The anonymous MessageView only hands back the view built above, captured as final.
        return new MessageView() {
            @Override
            public View getView() {
                return view;
            }
        };
    }

    @Override
    public String getType() {
        return "card_message";
    }
}
