/*
 * Builds both tabs once at creation and keeps the host in a public static field; each tab runs its
 * activity inside this one, reachable by the tags tab1 and tab2.
 */
package com.wt.HomeSecurity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * Launcher: tab 0 is the zone grid (HomeSecurity), tab 1 the device lists (MyDevListTab).
 */
public class MainTab extends TabActivity {
	public static TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("防区")
				.setContent(new Intent(this, HomeSecurity.class)));
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator("探头")
				.setContent(new Intent(this, MyDevListTab.class)));
	}
}
