package unnamed;

/**
 * A screen that shows a list of work-circle messages (the personal circle page).
 */
public interface CircleMessageView {
}
