/*
 * The start: launches the launcher activity MainTab under Robolectric (the app's host here) as a
 * phone does, with Bluetooth on and the box stand-in paired, so the start-up device list returns
 * the box and the link comes up. It prints what the screen shows and saves a screenshot to
 * target/start.png. Run it with: mvn -q test -Dtest=Start
 */
package com.wt.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wt.HomeSecurity.MainTab;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		AlarmBox box = AlarmBox.pair();
		MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
		Activity home = main.getLocalActivityManager().getActivity("tab1");
		// the phone runs the device list that the app asked for and hands its choice back
		IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
		ActivityController<?> list = Robolectric.buildActivity(
				Class.forName(asked.intent.getComponent().getClassName()).asSubclass(Activity.class),
				asked.intent).setup();
		shadowOf(home).receiveResult(asked.intent, shadowOf(list.get()).getResultCode(),
				shadowOf(list.get()).getResultIntent());
		list.pause().stop().destroy();
		for (int i = 0; i < 300 && box.received().stream().noneMatch(p -> (p[0] & 0xFF) == 0xC0); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();

		View screen = main.getWindow().getDecorView();
		print(screen);
		Bitmap shot = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png");
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
