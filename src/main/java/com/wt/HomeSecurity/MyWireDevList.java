/*
 * Activity that lists the wired sensor zones of the local group, backed by WiredbHelper. On
 * creation it tops the group up to HomeSecurity.loc_wire_numb_count zones by inserting rows at the
 * lowest free ids, then loads the rows into mData and binds MyAdapter. Row taps open the rename or
 * timer screens, and their results are written to the database and sent to the board over
 * Bluetooth. Toggles send a 3-byte 0xAA frame. The actioning flag is cleared 800 ms later by
 * TimeThread via mHandler, so repeated taps are dropped until then. Refreshes go through
 * updataListview, which reloads mData and posts UPDATA_LIST so the adapter redraws from the
 * handler.
 */
package com.wt.HomeSecurity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.internal.telephony.ITelephony;
import com.wt.Buletooth.BluetoothChatService;
import com.wt.Buletooth.ProcessBluetoothData;
import com.wt.ReadSMS.SMSDBObserver;
import com.wt.ReadSMS.SMSSend;
import com.wt.database.PhonenumdbHelper;
import com.wt.database.SharedPreferencesHelper;
import com.wt.database.TimeDBHelper;
import com.wt.database.WiredbHelper;
import com.wt.timer.SetTime;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 有线探头列表
 */
public class MyWireDevList extends Activity {

	private static final String TAG = "HomeSecurity";

	private static final boolean D = true;
	
	/**
	 * Bluetooth helper built around mHandler. It pushes one zone's settings after a rename and the
	 * full alarm list after a timer edit.
	 */
	ProcessBluetoothData myBuletooth;
	
    
    // Message types
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    /**
     * Posted by updataListview. handleMessage then redraws the list from the current mData.
     */
    public static final int UPDATA_LIST = 6;
    /**
     * Posted by TimeThread 800 ms after a tap. handleMessage then clears actioning so the next tap
     * is accepted.
     */
    public static final int MESSAGE_TIMER = 7;
    public static final int MESSAGE_ALARMTIMER = 8;     
    public static final int MESSAGE_SETSECURITY = 9;
    
    // Key names
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";

    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * The result extras carry name, id, level and type, which onActivityResult writes back to that
     * zone.
     */
    private static final int REQUEST_CHANGE_NAME = 3;
    /**
     * Any result for this code, OK or cancelled, resends the complete alarm list to the board.
     */
    private static final int REQUEST_SET_TIME = 4;
    private static final int REQUEST_SET_PASSWORD = 5;
    
    //主开关常量定义
    private static final int MAIN_ON_CODE = 1;
    private static final int MAIN_OFF_CODE = 0;
	
	public static AudioManager am;
	
    private ListView listview ;
    /**
     * Rows from db.getAllInGroup. The adapter reads the keys id, img, isfound, title, info, level
     * and status. The id and img values are numeric strings passed to Integer.parseInt, so a
     * non-numeric value throws.
     */
    private List<Map<String, Object>> mData; 
    private MyAdapter adapter; 
    /**
     * Set true by a timer-button or toggle tap and cleared only by MESSAGE_TIMER. While it is
     * true, timer taps are ignored and toggle taps are reverted.
     */
    private boolean actioning = false;
      
    private TimeThread timethread;
    private WiredbHelper db;
    private TimeDBHelper alarm_db;
    private PhonenumdbHelper phone_db;
    SharedPreferencesHelper sp;

    private boolean alarming = false;
    private int numPhone = 0;
    
    MediaPlayer mp=null;
  
  private SMSDBObserver smsobserver;
  
  TelephonyManager tm;  
  ITelephony iTelephony;
  /**
   * Last arm or disarm code, 1 or 2. Only SetSecurity writes it, and only for those two codes.
   */
  int isSecuritying=0;
		
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
  
        // mHandler is a field initializer, so it is already built when onCreate runs and is never
        // null here.
        myBuletooth = new ProcessBluetoothData(mHandler,this);
                
        db = new WiredbHelper(this,mHandler);      
        alarm_db = new TimeDBHelper(this);
        phone_db = new PhonenumdbHelper(this);
        sp  = new SharedPreferencesHelper(this,"contacts");
        tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        try{
            // getITelephony is not public on TelephonyManager, so it is reached by reflection. If
            // any step throws, iTelephony stays null and SetSecurity skips ending calls.
            Method getITelephonyMethod = TelephonyManager.class.getDeclaredMethod("getITelephony");
            getITelephonyMethod.setAccessible(true);
            iTelephony = (ITelephony)getITelephonyMethod.invoke(tm);
        }catch(Exception e){
            e.printStackTrace();
        }
         
