/*
 * Callback interface that adds drag, resize, animation, enable and selection events to the
 * ViewListener and RefreshStateListener callbacks. Drag start and drag move carry a PlaybackItem,
 * while drag end, resize, redraw and selection carry a TrackItem.
 */
package unnamed;

public interface PlaybackListener extends ViewListener, RefreshStateListener {
    void onDragStarted(PlaybackItem item, int initialX, int initialY);
    void onDragMoved(PlaybackItem item, int x, int y);
    void onDragEnded(TrackItem item, int x, int y);
    void onResized(TrackItem item, int totalWidth, int totalHeight);
    void onAnimated(PlaybackItem item, boolean isLeading, float velocity, int lowVelocity, int highVelocity, int pixelIndex);
    void onAnimatedRedraw(TrackItem item, boolean isLeading, float velocity, int lowVelocity, int highVelocity, int pixelIndex);
    void onEnabledChanged(PlaybackItem item, boolean isVisibleArea);
    void onSelectionChanged(TrackItem item, boolean isEffect);
}
