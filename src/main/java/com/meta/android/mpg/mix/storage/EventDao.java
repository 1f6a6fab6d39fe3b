/*
 * Stores pending analytics events as JSON strings in the t_events table and returns them in
 * batches of 20, oldest first by _id. Each method opens the database, does its work and closes it
 * again. Every public method is synchronized on the singleton, so these open-close cycles never
 * overlap. MemoryEventCache adds rows with insert, reads a batch with queryEvents and removes that
 * batch with deleteEvents once the upload succeeds.
 */
package com.meta.android.mpg.mix.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.meta.android.mpg.mix.database.EventDbHelper;
import com.meta.android.mpg.mix.device.AppContext;
import com.meta.android.mpg.mix.device.ErrorReporter;
import com.meta.android.mpg.mix.model.CacheEvent;

import java.util.ArrayList;
import java.util.List;

public class EventDao {

    private EventDbHelper dbHelper;

    /**
     * getInstance creates it on first use from AppContext's context.
     */
    private static EventDao instance;

    private EventDao(Context context) {
        dbHelper = new EventDbHelper(context);
    }

    public static EventDao getInstance() {
        if (instance == null) {
            instance = new EventDao(AppContext.getContext());
        }
        return instance;
    }

    /**
     * Returns the row id from SQLiteDatabase.insert, which is -1 on a database error; 0 means the
     * database was null or an exception was caught and logged, and the exception never reaches the
     * caller.
     */
    public synchronized long insert(String data, long timestamp) {
        long row = 0;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("data", data);
            values.put("timestamp", timestamp);
            if (db != null) {
                row = db.insert("t_events", null, values);
                ErrorReporter.log("insert db ===" + row);
            }
        } catch (Exception e) {
            ErrorReporter.logError(e);
        } finally {
            if (db != null) db.close();
        }
        return row;
    }

    public synchronized List<CacheEvent> queryEvents() {
        List<CacheEvent> result = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            // The LIMIT of 20 caps each upload batch, and ascending _id sends the oldest rows
            // first.
            String querySql = String.format("SELECT * FROM %s ORDER BY %s ASC LIMIT %d",
                "t_events",
                "_id",
                20);
            if (db != null) {
                cursor = db.rawQuery(querySql, null);
                result = parseCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        return result;
    }

    private List<CacheEvent> parseCursor(Cursor cursor) {
        List<CacheEvent> result = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Columns are looked up by name on every row.
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String data = cursor.getString(cursor.getColumnIndex("data"));
                long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                result.add(new CacheEvent(id, data, timestamp));
            }
        }
        return result;
    }

    /**
     * Returns true if at least one row was deleted; an empty list deletes nothing and returns
     * false.
     */
    public synchronized boolean deleteEvents(List<CacheEvent> cacheEvents) {
        long start = System.currentTimeMillis();
        String sql = String.format("DELETE FROM %s WHERE %s = ? ",
            "t_events",
            "_id");
        SQLiteDatabase db = null;
        int ret = 0;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null) {
                db.beginTransaction();
                // One compiled statement is rebound for each event inside a single transaction, so
                // all the deletes commit together.
                SQLiteStatement statement = db.compileStatement(sql);
                for (CacheEvent event : cacheEvents) {
                    statement.bindLong(1, event.getEventId());
                    ret += statement.executeUpdateDelete();
                }
                db.setTransactionSuccessful();
            }
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        ErrorReporter.log("批量删除数据,执行了" + (System.currentTimeMillis() - start) + "ms,删除-" + ret);
        return ret > 0;
    }

}
