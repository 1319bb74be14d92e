/*
 * Opens AutoRecord.db and creates the AutoList table, in which caller name and caller number are
 * each unique. Under the default conflict rule, a second row with the same name or number is
 * therefore rejected.
 */
package com.melnorex.callrecorder;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HelperClass extends SQLiteOpenHelper {
	private static final String DATABASE_NAME1 = "AutoRecord.db";
	private static final int DATABASE_VERSION1 = 1;

	public static final String Table2_Name = "AutoList";

	public static final String Id = "id";

	public static final String autoName = "callerName";

	public static final String autoNumber = "callerNumber";
	public static final String note = "Note";

	/**
	 * Expands to CREATE TABLE AutoList(id INTEGER PRIMARY KEY, callerName TEXT unique,
	 * callerNumber TEXT unique, Note TEXT).
	 */
	public static final String DATABASE_CREATE = "CREATE TABLE " + Table2_Name
			+ "(" + Id + " INTEGER PRIMARY KEY," + autoName
			+ " TEXT unique ," + autoNumber + " TEXT unique," + note
			+ " TEXT )";
	SQLiteDatabase db;

	public HelperClass(Context context) {
		super(context, DATABASE_NAME1, null, DATABASE_VERSION1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE);
	}

	/**
	 * Any version change drops AutoList and recreates it empty, so its stored rows are lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + Table2_Name);
		db.execSQL(DATABASE_CREATE);
	}

}
