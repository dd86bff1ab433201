/*
 * Extends markdown rendering so inline HTML mention tags show readable names, delegating all HTML
 * visiting, configuration and span rendering to one wrapped HtmlPlugin. Before rendering,
 * beforeRender walks sibling nodes and inserts plain text after at tags, using a cached person
 * name or the everyone string. It also inserts a space after avatar start tags, and a user-name
 * start tag, name text and end tag after an avatar end tag whose start tag has show-name set to
 * true. The inserted user-name HTML is then rendered by whatever handler, if any, the wrapped
 * plugin holds for that tag. Around each setText, async image drawables are unscheduled before and
 * scheduled after.
 */
package unnamed;

import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.MarkwonVisitor;
import io.noties.markwon.html.HtmlPlugin;
import io.noties.markwon.html.TagHandler;
import io.noties.markwon.html.jsoup.nodes.Attribute;
import io.noties.markwon.html.jsoup.nodes.Attributes;
import io.noties.markwon.html.jsoup.parser.CharacterReader;
import io.noties.markwon.html.jsoup.parser.ParseErrorList;
import io.noties.markwon.html.jsoup.parser.Token;
import io.noties.markwon.html.jsoup.parser.Tokeniser;
import io.noties.markwon.image.AsyncDrawableLoader;
import io.noties.markwon.image.AsyncDrawableScheduler;

import org.commonmark.node.HtmlInline;
import org.commonmark.node.Node;
import org.commonmark.node.Paragraph;
import org.commonmark.node.Text;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Markdown plugin that renders inline HTML through the served HtmlPlugin and its tag handlers.
 * Before rendering, it adds display text after at and avatar tag nodes. Images load through the
 * host loader.
 */
public class MentionPlugin extends AbstractMarkwonPlugin
{
    public static final float DEFAULT_SCALE = 0.75F;
    /**
     * One HtmlPlugin per MentionPlugin; withPlugin adds to and getSpanFor reads from its handler
     * set, and all HTML callbacks go through it.
     */
    private final HtmlPlugin htmlPlugin = HtmlPlugin.create();
    private AsyncDrawableLoader host;

    MentionPlugin(AsyncDrawableLoader host)
    {
        this.host = host;
    }

    public static @NonNull MentionPlugin createDefault()
    {
        return new MentionPlugin(null);
    }

    public static @NonNull MentionPlugin create(AsyncDrawableLoader host)
    {
        return new MentionPlugin(host);
    }

    /**
     * onConfigured runs before the plugin is returned, so the installer can add tag handlers with
     * withPlugin before the plugin is used.
     */
    public static @NonNull MentionPlugin install(@NonNull Installer installer, AsyncDrawableLoader host)
    {
        MentionPlugin mentionPlugin = create(host);
        installer.onConfigured(mentionPlugin);
        return mentionPlugin;
    }

    private boolean isMentionTag(String tag)
    {
        // Plain prefix checks on the raw literal, so they are case-sensitive: a tag written as <AT
        // is not treated as a mention.
        return (tag.startsWith("<at")) || (tag.startsWith("<avatar")) || (tag.startsWith("</avatar"));
    }

    private boolean isMentionStart(String startTag)
    {
        return (startTag.startsWith("<at")) || (startTag.startsWith("<avatar"));
    }

    /**
     * Tokenises the tag literal and returns its attributes with lowercased keys, so `<at ID="42">`
     * gives {"id"="42"}; a tag without attributes gives an empty map.
     */
    private Map<String, String> parseAttributes(String mTag)
    {
        CharacterReader htmlReader = new CharacterReader(mTag);
        Tokeniser mParser = new Tokeniser(htmlReader, ParseErrorList.noTracking());

        // mTag must begin with a start tag, because the first token is cast to Token.StartTag.
        Token.StartTag mToken = (Token.StartTag)mParser.read();
        Attributes mAttributes = mToken.attributes;

        Map<String, String> map;

        int mAttributesLen = mAttributes.size();
        if (mAttributesLen > 0)
        {
            map = new HashMap(mAttributesLen);
            Iterator iterator = mAttributes.iterator();

            while (iterator.hasNext())
            {
                Attribute mAttribute = (Attribute)iterator.next();

                // Keys are lowercased with Locale.US so that lookups such as "show-name" match
                // regardless of case; if two keys end up equal after lowercasing, the later value
                // overwrites the earlier one.
                map.put(mAttribute.getKey().toLowerCase(Locale.US), mAttribute.getValue());
            }
            // The returned map is read-only for callers.
            map = Collections.unmodifiableMap(map);
        }
        else
        {
            map = Collections.emptyMap();
        }
        return map;
    }

