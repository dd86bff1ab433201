/*
 * Chained setters collect card settings, each storing its value and returning the builder. build()
 * copies the card id, type, conversation id and canvas width into a new CardData, makes a fresh
 * parser registry and a fresh view registry, and hands them with the padding to a private
 * Renderer. renderCard first pads the container. It then passes its cardId argument to
 * getCardNode, which reads that string as the JSON contents array and turns it into nodes. Last,
 * bindNode adds one view for each shown node, in the order the items came.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.card.node.MXCardDataNode;
import com.welbefen.kit.internal.card.node.MXCardNode;
import com.welbefen.kit.internal.card.node.MXUnSupportNode;
import com.welbefen.kit.internal.card.node.ParagraphNode;

/**
 * Builds the CardRenderer of a json card. The renderer parses the card's "contents" array into a
 * paragraph of nodes, each component by the parser registered for its "type" (components of
 * other types are left out), and draws each node with the view factory of its type.
 */
class CardBuilderImpl implements CardRenderer.Builder {
    /**
     * Handed to the Renderer, which passes it to every node parser and view factory.
     */
    private final Context context;
    private int height;
    private int padding;
    private String url;
    private String cardId;
    private Markwon listener;
    private int canvasWidth;
    private String host;
    private int conversationId;
    private String cardType;

    CardBuilderImpl(Context context) {
        this.context = context;
    }

    /**
     * build() reads the fields at the moment it runs, so a setter called afterwards does not
     * change a renderer already built.
     */
    @Override
    public CardRenderer.Builder setHeight(int height) {
        this.height = height;
        return this;
    }

    @Override
    public CardRenderer.Builder setPadding(int padding) {
        this.padding = padding;
        return this;
    }

    @Override
    public CardRenderer.Builder setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    public CardRenderer.Builder setCardId(String cardId) {
        this.cardId = cardId;
        return this;
    }

    @Override
    public CardRenderer.Builder setListener(Markwon listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public CardRenderer.Builder setCanvasWidth(int canvasWidth) {
        this.canvasWidth = canvasWidth;
        return this;
    }

    @Override
    public CardRenderer.Builder setHost(String host) {
        this.host = host;
        return this;
    }

    @Override
    public CardRenderer.Builder setConversationId(int conversationId) {
        this.conversationId = conversationId;
        return this;
    }

    @Override
    public CardRenderer.Builder setCardType(String cardType) {
        this.cardType = cardType;
        return this;
    }

    @Override
    public CardRenderer build() {
        // A new CardData for each build, so two renderers from one builder never share copyable
        // types or a markdown parser.
        CardData cardData = new CardData();
        cardData.setCardId(cardId);
        cardData.setCardType(cardType);
        cardData.setConversationId(conversationId);
        cardData.setWidth(canvasWidth);
        // The key is the "type" string of a contents item. An item whose type has no entry is
        // dropped at parse time; for example, a "divider" item is skipped here even though a
        // "divider" view factory is registered below.
        ResourceRegistry registry = new MapComponentLocator.MapComponentLocatorBuilder()
                .put("text", new TextNodeFactory())
                .put("markdown", new MentionNodeBuilder())
                .put("image", new ImageNodeParser())
                .put("video", new CardVideoParser())
                .put("progress", new ProgressNodeParser())
                .put("time", new TimeNodeBuilder())
                .put("like", new CardLikeNodeBuilder())
                .put("button_pro", new ButtonProNodeParser())
                .put("data", new CardDataNodeParser())
                .put("select", new SelectNodeParser())
                .put("user_select", new UserSelectNodeParser())
                .put("rate", new RateNodeParser())
                .put("date_pick", new DatePickNodeParser())
                .build();
        // Factories are looked up by the node's getType() in addNodeView. A node whose type has no
        // entry here is parsed but gets no view.
        CardRenderContext renderContext = new CardRenderContext()
                .register("section", new SectionNodeRenderer())
                .register("divider", new DividerCardRenderer())
                .register("time", new CardTimeRenderer())
                .register("video", new VideoCardViewFactory())
                .register("buttons", new CardButtonsRenderer())
                .register("button", new CardButtonViewFactory())
                .register("user_select", new UserSelectCardRenderer())
                .register("select", new CardSelectViewFactory())
                .register("rate", new RateCardRenderer())
                .register("date_pick", new DatePickComponent());
        // Every build gets its own registries and card data; nothing is shared between renderers.
        return new Renderer(context, cardData, registry, renderContext, padding);
    }

    private static final class Renderer extends CardRenderer {
        private final Context context;
        private final CardData cardData;
        private final ResourceRegistry registry;
        private final CardRenderContext renderContext;
        private final int padding;

        Renderer(Context context, CardData cardData, ResourceRegistry registry,
                 CardRenderContext renderContext, int padding) {
            this.context = context;
            this.cardData = cardData;
            this.registry = registry;
            this.renderContext = renderContext;
            this.padding = padding;
        }

        @Override
        public void renderCard(LinearLayout container, String cardId) {
            // The same padding goes on all four sides, before any view is added.
            container.setPadding(padding, padding, padding, padding);
            // Every call parses the text again and adds the new views after whatever the container
            // already holds.
            bindNode(container, getCardNode(cardId));
        }

        /**
         * The paragraph of the contents array given as JSON text, or an unsupported node when the
         * text is no JSON array.
         */
        @Override
        public MXCardNode getCardNode(String cardId) {
            JSONArray contents;
            try {
                // A parse failure is turned into null, so malformed text and a null result both
                // take the unsupported-node branch below.
                contents = JSON.parseArray(cardId);
            } catch (RuntimeException e) {
                contents = null;
            }
            if (contents == null) {
                return new MXUnSupportNode();
            }
            ParagraphNode paragraph = new ParagraphNode();
            // Items are appended in array order, which is also the order their views are added.
            for (int i = 0; i < contents.size(); i++) {
                JSONObject item = contents.getJSONObject(i);
                // Null array entries are skipped.
                if (item == null) {
                    continue;
                }
                CardNodeHandler handler = registry.get(item.getString("type"));
                if (handler == null) {
                    continue;
                }
                // The parser is given the registry and the paragraph being built. A null result
                // means it produced no node, and the item is skipped.
                MXCardNode node = handler.parse(context, registry, cardData, paragraph, item);
                if (node == null) {
                    continue;
                }
                // A data node is recorded on the paragraph and is also kept as an ordinary child.
                // With several data nodes, setDataNode is called for each one in turn.
                if (node instanceof MXCardDataNode) {
                    paragraph.setDataNode((MXCardDataNode) node);
                }
                paragraph.appendChild(node);
            }
            return paragraph;
        }

        @Override
        public void bindNode(LinearLayout container, MXCardNode node) {
            // A paragraph is not drawn itself; its children are walked through getFirstChild and
            // getNext. Any other node gets a single view, and null adds nothing.
            if (node instanceof ParagraphNode) {
                for (MXCardNode child = node.getFirstChild(); child != null; child = child.getNext()) {
                    addNodeView(container, child);
                }
            } else if (node != null) {
                addNodeView(container, node);
            }
        }

        private void addNodeView(LinearLayout container, MXCardNode node) {
            // Hidden nodes are skipped before the factory lookup.
            if (!node.isDisplay()) {
                return;
            }
            CardViewFactory2 factory = renderContext.get(node.getType());
            if (factory == null) {
                return;
            }
            View view = factory.createView(context, renderContext, cardData, node);
            // A factory may return null, in which case nothing is added.
            if (view != null) {
                container.addView(view);
            }
        }
    }
}
