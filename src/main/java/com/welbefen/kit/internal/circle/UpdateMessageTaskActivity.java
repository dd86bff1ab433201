/*
 * Reuses NewMessageTaskActivity to edit an existing task message passed under EXTRA_MESSAGE_KEY.
 * onCreate copies the task's title and checklist into the inherited form, turning each stored item
 * into a WBNewTaskItemPO whose assignee is looked up in the person cache. It also hides the
 * contact and bottom areas. performSend starts the upload, and collectUploadedIds then sends the
 * edited title and items through helper.updateTask. On success it returns the message, marked with
 * the UPDATE operator, as RESULT_OK.
 */
package com.welbefen.kit.internal.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBNewTaskItemPO;
import com.welbefen.kit.internal.common.bean.circle.WBTaskAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBTaskItemPO;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.ArrayList;

public class UpdateMessageTaskActivity extends NewMessageTaskActivity {
    private WBTaskAttachmentPO taskAttachment;
    private MessagePO message;
    public static final String EXTRA_MESSAGE_KEY = "message_key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        message = (MessagePO) getIntent().getSerializableExtra(EXTRA_MESSAGE_KEY);
        if (message != null) {
            // Editing keeps the task in its existing group and turns off contact sending.
            needSendContact = false;
            selectedGroupId = message.getGroupPO().getId();
            taskAttachment = message.getMessageItemPO().getTaskVO();
            titleRightButton.setText(R.string.mx_modify);

            String title = taskAttachment.getTitle();
            themeEdit.setText(title);
            if (title != null) {
                // Moves the cursor to the end of the title; the null check guards the length call.
                themeEdit.setSelection(title.length());
            }
            ArrayList<WBTaskItemPO> temp = taskAttachment.getCheck_items();

            for (WBTaskItemPO item : temp) {
                WBNewTaskItemPO entry = new WBNewTaskItemPO();

                entry.setChecked(item.isChecked());
                entry.setTaskItemContent(item.getContent());

                // If the assignee is not in the person cache, the entry is left without a person.
                String assigneeId = item.getAssignee_id();
                CachePerson cacheP = MXPersonCacheHolder.getInstance().getCachePersonByID(UpdateMessageTaskActivity.this,
                        assigneeId);
                if (cacheP != null) {
                    WBPersonPO person = new WBPersonPO();
                    person.setId(cacheP.getPersonID());
                    person.setName(cacheP.getName());
                    person.setAvatar_url(cacheP.getAvatarUrlForDB());
                    entry.setPerson(person);
                }

                entry.setID(item.getId());
                entry.setCompleteDate(item.getDue_date());
                // Entries are appended to the inherited taskItems list, which refreshOptionViews
                // then displays.
                taskItems.add(entry);
            }

            refreshOptionViews(taskItems);
        }

        sendContactLayout.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
    }

    @Override
    public void collectUploadedIds(final ArrayList<String> uploadIds) {
        super.superSend(uploadIds);
        // The task is addressed by the task attachment's id, not by the message's id.
        int messageId = taskAttachment.getId();

        // This is the same list object as taskItems, not a copy, so the items are sent as they
        // were edited in the form.
        ArrayList<WBNewTaskItemPO> taskItemAttachments = taskItems;
        String title = themeEdit.getText().toString();
        helper.updateTask(messageId, taskItemAttachments, title, new WBViewCallBack(UpdateMessageTaskActivity.this,
                true, getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(
                        R.string.mx_warning_dialog_in_progress)) {

            @Override
            public void success(Object viewObject) {
                // Only the first element of the returned list becomes the message's new task
                // attachment.
                ArrayList<WBTaskAttachmentPO> taskAttachments = (ArrayList) viewObject;
                message.getMessageItemPO().setTaskVO(taskAttachments.get(0));
                Intent i = new Intent();
                // The result uses the key "message", which differs from the EXTRA_MESSAGE_KEY used
                // for input.
                i.putExtra("message", message);
                i.putExtra("operator", MessageOperator.UPDATE);
                setResult(Activity.RESULT_OK, i);
                onAttachmentsChanged();
                finish();
            }

        });
    }

    @Override
    public void performSend() {
        uploadAttachments(true);
    }

}
