/*
 * Screen for editing one stored timer entry: it loads the entry by the "id" extra from
 * TimeDBHelper into myAlarm and shows its time, on/off action, weekday set and date as list rows.
 * Tapping a row opens a time or date picker, toggles the action, or starts the weekday screen, and
 * each result writes into myAlarm and replaces the matching row's text. The rows' order must match
 * the positions used by the click switch and the picker callbacks. OK saves myAlarm, sends the
 * alarm list over Bluetooth and returns mode 1. The delete menu item removes the entry, sends a
 * delete command and returns mode 0.
 */
package com.wt.timer;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TimePicker;

import com.wt.Buletooth.ProcessBluetoothData;
import com.wt.HomeSecurity.HomeSecurity;
import com.wt.HomeSecurity.MyAlarm;
import com.wt.HomeSecurity.R;
import com.wt.database.TimeDBHelper;
import com.wt.database.dbHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmSetting  extends Activity {
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	private static final int ID_TIMEPICKER = 0;// 时间对话框
	private static final int ID_DATEPICKER = 1;

	/**
	 * Request codes for onActivityResult; DEL_ALARM is a menu item id, so its value overlapping
	 * ID_DATEPICKER does not matter.
	 */
	private static final int REQUEST_SET_WEEK = 2;// 星期设定
	private static final int REQUEST_SET_NAME = 4;
	private static final int DEL_ALARM =1;// 删除定时菜单项
	
	
	
	private TimeDBHelper alarm_db;
	private dbHelper	 db;
	/**
	 * Working copy of the entry being edited, loaded by getData; every edit changes it, and it is
	 * written back only when OK is pressed.
	 */
	private MyAlarm myAlarm;

	Intent mIntent;
	/**
	 * Initial picker values, filled from the current clock just before showDialog.
	 */
	private int hour;
	private int minute;
	private int day;
	private int mon;
	private int year;
	/**
	 * Backing rows for the list adapter, indexed by position: 0 time, 1 action, 2 weekdays, 3
	 * date.
	 */
	private List<Map<String, Object>> mData;
	SimpleAdapter adapter;
	private ListView listview;
	int id = 0;
	int row = 0;
	int roomalarmnum=-1;//room alarm row number in room list.
	int roomnumb=0;
	int devicetype =0;
	List<Map<String, Object>> dvc_list_in_room=null;
	
	ProcessBluetoothData myBuletooth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.times_setting);
		
		
		alarm_db = new TimeDBHelper(this);
		db = new dbHelper(this,new Handler());

		myBuletooth =new ProcessBluetoothData(new Handler(),this);
		// 获得Intent中的定时器ID
		mIntent = getIntent();
		// Assumes the caller always supplies extras; a missing bundle would throw here.
		Bundle extras = mIntent.getExtras();
		id = extras.getInt("id");
		row = extras.getInt("row");
		roomalarmnum = extras.getInt("roomalarmnum");
		roomnumb = extras.getInt("roomnumb");
		//get room device list.
		dvc_list_in_room = db.getAllInRoom(HomeSecurity.locgroupcode, roomnumb);
		// Must run before the adapter is built, since it both fills myAlarm and returns the rows
		// the adapter shows.
		mData = getData(id);

		listview = (ListView) this.findViewById(R.id.weeks);
		adapter = new SimpleAdapter(this, mData, R.layout.alarm_setting,
				new String[] { "itemname", "iteminfo", "itemimg" }, new int[] {
						R.id.alarmSeting_top, R.id.alarmSeting_bottom,
						R.id.alarmSeting_img });
		listview.setAdapter(adapter);

		// 用户选择列表项,列出相应的控制状态
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				String aString;
				Intent it;
				Calendar c = Calendar.getInstance();
				switch (position) {
				case 0: // 设定时间
					hour = c.get(Calendar.HOUR_OF_DAY);
					minute = c.get(Calendar.MINUTE);
					// 载入时间对话框
					showDialog(ID_TIMEPICKER);
					break;

				case 1: // 设定是开还是关
					// Toggles between 0 (off) and 1 (on); any other stored nonzero value also
					// becomes off.
					if (myAlarm.action == 0) {
						myAlarm.action = 0X01;
						aString = "开";
					} else {
						myAlarm.action = 0X00;
						aString = "关";
					}

					// The row is removed and put back at the same index so the list order, which
					// the click positions rely on, is kept.
					Map<String, Object> map = mData.get(position);
					mData.remove(position);
					map.put("iteminfo", aString);
					mData.add(position, map);

					// The refresh goes through mHandler with what=1, the only code it handles.
					Message message = new Message();
					message.what = 1;
					mHandler.sendMessage(message);
					break;

				case 2: // 设定星期
					it = new Intent(AlarmSetting.this, setWeekDay.class);
					Bundle bundle_day = new Bundle();
					bundle_day.putInt("weekday", myAlarm.weekday);
					it.putExtras(bundle_day);
					startActivityForResult(it, REQUEST_SET_WEEK); // 启动星期设定Activity
					break;

				case 3: // 设定日期
					year = c.get(Calendar.YEAR);
					mon = c.get(Calendar.MONTH);
					day = c.get(Calendar.DATE);
					showDialog(ID_DATEPICKER);
					break;

				}
			}
		});

		// 获取按钮control
		Button btnok = (Button) this.findViewById(R.id.weekok);
		Button btncancel = (Button) this.findViewById(R.id.weekcancel);
		// 设置OK按钮controller中的事件
		btnok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 设置返回给调用Activity的参数
				Bundle bundle = new Bundle();
				bundle.putInt("mode", 1); // mode=1, 修改状态
				bundle.putInt("id", id); // 设置此时的定时器ID
				// Flags the entry as modified before it is saved and sent.
				myAlarm.changed = 1;
				alarm_db.update(id, myAlarm);
				// Sent after the database update so the transmitted list includes this edit.
				myBuletooth.SendAlarmDataList();
				mIntent.putExtras(bundle);
				setResult(RESULT_OK, mIntent);
				finish();
			}
		});

		// 设置Cancel按钮 事件
		btncancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED, mIntent);
				finish();
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Under Android's managed dialogs, each id is created only once and then reused, so the
		// hour/minute or date passed here apply only on the first show.
		Dialog dialog = null;
		switch (id) {
		case ID_TIMEPICKER:// 在Activity 显示时间对话框
			dialog = new TimePickerDialog(this, timeSetListener, hour, minute,
					true);
			break;

		case ID_DATEPICKER:// 在Activity 显示日期对话框
			dialog = new DatePickerDialog(this, dateSetListener, year, mon, day);
			break;

		}
		return dialog;
	}

	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
			// 时间按 小时*256+分钟 存储
			int time = hourOfDay * 256 + minuteOfHour;
			myAlarm.time = time;
			Map<String, Object> map = mData.get(0);
			mData.remove(0);
			// Unpacks the packed value: 1822/256 = 7 hours, 1822%256 = 30 minutes, shown as
			// "07:30".
			int hour = (myAlarm.time / 256) % 256;
			int minute = myAlarm.time % 256;
			String info = String.format("%02d:%02d", hour, minute);
			// 修改时间设定Adapter的资料
			map.put("iteminfo", info);
			mData.add(0, map);

			Message message = new Message();
			message.what = 1;
			mHandler.sendMessage(message);
		}
	};

	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// 日期按 年*65536+月*256+日 存储
			int date = year * 256 * 256 + monthOfYear * 256 + dayOfMonth;
			myAlarm.date = date;
			// 修改日期设定Adapter的资料
			Map<String, Object> map = mData.get(3);
			mData.remove(3);
			// Division by 256 drops the day and %256 drops the year, leaving the month index; e.g.
			// month 4 and day 9 display as "05-09".
			int mon = (myAlarm.date / 256) % 256;
			int day = myAlarm.date % 256;
			String info;
			// A zero day means no date is set, so the row shows empty text.
			if (day == 0 || mon < 0)
				info = "";
			else
				info = String.format("%02d-%02d", mon + 1, day);

			map.put("iteminfo", info);
			mData.add(3, map);

			Message message = new Message();
			message.what = 1;
			mHandler.sendMessage(message);
		}
	};

	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Reattaching the adapter and invalidating views forces the list to redraw the
				// edited row.
				listview.setAdapter(adapter);
				listview.invalidateViews();
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case REQUEST_SET_NAME:
			if (resultCode == RESULT_OK) {
				// Returns the name from the label screen and stores it on myAlarm.
				String s = data.getExtras().getString("name");
				data.getExtras().getInt("id");
				myAlarm.name = s;
				Map<String, Object> map = mData.get(4);
				mData.remove(4);
				// 修改标签
				map.put("iteminfo", s);
				mData.add(4, map);

				Message message = new Message();
				message.what = 1;
				mHandler.sendMessage(message);
			}
			break;

		case REQUEST_SET_WEEK:
			if (resultCode == RESULT_OK) {
				// 获得星期设定中选择的星期数
				int week = data.getExtras().getInt("weekday");
				myAlarm.weekday = week;
				Map<String, Object> map = mData.get(2);
				mData.remove(2);
				String weekString = "";
				if ((week & 0x01) > 0)
					weekString += "周日 ";
				if ((week & 0x02) > 0)
					weekString += "周一 ";
				if ((week & 0x04) > 0)
					weekString += "周二 ";
				if ((week & 0x08) > 0)
					weekString += "周三 ";
				if ((week & 0x10) > 0)
					weekString += "周四 ";
				if ((week & 0x20) > 0)
					weekString += "周五 ";
				if ((week & 0x40) > 0)
					weekString += "周六 ";
				map.put("iteminfo", weekString);
				mData.add(2, map);

				Message message = new Message();
				message.what = 1;
				mHandler.sendMessage(message);
			}
			break;
		}

	}

	// 设定定时器项目
	private List<Map<String, Object>> getData(int id) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		myAlarm = alarm_db.getValue(id);
		
		String[] item = new String[] { "时间", "动作", "星期", "日期", "标签" };
		// Builds the four rows at indices 0 to 3, which the click positions and the fixed indices
		// in the callbacks rely on.
		for (int i = 0; i < 4; i++) {
			String info;
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("itemname", item[i]);
			// 设定时间
			if (i == 0) {
				// Same hour*256+minute decoding as in timeSetListener.
				int hour = (myAlarm.time / 256) % 256;
				int minute = myAlarm.time % 256;
				info = String.format("%02d:%02d", hour, minute);
				map.put("iteminfo", info);
			}
			// 控制动作
			else if (i == 1) {
				int action = myAlarm.action;
				if (action == 0)
					info = "关";
				else
					info = "开";
				map.put("iteminfo", info);
			} else if (i == 2) {
				// 星期
				int week = myAlarm.weekday;
				info = "";
				if ((week & 0x01) > 0)
					info += "周日 ";
				if ((week & 0x02) > 0)
					info += "周一 ";
				if ((week & 0x04) > 0)
					info += "周二 ";
				if ((week & 0x08) > 0)
					info += "周三 ";
				if ((week & 0x10) > 0)
					info += "周四 ";
				if ((week & 0x20) > 0)
					info += "周五 ";
				if ((week & 0x40) > 0)
					info += "周六 ";
				map.put("iteminfo", info);
			} else if (i == 3) {
				// 日期设定
				int mon = (myAlarm.date / 256) % 256;
				int day = myAlarm.date % 256;
				if (day == 0 || mon < 0)
					info = "";
				else
					info = String.format("%02d-%02d", mon + 1, day);
				map.put("iteminfo", info);
			} else if (i == 4) {
				// 设定标签
				info = myAlarm.name;
				map.put("iteminfo", info);
			}
			map.put("itemimg", R.drawable.arrow_down_float);
			list.add(map);
		}
		return list;
	}
	//菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// Single menu entry that deletes this timer.
		menu.add(0,DEL_ALARM,0,"取消定时");
		return true;
	}
	@Override
	public void openOptionsMenu() {  
	    super.openOptionsMenu();  
	}
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean retval = true;
    	switch (item.getItemId()) {
    		
	    	case DEL_ALARM:
	    		
	    		// The row is removed locally first; then the delete for the same id is sent over
	    		// Bluetooth.
	    		alarm_db.delete(id);
	    		
	    		myBuletooth.sendDeleAlarmItem(id);

	    		Bundle bundle = new Bundle();
    			bundle.putInt("id",id); //设置此时的定时器ID
	    		// The caller tells a deletion from an edit by mode, 0 here and 1 from the OK
	    		// button.
	    		bundle.putInt("mode", 0); //mode=0,删除状态
	    		mIntent.putExtras(bundle);
	    		setResult(RESULT_OK, mIntent);
	    		finish();
	    	break;

	    	default:
	    		// Returns false for any other item so the menu is handled elsewhere.
	    		retval = false;
	    	break;
    	}
    	return retval;
    }
}
