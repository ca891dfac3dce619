/*
 * Checks the main tab screen against a paired AlarmBox. After start, the box must already hold
 * three packets, the zone grid must show four zones, and tab 0 must be current. A swipe moves to
 * tab 1, Back in the wireless list returns to tab 0, and Back on the home screen asks before
 * quitting. The second test adds two wired devices and toggles one row in each list, waiting for
 * the packet each toggle produces. lists() selects tab 1 first, because the embedded activity
 * behind a tab exists only after that tab has been shown.
 */
package com.wt.HomeSecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;

import com.wt.host.AlarmBox;
import com.wt.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(HostRunner.class)
public class MainTabTest {
	@Test
	public void startsOnTheZoneGridSwipesToTheDeviceListsAndBackAndAsksBeforeQuitting()
			throws Exception {
		AlarmBox box = AlarmBox.pair();
		HomeSecurity home = Link.start(box);
		assertTrue(Link.got(box, 0xA5));
		assertTrue(Link.got(box, 0xAC));
		assertTrue(Link.got(box, 0xC3));
		GridView grid = home.findViewById(R.id.gridview);
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals(0, MainTab.tabHost.getCurrentTab());

		// The fling runs from x=300 to x=100 at velocity -1000, a right-to-left swipe of 200
		// pixels; the test expects it to move the main tab from 0 to 1.
		home.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0),
				MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 100, 0), -1000, 0);
		assertEquals(1, MainTab.tabHost.getCurrentTab());
		MyDevList wireless = (MyDevList) lists().getLocalActivityManager().getActivity("tab1");
		// Back goes to the wireless list activity, not to home, and is expected to bring the main
		// tab back to 0 instead of closing anything.
		wireless.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, MainTab.tabHost.getCurrentTab());

		// With tab 0 current, Back on home must raise a confirmation alert rather than finish at
		// once.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("确定退出程序？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void theDeviceListsToggleWirelessAndWiredDevices() throws Exception {
		AlarmBox box = AlarmBox.pair();
		HomeSecurity home = Link.start(box);
		Link.wiredDevices(box, 2);
		MainTab.tabHost.setCurrentTab(1);
		MyDevListTab tabs = lists();

		ListView wireless = tabs.getLocalActivityManager().getActivity("tab1").findViewById(R.id.main_switchs);
		assertEquals(1, wireless.getAdapter().getCount());
		wireless.getAdapter().getView(0, null, wireless).findViewById(R.id.toggle_Button).performClick();
		// Row 0's toggle should yield 0xA6, four zeros, then 0x40 + 2 = 0x42; the test waits for
		// the packet instead of asserting it at once.
		Link.until(() -> Link.got(box, 0xA6, 0, 0, 0, 0, 0x40 + 2));

		// Index 1 of the inner tab host carries the tag "tab2", the wired list; getActivity by tag
		// finds it only once it has been shown.
		tabs.getTabHost().setCurrentTab(1);
		ListView wired = tabs.getLocalActivityManager().getActivity("tab2").findViewById(R.id.main_switchs);
		assertEquals(2, wired.getAdapter().getCount());
		wired.getAdapter().getView(1, null, wired).findViewById(R.id.toggle_Button).performClick();
		// Clicking wired row 1 expects 0xAA, 1, 1, so the row index appears as the first data
		// byte.
		Link.until(() -> Link.got(box, 0xAA, 1, 1));
	}

	private static MyDevListTab lists() {
		MainTab.tabHost.setCurrentTab(1);
		return (MyDevListTab) Link.main.getLocalActivityManager().getActivity("tab2");
	}
}
