package unnamed;

import android.content.Context;
import android.database.Cursor;

import com.welbefen.kit.api.callback.MXEventExecuteListener;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.utils.logutils.MXLog;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Local sort ids order the messages of a chat as text: the message id zero-padded to 19 digits,
 * then a 3-digit counter. A server message gets counter 000; messages sent locally take the
 * newest id with the counter advanced (ChatMessageUtils.nextLocalIdSuffix), so they sort after
 * it and before the next server message.
 */
public class SortIdGenerator {

    private static volatile SortIdGenerator instance;

    private SortIdGenerator() {
    }

    public static SortIdGenerator getInstance() {
        if (instance == null) {
            synchronized (SortIdGenerator.class) {
                if (instance == null) {
                    instance = new SortIdGenerator();
                }
            }
        }
        return instance;
    }

    public String generate(long messageId) {
        return String.format("%019d", messageId) + "000";
    }

    public String createSortId(long messageId) {
        return generate(messageId);
    }

    /**
     * On a worker thread, gives every stored message that still has the column's default sort id
     * (rows from before the column existed) the sort id of its message id, reporting progress.
     */
    public void start(final Context context, final MXEventExecuteListener listener) {
        ThreadHelper.runOnWorker(new Runnable() {
            @Override
            public void run() {
                try {
                    migrate(context, listener);
                    if (listener != null) {
                        listener.onComplete();
                    }
                } catch (Exception e) {
                    MXLog.log("mxdebug", "[SortIdGenerator][start] migration failed {}", e);
                    if (listener != null) {
                        listener.onFailure();
                    }
                }
            }
        });
    }

    private void migrate(Context context, MXEventExecuteListener listener) {
        String defaultId = generate(0);
        ConversationDbAccess access = new ConversationDbAccess(context);
        try {
            migrate(access.getDatabase(context), defaultId, listener);
        } finally {
            access.close();
        }
    }

    private void migrate(SQLiteDatabase db, String defaultId, MXEventExecuteListener listener) {
        List<long[]> rows = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT rowid, message_id FROM message_list WHERE local_sort_id = ? AND message_id > 0",
                new String[]{defaultId});
        try {
            while (cursor.moveToNext()) {
                rows.add(new long[]{cursor.getLong(0), cursor.getLong(1)});
            }
        } finally {
            cursor.close();
        }
        int total = rows.size();
        for (int i = 0; i < total; i++) {
            long[] row = rows.get(i);
            db.execSQL("UPDATE message_list SET local_sort_id = ? WHERE rowid = ?",
                    new Object[]{generate(row[1]), row[0]});
            if (listener != null) {
                listener.onProgress(i + 1, total);
            }
        }
    }
}
