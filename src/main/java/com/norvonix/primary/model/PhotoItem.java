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
	 * Sorts newest first, by reverse string order of dateTaken. It returns -1 whenever either date
	 * or the other item is null.
	 */
	@Override
	public int compareTo(PhotoItem another) {
		if (dateTaken == null || another == null || another.dateTaken == null) {
			return -1;
		}
		int ret = dateTaken.compareTo(another.dateTaken);
		return -ret;
	}
}
