/*
 * Installs one shared measure callback on each node so that cell and header nodes take a width
 * from a HeaderLayoutParent returned by z(); the callback ignores its width argument and leaves
 * output unwritten.
 */
package unnamed;

import com.taobao.weex.dom.flex.CSSNode;

public class CellHeaderLayoutNode extends ComponentNode {
    static final CSSNode.a CELL_MEASURE_FUNCTION = new CSSNode.a() {
        @Override
        public void a(CSSNode node, float width, FloatPoint output) {
            if (node != null) {
                CSSNode parentNode = node.z();
                if (parentNode != null && parentNode instanceof HeaderLayoutParent) {
                    HeaderLayoutParent listNode = (HeaderLayoutParent) parentNode;
                    // Runs for any child type under such a parent, before either width is read.
                    listNode.updateAvailableSize();
                    ComponentNode componentNode = (ComponentNode) node;
                    // Cells get getCellWidth and headers getAvailableWidth; other types are not
                    // passed to g0 at all.
                    if ("cell".equals(componentNode.getType())) {
                        float availableWidth = listNode.getCellWidth();
                        node.g0(availableWidth);
                    } else if ("header".equals(componentNode.getType())) {
                        float availableWidth = listNode.getAvailableWidth();
                        LogUtils.log("getAvailableWidth:" + availableWidth);
                        node.g0(availableWidth);
                    }
                }
            }
        }
    };

    public CellHeaderLayoutNode() {
        m0(CELL_MEASURE_FUNCTION);
    }
}
