package unnamed;

import android.content.Context;
import android.widget.LinearLayout;

import com.welbefen.kit.internal.card.node.MXCardNode;

/**
 * Card 渲染器
 */
public abstract class CardRenderer {

    /**
     * 创建 Builder
     *
     * @param context 上下文
     * @return Builder 实例
     */
    public static Builder builder(Context context) {
        // Each call returns a new CardBuilderImpl. Settings on one builder do not carry over to
        // another.
        return new CardBuilderImpl(context);
    }

    /**
     * Card Builder 接口，定义构建 CardRenderer 所需的参数和方法
     */
    public interface Builder {

        /**
         * The setters return the builder so that calls can be chained before build().
         */
        Builder setHeight(int height);

        Builder setPadding(int padding);

        Builder setUrl(String url);

        Builder setCardId(String cardId);

        Builder setListener(Markwon listener);

        /**
         * Width of the card's canvas in px; the nodes lay out within it.
         */
        Builder setCanvasWidth(int canvasWidth);

        Builder setHost(String host);

        Builder setConversationId(int conversationId);

        Builder setCardType(String cardType);

        /**
         * 构建 CardRenderer 实例
         *
         * @return 构建好的 CardRenderer 实例
         */
        CardRenderer build();
    }

    /**
     * 渲染指定的 Card 并添加到容器中
     *
     * @param container 渲染后的视图容器
     * @param cardId 要渲染的 Card ID
     */
    public abstract void renderCard(LinearLayout container, String cardId);

    /**
     * 获取指定 Card 的 MXCardNode 对象
     *
     * @param cardId 要获取的 Card 的 ID
     * @return 对应 cardId 的 MXCardNode 对象
     */
    public abstract MXCardNode getCardNode(String cardId);

    /**
     * 将指定的 MXCardNode 对象绑定到容器中进行渲染
     *
     * @param container 渲染后的视图容器
     * @param node 要绑定和渲染的 MXCardNode 对象
     */
    public abstract void bindNode(LinearLayout container, MXCardNode node);

    /**
     * 创建一个新的 CardRenderer 实例（便捷方法）
     * 等同于调用 {@code builder(context).build()}
     *
     * @param context 应用上下文
     * @return 新的 CardRenderer 实例
     */
    public static CardRenderer create(Context context) {
        // Nothing is set before build(), so the renderer gets the builder's default height,
        // padding, url, card id and listener.
        return builder(context).build();
    }

}
