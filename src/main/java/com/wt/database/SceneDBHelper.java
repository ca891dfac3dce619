/*
 * Stores scenes in one SQLite table whose row key is an autoincrement num column, while callers
 * address a scene by the pair of its id and groupnumb. Each reader queries by those columns,
 * orders by id and copies columns 0 to 9 by position into MyScene objects, so every read depends
 * on the column order that onCreate defines. The bulk setters and the device-removal method read
 * every row of a group and write each back through update. addnew picks a free id by probing with
 * getValue before calling insert.
 */
package com.wt.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.wt.HomeSecurity.MyScene;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 场景数据库Helper，这个类负责创建数据库和具体的场景记录操作
 */
public class SceneDBHelper extends SQLiteOpenHelper
{

	/**
	 * Scene number that, together with FIELD_GROUPNUMB, identifies a row for getValue, update and
	 * delete; the table itself does not force it to be unique.
	 */
	public final static String FIELD_ID = "id";
	public final static String FIELD_NAME = "name";
	public final static String FIELD_DEVICE_COUNT = "devicecount";
	/**
	 * Comma-separated list of device numbers whose size is kept in FIELD_DEVICE_COUNT;
	 * DeleAllNumSwitchAllInGroup edits the two together.
	 */
	public final static String FIELD_DEVICE_ID = "deviceid";
	public final static String FIELD_WIREDEVICE_COUNT = "wiredevicecount";
	public final static String FIELD_WIREDEVICE_ID = "wiredeviceid";
	public final static String FIELD_STATUS = "status";
	public final static String FIELD_GROUPNUMB = "groupnumb";
	public final static String FIELD_TYPE = "type";
	public final static String FIELD_ISFOUND = "isfound";
	
	/**
	 * Row key assigned by SQLite on insert; it is the last column, index 10, and the positional
	 * reads below stop at index 9.
	 */
	public final static String FIELD_NUM = "num";

	private static final String TABLE_NAME = "RoomScene1_pwd";// 数据表名
	private static final String DATABASE_NAME = "RoomScene1_db";// 数据库名
	private static final int DATABASE_VERSION = 1;// 数据库版本


	public SceneDBHelper(Context context)
	{
		// The database file and table are only created, through onCreate, on the first
		// getReadableDatabase or getWritableDatabase call.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// 数据库第一次被创建时onCreate会被调用,创建场景表
	@Override
	public void onCreate(SQLiteDatabase db) {
		// This column order fixes the cursor indexes 0 to 9 used by every reader below; inserting
		// or reordering a column before isfound would shift them.
		String sql = "Create table " + TABLE_NAME + "(";
		sql += FIELD_ID + " integer,";
		sql += FIELD_NAME + " text,";
		sql += FIELD_DEVICE_COUNT + " integer,";
		sql += FIELD_DEVICE_ID + " text,";
		sql += FIELD_WIREDEVICE_COUNT + " integer,";
		sql += FIELD_WIREDEVICE_ID + " text,";
		sql += FIELD_STATUS + " integer,";
		sql += FIELD_GROUPNUMB + " integer,";
		sql += FIELD_TYPE + " integer,";
		sql += FIELD_ISFOUND + " integer,";
		//序号（主键）
		sql += FIELD_NUM + " integer primary key autoincrement";

		sql += ");";
		db.execSQL(sql);
	}

	// 如果DATABASE_VERSION值被改为2,系统发现现有数据库版本不同,即会调用onUpgrade
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Any version change discards all stored scenes, since the table is dropped before
		// onCreate rebuilds it empty.
		String sql = " DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql);
		onCreate(db);
	}

	/**
	 * 读取全部数据，一般用于查询
	 * 
	 * @return
	 */
	public Cursor select()
	{
		SQLiteDatabase db = this.getReadableDatabase();
		// Returns the open cursor over every row and column, ordered by id, so the caller must
		// close it.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null," id asc");
		return cursor;
	}

