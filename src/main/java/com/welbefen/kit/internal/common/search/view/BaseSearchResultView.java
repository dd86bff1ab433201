/*
 * Abstract base for a search-result panel tied to one SearchTypeBean. Subclasses receive result
 * lists through bindResults and switch to an empty placeholder through showEmptyState.
 */
package com.welbefen.kit.internal.common.search.view;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.welbefen.kit.internal.common.search.bean.SearchTypeBean;

import java.util.List;

import unnamed.CardInfo;

public abstract class BaseSearchResultView extends FrameLayout {

    /**
     * Public and mutable; subclasses compare its template type against incoming bindResults calls.
     */
    public SearchTypeBean searchType;

    public BaseSearchResultView(@NonNull Context context, SearchTypeBean searchType) {
        super(context);
        this.searchType = searchType;
    }

    public abstract void bindResults(String conditionValue, String templateType, List<CardInfo> results);

    public abstract void showEmptyState(boolean isEmpty);

}
