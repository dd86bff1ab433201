/*
 * Turns a card JSON object into a markdown node and queues lookups for the people it mentions.
 * buildNode converts the "text" field's newlines into HTML-style line breaks and stores the result
 * on the node. When the card data supplies a markdown parser, it parses that text and hands the
 * tree to collectPersonIds. That scan fills two id lists, one for mention tags whose person is
 * missing from MXPersonCacheHolder and one for avatar tags whose avatar is missing. buildNode
 * turns each non-empty list into one request task and appends it to the paragraph node's shared
 * runnable list.
 */
package unnamed;

import android.graphics.Bitmap;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.internal.card.node.MXCardMarkDownNode;
import com.welbefen.kit.internal.card.node.MXCardNode;
import com.welbefen.kit.internal.card.node.ParagraphNode;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;

import io.noties.markwon.html.jsoup.nodes.Attribute;
import io.noties.markwon.html.jsoup.nodes.Attributes;
import io.noties.markwon.html.jsoup.parser.ParseErrorList;
import io.noties.markwon.html.jsoup.parser.Token;
import io.noties.markwon.html.jsoup.parser.CharacterReader;
import io.noties.markwon.html.jsoup.parser.Tokeniser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MentionNodeBuilder extends CardNodeParser {

    @Nullable
    @Override
    public MXCardNode buildNode(Context context, ResourceRegistry resourceRegistry, CardData cardData, ParagraphNode paragraphNode, JSONObject json) {
        // A null object yields no node at all, while an object without usable text still yields a
        // node whose text is the empty string.
        if (json == null) {
            return null;
        } else {
            MXCardMarkDownNode markDownText = new MXCardMarkDownNode();
            populateNode(markDownText, json, cardData);

            String markdown = json.getString("text");

            if (TextUtils.isEmpty(markdown)) {
                markdown = "";
            } else {
                // Each newline becomes a <br/> tag so line breaks survive as markup; e.g. "a\nb\n"
                // becomes "a<br/>b<br/>".
                markdown = markdown.replaceAll("\n", "<br/>");
            }

            // Only one trailing break is dropped, so the example ends as "a<br/>b", and text
            // ending in two newlines keeps one break. An empty string passes through unchanged.
            if (markdown.endsWith("<br/>")) {
                markdown = markdown.substring(0, markdown.length() - "<br/>".length());
            }

            markDownText.setText(markdown);

            MarkdownParser markdownParser = cardData.getMarkdownParser();

            // Without a parser the node keeps only its raw text: no tree is attached and no
            // lookups are queued.
            if (markdownParser != null) {
                Node2 node = markdownParser.parse(markdown);

                List<String> avatarIds = new ArrayList<>();
                List<String> personIds = new ArrayList<>();

                // Collect mentioned ids whose person info or avatar is not cached yet
                collectPersonIds(node, personIds, avatarIds);

                if (!personIds.isEmpty()) {
                    UserInfoRequestTask requestTask = new UserInfoRequestTask(context, personIds);

                    // The paragraph may already hold tasks from other nodes, so the existing list
                    // is extended. A new list is created only when none is set, and it is stored
                    // back so the added task is kept.
                    List<Runnable> requestRunnable = paragraphNode.getRequestRunnableList();
                    if(requestRunnable == null){
                        requestRunnable = new ArrayList<>();
                    }

                    requestRunnable.add(requestTask);

                    paragraphNode.setRequestRunnableList(requestRunnable);
                }

                // The avatar task is appended after the person-info task, so when both exist the
                // list holds the person lookup first.
                if (!avatarIds.isEmpty()) {
                    AvatarRequestTask requestTask2 = new AvatarRequestTask(context, avatarIds);

                    List<Runnable> requestRunnable = paragraphNode.getRequestRunnableList();
                    if(requestRunnable == null){
                        requestRunnable = new ArrayList<>();
                    }

                    requestRunnable.add(requestTask2);

                    paragraphNode.setRequestRunnableList(requestRunnable);
                }

                markDownText.setNode(node);
            }

            return markDownText;

        }
    }

    /**
     * Only the direct children of the root are walked, or the children of the root's first child
     * when that child is a block node; deeper nodes are not visited. Each list receives a given id
     * at most once.
     */
    private void collectPersonIds(Node2 node, List<String> personIds, List<String> avatarIds) {
        Node2 xNode = node.getFirstChild();
        if(xNode instanceof BlockNode){
            xNode = xNode.getFirstChild();
        }

        while (xNode != null) {
            if (xNode instanceof TextNode2) {

                String text = ((TextNode2) xNode).getText();
                if (!TextUtils.isEmpty(text) && isMentionTag(text)) {
                    // The text node holds the raw tag, so the first token read is taken as its
                    // start tag. Its attributes are copied with lower-cased keys, so "ID" and "id"
                    // both answer the "id" lookup.
                    Tokeniser parser = new Tokeniser(new CharacterReader(text), ParseErrorList.noTracking());
                    Token.StartTag parse = (Token.StartTag) parser.read();
                    Attributes attributes = parse.attributes;
                    Map<String, String> attrs;
                    int size = attributes.size();
                    if (size > 0) {
                        Map<String, String> attrs2 = new HashMap<>(size);

                        for (Attribute attribute : attributes) {
                            attrs2.put(attribute.getKey().toLowerCase(Locale.US), attribute.getValue());
                        }

                        attrs = Collections.unmodifiableMap(attrs2);
                    } else {
                        attrs = Collections.emptyMap();
                    }

                    Context context = ContextProvider.getContext();
                    String idValue = attrs.get("id");
                    // An id is queued for person info only when it is non-empty, all digits and
                    // absent from the person cache.
                    if (!TextUtils.isEmpty(idValue) && TextUtils.isDigitsOnly(idValue)) {
                        if (MXPersonCacheHolder.getInstance().getCachePersonByID(context, idValue) == null && !personIds.contains(idValue)) {
                            personIds.add(idValue);
                        }
                    }

                    // Avatar tags also need a cached bitmap. Any non-null id without one is queued
                    // for an avatar fetch, even when its person info is already cached.
                    if(text.startsWith("<avatar") && idValue != null){
                        if(TextUtils.isDigitsOnly(idValue)) {
                            if (MXPersonCacheHolder.getInstance().getCachePersonByID(context, idValue) == null && !personIds.contains(idValue)) {
                                personIds.add(idValue);
                            }
                        }

                        Bitmap personAvatar = MXPersonCacheHolder.getInstance()
                                .getCachePersonAvatar(idValue);
                        if (personAvatar == null) {
                            if (!avatarIds.contains(idValue)) {
                                avatarIds.add(idValue);
                            }
                        }
                    }
                }
            }
            xNode = xNode.getNext();
        }
    }

    /**
     * Matches by prefix only, so any text beginning with "<at" counts, not just a complete tag.
     */
    private boolean isMentionTag(String text) {
        return text.startsWith("<at") || text.startsWith("<avatar");
    }
}
