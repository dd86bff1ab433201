/*
 * Static helpers that write an Intent, text or Uri to the system clipboard and read the first clip
 * item back in those forms. Each call looks up the ClipboardManager from ContextHolder's context
 * afresh, so that holder must be ready before any call. Writes replace the whole primary clip with
 * a single labelled item. Reads return null when there is no clip or it has no items.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welbefen.android.core.common.utils.ContextHolder;

/**
 * <pre>
 *     desc  : 剪贴板相关工具类
 * </pre>
 */
public final class ClipboardUtils {

    /**
     * Throwing rather than only being private makes even a reflective construction fail.
     */
    private ClipboardUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 复制意图到剪贴板
     *
     * @param intent 意图
     */
    public static void copyIntent(final Intent intent) {
        ClipboardManager cm = (ClipboardManager) ContextHolder.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newIntent("intent", intent));
    }

    /**
     * 复制文本到剪贴板
     *
     * @param text 文本
     */
    public static void copyText(final CharSequence text) {
        ClipboardManager cm = (ClipboardManager) ContextHolder.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * 复制Uri到剪贴板
     *
     * @param uri uri
     */
    public static void copyUri(final Uri uri) {
        ClipboardManager cm = (ClipboardManager) ContextHolder.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The content resolver lets the clip record the Uri's MIME types.
        cm.setPrimaryClip(ClipData.newUri(ContextHolder.getContext().getContentResolver(), "uri", uri));
    }


    /**
     * 获取剪贴板的意图
     *
     * @return 剪贴板的意图
     */
    public static Intent getClipIntent() {
        ClipboardManager cm = (ClipboardManager) ContextHolder.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm.getPrimaryClip();
        if (clip != null && clip.getItemCount() > 0) {
            // Gives null when the first item holds text or a Uri instead of an Intent.
            return clip.getItemAt(0).getIntent();
        }
        return null;
    }

    /**
     * 获取剪贴板的文本
     *
     * @return 剪贴板的文本
     */
    public static CharSequence getClipText() {
        ClipboardManager cm = (ClipboardManager) ContextHolder.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm.getPrimaryClip();
        if (clip != null && clip.getItemCount() > 0) {
            // coerceToText also turns Uri and Intent items into text, unlike the other getters,
            // which return null for a mismatched item kind.
            return clip.getItemAt(0).coerceToText(ContextHolder.getContext());
        }
        return null;
    }

    /**
     * 获取剪贴板的Uri
     *
     * @return 剪贴板的Uri
     */
    public static Uri getClipUri() {
        ClipboardManager cm = (ClipboardManager) ContextHolder.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm.getPrimaryClip();
        if (clip != null && clip.getItemCount() > 0) {
            // Null when the first item is not a Uri item.
            return clip.getItemAt(0).getUri();
        }
        return null;
    }
}
