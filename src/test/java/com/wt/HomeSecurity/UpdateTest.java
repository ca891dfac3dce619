/*
 * Checks the update path against an UpdateServer that serves a version number and APK bytes.
 * askForUpdate opens About and presses its negative button. With version 2 on the server, an
 * update dialog appears; accepting it downloads the file and starts ACTION_VIEW with the
 * package-archive type on a file whose bytes equal those served. With version 1, no new dialog
 * appears and the About dialog stays latest. server.stop runs in finally so a failed assertion
 * does not leave the server running.
 */
package com.wt.HomeSecurity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.wt.host.HostRunner;
import com.wt.host.UpdateServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(HostRunner.class)
public class UpdateTest {
	@Test
	public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
		// The payload is arbitrary text; it is only compared byte for byte with the downloaded
		// file.
		byte[] apk = "new version of the app".getBytes();
		UpdateServer server = new UpdateServer(2, apk);
		try {
			HomeSecurity home = Link.launch();
			AlertDialog offer = askForUpdate(home);
			assertEquals("软件版本更新", shadowOf(offer).getTitle());
			offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The newest start comes first; the Bluetooth request made at launch is older.
			Link.until(() -> {
				Intent next = shadowOf(home).peekNextStartedActivity();
				return next != null && Intent.ACTION_VIEW.equals(next.getAction());
			});
			Intent install = shadowOf(home).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The file at the intent's path must already hold the complete download when the
			// installer intent is started.
			assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		} finally {
			server.stop();
		}
	}

	@Test
	public void theSameVersionOffersNothing() throws Exception {
		UpdateServer server = new UpdateServer(1, new byte[0]);
		try {
			HomeSecurity home = Link.launch();
			// The latest dialog is still About with version v1.0 in its title, so no update offer
			// followed.
			assertEquals("关于 SmartHome v1.0", shadowOf(askForUpdate(home)).getTitle());
		} finally {
			server.stop();
		}
	}

	/** About -> 升级; returns the dialog shown last after it. */
	private static AlertDialog askForUpdate(HomeSecurity home) {
		shadowOf(home).clickMenuItem(R.id.menu_about);
		// The negative button of About starts the check; the result is read afterwards as the
		// latest dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Link.until(() -> true);
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
