/*
 * Counts every row of a table through a count(*) query job. create builds the query with no
 * selection, grouping or ordering, and readRow turns a cursor row into its first column as a long.
 * onResult keeps the first such value, and getResult returns it.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class MessageCountJob extends DbJobManager.QueryJob<Long> {

    private String description;

    /**
     * Stays 0 when onResult gets a null context or a null or empty list.
     */
    private long count = 0L;

    public MessageCountJob(String table, List<String> columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, int i, String description) {
        super(table, columns, selection, selectionArgs, groupBy, having, orderBy, i);
        this.description = description;
    }

    public static MessageCountJob create(String tableName) {
        List<String> columns = new ArrayList<String>();
        columns.add("count(*)");

        return new MessageCountJob(tableName, columns, null, null, null, null, null, 0, "job to get count of all message");
    }

    @Override
    public Object getResult() {
        return count;
    }

    @Override
    public void onResult(Context context, List<Long> list) {
        if (context != null) {
            if (null != list && list.size() > 0) {
                count = list.get(0);
            }
        }
    }

    @Override
    public Long readRow(Context context, Cursor cursor) {
        return cursor.getLong(0);
    }
}
