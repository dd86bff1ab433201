/*
 * Fixed set of message long-press options. Each carries an integer index, a label string resource
 * and an icon drawable resource. Entries built with the two-argument constructor get index 0, and
 * nothing in the shown code reads index. Values repeat: FORWARD, USE_SPEAKERS and USE_EARPIECE all
 * use 98.
 */
package com.welbefen.kit.internal.im.longclickoptions;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.welbefen.kit.R;

public enum OptionsItemBean {
    COPY(100, R.string.mx_ask_copy_conversation_message, R.drawable.mx_options_copy),
    QUOTE(99, R.string.mx_ask_reply_conversation_message, R.drawable.mx_options_quote),
    FORWARD(98, R.string.mx_ask_forward_conversation_message, R.drawable.mx_options_forward),
    USE_SPEAKERS(98, R.string.mx_conversation_message_voice_option_speaker, R.drawable.mx_options_use_speakers),
    USE_EARPIECE(98, R.string.mx_conversation_message_voice_option_in_call, R.drawable.mx_options_use_earpiece),
    REVOKE(97, R.string.mx_ask_cancel_conversation_message, R.drawable.mx_options_revoke),
    DELETE(96, R.string.mx_ask_delete_conversation_message, R.drawable.mx_options_delete),
    EDIT(95, R.string.mx_ask_edit_conversation_message, R.drawable.mx_options_edit),
    COLLECT(94, R.string.mx_ask_collection_conversation_message, R.drawable.mx_options_collect),
    SAVE_TO_CLOUD_SAFE(91, R.string.mx_conversation_ask_safety_deposit_box, R.drawable.mx_options_save_to_cloud_safebox),
    DEAL_LATER(90, R.string.mx_ask_deal_later_conversation_message, R.drawable.mx_options_deal_later),
    LOCATE_TO_MESSAGE(89, R.string.mx_ask_location_to_conversation_message, R.drawable.mx_options_locate_to_message),
    /**
     * Entries without an explicit index, from here on apart from ADD_TO_SCHEDULE and MORE, get 0
     * through the two-argument constructor.
     */
    TRANSLATE_TO_TEXT(R.string.mx_voice_convert_words, R.drawable.mx_options_translate_text),
    STOP_TRANSLATE(R.string.mx_voice_convert_words_stop, R.drawable.mx_options_translate_text_stop),
    RETRACT_TEXT(R.string.mx_voice_convert_words_close, R.drawable.mx_options_retract_text),
    ADD_TO_SCHEDULE(1, R.string.mx_add_into_schedule, R.drawable.mx_options_add_into_schedule),
    ADD_TO_STICKER(R.string.mx_conv_ask_add_sticker, R.drawable.mx_options_add_to_sticker),
    /**
     * VIEW_ALBUM, DOWNLOAD_FILE, WATCH_FILE and SAVE_TO_NET_STORAGE all share the same icon
     * resource.
     */
    VIEW_ALBUM(R.string.mx_conv_ask_view_albums, R.drawable.mx_mail_icon_outbox_send_cancel),
    SAVE_TO_MY_CLOUD_SPACE(R.string.mx_conversation_file_save_mine_cloud, R.drawable.mx_options_save_to_my_space),
    SAVE_TO_GROUP_CLOUD_SPACE(R.string.mx_conversation_file_save_group_cloud, R.drawable.mx_options_save_to_group_space),
    DOWNLOAD_FILE(R.string.mx_ask_file_download, R.drawable.mx_mail_icon_outbox_send_cancel),
    WATCH_FILE(R.string.mx_chat_file_look, R.drawable.mx_mail_icon_outbox_send_cancel),
    SAVE_TO_NET_STORAGE(R.string.mx_pan_save, R.drawable.mx_mail_icon_outbox_send_cancel),
    SET_TOP(R.string.mx_celling_top_action_set, R.drawable.icon_message_long_option_top),
    CANCEL_TOP(R.string.mx_celling_top_action_remove, R.drawable.icon_message_long_option_remove),
    /**
     * MORE is the only entry with a negative index.
     */
    MORE(-1, R.string.mx_ask_more_conversation_message, R.drawable.mx_options_more);


    OptionsItemBean(int index, int titleResId, @DrawableRes int icon) {
        this.index = index;
        this.textResId = titleResId;
        this.iconResId = icon;
    }

    /**
     * Delegates with index 0, so indexes are not unique among these entries.
     */
    OptionsItemBean(int titleResId, @DrawableRes int icon) {
        this(0, titleResId, icon);
    }

    /**
     * Because indexes repeat, this value cannot tell two entries apart; compare the enum constants
     * instead.
     */
    public final int index;
    @StringRes
    public final int textResId;
    @DrawableRes
    public final int iconResId;
}
