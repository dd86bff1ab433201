/*
 * Aggregates counted performance records in memory and persists them to files, to be uploaded
 * later. addRecord merges records into the shared entries map, grouped by id and key, and only
 * works after setEntries has supplied a map. flush writes each group through saveBatch to a
 * numbered file under the "perf" folder, then empties the map. uploadPending moves those files to
 * "perfUploading", reads each one, deletes it and sends its lines.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class PerfCache implements PerfCacheSink {

    protected Context context;
    /**
     * The outer key is cacheKey ("id#key"), and the inner key is PerfSerializer.recordKey. It
     * stays null until setEntries is called, and flush and addRecord do nothing while it is null.
     */
    private HashMap<String, HashMap<String, ChatUnit>> entries;

    public PerfCache(Context context) {
        this.context = context;
    }

    @Override
    public void setEntries(HashMap<String, HashMap<String, ChatUnit>> entries) {
        this.entries = entries;
    }

    /**
     * For example, id 7 and key "net" give "7#net".
     */
    public static String cacheKey(ChatUnit chatUnit) {
        return String.valueOf(chatUnit.id) + "#" + chatUnit.key;
    }

    private String filePath(ChatUnit first) {
        int id = first.id;
        String key = first.key;
        String fileName = "";
        // When id is not positive or key is empty, the name stays empty and the path resolves to
        // the folder itself. freeFilePath rejects that case.
        if (id > 0 && !TextUtils.isEmpty(key)) {
            fileName = String.valueOf(id) + "#" + key;
        }
        File folder = new File(context.getFilesDir(), "perf");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, fileName).getAbsolutePath();
    }

    private String freeFilePath(ChatUnit first) {
        String fileName = filePath(first);
        if (first.id <= 0 || TextUtils.isEmpty(first.key)) {
            return null;
        }
        String freeFileName = null;
        // For base "…/perf/7#net", the candidates are "7#net0" through "7#net19", and the first
        // one PerfFiles.isWritable accepts is used. If none is accepted, the result is null and
        // the batch is dropped.
        for (int i = 0; i < 20; i++) {
            String newName = fileName + String.valueOf(i);
            boolean accessOk = PerfFiles.isWritable(context, newName);
            if (accessOk) {
                freeFileName = newName;
                break;
            }
        }
        return freeFileName;
    }

    @Override
    public void uploadPending() {
        PerfFiles.moveFiles(context, "perf", "perfUploading");
        File[] files = PerfFiles.listFiles(context, "perfUploading");
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file != null) {
                    List<String> uploadRecords = PerfSerializer.readLines(context, file.getAbsolutePath());
                    // The file is deleted before sending, so a failed send does not leave the
                    // records on disk.
                    file.delete();
                    uploadLines(uploadRecords);
                }
            }
        }
    }

    @Override
    public void flush() {
        if (entries == null) {
            return;
        }
        if (entries.size() > 0) {
            for (String key : entries.keySet()) {
                HashMap<String, ChatUnit> mapValue = entries.get(key);
                if (mapValue != null && mapValue.size() > 0) {
                    ChatUnit[] values = new ChatUnit[mapValue.size()];
                    mapValue.values().toArray(values);
                    saveBatch(values);
                }
            }
        }
        entries.clear();
    }

    public void uploadLines(List<String> uploadRecords) {
        PerfFiles.sendRecords(context, uploadRecords);
    }

    public void saveBatch(ChatUnit[] bucket) {
        // Only the first record chooses the file, so callers must pass a non-empty bucket whose
        // records share one id and key. flush ensures both.
        ChatUnit first = bucket[0];
        String filePath = freeFilePath(first);
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        PerfSerializer.writeRecords(filePath, bucket);
    }

    @Override
    public void addRecord(ChatUnit first) {
        if (!(first instanceof CountedPerfRecord)) {
            return;
        }
        if (entries == null) {
            return;
        }
        CountedPerfRecord newRecord = (CountedPerfRecord) first;
        String cacheKey = cacheKey(newRecord);
        String recordKey = PerfSerializer.recordKey(newRecord);
        HashMap<String, ChatUnit> mapValue = entries.get(cacheKey);
        if (mapValue == null) {
            mapValue = new HashMap<>();
        }
        CountedPerfRecord existRecord = (CountedPerfRecord) mapValue.get(recordKey);
        // Merging folds the old count and total into the incoming record, which then replaces the
        // old one. For example, counts 2 and 3 become 5.
        if (existRecord != null) {
            newRecord.count += existRecord.count;
            newRecord.total += existRecord.total;
        }
        mapValue.put(recordKey, newRecord);
        entries.put(cacheKey, mapValue);
    }

}
