/*
 * Picks a contact through the contacts list started for a result and hands that result back by
 * hand, then adds numbers until the screen refuses one with a toast. Tapping a row must leave that
 * number as the only entry of getHostValue(). OK must close the screen and send one 0xAE frame per
 * stored number.
 */
package com.wt.HomeSecurity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.wt.database.PhonenumdbHelper;
import com.wt.host.AlarmBox;
import com.wt.host.ContactsStandIn;
import com.wt.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(HostRunner.class)
public class DailSettingTest {
	@Test
	public void numbersArePickedAddedMarkedAndSentToTheBox() throws Exception {
		ContactsStandIn contacts = ContactsStandIn.install();
		contacts.add("张三", "13800000001");
		contacts.add("李四", "13800000002");
		AlarmBox box = AlarmBox.pair();
		HomeSecurity home = Link.start(box);
		shadowOf(home).clickMenuItem(R.id.dail);
		DailSetting dail = Robolectric.buildActivity(DailSetting.class,
				shadowOf(home).getNextStartedActivity()).setup().get();

		dail.findViewById(R.id.dail_add1).performClick();
		IntentForResult browse = shadowOf(dail).getNextStartedActivityForResult();
		contactslist picker = Robolectric.buildActivity(contactslist.class, browse.intent).setup().get();
		assertEquals(2, picker.getListView().getCount());
		// A null view is enough here, because onListItemClick reads the number from the cursor
		// rather than from the row.
		picker.getListView().performItemClick(null, 1, 0);
		Intent picked = shadowOf(picker).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		shadowOf(dail).receiveResult(browse.intent, Activity.RESULT_OK, picked);
		EditText field = dail.findViewById(R.id.dail_edit1);
		assertEquals("13800000002", field.getText().toString());

		dail.findViewById(R.id.dail_add2).performClick();
		// The first press added the picked number and the loop tries five more, …3 to …7, so …7 is
		// the sixth and is refused at the limit of five.
		for (int i = 3; i <= 7; i++) {
			field.setText("1380000000" + i);
			dail.findViewById(R.id.dail_add2).performClick();
		}
		assertTrue(ShadowToast.showedToast("最多添加5组号码！！"));
		ListView numbers = dail.findViewById(R.id.dail_ListView);
		assertEquals(5, numbers.getCount());

		numbers.performItemClick(null, 4, 0); // the list is newest first: row 4 is the first added
		assertArrayEquals(new String[] { "13800000002" }, new PhonenumdbHelper(dail).getHostValue());

		// Counting from before the press ignores 0xAE frames sent earlier in the test.
		int before = Link.count(box, 0xAE);
		dail.findViewById(R.id.dail_ok).performClick();
		assertTrue(dail.isFinishing());
		Link.until(() -> Link.count(box, 0xAE) == before + 5);
	}
}
