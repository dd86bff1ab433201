/*
 * Shows a task attachment inside a message list item and lets the user tick its check items.
 * initView must run first: it inflates the task layout into the given container and takes the
 * modify button from the outer message view. bindData then fills the title with its due-status
 * prefix, the progress bar and the check-item cells. Unchecked cells are shown at once; checked
 * cells are kept in completedViews and appear only when the completed header is toggled, tracked
 * by expanded. A checkbox click calls setTaskItemChecked, which posts the change through
 * CircleMessageApi. On success it updates the item and reports the message to the
 * MessageActionListener.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.circle.UpdateMessageTaskActivity;
import com.welbefen.kit.internal.circle.plugin.ScheduleStatus;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBTaskAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBTaskItemPO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.ThemeUtils;

import java.util.ArrayList;

/**
 * One instance is reused across binds. Every field below is overwritten by initView or bindData,
 * and the click listeners created in bindData read these fields when they fire.
 */
public class TaskMessageHolder extends BaseMessageHolder{

    private RelativeLayout progressLayout;
    private TextView taskName;
    private ProgressBar progressBar;
    private TextView progressValue;
    private LinearLayout uncompletedCells;
    private LinearLayout completedCells;
    private TextView expirationDate;
    private LinearLayout statusLayout;
    private TextView progressText;
    private TextView modifyButton;
    /**
     * This field holds the message from the latest bindData. Checkbox listeners read it at click
     * time to get the task's API URL.
     */
    private MessagePO message ;
    /**
     * True while the completed cells are shown under their header. bindData resets it to false,
     * and the header listener flips it.
     */
    private boolean expanded ;
    /**
     * Holds the views of checked items built by the last bindData. They are only attached to
     * completedCells when the header is expanded.
     */
    private ArrayList<View> completedViews;
    private Context context ;
    private MessageActionListener callback;
    private WBTaskAttachmentPO task ;
    private View itemView;
    private Resources resources;
    private CircleMessageApi taskService ;

    /**
     * Views are not ready until initView runs. The API client made here is used by every
     * setTaskItemChecked call.
     */
    public TaskMessageHolder(Context context, boolean mine, MessageActionListener callback) {
        this.context = context;
        this.callback = callback ;
        taskService = new CircleMessageApi();

    }
        @Override
        public void initView(View convertView,RelativeLayout viewGroup) {
            // The layout is inflated with no parent, so it gets its layout params from
            // viewGroup.addView below.
            itemView =  LayoutInflater.from(context).inflate(R.layout.mx_message_type_task_item,null);
            progressLayout = (RelativeLayout) itemView
                    .findViewById(R.id.task_status_director_progress);
            taskName = (TextView) itemView.findViewById(R.id.task_name);

            progressBar = (ProgressBar) itemView
                    .findViewById(R.id.task_progress_bar);
            progressValue = (TextView) itemView
                    .findViewById(R.id.task_progress_value1);
            uncompletedCells = (LinearLayout) itemView
                    .findViewById(R.id.uncompleted_cells);
            completedCells = (LinearLayout) itemView
                    .findViewById(R.id.completed_cells);

            expirationDate = (TextView) itemView
                    .findViewById(R.id.task_expiration_date);
            statusLayout = (LinearLayout) itemView
                    .findViewById(R.id.task_status);
            progressText = (TextView) itemView
                    .findViewById(R.id.task_progress);
            // The modify button is looked up in convertView, the outer message layout, not in the
            // inflated task layout.
            modifyButton = (TextView)convertView.findViewById(R.id.circle_btn_modify);
            resources = context.getResources();

            viewGroup.addView(itemView);

        }


