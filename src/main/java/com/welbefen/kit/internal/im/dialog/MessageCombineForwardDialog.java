/*
 * The caller sets the ConfirmData and the listener before the dialog is shown, because
 * onCreateView reads confirmData at once. The view picks one of two receiver layouts from the size
 * of the avatar list, sets the content text, and wires the smiley, cancel and confirm buttons.
 * Confirm writes the typed text into confirmData.leaveMessage and then hands that same object to
 * the listener. The static accessors let other classes in the package read and write the binding,
 * the data and the two view flags.
 */
package com.welbefen.kit.internal.im.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.welbefen.kit.databinding.DialogMessageCombineForwardLayoutBinding;
import com.welbefen.kit.internal.im.bean.ConfirmData;
import com.welbefen.kit.internal.im.dialog.adapter.MessageCombineForwardChatAvatarAdapter;

import unnamed.ImageUtil;

/**
 * Confirms a forward or share: shows the receivers and what is sent, takes an optional leave
 * message, and reports cancel or confirm to its listener.
 */
public class MessageCombineForwardDialog extends DialogFragment {

    /**
     * Both callbacks get the clicked view and run after dismiss() has been called.
     */
    public interface OnForwardListener {
        void onCancel(View view);

        void onConfirm(View view, ConfirmData confirmData);
    }

    private DialogMessageCombineForwardLayoutBinding binding;
    private ConfirmData confirmData;
    private OnForwardListener onForwardListener;
    /**
     * These flags are kept with the dialog and are read and written only through the static
     * accessors below.
     */
    private boolean avatarExpanded;
    private boolean inputHidden;

    public void setConfirmData(ConfirmData confirmData) {
        this.confirmData = confirmData;
    }

    public void setOnForwardListener(OnForwardListener onForwardListener) {
        this.onForwardListener = onForwardListener;
    }

    /**
     * These are static package-level accessors rather than instance methods; each one takes the
     * dialog whose state it reads or writes.
     */
    static DialogMessageCombineForwardLayoutBinding getBinding(MessageCombineForwardDialog dialog) {
        return dialog.binding;
    }

    static boolean isAvatarExpanded(MessageCombineForwardDialog dialog) {
        return dialog.avatarExpanded;
    }

    static void setAvatarExpanded(MessageCombineForwardDialog dialog, boolean expanded) {
        dialog.avatarExpanded = expanded;
    }

    static boolean isInputHidden(MessageCombineForwardDialog dialog) {
        return dialog.inputHidden;
    }

    static void setInputHidden(MessageCombineForwardDialog dialog, boolean hidden) {
        dialog.inputHidden = hidden;
    }

    static ConfirmData getForwardInfo(MessageCombineForwardDialog dialog) {
        return dialog.confirmData;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogMessageCombineForwardLayoutBinding.inflate(inflater, container, false);
        if (confirmData.avatar != null && confirmData.avatar.size() > 1) {
            // Several receivers: a row of their avatars instead of one avatar and name.
            binding.ivAvatar.setVisibility(View.GONE);
            binding.tvReceiverName.setVisibility(View.GONE);
            binding.avatarExpandArrow.setVisibility(View.GONE);
            binding.multiSelectAvatarLayout.setVisibility(View.VISIBLE);
            binding.multiSelectAvatarLayout.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            // Avatars in the row are sized to the layout height of the single avatar view, so both
            // layouts show avatars at the same size.
            binding.multiSelectAvatarLayout.setAdapter(new MessageCombineForwardChatAvatarAdapter(getContext(), confirmData.avatar, binding.ivAvatar.getLayoutParams().height));
        } else {
            binding.multiSelectAvatarLayout.setVisibility(View.GONE);
            // Only the first avatar and the first name are used here; a null or empty list leaves
            // the view as inflated.
            if (confirmData.avatar != null && !confirmData.avatar.isEmpty()) {
                ImageUtil.loadImage(binding.ivAvatar, confirmData.avatar.get(0));
            }
            if (confirmData.name != null && !confirmData.name.isEmpty()) {
                binding.tvReceiverName.setText(confirmData.name.get(0));
            }
            // A group receiver can be opened to show its members.
            if (confirmData.userIds != null && confirmData.userIds.length > 0) {
                // The arrow depends on userIds only in this single-receiver branch; in the
                // multi-receiver layout it stays hidden.
                binding.avatarExpandArrow.setVisibility(View.VISIBLE);
                binding.avatarExpandArrow.setOnClickListener(new ExpandToggleListener(this));
            } else {
                binding.avatarExpandArrow.setVisibility(View.GONE);
            }
        }
        // An empty subtitle leaves the layout's default text in place.
        if (!TextUtils.isEmpty(confirmData.subtitle)) {
            binding.tvForwardContent.setText(confirmData.subtitle);
        }
        // Each tap switches the smiley panel between visible and gone.
        binding.smileBtn.setOnClickListener(v -> binding.messageSmileyPanel.setVisibility(
                binding.messageSmileyPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        binding.tvCancel.setOnClickListener(v -> {
            dismiss();
            if (onForwardListener != null) {
                onForwardListener.onCancel(v);
            }
        });
        binding.tvConfirm.setOnClickListener(v -> {
            // The message is stored even when the field is empty, so the listener gets "" rather
            // than an earlier value.
            confirmData.leaveMessage = binding.etMessageInput.getText().toString();
            dismiss();
            if (onForwardListener != null) {
                onForwardListener.onConfirm(v, confirmData);
            }
        });
        return binding.getRoot();
    }

    /** The window would wrap its content: it takes the width of a dialog on a phone instead. */
    @Override
    public void onStart() {
        super.onStart();
        // The width is 85% of the screen: on a 1080-pixel display, 1080 * 85 / 100 = 918 pixels.
        // The height still wraps the content.
        getDialog().getWindow().setLayout(getResources().getDisplayMetrics().widthPixels * 85 / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
