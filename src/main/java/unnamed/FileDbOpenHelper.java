/*
 * Creates the two tables on first open at version 1. Both CREATE statements use "if not exists",
 * and onUpgrade only reruns onCreate. A version bump therefore adds any missing table but never
 * changes the columns of a table that already exists.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database of downloaded files (WBFile) and of the record of opened files
 * (WBFileOpenNote). In WBFile, EXT_1 holds the identity id and EXT_2 the download time.
 */
public class FileDbOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "wbfile.db";
    /**
     * Raising this number makes SQLite call onUpgrade once on existing installs. That call only
     * creates missing tables and leaves existing ones as they are.
     */
    private static final int DATABASE_VERSION = 1;

    public FileDbOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is an autoincrement key, so saving the same file twice gives two rows; nothing here
        // enforces uniqueness of download_url or file_unique.
        db.execSQL("create table if not exists WBFile (_id integer primary key autoincrement,"
                + " access_control text, api_url text, catalog text, conversation_id text, created_at text,"
                + " creator_id integer, description text, download_url text, group_id text, icon text,"
                + " is_followed_by text, name text, preview_url text, size integer, thumbnail_url text,"
                + " type text, update_at text, updates_count integer, open_preview_url text, content_type text,"
                + " EXT_1 text, EXT_2 text, origin_type text, local_path text, origin_id text, file_unique text)");
        db.execSQL("create table if not exists WBFileOpenNote (_id integer primary key autoincrement,"
                + " file_id text, file_name text, owa_url text, download_url text, local_url text, open_time text,"
                + " source_type text, source_name text, current_user_id text, conversation_id text,"
                + " message_id text, conversation_type text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
