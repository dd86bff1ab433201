package unnamed;

import android.database.sqlite.SQLiteDatabase;

/**
 * Describes one database: its name, target version, initial schema, and the steps that bring any
 * older version up to getVersion().
 */
public interface DatabaseMigration {

    /**
     * Return the name of the database
     * @return String database name
     */
    String getDatabaseName();

    /**
     * Return the database version
     * @return int database version
     */
    int getVersion();

    /**
     * Create the tables of a new database
     * @param db database instance
     */
    void onCreate(SQLiteDatabase db);

    /**
     * Upgrade the database from the given old version
     * @param db database instance
     * @param oldVersion previous database version
     */
    void onUpgrade(SQLiteDatabase db, int oldVersion);
}
