package unnamed;

/**
 * What a UI-thread action sees of an instance: the instance and its rendered components by ref.
 */
public interface ActionEvent {
    WeexInstance getInstance();

    com.taobao.weex.ui.component.d getComponent(String ref);
}
