/*
 * Chooses the CardPlugin that draws a card message, by the content type CardMessageParser resolves
 * for it, and returns that plugin's view for the same message and config.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.CardMessageConfig;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

/**
 * Picks the card view by the card's content: plugin cards, json (component) cards, and the plain,
 * rich and list cards.
 */
public class CardViewFactory {
    private static CardViewFactory instance;

    public static synchronized CardViewFactory getInstance() {
        if (instance == null) {
            instance = new CardViewFactory();
        }
        return instance;
    }

    public View createView(Context context, CardMessageConfig config, ConversationMessage message) {
        // A null body or any other type, such as plain, rich or list, falls to SimpleCardView;
        // plugin and json are the two types set by the parser's content step.
        CardMessageBody body = CardMessageParser.getInstance().parse(context, message);
        String type = body == null ? null : body.getRealContentType();
        CardPlugin plugin;
        if (TextUtils.equals("plugin", type)) {
            plugin = new CardPluginView();
        } else if (TextUtils.equals("json", type)) {
            plugin = new CardFaqView();
        } else {
            plugin = new SimpleCardView();
        }
        return plugin.createView(context, config, message);
    }

    /**
     * Alias of createView.
     */
    public View create(Context context, CardMessageConfig config, ConversationMessage message) {
        return createView(context, config, message);
    }
}
