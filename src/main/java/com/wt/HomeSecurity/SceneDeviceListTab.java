/*
 * Hosts a scene's device selection as two tabs, the first showing SceneDeviceList for wireless
 * devices and the second SceneWireDeviceList for wired ones, and passes each the same scene id and
 * name.
 */
package com.wt.HomeSecurity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

public class SceneDeviceListTab extends TabActivity {
	static TabHost tabHost;
	Intent mIntent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		tabHost =getTabHost();
		TabWidget tabwidget = getTabWidget();
		mIntent = getIntent();
		
		Bundle bundle = mIntent.getExtras();
		final String room = bundle.getString("roomname");
        final int id = bundle.getInt("roomnumb");
        
        // Each tab gets its own Intent and bundle with the id under "roomnumb" and the name under
        // "roomname", the keys the child screens read.
        Intent w_intent = new Intent(this,SceneDeviceList.class);
   	 Bundle w_bundle= new Bundle();
   	 w_bundle.putInt("roomnumb", id);
   	 w_bundle.putString("roomname", room);
   	 w_intent.putExtras(w_bundle);
   	 
   	Intent y_intent = new Intent(this,SceneWireDeviceList.class);
     	 Bundle y_bundle= new Bundle();
     	 y_bundle.putInt("roomnumb", id);
     	 y_bundle.putString("roomname", room);
     	 y_intent.putExtras(y_bundle);
   	 
		tabHost.addTab(tabHost
				.newTabSpec("tab1")
				.setIndicator("无线探头")
				.setContent(w_intent));

		tabHost.addTab(tabHost
				.newTabSpec("tab2")
				.setIndicator("有线探头")
				.setContent(y_intent));
		
		// Runs after both tabs are added so each indicator exists; every tab title is then set to
		// size 22.
		for (int i = 0; i < tabwidget.getChildCount(); i++) {
			TextView tv = (TextView) tabwidget.getChildAt(i).findViewById(
					android.R.id.title);
			tv.setTextSize(22); // 设置字号
		}
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
									
			}
		});
		
		
		
	}
}
