package unnamed;

/**
 * A list item that names the binder making its view, and a key identifying it.
 */
public interface ViewTypeItem {
    BaseItemBinder getFactory();

    String getKey();
}
