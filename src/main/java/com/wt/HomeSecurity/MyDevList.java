/*
 * Shows the sensors of the current group as a list read from dbHelper, and turns taps on that list
 * into Bluetooth frames sent to the alarm host. Each action reads the record for a device id,
 * sends it or a short byte frame through ProcessBluetoothData, writes back to the database and
 * then calls updataListview. updataListview reloads mData and posts UPDATA_LIST to mHandler, which
 * redraws the list. Actions fired from a row set the shared actioning flag, and a TimeThread
 * clears it 800 ms later, so taps during that window are ignored. The alarm flow uses the shared
 * alarming flag: the siren keeps replaying until a dialog, or SetSecurity, clears it.
 */
package com.wt.HomeSecurity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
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
import com.wt.Buletooth.ProcessBluetoothData;
import com.wt.ReadSMS.SMSDBObserver;
import com.wt.ReadSMS.SMSSend;
import com.wt.database.PhonenumdbHelper;
import com.wt.database.SceneDBHelper;
import com.wt.database.SharedPreferencesHelper;
import com.wt.database.TimeDBHelper;
import com.wt.database.dbHelper;
import com.wt.timer.SetTime;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyDevList extends Activity implements View.OnTouchListener ,
GestureDetector.OnGestureListener {
	GestureDetector mGestureDetector;
	/**
	 * A fling switches tabs only if the horizontal travel exceeds 80 pixels and the horizontal
	 * speed exceeds 150 pixels per second.
	 */
	private static final int FLING_MIN_DISTANCE =80; 
    private static final int FLING_MIN_VELOCITY =150;
	
	private static final boolean D = true;
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";
	
	
	public static final int MESSAGE_STATE_CHANGE	=1;			//蓝牙连接消息
	public static final int MESSAGE_READ			=2;			//读一条蓝牙消息
	public static final int MESSAGE_WRITE			=3;			//发送一条蓝牙消息
	public static final int MESSAGE_DEVICE_NAME		=4;			//蓝牙名称
	public static final int MESSAGE_TOAST			=5;			//toast消息
	public static final int UPDATA_LIST				=6;			//更新listview			
	public static final int MESSAGE_TIMER			=7;			//跟定时查询任务有关的消息
	public static final int MESSAGE_ALARMTIMER		=8;			//跟报警声音查询任务有关的消息
	public static final int MESSAGE_SETSECURITY		=9;			//跟设防操作相关的消息	
	
	
	
	private static final int ADD_SWITCH 			  = 0;
	private static final int REQUEST_CONNECT_DEVICE =1;		//连接蓝牙设备
	private static final int REQUEST_ENABLE_BT 		=2;		//开启蓝牙
	private static final int REQUEST_CHANGE_NAME	=3; 	//更改名称、等级
	private static final int REQUEST_SET_TIME		=4; 	//设置时间
	private static final int REQUEST_SET_PASSWORD 	=5;		//设置密码
	
	private static final int MAIN_ON_CODE			=1;
	private static final int MAIN_OFF_CODE			=0;
	
	/**
	 * Static, so other classes can reach the audio service through this activity once onCreate has
	 * run.
	 */
	public static AudioManager am;
	TelephonyManager tm;
	ITelephony iTelephony;
	private ListView listview;
	/**
	 * Each row map holds "id", "img", "info" and "level" as Strings and "status" as an Integer;
	 * the adapter and the click handlers cast them to these types.
	 */
	private List<Map<String, Object>> mData;
	private MyAdapter adapter;
	private TimeDBHelper alarm_db;
	private dbHelper db;
	private SceneDBHelper scene_db;
	private PhonenumdbHelper phone_db;
	private SMSDBObserver smsobserver;
	ProcessBluetoothData myBuletooth;
	SharedPreferencesHelper sp;
	/**
	 * Set when a row's toggle or timer button starts an action and cleared by MESSAGE_TIMER; while
	 * it is true, further row actions are refused.
	 */
	private boolean actioning = false;
	private TimeThread timethread;
	/**
	 * True while the siren loop in play should keep restarting; SetSecurity and the alarm dialog
	 * set it to false to stop the loop.
	 */
	private boolean alarming = false;
	private int numPhone = 0;
	MediaPlayer mp = null; 
	

	@Override  //创建时，首先执行
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		
		// Both the Bluetooth helper and dbHelper get mHandler, so updates they post arrive in the
		// same handleMessage as this activity's own messages.
		myBuletooth =new ProcessBluetoothData(mHandler,MyDevList.this);
		tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		
		//创建一个监听短信数据库的监听者
		smsobserver = new SMSDBObserver(mHandler,MyDevList.this);	
		getContentResolver()
		.registerContentObserver(Uri.parse("content://sms"), true, smsobserver);
       //实例化iTelephony
        try{
            // getITelephony is reached by reflection to get an ITelephony that can end a call. If
            // that fails, iTelephony stays null, and every endCall site checks for null first.
            Method getITelephonyMethod = TelephonyManager.class.getDeclaredMethod("getITelephony");
            getITelephonyMethod.setAccessible(true);
            iTelephony = (ITelephony)getITelephonyMethod.invoke(tm);
        }catch(Exception e){
            e.printStackTrace();
        }
       
		db = new dbHelper(MyDevList.this,mHandler);
		alarm_db = new TimeDBHelper(MyDevList.this);
		scene_db = new SceneDBHelper(MyDevList.this);
		phone_db = new PhonenumdbHelper(MyDevList.this);
		sp = new SharedPreferencesHelper(this,"contacts");
		listview = (ListView) findViewById(R.id.main_switchs);
		// The list is filled once here; later refreshes replace mData through updataListview.
		mData = getData(0);
		adapter = new MyAdapter(this);
		listview.setAdapter(adapter);
        
		//listview的长按监听
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The dialogs receive the device id stored in the row, not the list position.
					String _id = (String) mData.get(position).get("id");
					int i = Integer.parseInt(_id);
					OptionDialog(i);
					return true;
				}
		});
		//全开、全关、拨号按钮
		Button button = (Button) findViewById(R.id.main_allon);	
	
		Button button1 = (Button) findViewById(R.id.main_alloff);
	
		Button button2 = (Button) findViewById(R.id.main_dail);
		//接收广播后刷新列表
		IntentFilter intentf=new IntentFilter();
		intentf.addAction("cn.abel.action.broadcast");
		MyBroadcastReceiver myBroadcastReceiver=new MyBroadcastReceiver();
		// Any broadcast with this action reloads the list from the database.
		registerReceiver(myBroadcastReceiver, intentf);
		
		// The activity is its own gesture listener; onTouch forwards the list's touch events here
		// so that onFling can see swipes.
		mGestureDetector = new GestureDetector(this);  
		listview.setOnTouchListener(this);    
		listview.setLongClickable(true);
	}

	/**
	 * Holds the last arm or disarm type (1 or 2) passed to SetSecurity.
	 */
	int isSecuritying = 0;
	//设防以及解除警报
	public void SetSecurity(int type, boolean sendSms) {
		//sendSms==true,发短信给房主	
		String[] msg = new String[]{ "", "已撤防", "已布防", "已解除报警"};
		// msg is indexed by type: 1 means disarmed, 2 armed and 3 alarm cleared. Every type except
		// 2 also stops the siren loop and hangs up a call in progress. When sendSms is true, type
		// must be 0 to 3 or the lookup throws. When it is false, type is only sent to the host as
		// the second byte of the frame.
		if(type != 2){
			alarming = false;
			if(mp!=null)
				mp.release();
			try {
				if (iTelephony != null)
					iTelephony.endCall();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// Only arm (2) and disarm (1) change the stored state of every device through setAllOn.
		if(type == 2||type == 1){
			isSecuritying = type;
			db.setAllOn(type);
		}
		if(sendSms)
		{
		SMSSend mySend = new SMSSend(this);
		String[] numStrings = phone_db.getHostValue();
		for(int i=0;i<numStrings.length;i++)
		mySend.sendSMS(null, numStrings[i], msg[type]);
		}
		// The frame is sent before the connection is checked, so the toast only reports that the
		// send could not reach the host.
		byte[] message = { (byte) 0xad,(byte)type};
		ProcessBluetoothData.sendMessage(message, 2);
		if (HomeSecurity.mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
			Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();
		}	
	}
	
	//捕获返回键
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = false;  
		// Back is consumed and returns to the first tab, so the activity is not finished.
		if(keyCode == KeyEvent.KEYCODE_BACK){  
			MainTab.tabHost.setCurrentTab(0);
			ret = true;  
		}  
		else  
		{  
			ret = super.onKeyDown(keyCode, event);  
		}  
		return ret;  
	} 
	//长按弹出对话框
	private void OptionDialog(final int i)
	{
		// The positive button leads to learning and the negative one to deletion; both act on
		// device id i.
		new AlertDialog.Builder(this)
		.setTitle("操作")
		.setMessage("请选择要执行的操作")
		.setPositiveButton("学习",new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				StudyDialog(i);
			}
		})
		.setNegativeButton("删除", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DeleteDialog(i);
			}
		}).show();
	}
	
	//选择学习
	private void StudyDialog(final int i)
	{
		String[] choices = new String[] { "探头学习" };
		final AlertDialog dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.btn_star)
				.setTitle("学习").setItems(choices, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
							// The learn frame is 0xa9, the device id, then 0x63, with 3 as the
							// length argument.
							byte[] studycode = { (byte) 0xa9, (byte) i, (byte)0x63};
							Toast.makeText(MyDevList.this, "探头学习中...", Toast.LENGTH_LONG).show();
							ProcessBluetoothData.sendMessage(studycode, 3);	
							if (HomeSecurity.mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
								Toast.makeText(MyDevList.this, R.string.not_connected, Toast.LENGTH_SHORT).show();
							}
							try {
								// Dialog's private mShowing is set to false, so the dismiss call
								// below, and the automatic dismiss after a list tap, return early;
								// the dialog stays open for the confirm button. Reflection errors
								// are silently ignored.
								Field field = dialog.getClass().getSuperclass().getDeclaredField(  
										"mShowing");  
								field.setAccessible(true);  
								// 将mShowing变量设为false，表示对话框已关闭  
								field.set(dialog, false);  
								dialog.dismiss();  
							} catch (Exception e) {  
							}  
					}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// On confirm, the stored record for the device is resent with flag 1. mShowing is
				// then restored to true so that dismiss really closes the dialog.
				ZsSwitch mySwich = db.getValue(HomeSecurity.locgroupcode, i);
				myBuletooth.SendSwitchData(mySwich, 1);		
				try {
					Field field = dialog.getClass().getSuperclass().getDeclaredField(  
							"mShowing");  
					field.setAccessible(true);  
					// 将mShowing变量设为true，使对话框可以关闭  
					field.set(dialog, true);  
					dialog.dismiss();  
				} catch (Exception e) {  
				}  				
			}
		}).create();
		dialog.show();
	}
	
	/**
	 * Plays the raw alarm sound. When playback completes, the player is released, the code waits
	 * 50 ms and starts again while alarming is true, so the siren loops until the flag is cleared.
	 * After any exception, a toast is shown and the same retry is made.
	 */
	private void play() {  
		try {
			mp = MediaPlayer.create(this, R.raw.alarm);  
			mp.start(); 
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()  {  
				@Override  
				public void onCompletion(MediaPlayer mp) {  
					// 释放资源  
					mp.release(); 
					SystemClock.sleep(50);
					if(alarming)
					play();
				}  
			});  
		} catch (Exception e) {  
			Toast.makeText(this, "发生错误了:" + e.getMessage(), Toast.LENGTH_LONG).show();  
			mp.release();
			if(alarming)
			play();
		}  
	
	}  
	//报警对话框
	private void AlarmDialog()
	{
		// The flag is set before play, so its completion callback keeps looping; the confirm
		// button clears it, releases the player and ends any call.
		alarming = true;
		play();
		new AlertDialog.Builder(this)
		.setTitle("解除")
		.setMessage("解除报警？")
		.setPositiveButton("确定",new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alarming = false;
				if(mp!=null)
					mp.release();
				try {
					if (iTelephony != null)
						iTelephony.endCall();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}).show();

	}
	
	/**
	 * The record is read and sent with flag 0 before the row is deleted, because db.getValue needs
	 * it to still exist. The device is then removed from every scene of the group, and the scenes
	 * it touched are returned. Its row and its timers (device type 0) are deleted next. Each
	 * affected scene is then resent with flag 1 so the host matches the database, and the list is
	 * refreshed.
	 */
	private void DeleteDialog(final int i)
	{
		new AlertDialog.Builder(this)
		.setTitle("删除")
		.setMessage("确定删除当前项？")
		.setPositiveButton("确定",new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ZsSwitch mySwich = db.getValue(HomeSecurity.locgroupcode, i);
				myBuletooth.SendSwitchData(mySwich, 0);	
				
				List<MyScene> list = scene_db.DeleAllNumSwitchAllInGroup(HomeSecurity.locgroupcode, i);
				db.delete(HomeSecurity.locgroupcode,i);
				DeleteAlarmInDevice(i, 0);
			
				for(int j = 0;j<list.size();j++){
					myBuletooth.SendScene(list.get(j), 1);
				}
				updataListview();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}
	
	// 根据限制条件DeviceNmb和DeviceType，删除绑定到该设备上的定时器
		private void DeleteAlarmInDevice(int devicenumb, int type) {
			// A delete message goes to the host for each timer id before the local rows are
			// removed. With no timers, nothing is sent and no refresh happens.
			List<MyAlarm> alarm_list = alarm_db.getAllInDevice(devicenumb, type);
			int count = alarm_list.size();
			if (count >= 1) {
				for (int i = 0; i < count; i++) {
					MyAlarm myAlarm = alarm_list.get(i);
					myBuletooth.sendDeleAlarmItem(myAlarm.id);
				}
				alarm_db.DeleItemInDevice(devicenumb, type);
				updataListview();
			}
		}
	
	/***********************************************************************************
	 * 功能：获取activity回传的数据
	 * 参数：requestCode请求码，resultCode是否成功，data回传的数据
	 *  
	 *************************************************************************************/
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results for REQUEST_CHANGE_NAME and REQUEST_SET_TIME are handled; other request
		// codes are ignored.
		switch (requestCode) {
		case REQUEST_CHANGE_NAME:
			if (resultCode == Activity.RESULT_OK) {
				String newname = data.getExtras().getString("name");
				int _id = data.getExtras().getInt("id");
				int level = data.getExtras().getInt("level");
				int type =  data.getExtras().getInt("type");
				String ringmusic =  data.getExtras().getString("ringmusic");
				String musicid =  data.getExtras().getString("musicid");
			
				ZsSwitch mySwitch = db.getValue(HomeSecurity.locgroupcode, _id);
				if(mySwitch!=null){
					// Padding with six spaces makes the length at least 6, so this branch is
					// always taken and the name is always exactly six characters: "abc" becomes
					// "abc" followed by three spaces, and "kitchen1" becomes "kitche".
					if((newname+"      ").length()>=6)
						mySwitch.name = (newname+"      ").substring(0, 6);
					else	
						mySwitch.name = newname;
					mySwitch.type = type;
					mySwitch.level = level;
					mySwitch.ringmusic = ringmusic;
					mySwitch.musicid = musicid;
					db.update(HomeSecurity.locgroupcode, _id, mySwitch);	
					myBuletooth.SendSwitchData(mySwitch, 1);
					updataListview();
				}

			}
			break;
		case REQUEST_SET_TIME:
			// The whole timer list is resent whatever resultCode the timer screen returned.
			myBuletooth.SendAlarmDataList();
			break;
		default:
			break;
		}
	}
	
	/**
	 * mode is not used. If HomeSecurity.addr is empty, an empty list is returned without querying
	 * the database.
	 */
	private List<Map<String, Object>> getData(int mode) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		if (!HomeSecurity.addr.equals("")) {
			list = db.getAllInGroup(HomeSecurity.locgroupcode);
		}
		return list;
	}

	/**
	 * Opens the timer screen for the row's device with device type 0; onActivityResult then
	 * resends all timers.
	 */
	public void SetTime(int myposition) {
		String id = (String) mData.get(myposition).get("id");
		int i = Integer.parseInt(id);

		Intent intent = new Intent(this, SetTime.class);
		Bundle bundle = new Bundle();
		bundle.putInt("deviceid", i);
		bundle.putInt("devicetype", 0);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_SET_TIME);
	}
	//改名对话框
	public void changeName(int  id) {
		// Each field comes from its own db.getValue call; mode 0 is passed together with the
		// current values, and the edited values come back through REQUEST_CHANGE_NAME.
		String name = db.getValue(HomeSecurity.locgroupcode, id).name;
		int level = db.getValue(HomeSecurity.locgroupcode, id).level;
		int type =  db.getValue(HomeSecurity.locgroupcode, id).type;
		int mode = 0;
		String ringmusic =  db.getValue(HomeSecurity.locgroupcode, id).ringmusic;
		String musicid =  db.getValue(HomeSecurity.locgroupcode, id).musicid;
		Intent intent = new Intent(this, changeName.class);
		Bundle bundle = new Bundle();
		bundle.putString("name", name);
		bundle.putInt("id", id);
		bundle.putInt("level", level);
		bundle.putInt("type", type);
		bundle.putInt("mode", mode);
		bundle.putString("ringmusic", ringmusic);
		bundle.putString("musicid", musicid);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CHANGE_NAME);
	}
	// 报警模式判定
		private void Alarm(final int level) {
			// Nothing happens while an alarm is already running. Levels 1 and 2 or above take the
			// same actions, and a level of 0 or below does nothing. The isDail preference starts
			// the siren and dialog, and isVoice places a call.
			if (!alarming) {
				if (level == 1) {
					if (sp.getValueInt("isDail") == 1)
						AlarmDialog();
					if (sp.getValueInt("isVoice") == 1)
						AlarmCall();
				} else if (level >= 2) {
					if (sp.getValueInt("isDail") == 1)
						AlarmDialog();
					if (sp.getValueInt("isVoice") == 1)
						AlarmCall();
				}
			}
		}
	
	/**
	 * Always dials the number at index 0 of the phone database. If there is none, alarming is
	 * cleared so a later alarm can start.
	 */
	private void AlarmCall(){
		numPhone = 0;
		String numberString = phone_db.getValue(numPhone);// 取数据库里的第一个号码
		if (numberString == null) {
			alarming = false;
		} else {
			//直接拨打电话
			Intent intent1 = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + numberString));
			startActivity(intent1);
		}
	}

	
	/**
	 * Maps a signed byte to 0 to 255: for example (byte)0xad is -83, and -83 + 256 gives 173.
	 */
	private static int byteToUnsigned(byte b) { 
		return b >= 0?b:(b+256); 
	} 
		
	
	/**
	 * The old list is cleared before it is replaced, and the 100 ms sleep blocks the calling
	 * thread. The redraw is posted as UPDATA_LIST, so the adapter is notified from mHandler's
	 * thread.
	 */
	private void updataListview() {
		mData.clear();
		mData = getData(1);
		SystemClock.sleep(100);
		Message message = new Message();
		message.what = UPDATA_LIST;
		mHandler.sendMessage(message);
	}
	
	/**
	 * Created with no Looper during activity construction, so it runs on that thread's looper;
	 * TimeThread relies on this to touch actioning and views from a background thread.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// UPDATA_LIST only redraws; UPDATA_DEV_LIST reloads from the database first.
			case UPDATA_LIST:
				adapter.notifyDataSetChanged();
				listview.invalidateViews(); 
				break;
				
			case MESSAGE_TIMER:
				actioning = false;
				break;

			// 重新读取数据并刷新列表
			case HomeSecurity.UPDATA_DEV_LIST:
				updataListview();
				break;
		
			default:
				break;
			}
		}
	};



	/**
	 * Reads mData directly at draw time, so it only shows new data after mData is replaced and
	 * UPDATA_LIST is handled. getItem and getItemId return placeholders that the shown code never
	 * uses.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {

			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {

			return mData.size();
		}

		public Object getItem(int position) {

			return null;
		}

		public long getItemId(int position) {

			return 0;
		}

		/**
		 * Row views are reused through the ViewHolder tag. Listeners are set again on every call,
		 * so a reused view always acts on its current position.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.mylistview, null);
				holder.img = (ImageView)convertView.findViewById(R.id.img);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.info = (TextView) convertView.findViewById(R.id.info);
				holder.viewBtn = (Button) convertView.findViewById(R.id.view_btn);
				holder.toggleButton = (ToggleButton) convertView
						.findViewById(R.id.toggle_Button);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String typ = (String)mData.get(position).get("img");
			int type = Integer.parseInt(typ);
			// Types 0 and 1 share one icon, and any type above 4 uses the last icon.
			if(type == 0)
				holder.img.setBackgroundResource(R.drawable.menci90);
			else if(type == 1)
				holder.img.setBackgroundResource(R.drawable.menci90);
			else if(type == 2)
				holder.img.setBackgroundResource(R.drawable.renti90);
			else if(type == 3)
				holder.img.setBackgroundResource(R.drawable.zhanlan90);
			else if(type == 4)
				holder.img.setBackgroundResource(R.drawable.yawu90);
			else
				holder.img.setBackgroundResource(R.drawable.ranqi90);	
			holder.title.setText((String) mData.get(position).get("title"));
			holder.info.setText("id:" + (String) mData.get(position).get("info")+
					"  等级：" + (String) mData.get(position).get("level"));
			// MAIN_ON_CODE (1) shows the toggle as checked; any other status shows it unchecked.
			if ((Integer) mData.get(position).get("status") == MAIN_ON_CODE) {
				holder.toggleButton.setChecked(true);
				holder.toggleButton
						.setBackgroundResource(R.drawable.btn_check_on);
			} else {
				holder.toggleButton.setChecked(false);
				holder.toggleButton
						.setBackgroundResource(R.drawable.btn_check_off);
			}
			holder.img.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					String id = (String) mData.get(position).get("id");
					int myid = Integer.parseInt(id);
					changeName(myid);	
				}
			});
		
			holder.viewBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!actioning) {
						actioning = true;
						timethread = new TimeThread();
						timethread.start();
						SetTime(position);
					}
				}
			});

			final ToggleButton togbtn = holder.toggleButton;
			holder.toggleButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The ToggleButton has already flipped itself when this runs, so setting the
					// opposite state undoes the tap while an action is pending.
					if (actioning) {
						togbtn.setChecked(!togbtn.isChecked());
					} else {
						actioning = true;
						timethread = new TimeThread();
						timethread.start();
						String id = (String) mData.get(position).get("id");
						int myid = Integer.parseInt(id);
						ZsSwitch mySwitch = db.getValue(HomeSecurity.locgroupcode, myid);
						// If the link is down, the toggle is forced off and neither the database
						// nor the host is changed.
						if (HomeSecurity.mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
							Toast.makeText(getApplicationContext(), "请检查蓝牙连接", Toast.LENGTH_SHORT)
									.show();
							togbtn.setChecked(false);
						}
						else{
							if (togbtn.isChecked()) {
								mySwitch.status = MAIN_ON_CODE;
								
								// The 7-byte frame is 0xa6, the id, the 24-bit code in three bytes
								// from high to low, a level byte and the type. For code 0x555500
								// the code bytes are 0x55, 0x55 and 0x00. The level byte adds 64
								// when the device is on: level 2 gives 66 on and 2 off.
								byte[] switchdata = new byte[7];
								switchdata[0] = (byte)0xa6;
								switchdata[1] = (byte)mySwitch.id;
								switchdata[2] = (byte)(mySwitch.code/65536%256);
								switchdata[3] = (byte)(mySwitch.code/256%256);
								switchdata[4] = (byte)(mySwitch.code%256);
								int level = 0;
								if(mySwitch.status == 1)
									level+=64;
								switchdata[5] =(byte) (level+mySwitch.level);
								switchdata[6] = (byte)mySwitch.type;	
								ProcessBluetoothData.sendMessage(switchdata, 7);
								
								if (HomeSecurity.mChatService.getState() != BluetoothChatService.STATE_CONNECTED) 
								Toast.makeText(MyDevList.this, R.string.not_connected, Toast.LENGTH_SHORT).show();
							} else {
								mySwitch.status = MAIN_OFF_CODE;
								
								// This matches the on branch except for status, so bit 64 is left
								// out of the level byte.
								byte[] switchdata = new byte[7];
								switchdata[0] = (byte)0xa6;
								switchdata[1] = (byte)mySwitch.id;
								switchdata[2] = (byte)(mySwitch.code/65536%256);
								switchdata[3] = (byte)(mySwitch.code/256%256);
								switchdata[4] = (byte)(mySwitch.code%256);
								int level = 0;
								if(mySwitch.status == 1)
									level+=64;
								switchdata[5] =(byte) (level+mySwitch.level);
								switchdata[6] = (byte)mySwitch.type;	
								ProcessBluetoothData.sendMessage(switchdata, 7);
								
								if (HomeSecurity.mChatService.getState() != BluetoothChatService.STATE_CONNECTED) 
								Toast.makeText(MyDevList.this, R.string.not_connected, Toast.LENGTH_SHORT).show();
							}
							// The new status is saved only after the frame is sent, and the
							// refresh redraws the toggle from the stored status.
							db.update(HomeSecurity.locgroupcode, myid, mySwitch);
							updataListview();
							if (HomeSecurity.mChatService.getState() != BluetoothChatService.STATE_CONNECTED) 
								Toast.makeText(MyDevList.this, R.string.not_connected, Toast.LENGTH_SHORT).show();

							}
					}
				}
			});
			return convertView;
		}
	}
	

	/**
	 * Holds the child views of one row so getView does not look them up again when it reuses a
	 * view.
	 */
	public final class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView info;
		public Button viewBtn;
		public ToggleButton toggleButton;
	}
	
	/**
	 * Clears actioning 800 ms after a row action by posting MESSAGE_TIMER. If the sleep is
	 * interrupted, no message is posted and actioning stays true.
	 */
	public class TimeThread extends Thread {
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
	
	
	/**
	 * Registered in onCreate for the one action it checks, which reloads the list.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("cn.abel.action.broadcast"))
				updataListview();
		}
	}
	

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// ADD_SWITCH (0) is the only menu item, and onOptionsItemSelected acts on it.
		menu.add(0, ADD_SWITCH, 0, "增加探头");
		return true;
	}

	@Override
	public void openOptionsMenu() {
		super.openOptionsMenu();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		//增加探头
		case ADD_SWITCH:
			int i = 0;
			if (!HomeSecurity.addr.equals("")) {
					// The first id with no record in the group is used: with ids 0, 1 and 3 taken,
					// the new device gets 2. Ids 0 to 98 can be given out, and reaching 99 shows
					// the limit toast.
					while (db.getValue(HomeSecurity.locgroupcode, i) != null) {
						i++;
					}
					if (i >= 99) {
						Toast.makeText(this, "添加失败，最多100组探头！！", Toast.LENGTH_SHORT).show();
					} else {
						// The new record starts with type 0, isfound 1 and the fixed code
						// 0x555500. It is saved, sent with flag 1 and then opened in the rename
						// screen.
						int code = 0x555500;
						ZsSwitch mySwich = new ZsSwitch();
						mySwich.groupnumb = HomeSecurity.locgroupcode;
						mySwich.id = i;
						mySwich.type = 0;
						mySwich.isfound = 1;
						mySwich.code = code;
						db.insert(mySwich);												
						myBuletooth.SendSwitchData(mySwich, 1);				
						updataListview();
						changeName(i);
						return true;
					}
			} else {
				Toast.makeText(this, "请检查蓝牙连接", Toast.LENGTH_SHORT).show();
				return false;
			}
			break;		
		default:
			break;
		}
		return false;
	}
	
	

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
          // Either fling direction goes back to the first tab. The method returns false, so the
          // event is not consumed.
          if (e1 == null || e2 == null) return false;  
            //由右向左滑动  
            if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE &&   
                 Math.abs(velocityX) > FLING_MIN_VELOCITY) {
            	MainTab.tabHost.setCurrentTab(0);
            	
                
            }  
            else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE &&   
           Math.abs(velocityX) > FLING_MIN_VELOCITY){
        	   MainTab.tabHost.setCurrentTab(0); 
    
            }
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		
		
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {  
        // The list's touches go through the gesture detector, and its result decides whether the
        // list also handles the event.
        return mGestureDetector.onTouchEvent(event);  
    } 
}