      //初始化多防区  
        int count =db.getAllCountInGroup(HomeSecurity.locgroupcode);
    	if (count< HomeSecurity.loc_wire_numb_count)	//如果有线探头数量不足，则补齐
    	{
    		// The loop adds the missing zones. For example, with a target of 8 and 5 stored, it
    		// inserts 3 rows.
    		for (int i=0;i< (HomeSecurity.loc_wire_numb_count-count);i++)
    		{
    			int id =0;
    			// The scan restarts from 0 on every pass, so each insert fills the lowest gap.
    			// With ids 0 and 2 stored, the first pass adds 1 and the next adds 3.
    			while(db.getValue(HomeSecurity.locgroupcode,id)!=null)
    			{
    				id++; //如果第一个无探头就设置一个地址，如果第一个有探头则设置第二个地址，以此类推
    			}

    			ZsSwitch mySwich = new ZsSwitch();
    	    	mySwich.groupnumb = HomeSecurity.locgroupcode;
    	    	mySwich.id = id;
    	    	mySwich.type = 0;
    	    	mySwich.isfound = 1;
    	    	mySwich.name = "有线防区"+id;
    	    	db.insert(mySwich);
    		}
    		
    	}
        
    	listview = (ListView) findViewById(R.id.main_switchs);
    	// mData must be loaded before the adapter is set, because getCount reads mData.size().
    	mData = getData();
    	adapter = new MyAdapter(this);
    	listview.setAdapter(adapter);
    	
