package unnamed;

import com.taobao.weex.dom.flex.CSSNode;

/**
 * What a DOM-thread action sees of an instance: whether it is destroyed, the instance, its layout
 * nodes by ref, and the queue of actions to run next on the UI thread.
 */
public interface ActionContext {
    boolean isDestory();

    WeexInstance getInstance();

    CSSNode getNode(String ref);

    /**
     * Queues the action to run on the UI thread after this DOM pass.
     */
    void postRenderAction(ActionListener action);
}
