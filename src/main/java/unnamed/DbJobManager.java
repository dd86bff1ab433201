package unnamed;

import android.content.Context;
import android.database.Cursor;

import java.util.List;

/**
 * Runs database jobs of the push store.
 */
public class DbJobManager {

    /**
     * A query over one table, given as the parts of a SQL select. Each row read becomes one T; the
     * rows go to onResult together.
     */
    public abstract static class QueryJob<T> {
        protected final String table;
        protected final List<String> columns;
        protected final String selection;
        protected final String[] selectionArgs;
        protected final String groupBy;
        protected final String having;
        protected final String orderBy;
        protected final int extra;

        public QueryJob(String table, List<String> columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, int extra) {
            this.table = table;
            this.columns = columns;
            this.selection = selection;
            this.selectionArgs = selectionArgs;
            this.groupBy = groupBy;
            this.having = having;
            this.orderBy = orderBy;
            this.extra = extra;
        }

        public abstract Object getResult();

        public abstract void onResult(Context context, List<T> rows);

        public abstract T readRow(Context context, Cursor cursor);
    }
}
