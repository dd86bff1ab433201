/*
 * Reads the holder stored on an item view under tag key -121. It returns the holder when it is a
 * BaseViewHolder; otherwise it logs an error and returns null.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import com.welbefen.kit.internal.common.view.recycle.adapter.holder.BaseViewHolder;

/**
 * 用于快速获取ViewItem的viewHolder
 */
public class ViewHolderUtils {
    /**
     * 获取ViewHolder
     */
    public static BaseViewHolder getViewHolder(View itemView) {
        Object tag = itemView.getTag(-121);

        if (tag != null && tag instanceof BaseViewHolder) {
            return (BaseViewHolder) tag;
        }
        Log.e("BaseViewHolder", "没有通过item view的tag没获取到ViewHolder");
        return null;
    }
}
