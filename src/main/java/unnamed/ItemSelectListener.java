package unnamed;

/**
 * Hears the choice of an item of a menu: its position and its text.
 */
public interface ItemSelectListener {

    void onItemSelected(int position, String text);
}
