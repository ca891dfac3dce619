/*
 * A plain mutable device record with public defaulted fields; SceneWireDeviceList sets groupnumb,
 * id, type and isfound before inserting one.
 */
package com.wt.HomeSecurity;

public class ZsSwitch {

    public int id = 0;
	public int type = 0;	//探头类型，人体/门磁/烟感等
	public String name = "新无线探头";
	public int status = 0;	//当前探头状态，正常或告警中
	public int Timed = 0;	   //刷新该探头/按键的时间
	public int isfound = 0;//是否已经探测到信息
	public int code = 0;	//编码
	public int level = 2;	//等级
	public int  groupnumb = 0;//所属控制区域编号	
	public String roomname = "新区域";
	public int roomnumb = -1;
	public int roomicon = 0;
	public String ringmusic = null;
	public String musicid = null;
}
