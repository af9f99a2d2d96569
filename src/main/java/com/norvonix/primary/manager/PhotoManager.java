/*
 * Loads the device's image list from MediaStore on a background thread and keeps it in one shared
 * instance. initPhotoImages queries the external image table, sorts the items by PhotoItem's
 * natural order, stores the list and then sends message 1 to the Handler set through
 * setNotifyHandler; until then getPhotoList returns null. Selection lives on each PhotoItem's
 * isSelected flag, which getSelectedPhotos turns into a list of file paths.
 */
package com.norvonix.primary.manager;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.norvonix.primary.BbcApplication;
import com.norvonix.primary.model.PhotoItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotoManager {
	private Handler notifyHandler = null;
	
	/**
	 * Column order here fixes the cursor indexes used in getPhotoItems: 0 name, 1 id, 2 file path,
	 * 3 date taken.
	 */
	private static final String[] STORE_IMAGES = {
        MediaStore.Images.Media.DISPLAY_NAME,
        MediaStore.Images.Media._ID,
        MediaStore.Images.Media.DATA,
        MediaStore.Images.Media.DATE_TAKEN
    };
	
	private List<PhotoItem> photoList;
	
	private static PhotoManager instance;
	
	private PhotoManager() {
		
	}
	
	public static PhotoManager getInstance() {
		if(instance != null) {
			return instance;
		} else {
			instance = new PhotoManager();
			return instance;
		}
	}
	
	/**
	 * Only one Handler is kept; setting another replaces it, and null stops messages from both
	 * notifyRefresh and the loader thread.
	 */
	public void setNotifyHandler(Handler handler){
		this.notifyHandler = handler;
	}
	
	public void notifyRefresh(int msgType, int arg1, int arg2, Object obj) {
		if (this.notifyHandler == null) {
			return;
		}
		Message msg = this.notifyHandler.obtainMessage(msgType, arg1, arg2, obj);
		this.notifyHandler.sendMessage(msg);
	}
	
	public List<PhotoItem> getPhotoList(){
		return this.photoList;
	}
	
	public int getPhotoListSize(){
		return photoList != null ? photoList.size() : 0;
	}
	
	public void initPhotoImages() {
		new Thread() {
			@Override
			public void run() {
				List<PhotoItem> items = getPhotoItems();
				Collections.sort(items);
				// The sorted list replaces the field in one assignment, then message 1 is posted
				// with arg1 and arg2 of 0 and a null obj.
				photoList = items;
				if (null != notifyHandler) {		// 通知图片列表已加载完成
					notifyHandler.sendMessage(notifyHandler.obtainMessage(1, null));
				}
			}
		}.start();
	}
	
	private List<PhotoItem> getPhotoItems(){
		List<PhotoItem> photoList = new ArrayList<PhotoItem>();
		Cursor cursor = MediaStore.Images.Media.query(BbcApplication.context.getContentResolver(), 
        		MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES);
        while (cursor.moveToNext()) {
        	String name = cursor.getString(0);  
        	String id = cursor.getString(1);  
        	String path = cursor.getString(2);  
        	// The date taken is kept as the cursor's text value, not converted to a number.
        	String dateTaken = cursor.getString(3);  
        	PhotoItem photoItem = new PhotoItem();
        	photoItem.photoID = Integer.valueOf(id);
        	photoItem.name = name;
        	photoItem.photoPath = path;
        	photoItem.dateTaken = dateTaken;
        	photoList.add(photoItem);
        }
        cursor.close();
	
		return photoList;
	}
	
	/**
	 * Clears the list in place before dropping it, so a caller still holding the list from
	 * getPhotoList also sees it empty.
	 */
	public void clearData(){
		if(photoList != null){
			photoList.clear();
		}
		photoList = null;
	}
	
	/**
	 * Returns null rather than an empty list when nothing has loaded, so callers can tell "not
	 * loaded" from "none selected".
	 */
	public ArrayList<String> getSelectedPhotos(){
		if(photoList == null){
			return null;
		}
		
		ArrayList<String> selectedPhotos = new ArrayList<String>();
		for(PhotoItem item : photoList){
			if(item.isSelected){
				selectedPhotos.add(item.photoPath);
			}
		}
		
		return selectedPhotos;
	}
	
	public PhotoItem getPhotoListItem(int location){
		// Out-of-range indexes return null instead of throwing: with 5 items, both 5 and -1 give
		// null.
		if (photoList != null && location <= photoList.size()-1 && location >= 0){
			return this.photoList.get(location);
		}
		else{
			return null;
		}
	}
	
	public void notifyObtainImage() {
		if (this.photoList == null) {
			return;
		}
		int listSize = this.photoList.size();
		for (int i=0; i<listSize; i++) {
			PhotoItem photoItem = this.photoList.get(i);
		}
	}
}
