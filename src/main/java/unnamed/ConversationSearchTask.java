/*
 * On a global pool thread, finds the current identity's service account owners whose names match
 * the keyword. It builds one card per owner, with the owner's avatar and a highlighted title, and
 * posts the list to the UI under code 104. With no current user or identity, an empty list is
 * still posted, so the screen gets an answer even then.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.cache.MXCacheManager;

import org.apache.commons.text.StringEscapeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the subscribed service accounts (OCU) of the current identity by name and posts them,
 * as ConversationItem2 cards with the keyword highlighted in the title, under code 104.
 */
public class ConversationSearchTask extends MessageDispatcher2 {

    @Override
    public void search(final Context context, final String keyword) {
        ThreadPoolManager.getGlobalThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                List<CardInfo> items = new ArrayList<CardInfo>();
                UserAccount account = MXCacheManager.getInstance().getCurrentUser();
                if (account != null && account.getCurrentIdentity() != null) {
                    List<ConversationOCUOwner> owners = ChatDatabase.getInstance(context)
                            .searchOcuOwners(account.getCurrentIdentity().getId(), keyword, -1);
                    for (ConversationOCUOwner owner : owners) {
                        ConversationItem2 item = new ConversationItem2();
                        item.setOwner(owner);
                        item.setAvatarUrl(owner.getAvatar_url());
                        // A null person name becomes empty. The name is HTML-escaped before
                        // highlighting, so its own markup characters are not read as tags.
                        String name = owner.getPerson_name() == null ? "" : owner.getPerson_name();
                        String title = StringUtils2.highlightWithContext(context,
                                new StringBuilder(StringEscapeUtils.escapeHtml3(name)), keyword, 0);
                        // When highlighting yields nothing, the plain unescaped name becomes the
                        // title.
                        item.setTitle(TextUtils.isEmpty(title) ? name : title);
                        items.add(item);
                    }
                }
                // context is cast to Activity, so the task must be given an Activity.
                postMessageToUi((Activity) context, items, 104);
            }
        });
    }
}
