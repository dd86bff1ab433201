package unnamed;

/**
 * An item of the app grid that may be dragged: whether it moves, whether it may change lists,
 * and whether it can be picked up at all.
 */
public interface DraggableItem {

    boolean isCanMove();

    boolean isCanChangeRecycler();

    boolean isCanDrag();
}
