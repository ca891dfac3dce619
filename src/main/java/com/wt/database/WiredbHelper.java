/*
 * Stores switch records (ZsSwitch) in one SQLite table and turns rows back into ZsSwitch objects
 * or into string-keyed maps for list display. A record is found by the pair of its _id and
 * groupnumb columns, not by the autoincrement num key, and insert, update and delete all match on
 * that pair. Each method that changes rows posts HomeSecurity.UPDATA_DEV_LIST to the Handler given
 * to the constructor, so a listener can reload its list after a write. The readers decode columns
 * by position 0 to 10, so they depend on the column order fixed in onCreate.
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

public class WiredbHelper extends SQLiteOpenHelper {
	
	/**
	 * Receives UPDATA_DEV_LIST after writes; it must be non-null, because every writing method
	 * calls obtainMessage on it with no check.
	 */
	private Handler mHandler;

	//这些常量分别是数据库名字表名字，版本
	private static final String DATABASE_NAME = "HCWireSwitch_db";
	/**
	 * Raising this value makes onUpgrade drop and recreate the table, so all stored switches are
	 * lost on that upgrade.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "HCWireSwitch_pwd";
	
	/**
	 * A plain int column with no uniqueness constraint; together with groupnumb it identifies a
	 * switch in every keyed query.
	 */
	public static final String FIELD_ID = "_id";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_TYPE = "type";
	public static final String FIELD_STATUS = "status";
	public static final String FIELD_TIMED = "Timed";
	public static final String FIELD_ISFOUND = "isfound";
	public static final String FIELD_CODE = "code";
	public static final String FIELD_LEVEL = "level";
	public static final String FIELD_GROUPNUMB = "groupnumb";		//组别
	public static final String FIELD_ROOMNAME = "roomname";			//房间名称
	public static final String FIELD_ROOMNUMB = "roomnumb";			//房间号
	/**
	 * The only real primary key; SQLite assigns it, no method here writes it, and the readers
	 * never read its column (index 11).
	 */
	public static final String FIELD_NUM = "num";

	//创建数据库
	public WiredbHelper(Context context,Handler handle) {
		// Only records name and version; the database file is opened or created later, on the
		// first getReadableDatabase or getWritableDatabase call, which is when onCreate or
		// onUpgrade runs.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.mHandler = handle;
	}
	
	//创建表
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order here fixes the cursor indexes the readers use: _id is 0, name 1, and so on
		// up to roomnumb at 10, with num last at 11. There is no roomicon column, so readers
		// always set that field to 0.
		String sql = "Create table "+WiredbHelper.TABLE_NAME+"("+
				WiredbHelper.FIELD_ID+" int,"+
				WiredbHelper.FIELD_NAME+" text,"+
				WiredbHelper.FIELD_TYPE+" int,"+
				WiredbHelper.FIELD_STATUS+" int,"+
				WiredbHelper.FIELD_TIMED+" int,"+
				WiredbHelper.FIELD_ISFOUND+" int,"+
				WiredbHelper.FIELD_CODE+" int,"+
				WiredbHelper.FIELD_LEVEL+" int,"+
				WiredbHelper.FIELD_GROUPNUMB+" int,"+
				WiredbHelper.FIELD_ROOMNAME+" text,"+
				WiredbHelper.FIELD_ROOMNUMB+" int,"+
				WiredbHelper.FIELD_NUM+" integer primary key autoincrement"+
				");";
		db.execSQL(sql);
	}

	//更新表
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops instead of migrating, so every stored row is discarded before onCreate rebuilds an
		// empty table.
		String sql = " DROP TABLE IF EXISTS "+WiredbHelper.TABLE_NAME;
		db.execSQL(sql);
		onCreate(db);

	}
	
	/*
	 * 查询所有信息
	 * 
	 * Return:数据游标
	 */
	public Cursor select(){
		// The cursor is returned open; the caller owns it and must close it. Rows come highest _id
		// first.
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME,
				null,
				null,
				null,
				null,
				null,
				WiredbHelper.FIELD_ID + " desc");
		return cursor;
	}
	
	/*
	 * 添加一条信息
	 * 
	 * Token:要插入的数据
	 * 
	 * Return:若值为-1表示插入失败，其它值则表示插入成功
	 */
	public long insert(ZsSwitch Token){
		SQLiteDatabase db = this.getWritableDatabase();
		// Holds every column except num, the same set that update writes.
		ContentValues cv = new ContentValues();
		cv.put(FIELD_ID, Token.id);
		cv.put(FIELD_NAME, Token.name);
		cv.put(FIELD_TYPE, Token.type);
		cv.put(FIELD_STATUS, Token.status);
		cv.put(FIELD_TIMED, Token.Timed);
		cv.put(FIELD_ISFOUND, Token.isfound);
		cv.put(FIELD_CODE, Token.code);
		cv.put(FIELD_LEVEL, Token.level);
		cv.put(FIELD_GROUPNUMB, Token.groupnumb);
		cv.put(FIELD_ROOMNAME, Token.roomname);
		cv.put(FIELD_ROOMNUMB, Token.roomnumb);
		long row = 0;
		// Acts as an upsert: if a row with the same _id and groupnumb exists it is overwritten in
		// place, and the token's id is returned instead of a row id. update already posts the
		// refresh message, so this branch sends none itself.
		if (this.getValue(Token.groupnumb, Token.id) != null) {
			this.update(Token.groupnumb, Token.id, Token);
			row = Token.id;
		}else {
			// db.insert returns the new num value, or -1 on failure; the refresh message is posted
			// in both cases.
			row = db.insert(TABLE_NAME, null, cv);
			mHandler.obtainMessage(HomeSecurity.UPDATA_DEV_LIST).sendToTarget();
		}
		return row;
	}
	
	/*
	 * 删除一条信息
	 * 
	 * groupnumb:组别
	 * ID:数据编号
	 * 
	 */
	public void delete(int groupnumb,int ID){
		SQLiteDatabase db = this.getWritableDatabase();
		// Both _id and groupnumb must match, so the same _id in another group is left alone. The
		// arguments are bound as strings, and because the columns are declared int, SQLite applies
		// numeric affinity, so "5" matches the stored integer 5.
		String where = FIELD_ID + "=? AND " +FIELD_GROUPNUMB+"=?";  
        String[] whereValue = { Integer.toString(ID),Integer.toString(groupnumb) };  
		db.delete(TABLE_NAME, where , whereValue);
		// Posted even when no row matched and nothing was deleted.
		mHandler.obtainMessage(HomeSecurity.UPDATA_DEV_LIST).sendToTarget();
	}
	
	/*
	 * 修改一条信息
	 * 
	 * groupnumb:组别
	 * ID:数据编号
	 * Token:要写入的数据
	 * 
	 */
	public void update(int groupnumb,int ID,ZsSwitch Token){
		SQLiteDatabase db = this.getWritableDatabase();
		// Rows are located by the ID and groupnumb arguments, but the new values, including id and
		// groupnumb, come from Token; a token carrying other keys therefore moves the row to those
		// keys.
		String where = WiredbHelper.FIELD_ID + "=? AND " +FIELD_GROUPNUMB+"=?";  
        String[] whereValue = {Integer.toString(ID),Integer.toString(groupnumb)};  
        ContentValues cv = new ContentValues();  
        cv.put(FIELD_ID, Token.id);
 		cv.put(FIELD_NAME, Token.name);
 		cv.put(FIELD_TYPE, Token.type);
 		cv.put(FIELD_STATUS, Token.status);
 		cv.put(FIELD_TIMED, Token.Timed);
 		cv.put(FIELD_ISFOUND, Token.isfound);
 		cv.put(FIELD_CODE, Token.code);
 		cv.put(FIELD_LEVEL, Token.level);
 		cv.put(FIELD_GROUPNUMB, Token.groupnumb);
 		cv.put(FIELD_ROOMNAME, Token.roomname);
 		cv.put(FIELD_ROOMNUMB, Token.roomnumb);
        // Every matching row is overwritten; the message below is posted even if none matched.
        db.update(TABLE_NAME, cv, where, whereValue);
        mHandler.obtainMessage(HomeSecurity.UPDATA_DEV_LIST).sendToTarget();
	}
	
	/**
	 * Returns null when no row has this _id and groupnumb; if duplicates exist, only the first one
	 * is decoded. insert relies on this null to choose between insert and update.
	 */
	public ZsSwitch getValue(int groupnumb,int ID){
		SQLiteDatabase db = this.getReadableDatabase();
		String where = WiredbHelper.FIELD_ID + "=? AND " +FIELD_GROUPNUMB+"=?";
		String[] whereValue = {Integer.toString(ID),Integer.toString(groupnumb)}; 
		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, WiredbHelper.FIELD_ID + " asc");
		// getCount runs the query; the cursor is closed on both branches before returning.
		if(cur.getCount()<1)
		{
			cur.close();
			return null;
		}
		else	
		{
			ZsSwitch item = new ZsSwitch();
			cur.moveToFirst();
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
			item.roomicon = 0;
			cur.close();
			return item;
		}
	}
	
	/**
	 * Same lookup as getValue, but returns a display map built like those of getAll and the list
	 * readers, or null when nothing matches.
	 */
	public Map<String, Object> getValueMap(int groupnumb,int ID){
		SQLiteDatabase db = this.getReadableDatabase();
		String where = WiredbHelper.FIELD_ID + "=? AND " +FIELD_GROUPNUMB+"=?"; 
		String[] whereValue = {Integer.toString(ID),Integer.toString(groupnumb)}; 
		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, WiredbHelper.FIELD_ID + " asc");
		if(cur.getCount()<1)
		{
			cur.close();
			return null;
		}
		else	
		{
			ZsSwitch item = new ZsSwitch();
			cur.moveToFirst();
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
			item.roomicon = 0;
			Map<String, Object> map = new HashMap<String, Object>();
			// Key layout shared by every map builder here: id and info both carry the id as text,
			// img carries type as text, status, timed, isfound and groupnumb stay Integer, and the
			// rest are strings. Concatenation turns a null roomname into the text "null".
			map.put("id", "" + item.id);
			map.put("title", item.name);
			map.put("info", item.id + "");
			map.put("img", item.type + "");
			map.put("status", item.status);
			map.put("timed", item.Timed);
			map.put("isfound", item.isfound);
			map.put("code", item.code + "");
			map.put("level", item.level + "");
			map.put("groupnumb", item.groupnumb);
			map.put("roomname", item.roomname + "");
			map.put("roomnumb", item.roomnumb + "");
			map.put("roomicon", item.roomicon + "");
			cur.close();
			return map;
		}
	}
	
	/**
	 * Matches code across all groups; when several rows share it, the one with the lowest _id is
	 * returned, or null if none.
	 */
	public ZsSwitch getValueByCode(int code){
		SQLiteDatabase db = this.getReadableDatabase();
		String where = WiredbHelper.FIELD_CODE + "=?";  
        String[] whereValue = { Integer.toString(code) };  
		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, WiredbHelper.FIELD_ID + " asc");
		int count = cur.getCount();
		if(count<1)
		{
			cur.close();
			return null;
		}
		else	
		{
			ZsSwitch item = new ZsSwitch();
			cur.moveToFirst();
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
			item.roomicon = 0;
			cur.close();
			return item;
		}
	}
	
	/**
	 * Rewrites every row with the given isfound through update, one statement per row, so N rows
	 * post N refresh messages from update plus one more at the end; an empty table posts only the
	 * final one.
	 */
	public void setAllFound(int isfound){
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.query(TABLE_NAME, null, null, null, null, null, WiredbHelper.FIELD_ID + " desc");
		// Must precede the reads; the loop is bounded by getCount, so an empty cursor never
		// reaches getInt.
		cur.moveToFirst();
		int count = cur.getCount();
		for(int i = 0;i<count;i++)
		{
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
			item.roomicon = 0;
 			// Keys come from the row itself, so each row keeps its own _id and groupnumb and its
 			// other columns are copied back with only isfound replaced.
 			this.update(item.groupnumb, item.id, item);
			cur.moveToNext();
		}
		mHandler.obtainMessage(HomeSecurity.UPDATA_DEV_LIST).sendToTarget();
		cur.close();
	}
	
	/**
	 * Same per-row pattern and message count as setAllFound, but replaces status in every group.
	 */
	public void setAllOn(int isOn){
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.query(TABLE_NAME, null, null, null, null, null, WiredbHelper.FIELD_ID + " desc");
		cur.moveToFirst();
		int count = cur.getCount();
		for(int i = 0;i<count;i++)
		{
			ZsSwitch item = new ZsSwitch();
			item.id = cur.getInt(0);
			item.name = cur.getString(1);
			item.type = cur.getInt(2);
			item.status = isOn;
			item.Timed = cur.getInt(4);
			item.isfound = cur.getInt(5);
			item.code = cur.getInt(6);
			item.level = cur.getInt(7);
			item.groupnumb = cur.getInt(8);
			item.roomname = cur.getString(9);
			item.roomnumb = cur.getInt(10);
			item.roomicon = 0;
			this.update(item.groupnumb, item.id, item);
			cur.moveToNext();
		}
		mHandler.obtainMessage(HomeSecurity.UPDATA_DEV_LIST).sendToTarget();
		cur.close();
	}
	
	/**
	 * Display maps of the rows in one group whose isfound equals the argument, in ascending _id;
	 * an empty list when none match.
	 */
	public List<Map<String, Object>> getAllFound(int groupnumb,int isfound){		
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		SQLiteDatabase db = this.getReadableDatabase();
		String where = WiredbHelper.FIELD_ISFOUND + "=? AND " +FIELD_GROUPNUMB+"=?"; 
		String[] whereValue = {Integer.toString(isfound),Integer.toString(groupnumb)}; 
		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, WiredbHelper.FIELD_ID + " asc");
		cur.moveToFirst();
		int count = cur.getCount();
		for(int i = 0;i<count;i++)
		{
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
			item.roomicon = 0;
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", "" + item.id);
			map.put("title", item.name);
			map.put("info", item.id + "");
			map.put("img", item.type + "");
			map.put("status", item.status);
			map.put("timed", item.Timed);
			map.put("isfound", item.isfound);
			map.put("code", item.code + "");
			map.put("level", item.level + "");
			map.put("groupnumb", item.groupnumb);
			map.put("roomname", item.roomname + "");
			map.put("roomnumb", item.roomnumb + "");
			map.put("roomicon", item.roomicon + "");
			list.add(map);
			cur.moveToNext();
		}
		cur.close();
		return list;
	}
	
	/**
	 * All rows of one group as display maps, in ascending _id.
	 */
	public List<Map<String, Object>> getAllInGroup(int groupnumb){
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		SQLiteDatabase db = this.getReadableDatabase();
		String where = FIELD_GROUPNUMB+"=?";                                 
        String[] whereValue = { Integer.toString(groupnumb) };  
		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, WiredbHelper.FIELD_ID + " asc");
		cur.moveToFirst();
		int count = cur.getCount();
		for(int i = 0;i<count;i++)
		{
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
			item.roomicon = 0;
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", "" + item.id);
			map.put("title", item.name);
			map.put("info", item.id + "");
			map.put("img", item.type + "");
			map.put("status", item.status);
			map.put("timed", item.Timed);
			map.put("isfound", item.isfound);
			map.put("code", item.code + "");
			map.put("level", item.level + "");
			map.put("groupnumb", item.groupnumb);
			map.put("roomname", item.roomname + "");
			map.put("roomnumb", item.roomnumb + "");
			map.put("roomicon", item.roomicon + "");
			list.add(map);
			cur.moveToNext();
		}
		cur.close();
		return list;
	}
	
	/**
	 * Rows matching both group and room number, as display maps in ascending _id.
	 */
	public List<Map<String, Object>> getAllInRoom(int groupnumb ,int room){
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		SQLiteDatabase db = this.getReadableDatabase();
		String where = FIELD_GROUPNUMB+"=? AND "+FIELD_ROOMNUMB+"=?";                                 
        String[] whereValue = { Integer.toString(groupnumb), Integer.toString(room) };   
		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, WiredbHelper.FIELD_ID + " asc");
		cur.moveToFirst();
		int count = cur.getCount();
		for(int i = 0;i<count;i++)
		{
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
			item.roomicon = 0;
			
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", "" + item.id);
			map.put("title", item.name);
			map.put("info", item.id + "");
			map.put("img", item.type + "");
			map.put("status", item.status);
			map.put("timed", item.Timed);
			map.put("isfound", item.isfound);
			map.put("code", item.code + "");
			map.put("level", item.level + "");
			map.put("groupnumb", item.groupnumb);
			map.put("roomname", item.roomname + "");
			map.put("roomnumb", item.roomnumb + "");
			map.put("roomicon", item.roomicon + "");
			list.add(map);
			cur.moveToNext();
		}
		cur.close();
		return list;
	}
	
	/**
	 * Same filter and order as getAllInRoom, but returns ZsSwitch objects instead of maps.
	 */
	public List<ZsSwitch> getAllSwitchInRoom(int groupnumb ,int room){
		List<ZsSwitch> list = new ArrayList<ZsSwitch>();
		SQLiteDatabase db = this.getReadableDatabase();
		String where = FIELD_GROUPNUMB+"=? AND "+FIELD_ROOMNUMB+"=?";                                 
        String[] whereValue = { Integer.toString(groupnumb), Integer.toString(room) };   
		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, WiredbHelper.FIELD_ID + " asc");
		cur.moveToFirst();
		int count = cur.getCount();
		for(int i = 0;i<count;i++)
		{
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
			item.roomicon = 0;
			list.add(item);
			cur.moveToNext();
		}
		cur.close();
		return list;
	}
	
	/**
	 * Renames the room for every switch with this group and room number; each row is written back
	 * through update with its keys and other columns unchanged, then one final refresh message
	 * follows those posted by each update.
	 */
	public void SetInfoAllSwitchInRoom(int groupnumb ,int roomnumb,String roomname,int roomicon){
		SQLiteDatabase db = this.getReadableDatabase();
		String where = FIELD_GROUPNUMB+"=? AND "+FIELD_ROOMNUMB+"=?";                                 
        String[] whereValue = { Integer.toString(groupnumb), Integer.toString(roomnumb) };   
  		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, WiredbHelper.FIELD_ID + " asc");
		cur.moveToFirst();
		int count = cur.getCount();
		for(int i = 0;i<count;i++)
		{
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
			// A null roomname is passed through to update, which stores SQL NULL in that column.
			item.roomname = roomname;
			item.roomnumb = cur.getInt(10);
			item.roomicon = roomicon;
			this.update(item.groupnumb, item.id, item);
			cur.moveToNext();
		}
		mHandler.obtainMessage(HomeSecurity.UPDATA_DEV_LIST).sendToTarget();
		cur.close();
	}
	
	/**
	 * One map per distinct roomname in the group: rows are scanned in ascending _id and a row is
	 * kept only when no earlier kept map has the same roomname. Example: rows named A, B, A give
	 * two maps, for the first A row and the B row. The other keys of each kept map come from that
	 * first row.
	 */
	public List<Map<String, Object>> getAllRoomsInGroup(int groupnumb){
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		SQLiteDatabase db = this.getReadableDatabase();
		String where = FIELD_GROUPNUMB+"=?";                                 
        String[] whereValue = {Integer.toString(groupnumb)}; 
		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, WiredbHelper.FIELD_ID + " asc");
		cur.moveToFirst();
		int count = cur.getCount();
		for(int i = 0;i<count;i++)
		{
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
			item.roomicon = 0;
			
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", "" + item.id);
			map.put("title", item.name);
			map.put("info", item.id + "");
			map.put("img", item.type + "");
			map.put("status", item.status);
			map.put("timed", item.Timed);
			map.put("isfound", item.isfound);
			map.put("code", item.code + "");
			map.put("level", item.level + "");
			map.put("groupnumb", item.groupnumb);
			map.put("roomname", item.roomname + "");
			map.put("roomnumb", item.roomnumb + "");
			map.put("roomicon", item.roomicon + "");
			// Because roomname is stored as roomname + "", rows with a NULL room name compare as
			// the text "null" and collapse into one entry.
			if (!IsExistMapInList(map, list)) {
				list.add(map);
			}
			cur.moveToNext();
		}
		cur.close();
		return list;
	}
	/**
	 * 判断所要查询的map 是否存在list中   
	 */  
	public boolean IsExistMapInList(Map<String, Object> mymap, List<Map<String, Object>> mylist) {  
		// Linear scan comparing only the roomname values with equals; the first match ends the
		// loop. Each list entry needs a non-null roomname value, which holds for maps built by
		// getAllRoomsInGroup, and the grouping there costs one scan of the kept list per row.
		boolean bResult = false;  
		for (int i = 0; i < mylist.size(); i++) {  
			if (mylist.get(i).get("roomname").equals(mymap.get("roomname"))) {  
				bResult = true;  
				break;  
			}  
		}  
		return bResult;  
	} 
	
	/**
	 * Counts rows with this isfound in every group; the cursor is used only for its count.
	 */
	public int getAllFoundCount(int isfound){	
		SQLiteDatabase db = this.getReadableDatabase();
		String where = WiredbHelper.FIELD_ISFOUND + "=?";  
        String[] whereValue = { Integer.toString(isfound) };  
		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, WiredbHelper.FIELD_ID + " asc");
		cur.moveToFirst();
		int count = cur.getCount();
		cur.close();
		return count;
	}
	
	/**
	 * Number of rows in the group, whatever their isfound or room.
	 */
	public int getAllCountInGroup(int group){	
		SQLiteDatabase db = this.getReadableDatabase();
		String where = WiredbHelper.FIELD_GROUPNUMB + "=?";  
        String[] whereValue = { Integer.toString(group) };  
		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, WiredbHelper.FIELD_ID + " asc");
		cur.moveToFirst();
		int count = cur.getCount();
		cur.close();
		return count;
	}
		
	/**
	 * Every row in the table as a display map, in ascending _id; an empty list when the table is
	 * empty.
	 */
	public List<Map<String, Object>> getAll(){
		List<Map<String, Object>> states = new ArrayList<Map<String,Object>>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.query(TABLE_NAME, null, null, null, null, null, WiredbHelper.FIELD_ID + " asc");
		cur.moveToFirst();
		int count = cur.getCount();
		for(int i = 0;i<count;i++)
		{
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
			item.roomicon = 0;
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", "" + item.id);
			map.put("title", item.name);
			map.put("info", item.id + "");
			map.put("img", item.type + "");
			map.put("status", item.status);
			map.put("timed", item.Timed);
			map.put("isfound", item.isfound);
			map.put("code", item.code + "");
			map.put("level", item.level + "");
			map.put("groupnumb", item.groupnumb);
			map.put("roomname", item.roomname + "");
			map.put("roomnumb", item.roomnumb + "");
			map.put("roomicon", item.roomicon + "");
			states.add(map);
			cur.moveToNext();
		}
		cur.close();
		return states;
	}
	
	public void ClearAll(){  
        // Removes every row but keeps the table; with AUTOINCREMENT, SQLite does not reuse earlier
        // num values after this.
        SQLiteDatabase db=this.getWritableDatabase();  
        db.delete(TABLE_NAME, null, null);
        mHandler.obtainMessage(HomeSecurity.UPDATA_DEV_LIST).sendToTarget();
    }  
}
