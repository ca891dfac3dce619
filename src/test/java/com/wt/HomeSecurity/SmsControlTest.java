/*
 * Tests SMS commands delivered through SmsInbox. 13800000000 is stored and made host. An arming
 * text from any other number changes nothing, while the same text from the host sends 0xAD 2,
 * replies with a confirmation, sets locisSecurity and marks the incoming message read. After zone
 * 0 is tapped, a status query from the host gets a reply that lists zone 0 as armed and leaves
 * zone 1 out, without another 0xAD. Finally, two SENT_SMS_ACTION broadcasts raise exactly two
 * toasts.
 */
package com.wt.HomeSecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;
import android.widget.GridView;

import com.wt.database.PhonenumdbHelper;
import com.wt.host.AlarmBox;
import com.wt.host.HostRunner;
import com.wt.host.SmsInbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(HostRunner.class)
public class SmsControlTest {
	@Test
	public void anSmsFromAHostArmsAndAnswersWhileOthersChangeNothing() throws Exception {
		SmsInbox inbox = SmsInbox.install();
		PhonenumdbHelper phones = new PhonenumdbHelper(RuntimeEnvironment.getApplication());
		phones.insert("13800000000");
		// ChangeHost(0) marks the first stored number as host; it is the only row here.
		phones.ChangeHost(0);
		AlarmBox box = AlarmBox.pair();
		HomeSecurity home = Link.start(box);

		inbox.receive("13900000000", "布防");
		Link.until(() -> true);
		// No 0xAD packet, so a text from a non-host number arms nothing.
		assertEquals(0, Link.count(box, 0xAD));

		inbox.receive("13800000000", "布防");
		Link.until(() -> Link.got(box, 0xAD, 2));
		SmsManager sms = SmsManager.getDefault();
		assertEquals("13800000000", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("已布防", shadowOf(sms).getLastSentTextMessageParams().getText());
		assertTrue(home.locisSecurity);
		// Exactly one read message from the host is expected: the arming text just handled.
		try (Cursor read = home.getContentResolver().query(Uri.parse("content://sms/inbox"),
				null, "address = '13800000000' and read = 1", null, null)) {
			assertEquals(1, read.getCount());
		}

		GridView grid = home.findViewById(R.id.gridview);
		grid.performItemClick(null, 0, 0);
		// Tapping zone 0 is expected to send 0xC2, 0, 0x40, which the status reply then reflects.
		Link.until(() -> Link.got(box, 0xC2, 0, 0x40));
		inbox.receive("13800000000", "查询");
		Link.until(() -> shadowOf(sms).getLastSentTextMessageParams().getText().startsWith("防盗器状态"));
		String status = shadowOf(sms).getLastSentTextMessageParams().getText();
		assertTrue(status.startsWith("防盗器状态： 布防"));
		assertTrue(status.contains("防区 " + Link.zoneName(grid, 0) + " 布防"));
		assertFalse(status.contains(Link.zoneName(grid, 1)));
		// Still one 0xAD, so the status query reports without arming again.
		assertEquals(1, Link.count(box, 0xAD));

		// Two answers were sent: each registered one receiver, which goes after the first report.
		int shown = ShadowToast.shownToastCount();
		for (int i = 0; i < 2; i++) {
			// The broadcast starts with RESULT_OK as its result code, and each registered receiver
			// is expected to add one toast.
			home.sendOrderedBroadcast(new Intent("SENT_SMS_ACTION"), null, null, null, Activity.RESULT_OK, null, null);
			Link.until(() -> true);
		}
		assertEquals(shown + 2, ShadowToast.shownToastCount());
	}
}
