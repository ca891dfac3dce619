/*
 * Gives two database helpers a handler on the main looper, writes once through each, then drains
 * the looper; each write must post exactly one message with what 18.
 */
package com.wt.HomeSecurity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.wt.database.WiredbHelper;
import com.wt.database.dbHelper;
import com.wt.host.HostRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class DatabaseTest {
	@Test
	public void writesToTheDeviceTablesTellTheScreenThatShowsThem() {
		Context app = RuntimeEnvironment.getApplication();
		List<Integer> told = new ArrayList<>();
		Handler screen = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				told.add(msg.what);
			}
		};
		ZsSwitch device = new ZsSwitch();
		device.groupnumb = 1;
		new dbHelper(app, screen).insert(device);
		new WiredbHelper(app, screen).delete(1, 0);
		// Posted messages are only delivered once the looper is idled here.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(18, 18), told);
	}
}
