/*
 * The app's link threads post to the main looper, so tests poll: until() and within() idle the
 * looper and recheck a condition every 10 ms of real time. launch() clears the static state and
 * builds the launcher. deviceList() runs the list the caller asked for and routes its result back,
 * and start() chains the two and waits for the first 0xC0 frame. got() and count() match frames by
 * their leading payload bytes.
 */
package com.wt.HomeSecurity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.wt.host.AlarmBox;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Test helper: runs the main looper until a condition holds, while the box answers. */
final class Link {
	static void until(BooleanSupplier done) {
		within(15, done);
	}

	/** Runs the main looper until a condition holds, for at most this many seconds of real time. */
	static void within(int seconds, BooleanSupplier done) {
		// The deadline uses wall-clock time because the link threads do not follow the looper's
		// clock. The looper is idled before each check, so a condition that is already true
		// returns after one pass.
		long end = System.currentTimeMillis() + seconds * 1000L;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
		fail("condition not reached");
	}

	/** Runs the main looper for this much real time, as the app's timer threads count it. */
	static void idleFor(int millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// A last idle after the deadline delivers whatever was posted during the final sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The sandbox keeps the app's static fields from one test to the next; a phone starts each
	 * process with them fresh.
	 */
	static void freshProcess() {
		// stop() ends the old service's threads before the field is cleared, so they do not keep
		// running into the next test.
		if (HomeSecurity.mChatService != null) {
			HomeSecurity.mChatService.stop();
			HomeSecurity.mChatService = null;
		}
		try {
			// RoomSet keeps its own private static mChatService, which only reflection can reset;
			// if the field is missing, the test fails at once.
			java.lang.reflect.Field roomSetLink = RoomSet.class.getDeclaredField("mChatService");
			roomSetLink.setAccessible(true);
			roomSetLink.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		HomeSecurity.devliston = 0;
		HomeSecurity.locgroupcode = 0;
		HomeSecurity.addr = "";
		HomeSecurity.loc_wire_numb_count = 0;
	}

	/**
	 * Runs the device list that the caller started last, as the phone would, and hands its result
	 * back to the caller; the list is returned, still open when no device was chosen.
	 */
	static ActivityController<DeviceListActivity> deviceList(Activity caller) {
		IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		ActivityController<DeviceListActivity> list = Robolectric
				.buildActivity(DeviceListActivity.class, started.intent).setup();
		// With type 0 and a paired box, the list finishes inside onCreate, so its result is
		// delivered and the list is torn down. Otherwise it stays open for the test to drive.
		if (list.get().isFinishing()) {
			shadowOf(caller).receiveResult(started.intent, shadowOf(list.get()).getResultCode(),
					shadowOf(list.get()).getResultIntent());
			list.pause().stop().destroy();
		}
		return list;
	}

	/** The launcher that launch() started last. */
	static MainTab main;

	/** Starts the launcher as a phone does; returns its zone grid tab. */
	static HomeSecurity launch() {
		freshProcess();
		main = Robolectric.buildActivity(MainTab.class).setup().get();
		return (HomeSecurity) main.getLocalActivityManager().getActivity("tab1");
	}

	/** Starts the launcher with the box paired and waits until the box has the link's reads. */
	static HomeSecurity start(AlarmBox box) {
		HomeSecurity home = launch();
		deviceList(home);
		until(() -> got(box, 0xC0));
		return home;
	}

	/** The box reports this many wired devices; the app makes their slots. */
	static void wiredDevices(AlarmBox box, int count) throws java.io.IOException {
		box.send(0xBB, count);
		until(() -> HomeSecurity.loc_wire_numb_count == count);
	}

	static String zoneName(android.widget.GridView grid, int zone) {
		return ((android.widget.TextView) grid.getAdapter().getView(zone, null, grid)
				.findViewById(R.id.ItemText)).getText().toString();
	}

	/** True once the box has received a frame whose payload starts with these bytes. */
	static boolean got(AlarmBox box, int... start) {
		return count(box, start) > 0;
	}

	static int count(AlarmBox box, int... start) {
		int n = 0;
		// A frame matches when each given value equals the byte at the same index read as
		// unsigned: 0xAD, 2 matches AD 02 07 but not AD 03 or a lone AD.
		next: for (byte[] p : box.received()) {
			if (p.length < start.length) {
				continue;
			}
			for (int i = 0; i < start.length; i++) {
				if ((p[i] & 0xFF) != start[i]) {
					continue next;
				}
			}
			n++;
		}
		return n;
	}
}
