/*
 * Runs the main screen of a Bluetooth home alarm controller. It lists the switches stored for the
 * current group, sends framed commands over the shared BluetoothChatService, and turns the
 * controller's replies into database updates, toasts and alarms. sendMessage frames and escapes
 * each outgoing payload. Incoming bytes go from mHandler to ProcessDataCommand, which gathers a
 * frame, then to ProcessCommand, which unescapes and checks it, then to ProcessData, which acts on
 * its first byte. After a connection, acknowledgements chain the setup: clock, then 0xAC, then
 * 0xA4 and a list refresh. Phone calls and SMS events can arm, disarm, or continue an alarm
 * dialling sequence.
 */
package com.wt.HomeSecurity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.internal.telephony.ITelephony;
import com.wt.Buletooth.BluetoothChatService;
import com.wt.ReadSMS.SMSDBObserver;
import com.wt.ReadSMS.SMSSend;
import com.wt.database.PhonenumdbHelper;
import com.wt.database.SharedPreferencesHelper;
import com.wt.database.TimeDBHelper;
import com.wt.database.dbHelper;
import com.wt.timer.AlarmTab;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class RoomSet extends Activity {

    // Debugging
    private static final String TAG = "HomeSecurity";
    /**
     * Gates the Log calls in mHandler, onStart and onResume.
     */
    private static final boolean D = true;

    // Message types sent from the BluetoothChatService Handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    /**
     * Handled in mHandler. UPDATA_LIST is posted by updataListview and MESSAGE_TIMER by
     * TimeThread; MESSAGE_SETSECURITY carries the security type in arg1 and leads to SetSecurity
     * with SMS notice turned on.
     */
    public static final int UPDATA_LIST = 6;
    public static final int MESSAGE_TIMER = 7;
    public static final int MESSAGE_ALARMTIMER = 8;
    public static final int MESSAGE_SETSECURITY = 9;
    // Key names received from the BluetoothChatService Handler
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";

    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_CHANGE_NAME = 3;
    private static final int REQUEST_SET_TIME = 4;
    private static final int REQUEST_SET_PASSWORD = 5;
    //menu
	private static final int MAIN_ON_CODE = Menu.FIRST;
	private static final int MAIN_OFF_CODE = 0;
    // Name of the connected device
    private String mConnectedDeviceName = null;
    // Local Bluetooth adapter
    private BluetoothAdapter mBluetoothAdapter = null;

    // Member object for the chat services
    private static BluetoothChatService mChatService = null;
    /**
     * sendMessage sets waitingback, lastMsg and lastLen on every call, before it checks the
     * connection. So the 0xB6 resend request replays the most recent payload even when that
     * payload was never written. Most reply types in ProcessData clear waitingback.
     */
    static boolean waitingback=false;
    static byte [] lastMsg;
    static int lastLen;
    /**
     * Group code built from the last three octets of the chosen device's address in
     * onActivityResult; every switch lookup, update and delete in db is keyed by it.
     */
    static int locgroupcode=0;
    
    /**
     * Rows for MyAdapter, each a map with String values under id, img, title, info and level, and
     * Integer values under isfound and status; getData replaces the whole list on each refresh.
     */
    private List<Map<String, Object>> mData;
	
    private SMSDBObserver smsobserver;
    
    private ListView listview;
    private dbHelper db;
    private TimeDBHelper alarm_db;
    private PhonenumdbHelper phone_db;
    SharedPreferencesHelper sp;
	private MyAdapter adapter;  
	private TimeThread timethread;
	BluetoothDevice device;
	String addr="";
	/**
	 * Holds one incoming frame across successive Bluetooth reads. ProcessDataCommand restarts it
	 * at 0x7E and hands it on at 0x7A; bytes beyond the 256th are dropped.
	 */
	byte[] port_data_conmand=new byte[256];
	int port_data_conmand_length=0;
	/**
	 * Set when a button action starts; TimeThread clears it 800 ms later through MESSAGE_TIMER.
	 * While it is set, the all-on and all-off buttons, the timer button and the row toggles ignore
	 * taps.
	 */
	private boolean actioning=false;
	/**
	 * True while an alarm is active. While it stays true, play() keeps looping the sound and the
	 * idle call-state branch keeps dialling the next stored number.
	 */
	private boolean alarming = false;
	/**
	 * Index into phone_db for the alarm dialling sequence; AlarmCall resets it to 0, and the idle
	 * call-state branch advances it.
	 */
	private int numPhone = 0;
	MediaPlayer mp = null;

	public static AudioManager am;
	/**
	 * Last arm state passed to SetSecurity: 1 or 2, or 0 before any. A call from a host number
	 * flips it.
	 */
	int isSecuritying = 0;
	
	/*listener*/
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread and dispatches both service events and the activity's own
            // messages by msg.what.
            switch (msg.what) {
            case MESSAGE_STATE_CHANGE:
                if(D) Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
                break;
            case MESSAGE_WRITE:
                break;
            case MESSAGE_READ:
                // arg1 is the count of valid bytes in the buffer. A read may hold part of a frame
                // or several frames; ProcessDataCommand reassembles them across calls.
                byte[] readBuf = (byte[]) msg.obj;
                int len=msg.arg1;
                ProcessDataCommand(readBuf,len);
                break;
            case MESSAGE_DEVICE_NAME:
                // save the connected device's name
                mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
                Toast.makeText(getApplicationContext(), "连接到设备： "
                               + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
                openOptionsMenu();
                // Clock frame: 0xA5, year high and low bytes, month counted from 1, and weekday
                // counted from 0 for Sunday (Calendar's DAY_OF_WEEK minus 1). Then day of month,
                // hour, minute and second follow. The controller's 0xA5 acknowledgement in
                // ProcessData then starts the 0xAC request.
                Calendar c = Calendar.getInstance();
    			byte [] time={(byte)(0xA5),
    					(byte)(c.get(Calendar.YEAR)/256%256),(byte)(c.get(Calendar.YEAR)%256),
    					(byte)(c.get(Calendar.MONTH)+1),
    					(byte)(c.get(Calendar.DAY_OF_WEEK)-1),
    					(byte)(c.get(Calendar.DAY_OF_MONTH)),
    					(byte)(c.get(Calendar.HOUR_OF_DAY)),
    					(byte)(c.get(Calendar.MINUTE)),
    					(byte)(c.get(Calendar.SECOND))};
    			// Only shows a toast; the frame is still handed to sendMessage, which returns
    			// before writing when not connected.
    			if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
                    Toast.makeText(RoomSet.this, R.string.not_connected, Toast.LENGTH_SHORT).show();
                }
   				RoomSet.sendMessage(time,9);
                break;
            case MESSAGE_TOAST:
            	// When a toast message arrives, the device picker reopens with type 1, the same
            	// type the Scan menu uses, and its result comes back as REQUEST_CONNECT_DEVICE.
            	if (mChatService != null) {               
	                Toast.makeText(getApplicationContext(), msg.getData().getString(TOAST),
	                               Toast.LENGTH_SHORT).show();
	                // Launch the DeviceListActivity to see devices and do scan
	                Intent serverIntent = new Intent(RoomSet.this, DeviceListActivity.class);
	    			Bundle bundle = new Bundle(); 
	    			bundle.putInt("type",1);
	    	        serverIntent.putExtras(bundle);
	                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
            	}
                break;
            case UPDATA_LIST:
            	// mData has already been reloaded by updataListview, so the adapter and the
            	// visible rows are told to redraw from it here on the main thread.
            	adapter.notifyDataSetChanged();
    			listview.invalidateViews();
                break;
            case MESSAGE_TIMER:
            	actioning=false;
                break;
            case MESSAGE_ALARMTIMER:
            	alarming=false;
            	mp.release();
                break;
            case MESSAGE_SETSECURITY:
            	// The true argument makes SetSecurity text the new state to every host number as
            	// well as send the 0xAD frame.
            	SetSecurity(msg.arg1,true);
                break;
            }
        }
    };
   @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        
        tm=(TelephonyManager)getSystemService(TELEPHONY_SERVICE);  
        am = (AudioManager)getSystemService(AUDIO_SERVICE);
        
        smsobserver=new SMSDBObserver(mHandler,this);
        getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, smsobserver);
        
        try { // 此方法为获取 Telephpony 电话控制方法
			// getITelephony is reached by reflection with access forced on. On any failure the
			// exception is printed and iTelephony stays null, and each endCall site in this class
			// checks for null first.
			Method getITelephonyMethod = TelephonyManager.class.getDeclaredMethod("getITelephony",new Class[0]);
			getITelephonyMethod.setAccessible(true); // 如果被封装为private要设置可访
			iTelephony = (ITelephony) getITelephonyMethod.invoke(tm, new Object[0]);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
        //**注册电话状态监听器**//  
        PhoneStateListener phonestate =new PhoneStateListener(){
        	@Override  
            public void onCallStateChanged(int state, String incomingNumber){  
                super.onCallStateChanged(state, incomingNumber);  
                String callstate_str="NULL";  
                switch(state){  
                case TelephonyManager.CALL_STATE_IDLE:  
                	// Idle: the speaker goes off. If an alarm is still active, the call that just
                	// ended moves the dialling sequence on to the next stored number.
                	am.setSpeakerphoneOn(false);
                	if(alarming)
                	{
                		// The index is raised before the lookup. After AlarmCall dials index 0,
                		// the following idle states dial indexes 1 to 4. Reaching 5 ends the
                		// sequence and resets the index; a missing number ends it without a reset.
                		numPhone++;
                		String numberString=phone_db.getValue(numPhone);
                		if(numPhone>=5)
                		{
                			alarming=false;
                			numPhone=0;
                			return;
                		}
                		if(numberString==null)
                		{
                			alarming=false;
                			return;
                		}
                		// Speaker on before the ACTION_CALL intent, so the call to the stored
                		// number plays aloud.
                		am.setSpeakerphoneOn(true);
            			Intent intent1
            			= new Intent
            			(Intent.ACTION_CALL,
            			Uri.parse("tel:" + numberString));
            			startActivity(intent1);
            			}
                    break;  
                case TelephonyManager.CALL_STATE_RINGING:  
                	// Ringing: a stored host number matches if it appears anywhere in the incoming
                	// number through indexOf. For example, stored 12345 matches incoming 0012345.
                	String [] numStrings=phone_db.getHostValue();
                	if(numStrings!=null)
                	for(int i=0;i<numStrings.length;i++)
                	{
                		int j=incomingNumber.indexOf(numStrings[i]);
                		try {
    						if(j>=0)
    						{
    							Toast.makeText(RoomSet.this,"入站呼叫被拦截",Toast.LENGTH_LONG).show();
    							if(iTelephony!=null)
    								iTelephony.endCall();
    							// Toggle: state 0 or 1 becomes 2, and any other value becomes 1.
    							// Because the loop runs over every stored number, an incoming
    							// number that matches two entries toggles twice and ends where it
    							// began.
    							if(isSecuritying==0||isSecuritying==1)
    								isSecuritying=2;
    							else
    								isSecuritying=1;
    				   				SetSecurity(isSecuritying,true);
    						}
    					}
    					catch (RemoteException e) {
    					 e.printStackTrace();
    					}
                	} 
                	am.setSpeakerphoneOn(true);
                    break;  
                case TelephonyManager.CALL_STATE_OFFHOOK:  
                	am.setSpeakerphoneOn(true);
                    break;  
                }
                
                Toast.makeText(RoomSet.this, callstate_str, Toast.LENGTH_LONG).show();
                
            }  
        };        
        // Without this registration onCallStateChanged is never called, so neither host-call
        // toggling nor alarm redialling happens.
        tm.listen(phonestate, PhoneStateListener.LISTEN_CALL_STATE);  
       
 		// db also receives mHandler. alarm_db is emptied on every onCreate, so timer entries exist
 		// only after the controller sends them as 0xB2 frames.
 		db = new dbHelper(this,mHandler);
 		alarm_db=new TimeDBHelper(this);
 		alarm_db.ClearAll();
 		phone_db=new PhonenumdbHelper(this);
 		sp = new SharedPreferencesHelper(this, "contacts");
 		
 		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "蓝牙无效", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        else
        {
	         // Launch the DeviceListActivity to see devices and do scan
	            Intent serverIntent = new Intent(this, DeviceListActivity.class);
	    		// The picker opens at once with type 0. The chosen address returns through
	    		// onActivityResult, which sets the group code and connects.
	    		Bundle bundle = new Bundle(); 
	    		bundle.putInt("type",0);
	            serverIntent.putExtras(bundle);
	            startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
        }

        
		
		listview = (ListView) findViewById(R.id.main_switchs);   
		// Runs before any device is chosen, so getData(0) resets the found flags in both tables
		// and returns an empty list, because addr is still empty.
		mData = getData(0);
		adapter = new MyAdapter(this);  
		listview.setAdapter(adapter);
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				// The row's id string is parsed to the switch id used as the db key within
				// locgroupcode.
				String _id = (String)mData.get(position).get("id");
	        	int i = Integer.parseInt(_id);
	        	OptionDialog(i);
				return true;
			}
		});
		
		Button btn_allon = (Button)findViewById(R.id.main_allon);
		Button btn_alloff = (Button)findViewById(R.id.main_alloff);
		btn_allon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The actioning lock plus TimeThread make repeated taps within 800 ms do nothing.
				// State 2 is sent without SMS notice.
				if(!actioning)
				{
					actioning=true;
					timethread=new TimeThread();
					timethread.start();
					SetSecurity(2,false);
				}
				}});
		
		btn_alloff.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!actioning)
				{
					actioning=true;
					timethread=new TimeThread();
					timethread.start();
					SetSecurity(1,false);
				}
				}});
		//DailListner
		
		Button btn_dail = (Button)findViewById(R.id.main_dail);

				btn_dail.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Type 3 stops the alarm sound and ends any call, then sends 0xAD with 3.
						// It leaves isSecuritying and the switch table untouched.
						SetSecurity(3,false);
						}});
	}
   TelephonyManager tm;
   ITelephony iTelephony;
   
   /**
    * type indexes msg, so only 0 to 3 are valid. Types 1 and 2 are stored in isSecuritying and
    * written to every switch through db.setAllOn. Every type except 2 also silences the alarm and
    * ends the current call.
    */
   public void SetSecurity(int type,boolean sendSms){
	   String [] msg={"","已撤防","已布防","已解除报警"};
	   if(type!=2)
	   {
			alarming=false;
			if(mp!=null)
				mp.release();
   			try{
   				if(iTelephony!=null)
   					iTelephony.endCall();}
   			catch (RemoteException e) {
   				e.printStackTrace();
   			}
	   }
	   	if(type==2||type==1)
		{
		   	isSecuritying=type;
			db.setAllOn(type);
		}
		if(sendSms)
		{
			// Each host number gets the text for this state as a separate SMS.
			SMSSend mySend=new SMSSend(this);
			String [] numStrings=phone_db.getHostValue();
			for(int i=0;i<numStrings.length;i++)
			{
				mySend.sendSMS(null,numStrings[i],msg[type]);
			}
		}
   		// Two-byte frame 0xAD and type. It is sent whether or not SMS notice was asked for, and
   		// the connection toast is shown after the attempt.
   		byte [] message1={(byte)(0xAD),(byte)type};
   		sendMessage(message1,2);
		if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
             Toast.makeText(RoomSet.this, R.string.not_connected, Toast.LENGTH_SHORT).show();
			}
    }   
    /**
     * If Bluetooth is off, this asks the user to turn it on, and the service is created in
     * onActivityResult. Otherwise it creates the service once and stores the same instance in
     * HomeSecurity.mChatService as well.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(D) Log.e(TAG, "++ ON START ++");
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            // Otherwise, setup the chat session
        } else if (mChatService == null) {
        	mChatService = HomeSecurity.mChatService = new BluetoothChatService(this, mHandler);
        }
    }
    @Override
    public synchronized void onResume() {
        super.onResume();
        if(D) Log.e(TAG, "+ ON RESUME +");
        if (mChatService != null) {
            // Only if the state is STATE_NONE, do we know that we haven't started already
            if (mChatService.getState() == BluetoothChatService.STATE_NONE) {
              // Start the Bluetooth chat services
              mChatService.start();
            }
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not leave directly; it asks first, and only the positive button stops the
		// service and finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
			.setTitle("退出")
			.setMessage("确定退出程序？")
			.setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.setPositiveButton("退出", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton) {
					if (mChatService != null) {
						mChatService.stop();
						// The static reference is cleared as well, so the static sendMessage and
						// any later onStart see no service.
						mChatService=null;
					}
					System.gc();
					finish();
				}
			}).show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	 @Override
	    public void onDestroy() {
	        super.onDestroy();
	        if (mChatService != null) mChatService.stop();
	        // Stops the service, then ends the whole process, not just this activity.
	        System.exit(0);
	    }
	 /**
	  * Long-press menu for switch id i: the positive button opens StudyDialog and the negative
	  * button opens DeleteDialog.
	  */
	 private void OptionDialog(int i) {
		 new AlertDialog.Builder(this)
		 .setTitle("操作")
		 .setMessage("请选择要执行的操作")
		    .setPositiveButton("学习", new DialogInterface.OnClickListener() {

		    	public void onClick(DialogInterface dialog, int which) {
		    		StudyDialog(i);
		    	}
		    })
		    
		    .setNegativeButton("删除", new DialogInterface.OnClickListener() {

		    	public void onClick(DialogInterface dialog, int which) {
		    		DeleteDialog(i);
		    	}
		    }).show();
	 }
	 /**
	  * Learn dialog for switch i. The single list item sends 0xA9, i, 2 and leaves the dialog up;
	  * OK resends the stored data of switch i with mode 1.
	  */
	 private void StudyDialog(final int i) {
		 final String[] choices={"开关功能学习"};

		 final AlertDialog dialog = new AlertDialog.Builder(this)
         .setIcon(android.R.drawable.btn_star)
         .setTitle("学习")
         .setItems(choices,new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {
     			byte [] studycode={(byte)(0xA9),(byte)(i),2};
     			sendMessage(studycode,3);
     			if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
     	             Toast.makeText(RoomSet.this, R.string.not_connected, Toast.LENGTH_SHORT).show();
     				}
     			try {
     				// Clearing the private mShowing flag of the Dialog superclass means the
     				// following dismiss finds the dialog marked as not showing. The OK button sets
     				// the flag back to true before its own dismiss. Any reflection failure is
     				// ignored.
     				Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing" );
     				field.setAccessible( true );
     				// 将mShowing变量设为false，表示对话框已关闭
     				field.set(dialog, false );
     				dialog.dismiss();
     		    } catch (Exception e) {
     		    }
             }
         }).setPositiveButton("确定",
                 new DialogInterface.OnClickListener()
                 {

             public void onClick(DialogInterface dialog, int which)
             {
                 // The stored switch is sent again with mode 1, so the delete bit stays clear.
                 ZsSwitch mySwich=db.getValue(locgroupcode, i);
        		 SendSwitchData(mySwich,1);

             		try {
     				Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing" );
     				field.setAccessible( true );
     				field.set(dialog, true );
     				dialog.dismiss();
     		    } catch (Exception e) {
 
     		    }
             }

         }).create();
		   dialog.show();
	 }
	 /**
	  * Learn dialog for the controller's own devices. List position which maps to learn code
	  * which+3, so 0 gives 3 and 6 gives 9; the code goes out as 0xA9, 0, code.
	  */
	 private void StudyDialogOtherDev() {
		 final String[] choices={"喇叭开学习","喇叭关学习","警灯开学习","警灯关学习","布防学习","撤防学习","解除报警学习"};

		 final AlertDialog dialog = new AlertDialog.Builder(this)
         .setIcon(android.R.drawable.btn_star)
         .setTitle("学习")
         .setItems(choices,new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {
        			byte [] studycode=new byte[3];
         			studycode[0]=(byte)(0xA9);
         			studycode[1]=(byte)(0);
        		 switch(which){
        		 case 0:
        			 Toast.makeText(RoomSet.this, "喇叭开学习中...", Toast.LENGTH_LONG).show();
         			studycode[2]=3;
        			 break;
        		 case 1:
        			 Toast.makeText(RoomSet.this, "喇叭关学习中...", Toast.LENGTH_LONG).show();
         			studycode[2]=4;
        			 break;
        		 case 2:
        			 Toast.makeText(RoomSet.this, "警灯开学习中...", Toast.LENGTH_LONG).show();
         			studycode[2]=5;
        			 break;
        		 case 3:
        			 Toast.makeText(RoomSet.this, "警灯关学习中...", Toast.LENGTH_LONG).show();
         			studycode[2]=6;
        			 break;
        		 case 4:
        			 Toast.makeText(RoomSet.this, "布防学习中...", Toast.LENGTH_LONG).show();
         			studycode[2]=7;
        			 break;
        		 case 5:
        			 Toast.makeText(RoomSet.this, "撤防学习中...", Toast.LENGTH_LONG).show();
         			studycode[2]=8;
        			 break;
        		 case 6:
        			 Toast.makeText(RoomSet.this, "解除报警学习中...", Toast.LENGTH_LONG).show();
         			studycode[2]=9;
        			 break;
        		 }
         			// All seven choices send through here with switch byte 0; only the third byte
         			// differs.
         			sendMessage(studycode,3);
         			if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
         	             Toast.makeText(RoomSet.this, R.string.not_connected, Toast.LENGTH_SHORT).show();
         				}
             		try {
     				Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing" );
     				field.setAccessible( true );
     				// 将mShowing变量设为false，表示对话框已关闭
     				field.set(dialog, false );
     				dialog.dismiss();
     		    } catch (Exception e) {
 
     		    }
             }
         }).setPositiveButton("确定",
                 new DialogInterface.OnClickListener()
                 {

             public void onClick(DialogInterface dialog, int which)
             {
             		try {
     				Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing" );
     				field.setAccessible( true );
     				field.set(dialog, true );
     				dialog.dismiss();
     		    } catch (Exception e) {
 
     		    }
             }

         }).create();
		   dialog.show();
	 }
	/**
	 * Each call builds a new MediaPlayer for the alarm sound. On completion the player is
	 * released, the code waits 50 ms and plays again while alarming holds, so the sound loops
	 * until that flag is cleared. On an exception it shows a toast and retries under the same
	 * condition.
	 */
	private void play() 
	{ 
		try { 
		mp = MediaPlayer.create(this, R.raw.alarm);   
		mp.start(); 
		
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			 public void onCompletion(MediaPlayer mp) {
				 mp.release(); 
				 SystemClock.sleep(50);
				 if(alarming)
					 play();
		      }
		});
		} 
		catch(Exception e) { 
		    //发生错误
		    Toast.makeText(this, "发生错误了:"+e.getMessage(), Toast.LENGTH_LONG).show(); 
		    mp.release(); 
		    if(alarming)
		    	play();

		    } 
		} 
	 /**
	  * Starts the sound loop and offers one button that clears alarming, releases the player and
	  * ends any active call.
	  */
	 private void AlarmDialog() {
			alarming=true;
			play();
			new AlertDialog.Builder(this)
			.setTitle("解除")
		    .setMessage("解除报警？")
		    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

		    	public void onClick(DialogInterface dialog, int which) {
		    		//单击"确定"按钮时
		    		alarming=false;
		    		if(mp!=null)
		    			mp.release();
		    			try{
		    				if(iTelephony!=null)
		    					iTelephony.endCall();}
		    			catch (RemoteException e) {
		    				e.printStackTrace();
		    			}

		    	}
		    }).show();
	 }
	 /**
	  * On confirm, the switch is sent with mode 0, which sets the delete bit 128. The row is then
	  * removed for the current group and the list is reloaded.
	  */
	 private void DeleteDialog(final int i) {
			new AlertDialog.Builder(this)
			.setTitle("删除")
		    .setMessage("确定删除当前项？")
		    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

		    	public void onClick(DialogInterface dialog, int which) {
		    		//单击"确定"按钮时
		                 ZsSwitch mySwich=db.getValue(locgroupcode, i);
		        		 SendSwitchData(mySwich,0);
		                 db.delete(locgroupcode,i);
		                 updataListview();
		    	}
		    })
		    .setNegativeButton("取消", new DialogInterface.OnClickListener() {

		    	public void onClick(DialogInterface dialog, int which) {
		    		//单击"取消"按钮时
		    	}
		    }).show();
	 }
	 /**
	  * Seven-byte frame: 0xA6, id, code as three bytes high first, a level byte, then type. The
	  * level byte is 128 when mode is 0, plus 64 when status is 1, plus the switch level. For
	  * example, mode 0, status 1 and level 3 give 195 (0xC3).
	  */
	 private void SendSwitchData(ZsSwitch mySwitch,int mode) {
  		// Code 0x123456 becomes 0x12, 0x34, 0x56: divide by 65536 for the first byte, by 256 for
  		// the second, and keep the remainder for the third.
  		byte [] switchdata={(byte)(0xA6),(byte)(mySwitch.id),
  				(byte)(mySwitch.code/(256*256)%256),(byte)(mySwitch.code/256%256),(byte)(mySwitch.code%256),
  				0,0};
  		int level=0;
  		if(mode==0)
  		{
  			level+=128;
  		}
  		if(mySwitch.status==1)
  			level+=64;
  		level+=mySwitch.level;
  		switchdata[5]=(byte)level;
  		switchdata[6]=(byte)mySwitch.type;
  		sendMessage(switchdata,7);
		if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
            Toast.makeText(RoomSet.this, R.string.not_connected, Toast.LENGTH_SHORT).show();
			}
	 }
	/**
	 * Fifteen-byte timer frame: 0xA3, alarm id, device id, four zero bytes and a flag byte. Then
	 * come four date bytes high first, weekday, and two time bytes. The flag byte is 0x80 +
	 * countdown*8 + action*4 + (status bit 0)*2; countdown 1, action 0 and status 1 give 0x8A.
	 */
	public static  void SendAlarmData(MyAlarm myAlarm,dbHelper mydb) {

		byte [] comand={(byte)(0xA3),(byte)myAlarm.id,(byte)(myAlarm.deviceid),
				0,0,0,0,
				(byte)(0x80+myAlarm.countdown*8+myAlarm.action*4+(myAlarm.status&0x01)*2),
				(byte)(myAlarm.date/65536/256),
				(byte)((myAlarm.date/65536)%256),
				(byte)((myAlarm.date/256)%256),
				(byte)(myAlarm.date%256),
				(byte)(myAlarm.weekday),
				(byte)((myAlarm.time)/256%256),
				(byte)(myAlarm.time%256)};
		sendMessage(comand,15);
	}
	/**
	 * Sends every alarm that alarm_db marks as changed, clears its changed mark and saves it. The
	 * sleep blocks the calling thread for 150 ms between frames.
	 */
	public  void SendAlarmDataList() {
		List <MyAlarm> alarm_list =alarm_db.getAllChanged(1);
		int count=alarm_list.size();
		for(int i=0;i<count;i++){
				MyAlarm myAlarm=alarm_list.get(i);
				SendAlarmData(myAlarm,db);
				myAlarm.changed=0;
				alarm_db.update(myAlarm.id, myAlarm);
				SystemClock.sleep(150);
		}
	}
	/**
	 * All bytes stay zero except the id and a flag byte of 0x01, the same delete bit the 0xB2
	 * parser in ProcessData checks.
	 */
	public static void sendDeleAlarmItem(int id) {
		byte [] message=new byte[15];
		message[0]=(byte)(0xA3);
		message[1]=(byte)(id);
		message[7]=(byte)(0x01);
		sendMessage(message,15);
	}
    /**
     * lastMsg, lastLen and waitingback are recorded first, so a later 0xB6 request can replay this
     * payload. Nothing is written when the service is not connected or len is 0 or less.
     */
    public static void sendMessage(byte [] message,int len) {
    	lastMsg=message;
    	lastLen=len;
    	waitingback=true;
 
        if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED)
             return;

        int pos=0;
        if(len<=0)
        	return;
        // In the worst case the start byte is followed by two escaped length bytes, 2*len escaped
        // payload bytes and two escaped sum bytes, which is 9+2*len. So payloads of up to 251
        // bytes fit.
        byte [] sendmsgall=new byte[512];
        sendmsgall[pos]=(byte)(0x7E);//前导
        pos++;
        int sum=0;
        byte len_h=(byte)(len/256);
        byte len_l=(byte)(len%256);
        // Bytes equal to a marker (0x70, 0x7A or 0x7E) become 0x70 followed by the low nibble. For
        // example, 0x7E becomes 0x70 0x0E, and ProcessCommand on the receiving side rebuilds it as
        // 0x70+0x0E = 0x7E.
        if(len_h!=(byte)(0x70)&&len_h!=(byte)(0x7A)&&len_h!=(byte)(0x7E))
        {
        	sendmsgall[pos]=len_h;
        	pos++;
        }
        else
        {
        	sendmsgall[pos]=(byte)(0x70);
        	sendmsgall[pos+1]=(byte)(len_h&0x0F);
        	pos+=2;
        }
        if(len_l!=(byte)(0x70)&&len_l!=(byte)(0x7A)&&len_l!=(byte)(0x7E))
        {
        	sendmsgall[pos]=len_l;
        	pos++;
        }
        else
        {
        	sendmsgall[pos]=(byte)(0x70);
        	sendmsgall[pos+1]=(byte)(len_l&0x0F);
        	pos+=2;
        }
        for(int i=0;i<len;i++)
        {
        	// The sum covers the unescaped payload bytes as unsigned values; the receiver checks
        	// the same sum after it unescapes.
        	sum+=byteToUnsigned(message[i]);
        	if(message[i]!=(byte)(0x70)&&message[i]!=(byte)(0x7A)&&message[i]!=(byte)(0x7E))
        	{
        		sendmsgall[pos]=message[i];
        		pos++;
        	}
        	else
        	{
        		sendmsgall[pos]=(byte)(0x70);
        		sendmsgall[pos+1]=(byte)(message[i]&0x0F);
        		pos+=2;
        	}
        }
        // The sum goes out high byte first, with the same escaping. Payload 0xAD 0x02 gives the
        // frame 7E 00 02 AD 02 00 AF and then 7A, because 0xAD+2 = 0xAF.
        len_h=(byte)(sum/256);
        len_l=(byte)(sum%256);
        if(len_h!=(byte)(0x70)&&len_h!=(byte)(0x7A)&&len_h!=(byte)(0x7E))
        {
        	sendmsgall[pos]=len_h;
        	pos++;
        }
        else
        {
        	sendmsgall[pos]=(byte)(0x70);
        	sendmsgall[pos+1]=(byte)(len_h&0x0F);
        	pos+=2;
        }
        if(len_l!=(byte)(0x70)&&len_l!=(byte)(0x7A)&&len_l!=(byte)(0x7E))
        {
        	sendmsgall[pos]=len_l;
        	pos++;
        }
        else
        {
        	sendmsgall[pos]=(byte)(0x70);
        	sendmsgall[pos+1]=(byte)(len_l&0x0F);
        	pos+=2;
        }
        byte [] sendmsg=new byte[pos];
        for(int i=0;i<pos;i++)
        {
        	sendmsg[i]=sendmsgall[i];
        }
        // The body and the 0x7A end byte go out as two separate writes; ProcessDataCommand on the
        // receiving side dispatches a frame only when it sees 0x7A.
        mChatService.write(sendmsg);
        byte [] endcode=new byte[1];
        endcode[0]=(byte)(0x7A);
        mChatService.write(endcode);
    }


   public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_CONNECT_DEVICE:
            // When DeviceListActivity returns with a device to connect
            if (resultCode == Activity.RESULT_OK) {
                // Get the device MAC address
            	Toast.makeText(getApplicationContext(),"正在连接设备 ...", Toast.LENGTH_SHORT).show();
                String address = data.getExtras()
                                     .getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                // The last eight characters of the address lose their two colons and are read as
                // hex. For example, a tail of 12:34:56 gives 123456, and locgroupcode becomes
                // 0x123456 = 1193046. The value is shared with HomeSecurity.
                addr=address.substring(address.length()-8);
                addr=addr.substring(0, 2)+addr.substring(3, 5)+addr.substring(6);
                locgroupcode = HomeSecurity.locgroupcode = Integer.parseInt(addr,16);
                Toast.makeText(this, "当前组："+addr, Toast.LENGTH_SHORT).show();
                // Get the BLuetoothDevice object
                device = mBluetoothAdapter.getRemoteDevice(address);
                // Attempt to connect to the device
                mChatService.connect(device);
            }
            break;
       case REQUEST_ENABLE_BT:
            // When the request to enable Bluetooth returns
            if (resultCode == Activity.RESULT_OK) {
                // Bluetooth is now enabled, so set up a chat session
                mChatService = HomeSecurity.mChatService = new BluetoothChatService(this, mHandler);
            } else {
                // User did not enable Bluetooth or an error occurred
                Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                finish();
            }
        break;
       case REQUEST_CHANGE_NAME:
           if (resultCode == Activity.RESULT_OK) {
        	   String newname=data.getExtras()
                   .getString("name");
        	   int _id = data.getExtras().getInt("id");
        	   int level = data.getExtras().getInt("level");
        	   int type = data.getExtras().getInt("type");
        	   ZsSwitch mySwitch=db.getValue(locgroupcode, _id);
        	   if(mySwitch!=null)
        	   {
        		   // Padding with six spaces makes the name at least six characters long, so it is
        		   // always cut to exactly six. For example, "Lamp" becomes "Lamp" plus two
        		   // spaces.
        		   newname=newname+"      ";
        		   if(newname.length()>=6){
        			   mySwitch.name=newname.substring(0, 6);
        		   }
        		   else{
        			   mySwitch.name=newname;
        		   }
        		   mySwitch.type=type;
        		   mySwitch.level=level;
        		   db.update(locgroupcode,_id, mySwitch);
          			// The renamed switch is sent with mode 1, so its new type and level reach the
          			// controller as well.
          			SendSwitchData(mySwitch,1);
    				updataListview();
        	   }
           }
       break;
       case REQUEST_SET_TIME:
        	 // Runs on any result code, including a cancel, and sends whatever alarm_db marks as
        	 // changed.
        	 SendAlarmDataList();
           break;
       case REQUEST_SET_PASSWORD:
           if (resultCode == Activity.RESULT_OK) {
        	   String newpassword=data.getExtras()
                   .getString("password");
        	   // Only a four-character password is sent, as 0xA8 followed by the first four bytes
        	   // of its default-charset encoding.
        	   if(newpassword.length()==4)
        	   {
        		byte [] psw=newpassword.getBytes();
        		   byte [] command={(byte)(0xA8),psw[0],psw[1],psw[2],psw[3]};
        		  sendMessage(command,5);
                  if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
                       Toast.makeText(RoomSet.this, R.string.not_connected, Toast.LENGTH_SHORT).show();
          			}
           		}
        	   }
           break;
        }
    }
   /**
    * Mode 0 also resets the found flag in both tables. Until a device has set addr, the result is
    * an empty list.
    */
   private List<Map<String, Object>> getData(int mode) { 
       List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(); 
       if(mode==0)
       {
           db.setAllFound(0);
           alarm_db.setAllFound(0);
       }
       if(!addr.equals("")){
       list = db.getAllInGroup(locgroupcode);
       }
       return list; 
   }
	/**
	 * Opens the timer screen for the switch id in row myposition; its result arrives as
	 * REQUEST_SET_TIME, which sends the changed alarms.
	 */
	public void SetTime(int myposition){
		String id=(String)mData.get(myposition).get("id");
		int i=Integer.parseInt(id);
		Intent intent = new Intent(this, AlarmTab.class);
		Bundle bundle = new Bundle(); 
		bundle.putInt("deviceid", i);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_SET_TIME);
	}
	public void changeName(int id){
		String name=db.getValue(locgroupcode, id).name;
		int level=db.getValue(locgroupcode, id).level;
		int type=db.getValue(locgroupcode, id).type;
		Intent intent = new Intent(this, changeName.class);
		Bundle bundle = new Bundle(); 
		bundle.putString("name", name);
		bundle.putInt("id", id);
		bundle.putInt("level", level);
		bundle.putInt("type", type);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CHANGE_NAME);
	}
	 /**
	  * Nothing happens while an alarm is already active or when level is below 1. For any level of
	  * 1 or more, the isDail setting starts the sound dialog and the isVoice setting starts
	  * dialling.
	  */
	 private void Alarm(int level) {
		 if(!alarming){
			 if(level==1){
				 if(sp.getValueInt("isDail")==1){
					 AlarmDialog();
				 }
				 if(sp.getValueInt("isVoice")==1){
					 AlarmCall();
				 }
			 }else if(level>=2){
				 if(sp.getValueInt("isDail")==1){
					 AlarmDialog();
				 }
				 if(sp.getValueInt("isVoice")==1){
					 AlarmCall();
				 }
			 }
		 }
	 }
	 /**
	  * Dials the number stored at index 0 and marks the alarm active. The idle call-state branch
	  * then moves on to later numbers; with no number stored, alarming is cleared.
	  */
	 private void AlarmCall() {
			numPhone=0;
			String numberString=phone_db.getValue(numPhone);
			if(numberString==null){
				alarming=false;
			}else{
				alarming=true;
				Intent intent1
				= new Intent
				(Intent.ACTION_CALL,
				Uri.parse("tel:" + numberString));
				startActivity(intent1); 
			}
	 }
	  /**
	   * comm is an unescaped payload whose first byte picks the reply type. Payloads shorter than
	   * two bytes are ignored, and each case checks its own minimum length.
	   */
	  private void ProcessData(byte[] comm) {
  		MyAlarm myAlarm;
  		Time	mTime;
  		int durecode;
  		int type=0;
  		int status=0;
  		ZsSwitch mySwich;
  		if(comm==null||comm.length<2)
  			return;
  		switch(comm[0])
  		{
	  		case (byte)(0xB8)://phonedata
	  			// 0xB8: comm[1] is the slot index and the remaining bytes are the number text,
	  			// which is stored in that slot of phone_db.
	  			int num=byteToUnsigned(comm[1]);
	  			byte [] phone=new byte[comm.length-2];
	  			for(int i=0;i<comm.length-2;i++)
	  			{
	  				phone[i]=comm[i+2];
	  			}
	  			String phoneString=new String(phone);
	  			phone_db.update(num, phoneString);
	  			break;
	  		case (byte)(0xB9)://security
	  			// 0xB9: comm[1] is the alarm level passed to Alarm.
	  			Alarm(byteToUnsigned(comm[1]));
	  			break;
	  		case (byte)(0xB5)://learned switch
	  			waitingback=false;
	  			if(comm.length<3)
	  				break;
	  			// 0xB5 layout: id, action, level, then a three-byte code. Action 2 stores the
	  			// learned switch in this group and resends changed timers; larger actions are
	  			// forwarded back.
	  			int id=byteToUnsigned(comm[1]);
	  			int action=byteToUnsigned(comm[2]);
	  			
	  			if(action>=2)//添加开关
	  			{
	  				if(comm.length<7)
	  					break;
	  				int level =byteToUnsigned(comm[3]);
	  				int mycode=byteToUnsigned(comm[4])*256*256+byteToUnsigned(comm[5])*256+byteToUnsigned(comm[6]);
		  			mySwich=db.getValue(locgroupcode, id);
		  			if(mySwich==null)
		  				mySwich=new ZsSwitch();
		  			if(action==2)//	已学习
		  			{
		  				mySwich.groupnumb=locgroupcode;
			  			mySwich.id=id;
			  			mySwich.level=level;
			  			mySwich.isfound=1;
			  			mySwich.code=mycode;
		        		 alarm_db.setCodeInDevice(id,0);
		        		 Toast.makeText(RoomSet.this, "学习成功", Toast.LENGTH_SHORT).show();
	  			        db.update(locgroupcode,id, mySwich);
	                	 SendAlarmDataList();
	  			        updataListview();
	  			        
		  			}
		  			else if(action>2)
		  			{
		  				// Forwarded as 0xC1, action minus 2, the three code bytes, then level. For
		  				// example, action 4 gives 0xC1 0x02.
		  				byte [] mycode1={(byte)(0xC1),(byte)(action-2),comm[4],comm[5],comm[6],comm[3]};
		  				sendMessage(mycode1,6);
		  			}
	  			}
	  			break;
	  		case (byte)(0xB7)://switch status
	  			waitingback=false;
	  			if(comm.length<6)
	  				break;
	  			// 0xB7 layout: id, a three-byte code, then a flag byte. Level is the low four
	  			// bits, 0x40 marks status on, and frames with 0x80 set are skipped. For example,
	  			// 0x43 gives status 1 and level 3.
	  			id=byteToUnsigned(comm[1]);
	  			int code=byteToUnsigned(comm[2])*256*256+byteToUnsigned(comm[3])*256+byteToUnsigned(comm[4]);
	  			int level=byteToUnsigned(comm[5])%16;
	  			if((comm[5]&0x40)>0)status=1;
	  				
	  			if((comm[5]&0x80)==0)
	  			{
			  		mySwich=db.getValue(locgroupcode, id);
			  		if(mySwich!=null)
			  		{		  				
			  			mySwich.isfound=1;
			  			mySwich.id=id;
			  			mySwich.code=code;
			  			mySwich.status=status;
			  			mySwich.level=level;
			  			mySwich.groupnumb=locgroupcode;
			  			// An existing row is deleted and inserted again rather than updated.
			  			db.delete(locgroupcode,id);
		  			    db.insert(mySwich);

			  		}
			  		else{
			  			mySwich=new ZsSwitch();
			  			mySwich.isfound=1;
			  			mySwich.id=id;
			  			mySwich.code=code;
			  			mySwich.status=status;
			  			mySwich.level=level;
			  			mySwich.groupnumb=locgroupcode;
		  			    db.insert(mySwich);
		  			}	  				
	  			}
	  			break;
	  		case (byte)(0xB4)://command
	  			waitingback=false;
	  			// 0xB4 acknowledges a command, and comm[1] names which one; most values only show
	  			// a toast.
	  			if(comm[1]==(byte)(0xA1))
	  			{
	  				Toast.makeText(this, "开关命令执行成功！", Toast.LENGTH_SHORT).show();
	  				// The list is reloaded after an 0xA1 acknowledgement, except when the last
	  				// message sent was an 0xA1 frame for this group whose fourth byte is 0xF5 or
	  				// 0xFA and whose fifth is 0x31.
	  				if(lastMsg[0]==(byte)(0xA1)&&
	  						lastMsg[1]==(byte)(locgroupcode/256%256)&&
	  						lastMsg[2]==(byte)(locgroupcode%256)&&
	  						(lastMsg[3]==(byte)(0XF5)||lastMsg[3]==(byte)(0XFA))&&
	  						lastMsg[4]==(byte)(0X31))
	  				{}
	  				else
	  				updataListview();
	  			}
	  			else if(comm[1]==(byte)(0xA2))
	  				Toast.makeText(this, "开关数据设置成功！", Toast.LENGTH_SHORT).show();
	  			else if(comm[1]==(byte)(0xA3))
	  				Toast.makeText(this, "定时数据设置成功！", Toast.LENGTH_SHORT).show();
	  			else if(comm[1]==(byte)(0xA4))
	  				Toast.makeText(this, "定时数据读取成功！", Toast.LENGTH_SHORT).show();
	  			else if(comm[1]==(byte)(0xA5))
	  			{
	  				Toast.makeText(this, "时间校对成功！", Toast.LENGTH_SHORT).show();
	  				// The clock acknowledgement triggers the next setup request, 0xAC.
	  				byte [] message1={(byte)(0xAC)};
	  		   		sendMessage(message1,1);
	  		   		message1=null;
	  		        if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
	  		             Toast.makeText(RoomSet.this, R.string.not_connected, Toast.LENGTH_SHORT).show();
	  					}
	  			}
	  			else if(comm[1]==(byte)(0xA6))
	  				Toast.makeText(this, "写防区数据库成功！", Toast.LENGTH_SHORT).show();
	  			else if(comm[1]==(byte)(0xA7))
	  			{
	  				Toast.makeText(this, "开关数据读取成功！", Toast.LENGTH_SHORT).show();
	  				this.closeOptionsMenu();
	  				// Both 0xA7 and 0xAC acknowledgements close the menu, send the one-byte 0xA4
	  				// request and reload the list.
	  				byte [] msg1={(byte)(0xA4)};
	  		   		sendMessage(msg1,1);
	  				updataListview();
	  		   		msg1=null;
	  		        if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
	  		             Toast.makeText(RoomSet.this, R.string.not_connected, Toast.LENGTH_SHORT).show();
	  					}
	  			}
	  			else if(comm[1]==(byte)(0xA8))
	  				Toast.makeText(this, "密码修改成功！重启主控设备后生效！", Toast.LENGTH_LONG).show();
	  			else if(comm[1]==(byte)(0xA9))
	  				Toast.makeText(this, "学习成功！", Toast.LENGTH_SHORT).show();
	  			else if(comm[1]==(byte)(0xAA))
	  				Toast.makeText(this, "开关防区命令执行成功！", Toast.LENGTH_SHORT).show();
	  			else if(comm[1]==(byte)(0xAB))
	  				;
	  			else if(comm[1]==(byte)(0xAC))
	  				{
	  				Toast.makeText(this, "防区数据库读取成功！", Toast.LENGTH_SHORT).show();
	  				this.closeOptionsMenu();
	  				byte [] msg1={(byte)(0xA4)};
	  		   		sendMessage(msg1,1);
	  				updataListview();
	  		   		msg1=null;
	  		        if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
	  		             Toast.makeText(RoomSet.this, R.string.not_connected, Toast.LENGTH_SHORT).show();
	  					}
	  			}
	  			else if(comm[1]==(byte)(0xAD))
	  				Toast.makeText(this, "撤防/布防命令执行成功！", Toast.LENGTH_SHORT).show();
	  			else if(comm[1]==(byte)(0xAE))
	  				Toast.makeText(this, "拨号数据库写入成功！", Toast.LENGTH_SHORT).show();
	  			else if(comm[1]==(byte)(0xAF))
	  				Toast.makeText(this, "拨号数据库读取成功！", Toast.LENGTH_SHORT).show();
	  			waitingback=false;
	  			break;
	  		case (byte)(0XB6)://resend the last message
	  			waitingback=false;
	  			// 0xB6 asks for the last payload again; it is sent again unchanged.
	  			sendMessage(lastMsg,lastLen);
	  	        if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
	  	             Toast.makeText(RoomSet.this, R.string.not_connected, Toast.LENGTH_SHORT).show();
	  				}
		        		 break;
	  		case (byte)(0XB3)://timedata
	  			waitingback=false;
	  			if(comm.length<12)
	  				break;
	  			mTime=new Time();
	  			// 0xB3 needs 12 bytes: a three-byte code, a two-byte year, then month, day,
	  			// weekday, hour, minute and second.
	  			durecode=byteToUnsigned(comm[1])*256*256+byteToUnsigned(comm[2])*256+byteToUnsigned(comm[3]);
	  			mTime.year=byteToUnsigned(comm[4])*256+byteToUnsigned(comm[5]);
	  			mTime.month=byteToUnsigned(comm[6]);
	  			mTime.monthDay=byteToUnsigned(comm[7]);
	  			mTime.weekDay=byteToUnsigned(comm[8]);
	  			mTime.hour=byteToUnsigned(comm[9]);
	  			mTime.minute=byteToUnsigned(comm[10]);
	  			mTime.second=byteToUnsigned(comm[11]);
        		 break;
        		 
	  			
	  		case (byte)(0xB2)://alarmdata
	  			waitingback=false;
	  			if(comm.length<8)
	  				break;
	  			// 0xB2 flag byte at comm[7]. When bit 0x01 is set, only comm[1] is read and that
	  			// alarm is deleted if present; otherwise the full 15 bytes are needed.
	  			int isdel=byteToUnsigned(comm[7]);
	  			if((isdel&0x01)>0)
	  			{
	  				int delid=byteToUnsigned(comm[1]);
	  				if(alarm_db.getValue(delid)!=null)
	  					alarm_db.delete(delid);
	  				break;
	  			}
	  			if(comm.length<15)
	  				break;
	  			myAlarm=new MyAlarm();
	  			// Bit 0x02 gives the status low bit and bit 0x80 adds 2. For example, 0x82 gives
	  			// status 3 and 0x02 gives status 1. Bit 0x04 sets action and bit 0x08 sets
	  			// countdown, mirroring SendAlarmData.
	  			if((isdel&0x80)==0)
	  			{
		  			if((isdel&0x02)>0){
		  				myAlarm.status=1;
		  			}
		  			else{
		  				myAlarm.status=0;
		  			}
	  			}
	  			else
	  			{
	  				if((isdel&0x02)>0){
		  				myAlarm.status=3;
		  			}
		  			else{
		  				myAlarm.status=2;
		  			}
	  			}
	  			if((isdel&0x04)>0){
	  				myAlarm.action=1;
	  			}
	  			else{
	  				myAlarm.action=0;
	  			}
	  			if((isdel&0x08)>0){
	  				myAlarm.countdown=1;
	  			}
	  			else{
	  				myAlarm.countdown=0;
	  			}
	  			myAlarm.id=byteToUnsigned(comm[1]);
	  			myAlarm.deviceid=byteToUnsigned(comm[2]);
	  			myAlarm.date=byteToUnsigned(comm[8])*256*256*256+byteToUnsigned(comm[9])*256*256+byteToUnsigned(comm[10])*256+byteToUnsigned(comm[11]);
	  			myAlarm.weekday=byteToUnsigned(comm[12]);
	  			myAlarm.time=byteToUnsigned(comm[13])*256+byteToUnsigned(comm[14]);
	  			myAlarm.changed=0;
	  			// An alarm is inserted when its id is new and overwritten otherwise, with changed
	  			// cleared so it is not sent back.
	  			if(alarm_db.getValue(myAlarm.id)==null)
	  				alarm_db.insert(myAlarm);
	  			else
	  				alarm_db.update(myAlarm.id, myAlarm);
        		 break;
	  		case (byte)(0XB1)://commanddata
        		 break;
        		 
        	}
	  }
	  /**
	   * Receives one raw frame, 0x7E through 0x7A. Frames shorter than six bytes, or a length
	   * larger than the buffer, are ignored.
	   */
	  private void ProcessCommand(byte [] message,int length) {
		  int i=0;
		  if(message==null||length<6||length>message.length)
			  return;
		  byte [] command=new byte[length];
		  int j=0;
		  while(i<length)
    	  {
    		  if(message[i]==(byte)(0x70)&&i+1<length)
    		  {
    			  // An escape pair is rebuilt by addition: 0x70 0x0A gives 0x7A, and 0x70 0x00
    			  // gives 0x70. A 0x70 in the last position is copied as it is.
    			  command[j]=(byte)(message[i]+message[i+1]);
    			  i++;
    		  }
    		  else
    		  {
    			  command[j]=message[i];
    		  }
    		  i++;
    		  j++;    		  
    	  }
    	  i=0;
		  if(command[i]==(byte)(0x7E))
		  {
			  // The header length counts payload bytes. Six bytes of overhead (start, two length
			  // bytes, two sum bytes, end) must fit beside it, or the frame is dropped.
			  int commandlenth=byteToUnsigned(command[i+1])*256+byteToUnsigned(command[i+2]);
			  if(commandlenth>command.length-6)//00 00前导 00 00 命令 00 00累加和 7A
				  return;
			  int sum=0;
			  int checksum=byteToUnsigned(command[i+commandlenth+3])*256+byteToUnsigned(command[i+commandlenth+4]);
			  byte [] data=new byte[commandlenth];
			  for(int t=0;t<commandlenth;t++)
			  {
				  sum+=byteToUnsigned(command[t+i+3]);
				  data[t]=command[t+i+3];
			  }
			  // A wrong sum or a missing 0x7A answers with the one-byte 0xAB request, and the
			  // payload is discarded.
			  if(sum!=checksum||command[i+commandlenth+5]!=(byte)(0x7A))
			  {
		  			byte [] msg={(byte)(0xAB)};
		  			sendMessage(msg,1);
		  			data=null;
					if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
						Toast.makeText(RoomSet.this, R.string.not_connected, Toast.LENGTH_SHORT).show();
					}
			  }
			  else
				  ProcessData(data);
		  }	
	  }
	  /**
	   * Scans the read bytes one at a time. 0x7E starts a fresh buffer and 0x7A appends itself and
	   * dispatches. Other bytes append, so a frame may span several reads.
	   */
	  private void ProcessDataCommand(byte [] message,int length) {
		  int i=0;
		  if(message==null)
			  return;
		  if(length>message.length)
			  length=message.length;
		  while(i<length)
		  {
			  if (message[i]==(byte)(0x7E) )
			  {
				  port_data_conmand=null;
				  port_data_conmand=new byte[256];
				  port_data_conmand[0]=(byte)(0x7E);
				  port_data_conmand_length=1;
			  }
			  else if(message[i]==(byte)(0x7A))
			  {
				  if(port_data_conmand_length<port_data_conmand.length)
				  {
					  port_data_conmand[port_data_conmand_length]=(byte)(0x7A);
					  port_data_conmand_length++;
					  ProcessCommand(port_data_conmand,port_data_conmand_length);
				  }
				  // The buffer is reset after dispatch, even when it was full and nothing was
				  // sent. Stray bytes that follow then collect from index 0 and fail the 0x7E
				  // check in ProcessCommand.
				  port_data_conmand_length=0;
			  }
			  else
			  {
				  if(port_data_conmand_length<port_data_conmand.length)
				  {
					  port_data_conmand[port_data_conmand_length]=message[i];
					  port_data_conmand_length++;
				  }
			  }			  
			  i++;
		  }
	  }
	  /**
	   * Maps a signed byte to 0 to 255; for example, (byte)0xAD, which is -83, becomes 173.
	   */
	  private static int byteToUnsigned(byte b) {
	        int iout = b;
	        if (b < 0)
	        {
	            iout = b + 256;
	        }
	        return iout;
	    }
	  /**
	   * Runs ProcessData for one payload on its own thread.
	   */
	  public class ProcessDataThread extends Thread{
	        byte [] data=null;
	        ProcessDataThread(byte [] mydata)
	        {
	        	data=mydata;
	        }
	        public void run()
	        {
	        	ProcessData(data);
	        }
	    }

	  /**
	   * Reloads mData from db with getData(1) and waits 100 ms. It then posts UPDATA_LIST so the
	   * adapter redraws on the main thread.
	   */
	  private void updataListview(){
		    mData.clear();
			mData = getData(1);
			SystemClock.sleep(100);
			Message message = new Message();   
		    message.what = UPDATA_LIST;
		    mHandler.sendMessage(message); 
	  }
	  /**
	   * Cached child views of one row, stored in the row view's tag so recycled rows skip
	   * findViewById.
	   */
	  public final class ViewHolder{
		public ImageView img;
		public TextView title;
		public TextView info;
		public Button viewBtn;
		public ToggleButton toggleButton;
	  }
	  /**
	   * getItem and getItemId return placeholders; every row callback reads mData by position
	   * instead.
	   */
	  public class MyAdapter extends BaseAdapter{
		  
		  private LayoutInflater mInflater;


		  public MyAdapter(Context context){
			  this.mInflater = LayoutInflater.from(context);
			}

		  @Override
		  public int getCount()         {
			  return mData.size();
			}

		  @Override
		  public Object getItem(int arg0){
			  return null;
			}

		  @Override
		  public long getItemId(int arg0){
			  return 0;
			}


		  @Override
		  public View getView(final int position, View convertView, ViewGroup parent)         {
			  ViewHolder holder = null;
			  if (convertView == null)             {

				  holder=new ViewHolder();   
				    
				  convertView = mInflater.inflate(R.layout.mylistview, null);     
	                 holder.img = (ImageView)convertView.findViewById(R.id.img);
	                 holder.title = (TextView)convertView.findViewById(R.id.title);
	                 holder.info = (TextView)convertView.findViewById(R.id.info);
	                 holder.viewBtn = (Button)convertView.findViewById(R.id.view_btn);
	                 holder.toggleButton = (ToggleButton)convertView.findViewById(R.id.toggle_Button);
	                 convertView.setTag(holder); 
	             }else {
	            	 holder = (ViewHolder)convertView.getTag();
	             }
				// The img value picks the icon family: 0, 1 or any other type. The found flag then
				// picks the first or second icon of that family.
				String typ = (String)mData.get(position).get("img");
				int type=Integer.parseInt(typ);
				if(type==0){
					if(((Integer)mData.get(position).get("isfound")).intValue()==1)
					holder.img.setBackgroundResource(R.drawable.a1);
					else
					holder.img.setBackgroundResource(R.drawable.a2);
				}
				else if(type==1){
					if(((Integer)mData.get(position).get("isfound")).intValue()==1)
					holder.img.setBackgroundResource(R.drawable.k1);
					else
					holder.img.setBackgroundResource(R.drawable.k2);
				}
				else {
					if(((Integer)mData.get(position).get("isfound")).intValue()==1)
					holder.img.setBackgroundResource(R.drawable.b1);
					else
					holder.img.setBackgroundResource(R.drawable.b2);
				}
				holder.title.setText((String)mData.get(position).get("title")); 
				holder.info.setText("id:"+(String)mData.get(position).get("info")+"  等级："+
				(String)mData.get(position).get("level")); 
				
				if(((Integer)mData.get(position).get("status")).intValue()==1)
				holder.toggleButton.setChecked(true); 
				else
				holder.toggleButton.setChecked(false); 		
				
				
				holder.img.setOnClickListener(new View.OnClickListener() { 
					 public void onClick(View v) {
				        	String id = (String)mData.get(position).get("id");
				        	int myid = Integer.parseInt(id);
				        	changeName(myid);
				     }

				});
		        // Uses the same 800 ms lock before it opens the timer screen for this row.
		        holder.viewBtn.setOnClickListener(new View.OnClickListener() { 
				     public void onClick(View v) {
							if(!actioning)
							{
								actioning=true;
								timethread=new TimeThread();
								timethread.start();
								 SetTime(position);
							}
				     }

				});
				  final ToggleButton togbtn=holder.toggleButton;
		        holder.toggleButton.setOnClickListener(new View.OnClickListener() { 
				     public void onClick(View v) {
							// During the lock, the tap's own check change is undone, so the toggle
							// keeps showing the last sent state.
							if(actioning)
							{
								togbtn.setChecked(!(togbtn.isChecked()));
								return;
							}
							actioning=true;
							timethread=new TimeThread();
							timethread.start();
				        	String id = (String)mData.get(position).get("id");
				        	int myid = Integer.parseInt(id);
				        	ZsSwitch mySwitch = db.getValue(locgroupcode, myid);
				             			// When not connected, the toggle is forced off and nothing
				             			// is sent or saved.
				             			if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
				             	             Toast.makeText(getApplicationContext(),"请检查蓝牙连接", Toast.LENGTH_SHORT).show();
				             	             togbtn.setChecked(false);
				             				}
				             			else
				             			{
				                        if(togbtn.isChecked())
				                        {
				                            mySwitch.status=1;  
				              		  		// Builds the same frame SendSwitchData builds with
				              		  		// mode 1: the 64 bit follows the new status and the
				              		  		// delete bit stays clear.
				              		  		byte [] switchdata={(byte)(0xA6),(byte)(mySwitch.id),
				              		  				(byte)(mySwitch.code/(256*256)%256),(byte)(mySwitch.code/256%256),(byte)(mySwitch.code%256),
				              		  				0,0};
				              		  		int level=0;
				              		  		if(mySwitch.status==1)
				              		  			level+=64;
				              		  		level+=mySwitch.level;
				              		  		switchdata[5]=(byte)level;
				              		  		switchdata[6]=(byte)mySwitch.type;
				              		  		sendMessage(switchdata,7);
				              				if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
				              		                Toast.makeText(RoomSet.this, R.string.not_connected, Toast.LENGTH_SHORT).show();
				              				}
				                        }
				                        
				                        else
				                        {
				                        	mySwitch.status=0;
				              		  		byte [] switchdata={(byte)(0xA6),(byte)(mySwitch.id),
				              		  				(byte)(mySwitch.code/(256*256)%256),(byte)(mySwitch.code/256%256),(byte)(mySwitch.code%256),
				              		  				0,0};
				              		  		int level=0;
				              		  		if(mySwitch.status==1)
				              		  			level+=64;
				              		  		level+=mySwitch.level;
				              		  		switchdata[5]=(byte)level;
				              		  		switchdata[6]=(byte)mySwitch.type;
				              		  		sendMessage(switchdata,7);
				              				if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
				              		                Toast.makeText(RoomSet.this, R.string.not_connected, Toast.LENGTH_SHORT).show();
				              				}

				                        }

				                        // The new status is saved for this group and the list is
				                        // reloaded, so the row shows what was sent.
				                        db.update(locgroupcode, myid, mySwitch);
				             			 updataListview();
				                      
				         				if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
				         	             Toast.makeText(RoomSet.this, R.string.not_connected, Toast.LENGTH_SHORT).show();
				         				}
				             			}				          				
				     }

				});

			  return convertView;
		  }     
		} 
		  /**
		   * Sleeps 800 ms, then posts MESSAGE_TIMER, which clears actioning on the main thread.
		   */
		  public class TimeThread  extends Thread {
			     public void run() {    
			         try {   
			             Thread.sleep(800);   
			             Message msg = new Message();   
			             msg.what = MESSAGE_TIMER;   
			             mHandler.sendMessage(msg);   
			         } catch (InterruptedException e) {   
			             e.printStackTrace();   
			         }   
			     }   
			 }   
		 public boolean onCreateOptionsMenu(Menu menu) {
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.option_menu,menu);
				return true;
			}
		 public void openOptionsMenu(){
			 super.openOptionsMenu();
		 }
		 public void closeOptionsMenu(){
			 super.closeOptionsMenu();
		 }
		/**
		 * Menu actions: scan opens the picker with type 1, and new switch adds a row. Set password
		 * and dial settings open their screens, and learn opens the device learn list.
		 */
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			case R.id.scan:
	            // Launch the DeviceListActivity to see devices and do scan
	            Intent serverIntent = new Intent(this, DeviceListActivity.class);
	    		Bundle bundle = new Bundle(); 
	    		bundle.putInt("type",1);
	            serverIntent.putExtras(bundle);
	            startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
				return true;
				
			case R.id.newswitch:
				if(addr.equals("")){
					Toast.makeText(this, "请检查蓝牙连接", Toast.LENGTH_SHORT).show();
					return false;
				}
	    		// The new switch takes the lowest id from 0 upward that has no row in this group.
	    		// For example, with ids 0 and 1 taken, it gets 2.
	    		int id=0;
	    		while(db.getValue(locgroupcode, id)!=null){
	    			id++;
	    		}
	    		ZsSwitch mySwich=new ZsSwitch();
	    		 mySwich.groupnumb=locgroupcode;
	    		 mySwich.id=id;
	    		 mySwich.type=0;
				 mySwich.isfound=1;
				 mySwich.code=0x555500;
			     db.insert(mySwich);
				SendSwitchData(mySwich,1);
				updataListview();
				changeName(id);
				return true;
				
			case R.id.set_password:
				Intent passwordIntent = new Intent(this, SetPassword.class);
				startActivityForResult(passwordIntent, REQUEST_SET_PASSWORD);
				return true;	
				
			case R.id.study:
				StudyDialogOtherDev();
				return true;
				
			case R.id.dail:
				Intent dailIntent = new Intent(this, DailSetting.class);
				startActivity(dailIntent);
				return true;	
			}
			return false;
		}
}
