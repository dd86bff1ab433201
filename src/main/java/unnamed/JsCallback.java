package unnamed;

/**
 * The callback a Weex page hands to a module method; invoke sends the result back to the page.
 */
public interface JsCallback {
    void invoke(Object data);
}
