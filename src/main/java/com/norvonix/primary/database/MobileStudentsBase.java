/*
 * Stores student rows in table_student through the shared DataBaseHelper, and in batch form also
 * writes each student's cards to table_card. find fills studentItemList from one full-table query
 * when the list is null or empty, then scans it by id. save, both deletes and batchSaveStudent
 * change only the database, so once the list is loaded this instance's find does not see those
 * changes. batchSaveStudent writes all students and their cards in a single transaction with two
 * precompiled statements.
 */
package com.norvonix.primary.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.norvonix.primary.BbcApplication;
import com.norvonix.primary.database.model.CardItem;
import com.norvonix.primary.database.model.StudentItem;

import java.util.ArrayList;
import java.util.List;

public class MobileStudentsBase {
	private DataBaseHelper dbOpenHelper = null;

	public MobileStudentsBase() {
		dbOpenHelper = DataBaseHelper.getInstance(BbcApplication.context);
	}

	public void save(StudentItem student) {
		ContentValues contentValue = new ContentValues();
		contentValue.put("student_id", student.student_id);
		contentValue.put("student_name", student.student_name);
		contentValue.put("sex", student.sex);
		contentValue.put("picture_url", student.picture_url);
		contentValue.put("class_name", student.class_name);
		dbOpenHelper.insert("table_student", contentValue);
	}

	/**
	 * Holds every student row after the first find; it stays null until then.
	 */
	List<StudentItem> studentItemList = null;
	public StudentItem find(Long studentid) {
		StudentItem mirror = null;
		if(studentItemList==null || studentItemList.size()==0){
			studentItemList = new ArrayList<StudentItem>();
			String[] column = { "student_id", "student_name",
					"sex", "picture_url", "class_name" };
			// The order of names in column fixes the indexes read below: 0 id, 1 name, 2 sex, 3
			// picture_url, 4 class_name.
			Cursor cursor = dbOpenHelper.query("table_student",null, null, column, null);
			while (cursor.moveToNext()) {
				mirror = new StudentItem();
				mirror.student_id = cursor.getLong(0);
				mirror.student_name = cursor.getString(1);
				mirror.sex = cursor.getInt(2);
				mirror.picture_url = cursor.getString(3);
				mirror.class_name = cursor.getString(4);
				studentItemList.add(mirror);
			}
			cursor.close();
		}

		for(StudentItem stu:studentItemList){
			// Long.equals compares values, so an id such as 1000 matches even when the two Long
			// objects differ; a null argument never matches.
			if(stu.student_id.equals(studentid)){
				return stu;
			}
		}
		return null;
	}
	public void deleteSingleStudent(Long studentid){
		String[] whereArgs = { "student_id" };
		// The id is matched as its decimal text, so 42L is sent as "42".
		String[] whereArgsValues = { String.valueOf(studentid) };
		dbOpenHelper.delete("table_student", whereArgs, whereArgsValues);
	}

	public void deleteAllStudent(){
		dbOpenHelper.deleteAll("table_student");
	}

	 public void batchSaveStudent(List<StudentItem> studentItems){
		 try {
			 String studentsql = "insert into table_student(student_id,student_name,sex,picture_url,class_name) values(?,?,?,?,?)";

			 String cardsql = "insert into table_card(card_no,card_type,card_ownerid,state) values(?,?,?,?)";

			SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
			// The helper shares one handle; the close below then releases only this reference.
			db.acquireReference();
			// Each statement is compiled once and rebound for every row, so the loop does not
			// parse SQL on each insert.
			SQLiteStatement statstudent = db.compileStatement(studentsql);
			SQLiteStatement statcard = db.compileStatement(cardsql);
			db.beginTransaction();
			try {
			for (StudentItem item : studentItems) {
				statstudent.bindLong(1, item.student_id);
				// bindObjectToProgram binds a null value as SQL NULL, where bindString would throw
				// on null, so a missing name, picture or class is stored as NULL.
				DatabaseUtils.bindObjectToProgram(statstudent, 2, item.student_name);
				statstudent.bindLong(3, item.sex);
				DatabaseUtils.bindObjectToProgram(statstudent, 4, item.picture_url);
				DatabaseUtils.bindObjectToProgram(statstudent, 5, item.class_name);
				statstudent.executeInsert();
				// Every card in the student's list gets its own row, and card_ownerid is taken
				// from the card itself, not from the student's id.
				for(CardItem cardItem:item.cards){
					statcard.bindString(1, cardItem.card_no);
					statcard.bindLong(2, cardItem.card_type);
					statcard.bindLong(3, cardItem.card_ownerid);
					statcard.bindLong(4, cardItem.state);
					statcard.executeInsert();
				}
			}
			// If this mark is missing, endTransaction rolls back, so an exception in any insert
			// undoes every student and card written in this call.
			db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			db.close();
		} catch (Error error) {

		}
	 }

}
