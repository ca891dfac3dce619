/*
 * Runs the timer screens. In the first test, SetTime for device 0 adds a timer, which sends 0xA3.
 * AlarmSetting then edits it: row 0 opens a time picker, row 1 toggles the action, and row 2 opens
 * setWeekDay. Results are handed back by hand from setWeekDay to AlarmSetting to SetTime, and the
 * saved row, the list text and an 0xAF packet must all show 7:30 and weekdays 0x22. In the second
 * test, a countdown due in the current minute ends as soon as its screen opens, is deleted and
 * sent, and the screen's refresh thread stops once the screen is destroyed.
 */
package com.wt.HomeSecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.wt.database.TimeDBHelper;
import com.wt.timer.AlarmSetting;
import com.wt.timer.Countdown;
import com.wt.timer.SetTime;
import com.wt.timer.setWeekDay;
import com.wt.host.AlarmBox;
import com.wt.host.HostRunner;

import java.util.Calendar;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(HostRunner.class)
public class TimerTest {
	@Test
	public void aDeviceTimerEditedWithWeekdaysIsSavedShownAndSent() throws Exception {
		AlarmBox box = AlarmBox.pair();
		Link.start(box);
		Intent forDevice0 = new Intent().putExtra("deviceid", 0).putExtra("devicetype", 0);
		SetTime timers = Robolectric.buildActivity(SetTime.class, forDevice0).setup().get();
		shadowOf(timers).clickMenuItem(android.view.Menu.FIRST); // 增加定时
		Link.until(() -> Link.got(box, 0xA3));
		ListView list = timers.findViewById(R.id.times);
		assertEquals(1, list.getAdapter().getCount());

		list.performItemClick(null, 0, 0);
		IntentForResult edit = shadowOf(timers).getNextStartedActivityForResult();
		AlarmSetting setting = Robolectric.buildActivity(AlarmSetting.class, edit.intent).setup().get();
		ListView rows = setting.findViewById(R.id.weeks);
		rows.performItemClick(null, 0, 0);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The TimePickerDialog is set to 7:30 and confirmed with its positive button.
		time.updateTime(7, 30);
		time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		rows.performItemClick(null, 1, 0); // 关 -> 开
		rows.performItemClick(null, 2, 0);
		IntentForResult week = shadowOf(setting).getNextStartedActivityForResult();
		assertEquals(setWeekDay.class.getName(), week.intent.getComponent().getClassName());
		setWeekDay days = Robolectric.buildActivity(setWeekDay.class, week.intent).setup().get();
		ListView dayList = days.findViewById(R.id.weeks);
		dayList.setItemChecked(1, true);
		dayList.setItemChecked(5, true);
		days.findViewById(R.id.weekok).performClick();
		// Rows 1 and 5 set bits 1 and 5: 0x02 + 0x20 = 0x22.
		assertEquals(0x22, shadowOf(days).getResultIntent().getIntExtra("weekday", 0));
		// Each result goes to the activity that started the child, innermost first; the edit
		// reaches SetTime only through these two handoffs.
		shadowOf(setting).receiveResult(week.intent, Activity.RESULT_OK, shadowOf(days).getResultIntent());
		setting.findViewById(R.id.weekok).performClick();
		assertEquals(1, shadowOf(setting).getResultIntent().getIntExtra("mode", -1)); // edited, not deleted
		shadowOf(timers).receiveResult(edit.intent, shadowOf(setting).getResultCode(),
				shadowOf(setting).getResultIntent());
		Link.until(() -> true);

		int id = edit.intent.getIntExtra("id", -1);
		MyAlarm saved = new TimeDBHelper(timers).getValue(id);
		// The time packs the hour into the high byte: 7 * 256 + 30 = 1822.
		assertEquals(7 * 256 + 30, saved.time);
		assertEquals(1, saved.action);
		assertEquals(0x22, saved.weekday);
		TextView weekdays = list.getAdapter().getView(0, null, list).findViewById(R.id.alarm_tex_center);
		// Mask 0x22 is shown as two day names, one for bit 1 and one for bit 5, each followed by a
		// space.
		assertEquals("周一 周五 ", weekdays.getText().toString());
		// In the 0xAF packet, byte 1 is the timer id, byte 6 the weekday mask, and bytes 7 and 8
		// the hour and minute.
		Link.until(() -> box.received().stream().anyMatch(p -> (p[0] & 0xFF) == 0xAF && p[1] == id
				&& p[6] == 0x22 && p[7] == 7 && p[8] == 30));
	}

	@Test
	public void aCountdownOpenedInItsLastMinuteEndsAndItsRefreshStopsWithTheScreen() throws Exception {
		AlarmBox box = AlarmBox.pair();
		Link.start(box);
		Calendar now = Calendar.getInstance();
		MyAlarm lastMinute = new MyAlarm();
		lastMinute.countdown = 1;
		lastMinute.status = 3;
		// Same packing as saved.time with the current clock, for example 14:05 gives 14 * 256 + 5
		// = 3589, so the countdown is due this minute.
		lastMinute.time = now.get(Calendar.HOUR_OF_DAY) * 256 + now.get(Calendar.MINUTE);
		TimeDBHelper timers = new TimeDBHelper(RuntimeEnvironment.getApplication());
		timers.addnew(lastMinute);

		// Threads are recorded first so the refresh thread the screen starts can be told apart
		// from older ones.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<Countdown> screen = Robolectric.buildActivity(Countdown.class,
				new Intent().putExtra("deviceid", 0)).setup();
		TextView shown = screen.get().findViewById(R.id.textView_countdown);
		assertEquals("倒计时结束", shown.getText().toString());
		// The countdown row is already gone right after setup, before any wait.
		assertNull(timers.getCountDownInDevice(0, 1));
		// This is the same id, 0, 1 form of 0xAF that ZoneTest expects when a timer is deleted.
		Link.until(() -> Link.got(box, 0xAF, lastMinute.id, 0, 1));

		Thread refresh = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t instanceof Countdown.TimeThread && !before.contains(t)).findFirst().get();
		screen.pause().stop().destroy();
		// After full teardown, the join waits up to 2000 ms; a thread still alive then means the
		// refresh loop outlives its screen.
		refresh.join(2000);
		assertFalse(refresh.isAlive());
	}
}
