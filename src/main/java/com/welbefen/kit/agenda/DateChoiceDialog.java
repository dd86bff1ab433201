/*
 * Shows five schedule-date choices and reports the one clicked to a single optional listener as a
 * type code plus, for some codes, a date. The constructor fixes the window width, onCreate
 * inflates the layout and only then wires the clicks, since the bound views exist only after
 * inflation. Each click computes its date (or none), notifies the listener and dismisses the
 * dialog. The codes are 1 today, 2 tomorrow and 4 next Monday, each with a date, and 8 pick a time
 * and 16 clear the time, each with a null date.
 */
package com.welbefen.kit.agenda;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.welbefen.kit.R;
import com.welbefen.kit.databinding.MxDialogFragmentDateChoiseBinding;
import com.welbefen.kit.internal.common.util.WindowUtils;

import java.util.Calendar;
import java.util.Date;

import unnamed.RxObservable;
import unnamed.ValueConsumer;

/**
 * 选择日程时间的弹窗类
 */
public class DateChoiceDialog extends Dialog {

    /**
     * Hears the choice: its type code and, for the types that carry one, the date.
     */
    public interface DateChoiceListener {
        /**
         * The date keeps the current time of day; the receiver decides what time to use.
         */
        void onDateChoice(int type, Date date);
    }


    private DateChoiceListener dateChoiceListener;

    public DateChoiceDialog(@NonNull Context context) {
        super(context, R.style.DialogStyle);
        // Runs in the constructor, where the dialog's window already exists; 320 dp is converted
        // to pixels for the running device.
        setDialogWidth(context, 320f);
    }

    private void setDialogWidth(Context context, float width){
        final Window window =getWindow();
        if (window!=null){
            // Removes the decor padding so the set width applies to the content edge to edge.
            window.getDecorView().setPadding(0,0,0,0);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowUtils.dip2px(context, width);
            window.setAttributes(params);
        }
    }

    private MxDialogFragmentDateChoiseBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent; setContentView then places the root in the dialog window.
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.mx_dialog_fragment_date_choise, null, false);
        setContentView(binding.getRoot());

        bindClicks();
    }

    @SuppressLint("CheckResult")
    private void bindClicks(){
        RxObservable.clicks(binding.llToday).subscribe(new ValueConsumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // 今天
                Calendar todayCalendar = Calendar.getInstance();

                // Passes the current moment, including its time of day, as today's date.
                notifyListener(1, todayCalendar.getTime());
                dismiss();
            }
        });

        RxObservable.clicks(binding.llTomorrow).subscribe(new ValueConsumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // 明天
                Calendar todayCalendar = Calendar.getInstance();
                // Adding to DAY_OF_MONTH rolls over month and year ends, so the last day of a
                // month becomes the first of the next.
                todayCalendar.add(Calendar.DAY_OF_MONTH, 1);

                notifyListener(2, todayCalendar.getTime());
                dismiss();
            }
        });

        RxObservable.clicks(binding.llNextMonday).subscribe(new ValueConsumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // 下周一
                Calendar todayCalendar = Calendar.getInstance();
                // DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, so subtracting 1 gives
                // Sunday 0 and Monday 1 through Saturday 6.
                int dayInWeek = todayCalendar.get(Calendar.DAY_OF_WEEK) - 1;
                // Maps Sunday to 7 and then shifts, giving days since Monday: Monday 0, Wednesday
                // 2, Sunday 6.
                dayInWeek = (dayInWeek == 0 ? 7 : dayInWeek) - 1;
                // Steps back to this week's Monday. On a Wednesday that is 2 days back; on a
                // Sunday it is 6 days back.
                todayCalendar.add(Calendar.DAY_OF_MONTH, -dayInWeek);
                // One week on from that Monday gives the next Monday. On a Monday itself this is 7
                // days later, and on a Sunday it is the following day.
                todayCalendar.add(Calendar.DAY_OF_MONTH, 7);

                notifyListener(4, todayCalendar.getTime());
                dismiss();
            }
        });

        RxObservable.clicks(binding.llClearTime).subscribe(new ValueConsumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // 清除时间
                notifyListener(16, null);
                dismiss();
            }
        });

        RxObservable.clicks(binding.llSelectTime).subscribe(new ValueConsumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // 选择时间
                notifyListener(8, null);
                dismiss();
            }
        });
    }

    private void notifyListener(int type, Date date){
        // A missing listener is allowed: the click then only dismisses the dialog.
        if (dateChoiceListener!=null){
            dateChoiceListener.onDateChoice(type, date);
        }
    }

    public void setListener(DateChoiceListener dateChoiceListener){
        this.dateChoiceListener = dateChoiceListener;
    }
}
