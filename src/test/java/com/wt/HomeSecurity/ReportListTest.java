/*
 * Two 0xB9 alarm packets from the box become two stored records, and the report list opened from
 * the set_password_security menu item shows them in arrival order. A device alarm row shows the
 * device name, and a power-cut row shows a system event name. The records are read through
 * RecodedbHelper so the test waits for both before opening the screen.
 */
package com.wt.HomeSecurity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.wt.database.RecodedbHelper;
import com.wt.host.AlarmBox;
import com.wt.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(HostRunner.class)
public class ReportListTest {
	@Test
	public void twoAlarmsFromTheBoxShowAsTwoRecords() throws Exception {
		AlarmBox box = AlarmBox.pair();
		HomeSecurity home = Link.start(box);
		box.send(0xB9, 1, 0, 0, 1); // wireless device 0 (大门门磁), level 1
		// Byte three is 2 here instead of 0, and row 1 is expected to carry a system event name
		// instead of a device name.
		box.send(0xB9, 1, 0, 2, 1); // power cut
		RecodedbHelper records = new RecodedbHelper(home);
		Link.until(() -> records.getAll().size() == 2);

		shadowOf(home).clickMenuItem(R.id.set_password_security);
		// Building the screen from the intent home asked to start gives it exactly the extras the
		// app passes.
		reportList screen = Robolectric.buildActivity(reportList.class,
				shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
		ListView list = screen.findViewById(R.id.reportlist);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("大门门磁", name(list, 0));
		assertEquals("系统停电", name(list, 1));
	}

	private static String name(ListView list, int row) {
		// Each row is built through the adapter without a recycled view, and its device-name text
		// is read.
		return ((TextView) list.getAdapter().getView(row, null, list)
				.findViewById(R.id.report_devicename)).getText().toString();
	}
}
