/*
 * Decides per view whether it takes touch and focus: a set delegate decides both, otherwise
 * ScrollChildFinder checks scrolling at anchorPoint, with clipEnabled passed for touch only.
 */
package unnamed;

import android.graphics.PointF;
import android.view.View;

public class ChainedViewFilter implements ViewFilter {

    public ViewFilter delegate;
    public PointF anchorPoint;
    public boolean clipEnabled = true;

    @Override
    public boolean acceptsTouch(View view) {
        ViewFilter delegate = this.delegate;
        return delegate != null ? delegate.acceptsTouch(view) : ScrollChildFinder.canScrollDownAt(view, this.anchorPoint, this.clipEnabled);
    }

    @Override
    public boolean acceptsFocus(View view) {
        ViewFilter delegate = this.delegate;
        return delegate != null ? delegate.acceptsFocus(view) : ScrollChildFinder.canScrollUpAt(view, this.anchorPoint);
    }
}
