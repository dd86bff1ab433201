/*
 * RecyclerView adapter that lists ConversationOCUOwner entries as an avatar and a person name. It
 * keeps the caller's list by reference, so the caller must notify the adapter after changing that
 * list. Each row's layout forwards clicks and long presses to optional listeners that can be set
 * at any time. A holder reads the current listener when the event fires and reports the row's
 * layout position, which the caller maps back to the same list.
 */
package com.welbefen.kit.internal.contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.ui.widget.MXVariableTextView;

import java.util.List;

public class ContactPublicOCUAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * May be null; getItemCount then reports zero rows, so bind is never reached.
     */
    private List<ConversationOCUOwner> owners;

    public ContactPublicOCUAdapter(Context context, List<ConversationOCUOwner> owners) {
        this.context = context;
        this.owners = owners;
    }

    @Override
    public int getItemCount() {
        return owners == null ? 0 : owners.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The check always passes, since onCreateViewHolder only ever creates OcuViewHolder.
        if (holder instanceof ContactPublicOCUAdapter.OcuViewHolder) {
            ContactPublicOCUAdapter.OcuViewHolder ocuViewHolder = (ContactPublicOCUAdapter.OcuViewHolder) holder;
            ocuViewHolder.nameView.setText(owners.get(position).getPerson_name());
            ImageLoader imageLoader = ImageLoader.getInstance();
            // A null or empty URL shows the default head. Setting that image explicitly also
            // clears an avatar left over from a previous owner when a holder is recycled.
            if (!TextUtils.isEmpty(owners.get(position).getAvatar_url())) {
                imageLoader.displayImage(owners.get(position).getAvatar_url(), ocuViewHolder.avatarView,
                        MXKit.getInstance().getAvatarDisplayImageOptions());
            } else {
                ocuViewHolder.avatarView.setImageResource(R.drawable.mx_brand_default_head);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row's layout params resolve against it.
        View v = LayoutInflater.from(context).inflate(R.layout.mx_cmcontact_public_ocu_item, parent, false);
        return new ContactPublicOCUAdapter.OcuViewHolder(v);
    }

    /**
     * Listeners sit on the inner item layout rather than the root view, so only touches on that
     * layout trigger callbacks.
     */
    private class OcuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView avatarView;
        MXVariableTextView nameView;
        RelativeLayout itemLayout;

        public OcuViewHolder(View view) {
            super(view);
            avatarView = (ImageView) view.findViewById(R.id.contact_ocu_avatar_iv);
            nameView = (MXVariableTextView) view.findViewById(R.id.contact_ocu_name_tv);
            itemLayout = (RelativeLayout) view.findViewById(R.id.contact_ocu_layout);
            itemLayout.setOnClickListener(this);
            itemLayout.setOnLongClickListener(this);
        }

        /**
         * 点击
         */
        @Override
        public void onClick(View view) {
            // Layout position is where the row is drawn now. It can differ from the adapter
            // position while list updates are pending.
            int position = getLayoutPosition();
            // Read at event time, so a listener set after rows were bound still receives clicks.
            OnItemClickListener listener = itemClickListener;
            if (listener != null) {
                listener.onItemClick(view, position);
            }
        }

        /**
         * 长按
         */
        @Override
        public boolean onLongClick(View view) {
            int position = getLayoutPosition();
            OnItemLongClickListener listener = itemLongClickListener;
            if (listener != null) {
                listener.onItemLongClick(view, position);
            }
            // The long press is consumed when a listener handles it, so no normal click follows
            // on release.
            return listener != null;
        }
    }

    /**
     * Callers receive the tapped view and its layout position and look up the owner in their own
     * list.
     */
    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        public void onItemLongClick(View view, int position);
    }

    /**
     * Null until setOnItemClickListener is called; taps are ignored while it is null.
     */
    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Null until set; while it is null, onLongClick returns false and the press is not consumed.
     */
    private OnItemLongClickListener itemLongClickListener;

    public void setOnItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }
}
