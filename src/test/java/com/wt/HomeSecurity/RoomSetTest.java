/*
 * Drives RoomSet, the switch-list screen, in a fresh process with a paired box. In the first test,
 * switch 3 arrives as an 0xB7 record plus a reload. A call from a number not marked host keeps
 * ringing and sends no 0xAD. The arm and disarm buttons send 0xAD 2 and 0xAD 1, and the switch's
 * view button opens three timer tabs, where a 10-minute countdown is stored and sent as 0xA3. In
 * the second test, a 0xB8 number report dials nothing, an 0xB9 alarm dials numbers in turn, and a
 * 0xB5 learning packet updates code and level but keeps a type set by hand.
 */
package com.wt.HomeSecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TimePicker;

import com.wt.database.PhonenumdbHelper;
import com.wt.database.SharedPreferencesHelper;
import com.wt.database.TimeDBHelper;
import com.wt.database.dbHelper;
import com.wt.host.AlarmBox;
import com.wt.host.HostApp;
import com.wt.host.HostRunner;
import com.wt.timer.AlarmTab;
import com.wt.timer.Countdown;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class RoomSetTest {
	@Test
	public void armsAndStartsACountdownForASwitchFromItsTimerTabs() throws Exception {
		AlarmBox box = AlarmBox.pair();
		Link.freshProcess();
		RoomSet main = Robolectric.buildActivity(RoomSet.class).setup().get();
		Link.deviceList(main);
		Link.until(() -> Link.got(box, 0xA4));
		box.send(0xB7, 3, 0x55, 0x55, 0, 2, 0);
		box.send(0xB4, 0xA7); // switch data read: the list reloads
		ListView switches = main.findViewById(R.id.main_switchs);
		// The count is awaited rather than asserted, because the list fills only after the reload
		// packet is handled.
		Link.until(() -> switches.getAdapter().getCount() == 1);

		// No number is marked host yet: a call rings on and arms nothing.
		TelephonyManager line = HostApp.phone.ring(main, "13900000000");
		// After 300 ms, no ended call, a still-ringing line and no 0xAD packet together show the
		// call was left alone.
		Link.idleFor(300);
		assertEquals(0, HostApp.phone.callsEnded);
		assertEquals(TelephonyManager.CALL_STATE_RINGING, line.getCallState());
		assertEquals(0, Link.count(box, 0xAD));

		main.findViewById(R.id.main_allon).performClick();
		Link.until(() -> Link.got(box, 0xAD, 2));
		Link.idleFor(1000);
		main.findViewById(R.id.main_alloff).performClick();
		Link.until(() -> Link.got(box, 0xAD, 1));

		Link.idleFor(1000);
		// The view button on row 0 starts AlarmTab for result; building it from that intent
		// carries the switch's extras, so the countdown belongs to device 3.
		switches.getAdapter().getView(0, null, switches).findViewById(R.id.view_btn).performClick();
		AlarmTab timers = Robolectric.buildActivity(AlarmTab.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		assertEquals(3, timers.getTabWidget().getTabCount());
		timers.getTabHost().setCurrentTabByTag("tab2");
		Countdown countdown = (Countdown) timers.getLocalActivityManager().getActivity("tab2");
		((TimePicker) countdown.findViewById(R.id.timePicker_countdown)).setCurrentMinute(10);
		countdown.findViewById(R.id.start_countdown).performClick();
		// The countdown is stored for device 3 as soon as start is clicked, before the box is
		// checked.
		assertNotNull(new TimeDBHelper(countdown).getCountDownInDevice(3, 1));
		Link.until(() -> Link.got(box, 0xA3));
		// In the first 0xA3 packet, byte 2 must be 3, the switch number from the 0xB7 record.
		assertEquals(3, box.received().stream().filter(p -> (p[0] & 0xFF) == 0xA3).findFirst().get()[2]);
	}

	@Test
	public void aNumberReportRaisesNoAlarmAnAlarmDialsTheNumbersInTurnAndLearningKeepsTheType()
			throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PhonenumdbHelper phones = new PhonenumdbHelper(app);
		phones.insert("13800000001");
		phones.insert("13800000002");
		new SharedPreferencesHelper(app, "contacts").putValueInt("isDail", 0); // no alarm dialog
		TelephonyManager.setupITelephonyForTest(null);
		AlarmBox box = AlarmBox.pair();
		Link.freshProcess();
		RoomSet main = Robolectric.buildActivity(RoomSet.class).setup().get();
		Link.deviceList(main);
		Link.until(() -> Link.got(box, 0xA4));
		// Activities started during setup are cleared, so any start seen next comes from the
		// packets below.
		shadowOf(main).clearNextStartedActivities();

		// The number report carries index byte 1 and then eleven digit characters.
		box.send(0xB8, 1, '1', '3', '9', '0', '0', '0', '0', '0', '0', '0', '2');
		Link.idleFor(300);
		// Nothing was started, so the report only stores the number and does not dial it.
		assertNull(shadowOf(main).getNextStartedActivity());

		box.send(0xB9, 2);
		Link.until(() -> shadowOf(main).peekNextStartedActivity() != null);
		// The first call goes to the first inserted number.
		assertEquals("tel:13800000001", shadowOf(main).getNextStartedActivity().getDataString());
		TelephonyManager line = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
		// Off-hook then idle ends the first call, after which the next number is dialled:
		// 13900000002 from the 0xB8 report at index 1, not the inserted 13800000002.
		shadowOf(line).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(line).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals("tel:13900000002", shadowOf(main).getNextStartedActivity().getDataString());
		main.findViewById(R.id.main_alloff).performClick(); // no hidden phone interface to hang up
		Link.until(() -> Link.got(box, 0xAD, 1));

		dbHelper switches = new dbHelper(main, new Handler());
		box.send(0xB7, 3, 0x55, 0x55, 0, 0, 0);
		Link.until(() -> switches.getValue(HomeSecurity.locgroupcode, 3) != null);
		ZsSwitch sensor = switches.getValue(HomeSecurity.locgroupcode, 3);
		// The type is set to 2 by hand before learning, so the later check shows the learning
		// packet keeps it.
		sensor.type = 2;
		switches.update(HomeSecurity.locgroupcode, 3, sensor);
		box.send(0xB5, 3, 2, 1, 0x12, 0x34, 0x56);
		// Bytes 0x12, 0x34, 0x56 are expected to join high byte first into code 0x123456; level
		// then reads 1, matching the packet's next-to-type byte.
		Link.until(() -> switches.getValue(HomeSecurity.locgroupcode, 3).code == 0x123456);
		assertEquals(2, switches.getValue(HomeSecurity.locgroupcode, 3).type);
		assertEquals(1, switches.getValue(HomeSecurity.locgroupcode, 3).level);
	}
}
