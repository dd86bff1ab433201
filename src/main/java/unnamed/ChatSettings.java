/*
 * Process-wide holder of chat screen state such as a selection index, page id, font style and a
 * set of boolean flags. Values are plain fields read and written through getters, setters and
 * mark/clear pairs, with no locking; only instance creation and reset synchronize on the class.
 * reset drops the shared instance so the next getInstance builds a new one, while callers still
 * holding the old object see its fields restored in place.
 */
package unnamed;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.ui.widget.FontStyle;

public class ChatSettings {
    private static volatile ChatSettings instance = null;
    private Object payload = null;
    /**
     * -999 marks no selection; resetSelectedIndex and reset put it back.
     */
    private int selectedIndex = -999;
    private String pageId = null;
    private String title = null;
    private boolean pendingRefresh = false;
    private boolean loaded = false;
    private boolean enabled = false;
    private boolean visible = true;
    private boolean ready = true;
    private boolean dirty = false;
    private FontStyle fontStyle = null;
    private String tenant;
    private boolean hidden = false;
    private String query = "";
    private int maxLength = 120;
    /**
     * Whether the unread state of this session was pulled. A new instance (after reset) starts
     * unsynced.
     */
    private boolean unreadSynced = false;

    /**
     * Always 120, the same as the initial maxLength, and unaffected by setMaxLength.
     */
    public int getDefaultMaxLength() {
        return 120;
    }

    private ChatSettings() {
    }

    /**
     * 获取ChatSettings的单例实例
     *
     * @return ChatSettings
     */
    public static ChatSettings getInstance() {
        // Reading the volatile field once into a local keeps the fast path to a single volatile
        // read; the second read inside the lock catches an instance made by another thread
        // meanwhile.
        ChatSettings result = ChatSettings.instance;
        if (result == null) {
            synchronized (ChatSettings.class) {
                result = ChatSettings.instance;
                if (result == null) {
                    result = new ChatSettings();
                    ChatSettings.instance = result;
                }
            }
        }

        return result;
    }

    public String getTitle() {
        return title;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getPageId() {
        return pageId;
    }

    public Object getPayload() {
        return payload;
    }

    public String getQuery() {
        return query;
    }

    public String getTenant() {
        return tenant;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isUnreadSynced() {
        return unreadSynced;
    }

    public void show() {
        visible = true;
    }

    public void resetSelectedIndex() {
        selectedIndex = -999;
    }

    public void clearPageId() {
        pageId = null;
    }

    public void clearPayload() {
        payload = null;
    }

    public void markReady() {
        ready = true;
    }

    public void markLoaded() {
        loaded = true;
    }

    public void markPendingRefresh() {
        pendingRefresh = true;
    }

    public void markDirty() {
        dirty = true;
    }

    /**
     * Loads the style once from preferences for the current user's account id and caches it. With
     * no user or no stored style it returns FontStyle.Base without caching, so a later call tries
     * the lookup again.
     */
    public FontStyle getFontStyle(Context context) {
        if (fontStyle == null) {
            UserAccount account = MXCacheManager.getInstance().getCurrentUser();
            if (account != null) {
                fontStyle = MXPreferenceEngine.getInstance(context).getFontSize(account.getAccount_id());
            }
        }

        if (fontStyle == null) {
            return FontStyle.Base;
        } else {
            return fontStyle;
        }
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * Setting null makes the next getFontStyle call read preferences again.
     */
    public void setFontStyle(FontStyle fontStyle) {
        this.fontStyle = fontStyle;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Calls equals on targetId, so a null argument throws NullPointerException, while a null
     * pageId just gives false.
     */
    public boolean matchesPageId(String targetId) {
        return targetId.equals(this.pageId);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public boolean isPendingRefresh() {
        return pendingRefresh;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void clearLoaded() {
        loaded = false;
    }

    public void setTenant(String tenant) {
        this.tenant = tenant;
    }

    public void clearPendingRefresh() {
        pendingRefresh = false;
    }

    public void hide() {
        visible = false;
    }

    public void clearDirty() {
        dirty = false;
    }

    public void markNotReady() {
        this.ready = false;
    }

    /**
     * After this, getInstance returns a new object; the fields below are then restored on this old
     * object, for callers that still hold it.
     */
    public void reset() {
        synchronized (ChatSettings.class) {
            ChatSettings.instance = null;
        }
        payload = null;
        selectedIndex = -999;
        pageId = null;
        title = null;
        pendingRefresh = false;
        loaded = false;
        enabled = false;
        visible = true;
        ready = true;
        dirty = false;
        fontStyle = null;
        tenant = null;
        query = null;
    }
}
