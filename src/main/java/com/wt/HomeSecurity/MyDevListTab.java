/*
 * Builds a two-tab screen whose tabs host the wireless sensor list (MyDevList) and the wired
 * sensor list (MyWireDevList) as child activities. It then shrinks each tab header's title text
 * and height.
 */
package com.wt.HomeSecurity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

public class MyDevListTab extends TabActivity {  
	Intent mIntent;
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
      
          
        final TabHost tabHost = getTabHost();  
        TabWidget tabWidget = getTabWidget();
        
        // The incoming extras are read, but nothing from them is used to build the tabs.
        mIntent = getIntent();
        mIntent.getExtras();
          
        Intent intent1 = new Intent(this, MyDevList.class);
        Intent intent2 = new Intent(this, MyWireDevList.class);

        //这里使用的是setContent  
        tabHost.addTab(  
        tabHost.newTabSpec("tab1")  
                .setIndicator("无线探头")// 标题  
                .setContent(intent1));  
          
        tabHost.addTab(  
            tabHost.newTabSpec("tab2")  
                    .setIndicator("有线探头")// 标题  
                    .setContent(intent2)); 
        // This runs after both addTab calls, so the widget holds one child per tab. Each header's
        // title is set to 15sp and its height to 30 pixels.
        for (int i=0;i<tabWidget.getChildCount();i++)
        {
        	TextView tv = (TextView)tabWidget.getChildAt(i).findViewById(android.R.id.title);
        	tv.setTextSize(15);    
        	tabWidget.getChildAt(i).getLayoutParams().height =30;
        }
    }
}
