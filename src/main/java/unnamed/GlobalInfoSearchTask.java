package unnamed;

import android.app.Activity;
import android.content.Context;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.search.core.CommonSearchEngine;

import java.util.List;

/**
 * Searches the server's unified search, all non-local templates at once, first page of the
 * engine's result count, and posts its sections (GlobalInfoSearchResult cards) under code 106; a
 * failed search posts none.
 */
public class GlobalInfoSearchTask extends MessageDispatcher2 {

    @Override
    public void search(final Context context, String keyword) {
        CommonSearchEngine engine = CommonSearchEngine.getInstance();
        engine.getGlobalSearchInfo(keyword, null, 0, engine.getShowResultNum(), new ContactSearchCallBack(context, keyword) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
                postMessageToUi((Activity) context, null, 106);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void success(Object result) {
                super.success(result);
                postMessageToUi((Activity) context, (List<CardInfo>) result, 106);
            }
        });
    }
}
