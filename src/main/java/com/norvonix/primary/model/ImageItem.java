/*
 * Holds one picture and its caption and sign time for a grid, plus a selection flag and an
 * attached record of any type.
 */
package com.norvonix.primary.model;

/** An image cell: picture path, caption, sign time, selection, and the record it shows. */
public class ImageItem {
    private String path;
    private String displayName;
    private String signTime;
    private boolean select;
    /**
     * Arbitrary record the cell represents. The caller casts it back.
     */
    private Object object;

    public ImageItem(String path, String displayName, String signTime) {
        this.path = path;
        this.displayName = displayName;
        this.signTime = signTime;
    }

    /**
     * Keeps only the path and display name. id, size and dateTaken are discarded, and signTime
     * starts null.
     */
    public ImageItem(Integer id, String path, String displayName, long size, long dateTaken) {
        this(path, displayName, null);
    }

    public String getPath() { return path; }
    public String getDisplayName() { return displayName; }
    public String getSignTime() { return signTime; }
    public void setSignTime(String signTime) { this.signTime = signTime; }
    public boolean isSelect() { return select; }
    public void setSelect(boolean select) { this.select = select; }
    public Object getObject() { return object; }
    public void setObject(Object object) { this.object = object; }
}
