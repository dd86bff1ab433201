/*
 * Holds the shared behaviour of one category section in a search result page: a label, a list of
 * item rows, and a "view all" button. The order of calls is showHeader first, which inflates the
 * layout and sets containerLayout and moreButtonContainer, then showResults. showResults clears
 * the old rows, calls the subclass's addItemView for each card up to the engine's display limit,
 * and then sets whether the more button shows from the full result count.
 */
package com.welbefen.kit.internal.common.search.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.search.core.CommonSearchEngine;

import java.util.List;

import unnamed.CardInfo;

public abstract class SearchResultView extends LinearLayout {
    private TextView labelView = null;
    private TextView moreButtonLabel;
    /**
     * Null-checked before each use, since a section may have no divider.
     */
    protected ImageView dividerView;
    protected View rootView = null;
    protected LinearLayout containerLayout = null;
    protected LinearLayout moreButtonContainer = null;
    protected ProgressBar loadingView;
    protected Handler handler = null;
    protected Context context;


    /**
     * Both constructors set up the same way: a vertical stack that takes no clicks or focus
     * itself, so touches reach the rows and the more button inside it.
     */
    public SearchResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.setOrientation(LinearLayout.VERTICAL);
        this.setClickable(false);
        this.setLongClickable(false);
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
    }

    public SearchResultView(Context context) {
        super(context);
        this.context = context;
        this.setOrientation(LinearLayout.VERTICAL);
        this.setClickable(false);
        this.setLongClickable(false);
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
    }

    public void showHeader(String label, String btnLabel, View.OnClickListener viewAllClickListener) {
        // Each call throws away the previous header and container, so any rows from an earlier
        // search are discarded along with them.
        removeAllViews();
        rootView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_search_result, null);
        labelView = rootView.findViewById(R.id.search_result_label);
        containerLayout = rootView.findViewById(R.id.search_result_container);
        moreButtonContainer = rootView.findViewById(R.id.search_more_btn);
        moreButtonLabel = rootView.findViewById(R.id.mx_search_more_btn);
        labelView.setText(label);
        moreButtonLabel.setText(btnLabel);
        moreButtonContainer.setOnClickListener(viewAllClickListener);
        // The inflated view was created without a parent, so explicit match-parent params are
        // supplied here.
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract void addItemView(final CardInfo ci);

    /**
     * The full list size is compared, null entries included. For example, with a limit of 3, five
     * results show the button and three results hide it.
     */
    protected void updateMoreButton(List<CardInfo> searchResults) {
        if (searchResults.size() <= CommonSearchEngine.getInstance().getShowResultNum()) {
            moreButtonContainer.setVisibility(GONE);
            //只有一个item，屏蔽不可少
            if (searchResults.size() == 1) {
                if (dividerView != null) {
                    dividerView.setVisibility(INVISIBLE);
                }
            } else {
                if (dividerView != null) {
                    dividerView.setVisibility(VISIBLE);
                }
            }

        } else {
            moreButtonContainer.setVisibility(VISIBLE);
        }
    }

    public void showResults(List<CardInfo> searchResults) {

        // Stays null when showHeader has not run yet; in that case there is nothing to clear.
        if (containerLayout != null) {
            containerLayout.removeAllViews();
        }
        if (searchResults != null && (!searchResults.isEmpty())) {
            // The bound i <= limit - 1 caps the rows at the engine's limit. With a limit of 3 and
            // five cards, indexes 0 to 2 are passed on; a null card still takes up its index slot.
            for (int i = 0; i < searchResults.size() && i <= (CommonSearchEngine.getInstance().getShowResultNum() - 1); i++) {
                CardInfo ci = searchResults.get(i);
                if (ci != null) {
                    addItemView(ci);
                }
            }
            setVisibility(View.VISIBLE);
            updateMoreButton(searchResults);
        } else {
            // A null or empty list hides the whole section, header included.
            setVisibility(View.GONE);
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setLoadingView(ProgressBar loadingView) {
        this.loadingView = loadingView;
    }
}