	/**
	 * 增加一条数据
	 * 
	 * @param value
	 * @return
	 */
	public long insert(MyScene value)
	{
		SQLiteDatabase db = this.getWritableDatabase();

		
		

		/* ContentValues */
		ContentValues cv = new ContentValues();
		cv.put(FIELD_ID, value.id);
		cv.put(FIELD_NAME, value.name);
		cv.put(FIELD_DEVICE_COUNT, value.devicecount);
		cv.put(FIELD_DEVICE_ID, value.deviceid);
		cv.put(FIELD_WIREDEVICE_COUNT, value.wiredevicecount);
		cv.put(FIELD_WIREDEVICE_ID, value.wiredeviceid);
		cv.put(FIELD_STATUS, value.status);
		cv.put(FIELD_GROUPNUMB, value.groupnumb);
		cv.put(FIELD_TYPE, value.type);
		cv.put(FIELD_ISFOUND, value.isfound);
		
		// num is left out so SQLite assigns it; the returned row id is -1 if the insert fails. No
		// check for an existing id in the same group is made here.
		long row = db.insert(TABLE_NAME, null, cv);
		
		return row;
	}

	public int addnew(MyScene value) {

			int i = 0;
			// Probes ids from 0 upward in the scene's group until getValue finds no row, so the
			// new scene takes the lowest free id; for example, with ids 0, 1 and 3 taken it stops
			// at 2.
			while (getValue(value.groupnumb, i) != null) // find the first
															
			{
				i++;
				// These checks keep 122 and 126 from being chosen: stepping from 121 lands on 122
				// and the second check moves on to 123, and stepping from 125 lands on 126 and
				// moves to 127. Those ids can still be stored through insert or update directly.
				if(i==126)i++;
				if(i==122)i++;
			}

			// The chosen id is written into the caller's object before insert, so the caller sees
			// it there as well as in the return value.
			value.id = i;
			insert(value);
			return i;
	}

	/**
	 * 删除一条数据
	 * 
	 * @param groupnumb
	 * @param id
	 */
	public void delete(int groupnumb, int id)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		/* deleteWhere */
		String deleteWhere = FIELD_ID + "=?" + " AND "
				+ FIELD_GROUPNUMB + "=?";

		/* deleteWhereValue */
		String[] deleteWhereValue = { Integer.toString(id),Integer.toString(groupnumb) };

