package com.norvonix.primary.notice;

/** One row of the read-status summary: title, read flag, count (null = row opens its list), count by type. */
public class SimpleAnnounceInfo {
    private final String title;
    private final boolean read;
    private final String count;
    private final String type_count;

    public SimpleAnnounceInfo(String title, boolean read, String count, String type_count) {
        this.title = title;
        this.read = read;
        this.count = count;
        this.type_count = type_count;
    }

    public String getTitle() { return title; }

    public boolean isRead() { return read; }

    public String getCount() { return count; }

    public String getType_count() { return type_count; }
}
