/*
 * Shows a circle message's rich text inside a list item, and lets the reader fold long text to
 * three lines and unfold it again. initView inflates the item and stores its views, so it must run
 * before bindData. bindData hides the item when the plain text is blank. Otherwise it sets the
 * rich text with no line limit and leaves the fold decision to a one-shot pre-draw listener, which
 * runs once the line count is known. The fold state is kept in the model's textState field, so it
 * survives rebinding, and the toggle reports changes through the scroll callback.
 */
package unnamed;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBTextBodyPO;
import com.welbefen.kit.internal.common.view.SpannableTextView;

/**
 * 文本，Raw信息.
 */
public class CircleTextItemHolder extends BaseMessageHolder {

    /**
     * The three fold states take the values 0, 1 and 2; NORMAL means the text is short enough that
     * no toggle is shown.
     */
    private final static int STATE_NORMAL = 0;

    private final static int STATE_COLLAPSED = STATE_NORMAL + 1;

    private final static int STATE_EXPANDED = STATE_COLLAPSED + 1;

    /**
     * Line limit used while collapsed; text with more lines than this gets a toggle.
     */
    private final static int COLLAPSED_MAX_LINES = 3;

    private SpannableTextView shortContent;

    private TextView fullTextReply;

    public Context context;

    public View itemView;

    public MessageActionListener scrollCallback;

    public CircleTextItemHolder(Context context, MessageActionListener scrollCallback, boolean leftorright) {
        this.context = context;
        this.scrollCallback = scrollCallback;
    }

    @Override
    public void initView(View parent, RelativeLayout itemContainer) {
        // The item is inflated without a parent and is attached by hand to the container at the
        // end of this method.
        itemView = LayoutInflater.from(context).inflate(R.layout.mx_message_type_text_item, null);
        shortContent = itemView.findViewById(R.id.short_content);
        fullTextReply = itemView.findViewById(R.id.fulltext_reply);
        shortContent.setMinWidth(90);
        itemContainer.addView(itemView);
    }

    @Override
    public void bindData(final MessagePO model, boolean isFirst) {
        WBTextBodyPO bodyPO = model.getMessageItemPO().getBody();
        // A null body, a null plain text, or plain text that is empty or only whitespace hides the
        // whole item. The method then returns before any listener is attached.
        if (bodyPO == null || bodyPO.getPlain() == null || bodyPO.getPlain().trim().length() == 0) {
            itemView.setVisibility(View.GONE);
            return;
        } else {
            itemView.setVisibility(View.VISIBLE);
        }
        long start = System.currentTimeMillis();
        // The copy entry is checked each time the menu opens, so the permission is read at that
        // moment, not when the item is bound.
        View.OnCreateContextMenuListener menuListener = new View.OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                if (NetworkExitManager.getInstance().isAllowCircleAndWebCopy()) {
                    menu.add(0, 0, 0, context.getResources().getString(R.string.mx_menu_copy));
                }
            }
        };
        shortContent.setOnCreateContextMenuListener(menuListener);
        // The listener removes itself at the first pre-draw, so it runs once per bind. By then the
        // text set below has been measured with no line limit. Example: 5 lines with state NORMAL
        // becomes COLLAPSED, while 5 lines with state EXPANDED stays expanded.
        fullTextReply.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                fullTextReply.getViewTreeObserver().removeOnPreDrawListener(this);
                if (shortContent.getLineCount() > COLLAPSED_MAX_LINES && model.textState != STATE_EXPANDED) {
                    model.textState = STATE_COLLAPSED;
                }
                updateTextState(model);
                return true;
            }
        });
        // The limit is cleared before the text is set, so a three-line cap left by an earlier bind
        // does not cut the line count read in onPreDraw.
        shortContent.setMaxLines(Integer.MAX_VALUE);
        shortContent.setText(model.getMessageItemPO().getBody().getRich());
        HttpLogger.logText("initTextPlugin", "circle -> " + (System.currentTimeMillis() - start) + "ms");
    }

    /**
     * Applies the current state to the views, then attaches a click handler that flips between
     * COLLAPSED and EXPANDED.
     */
    private void updateTextState(final MessagePO model) {
        if (model.textState == STATE_EXPANDED) {
            shortContent.setMaxLines(Integer.MAX_VALUE);
            fullTextReply.setText(R.string.mx_text_content_collapsing);
        } else if (model.textState == STATE_COLLAPSED) {
            shortContent.setMaxLines(COLLAPSED_MAX_LINES);
            fullTextReply.setText(R.string.mx_text_content_expanding);
        } else {
            model.textState = STATE_NORMAL;
            fullTextReply.setVisibility(View.GONE);
        }
        // This overrides the visibility set in each branch above: the toggle shows for COLLAPSED
        // and EXPANDED and hides for NORMAL.
        fullTextReply.setVisibility(model.textState != STATE_NORMAL ? View.VISIBLE : View.GONE);
        fullTextReply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (model.textState == STATE_EXPANDED) {
                    model.textState = STATE_COLLAPSED;
                    shortContent.setMaxLines(COLLAPSED_MAX_LINES);
                    fullTextReply.setText(R.string.mx_text_content_expanding);
                    // 缩小的，只是尝试滚到当前item开始出，顶部就成
                    scrollCallback.onScrollTo(model);
                } else if (model.textState == STATE_COLLAPSED) {
                    model.textState = STATE_EXPANDED;
                    shortContent.setMaxLines(Integer.MAX_VALUE);
                    fullTextReply.setText(R.string.mx_text_content_collapsing);
                    // Expanding only asks the list to lay out again, while collapsing also scrolls
                    // to this model.
                    scrollCallback.invalidateLayout();
                } else {
                    model.textState = STATE_NORMAL;
                    fullTextReply.setVisibility(View.GONE);
                }
            }
        });

    }
}
