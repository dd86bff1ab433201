package unnamed;

import android.content.Context;

import com.welbefen.kit.internal.core.service.WBViewCallBack;

/**
 * A view callback that remembers the keyword of the search it answers, so a late reply to an
 * older keyword can be told apart and dropped.
 */
public class ContactSearchCallBack extends WBViewCallBack {
    private final String keyword;

    public ContactSearchCallBack(Context context, String keyword) {
        super(context);
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getCondition() {
        return keyword;
    }
}
