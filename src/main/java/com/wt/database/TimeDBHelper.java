/*
 * Stores timer alarm records in one SQLite table, one MyAlarm per row, and converts between rows
 * and MyAlarm objects. Writers (insert, addnew, update, the delete methods and the bulk updaters
 * setAllFound and setCodeInDevice) fill ContentValues from every MyAlarm field. Readers query with
 * all columns and copy columns 0 to 12 back into new MyAlarm objects by position. Most readers
 * drop rows whose status is below 2, so only rows with status 2 or higher reach callers as
 * objects; select, getValue and getCountDownInDevice do not filter. addnew relies on getValue to
 * find a free id before it inserts.
 */
package com.wt.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.wt.HomeSecurity.MyAlarm;

import java.util.ArrayList;
import java.util.List;

public class TimeDBHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database, which
	 * here drops the table and every stored alarm.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * The table and the database file use the same name string; the table name is only used in
	 * this class's SQL.
	 */
	private static final String TABLE_NAME = "MyTimeAlarm1_db";
	private static final String DATABASE_NAME = "MyTimeAlarm1_db";

	/**
	 * These constants name the columns, but readers locate columns by index, so the creation order
	 * in onCreate is what matters, not the order declared here.
	 */
	public static final String FIELD_ID = "id";
	public static final String FIELD_NAME = "name";	
	public static final String FIELD_DEVICE_ID = "deviceid";
	public static final String FIELD_DEVICE_TYPE = "devicetype";
	public static final String FIELD_STATUS = "status";
	public static final String FIELD_TIME = "time";
	public static final String FIELD_DATE = "date";
	public static final String FIELD_WEEKDAY = "weekday";
	public static final String FIELD_ACTION = "action";
	public static final String FIELD_CHANGED = "changed";
	public static final String FIELD_ROOMALARMNUM = "roomalarmnum";
	public static final String FIELD_COUNTDOWN = "countdown";
	public static final String FIELD_ROOMNUMB = "roomnumb";
	

	public TimeDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The column order fixes the indices every reader uses: 0 id, 1 name, 2 deviceid, 3
		// status, 4 time, 5 date, 6 weekday, 7 action, 8 changed, 9 roomalarmnum, 10 countdown, 11
		// roomnumb, 12 devicetype. devicetype is created last even though its constant is declared
		// fourth. Queries pass null for columns and so get this order; adding or moving a column
		// here shifts every getInt index below.
		String sql = "Create table " + TABLE_NAME + "(" + FIELD_ID 
				+ " integer primary key,"
				+ FIELD_NAME + " text,"
				+ FIELD_DEVICE_ID + " integer,"
				+ FIELD_STATUS + " integer,"
				+ FIELD_TIME + " integer,"
				+ FIELD_DATE + " integer,"
				+ FIELD_WEEKDAY + " integer,"
				+ FIELD_ACTION  + " integer,"
				+ FIELD_CHANGED  + " integer,"
				+ FIELD_ROOMALARMNUM  + " integer,"
				+ FIELD_COUNTDOWN  + " integer,"
				+ FIELD_ROOMNUMB  + " integer,"
				+ FIELD_DEVICE_TYPE + " integer"
				+ ");";
		
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The upgrade path keeps no data; onCreate then rebuilds an empty table.
		String sql = " DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql);
		onCreate(db);
	}

	/**
	 * Returns an open cursor over every row, with no status filter, ordered by time ascending; the
	 * caller must close it.
	 */
	public Cursor select() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, TimeDBHelper.FIELD_TIME+" asc");
		return cursor;
	}
	/**
	 * Every MyAlarm field is copied, including id, so the row keeps the caller's id rather than
	 * one SQLite assigns. SQLiteDatabase.insert returns the new row id, or -1 when the insert
	 * fails, for example when another row already holds that id.
	 */
	public long insert(MyAlarm value) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		
		cv.put(FIELD_ID, value.id);
		cv.put(FIELD_NAME, value.name);
		cv.put(FIELD_DEVICE_ID, value.deviceid);
		cv.put(FIELD_STATUS, value.status);
		cv.put(FIELD_TIME, value.time);
		cv.put(FIELD_DATE, value.date);		
		cv.put(FIELD_WEEKDAY, value.weekday);
		cv.put(FIELD_ACTION, value.action);
		cv.put(FIELD_CHANGED, value.changed);
		cv.put(FIELD_ROOMALARMNUM, value.roomalarmnum);
		cv.put(FIELD_COUNTDOWN, value.countdown);
		cv.put(FIELD_ROOMNUMB, value.roomnumb);
		cv.put(FIELD_DEVICE_TYPE, value.devicetype);	
	
		
		long row = db.insert(TABLE_NAME, null, cv);
		return row;
	}

	/**
	 * Probes ids upward from 0 with getValue, one query per id, and takes the first id with no
	 * row: with rows 0, 1 and 3 present it stops at 2. getValue ignores status, so rows below
	 * status 2 still hold their ids. The id is written into value even when nothing is stored:
	 * once ids 0 to 99 are all taken the result is 100 or more and no row is inserted.
	 */
	public int addnew(MyAlarm value) {
		// take the lowest id not yet in use
		int id = 0;
		while (getValue(id) != null) ++id;
		value.id = id;
		if (id < 100) insert(value);
		
		return id;
	}
	/**
	 * Removes the row with this id whatever its status; an id with no row deletes nothing.
	 */
	public void delete(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = FIELD_ID + "=?";
		String[] whereValue = { Integer.toString(id) };
		db.delete(TABLE_NAME, where, whereValue);
	}
	/**
	 * Removes every row in the given room; DeleteRoomAlarm narrows this further by roomalarmnum.
	 */
	public void deleteRoomAlarm(int roomnumb) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = FIELD_ROOMNUMB + "=?";
		String[] whereValue = { Integer.toString(roomnumb) };
		db.delete(TABLE_NAME, where, whereValue);
	}
	/**
	 * Rewrites every column of the row matched by the id argument. value.id is written as well, so
	 * a value whose id differs from the argument moves the row to value.id.
	 */
	public void update(int id, MyAlarm value) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = FIELD_ID  + "=?";
		String[] whereValue = { Integer.toString(id) };

		ContentValues cv = new ContentValues();
		cv.put(FIELD_ID, value.id);
		cv.put(FIELD_NAME, value.name);
		cv.put(FIELD_DEVICE_ID, value.deviceid);
		cv.put(FIELD_STATUS, value.status);
		cv.put(FIELD_TIME, value.time);
		cv.put(FIELD_DATE, value.date);
		cv.put(FIELD_WEEKDAY, value.weekday);
		cv.put(FIELD_ACTION, value.action);
		cv.put(FIELD_CHANGED, value.changed);
		cv.put(FIELD_ROOMALARMNUM, value.roomalarmnum);
		cv.put(FIELD_COUNTDOWN, value.countdown);
		cv.put(FIELD_ROOMNUMB, value.roomnumb);
		cv.put(FIELD_DEVICE_TYPE, value.devicetype);	
		
		db.update(TABLE_NAME, cv, where, whereValue);
	}
	/**
	 * Looks up a row by id with no status filter and returns null when none exists. Because id is
	 * the primary key, at most one row matches, and the loop reads it and breaks.
	 */
	public MyAlarm getValue(int id) {
		SQLiteDatabase db = this.getReadableDatabase();
		String where = FIELD_ID + "=?";			
		String[] whereValue = { Integer.toString(id) };
		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, TimeDBHelper.FIELD_TIME+" asc");
		// The getInt calls below read the current row, so the cursor has to be positioned on the
		// first row first.
		cur.moveToFirst();
		int count = cur.getCount();
		MyAlarm item = null;
		// On an empty result the cursor is closed and null returned, so the loop only runs with at
		// least one row.
		if (count < 1) { cur.close(); return item; }
		for (int i = 0; i < count; i++) {
			item = new MyAlarm();
			item.id = cur.getInt(0);
			item.name = cur.getString(1);
			item.deviceid = cur.getInt(2);
			item.status = cur.getInt(3);
			item.time = cur.getInt(4);
			item.date = cur.getInt(5);

			item.weekday = cur.getInt(6);
			item.action = cur.getInt(7);
			item.changed = cur.getInt(8);
			item.roomalarmnum = cur.getInt(9);
			item.countdown = cur.getInt(10);
			item.roomnumb = cur.getInt(11);
			item.devicetype = cur.getInt(12);
			break;
		}
		cur.close();
		return item;
	}

	/**
	 * Scans all rows in time order and writes back each row with status 2 or higher, with status
	 * replaced by ienable. Passing 0 or 1 moves those rows below 2; the filtered readers then skip
	 * them, while select, getValue and getCountDownInDevice still return them.
	 */
	public void setAllFound(int ienable) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.query(TABLE_NAME, null, null, null, null, null, TimeDBHelper.FIELD_TIME+" asc");
		cur.moveToFirst();
		int count = cur.getCount();
		for (int i = 0; i < count; i++) {	
			// Column 3 is status; rows below 2 are passed over here, as in the readers below.
			int status=cur.getInt(3);
			
			if (status < 2){
				cur.moveToNext();
				continue;
			}
			
			MyAlarm item = new MyAlarm();
			item.id = cur.getInt(0);
			item.name = cur.getString(1);
			item.deviceid = cur.getInt(2);
			item.status =ienable;
			item.time = cur.getInt(4);
			item.date = cur.getInt(5);			
			
			item.weekday = cur.getInt(6);
			item.action = cur.getInt(7);
			item.changed = cur.getInt(8);
			item.roomalarmnum = cur.getInt(9);
			item.countdown = cur.getInt(10);
			item.roomnumb = cur.getInt(11);
			item.devicetype = cur.getInt(12);
			// Each matching row is written by its own update call, keyed by the id read from
			// column 0.
			update(item.id,item);
			cur.moveToNext();
		}
		cur.close();
	}
	/**
	 * SQL keeps rows whose status equals ienable, and the loop then drops any below 2. So ienable
	 * 0 or 1 always gives an empty list, while ienable 2 returns the status-2 rows in time order.
	 */
	public List<MyAlarm> getAllFound(int ienable) {
		List<MyAlarm> list = new ArrayList<MyAlarm>();
		SQLiteDatabase db = this.getReadableDatabase();
		String where = FIELD_STATUS + "=?";			
		String[] whereValue = { Integer.toString(ienable) };
		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, TimeDBHelper.FIELD_TIME+" asc");
		cur.moveToFirst();
		int count = cur.getCount();
		for (int i = 0; i < count; i++) {			
			int status=cur.getInt(3);
			
			if (status < 2){
				cur.moveToNext();
				continue;
			}
			MyAlarm item = new MyAlarm();
			item.id = cur.getInt(0);
			item.name = cur.getString(1);
			item.deviceid = cur.getInt(2);
			item.status = cur.getInt(3);
			item.time = cur.getInt(4);
			item.date = cur.getInt(5);

			item.weekday = cur.getInt(6);
			item.action = cur.getInt(7);
			item.changed = cur.getInt(8);
			item.roomalarmnum = cur.getInt(9);
			item.countdown = cur.getInt(10);
			item.roomnumb = cur.getInt(11);
			item.devicetype = cur.getInt(12);
			list.add(item);
			cur.moveToNext();
		}
		cur.close();
		return list;
	}
	/**
	 * Returns rows whose changed column equals ichanged, in time order, limited to status 2 or
	 * higher. setCodeInDevice is the method here that sets changed to 1 for these rows.
	 */
	public List<MyAlarm> getAllChanged(int ichanged) {
		List<MyAlarm> list = new ArrayList<MyAlarm>();
		SQLiteDatabase db = this.getReadableDatabase();
		String where = FIELD_CHANGED + "=?";			
		String[] whereValue = { Integer.toString(ichanged) };
		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, TimeDBHelper.FIELD_TIME+" asc");
		cur.moveToFirst();
		int count = cur.getCount();
		for (int i = 0; i < count; i++) {
			
			int status=cur.getInt(3);
			
			if (status < 2){
				cur.moveToNext();
				continue;
			}
			MyAlarm item = new MyAlarm();
			item.id = cur.getInt(0);
			item.name = cur.getString(1);
			item.deviceid = cur.getInt(2);
			item.status = cur.getInt(3);
			item.time = cur.getInt(4);
			item.date = cur.getInt(5);

			item.weekday = cur.getInt(6);
			item.action = cur.getInt(7);
			item.changed = cur.getInt(8);
			item.roomalarmnum = cur.getInt(9);
			item.countdown = cur.getInt(10);
			item.roomnumb = cur.getInt(11);
			item.devicetype = cur.getInt(12);
			list.add(item);
			cur.moveToNext();
		}
		cur.close();
		return list;
	}
	
	/**
	 * Matches device id and device type together and orders by id, not time. Rows below status 2
	 * are left out, and an empty list comes back when nothing qualifies.
	 */
	public List<MyAlarm> getAllInDevice(int device_id,int device_type) {
		List<MyAlarm> list = new ArrayList<MyAlarm>();
		SQLiteDatabase db = this.getReadableDatabase();
		String where = FIELD_DEVICE_ID + "=? AND "+FIELD_DEVICE_TYPE+"=?";			
		String[] whereValue = { Integer.toString(device_id),Integer.toString(device_type) };
		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, TimeDBHelper.FIELD_ID+" asc");
		cur.moveToFirst();
		int count = cur.getCount();
		for (int i = 0; i < count; i++) {			
			int status=cur.getInt(3);
			
			if (status < 2){
				cur.moveToNext();
				continue;
			}
			MyAlarm item = new MyAlarm();
			item.id = cur.getInt(0);
			item.name = cur.getString(1);
			item.deviceid = cur.getInt(2);
			item.status = cur.getInt(3);
			item.time = cur.getInt(4);
			item.date = cur.getInt(5);

			item.weekday = cur.getInt(6);
			item.action = cur.getInt(7);
			item.changed = cur.getInt(8);
			item.roomalarmnum = cur.getInt(9);
			item.countdown = cur.getInt(10);
			item.roomnumb = cur.getInt(11);
			item.devicetype = cur.getInt(12);
			list.add(item);
			cur.moveToNext();
		}
		cur.close();
		return list;
	}
	/**
	 * Matches device id and countdown only, ignoring device type and status, and returns the
	 * lowest-id match or null when there is none.
	 */
	public MyAlarm getCountDownInDevice(int device_id,int countdown) {
		SQLiteDatabase db = this.getReadableDatabase();
		String where = FIELD_DEVICE_ID + "=? AND "+FIELD_COUNTDOWN+"=?";			
		String[] whereValue = { Integer.toString(device_id),Integer.toString(countdown) };
		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, TimeDBHelper.FIELD_ID+" asc");
		cur.moveToFirst();
		int count = cur.getCount();
		MyAlarm item = null;
		if (count < 1) { cur.close(); return item; }
		for (int i = 0; i < count; i++) {			
			
			item = new MyAlarm();
			item.id = cur.getInt(0);
			item.name = cur.getString(1);
			item.deviceid = cur.getInt(2);
			item.status = cur.getInt(3);
			item.time = cur.getInt(4);
			item.date = cur.getInt(5);

			item.weekday = cur.getInt(6);
			item.action = cur.getInt(7);
			item.changed = cur.getInt(8);
			item.roomalarmnum = cur.getInt(9);
			item.countdown = cur.getInt(10);
			item.roomnumb = cur.getInt(11);
			item.devicetype = cur.getInt(12);
			
			cur.moveToNext();
			break;
		}
		cur.close();
		return item;
	}
	/**
	 * Returns null when the query matches no row, but an empty list when rows match and all of
	 * them have status below 2, so callers need to handle both results.
	 */
	public List<MyAlarm> getRoomAlarmInDevice(int device_id,int device_type) {
		List<MyAlarm> list = new ArrayList<MyAlarm>();
		SQLiteDatabase db = this.getReadableDatabase();
		String where = "deviceid=? AND roomalarmnum>=? AND devicetype=?";			
		// The bound "0" is text. SQLite applies the column's integer affinity when comparing, so
		// the test keeps roomalarmnum values of 0 and above.
		String[] whereValue = { Integer.toString(device_id),"0",Integer.toString(device_type) };
		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, TimeDBHelper.FIELD_ID+" asc");
		cur.moveToFirst();
		int count = cur.getCount();
		if (count < 1) { cur.close(); return null; }
		for (int i = 0; i < count; i++) {			
			int status=cur.getInt(3);
			
			if (status < 2){
				cur.moveToNext();
				continue;
			}
			MyAlarm item = new MyAlarm();
			item.id = cur.getInt(0);
			item.name = cur.getString(1);
			item.deviceid = cur.getInt(2);
			item.status = cur.getInt(3);
			item.time = cur.getInt(4);
			item.date = cur.getInt(5);

			item.weekday = cur.getInt(6);
			item.action = cur.getInt(7);
			item.changed = cur.getInt(8);
			item.roomalarmnum = cur.getInt(9);
			item.countdown = cur.getInt(10);
			item.roomnumb = cur.getInt(11);
			item.devicetype = cur.getInt(12);
			list.add(item);
			cur.moveToNext();
		}
		cur.close();
		return list;
	}
	/**
	 * Filters by device id, room and device type in id order. Like getRoomAlarmInDevice, it
	 * returns null on no match and an empty list when every match is below status 2.
	 */
	public List<MyAlarm> getRoomAlarmInRoomDevice(int device_id, int room_num,int device_type) {
		List<MyAlarm> list = new ArrayList<MyAlarm>();
		SQLiteDatabase db = this.getReadableDatabase();
		String where = FIELD_DEVICE_ID + "=? AND "+FIELD_ROOMNUMB+"=? AND "+FIELD_DEVICE_TYPE+"=?";			
		String[] whereValue = { Integer.toString(device_id),Integer.toString(room_num),Integer.toString(device_type) };
		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, TimeDBHelper.FIELD_ID+" asc");
		cur.moveToFirst();
		int count = cur.getCount();
		if (count < 1) { cur.close(); return null; }
		for (int i = 0; i < count; i++) {			
			
			int status=cur.getInt(3);
			
			if (status < 2){
				cur.moveToNext();
				continue;
			}
			MyAlarm item = new MyAlarm();
			item.id = cur.getInt(0);
			item.name = cur.getString(1);
			item.deviceid = cur.getInt(2);
			item.status = cur.getInt(3);
			item.time = cur.getInt(4);
			item.date = cur.getInt(5);

			item.weekday = cur.getInt(6);
			item.action = cur.getInt(7);
			item.changed = cur.getInt(8);
			item.roomalarmnum = cur.getInt(9);
			item.countdown = cur.getInt(10);
			item.roomnumb = cur.getInt(11);
			item.devicetype = cur.getInt(12);
			list.add(item);
			cur.moveToNext();
		}
		cur.close();
		return list;
	}
	/**
	 * Returns all rows in a room across every device, in id order. It gives null on no match and
	 * an empty list when every match is below status 2.
	 */
	public List<MyAlarm> getRoomAlarmInRoom(int room_num) {
		List<MyAlarm> list = new ArrayList<MyAlarm>();
		SQLiteDatabase db = this.getReadableDatabase();
		String where = FIELD_ROOMNUMB + "=?";			
		String[] whereValue = { Integer.toString(room_num) };
		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, TimeDBHelper.FIELD_ID+" asc");
		cur.moveToFirst();
		int count = cur.getCount();
		if (count < 1) { cur.close(); return null; }
		for (int i = 0; i < count; i++) {			
			
			int status=cur.getInt(3);
			
			if (status < 2){
				cur.moveToNext();
				continue;
			}
			MyAlarm item = new MyAlarm();
			item.id = cur.getInt(0);
			item.name = cur.getString(1);
			item.deviceid = cur.getInt(2);
			item.status = cur.getInt(3);
			item.time = cur.getInt(4);
			item.date = cur.getInt(5);

			item.weekday = cur.getInt(6);
			item.action = cur.getInt(7);
			item.changed = cur.getInt(8);
			item.roomalarmnum = cur.getInt(9);
			item.countdown = cur.getInt(10);
			item.roomnumb = cur.getInt(11);
			item.devicetype = cur.getInt(12);
			list.add(item);
			cur.moveToNext();
		}
		cur.close();
		return list;
	}
	/**
	 * Narrows getRoomAlarmInRoom to one roomalarmnum, with the same null and empty-list results.
	 */
	public List<MyAlarm> getAllRoomAlarmInRoom(int room_num,int room_alarm_num) {
		List<MyAlarm> list = new ArrayList<MyAlarm>();
		SQLiteDatabase db = this.getReadableDatabase();
		String where = FIELD_ROOMNUMB + "=? AND "+FIELD_ROOMALARMNUM+"=?";			
		String[] whereValue = { Integer.toString(room_num),Integer.toString(room_alarm_num) };
		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, TimeDBHelper.FIELD_ID+" asc");
		cur.moveToFirst();
		int count = cur.getCount();
		if (count < 1) { cur.close(); return null; }
		for (int i = 0; i < count; i++) {
			
			int status=cur.getInt(3);
			
			if (status < 2){
				cur.moveToNext();
				continue;
			}
			MyAlarm item = new MyAlarm();
			item.id = cur.getInt(0);
			item.name = cur.getString(1);
			item.deviceid = cur.getInt(2);
			item.status = cur.getInt(3);
			item.time = cur.getInt(4);
			item.date = cur.getInt(5);

			item.weekday = cur.getInt(6);
			item.action = cur.getInt(7);
			item.changed = cur.getInt(8);
			item.roomalarmnum = cur.getInt(9);
			item.countdown = cur.getInt(10);
			item.roomnumb = cur.getInt(11);
			item.devicetype = cur.getInt(12);
			list.add(item);
			cur.moveToNext();
		}
		cur.close();
		return list;
	}
	/**
	 * Deletes every row matching both room and roomalarmnum, of any status.
	 */
	public void DeleteRoomAlarm(int room_num,int roomalarmnumb) {
		SQLiteDatabase db = this.getReadableDatabase();
		String where = FIELD_ROOMNUMB + "=? AND "+FIELD_ROOMALARMNUM+"=?";			
		String[] whereValue = { Integer.toString(room_num),Integer.toString(roomalarmnumb) };
		db.delete(TABLE_NAME, where, whereValue);
	}
	/**
	 * Scans only the given list and never touches the database, reporting whether any element has
	 * roomalarmnum equal to num; an empty list gives false.
	 */
	public boolean IsExistItemInList(int num,List<MyAlarm>mylist){
		boolean IsExist = false;
		for (int i=0;i<mylist.size();i++){
			if(mylist.get(i).roomalarmnum==num){
				
				IsExist = true;
				break;
			}
		}
		
		return IsExist ;
	}
	/**
	 * Returns the lowest-id row with status 2 or higher that matches device, roomalarmnum and
	 * type. It returns null when no row qualifies, even if rows below status 2 match.
	 */
	public MyAlarm getRoomAlarmInDeviceByNum(int device_id,int room_alarm_num,int device_type) {
		SQLiteDatabase db = this.getReadableDatabase();
		String where = FIELD_DEVICE_ID + "=? AND "+FIELD_ROOMALARMNUM+"=? AND "+FIELD_DEVICE_TYPE+"=?";			
		String[] whereValue = { Integer.toString(device_id),Integer.toString(room_alarm_num),Integer.toString(device_type) };
		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, TimeDBHelper.FIELD_ID+" asc");
		cur.moveToFirst();
		int count = cur.getCount();
		if (count < 1) { cur.close(); return null; }
		MyAlarm item = null;
		for (int i = 0; i < count; i++) {			
			
			int status=cur.getInt(3);
			
			if (status < 2){
				cur.moveToNext();
				continue;
			}
			
			item = new MyAlarm();
			item.id = cur.getInt(0);
			item.name = cur.getString(1);
			item.deviceid = cur.getInt(2);
			item.status = cur.getInt(3);
			item.time = cur.getInt(4);
			item.date = cur.getInt(5);

			item.weekday = cur.getInt(6);
			item.action = cur.getInt(7);
			item.changed = cur.getInt(8);
			item.roomalarmnum = cur.getInt(9);
			item.countdown = cur.getInt(10);
			item.roomnumb = cur.getInt(11);
			item.devicetype = cur.getInt(12);
			// The method returns from inside the loop, so the cursor is closed here as well as
			// after the loop.
			cur.close();
			return item;
		}
		cur.close();
		return item;
	}
	/**
	 * Works like getRoomAlarmInDeviceByNum but matches roomalarmnum alone, across all devices and
	 * rooms.
	 */
	public MyAlarm getRoomAlarmByNum(int room_alarm_num) {
		SQLiteDatabase db = this.getReadableDatabase();
		String where = FIELD_ROOMALARMNUM+"=?";			
		String[] whereValue = { Integer.toString(room_alarm_num) };
		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, TimeDBHelper.FIELD_ID+" asc");
		cur.moveToFirst();
		int count = cur.getCount();
		if (count < 1) { cur.close(); return null; }
		MyAlarm item = null;
		for (int i = 0; i < count; i++) {			
			
			int status=cur.getInt(3);
			
			if (status < 2){
				cur.moveToNext();
				continue;
			}
			
			item = new MyAlarm();
			item.id = cur.getInt(0);
			item.name = cur.getString(1);
			item.deviceid = cur.getInt(2);
			item.status = cur.getInt(3);
			item.time = cur.getInt(4);
			item.date = cur.getInt(5);

			item.weekday = cur.getInt(6);
			item.action = cur.getInt(7);
			item.changed = cur.getInt(8);
			item.roomalarmnum = cur.getInt(9);
			item.countdown = cur.getInt(10);
			item.roomnumb = cur.getInt(11);
			item.devicetype = cur.getInt(12);
			cur.close();
			return item;
		}
		cur.close();
		return item;
	}
	
	/**
	 * For every row of this device id and type with status 2 or higher, sets changed to 1 and
	 * writes the row back, so getAllChanged(1) then returns those rows.
	 */
	public void setCodeInDevice(int device_id,int device_type) {
		SQLiteDatabase db = this.getReadableDatabase();
		String where = FIELD_DEVICE_ID + "=? AND "+FIELD_DEVICE_TYPE+"=?";			
		String[] whereValue = { Integer.toString(device_id),Integer.toString(device_type) };
		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, TimeDBHelper.FIELD_ID+" asc");
		cur.moveToFirst();
		int count = cur.getCount();
		for (int i = 0; i < count; i++) {			
			
			int status=cur.getInt(3);
			
			if (status < 2){
				cur.moveToNext();
				continue;
			}
			MyAlarm item = new MyAlarm();
			item.id = cur.getInt(0);
			item.name = cur.getString(1);
			item.deviceid = cur.getInt(2);
			item.status = cur.getInt(3);
			item.time = cur.getInt(4);
			item.date = cur.getInt(5);

			item.weekday = cur.getInt(6);
			item.action = cur.getInt(7);
			item.changed = cur.getInt(8);
			item.roomalarmnum = cur.getInt(9);
			item.countdown = cur.getInt(10);
			item.roomnumb = cur.getInt(11);
			item.devicetype = cur.getInt(12);
			// Rows reaching this line have already passed the status-below-2 skip, so this
			// condition always holds here.
			if (item.status>1)item.changed=1;
			update(item.id, item);
			
			cur.moveToNext();
		}
		cur.close();
	}
	/**
	 * Returns every row with status 2 or higher, ordered by id; rows below 2 are left out even
	 * though they still hold ids that addnew will not reuse.
	 */
	public List<MyAlarm> getAll() {
		List<MyAlarm> list = new ArrayList<MyAlarm>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.query(TABLE_NAME, null, null, null, null, null, TimeDBHelper.FIELD_ID+" asc");
		cur.moveToFirst();
		int count = cur.getCount();
		for (int i = 0; i < count; i++) {
			
			int status=cur.getInt(3);
			
			if (status < 2){
				cur.moveToNext();
				continue;
			}
			MyAlarm item = new MyAlarm();
			item.id = cur.getInt(0);
			item.name = cur.getString(1);
			item.deviceid = cur.getInt(2);
			item.status = cur.getInt(3);
			item.time = cur.getInt(4);
			item.date = cur.getInt(5);

			item.weekday = cur.getInt(6);
			item.action = cur.getInt(7);
			item.changed = cur.getInt(8);
			item.roomalarmnum = cur.getInt(9);
			item.countdown = cur.getInt(10);
			item.roomnumb = cur.getInt(11);
			item.devicetype = cur.getInt(12);
			list.add(item);
			cur.moveToNext();
		}

		cur.close();
		return list;
	}
	/**
	 * Deletes every row for this device id and type, whatever its status.
	 */
	public void DeleItemInDevice(int device_id,int type){
		SQLiteDatabase db = this.getReadableDatabase();
		String where = FIELD_DEVICE_ID + "=? AND "+FIELD_DEVICE_TYPE+"=?";			
		String[] whereValue = { Integer.toString(device_id),Integer.toString(type) };
		db.delete(TABLE_NAME, where, whereValue);
	}
	/**
	 * Empties the table but keeps its schema, so later inserts work without running onCreate
	 * again.
	 */
	public void ClearAll() {
		
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_NAME, null, null);
	
	}
	
}