    @Override
    public void afterRender(@NonNull Node node, @NonNull MarkwonVisitor visitor)
    {
        // The HTML collected while visiting is rendered into spans here.
        htmlPlugin.afterRender(node, visitor);
    }

    @Override
    public void afterSetText(@NonNull TextView textView)
    {
        super.afterSetText(textView);

        // Binds the async drawables in the newly set text to the view so their images load and
        // redraw it.
        AsyncDrawableScheduler.schedule(textView);
    }

    /**
     * Replaces mention and avatar tags with display text before rendering.
     */
    @Override
    public void beforeRender(@NonNull Node node)
    {
        super.beforeRender(node);

        // Only the first top-level node is descended into, and only when it is a Paragraph;
        // otherwise the walk covers the top-level siblings themselves.
        Node mTextNode = node.getFirstChild();

        if ((mTextNode instanceof Paragraph)) {
            mTextNode = mTextNode.getFirstChild();
        }
        // Nodes inserted after the current node are visited next by getNext, but they are Text
        // nodes or user-name HtmlInline nodes that match no mention prefix, so they add nothing
        // more.
        while (mTextNode != null)
        {
            if ((mTextNode instanceof HtmlInline))
            {
                String text = ((HtmlInline)mTextNode).getLiteral();
                if ((!TextUtils.isEmpty(text)) && (isMentionTag(text)))
                {
                    if (text.startsWith("<at"))
                    {
                        Map<String, String> attributes = parseAttributes(text);
                        Context mContext = ContextProvider.getContext();
                        // An all-digit id triggers a cache lookup and the exact value "all" gives
                        // the everyone text; any other id, or a missing one, inserts nothing.
                        String personID = attributes.get("id");
                        if (!TextUtils.isEmpty(personID))
                        {
                            if (TextUtils.isDigitsOnly(personID))
                            {
                                // When the person is not in the cache, no text is inserted and the
                                // tag shows no name.
                                CachePerson mMXPerson = MXPersonCacheHolder.getInstance().getCachePersonByID(mContext, personID);
                                if (mMXPerson != null)
                                {
                                    // The person's name is the single format argument of the
                                    // at-someone string resource.
                                    String mPersonName = mContext.getString(R.string.mx_conversation_person_at_someone, new Object[] { mMXPerson.getName() });

                                    Text mRealNode = new Text(mPersonName);
                                    mTextNode.insertAfter(mRealNode);
                                }
                            }
                            else if (TextUtils.equals("all", personID))
                            {
                                String mPersonName = mContext.getString(R.string.mx_conversation_person_at_someone, new Object[] { mContext.getString(R.string.mx_conversation_person_at_all) });

                                Text mRealNode = new Text(mPersonName);
                                mTextNode.insertAfter(mRealNode);
                            }
                        }
                    }
                    else
                    {
                        String mPersonId;
                        if (text.startsWith("<avatar"))
                        {
                            // When the avatar tags are adjacent, this space lands between them.
                            Text mRealNode = new Text(" ");
                            mTextNode.insertAfter(mRealNode);
                        }
                        else if (text.startsWith("</avatar"))
                        {
                            // the opening avatar tag is the nearest earlier avatar start tag
                            Node mStartNode = mTextNode.getPrevious();
                            // Steps backwards over any nodes until it reaches an HtmlInline whose
                            // literal starts with <avatar, or runs out of siblings.
                            while (mStartNode != null && !((mStartNode instanceof HtmlInline) && ((HtmlInline)mStartNode).getLiteral() != null && ((HtmlInline)mStartNode).getLiteral().startsWith("<avatar")))
                            {
                                mStartNode = mStartNode.getPrevious();
                            }
                            // With no matching start tag the map is empty, so show-name is missing
                            // and nothing is inserted.
                            Map<String, String> attributes = mStartNode == null ? Collections.<String, String>emptyMap() : parseAttributes(((HtmlInline)mStartNode).getLiteral());

                            Context mContext = ContextProvider.getContext();
                            String isShowName = attributes.get("show-name");
                            // show-name must be exactly the lowercase string "true".
                            if ((!TextUtils.isEmpty(isShowName)) && (TextUtils.equals(isShowName, "true")))
                            {
                                mPersonId = attributes.get("id");
                                // Only an all-digit id is looked up; the everyone id has no avatar
                                // name.
                                if ((!TextUtils.isEmpty(mPersonId)) && (TextUtils.isDigitsOnly(mPersonId)))
                                {
                                    CachePerson mMXPerson = MXPersonCacheHolder.getInstance().getCachePersonByID(mContext, mPersonId);
                                    if (mMXPerson != null)
                                    {
                                        String mPersonName = mMXPerson.getName();

                                        HtmlInline mRealNode = new HtmlInline();
                                        String fontSize = attributes.get("size");
                                        String fontColor = attributes.get("color");
                                        String fontBold = attributes.get("bold");
                                        String fontItalic = attributes.get("italic");
                                        // Missing color and size fall back to defaults, while bold
                                        // and italic are written only when present.
                                        if (TextUtils.isEmpty(fontColor)) {
                                            fontColor = "#0A0A17";
                                        }
                                        if (TextUtils.isEmpty(fontSize)) {
                                            fontSize = "normal";
                                        }
                                        // With only id="42" and bold="1" set, this builds
                                        // `<user-name color="#0A0A17" size="normal" bold="1"
                                        // id="42">`.
                                        StringBuilder mBuilder = new StringBuilder();
                                        mBuilder.append("<user-name");
                                        mBuilder.append(" color=");
                                        mBuilder.append("\"");
                                        mBuilder.append(fontColor);
                                        mBuilder.append("\"");
                                        mBuilder.append(" size=");
                                        mBuilder.append("\"");
                                        mBuilder.append(fontSize);
                                        mBuilder.append("\"");
                                        if (!TextUtils.isEmpty(fontBold))
                                        {
                                            mBuilder.append(" bold=");
                                            mBuilder.append("\"");
                                            mBuilder.append(fontBold);
                                            mBuilder.append("\"");
                                        }
                                        if (!TextUtils.isEmpty(fontItalic))
                                        {
                                            mBuilder.append(" italic=");
                                            mBuilder.append("\"");
                                            mBuilder.append(fontItalic);
                                            mBuilder.append("\"");
                                        }
                                        mBuilder.append(" id=");
                                        mBuilder.append("\"");
                                        mBuilder.append(mPersonId);
                                        mBuilder.append("\"");
                                        mBuilder.append(">");

                                        mRealNode.setLiteral(mBuilder.toString());

                                        // The three nodes are chained so that they follow the
                                        // avatar end tag in order: start tag, name with a trailing
                                        // space, then end tag.
                                        mTextNode.insertAfter(mRealNode);

                                        Text userNameText = new Text(mPersonName + " ");
                                        mRealNode.insertAfter(userNameText);
                                        HtmlInline mUserEnd = new HtmlInline();
                                        mUserEnd.setLiteral("</user-name>");
                                        userNameText.insertAfter(mUserEnd);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            mTextNode = mTextNode.getNext();
        }
    }

    @Override
    public void beforeSetText(@NonNull TextView textView, @NonNull Spanned markdown)
    {
        super.beforeSetText(textView, markdown);

        // Detaches drawables from the previous text before the new text replaces it.
        AsyncDrawableScheduler.unschedule(textView);
    }

    @Override
    public void configureConfiguration(@NonNull MarkwonConfiguration.Builder builder)
    {
        // The HTML renderer is rebuilt on every call, so handlers added later take effect on the
        // next one.
        htmlPlugin.configureConfiguration(builder);

        // host is null when the plugin comes from createDefault; the default loader then stays.
        if (host != null) {
            builder.asyncDrawableLoader(host);
        }
    }

    @Override
    public void configureVisitor(@NonNull MarkwonVisitor.Builder builder)
    {
        // Inline and block HTML nodes are collected for the renderer run in afterRender.
        htmlPlugin.configureVisitor(builder);
    }

    /**
     * Returns this, so several handlers can be added in one chained expression; a handler for an
     * existing tag name is replaced according to the wrapped HtmlPlugin's rules.
     */
    public @NonNull MentionPlugin withPlugin(@NonNull TagHandler tagHandler)
    {
        htmlPlugin.addHandler(tagHandler);
        return this;
    }

    public @Nullable
    TagHandler getSpanFor(@NonNull String tagName)
    {
        // Returns null when no handler is registered for the tag name.
        return htmlPlugin.getHandler(tagName);
    }

    public abstract interface Installer
    {
        public abstract void onConfigured(@NonNull MentionPlugin mathPlugin);
    }
}
