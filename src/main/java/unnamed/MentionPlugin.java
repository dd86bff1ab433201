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

import io.noties.markwon.html.jsoup.nodes.Attribute;
import io.noties.markwon.html.jsoup.nodes.Attributes;
import io.noties.markwon.html.jsoup.parser.CharacterReader;
import io.noties.markwon.html.jsoup.parser.ParseErrorList;
import io.noties.markwon.html.jsoup.parser.Token;
import io.noties.markwon.html.jsoup.parser.Tokeniser;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Markdown plugin that renders inline HTML through its tag handlers. Before rendering, it adds
 * display text after at and avatar tag nodes.
 */
public class MentionPlugin extends BaseMarkdownPlugin
{
    public static final float DEFAULT_SCALE = 0.75F;
    private AsyncListLoader writer;
    private RenderState htmlRenderer;
    private WriterOptions htmlOptions = new WriterOptions();
    private final HtmlParserConfig.Builder parserBuilder = new HtmlParserConfig.Builder();
    private ImageLoader3 host;

    MentionPlugin(ImageLoader3 host)
    {
        this.host = host;
    }

    static void visitText(MentionPlugin plugin, RecyclerAdapter visitor, String text)
    {
        plugin.appendHtml(visitor, text);
    }

    public static @NonNull MentionPlugin createDefault()
    {
        return new MentionPlugin(null);
    }

    public static @NonNull MentionPlugin create(ImageLoader3 host)
    {
        return new MentionPlugin(host);
    }

    public static @NonNull MentionPlugin install(@NonNull Installer installer, ImageLoader3 host)
    {
        MentionPlugin mentionPlugin = create(host);
        // The installer receives the plugin before it is returned, so it can configure it further.
        installer.onConfigured(mentionPlugin);
        return mentionPlugin;
    }

    private void appendHtml(@NonNull RecyclerAdapter visitor, @Nullable String html)
    {
        // A null string appends nothing.
        if (html != null)
        {
            writer.appendText(visitor.builder(), html);
        }
    }

    private boolean isMentionTag(String tag)
    {
        // These are prefix checks, so any tag starting with "<at" matches. Closing "</at" tags do
        // not match and pass through unchanged.
        return (tag.startsWith("<at")) || (tag.startsWith("<avatar")) || (tag.startsWith("</avatar"));
    }

    private boolean isMentionStart(String startTag)
    {
        return (startTag.startsWith("<at")) || (startTag.startsWith("<avatar"));
    }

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

