package com.norvonix.primary.download;

public class Constant {

    /** Urls queued by TasksManager.initDemo when the task list is empty; none by default. */
    public static final String[] BIG_FILE_URLS = new String[0];
}
