/*
 * init binds the cached views in order: bindReceivedHead for the top, then the voice length text
 * and its icon, and then the play/stop tap. The speech-to-text block and length label follow, and
 * bindReceivedTail ends the bind with the voice bubble as its click area. The icon and the tap
 * both compare playVoiceEngine's playing id and state with this message, so one shared engine
 * decides which row animates. createCurrentView must run before init. setImgbtnView mirrors the
 * checked state while forwarding.
 */
package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveVoiceViewHolder;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.utils.ThemeUtils;

import java.util.List;

/**
 * View holder for a received voice message in a list that can enter forward-selection mode: the
 * sender's avatar, the voice bubble that plays or stops the voice on tap, its length, and the
 * speech-to-text block. Holders are rebound to other messages, so each bind sets every view state
 * it may change.
 */
public final class ReceiveVoiceSelectable extends ReceiveVoiceViewHolder {
    private View rootView = null;
    private View rootBackground;
    private LinearLayout headerLayout = null;
    private MXAvatarOrnamentImageView avatarOrnament = null;
    private TextView senderName;
    private TextView voiceAnimText = null;
    private TextView lengthText = null;
    private ImageButton forwardButton = null;
    private View forwardClickView = null;
    private MXVariableTextView readMarker;
    private MXVariableTextView readCountDown;
    private ImageView originAvatar;
    private FrameLayout secretLayout;
    /**
     * Built over this row's root view in createCurrentView and refilled through show on each bind.
     */
    private SendVoiceSelectable.VoiceConvertBlock convertBlock;
    private TextView replyCount;

    @Override
    public View createCurrentView(Context context) {
        // Inflated with a null parent, so the root's layout_* attributes are not resolved against
        // a container here.
        this.rootView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_voice_from, null);
        this.rootBackground = rootView.findViewById(R.id.mx_message_root_bg);
        this.headerLayout = rootView.findViewById(R.id.mx_message_descript_header);
        this.avatarOrnament = rootView.findViewById(R.id.iv_avatarOrnament);
        this.senderName = rootView.findViewById(R.id.sender_name);
        this.voiceAnimText = rootView.findViewById(R.id.message_voice_play_anim_tv);
        this.lengthText = rootView.findViewById(R.id.message_voice_length);
        this.forwardButton = rootView.findViewById(R.id.message_forward_selected);
        onImageButtonCreated(forwardButton);
        this.forwardClickView = rootView.findViewById(R.id.forward_click_view);
        this.readMarker = rootView.findViewById(R.id.mx_message_read_marker);
        this.readCountDown = rootView.findViewById(R.id.mx_message_from_read_marker_count_down_time);
        this.secretLayout = rootView.findViewById(R.id.fl_conversation_secret);
        this.originAvatar = rootView.findViewById(R.id.conversation_avatar_origin);
        this.convertBlock = new SendVoiceSelectable.VoiceConvertBlock(rootView);
        this.replyCount = rootView.findViewById(R.id.mx_message_reply_count);
        return rootView;
    }

    @Override
    public void init(final Context context, final int position, final List<ConversationMessage> messages, Boolean isSelectable) {
        final ConversationMessage message = messages.get(position);
        bindReceivedHead(context, position, message, rootBackground, avatarOrnament, senderName, secretLayout, originAvatar, readCountDown, replyCount);

        setVoiceViewLength(context, message, voiceAnimText);
        // The animated icon is used only while this very message is playing.
        if (playVoiceEngine.getPlayingVoiceMessageId() == message.getMessage_id() && playVoiceEngine.isPlaying()) {
            // mutate gives this row its own drawable state, so the colour filter does not tint
            // other users of the same resource.
            Drawable anim = context.getResources().getDrawable(R.drawable.mx_voice_from_icon_anim);
            // SRC_IN keeps the icon's shape and replaces its colour with the theme's group-8
            // colour.
            anim.mutate().setColorFilter(ThemeUtils.getThemeGroupColorInteger(context, "group-8"), PorterDuff.Mode.SRC_IN);
            // Started after being set on the text view; the cast holds only while the resource is
            // an animation drawable.
            voiceAnimText.setCompoundDrawablesWithIntrinsicBounds(anim, null, null, null);
            ((AnimationDrawable) anim).start();
        } else {
            // The still icon gets the same mutate and tint, so the idle and playing icons match in
            // colour.
            Drawable still = ContextCompat.getDrawable(context, R.drawable.mx_icon_others_voice4);
            still.mutate().setColorFilter(ThemeUtils.getThemeGroupColorInteger(context, "group-8"), PorterDuff.Mode.SRC_IN);
            voiceAnimText.setCompoundDrawablesWithIntrinsicBounds(still, null, null, null);
        }
        // Stops this message if it is playing. Otherwise it stops any other voice, then plays this
        // one and records its id.
        voiceAnimText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looping is turned off on every tap, before any stop or start.
                playVoiceEngine.setNeedLoop(false);
                if (playVoiceEngine.getPlayingVoiceMessageId() == message.getMessage_id() && playVoiceEngine.isPlaying()) {
                    playVoiceEngine.stopPlayVoice();
                } else {
                    // The engine plays by list position, so the current voice stops first; e.g.
                    // tapping row 5 while row 2 plays stops row 2, then starts row 5.
                    if (playVoiceEngine.isPlaying()) {
                        playVoiceEngine.stopPlayVoice();
                    }
                    playVoiceEngine.playVoice(position);
                    // Recorded after playVoice; the icon check above compares against this id on
                    // the next bind.
                    playVoiceEngine.setPlayingVoiceMessageId(message.getMessage_id());
                }
            }
        });

        // Called on every bind, so a reused holder shows this message's converted-text state.
        convertBlock.show(message);
        SendVoiceSelectable.showVoiceLength(message, lengthText);

        // The voice bubble also serves as the click area passed to the tail.
        bindReceivedTail(context, position, messages, voiceAnimText, headerLayout, forwardButton, forwardClickView, isSelectable, readMarker);
    }

    @Override
    public void setImgbtnView(Boolean isSelected, Boolean alreadySelected) {
        // Outside forward mode the button's selected state is left untouched.
        if (isSelected) {
            forwardButton.setSelected(alreadySelected);
        }
    }
}
