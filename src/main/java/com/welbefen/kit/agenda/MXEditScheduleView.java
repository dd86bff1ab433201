/*
 * A compound view for typing a schedule's text and optionally attaching a day, then handing the
 * result on as JSON. The day can come from DateChoiceDialog through dateChoiceListener, from a
 * cached DatePicker, or from setScheduleDate. It is held in scheduleDate and shown as a
 * day-of-month label. A text watcher keeps scheduleContent current and enables confirm only while
 * the text has content. Confirm builds an AddScheduleData of type 0 whose time is the chosen day
 * at 09:00, or 0 when no day is set. After most date actions the keyboard is brought back on the
 * input 100 ms later.
 */
package com.welbefen.kit.agenda;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.R;
import com.welbefen.kit.databinding.MxEditScheduleViewBinding;
import com.welbefen.kit.internal.common.bean.AddScheduleData;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.ui.widget.datepick.DatePicker;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import unnamed.EmojiUtils;
import unnamed.RxTextView;
import unnamed.TextChangeEvent;
import unnamed.ScheduleCreateListener;
import unnamed.ValueConsumer;

public class MXEditScheduleView extends FrameLayout {

    /**
     * Date-only pattern, used both for the day label and to rebuild the time at 09:00.
     */
    @SuppressLint("SimpleDateFormat")
    private DateFormat dateFormat =new SimpleDateFormat("yyyy-MM-dd");
    @SuppressLint("SimpleDateFormat")
    private DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private MxEditScheduleViewBinding binding;

    /**
     * Null means no day is chosen; getScheduleTime then reports 0.
     */
    private Date scheduleDate;
    /**
     * Holds the text that confirm sends. It is updated by the text watcher rather than read from
     * the input at click time.
     */
    private String scheduleContent = "";
    private ScheduleCreateListener createScheduleListener;

    /**
     * Applies the choice made in DateChoiceDialog. Codes 1, 2 and 4 store the date given, 8 defers
     * to the picker and 16 clears the date.
     */
    private DateChoiceDialog.DateChoiceListener dateChoiceListener = new DateChoiceDialog.DateChoiceListener() {
        @Override
        public void onDateChoice(int type, Date date) {
            switch (type){
                case 1: // 今天
                case 2: // 明天
                case 4:{ // 下周一
                    scheduleDate = date;
                    setScheduleTimeBgContent(date);
                    // Recomputes the confirm state from the input's current text.
                    setConfirmEnabled(binding.etScheduleContent.getText().toString());

                    showKeyboardDelayed();
                    break;
                }
                // Stores nothing here; the picker callback sets the date once one is selected.
                case 8:{ // 选择时间
                    showDatePickerDialog();
                    break;
                }
                case 16:{
                    // 清除时间
                    scheduleDate = null;

                    // Resets the label to the time icon with no text.
                    clearTimeView();

                    setConfirmEnabled(binding.etScheduleContent.getText().toString());

                    // 弹出提示
                    String toastTxt = getResources().getString(R.string.mx_schedule_clear_time_already);
                    WBSysUtils.toast(getContext(), toastTxt, Toast.LENGTH_SHORT);

                    // Reopens the keyboard after the clear toast.
                    showKeyboardDelayed();
                }
            }
        }
    };

    private void clearTimeView(){
        binding.tvScheduleTime.setBackgroundResource(R.drawable.mx_icon_schedule_time);
        binding.tvScheduleTime.setText(null);
    }

    public MXEditScheduleView(@NonNull Context context) {
        this(context, null);
    }

