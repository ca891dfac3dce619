/*
 * Opens the rename screen with a stored sound path, opens the sound picker and presses OK without
 * tapping a row, then saves; the result must still carry the path it started with. The single
 * looper drain lets the picker's click be handled before the save.
 */
package com.wt.HomeSecurity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.wt.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(HostRunner.class)
public class ChangeNameTest {
	@Test
	public void okInTheSoundPickerWithNoRowTappedKeepsTheStoredSound() {
		Intent start = new Intent().putExtra("name", "门磁1").putExtra("id", 1)
				.putExtra("ringmusic", "/music/door.mp3").putExtra("musicid", "0");
		changeName screen = Robolectric.buildActivity(changeName.class, start).setup().get();
		screen.findViewById(R.id.ringname).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Link.until(() -> true);
		screen.findViewById(R.id.change_name).performClick();
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals("/music/door.mp3", result.getStringExtra("ringmusic"));
	}
}
