/*
 * Stand-in for the phone's hidden platform interface com.android.internal.telephony.ITelephony,
 * which the SDK does not publish. It holds only the endCall() that the app calls; on a phone the
 * platform's own class is loaded in its place.
 */
package com.android.internal.telephony;

import android.os.RemoteException;

/**
 * Only endCall(); the platform interface declares many more.
 */
public interface ITelephony {
	boolean endCall() throws RemoteException;
}
