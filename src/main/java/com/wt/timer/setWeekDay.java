/*
 * The incoming mask sets the check marks on creation, OK rebuilds a mask from the checked rows,
 * and Cancel returns no intent.
 */
package com.wt.timer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.wt.HomeSecurity.R;

/**
 * Picks the weekdays of a timer: "weekday" holds bit 0 for Sunday up to bit 6 for Saturday, in
 * and out.
 */
public class setWeekDay extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_weekday);
		final ListView listview = (ListView) findViewById(R.id.weeks);
		listview.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, new String[] {
						"周日", "周一", "周二", "周三", "周四", "周五", "周六" }));
		listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		int weekday = getIntent().getIntExtra("weekday", 0);
		for (int i = 0; i < 7; i++) {
			// Row i maps to bit i, so 34 (bits 1 and 5) checks Monday and Friday. A missing extra
			// gives 0 and leaves every row unchecked.
			listview.setItemChecked(i, (weekday & (1 << i)) != 0);
		}
		Button btnok = (Button) findViewById(R.id.weekok);
		Button btncancel = (Button) findViewById(R.id.weekcancel);
		btnok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SparseBooleanArray checked = listview.getCheckedItemPositions();
				int bits = 0;
				for (int i = 0; i < 7; i++) {
					// get() answers false for rows never touched, so only checked rows set bits:
					// Sunday and Saturday give 1 | 64 = 65.
					if (checked.get(i)) {
						bits |= 1 << i;
					}
				}
				Intent intent = new Intent();
				intent.putExtra("weekday", bits);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		btncancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
}
