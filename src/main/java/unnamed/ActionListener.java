package unnamed;

/**
 * A Weex action run on the UI thread against the rendered components of an instance.
 */
public interface ActionListener {
    void executeRender(ActionEvent context);
}
