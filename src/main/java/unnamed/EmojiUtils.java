package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.Emoji;
import com.welbefen.kit.api.bean.EmojiGroup;
import com.welbefen.kit.api.bean.WrappedEmoji;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.core.imageloader.cache.ImageCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Emoji in text and emoji messages. Text carries an emoji as its key (the text the emoji panel
 * types, e.g. "[smile]"); shown text puts the emoji's image there when it is in the image cache,
 * and plain display text puts its description in brackets, e.g. "[微笑]". The keys known are
 * those of the current account's emoji groups. An emoji message carries the Emoji as JSON in its
 * body; an emoji of a pack the account does not hold may not be sent or forwarded.
 */
public final class EmojiUtils {

    /** Largest GIF, in bytes, that is sent as an emoji. */
    private static final long MAX_GIF_SIZE = 5L * 1024 * 1024;
    /** Emoji images are drawn this much larger than the text. */
    private static final float EMOJI_SCALE = 1.2f;
    /** Keys read from the store are reused for this long. */
    private static final long KEY_CACHE_MILLIS = 30 * 1000L;

    private static final EmojiUtils INSTANCE = new EmojiUtils();

    private static Map<String, Emoji> keyCache = Collections.emptyMap();
    private static int keyCacheAccount = Integer.MIN_VALUE;
    private static long keyCacheTime;

    private EmojiUtils() {
    }

    public static EmojiUtils getInstance() {
        return INSTANCE;
    }

    public static EmojiUtils getManager() {
        return INSTANCE;
    }

    public static int getCurrentAccountId() {
        return AccountManager.getAccountId();
    }

    private static Context appContext() {
        return MXKit.getInstance().getApplicationContext();
    }

    // ---- keys ----

    /** The current account's emojis that have a key, longest keys first. */
    private static synchronized Map<String, Emoji> keys(Context context) {
        int account = AccountManager.getAccountId();
        long now = System.currentTimeMillis();
        if (account == keyCacheAccount && now - keyCacheTime < KEY_CACHE_MILLIS) {
            return keyCache;
        }
        List<Emoji> all = new ArrayList<>();
        ChatDatabase database = ChatDatabase.getInstance(context);
        for (EmojiGroup group : database.queryEmojiGroups(account)) {
            for (Emoji emoji : database.queryEmojisByGroup(group.getUuid(), account)) {
                if (!TextUtils.isEmpty(emoji.getKey())) {
                    all.add(emoji);
                }
            }
        }
        Collections.sort(all, (a, b) -> b.getKey().length() - a.getKey().length());
        Map<String, Emoji> map = new LinkedHashMap<>();
        for (Emoji emoji : all) {
            if (!map.containsKey(emoji.getKey())) {
                map.put(emoji.getKey(), emoji);
            }
        }
        keyCache = map;
        keyCacheAccount = account;
        keyCacheTime = now;
        return map;
    }

    /** The emoji whose key starts at index, or null. */
    private static Emoji keyAt(Map<String, Emoji> keys, String text, int index) {
        for (Map.Entry<String, Emoji> entry : keys.entrySet()) {
            if (text.startsWith(entry.getKey(), index)) {
                return entry.getValue();
            }
        }
        return null;
    }

    public static boolean containsEmoji(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String s = text.toString();
        Map<String, Emoji> keys = keys(appContext());
        for (String key : keys.keySet()) {
            if (s.contains(key)) {
                return true;
            }
        }
        return false;
    }

    private static String description(Emoji emoji) {
        if (emoji.getDescription() == null) {
            return null;
        }
        boolean chinese = Locale.getDefault().getLanguage().startsWith("zh");
        String text = chinese ? emoji.getDescription().getCn() : emoji.getDescription().getEn();
        if (TextUtils.isEmpty(text)) {
            text = chinese ? emoji.getDescription().getEn() : emoji.getDescription().getCn();
        }
        return text;
    }

    // ---- plain text ----

