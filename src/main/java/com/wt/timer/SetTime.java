/*
 * Lists the timers stored for one device, picked by the launching intent's deviceid and
 * devicetype, and lets the user add, edit, enable or delete them. getData turns the timer table
 * rows into display maps held in mData, which MyAdapter reads by position. Every change rebuilds
 * mData and posts message 1 to mHandler, so the ListView redraws from the new list. Edits go
 * through AlarmSetting; when it returns OK, the list is reloaded and, if the timer is flagged
 * changed, it is sent over Bluetooth and the flag is cleared. Deleting always sends a delete over
 * Bluetooth, while adding sends the new timer only for devicetype 0.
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
import com.wt.HomeSecurity.HomeSecurity;
import com.wt.HomeSecurity.MyAlarm;
import com.wt.HomeSecurity.R;
import com.wt.database.TimeDBHelper;
import com.wt.database.WiredbHelper;
import com.wt.database.dbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetTime extends Activity {
	/**
	 * Used both as the options menu item id and as the request code for AlarmSetting, so
	 * onOptionsItemSelected and onActivityResult match on the same value.
	 */
	private static final int ADD_ALARM = Menu.FIRST;

	private dbHelper db;
	private TimeDBHelper alarm_db;
	private WiredbHelper wire_db;
	int deviceid;
	int devicetype;
	Intent mIntent;
	/**
	 * One map per visible timer, rebuilt by getData; every value is a string except status, which
	 * is an Integer 0 or 1.
	 */
	private List<Map<String, Object>> mData;
	private ListView listview;

	ProcessBluetoothData myBuletooth;

	/**
	 * Runs on the thread that created the activity; message 1 makes the ListView redraw from
	 * whatever mData holds at that moment.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				listview.invalidateViews();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_time);
		myBuletooth = new ProcessBluetoothData(new Handler(), this);

		TextView mytextView = (TextView) findViewById(R.id.settime_tip);

		alarm_db = new TimeDBHelper(this);
		db = new dbHelper(this, new Handler());
		wire_db = new WiredbHelper(this, new Handler());

		mIntent = getIntent();
		Bundle bundle = mIntent.getExtras();
		// The launching intent must carry these extras. Both choose which timers getData loads,
		// and devicetype also chooses which table names the device in the header.
		deviceid = bundle.getInt("deviceid");
		devicetype = bundle.getInt("devicetype");

		listview = (ListView) findViewById(R.id.times);// 找到ListView

		mData = getData();
		MyAdapter adapter = new MyAdapter(this);// 获得适配器

		listview.setAdapter(adapter);// 为ListView添加适配器

		// short Touch,Alarm Setting or Alarm Group Setting
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, final View v,
					int position, long id) {
				// Ids and room numbers are kept as strings in the row map and parsed back here.
				String _id = (String) mData.get(position).get("id");
				int i = Integer.parseInt(_id);
				String mylocalnum = (String) mData.get(position).get("roomnumb");
				int myroomnumb = Integer.parseInt(mylocalnum);
				// Only rows whose room number is -1 or below, or 200 or above, open AlarmSetting.
				// For example, roomnumb 5 shows a toast saying zone timers cannot be changed here.
				// The editor is always launched with roomnumb 0 and roomalarmnum -1.
				if ((myroomnumb <= -1) || (myroomnumb >= 200)) {
					Intent intent = new Intent(SetTime.this, AlarmSetting.class);
					Bundle bundle = new Bundle();
					bundle.putInt("id", i);
					bundle.putInt("row", position);
					bundle.putInt("roomnumb", 0);
					bundle.putInt("roomalarmnum", -1);
					bundle.putInt("devicetype", devicetype);
					intent.putExtras(bundle);
					// 加上需要传递的数值
					startActivityForResult(intent, ADD_ALARM);
				} else {
					Toast.makeText(SetTime.this, "区域定时不能在此处修改", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// A long press on any row, zone timer or not, offers to delete that timer id. Returning
		// true consumes the press, so the short-click handler does not run as well.
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				String mylocalnum = (String) mData.get(position).get("roomnumb");
				int myroomnumb = Integer.parseInt(mylocalnum);
				String _id = (String) mData.get(position).get("id");
				int i = Integer.parseInt(_id);
				DeleteDialog(i);
				return true;
			}

		});
		String temp;
		// Devicetype 0 looks the device up in the dbHelper table and any other value in the wired
		// table; both lookups use the current group code.
		if (devicetype == 0)
			temp = "定时设置    设备:"
					+ db.getValue(HomeSecurity.locgroupcode, deviceid).name
					+ "    ID:"
					+ db.getValue(HomeSecurity.locgroupcode, deviceid).id;
		else
			temp = "定时设置    设备:"
					+ wire_db.getValue(HomeSecurity.locgroupcode, deviceid).name
					+ "    ID:"
					+ wire_db.getValue(HomeSecurity.locgroupcode, deviceid).id;
		mytextView.setText(temp);
	}

	/**
	 * Only the positive button acts. It removes the timer from the local table, tells the device
	 * over Bluetooth to drop the same id, then rebuilds mData and asks for a redraw.
	 */
	private void DeleteDialog(final int alarmId) {
		new AlertDialog.Builder(this).setTitle("删除").setMessage("确定删除当前项？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alarm_db.delete(alarmId);
						myBuletooth.sendDeleAlarmItem(alarmId);
						mData = getData();
						Message message = new Message();
						message.what = 1;
						mHandler.sendMessage(message);

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}

				}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 当requestCode 、resultCode同时满足指定条件时，进行处理
		switch (requestCode) {
		case ADD_ALARM: {
			// A cancelled edit leaves the list untouched.
			if (resultCode == RESULT_OK) {
				Bundle _bundle = data.getExtras();
				int alarmid = _bundle.getInt("id");

				// The old list is emptied before a fresh one is loaded from the table.
				mData.clear();
				mData = getData();
				Message message = new Message();
				message.what = 1;
				mHandler.sendMessage(message);
				// If the edited timer still exists and is flagged changed, it is sent once and the
				// flag is saved back as 0, so the next result does not send it again.
				MyAlarm myAlarm = alarm_db.getValue(alarmid);
				if (myAlarm != null) {
					if (myAlarm.changed == 1) {
						ProcessBluetoothData.SendAlarmData(myAlarm, db);
						myAlarm.changed = 0;
						alarm_db.update(myAlarm.id, myAlarm);
					}
				}
			}
			break;
		}
		}
	}

	/**
	 * Builds the display rows for this device's timers and keeps only those with status 2 or
	 * above. Status 2 becomes 0 (off) and any higher value becomes 1 (on).
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		List<MyAlarm> alarm_list = null;
		alarm_list = alarm_db.getAllInDevice(deviceid, devicetype);
		if (alarm_list.size() >= 1) {
			for (int i = 0; i < alarm_list.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				MyAlarm myAlarm = alarm_list.get(i);
				if (myAlarm.status >= 2) {
					map.put("id", "" + myAlarm.id);
					map.put("name", myAlarm.name);
					map.put("deviceid", "" + myAlarm.deviceid);
					map.put("roomnumb", "" + myAlarm.roomnumb);
					map.put("roomalarmnum", "" + myAlarm.roomalarmnum);
					if (myAlarm.status == 2) {
						map.put("status", 0);
					} else {
						map.put("status", 1);
					}
					// Time
					int hour = myAlarm.time / 256 % 256;
					int min = myAlarm.time % 256;
					String tempString = String.format("%02d:%02d", hour, min);
					map.put("time", tempString);
					// Date
					int mon = myAlarm.date / 256 % 256;
					int day = myAlarm.date % 256;
					tempString = String.format("%02d-%02d", (mon + 1), day);
					map.put("date", tempString);
					int week = myAlarm.weekday;
					String tempWeek = "";
					// A timer with a day above 0 and a non-negative month shows its date in the
					// weekday column. Otherwise the weekday bits are listed, from bit 0 for Sunday
					// to bit 6 for Saturday; for example, 0x05 gives Sunday and Tuesday.
					if ((day > 0) && (mon >= 0))
						map.put("weekday", tempString);
					else {
						if ((week & 0x01) > 0)
							tempWeek = tempWeek + "周日 ";
						if ((week & 0x02) > 0)
							tempWeek = tempWeek + "周一 ";
						if ((week & 0x04) > 0)
							tempWeek = tempWeek + "周二 ";
						if ((week & 0x08) > 0)
							tempWeek = tempWeek + "周三 ";
						if ((week & 0x10) > 0)
							tempWeek = tempWeek + "周四 ";
						if ((week & 0x20) > 0)
							tempWeek = tempWeek + "周五 ";
						if ((week & 0x40) > 0)
							tempWeek = tempWeek + "周六 ";
						map.put("weekday", tempWeek);
					}
					// action
					if (myAlarm.action == 1)
						map.put("action", "开");
					else
						map.put("action", "关");
					list.add(map);
				}
			}
		}
		return list;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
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
		// A blank timer with status 3 is stored first. If addnew returns 100 or more, the table is
		// full: only the toast is shown and the method returns false.
		case ADD_ALARM: {
			MyAlarm myAlarm = new MyAlarm();
			myAlarm.deviceid = deviceid;
			myAlarm.devicetype = devicetype;
			myAlarm.status = 3;
			int res = alarm_db.addnew(myAlarm);
			if (res >= 100) {
				Toast.makeText(SetTime.this, "定时设置失败，存储器已满！！", Toast.LENGTH_SHORT)
						.show();
			} else {
				// Only devicetype 0 sends the new timer over Bluetooth; for both types, the
				// changed flag is cleared and saved before the list is reloaded.
				if (devicetype == 0)
					ProcessBluetoothData.SendAlarmData(myAlarm, db);
				myAlarm.changed = 0;
				alarm_db.update(myAlarm.id, myAlarm);
				mData = getData();
				Message message = new Message();
				message.what = 1;
				mHandler.sendMessage(message);
				return true;
			}
		}
		}
		return false;
	}

	/**
	 * Draws rows straight from the mData field, so reassigning mData and invalidating the list is
	 * enough to show new data. The listeners index mData by position rather than calling getItem
	 * or getItemId.
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Inflated rows keep their ViewHolder as the view tag, so recycled rows skip the
			// findViewById lookups.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.mytimeslist, null);
				holder.action = (TextView) convertView
						.findViewById(R.id.alarm_tex_action);
				holder.status = (CheckBox) convertView
						.findViewById(R.id.checkBox_alarm);
				holder.time = (TextView) convertView
						.findViewById(R.id.alarm_tex_top);
				holder.weekday = (TextView) convertView
						.findViewById(R.id.alarm_tex_center);
				holder.name = (TextView) convertView
						.findViewById(R.id.alarm_tex_bottom);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Row status is always 0 or 1, so in practice the box is checked exactly for status 1.
			if (((Integer) mData.get(position).get("status")).intValue() != 2
					&& ((Integer) mData.get(position).get("status")).intValue() != 0)
				holder.status.setChecked(true);
			else
				holder.status.setChecked(false);
			holder.action.setText((String) mData.get(position).get("action"));
			holder.time.setText((String) mData.get(position).get("time"));
			holder.weekday
					.setText((String) mData.get(position).get("weekday"));
			String mylocalnum = (String) mData.get(position).get("roomnumb");
			int myroomnumb = Integer.parseInt(mylocalnum);

			// Zone timers, with room numbers 0 to 199, also show their zone and zone timer number
			// after the id; other timers show only the id.
			if ((myroomnumb <= -1) || (myroomnumb >= 200)) {
				holder.name.setText((String) mData.get(position).get("id"));
			} else {
				holder.name.setText((String) mData.get(position).get("id")
						+ "  " + "区域:"
						+ (String) mData.get(position).get("roomnumb") + "  "
						+ "定时:"
						+ (String) mData.get(position).get("roomalarmnum"));
			}

			final int index=position;
			final CheckBox check = holder.status;
			// The listener is set again on every bind, replacing the one left from the row's
			// earlier position. Ticking stores status 3, unticking stores status 2, and both mark
			// the timer changed; nothing is sent over Bluetooth here.
			holder.status.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String _id = (String) mData.get(index).get("id");
					int i = Integer.parseInt(_id);
					MyAlarm myAlarm = alarm_db.getValue(i);
					if (check.isChecked())
						myAlarm.status = 3;
					else
						myAlarm.status = 2;
					myAlarm.changed = 1;
					alarm_db.update(i, myAlarm);
					mData = getData();
					Message message = new Message();
					message.what = 1;
					mHandler.sendMessage(message);
				}
			});

			return convertView;
		}
	}

	/**
	 * Holds one row's child views so getView can refill a recycled row directly.
	 */
	public final class ViewHolder {
		public TextView time;
		public TextView weekday;
		public TextView name;
		public TextView action;
		public CheckBox status;

	}
}
