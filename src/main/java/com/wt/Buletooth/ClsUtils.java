/*
 * Looks up a public setPin(byte[]) on the given class and calls it on the device with the string's
 * bytes in the platform charset; failures of the lookup or the call propagate to the caller.
 */
package com.wt.Buletooth;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Bluetooth pairing helpers reached through reflection.
 */
public class ClsUtils {
	/** 配对时自动输入PIN码 */
	public static boolean setPin(Class<?> btClass, BluetoothDevice btDevice,
			String str) throws Exception {
		Method setPin = btClass.getMethod("setPin", byte[].class);
		return (Boolean) setPin.invoke(btDevice, str.getBytes());
	}
}
