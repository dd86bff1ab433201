/*
 * Builds the popup's rows at run time: init finds the two lists inside the content view and keeps
 * the context, and the setters then fill the option list or the group list with one TextView per
 * entity. Setters called before init change nothing, since both lists are still null and fill
 * returns at once.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.PopCenterEntity;
import com.welbefen.kit.internal.common.view.pop.VioletPopupLayoutGravity;

import java.util.List;

/**
 * The file list's filter menu: a list of fixed options above a list of groups, each a row of text
 * that runs its entity's click listener.
 */
public class FileOptionPopup extends PopupWindow {

    private Context context;
    private LinearLayout optionList;
    private LinearLayout groupList;

    /**
     * A background drawable, here fully transparent, together with setOutsideTouchable lets a
     * touch outside the popup close it.
     */
    public FileOptionPopup(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    public void init(Context context) {
        this.context = context;
        optionList = getContentView().findViewById(R.id.pop_center_option_list);
        groupList = getContentView().findViewById(R.id.pop_center_group_list);
    }

    public void attach(Context context) {
        init(context);
    }

    private void fill(LinearLayout list, List<PopCenterEntity> entities) {
        if (list == null) {
            return;
        }
        // Old rows are removed first, so each call replaces the list; a null list of entities
        // leaves it empty.
        list.removeAllViews();
        if (entities == null) {
            return;
        }
        // 12 dp turned into pixels, so a screen of density 2.0 gets 24 px of padding on each side.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        for (PopCenterEntity entity : entities) {
            TextView row = new TextView(context);
            row.setText(entity.getName());
            row.setPadding(padding, padding, padding, padding);
            // The entity's own listener runs on tap; nothing in this class dismisses the popup
            // afterwards.
            row.setOnClickListener(entity.getClickListener());
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void setMenuItems(List<PopCenterEntity> entities) {
        fill(optionList, entities);
    }

    public void setFileOptions(List<PopCenterEntity> entities) {
        setMenuItems(entities);
    }

    public void setGroupItems(List<PopCenterEntity> entities) {
        fill(groupList, entities);
    }

    public void setGroupOptions(List<PopCenterEntity> entities) {
        setGroupItems(entities);
    }

    /** Shows the menu in the middle of the anchor's window. */
    public void show(View anchor, VioletPopupLayoutGravity gravity) {
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
