/*
 * Manages one SQLite database file for the app: it creates the local tables, hands out a shared
 * helper, and offers generic insert, delete, update, query and aggregate methods that take table
 * and column names as strings. Each data method gets a database from the helper, runs its
 * statement inside a transaction, marks it successful only if nothing threw, and ends it in
 * finally, so a failed statement is rolled back and then logged or ignored instead of rethrown.
 * The where-clause builders turn parallel arrays of column names and values into "?" placeholders,
 * so values are bound rather than spliced into the SQL. Query methods hand back open cursors, or
 * null if the query threw.
 */
package com.norvonix.primary.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvonix.primary.common.util.LogTrace;

import java.util.Arrays;

public class DataBaseHelper extends SQLiteOpenHelper {
	/**
	 * File name of the database; deleteDatabase removes this same file.
	 */
	public static final String DATABASENAME = "bby001.db";
	/**
	 * Passed to SQLiteOpenHelper; onUpgrade runs only when an existing file carries a lower
	 * version than this.
	 */
	private final static int DATABASEVERSION = 1;
	/**
	 * Filled lazily by getInstance; the constructor stays public, so other instances can still be
	 * made beside it.
	 */
	private static DataBaseHelper sSingleton = null;

	/**
	 * Callers pass these names into the generic methods; each must match a name in the create
	 * statements in onCreate.
	 */
	public static final String TABLE_USER = "table_user";
	public static final String TABLE_NOTICE = "table_notice";
	public static final String TABLE_COOK_COURSE = "table_cook_course";
	public static final String TABLE_ALBUMN = "table_albumn";
	public static final String TABLE_HOMEWORK = "table_homework";
	public static final String TABLE_ABSENCE = "table_absence";
	public static final String TABLE_MESSAGE = "table_message";
	public static final String TABLE_INOUT = "table_inout";
	public static final String TABLE_SCHOOLNEWS = "table_schoolnews";
	public static final String TABLE_STUDENT = "table_student";
	/**
	 * The name ends in 0, and MobileAttendenceBase also spells this name literally in its raw
	 * select.
	 */
	public static final String TABLE_ATTENDENCE = "table_attendence0";
	public static final String TABLE_CARD = "table_card";

	/**
	 * Synchronized so two threads can't each build a helper; the context from the first call is
	 * the one kept, and later contexts are ignored.
	 */
	public synchronized static DataBaseHelper getInstance(Context context) {
		if (sSingleton == null) {
			sSingleton = new DataBaseHelper(context);
		}
		return sSingleton;
	}

	public DataBaseHelper(Context context) {
		super(context, DATABASENAME, null, DATABASEVERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			db.execSQL("create table if not exists table_user(username text,password text,remember Integer)");
			db.execSQL("create table if not exists table_notice(id Integer,title text,content text,business_type Integer,publish_time text,ref_id Integer,pictureids text,state Integer,publisher_id Integer,publisher_name text,picurls text,head_url text)");
			db.execSQL("create table if not exists table_cook_course(id Integer,title text,content text,business_type Integer,begin_time text,end_time text,publisher_id Integer,ref_id Integer,type Integer,publish_time text,publisher_name text,head_url text)");
			db.execSQL("create table if not exists table_albumn(id Integer,albumn_name text,business_type text,description text,ref_id Integer,publisher_id Integer,publish_time text,type Integer,state Integer,publisher_name text,picture_urls text,video_urls text,head_url text)");
			db.execSQL("create table if not exists table_homework(id Integer,title text,content text,publisher_id Integer,ref_id Integer,publish_time text,state Integer,picurls text,publisher_name text,head_url text)");
			db.execSQL("create table if not exists table_absence(id Integer,classid Integer,studentid Integer,student_name text,head_url text,publish_time text,begin_time text,end_time text,reason text,guardianname text,parentid Integer,teacherid Integer,teachername text,state Integer,type Integer)");
			db.execSQL("create table if not exists table_message(id Integer,content text,sender_id Integer,sender_name text,sender_url text,send_time text,receiver_id Integer,state Integer)");
			db.execSQL("create table if not exists table_inout(id Integer,teacher_name text,student_name text,sign_time text,parent_name text,type Integer,description text)");
			db.execSQL("create table if not exists table_schoolnews(id Integer,title text,publish_time text,cover_url text,link_url text)");
			// student_id is the primary key, so a second insert with the same id is rejected by
			// SQLite.
			db.execSQL("create table if not exists table_student(student_id Long,student_name text,sex Integer,picture_url text,class_name text,PRIMARY KEY(\"student_id\"))");
			// The auto-incremented id is what MobileAttendenceBase filters with id > maxId when
			// reading and id < maxId when deleting.
			db.execSQL("create table if not exists table_attendence0(id INTEGER PRIMARY KEY AUTOINCREMENT,card_no text,card_type Integer,ownerid Long,owner_name text,attendence_time text,photo_path text,device_sn text,time Longuploaded Integer)");
			// card_no is the primary key, so the table holds at most one row per card number.
			db.execSQL("create table if not exists table_card(card_no text,card_type Integer,card_ownerid Long,state Integer,PRIMARY KEY(\"card_no\"))");
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogTrace.trace("create tables failed!");
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Synchronized, like getReadableDatabase, so the two can't open the database at the same time
	 * on this helper.
	 */
	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = super.getWritableDatabase();
		return db;
	}

	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		SQLiteDatabase db = super.getReadableDatabase();
		return db;
	}

