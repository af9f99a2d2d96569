/*
 * Creates the SQLite database "tasksmanager.db" at version 1 with one table for the download list.
 * The table's name comes from TasksManagerDBController.
 */
package com.norvonix.primary.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Database of the download manager, holding the tasksmanger table. */
public class TasksManagerDBOpenHelper extends SQLiteOpenHelper {

    public TasksManagerDBOpenHelper(Context context) {
        super(context, "tasksmanager.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column names must match the keys written by TasksManagerModel.toContentValues. The id is
        // the primary key, so each download id has one row.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TasksManagerDBController.TABLE_NAME
                + " (id INTEGER PRIMARY KEY, name VARCHAR, url VARCHAR, path VARCHAR)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
