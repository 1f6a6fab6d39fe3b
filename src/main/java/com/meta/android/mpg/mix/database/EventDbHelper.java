/*
 * Creates the SQLite event cache database at version 1 with its single table.
 */
package com.meta.android.mpg.mix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The event cache database: table t_events (_id, data, timestamp).
 */
public class EventDbHelper extends SQLiteOpenHelper {

    public EventDbHelper(Context context) {
        // A null cursor factory means the default cursors are used.
        super(context, "mpg_events.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps _id values from being reused after rows are deleted.
        db.execSQL("CREATE TABLE t_events (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT, timestamp INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
