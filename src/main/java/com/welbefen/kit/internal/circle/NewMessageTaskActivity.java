package com.welbefen.kit.internal.circle;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.circle.WBNewTaskItemPO;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen for creating a task message: a title and a list of check items, each added or edited on
 * NewMessageTaskItemActivity. It sends once attachments are uploaded and returns the created message
 * under "messagePO".
 */
public class NewMessageTaskActivity extends NewMessageActivity {

    /**
     * Separate request codes let onActivityResult tell new items (appended) from an edited one
     * (replaced at its index).
     */
    private static final int REQUEST_ADD_TASK_ITEM = 19993;
    private static final int REQUEST_EDIT_TASK_ITEM = 19994;

    protected EditText themeEdit;
    private LinearLayout taskItemLayout;
    /**
     * The check items that get sent, one row each in taskItemLayout after refreshOptionViews.
     */
    protected ArrayList<WBNewTaskItemPO> taskItems = new ArrayList<WBNewTaskItemPO>();
    private boolean allowShare = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleLeftButton.setVisibility(View.VISIBLE);
        titleRightButton.setVisibility(View.VISIBLE);
        titleRightButton.setText(R.string.mx_send);

        // The task form is inflated into the base layout's plugin container.
        RelativeLayout plugin = (RelativeLayout) rootView.findViewById(R.id.plugin);
        View view = LayoutInflater.from(this).inflate(R.layout.mx_new_message_sub_task, null);
        plugin.addView(view);

        themeEdit = (EditText) view.findViewById(R.id.task_theme);
        taskItemLayout = (LinearLayout) view.findViewById(R.id.task_item_layout);
        View addItemLayout = view.findViewById(R.id.task_click_add);
        addItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewMessageTaskActivity.this, NewMessageTaskItemActivity.class);
                startActivityForResult(intent, REQUEST_ADD_TASK_ITEM);
            }
        });
        hideAtPersonLayout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // The item screen returns one item per chosen director. An edit replaces the item at its
        // index with all of them.
        if (requestCode == REQUEST_ADD_TASK_ITEM) {
            List<WBNewTaskItemPO> items = (List<WBNewTaskItemPO>) data.getSerializableExtra("taskItemPOList");
            taskItems.addAll(items);
            refreshOptionViews(taskItems);
        } else if (requestCode == REQUEST_EDIT_TASK_ITEM) {
            List<WBNewTaskItemPO> items = (List<WBNewTaskItemPO>) data.getSerializableExtra("taskItemPOList");
            int index = data.getIntExtra("taskItemIndex", 0);
            taskItems.remove(index);
            taskItems.addAll(index, items);
            refreshOptionViews(taskItems);
        }
    }

    /**
     * Rebuilds every row from the list, numbered from 1. A click edits the item; a long click asks
     * before deleting it.
     */
    public void refreshOptionViews(final List<WBNewTaskItemPO> items) {
        taskItemLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < items.size(); i++) {
            final WBNewTaskItemPO item = items.get(i);
            final int position = i;
            View row = inflater.inflate(R.layout.mx_new_message_poll_option_item, null);
            TextView content = (TextView) row.findViewById(R.id.poll_option_item_content);
            String text = (i + 1) + "." + item.getTaskItemContent();
            if (item.getPerson() != null) {
                text += " (" + item.getPerson().getName() + ")";
            }
            content.setText(text);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NewMessageTaskActivity.this, NewMessageTaskItemActivity.class);
                    intent.putExtra("taskItemPO", item);
                    intent.putExtra("taskItemIndex", position);
                    startActivityForResult(intent, REQUEST_EDIT_TASK_ITEM);
                }
            });
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    WBSysUtils.showSystemDialog(NewMessageTaskActivity.this, getString(R.string.mx_system_tip),
                            getString(R.string.mx_ask_delete_task_item), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    items.remove(item);
                                    refreshOptionViews(items);
                                }
                            }, null, true);
                    return true;
                }
            });
            taskItemLayout.addView(row);
        }
    }

    /**
     * The title must be non-blank and there must be at least one check item.
     */
    @Override
    protected boolean isSendAllowed() {
        String title = themeEdit.getText().toString();
        if (title.trim().length() == 0) {
            WBSysUtils.toast(this, R.string.mx_toast_task_input_subject, Toast.LENGTH_SHORT);
            return false;
        }
        if (taskItems.isEmpty()) {
            WBSysUtils.toast(this, R.string.mx_toast_task_task_item_needed, Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    @Override
    public void performSend() {
        uploadAttachments(false);
    }

    /**
     * Runs with the uploaded attachment ids and posts the task to the chosen group.
     */
    @Override
    public void collectUploadedIds(final ArrayList<String> uploadedIds) {
        superSend(uploadedIds);
        // The chosen group's id is used only when needSendContact is set and a group is present.
        int groupId = needSendContact && group != null ? group.getId() : selectedGroupId;
        String title = themeEdit.getText().toString();
        helper.postTask(groupId, title, taskItems, uploadedIds, selectedTopics, allowShare,
                new WBViewCallBack(this, true, getResources().getString(R.string.mx_warning_dialog_title),
                        getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                    }

                    @Override
                    public void success(Object data) {
                        WBSysUtils.toast(NewMessageTaskActivity.this, R.string.mx_message_create_complete_toast_task, Toast.LENGTH_SHORT);
                        saveSelectedGroup();
                        // The first parsed message is returned to the caller as "messagePO".
                        Intent intent = new Intent();
                        intent.putExtra("messagePO", (Serializable) ((ArrayList) data).get(0));
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        onAttachmentsChanged();
                    }
                });
    }

    /**
     * Gives subclasses that replace collectUploadedIds access to the parent's.
     */
    public void superSend(ArrayList<String> uploadedIds) {
        super.collectUploadedIds(uploadedIds);
    }
}
