/*
 * Builds one view per markdown node by inflating a fixed FAQ card layout and passing its text
 * view, the node and an empty string to the renderer.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welbefen.kit.R;

class FaqEntryViewFactory implements EntryViewFactory {
    @Override
    public View createView(Context context, Markwon renderer, Node2 node) {

        View v = View.inflate(context, R.layout.mx_card_faq_markwon_adapter_defaule_entry, null);
        renderer.setParsedMarkdown((TextView) v.findViewById(R.id.mx_card_adapter_text), node, "");


        return v;
    }
}
