/*
 * Wraps one SQLiteDatabase stored under a "gea" folder. open() or open(path) must run first,
 * because db stays null until then. The query and write helpers only act while the database is
 * open and turn each result into a boolean or a cursor.
 */
package com.quavedor.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

public class DatabaseHelper 
{
	private Context context;
	private String databasename;
	private String password;
	private SQLiteDatabase db;
	
	public DatabaseHelper(Context context, String databasename, String password)
	{
		this.context = context;
		this.databasename = databasename;
		this.password = password;
	}
	
	/**
	 * Throws when external storage is not mounted; otherwise opens, or creates, gea/<databasename>
	 * under the external storage directory.
	 */
	public void open() throws Exception
	{
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			throw new Exception("Error: Cannot open database: "+ this.databasename + " due to unmounted media");
			db=SQLiteDatabase.openOrCreateDatabase(Environment.getExternalStorageDirectory()+"/gea/"+this.databasename, null);
	}
	
	/**
	 * Same check as open(), but the gea folder is resolved under the given root path instead of
	 * the external storage directory.
	 */
	public void open(String path) throws Exception
	{
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			throw new Exception("Error: Cannot open database: "+ this.databasename + " due to unmounted media");
			db = SQLiteDatabase.openOrCreateDatabase(path+"/gea/"+this.databasename, null);
	}
	
	/**
	 * Calling this or any helper below before open() throws NullPointerException on db; close()
	 * alone checks for null.
	 */
	public void execute(String sql)
	{
		if (db.isOpen())
			db.execSQL(sql);
	}
	
	/**
	 * Returns null instead of a cursor when the database is closed.
	 */
	public Cursor executeRaw(String sql,  String[] sel)
	{
		Cursor cur = null;
		if (db.isOpen())
			cur = db.rawQuery(sql,sel);
		return cur;
	}
	
	public void close()
	{
		if (db != null && db.isOpen())
			db.close();
	}
	
	/**
	 * True only when SQLite returned a row id, meaning the call did not return -1 and the database
	 * was open.
	 */
	public boolean insert(String table, String nullColumnHack, ContentValues values)
	{
		long ret = -1;
		if (db.isOpen())
			ret = db.insert(table, nullColumnHack, values);
		return ret != -1;
	}
	
	/**
	 * Zero matched rows and a closed database both give false, so false does not tell the two
	 * apart.
	 */
	public boolean update(String table, ContentValues values, String whereClause, String[] whereArgs)
	{
		int ret = -1;
		if (db.isOpen())
			ret = db.update(table, values, whereClause, whereArgs);
		return ret > 0;
	}
	
	public boolean delete(String table, String whereClause, String[] whereArgs)
	{
			int ret = -1;
			if (db.isOpen())
				ret=db.delete(table, whereClause, whereArgs);
			return ret > 0;
	}
}
