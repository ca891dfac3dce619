/*
 * Wraps one private preferences file chosen by name, storing strings and ints; each put starts a
 * fresh editor and commits synchronously.
 */
package com.wt.database;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper 
{
	Context context ;
	SharedPreferences sp ;
	SharedPreferences.Editor editor ;
	
	
	public SharedPreferencesHelper(Context c,String name)
	{
		context = c ;
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		editor = sp.edit();
	}
	
	public void putValue(String key,String value)
	{
		editor = sp.edit();
		editor.putString(key, value);
		editor.commit(); //提交   
	}
	
	public String getValue(String key)
	{
		
		
		return sp.getString(key, null);
	}
	
    public void putValueInt(String key,int value)
	{
		editor = sp.edit();
		editor.putInt(key, value);
		editor.commit(); //提交   
	}
	
	public int getValueInt(String key)
	{
		
		
		// An absent key reads as 1, not 0, while getValue returns null for an absent key.
		return sp.getInt(key, 1);
	}

}
