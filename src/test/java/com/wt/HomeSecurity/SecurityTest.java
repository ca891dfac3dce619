/*
 * Covers arming, disarming and alarms on HomeSecurity. Arming starts mp playing at once and sends
 * no 0xAD during the first 5 s. The armed packet 0xAD 2 arrives within Link.within's limit, after
 * which locisSecurity is true and the status icon is lock50. Disarming sends 0xAD 1 and shows
 * unlock50. Without a link, arming only shows the not_connected toast. An 0xB9 alarm shows the
 * dismiss dialog, starts the sound and calls the stored numbers one after another. Dismissing
 * sends 0xAD 3, and with isVoice 0 the calls are still placed.
 */
package com.wt.HomeSecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

import com.wt.database.PhonenumdbHelper;
import com.wt.database.SharedPreferencesHelper;
import com.wt.host.AlarmBox;
import com.wt.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(HostRunner.class)
public class SecurityTest {
	@Test
	public void armingWaitsOutTheExitDelayAndDisarmingDisarms() throws Exception {
		AlarmBox box = AlarmBox.pair();
		HomeSecurity home = Link.start(box);
		home.findViewById(R.id.main_allon).performClick();
		// The sound is already playing right after the click, before any packet has gone to the
		// box.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(home.mp).getState());
		Link.idleFor(5000);
		assertEquals(0, Link.count(box, 0xAD)); // still in the exit delay

		Link.within(40, () -> Link.got(box, 0xAD, 2));
		assertTrue(home.locisSecurity);
		assertEquals(R.drawable.lock50, statusIcon(home));

		home.findViewById(R.id.main_alloff).performClick();
		Link.until(() -> Link.got(box, 0xAD, 1));
		assertEquals(R.drawable.unlock50, statusIcon(home));
	}

	@Test
	public void withoutALinkArmingOnlySaysSo() throws Exception {
		// A box is paired but Link never starts, so home has no connection when the button is
		// pressed.
		AlarmBox.pair();
		HomeSecurity home = Link.launch();
		home.findViewById(R.id.main_allon).performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.not_connected),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anAlarmSoundsTheSirenShowsTheDialogAndDialsTheNumbersInTurn() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PhonenumdbHelper phones = new PhonenumdbHelper(app);
		phones.insert("13800000001");
		phones.insert("13800000002");
		SharedPreferencesHelper settings = new SharedPreferencesHelper(app, "contacts");
		// Both flags are on here; the last test sets only isVoice to 0 and still expects both
		// calls.
		settings.putValueInt("isDail", 1);
		settings.putValueInt("isVoice", 1);
		AlarmBox box = AlarmBox.pair();
		HomeSecurity home = Link.start(box);

		box.send(0xB9, 2, 0, 0, 1); // device 0, level 2
		// The wait is for any alert dialog; its message then shows it is the alarm one.
		Link.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("解除报警？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(home.mp).getState());
		Intent call = shadowOf(home).getNextStartedActivity();
		// Each call is an ACTION_CALL intent with a tel: URI, starting with the first inserted
		// number.
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel:13800000001", call.getDataString());

		TelephonyManager tm = (TelephonyManager) home.getSystemService(Context.TELEPHONY_SERVICE);
		// Off-hook then idle marks the first call as ended, which must make the app start the call
		// to the second number.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals("tel:13800000002", shadowOf(home).getNextStartedActivity().getDataString());

		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Dismissing the alarm sends 0xAD 3, distinct from the 1 sent by the disarm button.
		Link.until(() -> Link.got(box, 0xAD, 3));
	}

	@Test
	public void withTheAlarmDialogOffTheNumbersAreStillDialledInTurn() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PhonenumdbHelper phones = new PhonenumdbHelper(app);
		phones.insert("13800000001");
		phones.insert("13800000002");
		new SharedPreferencesHelper(app, "contacts").putValueInt("isVoice", 0);
		AlarmBox box = AlarmBox.pair();
		HomeSecurity home = Link.start(box);

		box.send(0xB9, 2, 0, 0, 1);
		// Peek does not consume the start, and the action check skips other activity starts that
		// may be queued ahead of the call.
		Link.until(() -> {
			Intent next = shadowOf(home).peekNextStartedActivity();
			return next != null && "android.intent.action.CALL".equals(next.getAction());
		});
		assertEquals("tel:13800000001", shadowOf(home).getNextStartedActivity().getDataString());
		TelephonyManager tm = (TelephonyManager) home.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals("tel:13800000002", shadowOf(home).getNextStartedActivity().getDataString());
	}

	private static int statusIcon(HomeSecurity home) {
		View status = home.findViewById(R.id.imagestatus);
		// getCreatedFromResId gives the resource the background was loaded from, for comparing
		// with the R.drawable ids.
		return shadowOf(status.getBackground()).getCreatedFromResId();
	}
}
