package unnamed;

/**
 * A Weex action run on the DOM thread against the layout nodes of an instance.
 */
public interface ActionHandler {
    void executeDom(ActionContext context);
}