                // Keys are lowercased with Locale.US so that lookups such as "id" and "show-name"
                // ignore case and the device locale.
                map.put(mAttribute.getKey().toLowerCase(Locale.US), mAttribute.getValue());
            }
            // Callers get a read-only map, or an empty one when the tag has no attributes.
            map = Collections.unmodifiableMap(map);
        }
        else
        {
            map = Collections.emptyMap();
        }
        return map;
    }

    @Override
    public void afterRender(@NonNull Node2 node, @NonNull RecyclerAdapter visitor)
    {
        // configureConfiguration must run before any render, because it creates htmlRenderer and
        // writer.
        if (htmlRenderer == null) {
            throw new IllegalStateException("Unexpected state, html-renderer is not defined");
        }
        htmlRenderer.render(visitor, writer);
    }

    @Override
    public void afterSetText(@NonNull TextView textView)
    {
        super.afterSetText(textView);

        // Pairs with unschedule in beforeSetText, so drawables are only scheduled for the text
        // currently shown.
        DrawableScheduler.schedule(textView);
    }

    /**
     * Replaces mention and avatar tags with display text before rendering.
     */
    @Override
    public void beforeRender(@NonNull Node2 node)
    {
        super.beforeRender(node);

        // Only one level is scanned: the children of a leading paragraph, otherwise the first
        // child and its siblings.
        Node2 mTextNode = node.getFirstChild();

        if ((mTextNode instanceof ParagraphNode)) {
            mTextNode = mTextNode.getFirstChild();
        }
        while (mTextNode != null)
        {
            if ((mTextNode instanceof TextNode2))
            {
                String text = ((TextNode2)mTextNode).getText();
                if ((!TextUtils.isEmpty(text)) && (isMentionTag(text)))
                {
                    if (text.startsWith("<at"))
                    {
                        Map<String, String> attributes = parseAttributes(text);
                        Context mContext = ContextProvider.getContext();
                        String personID = attributes.get("id");
                        // A digits-only id is looked up in the person cache, and "all" shows the
                        // everyone label. Any other id adds nothing. The tag node itself stays,
                        // with the text inserted after it.
                        if (!TextUtils.isEmpty(personID))
                        {
                            if (TextUtils.isDigitsOnly(personID))
                            {
                                CachePerson mMXPerson = MXPersonCacheHolder.getInstance().getCachePersonByID(mContext, personID);
                                // A person missing from the cache gets no text.
                                if (mMXPerson != null)
                                {
                                    String mPersonName = mContext.getString(R.string.mx_conversation_person_at_someone, new Object[] { mMXPerson.getName() });

                                    StringLiteral mRealNode = new StringLiteral(mPersonName);
                                    mTextNode.insertAfter(mRealNode);
                                }
                            }
                            else if (TextUtils.equals("all", personID))
                            {
                                String mPersonName = mContext.getString(R.string.mx_conversation_person_at_someone, new Object[] { mContext.getString(R.string.mx_conversation_person_at_all) });

                                StringLiteral mRealNode = new StringLiteral(mPersonName);
                                mTextNode.insertAfter(mRealNode);
                            }
                        }
                    }
                    else
                    {
                        String mPersonId;
                        if (text.startsWith("<avatar"))
                        {
                            // When the avatar tags are adjacent, this space lands between them,
                            // which lets the closing branch find the opening tag two nodes back.
                            StringLiteral mRealNode = new StringLiteral(" ");
                            mTextNode.insertAfter(mRealNode);
                        }
                        else if (text.startsWith("</avatar"))
                        {
                            // the opening avatar tag sits two nodes before the closing one
                            Map<String, String> attributes = parseAttributes(((TextNode2)mTextNode.getPrevious().getPrevious()).getText());

                            Context mContext = ContextProvider.getContext();
                            String isShowName = attributes.get("show-name");
                            // A name is shown only when show-name is exactly "true".
                            if ((!TextUtils.isEmpty(isShowName)) && (TextUtils.equals(isShowName, "true")))
                            {
                                mPersonId = attributes.get("id");
                                if ((!TextUtils.isEmpty(mPersonId)) && (TextUtils.isDigitsOnly(mPersonId)))
                                {
                                    CachePerson mMXPerson = MXPersonCacheHolder.getInstance().getCachePersonByID(mContext, mPersonId);
                                    if (mMXPerson != null)
                                    {
                                        String mPersonName = mMXPerson.getName();

                                        TextNode2 mRealNode = new TextNode2();
                                        String fontSize = attributes.get("size");
                                        String fontColor = attributes.get("color");
                                        String fontBold = attributes.get("bold");
                                        String fontItalic = attributes.get("italic");
                                        // Color and size always get defaults, while bold and
                                        // italic are written only when present.
                                        if (TextUtils.isEmpty(fontColor)) {
                                            fontColor = "#0A0A17";
                                        }
                                        if (TextUtils.isEmpty(fontSize)) {
                                            fontSize = "normal";
                                        }
                                        // With defaults and id 123 this builds <user-name
                                        // color="#0A0A17" size="normal" id="123">.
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

                                        mRealNode.setText(mBuilder.toString());

                                        // The result is the closing avatar tag, then the user-name
                                        // start tag, the name plus a space, and the end tag. None
                                        // of these nodes starts with a mention prefix, so the loop
                                        // does not reprocess them.
                                        mTextNode.insertAfter(mRealNode);

                                        StringLiteral userNameText = new StringLiteral(mPersonName + " ");
                                        mRealNode.insertAfter(userNameText);
                                        TextNode2 mUserEnd = new TextNode2();
                                        mUserEnd.setText("</user-name>");
                                        userNameText.insertAfter(mUserEnd);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Nodes inserted after the current node are visited next.
            mTextNode = mTextNode.getNext();
        }
    }

    @Override
    public void beforeSetText(@NonNull TextView textView, @NonNull Spanned markdown)
    {
        super.beforeSetText(textView, markdown);

        DrawableScheduler.unschedule(textView);
    }

    @Override
    public void configureConfiguration(@NonNull RenderContext.Builder builder)
    {
        HtmlParserConfig.Builder parserBuilder = this.parserBuilder;
        // The default handlers are added only once, but the writer and renderer are rebuilt on
        // every call. Options or handlers set later take effect only on the next call.
        if (!parserBuilder.isConfigured())
        {
            parserBuilder.addDefaultHandler(ImageTagHandler.create());

            parserBuilder.addDefaultHandler(new FontTagHandler());
            parserBuilder.addDefaultHandler(new LinkTagHandler());
            parserBuilder.addDefaultHandler(new SubscribeProcessor());
            parserBuilder.addDefaultHandler(new BlockquoteTagHandler());
            parserBuilder.addDefaultHandler(new SubScriptTagHandler());
            parserBuilder.addDefaultHandler(new StrikethroughTagHandler());
            parserBuilder.addDefaultHandler(new SuperScriptTagHandler());
            parserBuilder.addDefaultHandler(new StrongTagHandler());
            parserBuilder.addDefaultHandler(new EmphasisTagHandler());
            parserBuilder.addDefaultHandler(new UnderlineTagHandler());
            parserBuilder.addDefaultHandler(new ListTagHandler());
            parserBuilder.addDefaultHandler(new AtTagHandler());
            parserBuilder.addDefaultHandler(new HeadingTagHandler());
            parserBuilder.addDefaultHandler(new UserTagHandler());
            parserBuilder.addDefaultHandler(new AvatarTagHandler());
            parserBuilder.addDefaultHandler(new ColorTagHandler());
        }
        writer = WriterFactory.create(htmlOptions);
        htmlRenderer = parserBuilder.build();

        // host is null when the plugin comes from createDefault.
        builder.setImageLoader(host);
    }

    @Override
    public void configureSpansFactory(@NonNull SpansFactory.Builder builder)
    {
        super.configureSpansFactory(builder);

        builder.setFactory(InlineStyleNode.class, new InlineStyleSpanFactory());

        builder.setFactory(TextNode2.class, new SessionParamsDecoder());

        builder.setFactory(TextValueNode.class, new ItemFactory());
    }

    @Override
    public void configureVisitor(@NonNull RecyclerAdapter.Builder builder)
    {
        builder
                .on(TextValueNode.class, new RecyclerAdapter.Binder2<TextValueNode>()
                {
                    @Override
                    public void visit(@NonNull RecyclerAdapter visitor, @NonNull TextValueNode label)
                    {
                        // Both text node types send their text through appendHtml, so their
                        // content is written as HTML rather than plain text.
                        MentionPlugin.visitText(MentionPlugin.this, visitor, label.getLabel());
                    }
                })
                .on(TextNode2.class, new RecyclerAdapter.Binder2<TextNode2>()
                {
                    @Override
                    public void visit(@NonNull RecyclerAdapter visitor, @NonNull TextNode2 text)
                    {
                        MentionPlugin.visitText(MentionPlugin.this, visitor, text.getText());
                    }
                });
    }

    public @NonNull MentionPlugin setHtmlOptions(@NonNull WriterOptions htmlOptions)
    {
        this.htmlOptions = htmlOptions;

        return this;
    }

    public @NonNull MentionPlugin withPlugin(@NonNull BaseTagRenderer tagHandler)
    {
        // The handler reaches rendering only after the next configureConfiguration builds the
        // renderer.
        parserBuilder.addHandler(tagHandler);
        return this;
    }

    public @NonNull MentionPlugin setMentionEnabled(boolean enabled)
    {
        parserBuilder.setMentionEnabled(enabled);
        return this;
    }

    public @NonNull MentionPlugin setAllowLinks(boolean allowMailLinks)
    {
        parserBuilder.setAllowLinks(allowMailLinks);
        return this;
    }

    public @Nullable
    BaseTagRenderer getSpanFor(@NonNull String tagName)
    {
        return parserBuilder.getHandler(tagName);
    }

    public abstract interface Installer
    {
        public abstract void onConfigured(@NonNull MentionPlugin mathPlugin);
    }
}
