/*
 * SetPassword must reject mismatched and wrong-length entries with a toast and stay open, and
 * finish only on a matching four-digit pair. The pair 1234/1235 has the right length, so only the
 * mismatch rule can reject it. The pair 123/123 matches, so only the length rule can. Only the
 * third pair finishes the screen, with RESULT_OK and the typed text as the "password" extra.
 */
package com.wt.HomeSecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.wt.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(HostRunner.class)
public class SetPasswordTest {
	@Test
	public void handsBackAFourDigitPasswordOnlyWhenBothEntriesMatch() {
		SetPassword screen = Robolectric.buildActivity(SetPassword.class).setup().get();
		EditText first = screen.findViewById(R.id.newpassword);
		EditText second = screen.findViewById(R.id.newpassword1);

		first.setText("1234");
		second.setText("1235");
		screen.findViewById(R.id.change_password).performClick();
		assertEquals("两次输入密码不相同", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		first.setText("123");
		second.setText("123");
		screen.findViewById(R.id.change_password).performClick();
		assertEquals("输入密码位数不对", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		first.setText("1234");
		second.setText("1234");
		screen.findViewById(R.id.change_password).performClick();
		// The screen finishes only on this third click; both earlier clicks left isFinishing
		// false.
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The password comes back as a string extra, the same form MenuTest feeds into
		// HomeSecurity.
		assertEquals("1234", shadowOf(screen).getResultIntent().getStringExtra("password"));
	}
}