    	Button allOnButton = (Button) findViewById(R.id.main_allon);
        Button allOffButton = (Button) findViewById(R.id.main_alloff);
        Button dailButton = (Button) findViewById(R.id.main_dail);
        
        
        IntentFilter mFilter = new IntentFilter();
    	mFilter.addAction("cn.abel.action.broadcast");
    	// Any broadcast with this action reloads the list through updataListview.
    	registerReceiver(new MyBroadcastReceiver(), mFilter);
  
    }
      
	/**
	 * code indexes msg, so it must be 0..3 whenever sendSms is true.
	 */
	public void SetSecurity(int code,boolean sendSms)
	{
		// Index 1 means disarmed, 2 armed, 3 alarm cleared. Index 0 is empty.
		String[] msg = {
				"",
				"已撤防",
				"已布防",
				"已解除报警",
		};	
		
		// Every code except 2 (arm) stops a running alarm: it clears alarming, releases the player
		// if present, and ends the current call when iTelephony was obtained.
		if (code!=2) 		//如果不是布防则停止报警
		{
			alarming = false;	
			if(mp != null)
				mp.release();
			try {
				if (iTelephony != null)
					iTelephony.endCall();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		// Codes 0 and 3 leave the stored security state and the zone rows unchanged. Only 1 and 2
		// are recorded and applied to every row through db.setAllOn.
		if (code==2 || code ==1)isSecuritying = code;
		
        if (code==2 || code ==1) db.setAllOn(code);
        
        // Texts msg[code] to every host number. Code 0 sends the empty entry.
        if (sendSms)
        {            	
        	SMSSend mySend = new SMSSend(this);
        	String[] hoststrings= phone_db.getHostValue();
        	for	(int i = 0;i<hoststrings.length;i++)
        	{
        		mySend.sendSMS(null, hoststrings[i], msg[code]);	
        	}
        }
        
        // Frame {0xAD, code}; arming, for example, sends {0xAD, 0x02}. It is sent whatever the
        // connection state, and the toast below only warns afterwards.
        byte[] data = new byte[2];
        data[0] = (byte) 0xAD;
        data[1] = (byte) code;
        ProcessBluetoothData.sendMessage(data, 2);
       
        if (HomeSecurity.mChatService.getState() != BluetoothChatService.STATE_CONNECTED)
		 {Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();}
	}
	
    /**
     * Back switches MainTab's tab host to its first tab and consumes the key instead of finishing
     * this activity. All other keys take the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {   
		boolean result = true;  
		switch (keyCode) {        	
			case KeyEvent.KEYCODE_BACK:      //返回键  
				MainTab.tabHost.setCurrentTab(0);
				break;  		        
			default:  
				result = super.onKeyDown(keyCode, event);  
				break;  
		}  
		return result;  
	}

    
    //处理从其他activity中返回的数据
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {   
    	   String name="";
    	   switch (requestCode)
    	   {    		  
	    	   case REQUEST_ENABLE_BT:
	           break;
	           
	           case REQUEST_SET_PASSWORD:    		   
	           break;
	           case REQUEST_CHANGE_NAME:
 
	        	   // Extras are read only on RESULT_OK. A cancelled rename leaves the zone
	        	   // untouched.
	        	   if (resultCode == Activity.RESULT_OK) 
	     	      {
	     	         name = data.getExtras().getString("name");
	     	         int _id = data.getExtras().getInt("id");
	     	         int level = data.getExtras().getInt("level");
	     	         int type = data.getExtras().getInt("type");
	     	         // The zone is re-read by id. If it no longer exists, the returned values are
	     	         // dropped.
	     	         ZsSwitch mySwitch = db.getValue(HomeSecurity.locgroupcode, _id);
	     	         
	     	         // For example, "ABCDEFG" is stored as "ABCDEF". A name of exactly 6
	     	         // characters goes through substring and comes out unchanged.
	     	         if (mySwitch !=null)
	     	         {
	     	        	//名字最长只能存储6个字，后面的舍去
	     	        	if (name.length()>=6)mySwitch.name = name.substring(0,6);
	     	        	else mySwitch.name = name;
	     	        	  	        	
	     	        	mySwitch.type = type;
	     	        	mySwitch.level = level;
	     	        	
	     	         	// Order: persist the row, push it to the board with mode 1, then reload
	     	         	// the list so it shows the stored values.
	     	         	db.update(HomeSecurity.locgroupcode,_id, mySwitch);
		     	        myBuletooth.SendSwitchData(mySwitch,1); 
	     	         	updataListview(); 
	     	         }
	     	      }
	           break;
	           case REQUEST_SET_TIME:	
	        	   myBuletooth.SendAlarmDataList();	//重新设置后一次性发完整数据给主板
	           break;
	           
    	   }
    	}
    
    
    /**
     * The empty ArrayList is discarded. The result is whatever db.getAllInGroup returns for the
     * local group.
     */
    private List<Map<String, Object>> getData() { 
		   List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();  
		   //从数据库获取开关列表数据
		   list = db.getAllInGroup(HomeSecurity.locgroupcode); 
		   return list; 
	  }    
    
    
    //打开定时设置
    public void SetTime(int myposition)
    {  	    	
    	// The row map stores the id as a string, so it is parsed. The position must be a valid
    	// index into mData.
    	String id = (String)mData.get(myposition).get("id"); 
    	int i = Integer.parseInt(id);
    	
    	Intent intent = new Intent(this,SetTime.class);  		    	  	
	    Bundle b = new Bundle();
	    b.putInt("deviceid",i);
	    b.putInt("devicetype",1);
	    intent.putExtras(b);
	    
	    startActivityForResult(intent,REQUEST_SET_TIME);	  	
    }  
    
    
    // 打开改名界面
	public void changeName(int id) {	
		
		// Precondition: the id must exist in the local group, because each getValue result is
		// dereferenced directly. The row is looked up three times, once per field.
		String name = db.getValue(HomeSecurity.locgroupcode, id).name;
	    int level = db.getValue(HomeSecurity.locgroupcode, id).level;
	    int type = db.getValue(HomeSecurity.locgroupcode, id).type;	    
		int mode  =1;
		
		Intent intent = new Intent(this, changeName.class);
		Bundle b = new Bundle();
		b.putString("name", name);
		b.putInt("id", id);	// 回传id
		
		b.putInt("level", level);
		b.putInt("type", type);
		b.putInt("mode", mode);
		intent.putExtras(b);
		startActivityForResult(intent, REQUEST_CHANGE_NAME);
	}

  //防区自定义列表adapter类
  public class MyAdapter extends BaseAdapter {  
        private LayoutInflater mInflater;  
        public MyAdapter(Context context){  
             this.mInflater = LayoutInflater.from(context);  
        }   
        @Override
        public int getCount()
        {  
             return mData.size();  
        }
  
        @Override
        public Object getItem(int arg0) {  
             return null;  
        }  
  
        @Override
        public long getItemId(int arg0) {  
             return 0;  
        }  
  
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {  
            ViewHolder holder = null;   
			// ViewHolder pattern: views are looked up once per inflated row and then reused
			// through the tag when convertView is recycled.
			if (convertView == null)
     	    {  
     	           holder=new ViewHolder();    
     	           convertView = mInflater.inflate(R.layout.mylistview, null);     
     	           holder.img = (ImageView)convertView.findViewById(R.id.img);
     	           holder.title = (TextView)convertView.findViewById(R.id.title);  
     	           holder.info = (TextView)convertView.findViewById(R.id.info);
     	           holder.viewBtn = (Button)convertView.findViewById(R.id.view_btn);         	             	            
     	           holder.toggleButton = (ToggleButton)convertView.findViewById(R.id.toggle_Button);
     	           convertView.setTag(holder);  	         
     	    }
    		else
    		{
    			 holder = (ViewHolder)convertView.getTag();
    		} 

			//在这里更换报警指示图标
            String typ = (String)mData.get(position).get("img");
			int type = Integer.parseInt(typ);            
          	if (type == 0)
          	{
          		int isfound =(Integer)mData.get(position).get("isfound");
            	if (isfound ==1) holder.img.setBackgroundResource(R.drawable.a1);
            	else holder.img.setBackgroundResource(R.drawable.a2);  
          	}
          	else if (type == 1)
          	{
          		int isfound =(Integer)mData.get(position).get("isfound");	          		
            	if (isfound ==1) holder.img.setBackgroundResource(R.drawable.k1);
            	else holder.img.setBackgroundResource(R.drawable.k2); 	 
            }
          	else
          	{
          		int isfound =(Integer)mData.get(position).get("isfound");
         	   	if (isfound ==1) holder.img.setBackgroundResource(R.drawable.b1);
         	   	else holder.img.setBackgroundResource(R.drawable.b2);
          	}

            //标题文字
            holder.title.setText((String)mData.get(position).get("title"));  
            //详细信息
            holder.info.setText("id:"+(String)mData.get(position).get("info")+"  等级："+(String)mData.get(position).get("level"));
            //开关状态
            if ((Integer)mData.get(position).get("status") == 1)
          	  holder.toggleButton.setChecked(true);
          	else
          	  holder.toggleButton.setChecked(false);
            //监听事件
            holder.img.setOnClickListener(new View.OnClickListener() {                  
                 // Listeners are reattached on every getView call so that each one captures the
                 // position the recycled row now shows.
                 @Override
                 public void onClick(View v) { 
                	 	String id = (String)mData.get(position).get("id");
                	 	int myid = Integer.parseInt(id);
                	 	changeName(myid);  
                 }  
            }); 
            
            holder.viewBtn.setOnClickListener(new View.OnClickListener() {                  
                @Override
                public void onClick(View v) {
                	
              	// Dropped while actioning is set. Otherwise it starts the 800 ms timer before
              	// opening the timer screen.
              	if (!actioning)
                	{
              		actioning = true;
              		
  		       	     	//建立超时线程
	  		    		timethread = new TimeThread();
	  		    		timethread.start();
	  		    		SetTime(position);
               	 	}
                }  
           }); 
            final ToggleButton togbtn = holder.toggleButton ;

            holder.toggleButton.setOnClickListener(new View.OnClickListener() {  	           	  
            	@Override
            	public void onClick(View v) { 
                                   	  
                 // The ToggleButton has already flipped itself before onClick runs. During the
                 // lockout, flipping it back undoes the tap.
                 if (actioning)  togbtn.setChecked(!(togbtn.isChecked()));
                 else
                 {
                	 actioning = true;	                	 
	  		       	 //建立超时线程
		 		     timethread = new TimeThread();
		 		     timethread.start();
		 		    
        		    String id = (String)mData.get(position).get("id");         		    
        		   	int myid = Integer.parseInt(id);
        		   	
	         	    // Precondition: the row must exist, because mySwitch is dereferenced without a
	         	    // null check.
	         	    ZsSwitch mySwitch = db.getValue(HomeSecurity.locgroupcode, myid);
	         	    
					// When not connected, the toggle is forced off and neither the database nor
					// the board is touched. actioning is still cleared by the timer started above.
					if (HomeSecurity.mChatService.getState() != BluetoothChatService.STATE_CONNECTED)
					 {
						 Toast.makeText(getApplicationContext(), "请检查蓝牙连接", Toast.LENGTH_SHORT).show();
						 togbtn.setChecked(false);
					 } 
					else
					{					  
		        	   // Frame {0xAA, id, status}. Switching zone 3 on sends {0xAA, 0x03, 0x01}.
		        	   // The byte cast keeps only the low 8 bits of the id.
		        	   if (togbtn.isChecked()) 
		        	   {		        	   
		        		    mySwitch.status = 1;
			        	    byte[] buf_data = new byte[3];
			        	    buf_data[0] = (byte) 0xAA;
			        	    buf_data[1] = (byte) mySwitch.id;
			        	    buf_data[2] = (byte) mySwitch.status;
			        	    ProcessBluetoothData.sendMessage(buf_data, 3);
							 if (HomeSecurity.mChatService.getState() != BluetoothChatService.STATE_CONNECTED)
							 {Toast.makeText(MyWireDevList.this, R.string.not_connected, Toast.LENGTH_SHORT).show();}
		        	    }
		        	   else 
		        	   {
		        		   mySwitch.status = 0;
		        		   byte[] buf_data = new byte[3];
		        		   buf_data[0] = (byte) 0xAA;
		        		   buf_data[1] = (byte) mySwitch.id;
		        		   buf_data[2] = (byte) mySwitch.status;
		        		   ProcessBluetoothData.sendMessage(buf_data, 3);
							 if (HomeSecurity.mChatService.getState() != BluetoothChatService.STATE_CONNECTED)
							 {Toast.makeText(MyWireDevList.this, R.string.not_connected, Toast.LENGTH_SHORT).show();}
		        	   }	 	        	     
						
			        	// The row is saved only after the frame has been sent, and then the list
			        	// is reloaded to show the new status.
			        	db.update(HomeSecurity.locgroupcode, myid, mySwitch);     
		  
		   			    updataListview(); 
			        	
						if (HomeSecurity.mChatService.getState() != BluetoothChatService.STATE_CONNECTED)
						 {Toast.makeText(MyWireDevList.this, R.string.not_connected, Toast.LENGTH_SHORT).show();}
			        	}
	                }}
              }); 

                         
             return convertView;  
       }
  } 
  
  /**
   * Holds one row's child views, cached in the row's tag by getView.
   */
  public final class ViewHolder { 
             public ImageView img;
             public TextView title;
             public TextView info;
             public Button viewBtn;
             public ToggleButton toggleButton;
  } 

    @Override
    protected void onStop() {
        super.onStop();  
    }
    
    // 有符号字节转无符号整数
    private static int byteToUnsigned(byte b) {
        // Maps a signed byte to 0..255. For example, -1 gives 255 and 127 stays 127.
        return b >= 0 ? b : b + 256;
    }

    /**
     * One-shot timer: it sleeps 800 ms, then posts MESSAGE_TIMER. If it is interrupted, no message
     * is sent and actioning stays true.
     */
    public class TimeThread extends Thread
    {
	    @Override
	    public void run()
	    {
	    	Message msg = new Message();  
	        try {  		        	 
	        	Thread.sleep(800);
	        	msg.what = MESSAGE_TIMER;//标志信息
	        	mHandler.sendMessage(msg);
	        } catch (InterruptedException e) {  
	            e.printStackTrace();  
	        }  
	    }
    }
    
    /**
     * Built on the UI thread, so handleMessage runs there even when TimeThread posts from its own
     * thread.
     */
    private final Handler mHandler = new Handler() {
    
    	@Override
        public void handleMessage(Message msg) {

        	switch (msg.what) 
        	{
	        	case UPDATA_LIST:       		    		
	        		// The adapter reads the mData field on every call, so it picks up the list
	        		// that updataListview just assigned.
	        		adapter.notifyDataSetChanged();  //更新主列表数据
			      	listview.invalidateViews();
			      	
	        	break;
	        	case MESSAGE_TIMER:	        		
	        		actioning = false;
	        	 break;
        	
	        	default:
	        	break;  	
		    }
        }
    };
    
 
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This check repeats the filter's action, so only that action reaches updataListview.
            if (intent.getAction().equals("cn.abel.action.broadcast")) {
 
            	updataListview();
            }
        }

    }

	//更新UI
	private void updataListview(){
			// The old list is emptied and then replaced by a fresh database read. Both happen
			// before the redraw message is posted.
			mData.clear();			
			mData =getData();	
			// Blocks the calling thread for 100 ms. From click handlers and onActivityResult, that
			// is the UI thread.
			SystemClock.sleep(100);
			Message msg = new Message();  		
			msg.what = UPDATA_LIST;//标志信息
			// The redraw is posted as a message, so it runs after the current callback returns.
			mHandler.sendMessage(msg);
  }
}
