package com.wt.HomeSecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TimePicker;

import com.wt.database.TimeDBHelper;
import com.wt.host.AlarmBox;
import com.wt.host.HostApp;
import com.wt.host.HostRunner;
import com.wt.timer.AlarmTab;
import com.wt.timer.Countdown;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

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
		Link.until(() -> switches.getAdapter().getCount() == 1);

		// No number is marked host yet: a call rings on and arms nothing.
		TelephonyManager line = HostApp.phone.ring(main, "13900000000");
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
		switches.getAdapter().getView(0, null, switches).findViewById(R.id.view_btn).performClick();
		AlarmTab timers = Robolectric.buildActivity(AlarmTab.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		assertEquals(3, timers.getTabWidget().getTabCount());
		timers.getTabHost().setCurrentTabByTag("tab2");
		Countdown countdown = (Countdown) timers.getLocalActivityManager().getActivity("tab2");
		((TimePicker) countdown.findViewById(R.id.timePicker_countdown)).setCurrentMinute(10);
		countdown.findViewById(R.id.start_countdown).performClick();
		assertNotNull(new TimeDBHelper(countdown).getCountDownInDevice(3, 1));
		Link.until(() -> Link.got(box, 0xA3));
		assertEquals(3, box.received().stream().filter(p -> (p[0] & 0xFF) == 0xA3).findFirst().get()[2]);
	}
}
