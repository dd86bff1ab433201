/*
 * Adds a drag state on top of GridView's normal touch handling. startEditMode with a valid
 * position marks that item as dragged and tells the listener; from then on onTouchEvent consumes
 * every touch itself instead of passing it to GridView. Each move maps the finger to a grid cell
 * and reports every change of cell as an old/new pair. Lifting or cancelling ends the drag, while
 * edit mode stays on until stopEditMode.
 */
package com.welbefen.kit.internal.third.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A grid with an edit mode. In edit mode, an item picked up (at startEditMode(position)) follows
 * the finger; each time it passes over another cell the drag listener is told the old and new
 * position, and the drop ends the drag.
 */
public class DynamicGridView extends GridView {

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    private OnDragListener onDragListener;
    private boolean editMode;
    private boolean editModeEnabled = true;
    private boolean dragging;
    /**
     * The cell the dragged item was last reported in; it is INVALID_POSITION whenever nothing is
     * being dragged.
     */
    private int dragPosition = AdapterView.INVALID_POSITION;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnDragListener(OnDragListener listener) {
        this.onDragListener = listener;
    }

    public void setEditModeEnabled(boolean enabled) {
        this.editModeEnabled = enabled;
    }

    public boolean isEditModeEnabled() {
        return editModeEnabled;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public boolean isDragging() {
        return dragging;
    }

    public void startEditMode() {
        startEditMode(AdapterView.INVALID_POSITION);
    }

    /** Enters edit mode; a valid position also picks that item up for dragging. */
    public void startEditMode(int position) {
        if (!editModeEnabled) {
            return;
        }
        // Asks the parent views not to intercept, so a scrolling parent does not take the gesture
        // away during the drag.
        requestDisallowInterceptTouchEvent(true);
        editMode = true;
        if (position != AdapterView.INVALID_POSITION) {
            dragPosition = position;
            dragging = true;
            if (onDragListener != null) {
                onDragListener.onDragStarted(position);
            }
        }
    }

    public void stopEditMode() {
        editMode = false;
        dragging = false;
        dragPosition = AdapterView.INVALID_POSITION;
        requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition((int) event.getX(), (int) event.getY());
                // Points between cells give INVALID_POSITION and keep the old cell; e.g. moving
                // from cell 2 across 3 to 4 reports (2,3) and then (3,4).
                if (position != AdapterView.INVALID_POSITION && position != dragPosition) {
                    if (onDragListener != null) {
                        onDragListener.onDragPositionsChanged(dragPosition, position);
                    }
                    dragPosition = position;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only the drag ends here; edit mode stays on, and the parent views may intercept
                // touches again.
                dragging = false;
                dragPosition = AdapterView.INVALID_POSITION;
                requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                // While dragging, other actions such as DOWN are consumed too, so GridView's
                // clicks and scrolling do not run.
                return true;
        }
    }
}
