/*
 * Host stand-in for Robolectric: the application that a run starts. It tells Robolectric's media
 * player that every sound lasts 0.3 s, so MediaPlayer.create() plays the app's raw sounds, and
 * installs the phone stand-in that the app reaches through TelephonyManager's hidden getITelephony().
 */
package com.wt.host;

import android.app.Application;

import org.robolectric.shadows.ShadowMediaPlayer;

public class HostApp extends Application {
	public static StandInPhone phone;

	@Override
	public void onCreate() {
		super.onCreate();
		// Every sound reports 300 ms here, whatever its real length.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
		phone = StandInPhone.install(this);
	}
}
