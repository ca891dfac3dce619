/*
 * Keeps a SQLite log of device records, each with time, device id, name, type, level and an
 * auto-assigned id. insert writes a MyRecode, updating in place when a row with its id exists. The
 * read methods map rows by fixed column index into either a MyRecode or a map of strings for list
 * display. All maps format time with the shared sdf pattern.
 */
package com.wt.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.wt.HomeSecurity.MyRecode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecodedbHelper extends SQLiteOpenHelper
{
	public static final String FIELD_ID = "id";
	public static final String FIELD_TIME = "time";
	public static final String FIELD_DEVICEID = "deviceid";
	public static final String FIELD_DEVICENAME = "devicename";
	public static final String FIELD_DEVICETYPE = "devicetype";
	public static final String FIELD_LEVEL="level";
	
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "MyRecode_db";
	private static final String TABLE_NAME = "MyRecode_pwd";
	
	/**
	 * The pattern holds a newline, so every formatted time spans two lines, date then clock. One
	 * instance is shared by getValueMap, getAll and getAllBetween.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd \nHH:mm:ss");
	
	public RecodedbHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);				
	}

	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		// The primary key is declared last, so readers take time at index 0 and id at index 5;
		// reordering columns breaks every getXxx(n) below.
		String sql = "Create table " + TABLE_NAME 
	        + "(" 
	        + FIELD_TIME + " long,"
	        + FIELD_DEVICEID + " int,"
	        + FIELD_DEVICENAME + " text,"
	        + FIELD_DEVICETYPE + " int," 
	        + FIELD_LEVEL + " int,"
	        + FIELD_ID + " integer primary key autoincrement"
	        + ");";
		db.execSQL(sql);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{		
		// Any version change drops all stored records and recreates an empty table.
		String sql = " DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql);
		onCreate(db);
		
	}

	public Cursor select()
	{
		
		SQLiteDatabase db = this.getReadableDatabase();
		// Newest id first. The caller owns the returned cursor and must close it.
		Cursor cursor=db.query(TABLE_NAME, null, null, null, null, null, " id desc");
		
		return cursor;
	}
	
	/**
	 * Works as an upsert keyed on value.id. If value.id is 7 and row 7 exists, that row is updated
	 * and 7 is returned. Otherwise a new row is added with a database-assigned id, and its row id
	 * is returned, or -1 if SQLiteDatabase.insert fails.
	 */
	public long insert(MyRecode value)
	{	    
		long id;
    	SQLiteDatabase db = this.getWritableDatabase();		
    	ContentValues cv = new ContentValues();	
    	cv.put(FIELD_TIME, value.time);	
    	cv.put(FIELD_DEVICEID, value.deviceid);	
    	cv.put(FIELD_DEVICENAME, value.devicename);	
    	cv.put(FIELD_DEVICETYPE, value.devicetype);	
    	cv.put(FIELD_LEVEL, value.level);	
    	
    	if(getValue(value.id)!=null)
    	{
    	  update(value.id,value);
    	  id=value.id;
    	}
    	else
    	{
    	  // cv carries no id, so the new row gets an autoincrement id even when value.id was set.
    	  id=db.insert(TABLE_NAME, null, cv);
    	}
		
		return id;
	}
	
	
	public void delete(int id)
	{
	    SQLiteDatabase db = this.getWritableDatabase();	   
	    String where = FIELD_ID + "=?";
		String[] whereValue = { Integer.toString(id) };
	    db.delete(TABLE_NAME, where, whereValue);
	}
	
	/**
	 * Overwrites every column except id; a missing id matches no row and changes nothing.
	 */
	public void update(int id,MyRecode value)
	{
		SQLiteDatabase db = this.getWritableDatabase();	   
	    String where = FIELD_ID + "=?";
		String[] whereValue = { Integer.toString(id) };
		
		ContentValues cv = new ContentValues();
    	cv.put(FIELD_TIME, value.time);	
    	cv.put(FIELD_DEVICEID, value.deviceid);	
    	cv.put(FIELD_DEVICENAME, value.devicename);	
    	cv.put(FIELD_DEVICETYPE, value.devicetype);	
    	cv.put(FIELD_LEVEL, value.level);	
		db.update(TABLE_NAME, cv, where, whereValue);
		
	}
	
	
	/**
	 * Returns null when no row has this id; otherwise copies the single row into a new MyRecode.
	 */
	public MyRecode getValue(int id)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		
		String where = FIELD_ID ;
		where += "=?";
		String[] whereValue = { Integer.toString(id) };	
		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null,null, " id asc");
		
		int count = cur.getCount();
		if(count <1)
		{
			cur.close();
			return null;
		}
		else
		{
			MyRecode item = new MyRecode();
			cur.moveToFirst();
			item.time=cur.getLong(0);
			item.deviceid=cur.getInt(1);
			item.devicename=cur.getString(2);
			item.devicetype=cur.getInt(3);
			item.level=cur.getInt(4);
			item.id=cur.getInt(5);			
		  cur.close();
		  return item;		  
		}
	}
	/**
	 * Same lookup as getValue, but every value is a String: time goes through sdf, and numbers are
	 * concatenated onto an empty string.
	 */
	public Map<String, Object> getValueMap(int id)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		String where = FIELD_ID ;
		where += "=?";
		String[] whereValue = { Integer.toString(id) };	
		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null,null, " id asc");
		
		int count = cur.getCount();
		if(count <1)
		{
			cur.close();
			return null;
		}
		else
		{
			//添加行项
			MyRecode item = new MyRecode();
			cur.moveToFirst();
			item.time=cur.getLong(0);
			item.deviceid=cur.getInt(1);
			item.devicename=cur.getString(2);
			item.devicetype=cur.getInt(3);
			item.level=cur.getInt(4);
			item.id=cur.getInt(5);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("time", sdf.format(item.time));
			map.put("deviceid", ""+item.deviceid);
			map.put("devicename", item.devicename);
			map.put("devicetype", ""+item.devicetype);
			map.put("level", ""+item.level);
			map.put("id", ""+item.id);			
			
		  cur.close();
		  return map;		  
		}
	}
	
    /**
     * Matches only on each map's roomname entry and returns at the first equal one; equals is
     * called on the list element's value.
     */
    public boolean IsExistMapInList(Map<String, Object>mymap,List<Map<String, Object>> mylist)
    {
    	for(int i=0;i<mylist.size();i++)
    	{
    		if(mylist.get(i).get("roomname").equals(mymap.get("roomname")))
    			return true;
    	}
    	return false;
    }
    
	public List<Map<String, Object>> getAll()
	{
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.query(TABLE_NAME, null, null, null, null,null,  " id asc");
		
		// On an empty table moveToFirst fails but count is 0, so the loop is skipped and an empty
		// list is returned.
		cur.moveToFirst();		
		int count = cur.getCount();	
			
		for(int i =0;i <count;i++)
		{
			MyRecode item = new MyRecode();
			
			item.time=cur.getLong(0);
			item.deviceid=cur.getInt(1);
			item.devicename=cur.getString(2);
			item.devicetype=cur.getInt(3);
			item.level=cur.getInt(4);
			item.id=cur.getInt(5);
			
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("time", sdf.format(item.time));
			map.put("deviceid", ""+item.deviceid);
			map.put("devicename", item.devicename);
			map.put("devicetype", ""+item.devicetype);
			map.put("level", ""+item.level);
			map.put("id", ""+item.id);
			
			list.add(map);
			cur.moveToNext();
		}	
			
		  cur.close();
		  return list;		  	
		
	}
	
	/**
	 * Both bounds are inclusive. With 1000 and 2000, rows timed exactly 1000 or 2000 are included.
	 * Unlike getAll, returns null instead of an empty list when nothing matches.
	 */
	public List<Map<String, Object>> getAllBetween(Long mintime,Long maxtime)
	{
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		String where = FIELD_TIME ;
		where += ">=? AND ";
		where +=FIELD_TIME ;
		where += "<=?";
		
		String[] whereValue = { Long.toString(mintime) , Long.toString(maxtime)};	
		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null,null, " id asc");
		
		int count = cur.getCount();	
		if(count <1)
		{			
			cur.close();
			return null;	
		}
		else
		{
			cur.moveToFirst();		
			for(int i =0;i <count;i++)
			{
				MyRecode item = new MyRecode();
				
				item.time=cur.getLong(0);
				item.deviceid=cur.getInt(1);
				item.devicename=cur.getString(2);
				item.devicetype=cur.getInt(3);
				item.level=cur.getInt(4);
				item.id=cur.getInt(5);
				
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("time", sdf.format(item.time));
				map.put("deviceid", ""+item.deviceid);
				map.put("devicename", item.devicename);
				map.put("devicetype", ""+item.devicetype);
				map.put("level", ""+item.level);
				map.put("id", ""+item.id);
				
				list.add(map);
				cur.moveToNext();
			}
			
			cur.close();
			return list;		  
		}			
		
	}
	
	/**
	 * Deletes every row. AUTOINCREMENT keeps its counter in SQLite's sequence table, so later rows
	 * continue from the old highest id.
	 */
	public void ClearAll()
	{
		SQLiteDatabase db = this.getWritableDatabase();				
		db.delete(TABLE_NAME, null, null);		
	}
}
