/*
 * Exercises HomeSecurity's options menu with a paired box. In the learning dialog, item 2 sends
 * 0xA9, 0, 5; after confirming, a fresh launch must show that item checked, so the choice outlives
 * the first activity. The password item starts an activity for result, and a "password" extra of
 * 2468 fed back must reach the box as 0xA8 followed by those digits. openLearning opens the study
 * dialog and hands back whatever alert dialog was shown last.
 */
package com.wt.HomeSecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.wt.host.AlarmBox;
import com.wt.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(HostRunner.class)
public class MenuTest {
	@Test
	public void aLearnedItemStaysCheckedWhenTheAppStartsAgain() throws Exception {
		AlarmBox box = AlarmBox.pair();
		HomeSecurity home = Link.start(box);
		AlertDialog learning = openLearning(home);
		// The item starts unchecked, so a checked item after relaunch can only come from this
		// learning step.
		assertFalse(learning.getListView().isItemChecked(2));
		shadowOf(learning).clickOnItem(2); // 警灯开学习
		Link.until(() -> Link.got(box, 0xA9, 0, 5));
		learning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Link.until(() -> true);

		// Link.launch gives a new HomeSecurity instance; the check runs on its own dialog, not the
		// first one's.
		HomeSecurity again = Link.launch();
		assertTrue(openLearning(again).getListView().isItemChecked(2));
	}

	@Test
	public void theBluetoothPasswordGoesToTheBox() throws Exception {
		AlarmBox box = AlarmBox.pair();
		HomeSecurity home = Link.start(box);
		shadowOf(home).clickMenuItem(R.id.set_password);
		IntentForResult ask = shadowOf(home).getNextStartedActivityForResult();
		shadowOf(home).receiveResult(ask.intent, Activity.RESULT_OK,
				new Intent().putExtra("password", "2468"));
		// The digits travel as the characters '2', '4', '6', '8', not as the numbers 2, 4, 6, 8.
		Link.until(() -> Link.got(box, 0xA8, '2', '4', '6', '8'));

		shadowOf(home).clickMenuItem(R.id.menu_help);
		assertEquals("帮助", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	private static AlertDialog openLearning(HomeSecurity home) {
		shadowOf(home).clickMenuItem(R.id.study);
		Link.until(() -> true);
		// This relies on the study item having just opened a dialog; otherwise an older dialog
		// would be returned.
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
