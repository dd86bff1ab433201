package unnamed;

import com.welbefen.kit.api.callback.MXCommonCallBack;

/**
 * A common callback that remembers the search key it answers, so a late reply to an older key can
 * be told apart and dropped.
 */
public abstract class ContactSearchCallback implements MXCommonCallBack {
    private final Object searchKey;

    public ContactSearchCallback(Object searchKey) {
        this.searchKey = searchKey;
    }

    public Object getSearchKey() {
        return searchKey;
    }
}
