package unnamed;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;

/**
 * The notice bar of official-account messages sent with "allow_notice": whether the latest such
 * message is still to be shown, and the links and cover of its first article.
 */
public class OcuNoticeHelper {

    private static final OcuNoticeHelper INSTANCE = new OcuNoticeHelper();

    public static OcuNoticeHelper getInstance() {
        return INSTANCE;
    }

    /** A notice is shown until the user closes it (ChatController.setOcuNoticeSeen). */
    public boolean shouldShow(Context context, ConversationMessage message) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (message == null || user == null) {
            return false;
        }
        return !MXPreferenceEngine.getInstance(context).isOcuNoticeMessageOpened(user.getAccount_id(), message.getMessage_id());
    }

    private JSONObject firstArticle(ConversationMessage message) {
        JSONArray articles = JSON.parseArray(message.getArticles_json());
        return articles == null || articles.isEmpty() ? new JSONObject() : articles.getJSONObject(0);
    }

    public String getAppUrl(ConversationMessage message) {
        return firstArticle(message).getString("app_url");
    }

    public String getUrl(ConversationMessage message) {
        return firstArticle(message).getString("url");
    }

    /** The cover image path on the server. */
    public String getCoverPath(ConversationMessage message) {
        return firstArticle(message).getString("notice_cover");
    }

    /** A new notice arrived: the conversation list (and its notice bar) refreshes. */
    public void showNotice(Context context, ConversationMessage message, int networkId) {
        context.sendBroadcast(new Intent("com.welbefen.action.conversationList.refresh"),
                MXKit.getInstance().getAppSignaturePermission());
    }
}
