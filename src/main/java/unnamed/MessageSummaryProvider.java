/*
 * Contract for a provider, keyed by a type string, that produces the display texts summarizing a
 * conversation message.
 */
package unnamed;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

public interface MessageSummaryProvider {

    String getType();

    String[] getDisplayTexts(Context context, ConversationMessage msg);
}
