/*
 * Binds each BackLogTask to the platform's two-line row, inflating a row only when there is no
 * convertView to reuse. getView converts the task's second-based start and end times to
 * milliseconds, and formatTime renders them with the context's locale date and time formats.
 */
package unnamed;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welbefen.kit.internal.backlog.bean.BackLogTask;

import java.util.List;

/**
 * Backlog tasks in a list: the title, and below it the start and end time. The list is the
 * caller's, so changes to it show after notifyDataSetChanged.
 */
public class SearchResultAdapter2 extends BaseAdapter {
    private final Context context;
    private final List<BackLogTask> tasks;

    public SearchResultAdapter2(Context context, List<BackLogTask> tasks) {
        this.context = context;
        this.tasks = tasks;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView and getItem are never asked for a position.
        return tasks == null ? 0 : tasks.size();
    }

    @Override
    public BackLogTask getItem(int position) {
        // Valid only for positions below getCount.
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids follow list order, not task identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Passing the parent with false gives correct layout params without attaching the row,
            // which the ListView does itself.
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        // The L suffix makes each product a long, so 60 seconds becomes 60000 milliseconds.
        BackLogTask task = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(task.getTitle());
        ((TextView) view.findViewById(android.R.id.text2)).setText(formatTime(task.getStartAt() * 1000L, task.getEndAt() * 1000L));
        return view;
    }

    /**
     * A time of zero or less is left out. With both times present the text is "date time - date
     * time", with only one there is no dash, and with neither it is empty.
     */
    private String formatTime(long startAt, long endAt) {
        java.text.DateFormat format = DateFormat.getDateFormat(context);
        java.text.DateFormat time = DateFormat.getTimeFormat(context);
        StringBuilder text = new StringBuilder();
        if (startAt > 0) {
            text.append(format.format(startAt)).append(' ').append(time.format(startAt));
        }
        if (endAt > 0) {
            if (text.length() > 0) {
                text.append(" - ");
            }
            text.append(format.format(endAt)).append(' ').append(time.format(endAt));
        }
        return text.toString();
    }
}
