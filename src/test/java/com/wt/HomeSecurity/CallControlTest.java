/*
 * Both tests store one number, call ChangeHost(0) on it, pair the box, start the app and then ring
 * the phone. A call from another number must keep ringing. A call from the stored number must be
 * ended, answered by a text to that number, and followed by exactly one box frame starting 0xAD.
 * The second test removes the phone's hidden interface, checks that the app then holds none, and
 * still expects the 0xAD, 2 frame.
 */
package com.wt.HomeSecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.wt.database.PhonenumdbHelper;
import com.wt.host.AlarmBox;
import com.wt.host.HostApp;
import com.wt.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class CallControlTest {
	@Test
	public void aCallFromAHostIsHungUpAndArmsWhileOtherCallsRingOn() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PhonenumdbHelper phones = new PhonenumdbHelper(app);
		phones.insert("13800000000");
		phones.ChangeHost(0);
		AlarmBox box = AlarmBox.pair();
		HomeSecurity home = Link.start(box);

		TelephonyManager tm = HostApp.phone.ring(home, "13900000000");
		// until(() -> true) drains the main looper once, so the app reacts to the first ring
		// before the checks.
		Link.until(() -> true);
		assertEquals(0, HostApp.phone.callsEnded);
		assertEquals(TelephonyManager.CALL_STATE_RINGING, tm.getCallState());

		HostApp.phone.ring(home, "13800000000");
		Link.until(() -> Link.got(box, 0xAD, 2));
		assertEquals(1, HostApp.phone.callsEnded);
		assertEquals(TelephonyManager.CALL_STATE_IDLE, tm.getCallState());
		assertEquals("13800000000", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("已布防", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		assertTrue(Link.count(box, 0xAD) == 1);
	}

	@Test
	public void withoutThePhonesHiddenInterfaceACallFromAHostStillArms() throws Exception {
		PhonenumdbHelper phones = new PhonenumdbHelper(RuntimeEnvironment.getApplication());
		phones.insert("13800000000");
		phones.ChangeHost(0);
		TelephonyManager.setupITelephonyForTest(null);
		AlarmBox box = AlarmBox.pair();
		HomeSecurity home = Link.start(box);
		assertNull(home.iTelephony);
		HostApp.phone.ring(home, "13800000000");
		Link.until(() -> Link.got(box, 0xAD, 2));
	}
}
