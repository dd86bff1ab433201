/*
 * Chat list item for a voice message the current user sent, with a forward-selection toggle.
 * createCurrentView must run first: it inflates the layout and caches every child view that init
 * then binds for one message. init covers the secret-chat countdown, avatar, send progress and
 * resend, playback, speech-to-text, length, header and read marker. The selected flag is shared by
 * init, the forward click view's listener, setImgbtnView and the two static accessors.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.ui.chat.vh.send.SendVoiceViewHolder;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.ThemeUtils;

import java.util.List;

public final class SendVoiceSelectable extends SendVoiceViewHolder {
    private View rootView = null;
    private LinearLayout headerLayout = null;
    private MXAvatarOrnamentImageView avatarOrnament = null;
    private TextView sendingText = null;
    private ProgressBar uploadProgress = null;
    private LinearLayout playContent = null;
    private TextView voiceAnimText = null;
    private TextView lengthText = null;
    private ImageView stateIcon = null;
    private ImageButton forwardButton = null;
    /**
     * Whether this item is marked for forwarding; init reloads it from the message and each tap on
     * the forward click view flips it.
     */
    private Boolean selected = Boolean.valueOf(false);
    private View forwardClickView = null;
    private View rootBackground;
    private MXVariableTextView readMarker;
    private MXVariableTextView readCountDown;
    private ImageView originAvatar;
    private FrameLayout secretLayout;
    private VoiceConvertBlock convertBlock;
    private TextView replyCount;

    @Override
    public View createCurrentView(Context context) {
        // Inflated with no parent view, so the layout root's own layout parameters are not applied
        // here.
        this.rootView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_voice_to, null);
        this.rootBackground = rootView.findViewById(R.id.mx_message_root_bg);
        this.headerLayout = rootView.findViewById(R.id.mx_message_descript_header);
        this.avatarOrnament = rootView.findViewById(R.id.iv_avatarOrnament);
        this.sendingText = rootView.findViewById(R.id.message_voice_sending_bg);
        this.uploadProgress = rootView.findViewById(R.id.uploading_pb);
        this.playContent = rootView.findViewById(R.id.message_voice_play_content);
        this.voiceAnimText = rootView.findViewById(R.id.message_voice_play_anim_tv);
        this.lengthText = rootView.findViewById(R.id.message_voice_length);
        this.stateIcon = rootView.findViewById(R.id.message_state);
        this.forwardButton = rootView.findViewById(R.id.message_forward_selected);
        // Hands the forward button to the base class as soon as it is found.
        onImageButtonCreated(forwardButton);
        this.forwardClickView = rootView.findViewById(R.id.forward_click_view);
        this.readMarker = rootView.findViewById(R.id.mx_message_read_marker);
        this.readCountDown = rootView.findViewById(R.id.mx_message_to_read_marker_count_down_time);
        this.secretLayout = rootView.findViewById(R.id.fl_conversation_secret);
        this.originAvatar = rootView.findViewById(R.id.conversation_avatar_origin);
        this.convertBlock = new VoiceConvertBlock(rootView);
        this.replyCount = rootView.findViewById(R.id.mx_message_reply_count);
        return rootView;
    }

    @Override
    public void init(final Context context, final int position, final List<ConversationMessage> messages, Boolean isSelectable) {
        // messages.get throws if position is out of range for the list.
        final ConversationMessage message = messages.get(position);
        displayLocationView(rootBackground, message);
        // Registers, under this message's id, a read-countdown callback given the countdown view;
        // this happens on every bind.
        ViewUpdateManager.getInstance().register(message.getMessage_id(), new ReadCountDownCallback(false, readCountDown));
        if (message.isSecretChat()) {
            avatarOrnament.setVisibility(View.GONE);
            secretLayout.setVisibility(View.VISIBLE);
            originAvatar.setBackgroundColor(context.getResources().getColor(R.color.mx_white));
            // The countdown runs only for a read message whose mark-read time is positive; an
            // unread message, or one with no mark-read time, stops it.
            if (!message.isUnread()) {
                if (message.getMarkReadTime() > 0) {
                    secretChatTimeStart(context, message, readCountDown);
                } else {
                    secretChatTimeStop(message, readCountDown);
                }
            } else {
                secretChatTimeStop(message, readCountDown);
            }
        } else {
            secretLayout.setVisibility(View.GONE);
            avatarOrnament.setVisibility(View.VISIBLE);
            // Avatar and reply count are shown only outside secret chats; a secret chat shows the
            // secret layout with a white original-avatar background instead.
            displayUserAvatar(avatarOrnament, mAvatarUrl, mAvatarOrnamentUrl, position);
            displayReplyToCount(replyCount, position, message);
        }
        int state = message.getMessageSendState();
        // Each numbered send state sets the progress, sending text, play content, state icon and
        // length views; a state other than 0, 1 or 2 leaves them as an earlier bind set them.
        switch (state) {
            case 0: {
                uploadProgress.setVisibility(View.GONE);
                this.sendingText.setVisibility(View.GONE);
                playContent.setVisibility(View.VISIBLE);
                stateIcon.setVisibility(View.GONE);
                lengthText.setVisibility(View.VISIBLE);
                setVoiceViewLength(context, message, voiceAnimText);
                break;
            }
            case 1: {
                uploadProgress.setVisibility(View.VISIBLE);
                this.sendingText.setVisibility(View.VISIBLE);
                playContent.setVisibility(View.GONE);
                // Looks up a pending upload keyed by this message's id; its presence decides
                // between the progress display and the resend display.
                UploadChunker messageExtra = ConversationMessageSender.getInstance().getPendingUploads().get(message.getMessage_id());
                if (messageExtra != null) {
                    List<UploadFile> fileList = message.getUploadFiles();
                    // With an upload pending but no files on the message, the progress display set
                    // above is kept.
                    if (fileList == null || fileList.isEmpty()) {
                        break;
                    }
                    UploadFile uploadFile = fileList.get(0);
                    // Compares object identity, not content: only the exact UploadFile instance
                    // the pending upload holds keeps the progress display, and any other instance
                    // switches to the resend display.
                    if (!(uploadFile == messageExtra.getUploadFile())) {
                        uploadProgress.setVisibility(View.GONE);
                        this.sendingText.setVisibility(View.GONE);
                        playContent.setVisibility(View.VISIBLE);
                        stateIcon.setVisibility(View.VISIBLE);
                        lengthText.setVisibility(View.GONE);
                        stateIcon.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Marks the message as state 1 and stores it before calling
                                // handleResendEvent for this position.
                                message.setMessageSendState(1);
                                ChatDatabase.getInstance(context).updateMessageById(message);
                                handleResendEvent(position);
                            }
                        });
                    } else {
                        // Same upload as the one in progress: progress stays visible and the icon
                        // is hidden.
                        stateIcon.setVisibility(View.GONE);
                    }
                    break;
                }
                uploadProgress.setVisibility(View.GONE);
                this.sendingText.setVisibility(View.GONE);
                playContent.setVisibility(View.VISIBLE);
                stateIcon.setVisibility(View.VISIBLE);
                lengthText.setVisibility(View.GONE);
                stateIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        message.setMessageSendState(1);
                        ChatDatabase.getInstance(context).updateMessageById(message);
                        handleResendEvent(position);
                    }
                });
                // no upload in progress: continues into the failed state below, whose listener replaces this one
            }
            case 2: {
                uploadProgress.setVisibility(View.GONE);
                this.sendingText.setVisibility(View.GONE);
                playContent.setVisibility(View.VISIBLE);
                stateIcon.setVisibility(View.VISIBLE);
                lengthText.setVisibility(View.GONE);
                // This listener only calls handleResendEvent; unlike the one in state 1, it does
                // not reset the state or write to the database first.
                stateIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        handleResendEvent(position);
                    }
                });
                break;
            }
        }

        // The animated icon is shown only while the engine is playing this message; otherwise a
        // static icon is shown.
        if (playVoiceEngine.getPlayingVoiceMessageId() == message.getMessage_id() && playVoiceEngine.isPlaying()) {
            Drawable anim = (AnimationDrawable) context.getResources().getDrawable(R.drawable.mx_voice_to_icon_anim);
            // mutate gives this drawable its own state, so the theme tint does not change other
            // uses of the same resource.
            anim.mutate().setColorFilter(ThemeUtils.getThemeGroupColorInteger(context, "group-7"), PorterDuff.Mode.SRC_IN);
            this.voiceAnimText.setCompoundDrawablesWithIntrinsicBounds(null, null, anim, null);
            ((AnimationDrawable) anim).start();
        } else {
            Drawable deAnim = ContextCompat.getDrawable(context, R.drawable.mx_icon_my_voice4);
            deAnim.mutate().setColorFilter(ThemeUtils.getThemeGroupColorInteger(context, "group-7"), PorterDuff.Mode.SRC_IN);
            voiceAnimText.setCompoundDrawablesWithIntrinsicBounds(null, null, deAnim, null);
            voiceAnimText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // A tap never loops playback. Tapping the playing message stops it; with
                    // another message playing, that one is stopped and this one started; with
                    // nothing playing, this one starts. The played id is recorded after each
                    // start.
                    playVoiceEngine.setNeedLoop(false);
                    if (playVoiceEngine.getPlayingVoiceMessageId() == message.getMessage_id() && playVoiceEngine.isPlaying()) {
                        playVoiceEngine.stopPlayVoice();
                    } else if (playVoiceEngine.isPlaying()) {
                        playVoiceEngine.stopPlayVoice();
                        playVoiceEngine.playVoice(position);
                        playVoiceEngine.setPlayingVoiceMessageId(message.getMessage_id());
                    } else {
                        playVoiceEngine.playVoice(position);
                        playVoiceEngine.setPlayingVoiceMessageId(message.getMessage_id());
                    }
                }
            });
        }
        // Speech-to-text visibility follows the message's convert state.
        convertBlock.show(message);
        voiceAnimText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return handleLongClickEvent(v, position, message);
            }
        });
        // Runs after the send-state switch, so whenever the duration is positive the length text
        // is shown even in states that hid it, and otherwise it is hidden even in state 0.
        showVoiceLength(message, lengthText);
        displayMessageDescriptHeader(headerLayout, position, messages);
        setSelectedView(forwardButton, forwardClickView, isSelectable);
        // Reloads the forward flag from the message on every bind.
        selected = messages.get(position).isForward();
        forwardClickView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips the flag and reports the new value through mOnselectedListener.
                selected = (!selected);
                mOnselectedListener.onSelected(selected);
            }
        });

        // Hidden first, so it stays hidden when the early return below is taken.
        readMarker.setVisibility(View.GONE);

        // Multi-user conversations show the group receipt view; otherwise the marker is shown only
        // if needShowUnreadMarker allows it, as unread in the current theme color or as read in
        // the fixed read color.
        if (isMutiUser()) {
            displayGroupReceiptView(context, readMarker, message);
        } else {
            if (!needShowUnreadMarker(message)) {
                return;
            }
            if (message.isUnread()) {
                MXCacheManager.getInstance().getCurrentUser();
                String currentColor = MXThemeSkinPreferenceUtil.getCurrentThemeColor(context);
                readMarker.setText(R.string.mx_message_unread);
                readMarker.setTextColor(Color.parseColor(currentColor));
                readMarker.setVisibility(View.VISIBLE);
            } else {
                readMarker.setText(R.string.mx_message_read);
                readMarker.setTextColor(context.getResources().getColor(R.color.mx_message_marker_read_text_color));
                readMarker.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setImgbtnView(Boolean isSelected, Boolean alreadySelected) {
        // The button is updated from the stored flag only when isSelected is true; otherwise it
        // keeps its current state.
        if (isSelected.booleanValue()) {
            forwardButton.setSelected(selected.booleanValue());
        }
    }

    /**
     * The speech-to-text block of a voice message's layout, which ReceiveVoiceSelectable's layout
     * holds too.
     */
    static final class VoiceConvertBlock {
        private final RelativeLayout convertLayout;
        private final TextView convertWords;
        private final View convertDone;
        private final View convertProgress;

        /**
         * Looks up the four views once from the inflated voice layout.
         */
        VoiceConvertBlock(View rootView) {
            this.convertLayout = rootView.findViewById(R.id.mx_message_voice_convert_layout);
            this.convertWords = rootView.findViewById(R.id.mx_message_voice_convert_word_tv);
            this.convertDone = rootView.findViewById(R.id.mx_message_voice_convert_done_tv);
            this.convertProgress = rootView.findViewById(R.id.uploading_words_pb);
        }

        /**
         * State 1 shows only the progress bar, state 2 shows the done mark and the words, and 0 or
         * any other value hides the whole block.
         */
        void show(ConversationMessage message) {
            int convertState = message.getVoiceConvertState();
            switch(convertState) {
                case 0:
                    convertLayout.setVisibility(View.GONE);
                    break;
                case 1:
                    convertLayout.setVisibility(View.VISIBLE);
                    convertProgress.setVisibility(View.VISIBLE);
                    convertDone.setVisibility(View.GONE);
                    convertWords.setVisibility(View.GONE);

                    break;
                case 2:
                    convertLayout.setVisibility(View.VISIBLE);
                    convertProgress.setVisibility(View.GONE);
                    convertDone.setVisibility(View.VISIBLE);
                    convertWords.setVisibility(View.VISIBLE);
                    // An empty result leaves whatever text the words view already had.
                    if (!TextUtils.isEmpty(message.getVoiceConvertWords())) {
                        convertWords.setText(message.getVoiceConvertWords());
                    }
                    break;
                default:
                    convertLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /** The voice's length, capped at 60 s, or none when it is unknown. */
    static void showVoiceLength(ConversationMessage message, TextView lengthText) {
        // Hidden first, so a zero or negative duration shows nothing.
        lengthText.setVisibility(View.GONE);
        if (message.getDuration() > 0) {
            // Durations above 59 become 60: 75 shows 60", while 59 and 60 show themselves.
            int duration = message.getDuration() > 59 ? 60 : message.getDuration();
            lengthText.setText(duration + "\"");
            lengthText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static accessors let other code read and set an item's forward flag; setting it does not
     * update the button until setImgbtnView runs.
     */
    static Boolean getSelected(SendVoiceSelectable viewHolder) {
        return viewHolder.selected;
    }

    static void setSelected(SendVoiceSelectable viewHolder, Boolean selected) {
        viewHolder.selected = selected;
    }
}
