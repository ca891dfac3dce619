/*
 * Hosts three timer screens as tabs: quick timer, countdown and timer list. It reads the
 * "deviceid" extra once and passes the same value to each tab's activity through its own intent
 * bundle, so every tab works on the same device. After the tabs are added, the title of each
 * indicator is enlarged.
 */
package com.wt.timer;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

/*
Alarm Tab
 添加定时器标签
	可以实现添加，切换定时标签，
 */

public class AlarmTab extends TabActivity {
	Intent mIntent;
	int deviceid =0;
	
	  @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        TabHost tabHost = getTabHost();
	        TabWidget tabWidget = getTabWidget();
	        mIntent = getIntent();
	       
	        // Assumes the launching intent carries extras; a missing bundle would throw before any
	        // tab is added.
	        deviceid = mIntent.getExtras().getInt("deviceid");
	      //添加各个标签页     
	        //SimpleAlarm
	        Intent simpleIntent = new Intent(this,SimpleAlarm.class);
			Bundle simpleBundle = new Bundle();
			simpleBundle.putInt("deviceid", deviceid);
			simpleIntent.putExtras(simpleBundle);	
			
			// Countdown
			Intent countdownIntent = new Intent(this,Countdown.class);
			Bundle countdownBundle = new Bundle();
			countdownBundle.putInt("deviceid", deviceid);
		    countdownIntent.putExtras(countdownBundle);   
		    
		    //SetTime
		    Intent setTimeIntent= new Intent(this,SetTime.class);
			Bundle setTimeBundle = new Bundle();
			setTimeBundle.putInt("deviceid", deviceid);
		    setTimeIntent.putExtras(setTimeBundle);   
		   
	        //设置Activity到Tab中
	        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("快捷定时").setContent(simpleIntent));
	        tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator("倒计时").setContent(countdownIntent));
	        tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator("定时列表").setContent(setTimeIntent));
	        
	        //设置每个标签的文字大小
	        
	          for (int i = 0; i < tabWidget.getChildCount(); i++) {  
	              TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title); //android.R.id.title is the title view Android defines for tab indicators.
	              // Runs only after all addTab calls, since the loop walks the indicators that now
	              // exist; each title is set to size 22.
	              tv.setTextSize(22);
	    }

	  }  
}
