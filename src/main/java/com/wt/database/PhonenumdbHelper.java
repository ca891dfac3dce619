/*
 * Stores up to five phone numbers in one SQLite table, each with an optional host mark. insert
 * picks the lowest free id from 0 up, and ChangeHost toggles the mark for one id. getHostValue
 * returns the marked numbers, which the SMS observer compares against message senders.
 */
package com.wt.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PhonenumdbHelper extends SQLiteOpenHelper
{
	public static final String FIELD_ID = "_id";
	public static final String FIELD_PHONE = "phone";
	public static final String FIELD_HOST = "host";
	
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "phonenum_db";
	private static final String TABLE_NAME = "phonenum_pwd";
	
	
	public PhonenumdbHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);				
	}

	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		// Column order _id, phone, host is relied on by the getString(1) and getString(2) index
		// reads below.
		String sql = "Create table " + TABLE_NAME 
	        + "(" 
	        + FIELD_ID + " integer primary key autoincrement," 
	        + FIELD_PHONE + " text,"
	        + FIELD_HOST + " text"
	        + " );";
		db.execSQL(sql);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{		
		// Any version change drops all stored numbers and recreates the empty table.
		String sql = " DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql);
		onCreate(db);
		
	}

	public Cursor select()
	{
		
		SQLiteDatabase db = this.getReadableDatabase();
		// The caller owns the returned cursor and must close it.
		Cursor cursor=db.query(TABLE_NAME, null, null, null, null, null, " _id desc");
		
		return cursor;
	}
	
	public int insert(String phone)
	{	    
		int id = 0;
		// Probes ids upward until getValue finds no row. With rows 0, 1 and 3 present, id stops at
		// 2 and fills that gap.
		while(getValue(id)!=null)
		{
			id++;
		}
        if(id<5)//如果有空位
		{
        	SQLiteDatabase db = this.getWritableDatabase();		
        	ContentValues cv = new ContentValues();	
        	cv.put(FIELD_ID, id);	
        	cv.put(FIELD_PHONE, phone);	
        	cv.put(FIELD_HOST, "");	        	
        	db.insert(TABLE_NAME, null, cv);
		}
		
		// Returns 5 without inserting when ids 0 to 4 are all taken, so callers can test the
		// result against 5.
		return id;
	}
	public void delete(int id)
	{
	    SQLiteDatabase db = this.getWritableDatabase();	   
	    String where = FIELD_ID + "=?";
		String[] whereValue = { Integer.toString(id) };
	    db.delete(TABLE_NAME, where, whereValue);
	}
	
	public void update(int id,String phone)
	{
		SQLiteDatabase db = this.getWritableDatabase();	   
	    String where = FIELD_ID + "=?";
		String[] whereValue = { Integer.toString(id) };
		
		ContentValues cv = new ContentValues();
		cv.put(FIELD_PHONE, phone);	
		
		db.update(TABLE_NAME, cv, where, whereValue);
	}

	public String getValue(int id)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		
		String where = FIELD_ID ;
		where += "=?";
		String[] whereValue = { Integer.toString(id) };	
		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null,null, null);
		
		cur.moveToFirst();
		int count = cur.getCount();
		if(count <1)
		{
			cur.close();
			return null;
		}
		else
		{
		  String title = cur.getString(1);
		  cur.close();
		  return title;		  
		}
	}
	
	
	/**
	 * Expects a row with this id. The cursor is read without checking that it holds a row. An
	 * empty host becomes the marker and any other value becomes empty.
	 */
	public void ChangeHost(int id)
	{
		SQLiteDatabase db = this.getReadableDatabase();		
		String where = FIELD_ID ;
		where += "=?";
		String[] whereValue = { Integer.toString(id) };	
		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null, null, null);
		cur.moveToFirst();
		
		ContentValues cv = new ContentValues();
		if(cur.getString(2).equals(""))
			 cv.put(FIELD_HOST, "主人");	
		else
			 cv.put(FIELD_HOST, "");	
		db.update(TABLE_NAME, cv, where, whereValue);
		
		cur.close();
	}
	/**
	 * Returns null rather than an empty array when no row carries the host marker.
	 */
	public String[] getHostValue()
	{
		SQLiteDatabase db = this.getReadableDatabase();
		
		String where = FIELD_HOST ;
		where += "=?";
		String[] whereValue = { "主人" };	
		Cursor cur = db.query(TABLE_NAME, null, where, whereValue, null,null, null);
		
		cur.moveToFirst();
		int count = cur.getCount();
		if(count <1)
		{
			cur.close();
			return null;
		}
		else
		{
			String[] numString=new String[count];			
			for (int i=0;i<count;i++)
			{
			 numString[i]=cur.getString(1);
			 cur.moveToNext();
			}
		  cur.close();
		  return numString;		  
		}
	}


}
