/*
 * Binds a list of avatar strings to RecyclerView image items, and each bind loads its string
 * through ImageUtil.loadImageWithUid at a fixed size. Every item comes from one layout. Its holder
 * keeps a reference to the image view, so binding does no view lookup.
 */
package com.welbefen.kit.internal.im.dialog.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.kit.R;

import java.util.List;

import unnamed.ImageUtil;

public class MessageCombineForwardChatAvatarAdapter extends RecyclerView.Adapter<MessageCombineForwardChatAvatarAdapter.AvatarViewHolder> {

    private Context context;
    private List<String> avatars;
    /**
     * Passed unchanged to every image load.
     */
    private int avatarSize;

    public MessageCombineForwardChatAvatarAdapter(Context context, List<String> avatars, int avatarSize) {
        this.context = context;
        this.avatars = avatars;
        this.avatarSize = avatarSize;
    }

    @Override
    public void onBindViewHolder(@NonNull MessageCombineForwardChatAvatarAdapter.AvatarViewHolder holder, int position) {
        final String avatar = avatars.get(position);
        // Empty or null entries load nothing, and the holder's image view is cleared.
        if (!TextUtils.isEmpty(avatar)) {
            ImageUtil.loadImageWithUid(holder.avatarView, avatar, this.avatarSize);
        } else {
            holder.avatarView.setImageDrawable(null);
        }
    }

    @NonNull
    @Override
    public MessageCombineForwardChatAvatarAdapter.AvatarViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null parent, the item root's layout_* attributes are not resolved against the
        // RecyclerView, and the RecyclerView supplies default layout params instead.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_message_combine_confirm_avatar_item, null);
        return new AvatarViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so onBindViewHolder is never reached with a null list.
        return avatars == null ? 0 : avatars.size();
    }


    class AvatarViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarView;

        public AvatarViewHolder(View view) {
            super(view);
            avatarView = view.findViewById(R.id.seleced_avatar);
        }
    }
}
