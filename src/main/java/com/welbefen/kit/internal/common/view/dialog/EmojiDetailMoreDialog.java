/*
 * Shows a bottom sheet of actions for one emoji: send it to friends, add it to stickers, then
 * Cancel. Each of the first two rows is added only when its condition holds, and both forward the
 * tap to the EmojiClickListener set through setClickListener before dismissing.
 */
package com.welbefen.kit.internal.common.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.Emoji;
import com.welbefen.kit.api.bean.WrappedEmoji;

import unnamed.EmojiUtils;

public class EmojiDetailMoreDialog extends ContentVerticalBaseBottomDialog {
    private final Emoji mEmoji;
    private final WrappedEmoji wrappedEmoji;
    private EmojiClickListener clickListener;

    public EmojiDetailMoreDialog(@NonNull Context context, WrappedEmoji wrappedEmoji) {
        super(context);
        // wrappedEmoji must be non-null because its field is read directly; its inner emoji may be
        // null, in which case no sticker row is added.
        this.mEmoji = wrappedEmoji.mEmoji;
        this.wrappedEmoji = wrappedEmoji;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The send row is added only if EmojiUtils reports that sending this wrapped emoji is not
        // restricted.
        if (!EmojiUtils.getInstance().isSendRestricted(getContext(), this.wrappedEmoji)) {
            this.addSendEmoji();
        }
        this.addToSticker();
        this.addCancelTextView();
    }

    private void addSendEmoji() {
        TextView tv = makeTextView();
        tv.setText(R.string.mx_send_to_friends);
        tv.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.sendEmoji();
            }
            dismiss();
        });
        addView(tv);
    }

    private void addToSticker() {
        if (mEmoji != null) {
            // The "already added" check uses the emoji's SHA-1, while the callback below receives
            // its UUID as the key.
            if (!EmojiUtils.isStickerAdded(getContext(), mEmoji.getSha1())) {
                TextView tv = makeTextView();
                tv.setText(R.string.mx_conv_ask_add_sticker);
                tv.setOnClickListener(v -> {
                    if (clickListener != null) {
                        clickListener.addToSticker(v, mEmoji.getUuid());
                    }
                    dismiss();
                });
                addView(tv);
            }
        }
    }

    public void setClickListener(EmojiClickListener l) {
        this.clickListener = l;
    }

    public interface EmojiClickListener {
        void sendEmoji();

        void addToSticker(View v, String key);
    }
}
