package unnamed;

import android.view.View;

import com.welbefen.kit.internal.card.view.MXCardMultiSelectView;

/**
 * Click on a selected value's delete icon in a card's multi-select: removes the value held in the
 * icon's tag and sends the remaining selection.
 */
public class SelectValueDeleteListener implements View.OnClickListener {

    private final MXCardMultiSelectView view;
    private final String cardId;
    private final String componentId;
    private final CardNodeRenderer dataRender;
    private final String nodeType;

    public SelectValueDeleteListener(MXCardMultiSelectView view, String cardId, String componentId,
                                     CardNodeRenderer dataRender, String nodeType) {
        this.view = view;
        this.cardId = cardId;
        this.componentId = componentId;
        this.dataRender = dataRender;
        this.nodeType = nodeType;
    }

    @Override
    public void onClick(View v) {
        MXCardMultiSelectView.deleteSelectedValue(view, cardId, componentId, dataRender, nodeType, v);
    }
}