    public MXEditScheduleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXEditScheduleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bindViews();
    }

    /**
     * Strips leading newlines first, so text that is only "\n" counts as empty and keeps confirm
     * disabled.
     */
    private boolean hasContent(String content){
        return !TextUtils.isEmpty(stripLeadingNewline(content));
    }

    private void setConfirmEnabled(String content){
        binding.ibConfirm.setEnabled(hasContent(content));
    }

    private void setScheduleTimeBgContent(Date date){
        binding.tvScheduleTime.setBackgroundResource(R.drawable.mx_circle_solid_bg);
        // Shows only the two-digit day, such as "07", on a filled circle background.
        binding.tvScheduleTime.setText(formatDayOfMonth(date));
    }

    @SuppressLint("CheckResult")
    private void bindViews(){
        // Attaches the layout directly to this FrameLayout.
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.mx_edit_schedule_view, this, true);
        // Confirm stays disabled until the text watcher sees content.
        binding.ibConfirm.setEnabled(false);

        binding.ibConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AddScheduleData data = new AddScheduleData();

                data.setType(0);
                // The time is the chosen day at 09:00 in milliseconds, or 0 without a day.
                final AddScheduleData.ScheduleContent content = new AddScheduleData.ScheduleContent(scheduleContent, getScheduleTime());
                data.setValue(content);

                // Read once into a local; if no listener is set, the click builds data and sends
                // nothing.
                final ScheduleCreateListener listener = createScheduleListener;
                if (listener!=null){
                    final String dataString = JSON.toJSONString(data);
                    listener.onCreateSchedule(dataString);
                }
            }
        });

        binding.tvScheduleTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh dialog is built on each tap, with dateChoiceListener attached before
                // show.
                DateChoiceDialog dateChoiceDialog = new DateChoiceDialog(getContext());
                dateChoiceDialog.setListener(dateChoiceListener);
                dateChoiceDialog.show();
            }
        });

        RxTextView.afterTextChangeEvents(binding.etScheduleContent).subscribe(new ValueConsumer<TextChangeEvent>() {
            @Override
            public void accept(TextChangeEvent textChangeEvent) throws Exception {
                // 监听内容
                final Editable text = textChangeEvent.editable();
                // A missing Editable is ignored, leaving both the confirm state and
                // scheduleContent unchanged.
                if (text==null)
                    return;

                final String content = text.toString();
                setConfirmEnabled(content);

                // Stripping applies only while nothing is stored yet. A first input of "\nhi" is
                // stored as "hi", while later edits are kept exactly as typed.
                if (TextUtils.isEmpty(scheduleContent)) {
                    scheduleContent = stripLeadingNewline(content);
                } else {
                    scheduleContent = content;
                }
            }
        });
    }

    /**
     * The range runs from now to five years ahead. The picker is built once and cached in
     * datePicker, so its range and callback come from the first call.
     */
    private void showDatePickerDialog() {
        Calendar deafualt = Calendar.getInstance();
        long minDate = deafualt.getTimeInMillis();

        deafualt.add(Calendar.YEAR, 5);
        long maxDate = deafualt.getTimeInMillis();

        DatePicker dialog = datePicker;

        if (dialog==null) {
            dialog = new DatePicker(getContext(), new DatePicker.Callback() {
                @Override
                public void onTimeSelected(long timestamp) {
                    // Replaces any earlier date with the picked timestamp; getScheduleTime later
                    // moves it to 09:00.
                    scheduleDate = new Date(timestamp);
                    setScheduleTimeBgContent(scheduleDate);
                    setConfirmEnabled(binding.etScheduleContent.getText().toString());

                    showKeyboardDelayed();
                }
            }, minDate, maxDate);
            datePicker = dialog;
        }

        // Set again on every show; it brings the keyboard back however the picker closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 时间选择后要弹出键盘
                showKeyboardDelayed();
            }
        });

        dialog.setCancelable(false);
        dialog.setCanShowPreciseTime(false);//不显示时和分
        dialog.setScrollLoop(false);//不允许循环滚动
        dialog.setCanShowAnim(true);//显示动画
        // Opens on the stored date if one exists, otherwise on now.
        dialog.show(scheduleDate!=null?scheduleDate.getTime():minDate);
    }

    private DatePicker datePicker;

    /**
     * 延迟让输入框获取焦点并弹出键盘
     */
    private void showKeyboardDelayed(){
        // Posts to the main thread with a 100 ms delay, so focus is requested after the current
        // event has finished.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final EditText input = binding.etScheduleContent;
                input.setFocusable(true);
                input.setFocusableInTouchMode(true);

                final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Focus is requested only when the input method service is available.
                if (imm!=null) {
                    input.requestFocus();

                    imm.showSoftInput(input, 0);
                }
            }
        }, 100);
    }

    public void setOnCreateScheduleListener(ScheduleCreateListener listener){
        this.createScheduleListener = listener;
    }

    /**
     * Acts only when the text starts with a newline, and then removes every newline. "\na\nb"
     * becomes "ab", while "a\nb" is returned unchanged.
     */
    private String stripLeadingNewline(String content){
        return !TextUtils.isEmpty(content) && content.startsWith("\n")? content.replace("\n",""):content;
    }

    /**
     * Round-trips through text to keep only the day. Any moment on a day formats to that day's
     * yyyy-MM-dd, gains " 09:00", and parses back as 09:00 local time. A failed parse leaves 0.
     */
    private long getScheduleTime(){
        long time = 0L;

        if (scheduleDate!=null){
            final Date date = parseDate(formatDate(scheduleDate, dateFormat)+" 09:00", dateTimeFormat);
            if (date!=null){
                time = date.getTime();
            }
        }

        return time;
    }

    private String formatDayOfMonth(Date date){
        final String dateString = formatDate(date, dateFormat);
        // Takes the part after the last '-' of yyyy-MM-dd, which is the two-digit day.
        return dateString.substring(dateString.lastIndexOf('-')+1);
    }

    private String formatDate(Date date, @NonNull DateFormat formatter){
        return formatter.format(date);
    }

    private Date parseDate(String dateString, @NonNull DateFormat formatter){
        Date date =null;

        try {
            // A ParseException is swallowed, so callers get null for unparsable text.
            date = formatter.parse(dateString);
        } catch (ParseException e) {
            // nothing to do
        }

        return date;
    }

    public void setScheduleDate(long scheduleDateMillis){
        // Zero means no date: the stored date is cleared and the label is reset.
        if (scheduleDateMillis!=0){
            scheduleDate = new Date(scheduleDateMillis);
            setScheduleTimeBgContent(scheduleDate);
        } else {
            scheduleDate = null;
            clearTimeView();
        }
    }

    public void setScheduleTextMessage(String text){
        // Null or empty text leaves the input unchanged.
        if (TextUtils.isEmpty(text))
            return;

        final String emojiContent = EmojiUtils.convert(text);

        // setText fires the text watcher, which updates scheduleContent and the confirm state.
        binding.etScheduleContent.setText(emojiContent);
        // Puts the cursor at the end of the inserted text.
        binding.etScheduleContent.setSelection(binding.etScheduleContent.getText().length());
    }
}
