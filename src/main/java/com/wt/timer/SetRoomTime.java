/*
 * Lists the timed alarms stored for one room and lets the user add, edit, switch on or off, and
 * delete them. getData turns each stored alarm into a map of display strings. MyAdapter reads
 * those maps straight from the mData field. Every change rebuilds mData and posts message 1 to
 * mHandler so the list redraws. Changes go to TimeDBHelper and are also sent over Bluetooth.
 * Editing is handed to AlarmSetting, and its result triggers a reload.
 */
package com.wt.timer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wt.Buletooth.ProcessBluetoothData;
import com.wt.HomeSecurity.MyAlarm;
import com.wt.HomeSecurity.R;
import com.wt.database.SceneDBHelper;
import com.wt.database.TimeDBHelper;
import com.wt.database.dbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 区域定时设置
 */
public class SetRoomTime extends Activity {
	String roomname;
	int roomnumb;
	private ListView listview;
	private List<Map<String, Object>> mData;
	private TimeDBHelper alarm_db;
	private SceneDBHelper scene_db;
	private dbHelper db;
	/**
	 * Serves both as the request code for AlarmSetting and as the id of the add menu item.
	 */
	private static final int ADD_ALARM = 1;
	int deviceid;
	List<Integer> wirelist;
	List<Integer> wirelesslist;
	Intent mIntent;
	private int dev_type = 0;
	ProcessBluetoothData myBuletooth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_time);
		myBuletooth = new ProcessBluetoothData(new Handler(), this);
		TextView mytextView = (TextView) findViewById(R.id.settime_tip);
		alarm_db = new TimeDBHelper(this);
		db = new dbHelper(this, new Handler());
		scene_db = new SceneDBHelper(this);
		mIntent = getIntent();
		Bundle bundle = mIntent.getExtras();
		// getExtras() is read without a null check, so the caller must supply both room extras.
		roomnumb = bundle.getInt("roomnumb");
		roomname = bundle.getString("roomname");
		listview = (ListView) findViewById(R.id.times);
		mData = getData();
		MyAdapter adapter = new MyAdapter(this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Opens AlarmSetting for the tapped alarm, passing its database id, list row, room
			// number and a roomalarmnum of -1; the result comes back in onActivityResult.
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				String id = (String) mData.get(position).get("id");
				int i = Integer.parseInt(id);
				String roomalarmnum = (String) mData.get(position).get("roomalarmnum");
				Integer.parseInt(roomalarmnum);
				Intent intent = new Intent(SetRoomTime.this, AlarmSetting.class);
				Bundle bundle = new Bundle();
				bundle.putInt("id", i);
				bundle.putInt("row", position);
				bundle.putInt("roomnumb", roomnumb);
				bundle.putInt("roomalarmnum", -1);
				intent.putExtras(bundle);
				startActivityForResult(intent, ADD_ALARM);
			}
		});
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long rowId) {
				String _id = (String) mData.get(position).get("id");
				int i = Integer.parseInt(_id);
				DeleteDialog(i);
				return true;
			}
		});
		String text = "定时设置    区域号:" + roomnumb + "  区域名:" + roomname;
		mytextView.setText(text);
	}

	private void DeleteDialog(final int id) {
		new AlertDialog.Builder(this).setTitle("删除").setMessage("确定删除当前项？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Removes the alarm from the database and from the device under the same id, then
				// rebuilds mData before the redraw message is handled.
				alarm_db.delete(id);
				myBuletooth.sendDeleAlarmItem(id);
				mData = getData();
				Message message = new Message();
				message.what = 1;
				mHandler.sendMessage(message);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	/**
	 * invalidateViews shows the new mData because the adapter reads the field on every call and
	 * keeps no copy of its own.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				listview.invalidateViews();
				break;
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ADD_ALARM:
			// Only a RESULT_OK return reloads the list; any other result leaves it unchanged.
			if (resultCode == RESULT_OK) {
				data.getExtras().getInt("id");
				mData.clear();
				mData = getData();
				Message message = new Message();
				message.what = 1;
				mHandler.sendMessage(message);
			}
			break;
		}
	}
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		List<MyAlarm> alarm_list = alarm_db.getRoomAlarmInRoom(roomnumb);
		Map<String, Object> map;
		if (alarm_list != null) {
			for (int i = 0; i < alarm_list.size(); i++) {
				map = new HashMap<String, Object>();
				MyAlarm alarm = alarm_list.get(i);
				// Only alarms with status 2 or more and a room number of 0 or more are listed.
				// Status 2 maps to 0 (off) and any higher status maps to 1 (on).
				if (alarm.status >= 2 && alarm.roomnumb >= 0) {
					map.put("id", "" + alarm.id);
					map.put("name", alarm.name);
					map.put("deviceid", "" + alarm.deviceid);
					map.put("roomalarmnum", "" + alarm.roomalarmnum);
					map.put("roomnumb", "" + roomnumb);
					if (alarm.status == 2) {
						map.put("status", 0);
					} else {
						map.put("status", 1);
					}
					// Hour comes from the high byte and minute from the low byte, so 3333 shows as
					// 13:05.
					int hour = alarm.time/256%256;
					int min = alarm.time%256;
					String tempString = String.format("%02d:%02d", hour, min);
					map.put("time", tempString);
					// Date is packed the same way with a zero-based month, which is shown plus
					// one, so 3*256+15 = 783 shows as 04-15.
					int mon = alarm.date/256%256;
					int day = alarm.date%256;
					tempString = String.format("%02d-%02d", mon+1, day);
					map.put("date", tempString);
					int week = (alarm.weekday);
					String weekString = "";
					// A positive day marks a date-bound alarm, whose date is shown in place of
					// weekdays. Otherwise each of the low seven bits adds one day, from Sunday at
					// bit 0 to Saturday at bit 6, so a mask of 0x22 gives Monday and Friday.
					if (day > 0 && mon >= 0) {// 月内定时
						map.put("weekday", tempString);
					} else {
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
						map.put("weekday", weekString);
					}
					if (alarm.action == 1)
						map.put("action", "开");
					else
						map.put("action", "关");
					list.add(map);
				}
			}
		}
		return list;
	}

	//自定义一适配器
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row keeps its ViewHolder in the tag, so only new rows are inflated and
			// have their views looked up.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.mytimeslist, null);
				holder.action = (TextView) convertView.findViewById(R.id.alarm_tex_action);
				holder.status = (CheckBox) convertView.findViewById(R.id.checkBox_alarm);
				holder.time = (TextView) convertView.findViewById(R.id.alarm_tex_top);
				holder.weekday = (TextView) convertView.findViewById(R.id.alarm_tex_center);
				holder.name = (TextView) convertView.findViewById(R.id.alarm_tex_bottom);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The map holds only 0 or 1 for status, so the box is checked exactly when the stored
			// status is above 2.
			if (((Integer) mData.get(position).get("status")) != 2 && ((Integer) mData.get(position).get("status")) != 0)
				holder.status.setChecked(true);
			else
				holder.status.setChecked(false);
			holder.action.setText((String) mData.get(position).get("action"));
			holder.time.setText((String) mData.get(position).get("time"));
			holder.weekday.setText((String) mData.get(position).get("weekday"));
			holder.name.setText((String) mData.get(position).get("id") + " " + (String) mData.get(position).get("name"));
			final int index = position;
			final CheckBox check = holder.status;
			// Toggling reloads the alarm by id, sets status 3 when checked or 2 when cleared, then
			// saves it, sends it and rebuilds the list. The listener is set again on every bind,
			// so a recycled row acts on its current position.
			holder.status.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					String id = (String) mData.get(index).get("id");
					int i = Integer.parseInt(id);
					MyAlarm alarm = alarm_db.getValue(i);
					if (check.isChecked()) {
						alarm.status = 3;
					} else {
						alarm.status = 2;
					}
					alarm_db.update(alarm.id, alarm);
					ProcessBluetoothData.SendAlarmData(alarm);
					mData = getData();
					Message message = new Message();
					message.what = 1;
					mHandler.sendMessage(message);
				}
			});
			return convertView;
		}
	}

	public final class ViewHolder {
		public CheckBox status;
		public TextView time;
		public TextView weekday;
		public TextView name;
		public TextView action;
	}

	//菜单操作
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds a single entry whose item id is ADD_ALARM.
		menu.add(0, ADD_ALARM, 0, "增加定时");
		return true;
	}

	@Override
	public void openOptionsMenu() {
		super.openOptionsMenu();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case ADD_ALARM:
			// Adds a blank alarm for this room with status 3, so it appears switched on. If the
			// store reports 100 or more, a toast is shown and the method falls through to return
			// false.
			MyAlarm alarm = new MyAlarm();
			alarm.status = 3;
			alarm.roomnumb = roomnumb;
			if (alarm_db.addnew(alarm) >= 100) {
				Toast.makeText(this, "定时设置失败，存储器已满！！", Toast.LENGTH_SHORT).show();
				break;
			}
			// Sent over Bluetooth after the insert; the list is then rebuilt so the new row
			// appears.
			ProcessBluetoothData.SendAlarmData(alarm);
			mData = getData();
			Message message = new Message();
			message.what = 1;
			mHandler.sendMessage(message);
			return true;
		}
		return false;
	}
}
