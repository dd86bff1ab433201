/*
 * Supplies one month view for each Calendar in the dates list to a list-style widget. Every view
 * is built with the same current month, first weekday, day labels and date filter, and with the
 * adapter's single listener set. As a result, all month views report selections into that one set.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welbefen.kit.internal.im.record.ConversationSearchByDate;
import com.welbefen.kit.internal.im.view.SimpleMonthView;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CalendarMonthAdapter extends BaseAdapter {

    private List<Calendar> dates;
    private final Calendar currentMonth;
    private Context context;
    private List<String> dayLabels;
    private int firstDayOfWeek;
    private final ConversationSearchByDate.OnDatePickedListener dateFilter;

    private Set<OnDateSelectedListener> selectionListeners = new HashSet<>();

    public CalendarMonthAdapter(Context context, List<Calendar> dates,Calendar currentMonth,List<String> dayLabels,ConversationSearchByDate.OnDatePickedListener dateFilter) {
        this.context = context;
        this.dates = dates;
        this.dayLabels = dayLabels;
        this.dateFilter = dateFilter;
        this.currentMonth = currentMonth;
    }

    /**
     * Views read this value only when getView builds them, so a change shows only in views built
     * after it. Until this is called the value is 0.
     */
    public void setFirstDayOfWeek(int firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
    }

    @Override
    public int getCount() {
        // A null list yields no rows, but getItem and getView index the list without that check.
        return (dates == null) ? 0 : dates.size();
    }

    @Override
    public Object getItem(int position) {
        return dates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is built on every call and convertView is ignored, so month views that scroll
        // off screen are not reused.
        SimpleMonthView simpleMonthView = new SimpleMonthView(context, dates.get(position),this.currentMonth, firstDayOfWeek, dayLabels, dateFilter,selectionListeners);
        simpleMonthView.invalidate();
        return simpleMonthView;
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Calendar calendar);
    }
}
