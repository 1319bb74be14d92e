/*
 * Stores and queries call-recording rows in the "record" table of the database obtained from
 * SqliteHelperClass. Insert and the delete methods each call open() and then close(), but the
 * query methods read the shared db field without opening it. A caller must therefore call open()
 * before a query and keep the database open while it uses the returned Cursor. Time is saved as
 * formatted text and is mostly matched with LIKE, while miliSeconds is the sort key for
 * newest-first order.
 */
package com.melnorex.callrecorder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DatabaseUserClass {
	SqliteHelperClass helper;
	SQLiteDatabase db;

	public DatabaseUserClass(Context context) {
		helper = new SqliteHelperClass(context);

	}

	public void open() throws SQLException {
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	/**
	 * Formats callDayTime as day-name, day, month, year and hour:minute text, so the date filters
	 * below match substrings of it. Returns the new row id cast from long to int, which is -1 when
	 * SQLite rejects the row.
	 */
	public int insert(String name,
			String phNumber,String calltype, Date callDayTime, String callDuration,String file,String miliSeconds,String path) {
		open();
		final SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm");
		final String dateString = sdf.format(callDayTime);

		ContentValues values = new ContentValues();
		values.put("Name", name);
		values.put("Number", phNumber);
		values.put("CallType", calltype);
		values.put("Time", dateString);
		values.put("Duration", callDuration);
		values.put("File", file);
		values.put("miliSeconds", miliSeconds);
		values.put("path", path);

		int id = (int) db.insert("record",
				null, values);
		close();
		return id;

	}

	/**
	 * Empties the table by dropping and recreating it, which also restarts the row ids. The
	 * recreated schema must keep every column that insert and the queries name.
	 */
	public void deleteall() {
		open();
		String buildSQL = "DROP TABLE IF EXISTS record";
		db.execSQL(buildSQL);
		String sql="create table record (_Id integer primary key, "
		        + "Name text, Number integer not null, "
		        + "calltype integer, Time" +
		        " integer not null, Duration integer not null, " +
		        "File blob, miliSeconds not null, " +
		        "note  Text , path Text not null );";
		db.execSQL(sql);
		
	
		close();
	}

	/**
	 * Returns at most three rows, those with the largest miliSeconds values.
	 */
	public Cursor viewRecords() {
		String query = "SELECT * from record order by miliSeconds DESC limit 3";
		Cursor cursor = db.rawQuery(query, null);
		return cursor;
	}
	
	public Cursor viewRecordsAll() {
		String query1 = "SELECT Name,Number,Time" +
				" from record order by Time" + 
				" DESC";
		Cursor cursor = db.rawQuery(query1, null);
		return cursor;
	}
	
	public Cursor viewRecordByDate() {
		String Query2 = "SELECT Time from record" +
					" order by miliSeconds DESC";
		Cursor cursor = db.rawQuery(Query2, null);
		return cursor;
	}
	
	/**
	 * The date text is wrapped in % wildcards, so any row whose Time contains it matches. Passing
	 * a day-and-month fragment selects every call whose formatted Time includes it.
	 */
	public Cursor viewRecordsSeparatedByDate(String date) {
		String Query3 = "SELECT _Id,Name," +
							"Number,Time," +
							"Duration,File" +
							",note,path" +
							" from record where Time like ? order by " +
							"miliSeconds DESC";
		
		Cursor cursor = db.rawQuery(Query3, new String[] { "%" + date + "%" });
		return cursor;
	}
	
	public Cursor viewRecordsSeparatedByDateSortAtoZ(String date) {
		String QueryA = "SELECT * from record where Time like ? order by " +
							"Name COLLATE NOCASE ASC,Number ASC ";
		
		Cursor cursor = db.rawQuery(QueryA, new String[] { "%" + date + "%" });
		return cursor;
	}
	
	
	public Cursor viewRecordsSeparatedByDateSortZtoA(String date) {
		String QueryZ = "SELECT * from record where Time like ? order by " +
							"Name COLLATE NOCASE DESC,Number DESC ";
		
		Cursor cursor = db.rawQuery(QueryZ, new String[] { "%" + date + "%" });
		return cursor;
	}
	
	/**
	 * Deletes every row whose path contains the given text, not only an exact match.
	 */
	public void DeleteItem(String path){
		open();
	db.delete("record", "path like ?", new String[] { "%" + path + "%" });
		close();
	}

	/**
	 * Unlike the LIKE filters, this needs the exact stored Time string.
	 */
	public void DeleteRecord(String date) {
		open();
		db.delete("record", "Time= ?", new String[] { String.valueOf(date) });
		close();

	}

	
	public Cursor getRecordAudio(String date) {
		String query6 = "SELECT file from record where Time" +
						" =?";
		Cursor cursor = db.rawQuery(query6, new String[] { String.valueOf(date) });
		return cursor;
	}
	
	public Cursor getDeleted(String date) {
		String query00 = "delete from record where Time" +
						" =?";
		Cursor cursor = db.rawQuery(query00, new String[] { String.valueOf(date) });
		// The DELETE runs only when the cursor is stepped.
		cursor.moveToFirst();
		return cursor;
	}

	public Cursor searchResult(String searchData, String date) {
		String searchQuery1 = "select * from record where " +
								"Time like ? AND " +
								"(Number like ? or " +
								"Name like ?)";
		// Bound values follow the order of the ? marks: the date filter first, then searchData for
		// Number and again for Name.
		Cursor cursor1 = db.rawQuery(searchQuery1, new String[] {
				"%" + date + "%", "%" + searchData + "%", "%" + searchData + "%" });
		return cursor1;
	}

	/**
	 * Matches searchData anywhere in Number or Name across all dates and returns only their Time
	 * values, newest first.
	 */
	public Cursor searchResultDate(String searchData) {
		String searchQuerydate1 = "select Time from record" +
									" where " +
									"Number like ? or " +
				 					"Name like ? order by " +
				 					"miliSeconds DESC";
		
		Cursor cursor1 = db.rawQuery(searchQuerydate1, new String[] {
				"%" + searchData + "%", "%" + searchData + "%" });

		return cursor1;
	}

	public Cursor getNote(String file) {
		String buildQuery2 = "select note from record" +
							" where File like ?";
		Cursor cursor1 = db.rawQuery(buildQuery2, new String[] { "%" + file + "%" });

		return cursor1;
	}
	

	/**
	 * parseInt throws NumberFormatException for null, empty, non-digit or out-of-int-range text,
	 * so "42" gives true while "4.2" and "3000000000" give false.
	 */
	public boolean isInteger(String input) {
		try {
			Integer.parseInt(input);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}


}
