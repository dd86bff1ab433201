/*
 * Fills an activity-message card from the message's activity attachment. initView inflates the
 * layout and keeps its child views. bindData then formats the times, shows or hides the
 * description, and sets the answer button's label, colors and click handler from the current
 * user's response and the activity's deadlines. If there is no attachment, nothing is changed; if
 * there are no responses, the button and the response count keep whatever they showed before. A
 * click on the button opens an ActionDialog that receives the message and the listener given to
 * the constructor.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.circle.ActionDialog;
import com.welbefen.kit.internal.circle.plugin.ScheduleStatus;
import com.welbefen.kit.internal.common.bean.circle.ActivityAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.ActivityResponsePO;
import com.welbefen.kit.internal.common.bean.circle.MessageAttributePO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;

/**
 * Renders an activity message card. initView must run before bindData, because bindData writes
 * to the views it looks up.
 */
public class ActivityMessageViewHolder extends BaseMessageHolder {
    /**
     * Passed unchanged to each ActionDialog that the answer button opens.
     */
    private MessageActionListener messageCallback;
    private Context context;
    /**
     * These views stay null until initView assigns them, and bindData uses them without null
     * checks.
     */
    private TextView timeView,locationView,confirmView,responseView;
    private TextView descView,titleView;
    private LinearLayout contentLayout;
    private Button answerButton;

    public ActivityMessageViewHolder (Context context, MessageActionListener callback){
        timeView = null;
        locationView = null;
        confirmView = null;
        responseView = null;
        answerButton = null;
        this.context = context;
        this.messageCallback = callback;
    }
    @Override
    @SuppressLint("NewApi")
    public void initView(View contentArea, RelativeLayout root) {
        // Inflated without a parent, so the view is attached by root.addView below with root's
        // default layout params.
        View itemView = LayoutInflater.from(context).inflate(R.layout.mx_message_type_action_item, null);
        contentLayout = (LinearLayout) itemView.findViewById(R.id.schedual_content_layout);
        descView = (TextView) itemView.findViewById(R.id.desc);
        timeView = (TextView)itemView.findViewById(R.id.schedual_time);
        locationView = (TextView)itemView.findViewById(R.id.schedual_location);
        confirmView=(TextView)itemView.findViewById(R.id.schedual_confirm);
        titleView = (TextView)itemView.findViewById(R.id.schedual_title);
        responseView = (TextView)itemView.findViewById(R.id.action_response);
        answerButton = (Button) itemView.findViewById(R.id.answer_button);
        root.addView(itemView);
    }

