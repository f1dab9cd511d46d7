/*
 * Base class for the table repositories: open() sets _database to DatabaseHelper's writable
 * database, which subclasses then use directly.
 */
package com.milenex.inphoshop.android.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

public abstract class Repository {
	
	protected final static Logger logger = LoggerFactory.getLogger(Repository.class);
	
	private SQLiteOpenHelper _databaseHelper = null;
	
	protected SQLiteDatabase _database = null;
	
	protected final Context _context;
	
	Repository(Context context) {
		_context = context;
	}
	
	/**
	 * Synchronized so that concurrent calls set the helper and the database one at a time; calling
	 * it again reassigns both fields.
	 */
	public synchronized void open() {
		_databaseHelper = DatabaseHelper.getInstance(_context);
		_database = _databaseHelper.getWritableDatabase();
	}
	
	public void close() {
		// The shared database is left open.
	}
		
	/**
	 * This method deletes all entries of the objects table.
	 */
	public abstract void deleteTable();
}
