/*
 * Shows a to-do summary panel with three tappable sections: to-do, to-read and sent. All three
 * open the same stored router URL and differ only by a "type" parameter. requestToDoData fetches
 * the tasks on the global thread pool and parses the response string into a GTaskInfo. It then
 * posts to the main looper, where addChildView rebuilds a numbered list of task titles and sets
 * the three counts. Counts above 99 show as "99+". Every constructor runs initView first, so the
 * count labels exist before any data arrives.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.common.bean.appstore.GTaskDetailsInfo;
import com.welbefen.kit.internal.common.bean.appstore.GTaskInfo;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

import unnamed.PreferenceHelper;

/**
 * 几个Number格式化规则
 * <p>
 * 1. <= 99，直接显示，例如：0，10，99
 * 2. > 99，显示99+
 */
public class MXUnifiedToDoView extends FrameLayout {
    /**
     * Each of the three count labels is looked up once in initView; addChildView later writes
     * formatted numbers into them.
     */
    private TextView toDoCount;
    private TextView toReadCount;
    private TextView toSendCount;
    /**
     * Visible only when the fetched task list is empty; otherwise it is hidden and the details
     * list is shown instead.
     */
    private TextView toDoLogo;

    public MXUnifiedToDoView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public MXUnifiedToDoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MXUnifiedToDoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The panel inflates with a null parent, so it is added as this frame layout's only child.
     */
    private void initView(Context context) {
        View contentView = View.inflate(context, R.layout.mx_new_appcenter_todo, null);
        addView(contentView);
        RelativeLayout toDo = contentView.findViewById(R.id.rl_app_center_todo);
        FrameLayout toRead = contentView.findViewById(R.id.fl_app_center_to_read);
        FrameLayout toSend = contentView.findViewById(R.id.fl_app_center_to_send);
        toDoCount = contentView.findViewById(R.id.tv_todo_count);
        toReadCount = contentView.findViewById(R.id.tv_to_read_count);
        toSendCount = contentView.findViewById(R.id.tv_to_send_count);
        toDoLogo = contentView.findViewById(R.id.tv_app_center_todo_logo);

        // Read once when the view is built; the click lambdas capture this value, so a later
        // change to the preference is not seen until the view is rebuilt.
        String url = PreferenceHelper.getString(context, "mx_unified_to_do_router_url");
        //待办
        toDo.setOnClickListener(v -> {
            NativeOperation nativeOperation = new NativeOperation();
            // "1" marks the to-do section; the read and sent listeners below send "2" and "3" to
            // the same url.
            nativeOperation.getExtParamMap().put("type", "1");
            UrlAppLaunchHelper.getInstance().launchAnyUrl(context, nativeOperation, url, null, false);
        });

        //到阅
        toRead.setOnClickListener(v -> {
            NativeOperation nativeOperation = new NativeOperation();
            nativeOperation.getExtParamMap().put("type", "2");
            UrlAppLaunchHelper.getInstance().launchAnyUrl(context, nativeOperation, url, null, false);
        });

        //已发
        toSend.setOnClickListener(v -> {
            NativeOperation nativeOperation = new NativeOperation();
            nativeOperation.getExtParamMap().put("type", "3");
            UrlAppLaunchHelper.getInstance().launchAnyUrl(context, nativeOperation, url, null, false);
        });
    }

    /**
     * Example: 99 gives "99" and 100 gives "99+"; a negative count passes through as is, so -1
     * gives "-1".
     */
    private String getUnifiedCount(int count) {
        return count <= 99 ? String.valueOf(count) : "99+";
    }

    /**
     * Runs the search off the main thread; on failure only the base callback's handling runs, so
     * the panel keeps its previous state.
     */
    public void requestToDoData(Context context) {
        ThreadPoolManager.getGlobalThreadPool().execute(() -> {
            AppCenterService appCenterService = new AppCenterService();
            appCenterService.searchGTasksMobile(3, new WBViewCallBack(context) {
                @Override
                public void failure(MXError error) {
                    super.failure(error);
                }

                @Override
                public void success(Object data) {
                    if (data != null) {
                        // Assumes the success payload is a JSON string; a payload that is not a
                        // String would throw ClassCastException here.
                        GTaskInfo gTaskInfo = JSON.parseObject((String) data, GTaskInfo.class);
                        // View changes must happen on the UI thread, so the rebuild is posted to
                        // the context's main looper.
                        new Handler(context.getMainLooper()).post(() -> addChildView(context, gTaskInfo));
                    }
                }
            });
        });
    }

    private void addChildView(Context context, GTaskInfo gTaskInfo) {
        JSONArray taskList = gTaskInfo.getTaskList();
        // A missing task list returns before the counts are set, so counts and logo keep
        // their previous state.
        if (taskList == null) return;
        LinearLayout toDoLayout = findViewById(R.id.ll_app_center_todo_details);
        // Clearing first keeps repeated refreshes from stacking duplicate rows.
        toDoLayout.removeAllViews();
        toDoLayout.setVisibility(taskList.size() == 0 ? GONE : VISIBLE);
        toDoLogo.setVisibility(taskList.size() == 0 ? VISIBLE : GONE);
        for (int i = 0; i < taskList.size(); i++) {
            View contentView5R = View.inflate(context, R.layout.mx_item_new_appcenter_todo_summary, null);
            TextView titleTv = contentView5R.findViewById(R.id.tv_todo_title);
            // Each entry is turned back into a string and parsed into its own detail bean.
            GTaskDetailsInfo gTaskDetailsInfo = JSON.parseObject(taskList.getJSONObject(i).toString(), GTaskDetailsInfo.class);
            // Integer addition happens before the string concatenation, so for i = 1 the row reads
            // "2. " followed by the title.
            titleTv.setText(i + 1 + ". " + gTaskDetailsInfo.getTitle());
            toDoLayout.addView(contentView5R);
        }
        // Guards stay in place although initView assigns all three labels; each label is only
        // written if it was found.
        if (toDoCount != null) {
            toDoCount.setText(getUnifiedCount(gTaskInfo.getNeedToDoNum()));
        }
        if (toReadCount != null) {
            toReadCount.setText(getUnifiedCount(gTaskInfo.getNeedToReadNum()));
        }
        if (toSendCount != null) {
            toSendCount.setText(getUnifiedCount(gTaskInfo.getLaunchNum()));
        }
    }
}
