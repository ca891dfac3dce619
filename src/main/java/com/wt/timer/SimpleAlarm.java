/*
 * Screen for creating one timer for the device named by the deviceid extra. A 24-hour TimePicker
 * feeds lochour and locminute, and a radio button chooses on or off. OK stores a new enabled timer
 * and returns RESULT_OK with the launching intent; Cancel returns RESULT_CANCELED and stores
 * nothing.
 */
package com.wt.timer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.wt.HomeSecurity.HomeSecurity;
import com.wt.HomeSecurity.MyAlarm;
import com.wt.HomeSecurity.R;
import com.wt.database.TimeDBHelper;
import com.wt.database.dbHelper;

public class SimpleAlarm extends Activity {
	private TimeDBHelper alarm_db;
	private dbHelper db;
	private TimePicker timePicker;
	private long lochour = 0;
	private long locminute = 0;

	Intent mIntent;
	int deviceid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_alarm);

		alarm_db = new TimeDBHelper(this);
		db = new dbHelper(this,new Handler());
		mIntent = getIntent();
		Bundle extras = mIntent.getExtras();
		deviceid = extras.getInt("deviceid");
		final RadioButton smp_on = (RadioButton) findViewById(R.id.smp_radio0);
		final TextView mytextView = (TextView) findViewById(R.id.smp_textView1);
		String temp;
		// Deviceid 0 is shown as the main control device with id 0 instead of being looked up.
		if (deviceid != 0)
			temp = "定时设置    设备:"
					+ db.getValue(HomeSecurity.locgroupcode, deviceid).name
					+ "    ID:"
					+ db.getValue(HomeSecurity.locgroupcode, deviceid).id;
		else
			temp = "定时设置     设备:主控设备    ID:0";
		mytextView.setText(temp);
		Button btn_ok = (Button) findViewById(R.id.simplealarmok);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyAlarm myAlarm = new MyAlarm();
				myAlarm.deviceid = deviceid;
				// Packs the hour into the second byte and the minute into the low byte; for
				// example, 14:30 gives 14*256+30 = 3614.
				myAlarm.time = (int) (lochour * 256 + locminute);
				if (smp_on.isChecked())
					myAlarm.action = 1;
				else
					myAlarm.action = 0;
				// Status 3 marks the timer enabled. If addnew returns 100 or more, the table is
				// full and the screen stays open with a toast.
				myAlarm.status = 3;
				if (alarm_db.addnew(myAlarm) >= 100) {
					Toast.makeText(SimpleAlarm.this, "定时设置失败，存储器已满！！", Toast.LENGTH_SHORT).show();
					return;
				}
				setResult(RESULT_OK, mIntent);
				finish();
			}
		});
		Button btn_cancel = (Button) findViewById(R.id.simplealarmcancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED, mIntent);
				finish();
			}
		});

		timePicker = (TimePicker) findViewById(R.id.timePicker1);
		timePicker.setIs24HourView(true);
		// Seeded from the picker's current time, so OK works even if the user never moves the
		// picker; the listener then tracks each change.
		lochour = timePicker.getCurrentHour();
		locminute = timePicker.getCurrentMinute();
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute) {
				lochour = hourOfDay;
				locminute = minute;
			}
		});// onTimeChanged ends.
	}
}
