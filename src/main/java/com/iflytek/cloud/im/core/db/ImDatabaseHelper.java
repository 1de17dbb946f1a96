/*
 * Keeps one SQLite helper per logged-in user, with the file named from the user name and schema
 * version 8. open builds the helper, and its constructor stores a handle in the static db field
 * that every data method uses. release closes that handle and clears the instance, so getInstance
 * returns null until open is called again. onCreate builds the four tables of the current schema,
 * and onUpgrade migrates older files step by step.
 */
package com.iflytek.cloud.im.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ImDatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * Set by open and cleared by release.
	 */
	static ImDatabaseHelper Instance = null;
    /**
     * Replaced whenever a helper is constructed. update, delete, insert, the queries and close all
     * act on this handle.
     */
    static SQLiteDatabase db = null;
 
    private String userName = null;
    private ImDatabaseHelper(Context context, int version, String userName) {
    	this(context, null, version, userName);
    }
    private ImDatabaseHelper(Context context,
    		SQLiteDatabase.CursorFactory factory, int version, String userName) {
		// Each user gets a separate file, so user "u1" maps to "IM_DBu1.db".
		super(context, "IM_DB"+userName+".db", factory, version);
		// Opening here runs onCreate or onUpgrade when the file is new or older than the version.
		// The static db is assigned before userName is stored.
		db = getReadableDatabase();
		this.userName = userName;
    }
    private ImDatabaseHelper(Context context, String userName) {
    	// Schema version 8. A file at a lower version goes through onUpgrade when it is opened.
    	this(context, 8, userName);
    }
    
    public static ImDatabaseHelper getInstance() {
    	return Instance;
    }
    
    /**
     * The constructor has already opened db. The isOpen check reopens it if the handle comes back
     * closed.
     */
    public static void open(Context context,String userName) {
    	Instance = new ImDatabaseHelper(context, userName);
    	if(!db.isOpen()) {
    		db = Instance.getReadableDatabase();
    	}
    }
    
    /**
     * Closes the shared handle through the overridden close, then drops the instance.
     */
    public static void release() {
    	if(null != Instance) {
    		Instance.close();
    		Instance = null;
		}
    }
    
    /**
     * Returns the number of rows changed.
     */
    public int update(String table,ContentValues values,String whereClause,String[] whereArgs){
    	return db.update(table, values, whereClause, whereArgs);
    }
    
    /**
     * Returns the number of rows removed.
     */
    public synchronized int delete(String table,String whereClause,String[] whereArgs){
    	return db.delete(table, whereClause, whereArgs);
    }
    
    /**
     * Returns the new row id, or -1 on error, as SQLiteDatabase.insert does.
     */
    public synchronized long insert(String table,String secondColumn,ContentValues contentValues){
    	return db.insert(table, secondColumn, contentValues);
    }
    
    /**
     * Runs without bind arguments. The caller must close the returned cursor.
     */
    public synchronized Cursor rawQuery(String sql){
    	return db.rawQuery(sql,null);
    }
    
    public synchronized Cursor query(String table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having,
            String orderBy){
    	return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }
    
	@Override
	public void close() {
		db.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Creates the full version-8 schema, so a fresh install needs no migration steps.
		db.execSQL("CREATE TABLE IF NOT EXISTS 'local_msg_tb'("
				+ "'MSG_ID' TEXT PRIMARY KEY,"
				+ "'SEND_TIME' INTEGER(10),"
				+ "'REC_TYPE' INTEGER NOT NULL,"
				+ "'CHAT_ID' TEXT NOT NULL,"
				+ "'CONTENT' TEXT NOT NULL,"
				+ "'SENDER' TEXT NOT NULL,"
				+ "'STATUS' INTEGER,"
				+ "'STATE' INTEGER,"
				+ "'SEQ_ID' INTEGER,"
				+ "'OTHER_SIDE_READED' INTEGER"
				+ ")");
		// Holds one SEQ_ID per ID key.
		db.execSQL("CREATE TABLE IF NOT EXISTS local_syncinfo_tb"
				+ "(ID TEXT PRIMARY KEY,SEQ_ID INTEGER KEY NOT NULL)");		
		db.execSQL("CREATE TABLE IF NOT EXISTS 'local_group_msg_tb'"
				+ "('MSG_ID' TEXT PRIMARY KEY,"
				+ "'SEND_TIME' INTEGER(10) NOT NULL,"
				+ "'RECV_TYPE' INTEGER NOT NULL,"
				+ "'SENDER' TEXT NOT NULL,"
				+ "'CONTENT' TEXT NOT NULL,"
				+ "'MSG_TYPE' INTEGER NOT NULL,"
				+ "'STATUS' INTEGER NOT NULL,"
				+ "'SEQ_ID' INTEGER NOT NULL,"
				+ "'RECEIVER' TEXT NOT NULL,"
				+ "'HANDLE_STATUS' INTEGER NOT NULL"
				+ ");");
		db.execSQL("CREATE TABLE IF NOT EXISTS local_group_list"
				+ "(GID TEXT PRIMARY KEY, "
                + "GNAME TEXT NOT NULL, "
                + "TYPE INT NOT NULL, "
                + "OWNER TEXT NOT NULL, "
                + "MEMBERS TEXT NOT NULL,"
                + "MANAGERS TEXT,"
                + "MAXUSERS INT NOT NULL,"
                + "ANNOUNCEMENT TEXT,"
                + "DESCRIBE TEXT)");
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onDowngrade(db, oldVersion, newVersion);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// From version 3 on, each step falls through to apply every later migration
		switch (oldVersion) {
		// Versions 1 and 2 only rerun onCreate. Because it uses IF NOT EXISTS, tables that already
		// exist keep their old columns.
		case 1:
		case 2:
			onCreate(db);
			break;
		case 3:
			db.execSQL("ALTER TABLE local_group_msg_tb ADD COLUMN HANDLE_STATUS INTEGER NOT NULL DEFAULT 0");
			// Sets every existing group message to STATUS 1.
			db.execSQL("UPDATE local_group_msg_tb SET STATUS = 1 WHERE 1 = 1");
		case 4:
			// Example: with oldVersion 4, this step, the group-list create, the OTHER_SIDE_READED
			// column and the drop-and-recreate all run before the break.
			db.execSQL("ALTER TABLE local_syncinfo_tb ADD COLUMN ID TEXT NOT NULL DEFAULT 'max_seq_id'");
		case 5:
			db.execSQL("CREATE TABLE IF NOT EXISTS local_group_list"
					+ "(GID TEXT PRIMARY KEY, "
					+ "GNAME TEXT NOT NULL, "
					+ "TYPE INT NOT NULL, "
					+ "OWNER TEXT NOT NULL, "
					+ "MEMBERS TEXT NOT NULL,"
					+ "MANAGERS TEXT,"
					+ "MAXUSERS INT NOT NULL,"
					+ "ANNOUNCEMENT TEXT,"
					+ "DESCRIBE TEXT)");
		case 6:
			db.execSQL("ALTER TABLE local_msg_tb ADD COLUMN OTHER_SIDE_READED INTEGER NOT NULL DEFAULT 1");
		case 7:
			// If the drop fails, for example because the table is absent, the error is printed and
			// the finally block still recreates the table.
			try {
				db.execSQL("DROP TABLE local_group_list");
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				db.execSQL("CREATE TABLE IF NOT EXISTS local_group_list"
						+ "(GID TEXT PRIMARY KEY, "
						+ "GNAME TEXT NOT NULL, "
						+ "TYPE INT NOT NULL, "
						+ "OWNER TEXT NOT NULL, "
						+ "MEMBERS TEXT NOT NULL,"
						+ "MANAGERS TEXT,"
						+ "MAXUSERS INT NOT NULL,"
						+ "ANNOUNCEMENT TEXT,"
						+ "DESCRIBE TEXT)");
			}
			break;
		// Version 8 or any unlisted version changes nothing.
		default:
			break;
		}
	}
}
