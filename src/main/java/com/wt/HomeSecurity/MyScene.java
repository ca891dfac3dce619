/*
 * Mutable holder for one zone: a placeholder name, counts and id strings for wireless and wired
 * devices, status, group, type and an optional id list.
 */
package com.wt.HomeSecurity;

import java.util.List;

public class MyScene {

	public MyScene()	
	{
		
	}
	public int id;
	public String name = "新防区";
	public int devicecount = 0;
	public String deviceid = "";

	public int wiredevicecount = 0;
	public String wiredeviceid = "";	
	
	public int status = 0;
	public int groupnumb = 0;
	public int type = 6;
	
	public List<Integer> list = null;
	
	public int isfound = 1;

}
