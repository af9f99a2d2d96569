/*
 * Persists download tasks in a SQLite table opened through TasksManagerDBOpenHelper with the
 * application context. Tasks are keyed by FileDownloadUtils.generateId over url and path, so add
 * and delete with the same pair address the same row id. getAllTasks reads every row into models
 * by walking the cursor backwards.
 */
package com.norvonix.primary.download;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.norvonix.primary.BbcApplication;
import com.norvonix.primary.R;

import java.util.ArrayList;
import java.util.List;

public class TasksManagerDBController {

    public final static String TABLE_NAME = "tasksmanger";
    /**
     * Writable database opened once in the constructor and held for the controller's lifetime.
     */
    private final SQLiteDatabase db;

    protected TasksManagerDBController() {
        TasksManagerDBOpenHelper tasksManagerDBOpenHelper = new TasksManagerDBOpenHelper(BbcApplication.context);
        db = tasksManagerDBOpenHelper.getWritableDatabase();
    }

    public List<TasksManagerModel> getAllTasks() {
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
        List<TasksManagerModel> list = new ArrayList<>();
        try {
            // An empty table makes moveToLast fail and returns an empty list; the finally block
            // still closes the cursor.
            if (!c.moveToLast()) {
                return list;
            }

            // Walking from last to first yields rows in reverse of the order the query returns
            // them.
            do {
                TasksManagerModel model = new TasksManagerModel();
                model.setId(c.getInt(c.getColumnIndex("id")));
                model.setName(c.getString(c.getColumnIndex("name")));
                model.setUrl(c.getString(c.getColumnIndex("url")));
                model.setPath(c.getString(c.getColumnIndex("path")));
                list.add(model);
            } while (c.moveToPrevious());
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return list;
    }

    public TasksManagerModel addTask(final String url, final String path) {
        TasksManagerModel model = null;

        // A null or empty url or path returns null without touching the database.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(path)) {
            final int id = FileDownloadUtils.generateId(url, path);
            model = new TasksManagerModel();
            model.setId(id);
            // The display name is the string resource formatted with the generated id.
            model.setName(BbcApplication.context.getString(R.string.tasks_manager_demo_name, id));
            model.setUrl(url);
            model.setPath(path);

            // insert returns -1 on failure, in which case null is returned instead of the model.
            boolean insertResult = db.insert(TABLE_NAME, null, model.toContentValues()) != -1;
            if (!insertResult) {
                model = null;
            }
        }
        return model;

    }

    public boolean deleteTask(final String url, final String path) {
        boolean result = false;
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(path)) {
            final int id = FileDownloadUtils.generateId(url, path);
            // True only when at least one row with that id was removed; empty input gives false.
            result = db.delete(TABLE_NAME, "ID=?", new String[]{id + ""}) > 0;
        }

        return result;
    }
}
