/*
 * Manages zones on the home grid through choose(), which long-presses a zone and picks an item
 * from its menu. Test one assigns wired row 1 and wireless row 0 to zone 0, then arms the zone. It
 * opens the zone's device grid and the zone timer, and checks that a zone with no devices refuses
 * a timer. Test two adds a fifth zone, renames zone 1 through ChangeRoomName and deletes it. Test
 * three deletes a wireless device that is in a zone and has a timer: the zone entry, the timer and
 * the list row all go.
 */
package com.wt.HomeSecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.wt.database.SceneDBHelper;
import com.wt.database.TimeDBHelper;
import com.wt.host.AlarmBox;
import com.wt.host.HostRunner;
import com.wt.timer.SetRoomTime;
import com.wt.timer.SetTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(HostRunner.class)
public class ZoneTest {
	@Test
	public void zoneSetupPutsWirelessAndWiredDevicesInTheZoneAndATapArmsThem() throws Exception {
		AlarmBox box = AlarmBox.pair();
		HomeSecurity home = Link.start(box);
		Link.wiredDevices(box, 2);
		GridView grid = home.findViewById(R.id.gridview);

		choose(grid, 0, 0); // 防区设置
		IntentForResult setup = shadowOf(home).getNextStartedActivityForResult();
		SceneDeviceListTab tabs = Robolectric.buildActivity(SceneDeviceListTab.class, setup.intent)
				.setup().get();
		tabs.getTabHost().setCurrentTab(1);
		SceneWireDeviceList wired = (SceneWireDeviceList) tabs.getLocalActivityManager().getActivity("tab2");
		ListView wiredRows = wired.findViewById(R.id.scene_list_listview);
		wiredRows.performItemClick(null, 0, 0);
		wired.findViewById(R.id.scene_list_cancel).performClick(); // drops the tap on device 0
		wiredRows.performItemClick(null, 1, 0);
		wired.findViewById(R.id.scene_list_ok).performClick();
		// Only wired row 1 was kept, and the zone packet carries 101 for it.
		Link.until(() -> Link.got(box, 0xC2, 0, 0, 101));
		// After OK the tab host is back on tab 0 without the test switching it.
		assertEquals(0, tabs.getTabHost().getCurrentTab());
		SceneDeviceList wireless = (SceneDeviceList) tabs.getLocalActivityManager().getActivity("tab1");
		((ListView) wireless.findViewById(R.id.scene_list_listview)).performItemClick(null, 0, 0);
		wireless.findViewById(R.id.scene_list_ok).performClick();
		// The packet now lists wireless device 0 as well as 101, followed by 0xFF.
		Link.until(() -> Link.got(box, 0xC2, 0, 0, 0, 101, 0xFF));

		grid.performItemClick(null, 0, 0);
		Link.until(() -> Link.got(box, 0xC2, 0, 0x40, 0, 101));
		assertTrue(Link.got(box, 0xA6, 0));
		// Arming the zone toggles its wired row 1 as 0xAA, 1, 0x81, where a plain toggle in
		// MainTabTest sent 0xAA, 1, 1.
		assertTrue(Link.got(box, 0xAA, 1, 0x80 + 1));

		choose(grid, 0, 4); // 进入防区
		InRoomSet room = Robolectric.buildActivity(InRoomSet.class,
				shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
		GridView devices = room.findViewById(R.id.room_gridview);
		assertEquals(2, devices.getAdapter().getCount());
		// Arming already sent one 0xA6, 0, so the count is taken first and exactly one more is
		// awaited.
		int switched = Link.count(box, 0xA6, 0);
		devices.performItemClick(null, 0, 0);
		Link.until(() -> Link.count(box, 0xA6, 0) == switched + 1);

		choose(grid, 0, 2); // 定时
		assertEquals(SetRoomTime.class.getName(),
				shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
		choose(grid, 1, 2);
		// Zone 1 has no devices assigned, so the timer item only shows a toast.
		assertEquals("该防区内没有探头，不能定时", ShadowToast.getTextOfLatestToast());
		// Peek returning null confirms no activity was started for zone 1.
		assertEquals(null, shadowOf(home).peekNextStartedActivityForResult());
	}

	@Test
	public void zonesAreAddedRenamedAndDeleted() throws Exception {
		AlarmBox box = AlarmBox.pair();
		HomeSecurity home = Link.start(box);
		GridView grid = home.findViewById(R.id.gridview);

		shadowOf(home).clickMenuItem(R.id.newswitch);
		// The new-zone item raises the grid from four zones to five.
		Link.until(() -> grid.getAdapter().getCount() == 5);

		choose(grid, 1, 1); // 改名
		IntentForResult rename = shadowOf(home).getNextStartedActivityForResult();
		ChangeRoomName name = Robolectric.buildActivity(ChangeRoomName.class, rename.intent).setup().get();
		((EditText) name.findViewById(R.id.newname)).setText("书房");
		name.findViewById(R.id.change_name).performClick();
		Intent renamed = shadowOf(name).getResultIntent();
		shadowOf(home).receiveResult(rename.intent, shadowOf(name).getResultCode(), renamed);
		// The new name comes back in the result intent and must appear at grid position 1.
		Link.until(() -> "书房".equals(Link.zoneName(grid, 1)));

		int before = Link.count(box, 0xC2);
		choose(grid, 1, 3); // 删除
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Link.until(() -> grid.getAdapter().getCount() == 4);
		// Exactly one more 0xC2 is awaited, so the delete sends a single zone packet.
		Link.until(() -> Link.count(box, 0xC2) == before + 1);
		// The delete packet is recognised by bit 0x80 of byte 2.
		assertTrue(box.received().stream().anyMatch(p -> (p[0] & 0xFF) == 0xC2 && (p[2] & 0x80) != 0));
	}

	@Test
	public void deletingAWirelessDeviceTakesItOutOfItsZoneAndDeletesItsTimers() throws Exception {
		AlarmBox box = AlarmBox.pair();
		HomeSecurity home = Link.start(box);
		SceneDBHelper zones = new SceneDBHelper(home);
		TimeDBHelper alarms = new TimeDBHelper(home);
		choose(home.findViewById(R.id.gridview), 0, 0); // 防区设置
		SceneDeviceListTab setup = Robolectric.buildActivity(SceneDeviceListTab.class,
				shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
		SceneDeviceList inZone = (SceneDeviceList) setup.getLocalActivityManager().getActivity("tab1");
		((ListView) inZone.findViewById(R.id.scene_list_listview)).performItemClick(null, 0, 0);
		inZone.findViewById(R.id.scene_list_ok).performClick();
		// Zone 0's deviceid becomes "0", the wireless device chosen in the setup list.
		Link.until(() -> "0".equals(zones.getValue(HomeSecurity.locgroupcode, 0).deviceid));

		MainTab.tabHost.setCurrentTab(1);
		MyDevList wireless = (MyDevList) ((MyDevListTab) Link.main.getLocalActivityManager()
				.getActivity("tab2")).getLocalActivityManager().getActivity("tab1");
		ListView list = wireless.findViewById(R.id.main_switchs);
		list.getAdapter().getView(0, null, list).findViewById(R.id.view_btn).performClick(); // 设置
		SetTime timers = Robolectric.buildActivity(SetTime.class,
				shadowOf(wireless).getNextStartedActivityForResult().intent).setup().get();
		shadowOf(timers).clickMenuItem(android.view.Menu.FIRST); // 增加定时
		Link.until(() -> Link.got(box, 0xA3));
		// The only timer stored so far; its id is expected in the delete packet.
		int timer = alarms.getAll().get(0).id;

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// Long press opens a dialog whose negative button is delete; a second dialog's positive
		// button confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 删除
		Link.until(() -> true);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 确定
		// Deleting the device sends 0xAF for its timer with 0, 1 and removes the timer row.
		Link.until(() -> Link.got(box, 0xAF, timer, 0, 1));
		assertEquals(null, alarms.getValue(timer));
		// The device is also taken out of zone 0's device list.
		assertEquals("", zones.getValue(HomeSecurity.locgroupcode, 0).deviceid);
		assertEquals(0, list.getAdapter().getCount());
	}

	/** Long press on a zone, then the menu item. */
	private static void choose(GridView grid, int zone, int item) {
		// The long-click listener is called directly with the zone as position and no view.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, zone, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Link.until(() -> true);
	}
}
