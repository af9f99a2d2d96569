package com.norvonix.primary.model;

import android.graphics.Bitmap;

public class PhotoItem implements Comparable<PhotoItem> {
	public int photoID;
	public String photoPath;
	private Bitmap bitmap;
	public String dateTaken;
	public String name;
	public boolean isSelected;

	public Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	public String toString() {
		return "PhotoItem [photoID=" + photoID + ", select=" + isSelected + "]";
	}

	/**
	 * Sorts newest first, by reverse string order of dateTaken. Items without a date sort after
	 * dated ones, and it returns -1 when the other item is null.
	 */
	@Override
	public int compareTo(PhotoItem another) {
		if (another == null) {
			return -1;
		}
		if (dateTaken == null) {
			return another.dateTaken == null ? 0 : 1;
		}
		if (another.dateTaken == null) {
			return -1;
		}
		int ret = dateTaken.compareTo(another.dateTaken);
		return -ret;
	}
}
