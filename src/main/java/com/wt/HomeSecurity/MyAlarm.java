package com.wt.HomeSecurity;

public class MyAlarm {
	//闹钟id
	public int id;
	//闹钟名称
	public String name = "";
	//所属设备id
	public int deviceid = 0;
	//闹钟状态
	public int status = 1;
	//时分，小时在高8位。默认8点
	public int time = 8 << 8;
	//日期
	public int date = 0;
	//每周星期
	public int weekday = 0;
	//执行动作
	public int action = 0;
	//数据是否发生改变。默认为1
	public int changed = 1;

	public int roomalarmnum = -1;
	public int roomnumb = -1;
	public int devicetype = 0;
	public int countdown = 0;
}
