/*
 * Stores records in a RecordDatabase built from RecordDbConfig's table configuration and reads
 * them back as a list. The constructor and later saves both build the database through
 * createDatabase. A failed build leaves the field null, and saveRecord tries the build again
 * before writing. Errors are caught rather than thrown: loadRecords returns null, and saveRecord
 * returns without writing.
 */
package unnamed;

import android.content.Context;

import com.amap.api.col.n3.e1;
import com.amap.api.col.n3.i1;

import java.util.List;

/**
 * 记录信息存储类
 *
 */
public final class LocationRecordStore {
	/**
	 * 记录信息存储数据库
	 */
	private RecordDatabase database;
	private Context context;

	/**
	 * 定位记录结果存储
	 * @param context
	 *            上下文对象
	 */
	public LocationRecordStore(Context context, boolean initDb) {
		this.context = context;
		database = createDatabase(context, initDb);
	}

	/**
	 * Returns null when construction throws. The error goes to i1.s only when upgrade is false.
	 */
	private static RecordDatabase createDatabase(Context context, boolean upgrade) {
		RecordDatabase base = null;
		try {
			base = new RecordDatabase(context, RecordDatabase.getTableConfig(RecordDbConfig.class));
		} catch (Throwable e) {
			if (!upgrade) {
				i1.s(e,"sd","gdb");
			}
		}
		return base;
	}

	/**
	 * @return 返回存储记录
	 */
	public final List<e1> loadRecords() {
		List<e1> records = null;
		try {
			String table = e1.l();
			// If the database was never built, the null field throws here and the catch returns
			// null.
			records = database.query(table, e1.class, true);
		} catch (Throwable t) {
			t.printStackTrace();
			records = null;
		}
		return records;
	}

	/**
	 * 保存记录到本地
	 *
	 */
	public final void saveRecord(e1 record) {
		if (record == null) {
			return;
		}
		try {
			if (database == null) {
				database = createDatabase(context, false);
			}
			String sql = e1.b(record.a());
			List<e1> results = database.queryByKey(sql, e1.class);
			// With no stored row for the key the record is inserted. If an equal row is found the
			// save does nothing. Otherwise the key's rows are updated with this record.
			if (results == null || results.size() == 0) {
				database.insert(record);
			} else {
				for (e1 r : results) {
					if (r.equals(record)) {
						return;
					}
				}
				database.update(sql, record);
			}
		} catch (Throwable e) {
            i1.s(e, "sd", "it");
		}
	}
}
