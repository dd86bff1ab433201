/*
 * Reuses the new-event form of NewMessageActionActivity to edit an existing event. onCreate takes
 * the message from the "message" extra, fills the form and the inherited date fields from its
 * activity attachment, and relabels the right title button. When the uploads finish,
 * collectUploadedIds sends the edited fields through helper.updateEvent. On success it returns the
 * message with its updated attachment as RESULT_OK.
 */
package com.welbefen.kit.internal.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.circle.ActivityAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.ArrayList;

import unnamed.DateUtils2;

public class UpdateMessageActionActivity extends NewMessageActionActivity {
    /**
     * Set only when the "message" extra is present, and activityAttachment is set with it.
     * collectUploadedIds uses both without a null check, so this screen needs that extra.
     */
    MessagePO message;
    ActivityAttachmentPO activityAttachment;

    @Override
    public void collectUploadedIds(ArrayList<String> uploadIds) {
        super.superSend(uploadIds);
        // The event is addressed by the attachment's api_url value, not by a numeric id.
        String activityId = activityAttachment.getApi_url();

        // Note the mapping: themeInput goes in as the detail argument of updateEvent and
        // contentInput as the comment argument.
        String commentEdittextString = contentInput.getText().toString();
        String detailEdittextString = themeInput.getText().toString();
        String placeEdittextString = locationInput.getText().toString();

        helper.updateEvent(activityId, detailEdittextString,
                placeEdittextString, commentEdittextString, startDate, endDate, confirmDate, new WBViewCallBack(
                        UpdateMessageActionActivity.this, true, getResources().getString(
                        R.string.mx_warning_dialog_title), getResources().getString(
                        R.string.mx_warning_dialog_in_progress)) {

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                    }

                    @Override
                    public void success(Object viewObject) {
                        // The returned attachment replaces the one inside the message, so the
                        // caller gets the edited event back under "message".
                        ActivityAttachmentPO vo = (ActivityAttachmentPO) viewObject;
                        WBSysUtils.toast(UpdateMessageActionActivity.this,
                                getResources().getString(R.string.mx_toast_change_success),
                                Toast.LENGTH_SHORT);
                        message.getMessageItemPO().setActivityVO(vo);
                        Intent i = new Intent();
                        i.putExtra("message", message);
                        setResult(Activity.RESULT_OK, i);
                        onAttachmentsChanged();
                        finish();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        message = (MessagePO) getIntent().getSerializableExtra("message");
        if (message != null) {
            activityAttachment = message.getMessageItemPO().getActivityVO();
            titleRightButton.setText(R.string.mx_modify);

            // These raw values fill the inherited date fields that are later passed to
            // updateEvent. The reformatted strings below are only for display.
            startDate = activityAttachment.getStart(this);
            endDate = activityAttachment.getEnd(this);
            confirmDate = activityAttachment.getConfirm_end_time(this);
            startTime = DateUtils2.reformatIsoString(activityAttachment.getStart(this),
                    getString(R.string.mx_date_format_y_m_d_h_m));
            endTime = DateUtils2.reformatIsoString(activityAttachment.getEnd(this),
                    getString(R.string.mx_date_format_y_m_d_h_m));
            confirmTime = DateUtils2.reformatIsoString(activityAttachment.getConfirm_end_time(this),
                    getString(R.string.mx_date_format_y_m_d_h_m));

            themeInput.setText(activityAttachment.getTitle());
            // substring(5, 17) shows 12 characters, skipping the first five of the formatted
            // string. The string must be at least 17 characters long, or it throws
            // StringIndexOutOfBoundsException.
            startTimeView.setText(startTime.substring(5, 17));

            endTimeView.setText(endTime.substring(5, 17));
            confirmTimeView.setText(confirmTime.substring(5, 17));
            locationInput.setText(activityAttachment.getLocation(this));
            contentInput.setText(activityAttachment.getDescription(this));
        }

        // Hidden even when no message was passed.
        bottomBar.setVisibility(View.GONE);

        // Replaces any listener set on this button earlier, so a tap goes to resolveReceiver.
        titleRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resolveReceiver();
            }
        });
    }
}
