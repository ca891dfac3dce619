/*
 * Each test pairs the box, drives the real link through Link, and then reads the app's side:
 * static fields, the device table, toasts, dialogs or the next activity started for a result. The
 * lost-link and failed-link tests require the device list to come back with type 1, which makes
 * the list wait for a choice instead of taking the first paired device.
 */
package com.wt.HomeSecurity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.wt.database.dbHelper;
import com.wt.host.AlarmBox;
import com.wt.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(HostRunner.class)
public class LinkTest {
	@Test
	public void aDeviceStatusReportFromTheBoxLandsInTheDeviceTable() throws Exception {
		AlarmBox box = AlarmBox.pair();
		HomeSecurity home = Link.start(box);
		assertEquals(0x334455, HomeSecurity.locgroupcode);
		assertTrue(ShadowToast.showedToast("连接到设备： " + AlarmBox.NAME));

		// The asserts below require device 5 to appear under the box's group code with code
		// 0x123456, status 1 and level 3.
		box.send(0xB7, 5, 0x12, 0x34, 0x56, 0x40 + 3, 0);
		dbHelper devices = new dbHelper(home, new Handler());
		Link.until(() -> devices.getValue(HomeSecurity.locgroupcode, 5) != null);
		ZsSwitch device = devices.getValue(HomeSecurity.locgroupcode, 5);
		assertEquals(0x123456, device.code);
		assertEquals(1, device.status);
		assertEquals(3, device.level);
	}

	@Test
	public void theSwitchReadAckAsksForTheTimers() throws Exception {
		AlarmBox box = AlarmBox.pair();
		Link.start(box);
		box.send(0xB4, 0xA7);
		Link.until(() -> Link.got(box, 0xA4));
	}

	@Test
	public void aFrameWithABadSumIsAnsweredWith0xAB() throws Exception {
		AlarmBox box = AlarmBox.pair();
		Link.start(box);
		byte[] bad = AlarmBox.frame(0xB7, 5, 0, 0, 1, 0, 0);
		// Raising the second-to-last byte keeps the frame's length, and the test name ties that
		// byte to the sum; the app must answer with a frame starting 0xAB.
		bad[bad.length - 2]++;
		box.sendRaw(bad);
		Link.until(() -> Link.got(box, 0xAB));
	}

	@Test
	public void aFailedLinkBringsTheDeviceListBackForAScan() throws Exception {
		AlarmBox box = AlarmBox.pair();
		box.refuseConnect();
		HomeSecurity home = Link.launch();
		// At launch the list is requested with type 0, so the paired box is taken without a
		// choice; after the refused connect, the next request must carry type 1.
		assertEquals(0, shadowOf(home).peekNextStartedActivityForResult().intent.getIntExtra("type", -1));
		Link.deviceList(home);
		Link.until(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
		IntentForResult again = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(1, again.intent.getIntExtra("type", -1));
		assertEquals(DeviceListActivity.class.getName(), again.intent.getComponent().getClassName());
	}

	@Test
	public void theDeviceListScansForOtherDevicesAndReturnsTheChosenAddress() throws Exception {
		AlarmBox.pair();
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class,
				new Intent().putExtra("type", 1)).setup().get();
		ListView paired = list.findViewById(R.id.paired_devices);
		assertEquals(AlarmBox.NAME + "\n" + AlarmBox.ADDRESS, paired.getAdapter().getItem(0));
		list.findViewById(R.id.button_scan).performClick();
		// The found device is unpaired, so the receiver adds it to the second list; finishing the
		// scan then leaves exactly that one row and no none_found row.
		BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:AA:BB:CC");
		list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
		list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		Link.until(() -> true);
		ListView found = list.findViewById(R.id.new_devices);
		assertEquals(1, found.getAdapter().getCount());
		View row = found.getAdapter().getView(0, null, found);
		// The row view is passed because the click listener reads its text and takes the last 17
		// characters as the address.
		found.performItemClick(row, 0, 0);
		assertEquals("00:11:22:AA:BB:CC",
				shadowOf(list).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
	}

	@Test
	public void aLostLinkBringsTheDeviceListBack() throws Exception {
		AlarmBox box = AlarmBox.pair();
		HomeSecurity home = Link.start(box);
		box.hangUp();
		Link.until(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
		assertEquals(1, shadowOf(home).getNextStartedActivityForResult().intent.getIntExtra("type", -1));
	}

	@Test
	public void firstPairingSetsThePinAndAsksForANewPassword() throws Exception {
		AlarmBox box = AlarmBox.pair();
		HomeSecurity home = Link.start(box);
		// The pairing broadcast must lead the app to set the PIN 1999 on the box's device and then
		// show the change-password prompt; OK on that prompt must start SetPassword for a result.
		home.sendBroadcast(new Intent("android.bluetooth.device.action.PAIRING_REQUEST"));
		Link.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertArrayEquals("1999".getBytes(), shadowOf(box.device).getPin());
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("为了您的系统安全，请及时修改蓝牙密码！", shadowOf(prompt).getTitle());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Link.until(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
		IntentForResult setPassword = shadowOf(home).getNextStartedActivityForResult();
		assertTrue(setPassword.intent.getComponent().getClassName().endsWith("SetPassword"));
	}
}
