/*
 * Stand-in for the phone's telephony service behind the hidden ITelephony: ring() brings a call in
 * on a screen's TelephonyManager, and endCall() ends it. install() makes TelephonyManager's hidden
 * getITelephony() hand it to the app.
 */
package com.wt.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

public class StandInPhone implements ITelephony {
	private TelephonyManager ringing;
	public int callsEnded;

	public static StandInPhone install(Context context) {
		StandInPhone phone = new StandInPhone();
		TelephonyManager.setupITelephonyForTest(phone);
		return phone;
	}

	/** A call from this number rings on the screen's phone line. */
	public TelephonyManager ring(Context screen, String number) {
		ringing = (TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(ringing).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
		return ringing;
	}

	@Override
	public boolean endCall() {
		if (ringing == null || ringing.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
			return false;
		}
		callsEnded++;
		shadowOf(ringing).setCallState(TelephonyManager.CALL_STATE_IDLE);
		return true;
	}
}
