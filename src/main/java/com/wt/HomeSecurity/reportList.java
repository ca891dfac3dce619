/*
 * Loads every record once in onCreate and binds the keys id, time, devicename and level of each
 * map from getAll() to the four views of report_item; records added later appear only when the
 * screen is opened again.
 */
package com.wt.HomeSecurity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.wt.database.RecodedbHelper;

/**
 * Shows the alarm records kept in RecodedbHelper: time, device name and level of each.
 */
public class reportList extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_list);
		RecodedbHelper recode_db = new RecodedbHelper(this);
		ListView listview = (ListView) findViewById(R.id.reportlist);
		listview.setAdapter(new SimpleAdapter(this, recode_db.getAll(),
				R.layout.report_item, new String[] { "id", "time", "devicename",
						"level" }, new int[] { R.id.report_id, R.id.report_time,
						R.id.report_devicename, R.id.report_level }));
	}
}