		// Removes every row matching the id and group pair; nothing happens if none match.
		db.delete(TABLE_NAME, deleteWhere, deleteWhereValue);
	}

	/**
	 * 更新一条数据
	 * 
	 * @param groupnumb
	 * @param id
	 * @param value
	 */
	public void update(int groupnumb, int id, MyScene value)
	{
		SQLiteDatabase db = this.getWritableDatabase();

		// Rows are found by the id and group passed in, while cv writes value's own id and
		// groupnumb, so passing different numbers moves the scene to a new key.
		String where = FIELD_ID + "=?" + " AND "
				+ FIELD_GROUPNUMB + "=?";

		String[] whereValue = { Integer.toString(id),Integer.toString(groupnumb) };
		/* ContentValues */
		ContentValues cv = new ContentValues();
		cv.put(FIELD_ID, value.id);
		cv.put(FIELD_NAME, value.name);
		cv.put(FIELD_DEVICE_COUNT, value.devicecount);
		cv.put(FIELD_DEVICE_ID, value.deviceid);
		cv.put(FIELD_WIREDEVICE_COUNT, value.wiredevicecount);
		cv.put(FIELD_WIREDEVICE_ID, value.wiredeviceid);
		cv.put(FIELD_STATUS, value.status);
		cv.put(FIELD_GROUPNUMB, value.groupnumb);
		cv.put(FIELD_TYPE, value.type);
		cv.put(FIELD_ISFOUND, value.isfound);
		
		

		/* update */
		db.update(TABLE_NAME, cv, where, whereValue);
	}

	/**
	 * 得到一个场景信息
	 * 
	 * @param groupnumb
	 * @param id
	 * @return
	 */
	public MyScene getValue(int groupnumb, int id)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		/* where */
		String where = FIELD_ID + "=?" + " AND "
				+ FIELD_GROUPNUMB + "=?";
		/* whereValue */
		String[] whereValue = { Integer.toString(id),Integer.toString(groupnumb) };
		Cursor cursor = db.query(TABLE_NAME, null, where, whereValue, null,
				null, " id asc");
		MyScene item = null;
		// Only the first row is read, since the loop breaks after one pass; with several rows for
		// the same pair, one of them is returned.
		cursor.moveToFirst();
		int count = cursor.getCount();

		// An empty result gives null, which addnew uses as its sign that an id is free.
		if (count < 1)
		{
			cursor.close();
			return null;
		}
		for (int i = 0; i < count; i++)
		{
			item = new MyScene();
			// Positions 0 to 9 follow the onCreate column order because the query passes a null
			// column list.
			item.id  = cursor.getInt(0);
			item.name  = cursor.getString(1);
			item.devicecount  = cursor.getInt(2);
			item.deviceid  = cursor.getString(3);
			item.wiredevicecount  = cursor.getInt(4);
			item.wiredeviceid  = cursor.getString(5);
			item.status  = cursor.getInt(6);
			item.groupnumb  = cursor.getInt(7);
			item.type   = cursor.getInt(8);
			item.isfound   = cursor.getInt(9);
			break;
		}

		cursor.close();
		return item;
	}

	public List<MyScene> getAllEnable(int groupnumb , int ienable)
	{
		List<MyScene> list = new ArrayList<MyScene>();
		SQLiteDatabase db = this.getReadableDatabase();
		/* where */
		String where = FIELD_STATUS + "=?" + " AND "
				+ FIELD_GROUPNUMB + "=?";
		/* whereValue */
		String[] whereValue = { Integer.toString(ienable),Integer.toString(groupnumb) };
		Cursor cursor = db.query(TABLE_NAME, null, where, whereValue, null,
				null, " id asc");
		MyScene item;
		cursor.moveToFirst();
		int count = cursor.getCount();
		for (int i = 0; i < count; i++)
		{
			item = new MyScene();
			item.id  = cursor.getInt(0);
			item.name  = cursor.getString(1);
			item.devicecount  = cursor.getInt(2);
			item.deviceid  = cursor.getString(3);
			item.wiredevicecount  = cursor.getInt(4);
			item.wiredeviceid  = cursor.getString(5);
			item.status  = cursor.getInt(6);
			item.groupnumb  = cursor.getInt(7);
			item.type   = cursor.getInt(8);
			item.isfound   = cursor.getInt(9);
			list.add(item);
			cursor.moveToNext();
		}

		cursor.close();
		return list;
	}
	
	public void setAllEnable(int groupnumb , int ienable)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		/* where */
		String where = FIELD_GROUPNUMB + "=?";
		/* whereValue */
		String[] whereValue = { Integer.toString(groupnumb) };
		// Reads every row of the group and writes each back through update, changing only the
		// status column.
		Cursor cursor = db.query(TABLE_NAME, null, where, whereValue, null,
				null, " id asc");
		MyScene item;
		cursor.moveToFirst();
		int count = cursor.getCount();
		for (int i = 0; i < count; i++)
		{
			item = new MyScene();
			
			item.id  = cursor.getInt(0);
			item.name  = cursor.getString(1);
			item.devicecount  = cursor.getInt(2);
			item.deviceid  = cursor.getString(3);
			item.wiredevicecount  = cursor.getInt(4);
			item.wiredeviceid  = cursor.getString(5);
			// The only value replaced; the others are copied as read, so update rewrites them with
			// their stored contents.
			item.status   = ienable;
			item.groupnumb  = cursor.getInt(7);
			item.type  = cursor.getInt(8);
			item.isfound   = cursor.getInt(9);
			update(item.groupnumb,item.id,item);
			cursor.moveToNext();
		}

		cursor.close();
	}
	
	public void setAllFound(int groupnumb , int isfound)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		/* where */
		String where = FIELD_GROUPNUMB + "=?";
		/* whereValue */
		String[] whereValue = { Integer.toString(groupnumb) };
		Cursor cursor = db.query(TABLE_NAME, null, where, whereValue, null,
				null, " id asc");
		MyScene item;
		cursor.moveToFirst();
		int count = cursor.getCount();
		for (int i = 0; i < count; i++)
		{
			item = new MyScene();
			
			item.id  = cursor.getInt(0);
			item.name  = cursor.getString(1);
			item.devicecount  = cursor.getInt(2);
			item.deviceid  = cursor.getString(3);
			item.wiredevicecount  = cursor.getInt(4);
			item.wiredeviceid  = cursor.getString(5);
			item.status   = cursor.getInt(6);
			item.groupnumb  = cursor.getInt(7);
			item.type  = cursor.getInt(8);
			// Same read-and-rewrite pattern as setAllEnable, with isfound replaced instead of
			// status.
			item.isfound   = isfound;
			update(item.groupnumb,item.id,item);
			cursor.moveToNext();
		}

		cursor.close();
	}

	public List<Map<String, Object>> getAllInGroup(int groupnumb)
	{
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		SQLiteDatabase db = this.getReadableDatabase();
		/* where */
		String where = FIELD_GROUPNUMB + "=?";
		/* whereValue */
		String[] whereValue = { Integer.toString(groupnumb) };
		Cursor cursor = db.query(TABLE_NAME, null, where, whereValue, null,
				null, " id asc");
		MyScene item;
		cursor.moveToFirst();
		int count = cursor.getCount();
		for (int i = 0; i < count; i++)
		{
			item = new MyScene();
			
			item.id  = cursor.getInt(0);
			item.name  = cursor.getString(1);
			item.devicecount  = cursor.getInt(2);
			item.deviceid  = cursor.getString(3);
			item.wiredevicecount  = cursor.getInt(4);
			item.wiredeviceid  = cursor.getString(5);
			item.status   = cursor.getInt(6);
			item.groupnumb  = cursor.getInt(7);
			item.type  = cursor.getInt(8);
			item.isfound   = cursor.getInt(9);
			
			Map<String, Object> map = new HashMap<String, Object>();
			// Map values are Strings except status, which is stored as an Integer; groupnumb is
			// not put in the map.
			map.put(FIELD_ID, "" + item.id );
			map.put(FIELD_NAME, item.name );
			map.put(FIELD_DEVICE_COUNT, "" + item.devicecount);
			map.put(FIELD_DEVICE_ID, item.deviceid);
			map.put(FIELD_WIREDEVICE_COUNT, "" + item.wiredevicecount);
			map.put(FIELD_WIREDEVICE_ID, item.wiredeviceid );
			map.put(FIELD_STATUS, item.status );
			map.put(FIELD_TYPE, "" + item.type);
			map.put(FIELD_ISFOUND, "" + item.isfound);
			list.add(map);
			
			
			cursor.moveToNext();
		}

		cursor.close();
		return list;
	}
	
	public List<Map<String, Object>> getAllInGroupFound(int groupnumb , int found)
	{
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		SQLiteDatabase db = this.getReadableDatabase();
		/* where */
		String where = FIELD_GROUPNUMB + "=? AND "
				+ FIELD_ISFOUND + "=?";
		/* whereValue */
		String[] whereValue = { Integer.toString(groupnumb) , Integer.toString(found)};
		Cursor cursor = db.query(TABLE_NAME, null, where, whereValue, null,
				null, " id asc");
		MyScene item;
		cursor.moveToFirst();
		int count = cursor.getCount();
		for (int i = 0; i < count; i++)
		{
			item = new MyScene();
			
			item.id  = cursor.getInt(0);
			item.name  = cursor.getString(1);
			item.devicecount  = cursor.getInt(2);
			item.deviceid  = cursor.getString(3);
			item.wiredevicecount  = cursor.getInt(4);
			item.wiredeviceid  = cursor.getString(5);
			item.status   = cursor.getInt(6);
			item.groupnumb  = cursor.getInt(7);
			item.type   = cursor.getInt(8);
			item.isfound  = cursor.getInt(9);
			
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(FIELD_ID, "" + item.id );
			map.put(FIELD_NAME, item.name );
			map.put(FIELD_DEVICE_COUNT, "" + item.devicecount);
			map.put(FIELD_DEVICE_ID, item.deviceid);
			map.put(FIELD_WIREDEVICE_COUNT, "" + item.wiredevicecount);
			map.put(FIELD_WIREDEVICE_ID, item.wiredeviceid );
			map.put(FIELD_STATUS, item.status );
			map.put(FIELD_TYPE, "" + item.type);
			map.put(FIELD_ISFOUND, "" + item.isfound);
			list.add(map);
			
			cursor.moveToNext();
		}

		cursor.close();
		return list;
	}
	
	public List<MyScene> DeleAllNumSwitchAllInGroup(int groupnumb , int num)
	{
		List<MyScene> list = new ArrayList<MyScene>();
		SQLiteDatabase db = this.getReadableDatabase();
		/* where */
		String where = FIELD_GROUPNUMB + "=?";
		/* whereValue */
		String[] whereValue = { Integer.toString(groupnumb)};
		Cursor cursor = db.query(TABLE_NAME, null, where, whereValue, null,
				null, " id asc");
		MyScene item;
		cursor.moveToFirst();
		int count = cursor.getCount();
		
		for (int i = 0; i < count; i++)
		{
			int devicecount;
			String deviceid;
			
			devicecount  = cursor.getInt(2);
			deviceid  = cursor.getString(3);
			// Rows with a null or empty deviceid are neither rewritten nor added to the returned
			// list.
			if(deviceid != null)
				{
					if((deviceid .equals(""))){
						
					}
					else{
						// Wrapping the list in commas lets ",num," match only whole entries: with
						// "3,15,7" and num 5 the text ",3,15,7," holds no ",5,", so nothing
						// changes, while with num 15 it becomes ",3,7,", then "3,7", and
						// devicecount drops by one.
						deviceid = "," + deviceid +",";
				
						if(deviceid.indexOf("," + num +",") != -1)//存在
						{
							devicecount --;
								
							// String.replace removes every occurrence of the entry, while
							// devicecount is decremented once.
							deviceid = deviceid.replace("," + num +",", ",");
								
						}
					// A leftover of two characters or fewer holds no entry, for example "5" with
					// num 5 becomes ",5," and then ",", so it is stored as an empty string;
					// otherwise the outer commas are trimmed off.
					if(deviceid.length()<=2){
							deviceid="";
					}
					else{
						deviceid = deviceid.substring(1,deviceid.length()-1);
					}
				
					item = new MyScene();
									
				item.id  = cursor.getInt(0);
				item.name  = cursor.getString(1);
				item.devicecount  = devicecount;
				item.deviceid  = deviceid;
				item.wiredevicecount  = cursor.getInt(4);
				item.wiredeviceid  = cursor.getString(5);
				item.status   = cursor.getInt(6);
				item.groupnumb  = cursor.getInt(7);
				item.type  = cursor.getInt(8);
				item.isfound   = cursor.getInt(9);
				// Every row of the group with a non-empty list is written back and returned,
				// whether or not it contained num.
				update(item.groupnumb,item.id,item);
				list.add(item);
					    }
					}
			
			cursor.moveToNext();
		}

		cursor.close();
		return list;
	}
	
	public List<MyScene> getAll()
	{
		List<MyScene> list = new ArrayList<MyScene>();
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null,
				null, " id asc");
		MyScene item;
		cursor.moveToFirst();
		int count = cursor.getCount();
		for (int i = 0; i < count; i++)
		{
			item = new MyScene();
			item.id  = cursor.getInt(0);
			item.name  = cursor.getString(1);
			item.devicecount  = cursor.getInt(2);
			item.deviceid  = cursor.getString(3);
			item.wiredevicecount  = cursor.getInt(4);
			item.wiredeviceid  = cursor.getString(5);
			item.status  = cursor.getInt(6);
			item.groupnumb  = cursor.getInt(7);
			item.type   = cursor.getInt(8);
			item.isfound   = cursor.getInt(9);
			list.add(item);
			cursor.moveToNext();
		}

		cursor.close();
		return list;
	}

	public void ClearAll()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		// Deletes every row but keeps the table; because num is AUTOINCREMENT, SQLite keeps
		// counting new nums from the highest one used before.
		db.delete(TABLE_NAME,null,null);
	}

}