    @Override
    @SuppressLint("NewApi")
    public void bindData(final MessagePO message, boolean send_fail) {
        final ActivityAttachmentPO attachment = message.getMessageItemPO().getActivityVO();
        if(attachment == null){
            return;
        }

        String activity_title 		= attachment.getTitle();
        String activity_start_time 	= attachment.getStart(context);
        String activity_end_time 	= attachment.getEnd(context);
        String activity_confirm_end_time 	= attachment.getConfirm_end_time(context);
        String activity_location 	= attachment.getLocation(context);
        String activity_description = attachment.getDescription(context);

        // The three shown times share one month-day-hour-minute format from resources. The end
        // time is formatted a second time with the year-to-seconds format only to compute the
        // schedule status.
        String start_text = DateUtils2.reformatIsoString(activity_start_time,context.getString(R.string.mx_date_format_m_d_h_m));
        String end_text = DateUtils2.reformatIsoString(activity_end_time,context.getString(R.string.mx_date_format_m_d_h_m));
        String confirm_end_text = DateUtils2.reformatIsoString(activity_confirm_end_time,context.getString(R.string.mx_date_format_m_d_h_m));
        ScheduleStatus status = ScheduleStatus.getActionStatus(context,DateUtils2.reformatIsoString(activity_end_time,context.getString(R.string.mx_date_format_y_m_d_h_m_s)));

        // An empty title leaves titleView's previous text; a non-empty one is wrapped in '#', so
        // 'Party' becomes '#Party#'.
        if(!TextUtils.isEmpty(activity_title)){
            titleView.setText("#"+activity_title+"#");
        }
        // Start and end text are joined with a single '~' between them.
        timeView.setText(start_text.concat("~").concat(end_text));
        locationView.setText(activity_location);
        // A description that is null or only whitespace hides the whole content block. The text is
        // still set either way.
        if(activity_description==null || ("".equals(activity_description.trim()))){
            contentLayout.setVisibility(View.GONE);
        }else {
            contentLayout.setVisibility(View.VISIBLE);
        }
        descView.setText(activity_description);
        confirmView.setText(confirm_end_text);
        // Read from the same attachment that was already checked for null above.
        ActivityResponsePO responsePO = message.getMessageItemPO().getActivityVO().getResponses();
        if(responsePO == null){
            return;
        }
        MessageAttributePO yes = responsePO.getYes();
        MessageAttributePO no = responsePO.getNo();
        MessageAttributePO maybe = responsePO.getMaybe();

        if(yes==null && no == null && maybe == null){
            return;
        }

        // Falls back to id 0 when there is no current user or identity. In that case the button
        // shows the confirm label unless a response list contains the string "0".
        int id = 0;
        if (MXCacheManager.getInstance().getCurrentUser()!=null && MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity()!=null) {
            id = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        }
        // Response id lists hold strings, so the numeric id is turned into text before the lookup.
        // Being in any of the three lists gives the same 'modify' label.
        if(yes != null && yes.getIds().contains(String.valueOf(id))){
            answerButton.setText(context.getResources().getString(R.string.mx_modify_selected));
        }else if(no != null && no.getIds().contains(String.valueOf(id))){
            answerButton.setText(context.getResources().getString(R.string.mx_modify_selected));
        }else if(maybe != null && maybe.getIds().contains(String.valueOf(id))){
            answerButton.setText(context.getResources().getString(R.string.mx_modify_selected));
        }else{
            answerButton.setText(context.getResources().getString(R.string.mx_confirm_now));
        }

        // Runs after the label choice, so once the confirm deadline has passed, the result label
        // replaces whatever the user answered.
        if(System.currentTimeMillis() > DateUtils2.parseTime(DateUtils2.reformatIsoString(activity_confirm_end_time,"yyyy-M-d HH:mm:ss"))){
            answerButton.setText(context.getResources().getString(R.string.mx_work_circle_action_status_result));
        }

        // Checked last, so an overdue activity ends with the out-of-date label and expired
        // styling, overriding both labels set above.
        if(status == ScheduleStatus.ACTION_OVERDUE){
            int color = R.color.mx_task_state_expired_color;
            answerButton.setBackground(context.getResources().getDrawable(R.drawable.mx_btn_circle_expired_frame_normal));
            answerButton.setText(context.getResources().getString(R.string.mx_out_of_date));
            answerButton.setTextColor(ContextCompat.getColor(context,color));
        }else {
            int color = R.color.mx_text_circle_name_color;
            answerButton.setBackground(context.getResources().getDrawable(R.drawable.mx_btn_circle_blue_frame_normal));
            answerButton.setTextColor(ContextCompat.getColor(context,color));

        }
        // Each bind replaces any earlier listener, and each click builds a new dialog.
        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog actionDialog = new ActionDialog(context,messageCallback,message,R.style.mx_common_dialog);
                actionDialog.setCanceledOnTouchOutside(true);
                actionDialog.show();
            }
        });

        // Counts fill the format in yes, maybe, no order, and a missing list counts as 0. For
        // example, 3 yes ids, no maybe list and 1 no id give 3, 0, 1.
        String responseString = String.format(context.getString(R.string.mx_work_circle_action_response),
                yes == null ? 0 : yes.getIds().size(),
                maybe == null ? 0 : maybe.getIds().size(),
                no == null ? 0 : no.getIds().size());
        this.responseView.setText(responseString);
    }
}
