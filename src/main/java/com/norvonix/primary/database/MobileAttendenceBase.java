/*
 * Records attendance rows in the helper's attendance table and reads them back in batches above a
 * given id, then deletes rows below an id or at or before a time. A database opened once in the
 * constructor serves save and deleteUpload, while the other methods go through the shared helper.
 */
package com.norvonix.primary.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norvonix.primary.BbcApplication;
import com.norvonix.primary.database.model.AttendenceItem;

import java.util.ArrayList;
import java.util.List;

public class MobileAttendenceBase {
	private DataBaseHelper dbOpenHelper = null;
	SQLiteDatabase db;
	/**
	 * Static, so it counts saves across all instances; it is only logged.
	 */
	static int num=0;

	public MobileAttendenceBase() {
		dbOpenHelper = DataBaseHelper.getInstance(BbcApplication.context);
		db = dbOpenHelper.getWritableDatabase();
	}

	
	/**
	 * id is not put, so SQLite assigns the next auto-increment value; the row id returned by
	 * insert is dropped.
	 */
	public void save(AttendenceItem attendenceItem){
		ContentValues contentValue = new ContentValues();
		contentValue.put("card_no",attendenceItem.card_no);
		contentValue.put("card_type",attendenceItem.card_type);
		contentValue.put("ownerid", attendenceItem.ownerid);
		contentValue.put("owner_name", attendenceItem.owner_name);
		contentValue.put("attendence_time",attendenceItem.attendence_time);
		contentValue.put("time",attendenceItem.time);	
		contentValue.put("photo_path",attendenceItem.photo_path);
		contentValue.put("device_sn",attendenceItem.device_sn);
		db.insert(DataBaseHelper.TABLE_ATTENDENCE, null, contentValue);
		num++;
		Log.i("num", "写入次数"+num);
	}

	/**
	 * Returns at most 99 rows whose id is above maxId, each with db_id set from the id column.
	 */
	public List<AttendenceItem> getItemListById(int maxId) {
		List<AttendenceItem> list = new ArrayList<AttendenceItem>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from table_attendence0 where id > ?",
				new String[] { String.valueOf(maxId) });
		int count = 0;
		if(cursor == null){
			Log.e("数据库", "无法查询到数据库数据！");
		}
		// count < 99 caps the batch; rows past it stay in the cursor and are not read.
		while (cursor.moveToNext() && (count < 99)) {
			count ++;
			AttendenceItem attendenceItem = new AttendenceItem();
			attendenceItem.db_id = cursor.getInt(cursor.getColumnIndex("id"));
			Log.i("数据库", String.valueOf(attendenceItem.db_id));
			attendenceItem.card_no = cursor.getString(cursor.getColumnIndex("card_no"));
			attendenceItem.card_type = cursor.getInt(cursor.getColumnIndex("card_type"));
			attendenceItem.ownerid = cursor.getLong(cursor.getColumnIndex("ownerid"));
			attendenceItem.owner_name = cursor.getString(cursor.getColumnIndex("owner_name"));
			attendenceItem.time = cursor.getLong(cursor.getColumnIndex("time"));
			attendenceItem.attendence_time = cursor.getString(cursor.getColumnIndex("attendence_time"));
			attendenceItem.photo_path = cursor.getString(cursor.getColumnIndex("photo_path"));
			attendenceItem.device_sn = cursor.getString(cursor.getColumnIndex("device_sn"));
			list.add(attendenceItem);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Strict <, so with maxId 100 rows 1 to 99 go and the row with id 100 stays.
	 */
	public void deleteUpload(int maxId) {
		db.delete(dbOpenHelper.TABLE_ATTENDENCE, "id < ?",
				new String[]{String.valueOf(maxId)});
	}
	
	public void deleteAttendenctByDate(String deleteTime) {
		// Runs through the helper, so it happens in a transaction and failures are only logged.
		dbOpenHelper.deleteBeforTime(dbOpenHelper.TABLE_ATTENDENCE, "time", deleteTime);
	}
	
	public void deleteAll() {
		dbOpenHelper.deleteAll(dbOpenHelper.TABLE_ATTENDENCE);
	}

}
