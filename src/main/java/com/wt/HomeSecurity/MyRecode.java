/*
 * Plain holder for one record with default values: id, time, device id and name, device type, and
 * level.
 */
package com.wt.HomeSecurity;

public class MyRecode {

	public MyRecode()	
	{
		
	}
	public int id = 0;
	public Long time = (long) 0;
	public int deviceid = 0;
	public String devicename = "";
	public int devicetype = 0;
	public int level = 2;

}