    /** The text with each emoji key replaced by its description in brackets. */
    public static String toDisplayText(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        Map<String, Emoji> keys = keys(appContext());
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            Emoji emoji = keyAt(keys, text, i);
            if (emoji == null) {
                sb.append(text.charAt(i));
                i++;
                continue;
            }
            String desc = description(emoji);
            sb.append(TextUtils.isEmpty(desc) ? emoji.getKey() : "[" + desc + "]");
            i += emoji.getKey().length();
        }
        return sb.toString();
    }

    /** As toDisplayText; the flag asks for a share title, which reads the same. */
    public static String toDisplayText(String text, boolean forShare) {
        return toDisplayText(text);
    }

    public static String toPlainText(String text) {
        return toDisplayText(text);
    }

    public static String normalizeText(String text) {
        return toDisplayText(text);
    }

    public static String convert(String text) {
        return toDisplayText(text);
    }

    public static String convertText(String text) {
        return toDisplayText(text);
    }

    public static String filterEmoji(String text) {
        return toDisplayText(text);
    }

    public static String replaceEmoji(String text) {
        return toDisplayText(text);
    }

    public String convert(Context context, String text) {
        return toDisplayText(text);
    }

    public static String convertEmoji(Context context, String text) {
        return toDisplayText(text);
    }

    /** The part of the text that convertText converts: all of it, as convertText reads the whole text. */
    public static String getConvertiblePart(String text) {
        return text == null ? "" : text;
    }

    public static boolean isBlankText(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }

    // ---- shown text ----

    /** The emoji's image from the image cache at the given height, or null when it is not there. */
    private static Bitmap emojiBitmap(Emoji emoji, int size) {
        String url = MXUrlUtils.resolveUrl(!TextUtils.isEmpty(emoji.getPath()) ? emoji.getPath() : emoji.getThumbnail());
        File file = ImageCacheUtils.getImage(url);
        if ((file == null || !file.exists()) && !TextUtils.isEmpty(emoji.getThumbnail())) {
            file = ImageCacheUtils.getImage(MXUrlUtils.resolveUrl(emoji.getThumbnail()));
        }
        if (file == null || !file.exists()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null || size <= 0) {
            return bitmap;
        }
        int width = Math.max(1, bitmap.getWidth() * size / Math.max(1, bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, width, size, true);
    }

    /** The text with each emoji key shown as the emoji's image, kept as text where none is cached. */
    public static Spannable createSpannable(Context context, CharSequence text, float textSize) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        String s = spannable.toString();
        Map<String, Emoji> keys = keys(context);
        if (keys.isEmpty()) {
            return spannable;
        }
        int size = (int) (textSize * EMOJI_SCALE);
        Map<Emoji, Bitmap> bitmaps = new LinkedHashMap<>();
        int i = 0;
        while (i < s.length()) {
            Emoji emoji = keyAt(keys, s, i);
            if (emoji == null) {
                i++;
                continue;
            }
            Bitmap bitmap = bitmaps.containsKey(emoji) ? bitmaps.get(emoji) : emojiBitmap(emoji, size);
            bitmaps.put(emoji, bitmap);
            int end = i + emoji.getKey().length();
            if (bitmap != null) {
                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                spannable.setSpan(new EmojiSpan(drawable, emoji.getKey()), i, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i = end;
        }
        return spannable;
    }

    public static Spannable parseEmoji(Context context, CharSequence text, float textSize) {
        return createSpannable(context, text, textSize);
    }

    /** The two flags of input boxes change nothing in how emoji show. */
    public static Spannable parseEmoji(Context context, CharSequence text, float textSize, boolean editable, boolean withMention) {
        return createSpannable(context, text, textSize);
    }

    /** At the size of 16sp text. */
    public static Spannable parseEmoji(CharSequence text) {
        Context context = appContext();
        return createSpannable(context, text, 16 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public static Spannable parseEmojiSpanned(Context context, CharSequence text, float textSize, boolean editable) {
        return createSpannable(context, text, textSize);
    }

    public static Spannable formatEmoji(Context context, CharSequence text, float textSize) {
        return createSpannable(context, text, textSize);
    }

    public static Spannable formatEmojiText(Context context, CharSequence text, float textSize, boolean editable, boolean withMention) {
        return createSpannable(context, text, textSize);
    }

    public static Spannable toEmojiSpannable(Context context, CharSequence text, float textSize, boolean editable, boolean withMention) {
        return createSpannable(context, text, textSize);
    }

    public static Spannable applyEmoji(Context context, CharSequence text, float textSize) {
        return createSpannable(context, text, textSize);
    }

    public static Spannable buildEmojiText(Context context, CharSequence text, float textSize) {
        return createSpannable(context, text, textSize);
    }

    public static Spannable getEmojiText(Context context, CharSequence text, float textSize) {
        return createSpannable(context, text, textSize);
    }

    public static Spannable replaceEmoji(Context context, CharSequence text, float textSize) {
        return createSpannable(context, text, textSize);
    }

    public static Spannable convertEmoji(Context context, CharSequence text, float textSize) {
        return createSpannable(context, text, textSize);
    }

    public static Spannable getSpannable(Context context, CharSequence text, float textSize) {
        return createSpannable(context, text, textSize);
    }

    public static Spannable getEmojiSpannable(Context context, CharSequence text, float textSize) {
        return createSpannable(context, text, textSize);
    }

    // ---- input boxes ----

    /**
     * Inserts the text at the cursor with its emoji shown, cut to what the box still takes below
     * maxLength characters.
     */
    public static void insertText(EditText editText, CharSequence text, int maxLength) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Editable editable = editText.getText();
        int room = maxLength - editable.length();
        if (room <= 0) {
            return;
        }
        CharSequence insert = text.length() > room ? text.subSequence(0, room) : text;
        int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
        int end = Math.max(0, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
        editable.replace(start, end, createSpannable(editText.getContext(), insert, editText.getTextSize()));
    }

    public static void setEmojiText(EditText editText, CharSequence text, int maxLength) {
        insertText(editText, text, maxLength);
    }

    /** Pasting, for any kind of chat box, inserts like typing. */
    public static void pasteText(EditText editText, CharSequence text, int maxLength, boolean imType) {
        insertText(editText, text, maxLength);
    }

    // ---- card icons ----

    /** A card icon that is an emoji key rather than an image address. */
    public static boolean isEmbeddedIcon(String icon) {
        return !TextUtils.isEmpty(icon) && keys(appContext()).containsKey(icon);
    }

    public static boolean isEmojiIcon(String icon) {
        return isEmbeddedIcon(icon);
    }

    /** The emoji's image at the given size, null when it is not in the image cache. */
    public static Bitmap decodeIconBitmap(Context context, String icon, int size) {
        Emoji emoji = keys(context).get(icon);
        return emoji == null ? null : emojiBitmap(emoji, size);
    }

    public static Bitmap loadEmojiBitmap(Context context, String icon, int size) {
        return decodeIconBitmap(context, icon, size);
    }

    // ---- emoji messages ----

    /** The Emoji in an emoji message's body, or null when the body is not one. */
    public static Emoji parseEmojiBody(String body) {
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        try {
            return JSON.parseObject(body, Emoji.class);
        } catch (Exception e) {
            return null;
        }
    }

    /** The emoji with its pack ("pack" in the body) of an emoji message's body, or null. */
    public static WrappedEmoji wrap(String body) {
        Emoji emoji = parseEmojiBody(body);
        if (emoji == null) {
            return null;
        }
        WrappedEmoji wrapped = new WrappedEmoji();
        wrapped.mEmoji = emoji;
        try {
            JSONObject json = JSON.parseObject(body);
            if (json != null && json.containsKey("pack")) {
                wrapped.mGroup = json.getObject("pack", EmojiGroup.class);
            }
        } catch (Exception e) {
            // a body without a readable pack has none
        }
        return wrapped;
    }

    /** The emoji's description in brackets, English when asked, "" when it has none. */
    public static String formatEmojiText(Emoji emoji, boolean english) {
        if (emoji == null || emoji.getDescription() == null) {
            return "";
        }
        String text = english ? emoji.getDescription().getEn() : emoji.getDescription().getCn();
        return TextUtils.isEmpty(text) ? "" : "[" + text + "]";
    }

    public static String getEmojiUuid(ConversationMessage message) {
        if (!TextUtils.isEmpty(message.getEmojiUuid())) {
            return message.getEmojiUuid();
        }
        Emoji emoji = parseEmojiBody(message.getBody_text());
        return emoji == null ? null : emoji.getUuid();
    }

    /**
     * The body sent for an emoji message: its Emoji, with the message's emoji uuid, and with a
     * local image path replaced by the uploaded file's address.
     */
    public static String buildEmojiBody(ConversationMessage message) {
        Emoji emoji = parseEmojiBody(message.getBody_text());
        if (emoji == null) {
            return message.getBody_text();
        }
        if (TextUtils.isEmpty(emoji.getUuid()) && !TextUtils.isEmpty(message.getEmojiUuid())) {
            emoji.setUuid(message.getEmojiUuid());
        }
        String path = emoji.getPath();
        String download = message.getDownload_url();
        boolean localPath = TextUtils.isEmpty(path) || path.startsWith("/") || path.startsWith("file://");
        if (localPath && !TextUtils.isEmpty(download) && !download.startsWith("file://")) {
            emoji.setPath(download);
        }
        return JSON.toJSONString(emoji);
    }

    public static String toEmojiBody(ConversationMessage message) {
        return buildEmojiBody(message);
    }

    /** The emoji of an emoji message, to keep as a sticker. */
    public static Emoji buildSticker(ConversationMessage message) {
        Emoji emoji = parseEmojiBody(message.getBody_text());
        if (emoji != null && TextUtils.isEmpty(emoji.getUuid())) {
            emoji.setUuid(getEmojiUuid(message));
        }
        return emoji;
    }

    /** Asks the server to keep the emoji among the account's stickers, which then stores it. */
    public static void addSticker(Context context, Emoji emoji) {
        if (emoji == null || TextUtils.isEmpty(emoji.getUuid())) {
            return;
        }
        new EmojiService().saveEmoji(emoji.getUuid(), new WBViewCallBack(context));
    }

    public static boolean isStickerAdded(Context context, String sha1) {
        return ChatDatabase.getInstance(context).hasCustomEmoji(sha1);
    }

    public static List<Emoji> searchEmojis(Context context, String keyword) {
        return ChatDatabase.getInstance(context).queryEmojisByDesc(keyword, AccountManager.getAccountId());
    }

    public boolean isStickerLimitReached(Context context, ConversationMessage message) {
        List<Emoji> stickers = ChatDatabase.getInstance(context).queryCustomEmojis(context, AccountManager.getAccountId());
        return stickers != null && stickers.size() >= AccountManager.getMaxCustomEmojiCount(context);
    }

    public long getMaxGifSize() {
        return MAX_GIF_SIZE;
    }

    public long getGifMaxSize() {
        return MAX_GIF_SIZE;
    }

    /** An emoji of a pack the account does not hold may not be sent. */
    public boolean isSendRestricted(Context context, WrappedEmoji wrapped) {
        if (wrapped == null || wrapped.mEmoji == null) {
            return false;
        }
        String pack = wrapped.mGroup != null ? wrapped.mGroup.getUuid() : wrapped.mEmoji.getPackUuid();
        return !TextUtils.isEmpty(pack) && !AccountManager.isGroupAdded(context, pack);
    }

    public boolean canForwardEmoji(Context context, ConversationMessage message) {
        return !isSendRestricted(context, wrap(message.getBody_text()));
    }

    public boolean isForwardForbidden(Context context, ConversationMessage message) {
        return !canForwardEmoji(context, message);
    }
}
