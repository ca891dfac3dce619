/*
 * Keeps a local SQLite table of switch records and turns its rows into ZsSwitch objects or
 * string-keyed maps for list display. A record is located by the pair of its _id and groupnumb
 * columns, which insert, update, delete and getValue all use as the key, while the autoincrement
 * num column is the table's real primary key. Every reader rebuilds objects by column position, so
 * the column order written in onCreate must match the cursor indexes 0 to 13 used throughout.
 * Writes finish by sending UPDATA_DEV_LIST to the handler given at construction, so the screen
 * owning it can reload its list.
 */
package com.wt.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;

import com.wt.HomeSecurity.HomeSecurity;
import com.wt.HomeSecurity.ZsSwitch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each method opens the database on demand through getReadableDatabase or getWritableDatabase; the
 * methods close the cursors they read, except select, and none closes the database itself.
 */
public class dbHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "HCSwitchI_db"; // 数据库名称

	private static final int DATABASE_VERSION = 1; // 数据库版本

	private static final String TABLE_NAME = "HCmySwitchI_pwd"; // 表名

	public static final String FIELD_ID = "_id";

	public static final String FIELD_NAME = "name";

	public static final String FIELD_TYPE = "type";

	/**
	 * FIELD_NUM names the autoincrement key column; insert and update never write it and no reader
	 * copies it into a ZsSwitch.
	 */
	public static final String FIELD_NUM = "num";

	public static final String FIELD_STATUS = "status";

	public static final String FIELD_TIMED = "Timed";

	public static final String FIELD_ISFOUND = "isfound";

	public static final String FIELD_CODE = "code";

	public static final String FIELD_LEVEL = "level";

	public static final String FIELD_GROUPNUMB = "groupnumb";

	public static final String FIELD_ROOMNAME = "roomname";

	public static final String FIELD_ROOMNUMB = "roomnumb";
	
	public static final String FIELD_ROOMICON = "roomicon";
	
	public static final String FIELD_RINGMUSIC = "ringmusic";
	
	public static final String FIELD_MUSICID = "musicid";
	
	private Context ctx;
	/**
	 * Receives UPDATA_DEV_LIST after writes; it must be non-null, because delete, update, ClearAll
	 * and the bulk setters call obtainMessage on it without a check.
	 */
	private Handler mHandler;

	/**
	 * Uses the default cursor factory (null) with the fixed database name and version; the handler
	 * should belong to whatever component redraws the device list.
	 */
	public dbHelper(Context context,Handler handler) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		ctx=context;
		mHandler=handler;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Columns are created in the order the readers index them, from _id at 0 to musicid at 13,
		// with num appended last at 14 so it never shifts those positions. Because _id has no
		// unique constraint, rows with the same _id can coexist, for example one in group 1 and
		// one in group 2; only num is unique.
		String sql = "Create table " + TABLE_NAME
				+ "(_id int,name text,type int,status int,Timed int,isfound int,code int,level int,groupnumb int,roomname text,roomnumb int,roomicon int,ringmusic text,musicid text,"
				+ FIELD_NUM + " integer primary key autoincrement);";
		db.execSQL(sql);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Runs only when DATABASE_VERSION is raised above the stored version; every record is lost
		// because the table is dropped before onCreate rebuilds it empty.
		String sql = " DROP TABLE IF EXISTS " + TABLE_NAME; // 如果有就删除，再建立
		db.execSQL(sql);
		onCreate(db);
	}

	// 查询所有的数据
	public Cursor select() {
		// Returns an open cursor over every row, highest _id first; the caller owns this cursor
		// and must close it.
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null,
				" _id desc");
		return cursor;
	}

	/**
	 * Works as an upsert keyed by (groupnumb, id): an existing match is overwritten through
	 * update, otherwise a new row is added. The return value differs by path, so callers cannot
	 * treat it as a row number in every case.
	 */
	public long insert(ZsSwitch value) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(FIELD_ID, value.id);
		cv.put(FIELD_NAME, value.name);
		cv.put(FIELD_TYPE, value.type);
		cv.put(FIELD_STATUS, value.status);
		cv.put(FIELD_TIMED, value.Timed);
		cv.put(FIELD_ISFOUND, value.isfound);
		cv.put(FIELD_CODE, value.code);
		cv.put(FIELD_LEVEL, value.level);
		cv.put(FIELD_GROUPNUMB, value.groupnumb);
		cv.put(FIELD_ROOMNAME, value.roomname);
		cv.put(FIELD_ROOMNUMB, value.roomnumb);	
		cv.put(FIELD_ROOMICON, value.roomicon);
		cv.put(FIELD_RINGMUSIC, value.ringmusic);
		cv.put(FIELD_MUSICID, value.musicid);

		long row;
		// For example, inserting id 5 in group 2 when that pair already exists takes the update
		// branch and returns 5, whatever num that row holds.
		ZsSwitch isItem = getValue(value.groupnumb, value.id);
		if (isItem != null) {
			update(value.groupnumb, value.id, value);
			row = value.id;
		} else {
			// Because num is declared integer primary key, it is the rowid, so this returns the
			// new row's num, or -1 if SQLite rejects the insert.
			row = db.insert(TABLE_NAME, null, cv);
		// Only this branch sends the refresh message here; the update branch gets its message from
		// update itself, so each insert call sends exactly one.
		mHandler.obtainMessage(HomeSecurity.UPDATA_DEV_LIST).sendToTarget();

		}
		return row;

	}

	/**
	 * Removes every row whose _id and groupnumb both match, so duplicates of the same pair all go;
	 * the refresh message is sent even when nothing matched.
	 */
	public void delete(int groupnumb,int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = FIELD_ID + "=? AND "+ FIELD_GROUPNUMB + "=?";
		// Arguments bind in placeholder order, id first and then groupnumb, which is the reverse
		// of the parameter order.
		String[] whereValue = { Integer.toString(id),Integer.toString(groupnumb) };
		db.delete(TABLE_NAME, where, whereValue);
		mHandler.obtainMessage(HomeSecurity.UPDATA_DEV_LIST).sendToTarget();
	}

	/**
	 * Overwrites all fourteen data columns of every row matching (groupnumb, id) with the fields
	 * of value, including _id and groupnumb themselves, so a value whose id or groupnumb differ
	 * from the arguments moves the row to that new key.
	 */
	public void update(int groupnumb,int id, ZsSwitch value) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = FIELD_ID + "=? AND "+ FIELD_GROUPNUMB + "=?";
		String[] whereValue = { Integer.toString(id),Integer.toString(groupnumb) };

		ContentValues cv = new ContentValues();
		cv.put(FIELD_ID, value.id);
		cv.put(FIELD_NAME, value.name);
		cv.put(FIELD_TYPE, value.type);
		cv.put(FIELD_STATUS, value.status);
		cv.put(FIELD_TIMED, value.Timed);
		cv.put(FIELD_ISFOUND, value.isfound);
		cv.put(FIELD_CODE, value.code);
		cv.put(FIELD_LEVEL, value.level);
		cv.put(FIELD_GROUPNUMB, value.groupnumb);
		cv.put(FIELD_ROOMNAME, value.roomname);
		cv.put(FIELD_ROOMNUMB, value.roomnumb);	
		cv.put(FIELD_ROOMICON, value.roomicon);
		cv.put(FIELD_RINGMUSIC, value.ringmusic);
		cv.put(FIELD_MUSICID, value.musicid);
		// The affected-row count is ignored; a key with no row changes nothing but still triggers
		// the refresh message.
		db.update(TABLE_NAME, cv, where, whereValue);
		mHandler.obtainMessage(HomeSecurity.UPDATA_DEV_LIST).sendToTarget();
	}

	/**
	 * Returns the first row matching (groupnumb, id) in ascending _id order as a new ZsSwitch, or
	 * null when none match; the cursor is closed on both paths.
	 */
	public ZsSwitch getValue(int groupnumb,int id) {

		SQLiteDatabase db = this.getReadableDatabase();
		// 根据条件查询数据库
		String where = FIELD_ID + "=?"+" AND "+ FIELD_GROUPNUMB + "=?";
		String[] whereValue = { Integer.toString(id) ,Integer.toString(groupnumb)};
		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null,
				" _id asc");
		if (cur.getCount() < 1) { // 如果满足条件的Cursor小于1，则表示没有对象
			cur.close();
			return null;
		}
		ZsSwitch item = new ZsSwitch(); // ZsSwitch对象
		// The count check above ensures moveToFirst lands on a row, so the positional reads below
		// stay inside the result.
		cur.moveToFirst();
		item.id = cur.getInt(0); // 注：此处"0"和"1"分别代表FIELD_ID,FIELD_NAME
									// 在数据库中的排列顺序
		item.name = cur.getString(1);
		item.type = cur.getInt(2);
		item.status = cur.getInt(3);
		item.Timed = cur.getInt(4);
		item.isfound = cur.getInt(5);
		item.code = cur.getInt(6);
		item.level = cur.getInt(7);
		item.groupnumb = cur.getInt(8);
		item.roomname = cur.getString(9);
		item.roomnumb = cur.getInt(10);
		item.roomicon = cur.getInt(11);
		item.ringmusic = cur.getString(12);
		item.musicid = cur.getString(13);

		cur.close();
		return item;
	}
	/**
	 * Same lookup as getValue, but returns the row as the display map built below, or null when no
	 * row matches.
	 */
	public Map<String, Object> getValueMap(int groupnumb,int id) {

		SQLiteDatabase db = this.getReadableDatabase();
		// 根据条件查询数据库
		String where = FIELD_ID + "=?"+" AND "+ FIELD_GROUPNUMB + "=?";
		String[] whereValue = { Integer.toString(id) ,Integer.toString(groupnumb)};
		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null,
				" _id asc");
		if (cur.getCount() < 1) { // 如果满足条件的Cursor小于1，则表示没有对象
			cur.close();
			return null;
		}
		ZsSwitch item = new ZsSwitch(); // ZsSwitch对象
		cur.moveToFirst();
		item.id = cur.getInt(0); // 注：此处"0"和"1"分别代表FIELD_ID,FIELD_NAME
									// 在数据库中的排列顺序
		item.name = cur.getString(1);
		item.type = cur.getInt(2);
		item.status = cur.getInt(3);
		item.Timed = cur.getInt(4);
		item.isfound = cur.getInt(5);
		item.code = cur.getInt(6);
		item.level = cur.getInt(7);
		item.groupnumb = cur.getInt(8);
		item.roomname = cur.getString(9);
		item.roomnumb = cur.getInt(10);
		item.roomicon = cur.getInt(11);
		item.ringmusic = cur.getString(12);
		item.musicid = cur.getString(13);
		
		// Map values mix types: status, timed, isfound and groupnumb are boxed Integer, while the
		// other fields become strings through concatenation with an empty string, so readers must
		// cast each key accordingly.
		Map<String, Object> map = new HashMap<String, Object>();
		// id is stored twice, under id and info, and type goes under img, all as decimal strings;
		// for id 7 and type 3 the map holds id "7", info "7", img "3".
		map.put("id", item.id+"");
		map.put("title", item.name);
		map.put("info", item.id+"");
		map.put("img", item.type+"");

		map.put("status", item.status);
		map.put("timed", item.Timed);
		map.put("isfound", item.isfound);
		map.put("code", item.code+"");
		map.put("level", item.level+"");
		map.put("groupnumb", item.groupnumb);
		// Concatenation turns a null column into the text null, whereas title stores name directly
		// and may be null.
		map.put("roomname", item.roomname+"");
		map.put("roomnumb", item.roomnumb+"");
		map.put("roomicon", item.roomicon+"");
		map.put("ringmusic", item.ringmusic+"");
		map.put("musicid", item.musicid+"");

		cur.close();
		return map;
	}
	/**
	 * Finds a record by its code column alone, across all groups; when several rows share the
	 * code, the one with the lowest _id is returned, or null when none match.
	 */
	public ZsSwitch getValueByCode(int code) {

		SQLiteDatabase db = this.getReadableDatabase();
		// 根据条件查询数据库
		String where = FIELD_CODE + "=?";
		String[] whereValue = { Integer.toString(code) };
		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null,
				" _id asc");

		int count = cur.getCount();
		if (count< 1) { // 如果满足条件的Cursor小于1，则表示没有对象
			cur.close();
			return null;
		}
		ZsSwitch item = new ZsSwitch(); // ZsSwitch对象
		cur.moveToFirst();
		item.id = cur.getInt(0); // 注：此处"0"和"1"分别代表FIELD_ID,FIELD_NAME
									// 在数据库中的排列顺序
		item.name = cur.getString(1);
		item.type = cur.getInt(2);
		item.status = cur.getInt(3);
		item.Timed = cur.getInt(4);
		item.isfound = cur.getInt(5);
		item.code = cur.getInt(6);
		item.level = cur.getInt(7);
		item.groupnumb = cur.getInt(8);
		item.roomname = cur.getString(9);
		item.roomnumb = cur.getInt(10);
		item.roomicon = cur.getInt(11);
		item.ringmusic = cur.getString(12);
		item.musicid = cur.getString(13);

		cur.close();
		return item;
	}

	/**
	 * Rewrites every row in the table with the given isfound value, keeping all other columns, by
	 * reading each row and passing it back through update.
	 */
	public void setAllFound(int isfound) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.query(TABLE_NAME, null, null, null, null, null,
				" _id desc");
		// On an empty table moveToFirst returns false and count is 0, so the loop is skipped and
		// only the final refresh message is sent.
		cur.moveToFirst();
		int count = cur.getCount();

		for (int i = 0; i < count; i++) {
			ZsSwitch item = new ZsSwitch();
			item.id = cur.getInt(0);
			item.name = cur.getString(1);
			item.type = cur.getInt(2);
			item.status = cur.getInt(3);
			item.Timed = cur.getInt(4);
			item.isfound = isfound;
			item.code = cur.getInt(6);
			item.level = cur.getInt(7);
			item.groupnumb = cur.getInt(8);
			item.roomname = cur.getString(9);
			item.roomnumb = cur.getInt(10);
			item.roomicon = cur.getInt(11);
			item.ringmusic = cur.getString(12);
			item.musicid = cur.getString(13);
			// Each update call sends its own refresh message, so a table of n rows produces n + 1
			// messages; rows sharing one (groupnumb, id) are all rewritten by each call that names
			// that pair.
			update(item.groupnumb,item.id,item);
			cur.moveToNext();
		}
		mHandler.obtainMessage(HomeSecurity.UPDATA_DEV_LIST).sendToTarget();
		cur.close();
	}
	/**
	 * Same row-by-row rewrite as setAllFound, but replaces status with isOn for every row in every
	 * group, again sending one message per row plus one at the end.
	 */
	public void setAllOn(int isOn) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.query(TABLE_NAME, null, null, null, null, null,
				" _id desc");
		cur.moveToFirst();
		int count = cur.getCount();
		
		for (int i = 0; i < count; i++) {
			ZsSwitch item = new ZsSwitch();
			item.id = cur.getInt(0);
			item.name = cur.getString(1);
			item.type = cur.getInt(2);
			// Only status takes the argument; every other field is copied from the current row so
			// update writes it back unchanged.
			item.status = isOn;
			item.Timed = cur.getInt(4);
			item.isfound = cur.getInt(5);
			item.code = cur.getInt(6);
			item.level = cur.getInt(7);
			item.groupnumb = cur.getInt(8);
			item.roomname = cur.getString(9);
			item.roomnumb = cur.getInt(10);
			item.roomicon = cur.getInt(11);
			item.ringmusic = cur.getString(12);
			item.musicid = cur.getString(13);
			update(item.groupnumb,item.id,item);
			cur.moveToNext();
		}
		mHandler.obtainMessage(HomeSecurity.UPDATA_DEV_LIST).sendToTarget();
		cur.close();
	}

	// 获取组中指定匹配状态的所有开关
	public List<Map<String, Object>> getAllFound(int groupnumb,int isfound) {
		// Builds one display map per row in the group whose isfound equals the argument, in
		// ascending _id order; when nothing matches, the list is returned empty.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		SQLiteDatabase db = this.getReadableDatabase();
		// Placeholders bind isfound first and groupnumb second, matching the order of whereValue
		// below.
		String where = FIELD_ISFOUND + "=?"+" AND "+ FIELD_GROUPNUMB + "=?";
		String[] whereValue = { Integer.toString(isfound),Integer.toString(groupnumb) };

		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null,
				" _id asc");
		cur.moveToFirst();

		int count = cur.getCount();
		for (int i = 0; i < count; i++) {
			ZsSwitch item = new ZsSwitch();
			item.id = cur.getInt(0);
			item.name = cur.getString(1);
			item.type = cur.getInt(2);
			item.status = cur.getInt(3);
			item.Timed = cur.getInt(4);
			item.isfound = cur.getInt(5);
			item.code = cur.getInt(6);
			item.level = cur.getInt(7);
			item.groupnumb = cur.getInt(8);
			item.roomname = cur.getString(9);
			item.roomnumb = cur.getInt(10);
			item.roomicon = cur.getInt(11);
			item.ringmusic = cur.getString(12);
			item.musicid = cur.getString(13);

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", item.id+"");
			map.put("title", item.name);
			map.put("info", item.id+"");
			map.put("img", item.type+"");

			map.put("status", item.status);
			map.put("timed", item.Timed);
			map.put("isfound", item.isfound);
			map.put("code", item.code+"");
			map.put("level", item.level+"");
			map.put("groupnumb", item.groupnumb);
			map.put("roomname", item.roomname+"");
			map.put("roomnumb", item.roomnumb+"");
			map.put("roomicon", item.roomicon+"");
			map.put("ringmusic", item.ringmusic+"");
			map.put("musicid", item.musicid+"");
			list.add(map);
			cur.moveToNext();
		}
		cur.close();
		return list;
	}
	// 获取组中所有的开关
	public List<Map<String, Object>> getAllInGroup(int groupnumb) {
		// Returns display maps for every row whose groupnumb matches, ordered by ascending _id,
		// with the same key layout and value types as getValueMap.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		SQLiteDatabase db = this.getReadableDatabase();
		String where = FIELD_GROUPNUMB + "=?";
		String[] whereValue = {Integer.toString(groupnumb) };

		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null,
				" _id asc");
		cur.moveToFirst();

		int count = cur.getCount();
		for (int i = 0; i < count; i++) {
			ZsSwitch item = new ZsSwitch();
			item.id = cur.getInt(0);
			item.name = cur.getString(1);
			item.type = cur.getInt(2);
			item.status = cur.getInt(3);
			item.Timed = cur.getInt(4);
			item.isfound = cur.getInt(5);
			item.code = cur.getInt(6);
			item.level = cur.getInt(7);
			item.groupnumb = cur.getInt(8);
			item.roomname = cur.getString(9);
			item.roomnumb = cur.getInt(10);
			item.roomicon = cur.getInt(11);
			item.ringmusic = cur.getString(12);
			item.musicid = cur.getString(13);

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", item.id+"");
			map.put("title", item.name);
			map.put("info", item.id+"");
			map.put("img", item.type+"");

			map.put("status", item.status);
			map.put("timed", item.Timed);
			map.put("isfound", item.isfound);
			map.put("code", item.code+"");
			map.put("level", item.level+"");
			map.put("groupnumb", item.groupnumb);
			map.put("roomname", item.roomname+"");
			map.put("roomnumb", item.roomnumb+"");
			map.put("roomicon", item.roomicon+"");
			map.put("ringmusic", item.ringmusic+"");
			map.put("musicid", item.musicid+"");
			list.add(map);
			cur.moveToNext();
		}
		cur.close();
		return list;
	}
	// 获取组中房间所有的开关
	public List<Map<String, Object>> getAllInRoom(int groupnumb,int room) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		SQLiteDatabase db = this.getReadableDatabase();
		// Filters on both groupnumb and roomnumb, so the same room number used in another group is
		// not included.
		String where = FIELD_GROUPNUMB + "=? AND "+ FIELD_ROOMNUMB + "=?";
		String[] whereValue = {Integer.toString(groupnumb),Integer.toString(room) };

		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null,
				" _id asc");
		cur.moveToFirst();

		int count = cur.getCount();
		for (int i = 0; i < count; i++) {
			ZsSwitch item = new ZsSwitch();
			item.id = cur.getInt(0);
			item.name = cur.getString(1);
			item.type = cur.getInt(2);
			item.status = cur.getInt(3);
			item.Timed = cur.getInt(4);
			item.isfound = cur.getInt(5);
			item.code = cur.getInt(6);
			item.level = cur.getInt(7);
			item.groupnumb = cur.getInt(8);
			item.roomname = cur.getString(9);
			item.roomnumb = cur.getInt(10);
			item.roomicon = cur.getInt(11);
			item.ringmusic = cur.getString(12);
			item.musicid = cur.getString(13);

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", item.id+"");
			map.put("title", item.name);
			map.put("info", item.id+"");
			map.put("img", item.type+"");

			map.put("status", item.status);
			map.put("timed", item.Timed);
			map.put("isfound", item.isfound);
			map.put("code", item.code+"");
			map.put("level", item.level+"");
			map.put("groupnumb", item.groupnumb);
			map.put("roomname", item.roomname+"");
			map.put("roomnumb", item.roomnumb+"");
			map.put("roomicon", item.roomicon+"");
			map.put("ringmusic", item.ringmusic+"");
			map.put("musicid", item.musicid+"");
			list.add(map);
			cur.moveToNext();
		}
		cur.close();
		return list;
	}
	// 获取组中房间所有的开关对象
	public List<ZsSwitch> getAllSwitchInRoom(int groupnumb,int room) {
		// Returns ZsSwitch objects for the same group and room filter as getAllInRoom, so callers
		// keep the numeric field types instead of the map's strings.
		List<ZsSwitch> list = new ArrayList<ZsSwitch>();
		SQLiteDatabase db = this.getReadableDatabase();
		String where = FIELD_GROUPNUMB + "=? AND "+ FIELD_ROOMNUMB + "=?";
		String[] whereValue = {Integer.toString(groupnumb),Integer.toString(room) };

		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null,
				" _id asc");
		cur.moveToFirst();

		int count = cur.getCount();
		for (int i = 0; i < count; i++) {
			ZsSwitch item = new ZsSwitch();
			item.id = cur.getInt(0);
			item.name = cur.getString(1);
			item.type = cur.getInt(2);
			item.status = cur.getInt(3);
			item.Timed = cur.getInt(4);
			item.isfound = cur.getInt(5);
			item.code = cur.getInt(6);
			item.level = cur.getInt(7);
			item.groupnumb = cur.getInt(8);
			item.roomname = cur.getString(9);
			item.roomnumb = cur.getInt(10);
			item.roomicon = cur.getInt(11);
			item.ringmusic = cur.getString(12);
			item.musicid = cur.getString(13);

			list.add(item);
			cur.moveToNext();
		}
		cur.close();
		return list;
	}
	// 设置组中房间所有的开关信息
	public void SetInfoAllSwitchInRoom(int groupnumb,int roomnumb,String roomname,int roomicon) {
		// Renames and re-icons a whole room: each row matching group and room number is read,
		// given the new roomname and roomicon, and written back through update, leaving roomnumb
		// and every other column unchanged.
		SQLiteDatabase db = this.getReadableDatabase();
		String where = FIELD_GROUPNUMB + "=? AND "+ FIELD_ROOMNUMB + "=?";
		String[] whereValue = {Integer.toString(groupnumb),Integer.toString(roomnumb) };

		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null,
				" _id asc");
		cur.moveToFirst();

		int count = cur.getCount();
		for (int i = 0; i < count; i++) {
			ZsSwitch item = new ZsSwitch();
			item.id = cur.getInt(0);
			item.name = cur.getString(1);
			item.type = cur.getInt(2);
			item.status = cur.getInt(3);
			item.Timed = cur.getInt(4);
			item.isfound = cur.getInt(5);
			item.code = cur.getInt(6);
			item.level = cur.getInt(7);
			item.groupnumb = cur.getInt(8);
			item.roomname = roomname;
			item.roomnumb = cur.getInt(10);
			item.roomicon = roomicon;
			item.ringmusic = cur.getString(12);
			item.musicid = cur.getString(13);

			// Each update sends a refresh message and one more follows the loop, so a room of
			// three switches yields four messages.
			update(item.groupnumb,item.id,item);
			cur.moveToNext();
		}
		mHandler.obtainMessage(HomeSecurity.UPDATA_DEV_LIST).sendToTarget();
		cur.close();
	}
	// 获取组中所有的房间信息，按房间名去重
	public List<Map<String, Object>> getAllRoomsInGroup(int groupnumb) {
		// Lists one display map per distinct roomname in the group; the first row of each name in
		// ascending _id order supplies the map, so its roomnumb and roomicon stand for the room.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		SQLiteDatabase db = this.getReadableDatabase();
		String where = FIELD_GROUPNUMB + "=?";
		String[] whereValue = { Integer.toString(groupnumb)};

		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null,
				" _id asc");
		cur.moveToFirst();

		int count = cur.getCount();
		for (int i = 0; i < count; i++) {
			ZsSwitch item = new ZsSwitch();
			item.id = cur.getInt(0);
			item.name = cur.getString(1);
			item.type = cur.getInt(2);
			item.status = cur.getInt(3);
			item.Timed = cur.getInt(4);
			item.isfound = cur.getInt(5);
			item.code = cur.getInt(6);
			item.level = cur.getInt(7);
			item.groupnumb = cur.getInt(8);
			item.roomname = cur.getString(9);
			item.roomnumb = cur.getInt(10);
			item.roomicon = cur.getInt(11);
			item.ringmusic = cur.getString(12);
			item.musicid = cur.getString(13);

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", item.id+"");
			map.put("title", item.name);
			map.put("info", item.id+"");
			map.put("img", item.type+"");

			map.put("status", item.status);
			map.put("timed", item.Timed);
			map.put("isfound", item.isfound);
			map.put("code", item.code+"");
			map.put("level", item.level+"");
			map.put("groupnumb", item.groupnumb);
			map.put("roomname", item.roomname+"");
			map.put("roomnumb", item.roomnumb+"");
			map.put("roomicon", item.roomicon+"");
			map.put("ringmusic", item.ringmusic+"");
			map.put("musicid", item.musicid+"");
			// For rows named Hall, Hall and Bed in that order, only the first Hall row and the Bed
			// row are kept, giving a list of two; rows with a null roomname all become the text
			// null and collapse into one entry.
			if(!IsExistMapInList(map,list)){
				list.add(map);
			}
			cur.moveToNext();
		}
		cur.close();
		return list;
	}
	
	//判断Map key值中的名称，在一个list Map中是否已经存在。
	public boolean IsExistMapInList(Map<String, Object> mymap,List<Map<String, Object>>mylist){
		// Linear scan comparing roomname values with equals; each list entry must hold a non-null
		// roomname or the call on it throws, while a null in mymap simply never matches.
		// Deduplicating n rows this way costs on the order of n squared comparisons.
		boolean exist=false;
		for(int i=0;i<mylist.size();i++){
			if(mylist.get(i).get("roomname").equals(mymap.get("roomname"))){
				exist=true;
				break;
			}
		}
		return exist;
	}
	// 获取指定匹配状态的所有设备的总数
	public int getAllFoundCount(int isfound) {
		// Counts matching rows across all groups, unlike getAllFound, which is limited to one
		// group; the count is read from the cursor size.
		SQLiteDatabase db = this.getReadableDatabase();
		String where = FIELD_ISFOUND + "=?";
		String[] whereValue = { Integer.toString(isfound) };

		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null,
				" _id asc");
		cur.moveToFirst();

		int count = cur.getCount();
		cur.close();
		return count;
	}

	// 读取所有数据
	public List<Map<String, Object>> getAll() {
		// Returns display maps for every row in every group, ordered by ascending _id; rows
		// sharing an _id across groups appear as separate entries.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cur = db.query(TABLE_NAME, null, null, null, null, null,
				" _id asc");
		cur.moveToFirst();

		int count = cur.getCount();
		for (int i = 0; i < count; i++) {
			ZsSwitch item = new ZsSwitch();
			item.id = cur.getInt(0);
			item.name = cur.getString(1);
			item.type = cur.getInt(2);
			item.status = cur.getInt(3);
			item.Timed = cur.getInt(4);
			item.isfound = cur.getInt(5);
			item.code = cur.getInt(6);
			item.level = cur.getInt(7);
			item.groupnumb = cur.getInt(8);
			item.roomname = cur.getString(9);
			item.roomnumb = cur.getInt(10);
			item.roomicon = cur.getInt(11);
			item.ringmusic = cur.getString(12);
			item.musicid = cur.getString(13);

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", item.id+"");
			map.put("title", item.name);
			map.put("info", item.id+"");
			map.put("img", item.type+"");

			map.put("status", item.status);
			map.put("timed", item.Timed);
			map.put("isfound", item.isfound);
			map.put("code", item.code+"");
			map.put("level", item.level+"");
			map.put("groupnumb", item.groupnumb);
			map.put("roomname", item.roomname+"");
			map.put("roomnumb", item.roomnumb+"");
			map.put("roomicon", item.roomicon+"");
			map.put("ringmusic", item.ringmusic+"");
			map.put("musicid", item.musicid+"");
			list.add(map);
			cur.moveToNext();
		}
		cur.close();
		return list;
	}

	// 删除所有数据
	public void ClearAll() {
		// Deletes all rows but keeps the table; with AUTOINCREMENT, SQLite keeps the highest num
		// it has issued, so new inserts continue numbering above it.
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_NAME, null, null);
		mHandler.obtainMessage(HomeSecurity.UPDATA_DEV_LIST).sendToTarget();
	}
}