	public boolean deleteDatabase(Context context) {
		return context.deleteDatabase(DATABASENAME);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the attendance table is created here, with "if not exists", so an upgrade adds that
		// table if it is missing and leaves the other tables as they are.
		db.execSQL("create table if not exists table_attendence0(id INTEGER PRIMARY KEY AUTOINCREMENT,card_no text,card_type Integer,ownerid Long,owner_name text,attendence_time text,photo_path text,device_sn text,time Longuploaded Integer)");
	}

	/**
	 * The keys of values are column names; the row id that SQLiteDatabase.insert returns is
	 * dropped, so callers can't tell whether a row was added.
	 */
	public void insert(String TableName, ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.insert(TableName, null, values);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogTrace.trace(TableName + "Insert Error!" + e.getMessage());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Has three where shapes: null whereArgs deletes every row; one column with one value gives
	 * "col = ?"; one column with several values ORs equality tests on that column, e.g. {"id"}
	 * with {"3","5"} gives "id = ? or id = ?"; several columns AND them, pairing whereArgs[i] with
	 * whereArgsValues[i].
	 */
	public void delete(String TableName, String[] whereArgs,
			String[] whereArgsValues) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			if (whereArgs == null) {
				db.delete(TableName, null, null);
			} else if (whereArgs.length == 1) {
				if (whereArgsValues.length == 1) {
					db.delete(TableName, whereArgs[0] + " = ?",
							whereArgsValues);
				} else {
					db.execSQL(delSQL(TableName,
							createSQL(whereArgs, whereArgsValues,
									whereArgsValues.length)),
							Arrays.copyOf(whereArgsValues, whereArgsValues.length));
				}
			} else {
				// Arrays.copyOf trims the values to one per column, so values past
				// whereArgs.length are not bound.
				db.execSQL(delSQL(
						TableName,
						createSQL(whereArgs, whereArgsValues,
								whereArgs.length)),
						Arrays.copyOf(whereArgsValues, whereArgs.length));
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogTrace.trace(TableName + "Delete Error!");
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * length is the number of placeholders to write; with one column it repeats that column length
	 * times joined by " or ", otherwise it joins the first length columns with " and ", e.g.
	 * {"a","b"} with length 2 gives " a = ? and b = ?".
	 */
	private String createSQL(String[] whereArgs, String[] whereArgsValues,
			int length) {
		StringBuffer sql = new StringBuffer(" ");
		if (whereArgs.length == 1) {
			for (int i = 0; i < length; i++) {
				sql.append(whereArgs[0] + " = ?");
				if (i < length - 1)
					sql.append(" or ");
			}
		} else {
			for (int i = 0; i < length; i++) {
				sql.append(whereArgs[i] + " = ?");
				if (i < length - 1)
					sql.append(" and ");
			}
		}
		return sql.toString();
	}

	/**
	 * Used only with createSQL output, which begins with a space, giving e.g. "delete from T where
	 * a = ?".
	 */
	private String delSQL(String TableName, String str_sql) {
		StringBuffer sql = new StringBuffer("delete from " + TableName
				+ " where " + str_sql);
		return sql.toString();
	}

	/**
	 * Builds one placeholder per id, e.g. three ids give "where id in (?,?,?)", and binds the ids
	 * themselves; with no ids no statement runs and the empty transaction is still committed.
	 */
	public void delete(String TableName, String idname, Integer... ids) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			if (ids.length > 0) {
				StringBuffer sb = new StringBuffer();
				for (Integer id : ids) {
					sb.append("?").append(",");
				}
				// Drops the comma left after the last "?".
				sb.deleteCharAt(sb.length() - 1);
				db.execSQL("delete from " + TableName + " where " + idname
						+ " in (" + sb + ")", (Object[]) ids);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogTrace.trace(TableName + "Query Error!" + e.getMessage());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Removes all rows but keeps the table and its schema.
	 */
	public void deleteAll(String TableName) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("delete from " + TableName);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogTrace.trace(TableName + "Query Error!" + e.getMessage());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * sql must hold exactly two placeholders, bound in order to mintime then maxtime; on an
	 * exception the cursor stays null and nothing is logged.
	 */
	public Cursor queryByLimit(String sql, String mintime, String maxtime) {
		Cursor cursor = null;
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		try {
			cursor = db.rawQuery(sql, new String[] { mintime, maxtime });
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
		}
		return cursor;
	}

	/**
	 * The ORDER BY and limit go inside the selection string, because query() appends the selection
	 * after WHERE and its own orderBy argument is passed as null; e.g. limitname "id", limitvalue
	 * "50", orderBy "id" gives "WHERE id <= ? ORDER BY id desc limit 10", the ten largest ids up
	 * to 50.
	 */
	public Cursor queryByIdForLimit(String TableName, String[] column,
			String orderBy, String limitname, String limitvalue) {
		Cursor cursor = null;
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		try {
			cursor = db.query(TableName, column, createLimitSQL(limitname,
					limitvalue, orderBy),
					limitname != null ? new String[] { limitvalue } : null,
					null, null, null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogTrace.trace(TableName + "Query Error!:" + e.getMessage());
		} finally {
			db.endTransaction();
		}
		return cursor;
	}
	
	/**
	 * Same as queryByIdForLimit but with a strict <, so the row equal to limitvalue is left out;
	 * with limitvalue "41" the next page starts at 40.
	 */
	public Cursor queryByIdForLimitFixed(String TableName, String[] column,
			String orderBy, String limitname, String limitvalue) {
		Cursor cursor = null;
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		try {
			cursor = db.query(TableName, column, createLimitSQLFixed(limitname,
					limitvalue, orderBy),
					limitname != null ? new String[] { limitvalue } : null,
					null, null, null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogTrace.trace(TableName + "Query Error!:" + e.getMessage());
		} finally {
			db.endTransaction();
		}
		return cursor;
	}

	public Cursor queryByIdParametersForLimit(String TableName, String[] column,
			String orderBy, String[] wherekey, String[] wherevalue,
			String limitname, String limitvalue) {
		Cursor cursor = null;
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		try {
			// The order of args must follow the placeholders in createLimitParameterSQL: the two
			// where values first, then the limit value.
			String[] args = limitname != null
					? new String[] { wherevalue[0], wherevalue[1], limitvalue }
					: new String[] { wherevalue[0], wherevalue[1] };
			// Only the first two wherekey and wherevalue entries are used, and both must be
			// present.
			cursor = db.query(TableName, column, createLimitParameterSQL(
					wherekey, wherevalue, limitname, limitvalue, orderBy),
					args, null, null, null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogTrace.trace(TableName + "Query Error!:" + e.getMessage());
		} finally {
			db.endTransaction();
		}
		return cursor;
	}

	/**
	 * Sorting is always descending, and a page is at most 10 rows.
	 */
	private String createLimitSQL(String limitName, String limitvalue,
			String orderby) {
		StringBuffer sql = new StringBuffer(" ");
		if (limitName != null) {
			sql.append(limitName + " <= ?");
			if (orderby != null)
				sql.append(" ORDER BY " + orderby + " desc");
			sql.append(" limit 10");
		}
		return sql.toString();
	}
	
	/**
	 * Differs from createLimitSQL only in the strict comparison.
	 */
	private String createLimitSQLFixed(String limitName, String limitvalue,
			String orderby) {
		StringBuffer sql = new StringBuffer(" ");
		if (limitName != null) {
			sql.append(limitName + " < ?");
			if (orderby != null)
				sql.append(" ORDER BY " + orderby + " desc");
			sql.append(" limit 10");
		}
		return sql.toString();
	}
	
	
	/**
	 * Gives e.g. "  class = ? and type = ? and id <= ? ORDER BY id desc limit 10"; without
	 * limitName only the two equality tests remain.
	 */
	private String createLimitParameterSQL(String[] wherekey,
			String[] whereValue, String limitName, String limitvalue,
			String orderby) {
		StringBuffer sql = new StringBuffer(" ");
		sql.append(" " + wherekey[0] + " = ?");
		sql.append(" and " + wherekey[1] + " = ?");
		if (limitName != null) {
			sql.append(" and " + limitName + " <= ?");
			if (orderby != null)
				sql.append(" ORDER BY " + orderby + " desc");
			sql.append(" limit 10");
		}
		return sql.toString();
	}

	/**
	 * Uses the same where shapes as the array-based delete; unlike the limit queries, orderBy goes
	 * through query()'s own argument.
	 */
	public Cursor query(String TableName, String[] whereArgs,
			String[] whereArgsValues, String[] column, String orderBy) {
		Cursor cursor = null;
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		try {
			if (whereArgs == null) {
				cursor = db.query(TableName, column, null, null, null, null,
						orderBy);
			} else if (whereArgs.length == 1) {
				if (whereArgsValues.length == 1) {
					cursor = db.query(TableName, column, whereArgs[0] + "= ?",
							whereArgsValues, null, null, orderBy);
				} else {
					cursor = db.query(TableName, column,
							createSQL(whereArgs, whereArgsValues,
									whereArgsValues.length),
							Arrays.copyOf(whereArgsValues, whereArgsValues.length),
							null, null, orderBy);
				}
			} else {
				cursor = db.query(TableName, column,
						createSQL(whereArgs, whereArgsValues,
								whereArgs.length),
						Arrays.copyOf(whereArgsValues, whereArgs.length),
						null, null, orderBy);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogTrace.trace(TableName + "Query Error!:" + e.getMessage());
		} finally {
			db.endTransaction();
		}
		return cursor;
	}

	/**
	 * Runs "select max(col) from T", adding "where key=?" when wherekey is set; maxid starts at 0,
	 * which is what comes back if the query throws.
	 */
	public Long getMaxid(String idname, String TableName, String wherekey,
			String wherevalue) {
		Long maxid = 0L;
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		try {
			StringBuilder builder = new StringBuilder();
			builder.append("select max(" + idname + ") from " + TableName);
			String[] args = null;
			if (wherekey != null) {
				builder.append(" where " + wherekey + "=?");
				args = new String[] { wherevalue };
			}
			Cursor cursor = db.rawQuery(builder.toString(), args);
			if (cursor.moveToNext()) {
				maxid = cursor.getLong(0);
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Exception e) {

		} finally {
			db.endTransaction();
		}
		return maxid;
	}

	/**
	 * Uses at most two keys, bound as wherevalue[0] and wherevalue[1]; any further keys are
	 * ignored.
	 */
	public Long getMaxidByParameters(String idname, String TableName,
			String wherekey[], String wherevalue[]) {
		Long maxid = 0L;
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		try {
			StringBuilder builder = new StringBuilder();
			builder.append("select max(" + idname + ") from " + TableName);
			String[] args = null;
			if (wherekey != null && wherekey.length > 0) {
				builder.append(" where " + wherekey[0] + "=?");
				// Replaced just below when there is a second key, so the args always match the
				// placeholders.
				args = new String[] { wherevalue[0] };

				if (wherekey.length > 1) {
					builder.append(" and " + wherekey[1] + "=?");
					args = new String[] { wherevalue[0], wherevalue[1] };
				}
			}
			Cursor cursor = db.rawQuery(builder.toString(), args);
			if (cursor.moveToNext()) {
				maxid = cursor.getLong(0);
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Exception e) {

		} finally {
			db.endTransaction();
		}
		return maxid;
	}

	/**
	 * Same as getMaxid but with min().
	 */
	public Long getMinid(String idname, String TableName, String wherekey,
			String wherevalue) {
		Long maxid = 0L;
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		try {
			StringBuilder builder = new StringBuilder();
			builder.append("select min(" + idname + ") from " + TableName);
			String[] args = null;
			if (wherekey != null) {
				builder.append(" where " + wherekey + "=?");
				args = new String[] { wherevalue };
			}
			Cursor cursor = db.rawQuery(builder.toString(), args);
			if (cursor.moveToNext()) {
				maxid = cursor.getLong(0);
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Exception e) {

		} finally {
			db.endTransaction();
		}
		return maxid;
	}

	/**
	 * Counts rows whose state is 0; only tables with a state column (notice, albumn, homework,
	 * absence, message, card) can run this, and others make the query throw, so 0 is returned.
	 */
	public int getInitStateCount(String TableName) {
		int count = 0;
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery("select count(*) from " + TableName
					+ " where state=0", null);
			if (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Exception e) {

		} finally {
			db.endTransaction();
		}
		return count;
	}

	/**
	 * Unfiltered min read with getInt, so an int is returned, unlike the Long from getMinid.
	 */
	public int getminid(String idname, String TableName) {
		int maxid = 0;
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery("select min(" + idname + ") from "
					+ TableName, null);
			if (cursor.moveToNext()) {
				maxid = cursor.getInt(0);
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Exception e) {

		} finally {
			db.endTransaction();
		}
		return maxid;
	}

	/**
	 * count(*) is passed as the only projected column, so the single result row holds the total; 0
	 * is returned if the query throws.
	 */
	public long getCount(String table_name) {
		long count = 0;
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		try {
			Cursor cursor = getReadableDatabase().query(table_name,
					new String[] { "count(*)" }, null, null, null, null, null);
			if (cursor.moveToNext()) {
				count = cursor.getLong(0);
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Exception e) {

		} finally {
			db.endTransaction();
		}
		return count;
	}

	/**
	 * Removes rows whose keyTime column is at or below valuetime, which is bound as one argument,
	 * e.g. keyTime "time" from MobileAttendenceBase.
	 */
	public void deleteBeforTime(String TableName, String keyTime,
			String valuetime) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("delete from " + TableName + " where " + keyTime + " <= ?",
					new Object[] { valuetime });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogTrace.trace(TableName + "Query Error!" + e.getMessage());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * values holds the new column values; rows are chosen with the same where shapes as query and
	 * the array-based delete.
	 */
	public void update(String TableName, ContentValues values,
			String[] whereArgs, String[] whereArgsValues) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			if (whereArgs == null) {
				db.update(TableName, values, null, null);
			} else if (whereArgs.length == 1) {
				if (whereArgsValues.length == 1) {
					db.update(TableName, values, whereArgs[0] + "= ?",
							whereArgsValues);
				} else {
					db.update(
							TableName,
							values,
							createSQL(whereArgs, whereArgsValues,
									whereArgsValues.length),
							Arrays.copyOf(whereArgsValues, whereArgsValues.length));
				}
			} else {
				db.update(TableName, values,
						createSQL(whereArgs, whereArgsValues, whereArgs.length),
						Arrays.copyOf(whereArgsValues, whereArgs.length));
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogTrace.trace(TableName + "Query Error!" + e.getMessage());
		} finally {
			db.endTransaction();
		}
	}

	public void closeDatabase() {
		try {
			// Closes the helper's open database; a later get*Database call opens it again.
			close();
		} catch (Exception e) {
			LogTrace.trace("closeDatabase fail");
		}
	}

	/**
	 * Empties seven content tables; the user, schoolnews, student, attendance and card tables keep
	 * their rows.
	 */
	public void clearDataBase() {
		deleteAll(TABLE_NOTICE);
		deleteAll(TABLE_COOK_COURSE);
		deleteAll(TABLE_ALBUMN);
		deleteAll(TABLE_HOMEWORK);
		deleteAll(TABLE_ABSENCE);
		deleteAll(TABLE_MESSAGE);
		deleteAll(TABLE_INOUT);
	}
}
