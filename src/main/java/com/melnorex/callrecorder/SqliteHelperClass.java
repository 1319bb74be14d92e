/*
 * Creates and opens the CallRecord.db database, which holds one table, record, whose column and
 * table names are exposed as public constants so other code can build queries and content values
 * from them. SQLiteOpenHelper calls onCreate when the database file is first made and onUpgrade
 * when the stored version is lower than DATABASE_VERSION. An upgrade does not migrate rows: it
 * drops the table and rebuilds it empty.
 */
package com.melnorex.callrecorder;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqliteHelperClass extends SQLiteOpenHelper {
    public static final String Column0_Id = "_Id";
    public static final String Column1_Name = "Name";
    public static final String Column2_Number = "Number";
    public static final String Column3_CallType = "calltype";
    public static final String Column4_Time = "Time";
    public static final String Column5_Duration = "Duration";
    public static final String Column6_file = "File";
    public static final String Column7_epochTime = "miliSeconds";
    public static final String Column8_Note = "note";
    public static final String Column9_Path = "path";
    /**
     * miliSeconds has no declared type, so SQLite stores its values as given without type
     * conversion. Inserts that leave Number, Time, Duration, miliSeconds or path null fail.
     */
    public static final String DATABASE_CREATE_TABLE = "create table record (_Id integer primary key, Name text, Number integer not null, calltype integer, Time integer not null, Duration integer not null, File blob, miliSeconds not null, note  Text , path Text not null );";
    private static final String DATABASE_NAME = "CallRecord.db";
    private static final int DATABASE_VERSION = 1;
    public static final String Table1_Name = "record";
    SQLiteDatabase db;

    public SqliteHelperClass(Context context) {
        // Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade on existing installs.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every saved row is lost here, because the table is dropped before being recreated with
        // the same schema.
        db.execSQL("DROP TABLE IF EXISTS " + Table1_Name);
        db.execSQL(DATABASE_CREATE_TABLE);
    }
}
