/*
 * Lets callers read and set an int visibility value.
 */
package unnamed;

public interface VisibilityAware {
    int getVisibility();

    void setVisibility(int i);
}
