/*
 * Gives reference-counted access to an encrypted SQLCipher preferences database, with every
 * instance sharing one static open helper. Each constructor raises a shared count under a lock and
 * creates the helper only once. Each close lowers the count, and the helper is closed when the
 * count reaches zero. Writable handles come from SQLCipherDbKeyHelper. On first creation the
 * helper builds the preference and flag tables and then migrates data from an existing
 * "PREFERENCE.db". Upgrading from version 1 changes the database password inside a transaction.
 */
package com.welbefen.kit.internal.common.preference.cipher;

import android.content.Context;

import com.welbefen.kit.MXKitDBCipherMigrater;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.CipherSQLiteOpenHelper;
import unnamed.SQLCipherDbKeyHelper;

public class PreferenceDbAccess {
	
	public final static String DATABASE_NAME = "PREFERENCE_CIPHERED.db";
	
	public final static int DATABASE_VERSION = 2;
	
	/**
	 * Per-instance flag that keeps one instance from lowering the shared count twice, for example
	 * through close followed by finalize.
	 */
	private boolean isOpened;
	
	private static DatabaseHelper helper;
	
	/**
	 * Number of instances currently open across the whole process; guarded by lock.
	 */
	private static int refCount;//reference counter
	
	private static Object lock = new Object();
	
	
	public PreferenceDbAccess(Context context) {
        super();
        synchronized (lock) {
        	refCount++;
        	this.isOpened=true;
        	// The first caller's context builds the helper; later constructors reuse it and ignore
        	// their own context.
        	if(helper==null){
        		helper = new DatabaseHelper(context);
        	}
        }
    }
	

    public void close() {
    	 if(!this.isOpened){
         	return;
         }
         synchronized (lock) {
        	refCount--;
           	this.isOpened=false;
            // Only the last open instance closes the helper. The field is not reset to null, so a
            // later constructor reuses the same helper object.
            if(refCount<=0){
            	if (helper != null) {
                    helper.close();
                }
            }
         }
    }
    
    @Override
    protected void finalize() throws Throwable {
    	// An instance that was never closed still gives back its count when it is collected.
    	if(this.isOpened){
        	this.close();
        }
    	super.finalize();
    }
    
    public SQLiteDatabase getDatabase(Context context){
    	MXLog.log("mxdebug", "PreferenceDbAccess [getDatabase]");
    	// Always goes through the static helper, so at least one instance must have been
    	// constructed first.
    	return SQLCipherDbKeyHelper.getWritableDatabase(context, helper, DATABASE_NAME);
    }
    
    private static class DatabaseHelper extends CipherSQLiteOpenHelper {
    	
    	public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
    	
    	private void changeDbPassword(SQLiteDatabase db){
    		SQLCipherDbKeyHelper.changeDbPassword(context, db);
    	}
        
    	private void doDBMigrate(SQLiteDatabase db){
    		// If WBSysUtils reports "PREFERENCE.db" present, existing preferences are migrated into
    		// db and "PREFERENCE.db" is deleted. Otherwise the database is just marked
    		// initialised.
    		if(WBSysUtils.checkDBExists("PREFERENCE.db")){
    			MXKitDBCipherMigrater.migratePreferenceDB(context, db);
    			if(mProgressDialog != null && mProgressDialog.isShowing()){
    				mProgressDialog.dismiss();
    			}
    			WBSysUtils.clearDBFile("PREFERENCE.db");
    		}else{
        		db.execSQL("INSERT OR REPLACE INTO init_flag (is_init) VALUES (1)", new Object[0]);
        	}
    	}
    	
        @Override
        public void onCreate(SQLiteDatabase db) {
        	MXLog.log("mxdebug", "MXKit [InitializeSQLCipher]");
            // The unique index on key keeps at most one row per preference key.
            db.execSQL("CREATE TABLE preference_list (id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value TEXT)");
            db.execSQL("CREATE UNIQUE INDEX p_key ON preference_list(key)");
            db.execSQL("CREATE TABLE init_flag (is_init INTEGER)");
            
            // Runs after the tables exist, so migrated rows and the flag row have somewhere to go.
            doDBMigrate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	db.beginTransaction();
        	try{

        		// DATABASE_VERSION is 2, so only a version 1 database needs its password changed
        		// here.
        		if(oldVersion==1){
        			changeDbPassword(db);
        		}

        		db.setTransactionSuccessful();
        	}catch(Exception e){
        		// Ending this transaction unsuccessfully rolls back the version bump as well, so the
        		// password change is tried again on the next open.
        		e.printStackTrace();
        	}finally{
        		db.endTransaction();
        	}
        }
    }
}
