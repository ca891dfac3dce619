/*
 * Lets the user arm a one-shot countdown for the device named by the "deviceid" extra, store it as
 * a timed alarm, send it over Bluetooth and watch the time left. onCreate looks up any stored
 * countdown for the device and shows either the picker and start button or the remaining-time
 * view. While a countdown is shown, a TimeThread posts message 1 to mHandler every ten seconds,
 * and mHandler runs updataShow on the UI thread. updataShow works out the time left from the
 * stored target and deletes the countdown once it reaches zero. The shared bthreadcyc flag,
 * cleared before each interrupt, is what ends the thread.
 */
package com.wt.timer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.wt.Buletooth.ProcessBluetoothData;
import com.wt.HomeSecurity.HomeSecurity;
import com.wt.HomeSecurity.MyAlarm;
import com.wt.HomeSecurity.R;
import com.wt.database.TimeDBHelper;
import com.wt.database.dbHelper;

import java.util.Calendar;

/**
 * 倒计时设置类
 */
public class Countdown extends Activity {
	private TextView textView = null;
	private Button btn_start = null;
	private TimePicker timePicker;
	private Button btn_set;
	private Intent mIntent;
	private int deviceid;
	private MyAlarm alarm;
	private TimeDBHelper alarm_db;
	private dbHelper db;
	private TimeThread mytimethread;
	/**
	 * Countdown length last picked, in hours and minutes. Both stay 0 until the picker reports a
	 * change, so starting without touching the picker gives a 0:00 countdown.
	 */
	private long lochour = 0;
	private long locminute = 0;
	private RadioButton cntdwn_on;
	private RadioButton cntdwn_off;
	/**
	 * Loop condition read by TimeThread. Clearing it before an interrupt makes the thread leave
	 * its loop once its sleep is cut short.
	 */
	private boolean bthreadcyc = false;
	ProcessBluetoothData myBuletooth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.count_down);
		myBuletooth = new ProcessBluetoothData(new Handler(), this);
		timePicker = (TimePicker) findViewById(R.id.timePicker_countdown);
		textView = (TextView) findViewById(R.id.textView_countdown);
		btn_start = (Button) findViewById(R.id.start_countdown);
		btn_set = (Button) findViewById(R.id.set_countdown);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(0);
		timePicker.setCurrentMinute(0);
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.cntdwn_progressBar);
		alarm_db = new TimeDBHelper(this);
		db = new dbHelper(this, new Handler());
		mIntent = getIntent();
		// getExtras() is read without a null check, so the caller must supply the "deviceid"
		// extra.
		deviceid = mIntent.getExtras().getInt("deviceid");
		TextView mytextView = (TextView) findViewById(R.id.cntdwn_textView1);
		String text;
		// Device id 0 is labelled as the main controller; any other id takes its name and id from
		// dbHelper under the current group code.
		if (deviceid != 0) {
			text = "倒计时设置       设备:" + db.getValue(HomeSecurity.locgroupcode, deviceid).name + "  ID:" + db.getValue(HomeSecurity.locgroupcode, deviceid).id;
		} else {
			text = "倒计时设置     设备:主控设备    ID:0";
		}
		mytextView.setText(text);
		cntdwn_on = (RadioButton) findViewById(R.id.cntdwn_radio0);
		cntdwn_off = (RadioButton) findViewById(R.id.cntdwn_radio1);
		// A null result means no countdown is stored, so the set-up controls are shown. Otherwise
		// the remaining-time view is filled in at once, before the ticker starts.
		alarm = alarm_db.getCountDownInDevice(deviceid, 1);
		if (alarm == null) {
			btn_set.setVisibility(View.GONE);
			btn_start.setVisibility(View.VISIBLE);
			timePicker.setVisibility(View.VISIBLE);
			textView.setVisibility(View.GONE);
			cntdwn_on.setVisibility(View.VISIBLE);
			cntdwn_off.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		} else {
			btn_set.setVisibility(View.VISIBLE);
			btn_start.setVisibility(View.GONE);
			timePicker.setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);
			cntdwn_on.setVisibility(View.GONE);
			cntdwn_off.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			updataShow();
			mytimethread= new TimeThread();
			bthreadcyc = true;
			mytimethread.start();
		}

		// 当时间改变时
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				lochour = hourOfDay;
				locminute = minute;
			}
		});

		btn_start.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Calendar c = Calendar.getInstance();
				int mHour = c.get(Calendar.HOUR_OF_DAY);
				int mMinute = c.get(Calendar.MINUTE);
				alarm = new MyAlarm();
				alarm.deviceid = deviceid;
				// Target is the current clock time plus the picked length, carried into hours and
				// wrapped past midnight: 22:50 plus 1:20 gives 70 minutes, which becomes 10
				// minutes and hour 24, and that wraps to 00:10.
				int hour = (int) (lochour + mHour);
				int min = (int) (locminute + mMinute);
				if (min > 59) {
					min -= 60;
					hour++;
				}
				if (hour > 23) {
					hour -= 24;
				}
				// Packs hour into the high byte and minute into the low byte, so 13:05 becomes
				// 13*256+5 = 3333.
				alarm.time = hour * 256 + min;
				String actionText;
				if (cntdwn_on.isChecked()) {
					alarm.action = 1;
					actionText = "定时打开";
				} else {
					alarm.action = 0;
					actionText = "定时关闭";
				}
				alarm.status = 3;
				alarm.countdown = 1;
				// A return of 100 or more counts as a full store: nothing is sent and the view
				// stays on the set-up controls.
				if (alarm_db.addnew(alarm) >= 100) {
					Toast.makeText(Countdown.this, "定时设置失败，存储器已满！！", Toast.LENGTH_SHORT).show();
					return;
				}
				ProcessBluetoothData.SendAlarmData(alarm, db);
				alarm.changed = 0;
				alarm_db.update(alarm.id, alarm);
				btn_set.setVisibility(View.VISIBLE);
				btn_start.setVisibility(View.GONE);
				timePicker.setVisibility(View.GONE);
				textView.setVisibility(View.VISIBLE);
				cntdwn_on.setVisibility(View.GONE);
				cntdwn_off.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				// A 0:00 length shows the finished text at once and starts no ticker.
				if (lochour == 0 && locminute == 0) {
					textView.setText("倒计时结束");
				} else {
					String timedata = String.format("  剩余时间 %02d小时%02d分钟", lochour, locminute);
					timedata = actionText + timedata;
					textView.setText(timedata);
					mytimethread= new TimeThread();
					bthreadcyc = true;
					mytimethread.start();
				}
			}
		});

		btn_set.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancels the countdown: removes it from the database and from the device by id,
				// stops the ticker and brings the set-up controls back.
				alarm = alarm_db.getCountDownInDevice(deviceid, 1);
				if (alarm != null) {
					alarm_db.delete(alarm.id);
					myBuletooth.sendDeleAlarmItem(alarm.id);
				}
				if (mytimethread != null) {
					bthreadcyc = false;
					if(mytimethread.isInterrupted()==false){
						mytimethread.interrupt();
						mytimethread = null;
					}
				}
				btn_set.setVisibility(View.GONE);
				btn_start.setVisibility(View.VISIBLE);
				timePicker.setVisibility(View.VISIBLE);
				textView.setVisibility(View.GONE);
				cntdwn_on.setVisibility(View.VISIBLE);
				cntdwn_off.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Clearing the flag first lets the ticker exit instead of sleeping again after the
		// interrupt.
		bthreadcyc = false;
		if (mytimethread != null) {
			mytimethread.interrupt();
		}
		super.onDestroy();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				updataShow();
				break;
			default:
				break;
			}
		}
	};

	public class TimeThread extends Thread{
		@Override
		public void run() {
			do {
				try {
					// An interrupt here is caught and the loop condition is checked next, so the
					// thread ends only when bthreadcyc is false.
					Thread.sleep(10000); // 控制更新时间间隔
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} while (bthreadcyc);
		}
	}

	private void updataShow() {
		// Reloads the countdown on every refresh, so one that has been removed shows as finished
		// and stops the ticker.
		alarm = alarm_db.getCountDownInDevice(deviceid, 1);
		if (alarm == null) {
			textView.setText("倒计时结束");
			if (mytimethread != null) {
				bthreadcyc = false;
				if(mytimethread.isInterrupted()==false){
					mytimethread.interrupt();
					mytimethread = null;
				}
			}
		}else {
			final Calendar c = Calendar.getInstance();
			int mHour = c.get(Calendar.HOUR_OF_DAY);
			int mMinute = c.get(Calendar.MINUTE);
			// Time left is target minus now, with a borrow from the hour and a 24-hour wrap. For a
			// target of 00:10 at 23:55, min is -45, which becomes 15 with hour -24, and that wraps
			// to 0, giving 00 hours 15 minutes.
			int hour = alarm.time/256%256 - mHour;
			int min = alarm.time%256 - mMinute;
			if(min<0){
				hour--;
				min += 60;
			}
			if(hour<0){
				hour +=24;
			}
			// A reading of 0:00 means the target minute has come, also on the first refresh.
			if(hour==0 && min ==0){
				textView.setText("倒计时结束");
				// Reaching 0:00 deletes the countdown both locally and on the device, then stops
				// the ticker.
				if (alarm != null) {
					alarm_db.delete(alarm.id);
					myBuletooth.sendDeleAlarmItem(alarm.id);
				}
				if (mytimethread != null) {
					bthreadcyc = false;
					if(mytimethread.isInterrupted()==false){
						mytimethread.interrupt();
						mytimethread = null;
					}
				}
			}else{
				String actionText;
				if (alarm.action == 1) {
					actionText = "定时打开";
				} else {
					actionText = "定时关闭";
				}
				String timedata = String.format("  剩余时间 %02d小时%02d分钟", hour, min);
				timedata = actionText + timedata;
				textView.setText(timedata);
			}
		}
	}
}
