/*
 * Shows the set_alarm_time layout and nothing else; no values are read or returned.
 */
package com.wt.timer;

import android.app.Activity;
import android.os.Bundle;

import com.wt.HomeSecurity.R;

public class setHourMin extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_alarm_time);
	}

}