    @Override
    public void bindData(final MessagePO data, boolean recall) {
        long start = System.currentTimeMillis();
        message = data;
        // Resetting this here makes a reused holder start with its completed items folded.
        expanded = false;
        task = message.getMessageItemPO().getTaskVO();
        // With no task or no check items, the item and the modify button are hidden and the
        // method returns.
        if(null == task){
            itemView.setVisibility(View.GONE);
            modifyButton.setVisibility(View.GONE);
            return ;
        }
        ArrayList<WBTaskItemPO> checkItems =task.getCheck_items();
        if(null == checkItems){
            itemView.setVisibility(View.GONE);
            modifyButton.setVisibility(View.GONE);
            return ;
        }
        itemView.setVisibility(View.VISIBLE);
        String dueDate = task.getDue_date();
        // The button starts hidden and is shown further down only when the task can be modified
        // and the group allows it.
        modifyButton.setVisibility(View.GONE);
        // The listener captures this bind's data and passes it to the edit screen with request
        // code 1.
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, UpdateMessageTaskActivity.class);
                intent.putExtra("message_key",data);
                ((Activity)context).startActivityForResult(intent,1);
            }
        });
        // With no group, or a group missing from the cache, the button stays hidden. A group that
        // limits posting shows it only if the current identity's id, as a string, is in
        // can_post_user_ids. Otherwise it is made INVISIBLE, which keeps its space.
        if(task.isCan_modify()){
            if(message.getGroupPO()==null){
                modifyButton.setVisibility(View.GONE);
            }
            else{
                GroupPO group = MXCacheManager.getInstance().cachedGroups().get(String.valueOf(message.getGroupPO().getId()));
                if(null != group){
                    if(group.isLimit_post_reply()){
                        String user_id =  Integer.toString(MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId());
                        if(group.getCan_post_user_ids().contains(user_id)){
                            modifyButton.setVisibility(View.VISIBLE);
                        }else{
                            modifyButton.setVisibility(View.INVISIBLE);
                        }
                    }else{
                        modifyButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        ScheduleStatus status = null ;
        // A finished task is shown as completed whatever its status field says.
        if(task.isFinished()){
            status=ScheduleStatus.COMPLETED;
        }else{
            status=WBSysUtils.getWBTaskStatus(task.getStatus());
        }
        SpannableStringBuilder value = new SpannableStringBuilder();

        // A title such as "Report" becomes "#Report#"; an empty title gives "".
        String taskNameStr =  TextUtils.isEmpty(task.getTitle()) ? "" : "#".concat(task.getTitle()).concat("#");

        if(dueDate != null && !"".equals(dueDate)){
            statusLayout.setVisibility(View.VISIBLE);

            // The color span covers only the status prefix. For a 2-character prefix, characters 0
            // to 2 are colored and the title after the space is not.
            if(status!= null && status == ScheduleStatus.OVERDUE){
                String tmp = context.getResources().getString(R.string.mx_work_circle_task_status_expired);
                value.append(tmp.concat(" ").concat(taskNameStr));
                value.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.mx_task_state_expired_color)), 0, tmp.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }else if(status!= null && status == ScheduleStatus.ENDING){
                String tmp = context.getResources().getString(R.string.mx_work_circle_task_status_will_expire);
                value.append(tmp.concat(" ").concat(taskNameStr));
                value.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.mx_task_state_imminent_expiry_color)), 0, tmp.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }else{
                value.append(taskNameStr);
            }
            // The due date is reformatted with the month-day pattern from the string resources and
            // shown after the "expire time" label.
            String displayTime = DateUtils2.reformatIsoString(dueDate, context.getString(R.string.mx_date_format_m_d));
            expirationDate.setText(context.getResources().getString(R.string.mx_work_circle_task_expire_time)+displayTime);
        }else{
            statusLayout.setVisibility(View.GONE);
            value.append(taskNameStr);
        }

        taskName.setText(value); //设置任务的标题
        // The completed count comes from the task, not from counting the checked items below, so
        // the two can differ.
        int progressNum = task.getCompletedCount();
        int progressMax = 0;
        if(task.getCheck_items() == null){
            progressMax = 0;
        }else {
            progressMax = task.getCheck_items().size();
        }
        if(progressMax > 0) {
            // Worked example: 1 of 3 gives 1*100.0/3*10 = 333.33, which rounds to 333, then /10.0
            // gives 33.3. The bar is set to 33 and the text reads "33.3%".
            double rate = Math.round(progressNum * 100.0 / progressMax * 10)/10.0;
            String percentage = progressNum + "/" + progressMax;
            // The cast truncates, so 33.3 becomes 33 and 0.5 becomes 0.
            int _percent = (int)rate;
            if(_percent > 0){
                progressBar.setProgress(_percent);
            }else{
                progressBar.setProgress(0);
            }
            progressValue.setText(rate+"%"); //任务完成的百分比
            progressText.setText(context.getResources().getString(R.string.mx_work_circle_task_progress) +percentage);
            progressLayout.setVisibility(View.VISIBLE);
        }else{
            progressBar.setProgress(0);
            progressValue.setText("0.0%"); //任务完成的百分比
            progressText.setText(context.getResources().getString(R.string.mx_work_circle_task_progress) +"0/0");
            // With no check items, the texts are reset to zero values and the whole progress area
            // is hidden.
            progressLayout.setVisibility(View.GONE);
        }


        // Old cells are removed first, because the holder is rebound for other messages.
        uncompletedCells.removeAllViews();
        uncompletedCells.setVisibility(View.GONE);
        completedViews = new ArrayList<View>();
        //循环添加子任务的视图
        for (int i = 0; i < checkItems.size(); i++) {
            final WBTaskItemPO item = checkItems.get(i);
            View subtaskView;
            if(item.isChecked()){ //完成的子任务
                // Checked items use a separate cell layout from unchecked ones.
                subtaskView = LayoutInflater.from(context).inflate(R.layout.mx_message_type_task_cell_complete, null);
            }else{
                subtaskView = LayoutInflater.from(context).inflate(R.layout.mx_message_type_task_cell, null);
            }
            TextView cellOrder = (TextView) subtaskView.findViewById(R.id.cell_order);
            TextView cellTitle = (TextView) subtaskView.findViewById(R.id.cell_title);
            TextView cellDirector = (TextView) subtaskView.findViewById(R.id.cell_director);
            TextView cellDate = (TextView) subtaskView.findViewById(R.id.cell_date);
            final CheckBox checkBox = (CheckBox) subtaskView.findViewById(R.id.cell_check);

            if (item.isChecked()) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.mx_task_status_checkbox_bg_complete);
                // SRC_IN tints the completed checkbox drawable with the current theme color.
                drawable.setColorFilter(ThemeUtils.currentColor(context), PorterDuff.Mode.SRC_IN);
                checkBox.setButtonDrawable(drawable);
            }else{
                checkBox.setButtonDrawable(R.drawable.mx_task_status_checkbox_bg);
            }

            cellOrder.setText("#" + item.getNumber());
            cellTitle.setText(item.getContent());
            // The assignee is looked up in the person cache. When it is not found, the director
            // text stays empty.
            CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(context, item.getAssignee_id());
            cellDirector.setText("");
            if(person != null){
                cellDirector.setText(person.getName()+"    ");
            }
            cellDate.setText(DateUtils2.reformatIsoString(item.getDue_date(), context.getString(R.string.mx_date_format_m_d)));

            //如果执行人和日期都不可用，则不显示
            if(person == null && "".equals(cellDate.getText().toString())){
                cellDirector.setText("");
            }

            // The cell number's frame and text color follow the item's own status. Statuses other
            // than ongoing, ending and overdue fall to the default blue style.
            ScheduleStatus taskstatus = WBSysUtils.getWBTaskStatus(item
                    .getStatus());
            Drawable drawable = null;
            int textid = R.color.mx_text_circle_name_color;
            switch (taskstatus) {
                case ONGOING:
                    drawable = context.getResources().getDrawable(R.drawable.mx_btn_circle_blue_frame_normal);
                    textid = R.color.mx_text_circle_name_color;
                    break;
                case ENDING:
                    drawable = context.getResources().getDrawable(R.drawable.mx_btn_circle_immediately_expire_frame_normal);
                    textid = R.color.mx_task_state_imminent_expiry_color;
                    break;
                case OVERDUE:
                    drawable = context.getResources().getDrawable(R.drawable.mx_btn_circle_expired_frame_normal);
                    textid = R.color.mx_task_state_expired_color;
                    break;
                default:
                    drawable = context.getResources().getDrawable(R.drawable.mx_btn_circle_blue_frame_normal);
                    textid = R.color.mx_text_circle_name_color;
                    break;
            }
            cellOrder.setBackground(drawable);
            cellOrder.setTextColor(context.getResources().getColor(textid));

            checkBox.setChecked(item.isChecked());
            if(item.isChecked()){ //如果子任务已经完成放到已完成列表中
                subtaskView.setTag(item);
                // Empty timestamps become 0, so an item with no due date has due_date 0.
                long completed_at = !TextUtils.isEmpty(item.getCompleted_at())? DateUtils2.parseTimeToMillis(context,item.getCompleted_at()):0;
                long due_date = !TextUtils.isEmpty(item.getDue_date())? DateUtils2.parseTimeToMillis(context,item.getDue_date()):0;

                Drawable d = null;
                int color = R.color.mx_text_circle_name_color;
                // Example: due at 1000 ms and completed at 2000 ms shows the expired style. With
                // no due date (0), any completion time shows the normal style.
                if(completed_at > due_date){
                    if(due_date != 0) {
                        d = context.getResources().getDrawable(R.drawable.mx_btn_circle_expired_frame_normal);//任务已完成但已过期
                        color = R.color.mx_task_state_expired_color;
                    }else{
                        d = context.getResources().getDrawable(R.drawable.mx_btn_circle_blue_frame_normal);//任务无期限
                        color = R.color.mx_text_circle_name_color;
                    }
                }else{
                    d = context.getResources().getDrawable(R.drawable.mx_btn_circle_blue_frame_normal);//已完成且未过期
                    color = R.color.mx_text_circle_name_color;
                }
                cellOrder.setBackground(d);
                cellOrder.setTextColor(context.getResources().getColor(color));
                // Checked cells are not attached here. The header listener adds them when
                // expanded.
                completedViews.add(subtaskView);

            }else{
                uncompletedCells.addView(subtaskView);
                // The unchecked list becomes visible as soon as it holds one cell.
                uncompletedCells.setVisibility(View.VISIBLE);
            }

            // The listener decides on item.isChecked() when the click happens. That flag changes
            // only after setTaskItemChecked succeeds.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(item.isChecked()){ //当前是已完成的项，点击后置为 未完成 项
                        checkBox.setChecked(false);
                        // Unchecking goes straight to the server with no confirmation.
                        setTaskItemChecked(message.getMessageItemPO().getTaskVO().getApi_url(), item, false);
                    }else{
                        // Checking a box first asks for confirmation in a dialog.
                        MXDialog.Builder dialog = new MXDialog.Builder(context);
                        dialog.setTitle(context.getResources().getString(R.string.mx_warning_dialog_title));
                        dialog.setMessage(R.string.mx_work_circle_task_complete_alert);
                        dialog.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //由于未立即到后台获取数据，这里立即改变显示的样式为"已完成"
                                checkBox.setChecked(true);
                                //这里再到后台同步数据
                                setTaskItemChecked(message.getMessageItemPO().getTaskVO().getApi_url(), item, true);
                                dialogInterface.dismiss();
                            }
                        });
                        dialog.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The click has already toggled the checkbox, so cancelling sets
                                // it back to unchecked.
                                checkBox.setChecked(false);
                                dialogInterface.dismiss();
                            }
                        });
                        Dialog alertDialog = dialog.create();
                        alertDialog.setCancelable(true);
                        alertDialog.show();
                    }
                }
            });
        }
        // With no checked items, the completed section is hidden and cleared.
        if(completedViews.size() == 0){
            completedCells.setVisibility(View.GONE);
            completedCells.removeAllViews();
        }else{
            completedCells.setVisibility(View.VISIBLE);
            completedCells.removeAllViews();//因为会跟着数据刷新，防止出现重复数据
            final LinearLayout completedHeader = (LinearLayout) LayoutInflater.from(context).inflate(
                    R.layout.mx_work_circle_task_complete_count, null);
            TextView completedCount = (TextView) completedHeader.findViewById(R.id.completed_count);
            completedCount.setTextColor(resources.getColor(R.color.mx_circle_item_task_complete_label));
            // The header count uses progressNum from the task, not the size of completedViews.
            completedCount.setText(String.format(resources.getString(R.string.mx_task_completed_count_str),String.valueOf(progressNum)));
            completedCells.addView(completedHeader);

            completedHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!expanded){ //当前是已折叠
                        completedCells.removeAllViews();
                        completedCells.addView(completedHeader);
                        // Each expand re-adds the cached cells and rewrites their date and
                        // director texts to the completion time and completer, instead of the due
                        // date and assignee.
                        for(View taskCell : completedViews){
                            completedCells.addView(taskCell);
                            TextView tmp = (TextView) taskCell.findViewById(R.id.cell_date);
                            TextView dirctor = (TextView) taskCell.findViewById(R.id.cell_director);
                            WBTaskItemPO item = (WBTaskItemPO) taskCell.getTag();
                            String at = DateUtils2.reformatIsoString(item.getCompleted_at(), resources.getString(R.string.mx_date_format_m_d));
                            CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(context, item.getCompleter_id());
                            if(person != null && person.getName() != null) {
                                dirctor.setText(resources.getString(R.string.mx_work_circle_task_complete_time_at,person.getName()));
                            }
                            tmp.setText(resources.getString(R.string.mx_work_circle_task_complete_time_complete,at));
                        }
                    }else{ //当前是展开的
                        completedCells.removeAllViews();
                        completedCells.addView(completedHeader);
                    }
                    // The flip comes after the views change, so the next click does the opposite
                    // action.
                    expanded = !expanded;
                }
            });
        }

        // The log records how many milliseconds this bind took.
        DebugLog.d("initTaskPlugin", "circle -> " + (System.currentTimeMillis() - start) + "ms");
    }

    /**
     * 设置任务当前item的完成状态
     * */
    public void setTaskItemChecked(String url, final WBTaskItemPO checkItem, final boolean checked){

        // The message is captured at call time, so the listener is told about the message this
        // request was made for, even if the holder is rebound before the response arrives.
        final MessagePO changedMessage = message;
        // The request sends the item id and the new checked state to the task's API URL. The
        // callback is built with a title and an in-progress message.
        taskService.setCheckItemChecked(url, checkItem.getId(), checked, new WBViewCallBack(context,true,context.getResources().getString(R.string.mx_warning_dialog_title),
                context.getResources().getString(R.string.mx_warning_dialog_in_progress)){
            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object obj) {
                super.success(obj);
                // The response is expected as an object with items, each holding check_items with
                // id and completed_at. The completed_at of the entry matching this item's id is
                // copied. A parse error is only printed, and the flag update below still runs.
                if(obj != null){
                    try{
                        JSONArray items = ((JSONObject) obj).getJSONArray("items");
                        for(int i =0;i<items.size();i++){
                            JSONArray item = ((JSONObject)items.get(i)).getJSONArray("check_items");
                            for(int j =0;j<item.size();j++){
                                if(checkItem.getId() == ((JSONObject)item.get(j)).getIntValue("id")){ //如果是当前修改的id
                                    checkItem.setCompleted_at(((JSONObject)item.get(j)).getString("completed_at"));
                                    // break leaves only the inner loop, so the remaining items are
                                    // still scanned.
                                    break;
                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
                // The local item changes only on success, after any completed_at copied above.
                checkItem.setChecked(checked);
                // The completer is set to the current identity's id string in both the check and
                // uncheck cases.
                checkItem.setCompleter_id(new Integer(MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId()).toString());                //更新界面
                // The listener receives the message so the list can redraw it with the updated
                // item.
                callback.messageDataChange(changedMessage);
            }
        });
    }



}
