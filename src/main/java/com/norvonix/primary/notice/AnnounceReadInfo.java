package com.norvonix.primary.notice;

/** One recipient of a notice in the read-status grid. */
public class AnnounceReadInfo {
    public String headUrl;
    public String relationName;
}
