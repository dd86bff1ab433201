/*
 * Finds the BaseViewHolder for a clicked view through ViewHolderUtils and passes it to
 * onHolderClick; clicks on views with no holder are ignored.
 */
package unnamed;

import android.view.View;

import com.welbefen.kit.internal.common.view.recycle.adapter.holder.BaseViewHolder;

public abstract class ViewHolderClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        BaseViewHolder holder = ViewHolderUtils.getViewHolder(v);
        if (holder == null) {
            return;
        }
        onHolderClick(holder);
    }

    public abstract void onHolderClick(BaseViewHolder holder);
}
