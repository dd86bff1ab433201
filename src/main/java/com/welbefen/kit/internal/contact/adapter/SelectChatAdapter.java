/*
 * RecyclerView adapter that shows a list of conversations as an avatar and a name. A tap on any
 * row sends a Message whose what is 1 and whose obj is that row's conversation to the Handler
 * given through setHandler; with no handler, taps do nothing. The list is kept by reference, and a
 * conversation without a name is given its interlocutor's name on the conversation object itself
 * while being bound.
 */
package com.welbefen.kit.internal.contact.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;

import java.util.List;

import unnamed.EmojiUtils;
import unnamed.ImageUtil;

public class SelectChatAdapter extends RecyclerView.Adapter<SelectChatAdapter.ChatViewHolder> {

    private Context context;

    private List<Conversation> conversations;


    public SelectChatAdapter(Context context, List<Conversation> conversations) {
        this.context = context;
        this.conversations = conversations;

    }

    /**
     * Optional receiver of selection messages; may be set or replaced after the adapter is
     * attached.
     */
    private Handler handler;

    private void sendSelection(Conversation conversation, View view) {
        if (handler != null) {
            // Message.obtain takes a message from the platform pool instead of allocating a new
            // one.
            Message message = Message.obtain();
            // The only code this adapter sends; the receiving handler tells selections apart by
            // it.
            message.what = 1;
            message.obj = conversation;
            handler.sendMessage(message);
        }

    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    class ChatViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView avatarView;

        public ChatViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.seleced_name);
            avatarView = (ImageView) view.findViewById(R.id.seleced_avatar);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ChatViewHolder holder, int position) {

        // A null entry skips all view updates, but the click listener below is still set and would
        // send a null obj.
        Conversation conversation = conversations.get(position);
        if (conversation != null) {
            if (!TextUtils.isEmpty(conversation.getAvatar_url())) {
                // Avatar loading is tied to the conversation's current user id as well as its URL.
                ImageUtil.loadImageWithUid(holder.avatarView, conversation.getAvatar_url(), conversation
                        .getCurrent_user_id());
            } else {
                holder.avatarView.setImageResource(R.drawable.mx_default_icon_avatar);
            }
            String name = conversation.getConversation_name();
            // With no conversation name, convertInterlocutor_user_name fills in the interlocutor
            // name on the conversation object, and that name is shown.
            if (TextUtils.isEmpty(name)) {
                conversation.convertInterlocutor_user_name(context);
                name = conversation.getInterlocutor_user_name();
            }


            // Emoji in the name are rendered at the same size as the surrounding text.
            holder.nameView.setText(EmojiUtils.replaceEmoji(context, name, holder.nameView
                    .getTextSize()));
        }
        // Reassigned on every bind so a recycled row always reports the conversation now at its
        // position.
        holder.itemView.setOnClickListener(v -> {
            sendSelection(conversation, v);

        });

    }

    @NonNull
    @Override
    public ChatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.mx_contact_list_selected_item, null);
        return new ChatViewHolder(v);

    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder never reads it.
        return conversations == null ? 0 : conversations.size();
    }
}
