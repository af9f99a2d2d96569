/*
 * A download-list entry as a plain bean. It converts to ContentValues for storing in the table
 * that TasksManagerDBOpenHelper creates.
 */
package com.norvonix.primary.download;

import android.content.ContentValues;

/** One row of the tasksmanger table: download id, display name, url and local path. */
public class TasksManagerModel {

    private int id;
    private String name;
    private String url;
    private String path;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Keys are the table's column names, id, name, url and path, so the result can be passed
     * straight to an insert. Null name, url or path values are stored as SQL NULL.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("name", name);
        cv.put("url", url);
        cv.put("path", path);
        return cv;
    }
}
