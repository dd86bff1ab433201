/*
 * Stores file records (table WBFile) and file-open notes (table WBFileOpenNote) in one SQLite
 * database and maps rows to FilePO and FileOpenNote objects. A lazily created singleton keeps the
 * FileDbOpenHelper and the open database in static fields, and most public methods lock on that
 * instance so their queries and writes do not interleave. WBFile queries filter on EXT_1 using the
 * int argument they are given, while inserts fill EXT_1 with the current identity id and EXT_2
 * with the download time; listings sort by EXT_2. Some delete methods also remove the matching
 * file on disk. After close the static database is null, and clearFiles is the only method that
 * opens it again.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.bean.FileOpenNote;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class FileDbService {

    /**
     * volatile makes the double-checked locking in getInstance safe: another thread cannot see the
     * reference before the constructor has finished.
     */
    private static volatile FileDbService instance;

    /**
     * Shared by every caller. initDatabase sets it, close clears it, and clearFiles rebuilds it
     * when it is null.
     */
    private static FileDbOpenHelper dbHelper;

    /**
     * Handle used by most queries. deleteFileById, deleteLocalFileByUrl and findIdByUrl instead
     * take a local handle from dbHelper.
     */
    private static SQLiteDatabase database;

    /**
     * Read by isFileDownloaded to reach DownloadManager. close sets it to null.
     */
    private Context context;

    /**
     * Final copy of the application context, kept so clearFiles can rebuild the helper after close
     * has cleared context.
     */
    private final Context appContext;

    /**
     * Keeping the application context, not the Context passed in, keeps the singleton from holding
     * a short-lived component such as an activity.
     */
    private FileDbService(Context context) {
        // initDatabase reassigns this field with the same application context of the first
        // getInstance call.
        this.context = context.getApplicationContext();
        this.appContext = this.context;
        initDatabase(this.context);
    }

    /**
     * The outer null check skips the lock once the instance exists. The inner check stops two
     * threads that both passed the first check from each building an instance. Only the first
     * call's context is used; later arguments are ignored.
     */
    public static FileDbService getInstance(Context context) {
        if (instance == null) {
            synchronized (FileDbService.class) {
                if (instance == null) {
                    instance = new FileDbService(context);
                }
            }
        }
        return instance;
    }

    /**
     * Copies the cursor's current row into filePO by column name; the caller must position the
     * cursor first. is_followed_by is read as text through Boolean.parseBoolean, so only the text
     * "true", in any case, gives true.
     */
    private void fillFilePO(Cursor cursor, FilePO filePO) {
        filePO.setOriginal_type(cursor.getString(cursor.getColumnIndex("origin_type")));
        filePO.setLocal_file_path(cursor.getString(cursor.getColumnIndex("local_path")));
        filePO.setOriginal_id(cursor.getString(cursor.getColumnIndex("origin_id")));
        filePO.setAccess_control(cursor.getString(cursor.getColumnIndex("access_control")));
        filePO.setApi_url(cursor.getString(cursor.getColumnIndex("api_url")));
        filePO.setCatalog(cursor.getString(cursor.getColumnIndex("catalog")));
        filePO.setConversation_id(cursor.getString(cursor.getColumnIndex("conversation_id")));
        filePO.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
        filePO.setCreator_id(cursor.getInt(cursor.getColumnIndex("creator_id")));
        filePO.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        filePO.setDownload_url(cursor.getString(cursor.getColumnIndex("download_url")));
        filePO.setGroup_id(cursor.getString(cursor.getColumnIndex("group_id")));
        filePO.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
        filePO.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        filePO.setIs_followed_by(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("is_followed_by"))));
        filePO.setName(cursor.getString(cursor.getColumnIndex("name")));
        filePO.setPreview_url(cursor.getString(cursor.getColumnIndex("preview_url")));
        filePO.setSize(cursor.getInt(cursor.getColumnIndex("size")));
        filePO.setThumbnail_url(cursor.getString(cursor.getColumnIndex("thumbnail_url")));
        filePO.setType(cursor.getString(cursor.getColumnIndex("type")));
        filePO.setUpdate_at(cursor.getString(cursor.getColumnIndex("update_at")));
        filePO.setUpdate_count(cursor.getInt(cursor.getColumnIndex("updates_count")));
        filePO.setOpen_preview_url(cursor.getString(cursor.getColumnIndex("open_preview_url")));
        filePO.setContent_type(cursor.getString(cursor.getColumnIndex("content_type")));
        filePO.setLocal_file_path(cursor.getString(cursor.getColumnIndex("local_path")));
        // EXT_2 holds the download time as text. For example, "1700000000000" becomes
        // 1700000000000L. A null or empty value leaves download_at unchanged, and non-numeric text
        // throws NumberFormatException.
        String downloadAtStr = cursor.getString(cursor.getColumnIndex("EXT_2"));
        if (downloadAtStr != null && !"".equals(downloadAtStr)) {
            filePO.setDownload_at(Long.parseLong(downloadAtStr));
        }
        filePO.setFileUnique(cursor.getString(cursor.getColumnIndex("file_unique")));
    }

    /**
     * Runs once, from the constructor. It opens the writable database that the static field shares
     * across all callers.
     */
    private void initDatabase(Context context) {
        this.context = context;
        dbHelper = new FileDbOpenHelper(context);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Upserts a note. It looks for an existing row with findOpenNote's key. If none exists it
     * inserts every column; otherwise it updates only owa_url, download_url, local_url and
     * open_time on that row's _id. It returns the inserted row id, or the count of updated rows,
     * or 0 when the note is null. The instance lock covers both the lookup and the write.
     */
    public long saveOpenNote(FileOpenNote fileOpenNote) {
        synchronized (instance) {
            long result = 0;
            if (fileOpenNote != null) {
                // Which fields form the key depends on the source type; see findOpenNote.
                FileOpenNote temp = findOpenNote(fileOpenNote.getSourceType(), fileOpenNote.getMessageId(), fileOpenNote.getDownloadUrl(), fileOpenNote.getFileName(), fileOpenNote.getCurrentUserId());
                ContentValues values = new ContentValues();
                if (temp == null) {
                    putOpenNoteValues(values, fileOpenNote);
                    result = database.insert("WBFileOpenNote", null, values);
                } else {
                    values.put("owa_url", fileOpenNote.getOwaUrl());
                    values.put("download_url", fileOpenNote.getDownloadUrl());
                    values.put("local_url", fileOpenNote.getLocalUrl());
                    values.put("open_time", fileOpenNote.getOpenTime());
                    result = database.update("WBFileOpenNote",
                            values,
                            "_id = ?",
                            new String[]{String.valueOf(temp.get_id())});
                }
            }
            return result;
        }
    }

    /**
     * Finds one note for a user. Notes of type "chat" or "circle" match on message id; every other
     * type matches on download URL plus file name. The method returns the first matching row, or
     * null. The cursor is closed in finally even on the early returns.
     */
    public FileOpenNote findOpenNote(String soucreType, String messageId, String downloadUrl, String fileName, String currentUserId) {
        Cursor cursor = null;
        FileOpenNote fileOpenNote = null;
        try {
            if (TextUtils.equals(soucreType, "chat") || TextUtils.equals(soucreType, "circle")) {
                // Android's rawQuery rejects null bind values, so a null messageId or
                // currentUserId here throws IllegalArgumentException.
                cursor = database.rawQuery("select * from WBFileOpenNote where source_type = ? and message_id = ? and current_user_id = ?", new String[]{soucreType, messageId, currentUserId});
                if (cursor != null && cursor.moveToFirst()) {
                    fileOpenNote = new FileOpenNote();
                    readOpenNote(cursor, fileOpenNote);
                    return fileOpenNote;
                }
            } else {
                cursor = database.rawQuery("select * from WBFileOpenNote where download_url = ? and file_name = ? and current_user_id = ?", new String[]{downloadUrl, fileName, currentUserId});
                if (cursor != null && cursor.moveToFirst()) {
                    fileOpenNote = new FileOpenNote();
                    readOpenNote(cursor, fileOpenNote);
                    return fileOpenNote;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return fileOpenNote;
    }

    /**
     * Substring match on name within one EXT_1 value, with rows sorted by EXT_2 descending. The
     * name is placed in the LIKE pattern unescaped, so % and _ act as wildcards: "a_b" also
     * matches "axb". A null name becomes the pattern "%null%".
     */
    public List<FilePO> searchFiles(int fileSource, String name) {
        synchronized (instance) {
            List<FilePO> fileList = new ArrayList<>();
            Cursor cursor = null;
            try {
                cursor = database.rawQuery("select * from WBFile where (EXT_1 = ? and name like ?) order by EXT_2 DESC", new String[]{String.valueOf(fileSource), "%" + name + "%"});
                while (cursor.moveToNext()) {
                    FilePO filePO = new FilePO();
                    fillFilePO(cursor, filePO);
                    fileList.add(filePO);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return fileList;
        }
    }

    /**
     * Closes the database and clears the static helper, database and context fields. The instance
     * itself is kept, so a later getInstance returns this object without reopening the database.
     */
    public void close() {
        synchronized (instance) {
            if (database != null) {
                database.close();
                database = null;
            }
            dbHelper = null;
            context = null;
        }
    }

    /**
     * Removes only the WBFile row; any downloaded file on disk stays. listFiles calls this while
     * its own cursor is still open.
     */
    public void deleteFileById(int id) {
        synchronized (instance) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            database.delete("WBFile", "_id = ?", new String[]{String.valueOf(id)});
        }
    }

    /**
     * Writes all twelve note columns into values. _id is left out, so the insert assigns it.
     */
    public void putOpenNoteValues(ContentValues values, FileOpenNote fileOpenNote) {
        values.put("file_id", fileOpenNote.getFileId());
        values.put("file_name", fileOpenNote.getFileName());
        values.put("owa_url", fileOpenNote.getOwaUrl());
        values.put("download_url", fileOpenNote.getDownloadUrl());
        values.put("local_url", fileOpenNote.getLocalUrl());
        values.put("open_time", fileOpenNote.getOpenTime());
        values.put("source_type", fileOpenNote.getSourceType());
        values.put("source_name", fileOpenNote.getSourceName());
        values.put("current_user_id", fileOpenNote.getCurrentUserId());
        values.put("conversation_id", fileOpenNote.getConversationId());
        values.put("message_id", fileOpenNote.getMessageId());
        values.put("conversation_type", fileOpenNote.getConversationType());
    }

    /**
     * Inverse of putOpenNoteValues, plus _id. It reads the cursor's current row only.
     */
    public void readOpenNote(Cursor cursor, FileOpenNote fileOpenNote) {
        fileOpenNote.set_id(cursor.getLong(cursor.getColumnIndex("_id")));
        fileOpenNote.setFileId(cursor.getString(cursor.getColumnIndex("file_id")));
        fileOpenNote.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
        fileOpenNote.setOwaUrl(cursor.getString(cursor.getColumnIndex("owa_url")));
        fileOpenNote.setDownloadUrl(cursor.getString(cursor.getColumnIndex("download_url")));
        fileOpenNote.setLocalUrl(cursor.getString(cursor.getColumnIndex("local_url")));
        fileOpenNote.setOpenTime(cursor.getString(cursor.getColumnIndex("open_time")));
        fileOpenNote.setSourceType(cursor.getString(cursor.getColumnIndex("source_type")));
        fileOpenNote.setSourceName(cursor.getString(cursor.getColumnIndex("source_name")));
        fileOpenNote.setCurrentUserId(cursor.getString(cursor.getColumnIndex("current_user_id")));
        fileOpenNote.setConversationId(cursor.getString(cursor.getColumnIndex("conversation_id")));
        fileOpenNote.setMessageId(cursor.getString(cursor.getColumnIndex("message_id")));
        fileOpenNote.setConversationType(cursor.getString(cursor.getColumnIndex("conversation_type")));
    }

    /**
     * The row is deleted before any disk work, so a failure while deleting the file cannot keep
     * the row. Any exception from the disk step is logged rather than thrown.
     */
    public void deleteFile(FilePO filePO) {
        database.delete("WBFile", "_id = ?", new String[]{String.valueOf(filePO.getId())});
        try {
            // origin_type is stored as text, so the check compares against the string "6". For
            // that type local_file_path is the file itself; other types are looked up by name
            // under the download root.
            if (TextUtils.equals(filePO.getOriginal_type(), String.valueOf(6))) {
                File file = new File(filePO.getLocal_file_path());
                if (file.exists()) {
                    file.delete();
                }
            } else {
                deleteDownloadedFile(filePO.getName());
            }
        } catch (Exception e) {
            MXLog.log("mxdebug", "[FileDBService][deleteDownloadedFile] delete file error {} ", e);
        }
    }

    /**
     * Inserts every FilePO as a new row without checking for duplicates. The loop holds the
     * instance lock, but each execSQL runs as its own statement, so an exception partway leaves
     * the earlier rows inserted.
     */
    public void insertFiles(ArrayList<FilePO> filePOList) {
        synchronized (instance) {
            for (FilePO file : filePOList) {
                database.execSQL("insert into WBFile ( access_control, api_url, catalog, conversation_id, created_at, creator_id, description, download_url, group_id, icon, is_followed_by, name, preview_url, size, thumbnail_url, type, update_at, updates_count, open_preview_url, content_type, EXT_1, EXT_2,origin_type,local_path,origin_id,file_unique) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{
                                file.getAccess_control(),
                                file.getApi_url(),
                                file.getCatalog(),
                                file.getConversation_id(),
                                file.getCreated_at(),
                                file.getCreator_id(),
                                file.getDescription(),
                                file.getDownload_url(),
                                file.getGroup_id(),
                                file.getIcon(),
                                file.isIs_followed_by(),
                                file.getName(),
                                file.getPreview_url(),
                                file.getSize(),
                                file.getThumbnail_url(),
                                file.getType(),
                                file.getUpdate_at(),
                                file.getUpdate_count(),
                                file.getOpen_preview_url(),
                                file.getContent_type(),
                                String.valueOf(MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId()),
                                String.valueOf(file.getDownload_at()),
                                file.getOriginal_type(),
                                file.getLocal_file_path(),
                                file.getOriginal_id(),
                                file.getFileUnique()});
            }
        }
    }

    /**
     * Each file goes through deleteFile, which removes its row and disk file, while its id is
     * added to a comma list. For ids 3, 7 and 12 the final statement is "delete from WBFile where
     * _id in(3,7,12)". The early return on null or empty input keeps the in() list from being
     * empty.
     */
    public <F extends FilePO> void deleteFiles(Collection<F> files) {
        if (files == null || files.size() == 0) {
            return;
        }
        StringBuilder whereClauseBuilder = new StringBuilder();
        Iterator<F> iterator = files.iterator();
        while (iterator.hasNext()) {
            FilePO file = iterator.next();
            deleteFile(file);
            whereClauseBuilder.append(file.getId());
            if (iterator.hasNext()) {
                whereClauseBuilder.append(",");
            }
        }
        database.execSQL("delete from WBFile where _id in(" + whereClauseBuilder.toString() + ")");
    }

    /**
     * Only the first row with this download_url decides the result. It returns true if the file at
     * local_path existed and was deleted, and false otherwise. No match, a null handle, or any
     * exception, such as a null local_path, also gives false. The WBFile row itself is kept.
     */
    public boolean deleteLocalFileByUrl(String url) {
        synchronized (instance) {
            Cursor cursor = null;
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            if (database != null) {
                try {
                    // String.valueOf turns a null url into the text "null", so the bind value is
                    // never null.
                    cursor = database.rawQuery("select local_path from WBFile where download_url = ?", new String[]{String.valueOf(url)});
                    while (cursor.moveToNext()) {
                        String filePath = cursor.getString(cursor.getColumnIndex("local_path"));
                        File file = new File(filePath);
                        if (file.exists() && file.delete()) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                } catch (Exception e) {
                    return false;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the number of note rows removed, usually 0 or 1. Any exception, such as from a null
     * id, gives -1.
     */
    public int deleteOpenNote(String id) {
        synchronized (instance) {
            try {
                return database.delete("WBFileOpenNote",
                        "_id = ?",
                        new String[]{id});
            } catch (Exception e) {
                return -1;
            }
        }
    }

    /**
     * Returns the first row that matches both EXT_1 and download_url, or null. Every match is read
     * into datas, but only index 0 is used. With no rows getCount is 0, so the loop does not run.
     */
    public FilePO findFileByUrl(int fileType, String downloadUrl) {
        synchronized (instance) {
            Cursor cursor = null;
            List<FilePO> datas = new ArrayList<FilePO>();
            try {
                cursor = database.rawQuery("select * from WBFile where EXT_1 = ? and download_url = ?",
                        new String[]{String.valueOf(fileType), downloadUrl});
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    FilePO po = new FilePO();
                    fillFilePO(cursor, po);
                    datas.add(po);
                    cursor.moveToNext();
                }

                if (datas.isEmpty()) {
                    return null;
                }
                return datas.get(0);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Lists rows for one EXT_1 value, newest EXT_2 first. Rows whose local path lies under the
     * skin folder are deleted from the table as they are met, so the list can be shorter than the
     * cursor's count. The method takes no lock itself; deleteFileById locks for each removal.
     */
    public ArrayList<FilePO> listFiles(int fileType) {
        ArrayList<FilePO> list = new ArrayList<FilePO>();
        Cursor cursor = null;
        try {
            cursor =
                    database.rawQuery("select * from WBFile where EXT_1 = ? order by EXT_2 DESC", new String[]{String.valueOf(fileType)});
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                FilePO po = new FilePO();
                fillFilePO(cursor, po);
                String skinPath = MXKit.getInstance().getKitConfiguration().getSkinFolder();
                // records pointing into the skin folder are removed instead of listed
                if (!TextUtils.isEmpty(po.getLocal_file_path()) && po.getLocal_file_path().contains(skinPath)) {
                    deleteFileById(po.getId());
                } else {
                    list.add(po);
                }
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Deletes every WBFile row for every EXT_1 value, and leaves WBFileOpenNote alone. When close
     * has cleared the helper it is rebuilt from appContext, and the static database is reassigned
     * from it.
     */
    public void clearFiles() {
        synchronized (instance) {
            if (dbHelper == null) {
                dbHelper = new FileDbOpenHelper(appContext);
            }
            database = dbHelper.getWritableDatabase();
            database.delete("WBFile", null, null);
        }
    }

    /**
     * Both checks must pass: the file that DownloadManager names for this URL must exist under the
     * download root, and a WBFile row with the same download_url must exist. The path is built by
     * plain string concatenation, so the root string supplies any separator.
     */
    public boolean isFileDownloaded(FilePO fileInfo) {
        String savedFileName = DownloadManager.getInstance(context).getFileNameByUrl(fileInfo.getDownload_url());
        File file = new File(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + savedFileName);
        if (!file.exists()) {
            return false;
        }
        return existsByUrl(fileInfo.getDownload_url());
    }

    /**
     * Same lookup as findFileByUrl, but keyed on file_unique. It returns the first match or null.
     */
    public FilePO findFileByUnique(int fileType, String fileUnique) {
        synchronized (instance) {
            Cursor cursor = null;
            List<FilePO> datas = new ArrayList<FilePO>();
            try {
                cursor = database.rawQuery("select * from WBFile where EXT_1 = ? and file_unique = ?", new String[]{String.valueOf(fileType), fileUnique});
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    FilePO po = new FilePO();
                    fillFilePO(cursor, po);
                    datas.add(po);
                    cursor.moveToNext();
                }

                if (datas.isEmpty()) {
                    return null;
                }
                return datas.get(0);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Returns every WBFile row for every EXT_1 value, sorted by EXT_2 descending.
     */
    public ArrayList<FilePO> getAllFiles() {
        synchronized (instance) {
            ArrayList<FilePO> list = new ArrayList<FilePO>();
            Cursor cursor = null;
            try {
                cursor = database.rawQuery("select * from WBFile order by EXT_2 DESC", new String[0]);
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    FilePO po = new FilePO();
                    fillFilePO(cursor, po);
                    list.add(po);
                    cursor.moveToNext();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return list;
        }
    }

    /**
     * Single-row form of insertFiles, with the same columns. EXT_1 gets the current identity id
     * and EXT_2 gets download_at as text.
     */
    public void insertFile(FilePO file) {
        synchronized (instance) {
            database.execSQL("insert into WBFile ( access_control, api_url, catalog, conversation_id, created_at, creator_id, description, download_url, group_id, icon, is_followed_by, name, preview_url, size, thumbnail_url, type, update_at, updates_count, open_preview_url, content_type, EXT_1, EXT_2,origin_type,local_path,origin_id,file_unique) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{
                            file.getAccess_control(),
                            file.getApi_url(),
                            file.getCatalog(),
                            file.getConversation_id(),
                            file.getCreated_at(),
                            file.getCreator_id(),
                            file.getDescription(),
                            file.getDownload_url(),
                            file.getGroup_id(),
                            file.getIcon(),
                            file.isIs_followed_by(),
                            file.getName(),
                            file.getPreview_url(),
                            file.getSize(),
                            file.getThumbnail_url(),
                            file.getType(),
                            file.getUpdate_at(),
                            file.getUpdate_count(),
                            file.getOpen_preview_url(),
                            file.getContent_type(),
                            String.valueOf(MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId()),
                            String.valueOf(file.getDownload_at()),
                            file.getOriginal_type(),
                            file.getLocal_file_path(),
                            file.getOriginal_id(),
                            file.getFileUnique()});
        }
    }

    /**
     * Resolves fileName under the download root by concatenation. A missing file is skipped, the
     * result of delete is ignored, and exceptions are printed rather than thrown.
     */
    public void deleteDownloadedFile(String fileName) {
        try {
            File file = new File(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + fileName);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * count(1) always yields exactly one row, so the loop reads it once. The result is true when
     * at least one row has this download_url; a null url is searched as the text "null".
     */
    public boolean existsByUrl(String url) {
        synchronized (instance) {
            Cursor cursor = null;
            int result = 0;
            try {
                cursor = database.rawQuery("select " + "count(1)" + " as num from WBFile where download_url = ?", new String[]{String.valueOf(url)});
                while (cursor.moveToNext()) {
                    result = cursor.getInt(0);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (result <= 0) {
                return false;
            }
            return true;
        }
    }

    /**
     * Returns the _id of the first row with this download_url, or -1 when there is none. It takes
     * its handle from dbHelper, not from the static field.
     */
    public int findIdByUrl(String url) {
        synchronized (instance) {
            int ID = -1;
            Cursor cursor = null;
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            try {
                cursor = database.rawQuery("select * from WBFile where download_url = ?", new String[]{String.valueOf(url)});
                if (cursor.moveToNext()) {
                    ID = cursor.getInt(cursor.getColumnIndex("_id"));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return ID;
        }
    }

    /**
     * Returns the user's notes, newest open_time first, as new FileOpenNote objects read by
     * readOpenNote. With no rows the list is empty, not null.
     */
    public List<FileOpenNote> listOpenNotes(String currentLoginUser) {
        synchronized (instance) {
            List<FileOpenNote> datas = new ArrayList<FileOpenNote>();
            Cursor cursor = null;

            try {
                cursor = database.rawQuery("select * from WBFileOpenNote where current_user_id = ? order by open_time DESC",
                        new String[]{currentLoginUser});
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    FileOpenNote po = new FileOpenNote();
                    readOpenNote(cursor, po);
                    datas.add(po);
                    cursor.moveToNext();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return datas;
        }
    }
}
