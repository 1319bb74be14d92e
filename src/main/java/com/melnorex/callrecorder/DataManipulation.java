/*
 * Wraps HelperClass's SQLite database for the AutoList table of caller name and number pairs, plus
 * a read of the record table. The query methods use the db field, so open must be called before
 * them, and the cursors they return read from that handle. insert, insertNote, both DeleteItem
 * versions and deleteall open and close the database themselves. close shuts the whole helper,
 * which also closes any handle a caller opened.
 */
package com.melnorex.callrecorder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DataManipulation {
	HelperClass dbhelper;
	SQLiteDatabase db;

	public DataManipulation(Context ctx) {
		dbhelper = new HelperClass(ctx);
	}

	public void open() throws SQLException {
		// Each call replaces db with the helper's writable handle.
		db = dbhelper.getWritableDatabase();
	}

	public void close() {
		dbhelper.close();
	}

	public int insert(String name, String number) {
		// Strips all whitespace, e.g. "+1 555 1234" is stored as "+15551234".
		number = number.replaceAll("\\s", "");
		this.open();
		int id = 0;
		ContentValues cv = new ContentValues();
		cv.put("callerName", name);
		cv.put("callerNumber", number);
		// SQLiteDatabase.insert returns -1 on failure. After deleteall recreates the table,
		// callerName and callerNumber are unique, so a duplicate gives -1.
		id = (int) db.insert("AutoList", null, cv);
		Log.e("Debug", "Suceesfully inserted   " + id);
		close();
		return id;
	}

	

	public Cursor viewRecordAutoNumbers() {
		String Query2 = "SELECT callerNumber from AutoList";
		Cursor cursor = db.rawQuery(Query2, null);
		return cursor;
	}

	public Cursor viewRecordsSeparatedautoNumber(String number) {

		// Matches number against the Number column, using a substring LIKE.
		String Query3 = "SELECT _Id,Name,Number,Time,Duration,File from record where Number like ? order by Time DESC";

		// The number is wrapped in wildcards, e.g. "555" becomes "%555%".
		Cursor cursor = db.rawQuery(Query3, new String[] { "%" + number + "%" });

		return cursor;
	}

	public Cursor autorecordTab() {
		String Query4 = "select distinct callerName, callerNumber from AutoList";

		Cursor cursor = db.rawQuery(Query4, null);
		return cursor;

	}

	public Cursor autorecordTabAtoZ() {
		String Query4 = "select distinct callerName, callerNumber from AutoList order by callerName COLLATE NOCASE ASC,callerNumber ASC";

		Cursor cursor = db.rawQuery(Query4, null);
		return cursor;

	}

	public Cursor autorecordTabZtoA() {
		String Query4 = "select distinct callerName, callerNumber from AutoList order by callerName COLLATE NOCASE DESC,callerNumber DESC";
		Cursor cursor = db.rawQuery(Query4, null);
		return cursor;
	}

	public void DeleteItem(int id) {

		this.open();
		String query = "delete from AutoList where id =" + id;
		db.execSQL(query);
		this.close();

	}

	public void deleteall() {

		this.open();
		db.delete("AutoList", null, null);
		// The table is dropped and recreated with unique callerName and callerNumber columns and a
		// Note column.
		db.execSQL("DROP TABLE IF EXISTS " + "AutoList");
		db.execSQL("CREATE TABLE AutoList(id INTEGER PRIMARY KEY,callerName TEXT unique ,callerNumber TEXT unique,Note TEXT )");
		this.close();
	}

	public void DeleteItem(String number) {
		this.open();
		// Removes every row whose number contains the text, so "555" also removes "+15551234".
		db.delete("AutoList", "callerNumber like ?", new String[] { "%" + number + "%" });
		this.close();

	}

	public Cursor getautoRecordNumber(String number) {
		String buildQuery = "select * from AutoList where callerNumber like ?";
		String pattern = "";
		// Numbers longer than 4 characters skip their first 4 before matching, e.g. "+15551234" is
		// matched as "551234".
		if (number.length() > 4)
			pattern = "%" + number.substring(4) + "%";
		else
			pattern = "%" + number + "%";
		
		Cursor cursor = db.rawQuery(buildQuery, new String[] { pattern });

		return cursor;
	}

	/**
	 * Unlike insert, the number is stored unstripped. SQLite column names are case-insensitive, so
	 * "note" fills the Note column.
	 */
	public int insertNote(String name, String number, String note) {
		this.open();
		int id = 0;
		ContentValues cv = new ContentValues();
		cv.put("callerName", name);
		cv.put("callerNumber", number);
		cv.put("note", note);
		id = (int) db.insert("AutoList", null, cv);
		Log.e("Debug", " note Suceesfully inserted   " + id);
		close();
		return id;
	}

	public Cursor getAutocallcount() {
		String count = "select count(*) from AutoList";
		// Returns a one-row cursor with the count in column 0.
		Cursor cursor = db.rawQuery(count, null);
		return cursor;
	}

}
