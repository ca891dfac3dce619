/*
 * Main screen of a Bluetooth-linked alarm controller: it shows the alarm zones in a grid, arms,
 * disarms or clears the whole system or a single zone, and reacts to alarms the remote unit
 * reports. Commands leave as short byte frames through ProcessBluetoothData.sendMessage. Received
 * bytes arrive in mHandler as MESSAGE_READ, are parsed by ProcessBluetoothData, and return as
 * further handler messages such as MESSAGE_ALARM, MESSAGE_SETSECURITY or UPDATA_LIST. The helper
 * threads only sleep and then post a message, so the shared flags (alarming, actioning,
 * locisSecurity) and the single MediaPlayer are changed on the UI thread. Every database query is
 * scoped by locgroupcode, which is derived from the chosen device's address; a phone-state
 * listener chains alarm calls through the stored numbers and lets a call from a host number toggle
 * arming.
 */
package com.wt.HomeSecurity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.wt.Buletooth.BluetoothChatService;
import com.wt.Buletooth.ClsUtils;
import com.wt.Buletooth.ProcessBluetoothData;
import com.wt.ReadSMS.SMSDBObserver;
import com.wt.ReadSMS.SMSSend;
import com.wt.database.PhonenumdbHelper;
import com.wt.database.RecodedbHelper;
import com.wt.database.SceneDBHelper;
import com.wt.database.SharedPreferencesHelper;
import com.wt.database.TimeDBHelper;
import com.wt.database.WiredbHelper;
import com.wt.database.dbHelper;
import com.wt.timer.SetRoomTime;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The activity is also the gesture listener for the grid: touches on the grid go to
 * mGestureDetector, and a long enough horizontal fling switches MainTab to tab 1.
 */
public class HomeSecurity extends Activity implements View.OnTouchListener,
		GestureDetector.OnGestureListener {
	// Debugging
	private static final String TAG = "HomeSecurity";
	/**
	 * Gates the debug logging in onStart, onResume and the MESSAGE_STATE_CHANGE branch of
	 * mHandler.
	 */
	private static final boolean D = true;

	public static final String DEVICE_NAME = "device_name";

	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE = 1;
	/**
	 * Request codes come back in onActivityResult; REQUEST_CHOOSE_DEVICE has no case there, so
	 * results from the zone screens are ignored.
	 */
	private static final int REQUEST_ENABLE_BT = 2;
	private static final int REQUEST_CHANGE_NAME = 3;
	private static final int REQUEST_SET_TIME = 4;
	private static final int REQUEST_SET_PASSWORD = 5;
	private static final int REQUEST_CHOOSE_DEVICE = 6;
	private static final int REQUEST_SET_PASSWORD_SEC = 7;

	// Message types sent from the BluetoothChatService Handler
	public static final int MESSAGE_STATE_CHANGE = 1;
	/**
	 * These "what" codes are shared with ProcessBluetoothData, the database helpers and the SMS
	 * observer, which all post to mHandler; a new code needs a matching case in handleMessage or
	 * the message is dropped silently.
	 */
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	/**
	 * arg1 is passed to getData as its mode: 0 may seed default zones, and 1, sent by
	 * updataListview, never seeds.
	 */
	public final static int UPDATA_LIST = 6;
	public static final int MESSAGE_TIMER = 7;
	public static final int MESSAGE_ALARMTIMER = 8;
	/**
	 * arg1 0 to 3 is passed to SetSecurity with SMS enabled, and 4 sends the status SMS; any other
	 * value is ignored.
	 */
	public static final int MESSAGE_SETSECURITY = 9;
	/**
	 * arg1 carries the level, arg2 the device id, and obj must be an Integer device type, because
	 * the handler casts it without a check.
	 */
	public static final int MESSAGE_ALARM = 10;
	public static final int MESSAGE_MENU = 11;
	public static final int MESSAGE_PLAY_TIMER = 12;
	public static final int MESSAGE_TRIGGER = 13;
	public static final int MESSAGE_AUTOSECURITY = 14;
	public static final int MESSAGE_WIREDEVCOUNT = 15;
	public static final int MESSAGE_ALARM_TIMER = 16;
	/**
	 * obj is an Integer result flag; the handler treats 0 or 1 as disarmed, 2 as armed and 3 as
	 * alarm cleared.
	 */
	public static final int MESSAGE_DOWNBACK = 17;
	public static final int UPDATA_DEV_LIST = 18;
	public static final int ALARM_COUNTDOWN = 19;
	public static final int MESSAGE_CANCELCOUNTDOWN = 20;
	public static final int MESSAGE_AUTOPAIR = 21;


	// Key names received from the BluetoothChatService Handler
	public static final String TOAST = "toast";

	// Name of the connected device
	private String mConnectedDeviceName = null;

	// Member object for the chat services
	public static BluetoothChatService mChatService = null;

	private BluetoothAdapter mBluetoothAdapter = null;

	static boolean waitingback = false;

	/**
	 * The last three octets of the chosen device's MAC address, with the colons removed. It stays
	 * "" until a device is picked, and while it is "" getData does not push default zones over
	 * Bluetooth.
	 */
	static String addr = "";

	/**
	 * addr read as hex, so "12AB3C" gives 1223484. It scopes every scene, detector and
	 * wired-detector query.
	 */
	public static int locgroupcode = 0;
	public static byte[] port_data_conmand = new byte[256];
	public static int port_data_conmand_length = 0;
	/**
	 * Debounce flag. The three main buttons set it and ignore clicks while it is set;
	 * MESSAGE_TIMER from TimeThread clears it 800 ms later.
	 */
	private boolean actioning = false;
	/**
	 * While true, each play completion restarts the same sound, and the idle call state dials the
	 * next alarm number. Most stop paths clear it.
	 */
	private boolean alarming = false;
	/**
	 * Index into phone_db for the alarm call chain; AlarmCall resets it to 0 and each hang-up
	 * advances it.
	 */
	private int numPhone = 0;
	/**
	 * Pending five-minute auto-disarm started by Trigger; a newer trigger interrupts it and starts
	 * a fresh one.
	 */
	private AutoSecurityThread mytimethread = null;
	/**
	 * Five-minute timer that posts MESSAGE_CANCELCOUNTDOWN; its expiry clears the alarm and so
	 * resets loclevel.
	 */
	private AutoSecurityThread myalarmcountdown = null;
	/**
	 * Arming countdown started by the "all on" button; SetSecurity interrupts it for any type
	 * other than 2.
	 */
	private PlayTimeThread myPlayTimeThread = null;
	/**
	 * The one shared player. Every play method releases the previous instance before creating a
	 * new one, so only one sound runs at a time.
	 */
	MediaPlayer mp = null;
	/**
	 * Arming state toggled by calls from host numbers: 0 or 1 becomes 2 (arm), and 2 becomes 1
	 * (disarm).
	 */
	int isSecuritying = 0;
	/**
	 * Keeps at most one alarm dialog open; it is cleared when that dialog is confirmed or closed
	 * by SetSecurity.
	 */
	private boolean isalarmdialogexist = false;
	private boolean alarmCountdown = false;
	private SharedPreferences store;
	/**
	 * Saved checkbox states of the learning dialogs, one '0' or '1' per item, kept in the "data"
	 * preferences.
	 */
	String dev_list = null, set_security = null, cancel_security = null,
			cancel_alarm = null, emergency = null, doorbell = null;
	/**
	 * Wired detector count reported by the unit; wired commands are sent and wired rows created
	 * only while it is above zero.
	 */
	public static int loc_wire_numb_count = 0;
	private int myphonestate = 0;
	/**
	 * 0 until the first pairing request has been answered; it is saved in preferences, so later
	 * launches skip the automatic PIN.
	 */
	private int is1stTime = 0;// 第一次连接检测
	static private SharedPreferences sharedata;
	private PairingRequest myBroadCastReceiver;
	BluetoothDevice device;
	/**
	 * Alarm escalation counter. A level-1 report adds 1 and a higher level adds 2; at 2 or more a
	 * full alarm is raised. SetSecurity(3) resets it to 0.
	 */
	private int loclevel = 0;
	ProcessBluetoothData myBuletooth;
	public static String ownPhoneNumString = null;
	/**
	 * Gate for opening DeviceListActivity: onCreate requires 0 and the other paths require
	 * anything but 1. No code in this class assigns it.
	 */
	static int devliston = 0;
	/**
	 * Written into byte 1 of the two 0xae frames sent while learning the horn codes.
	 */
	private static final int MAIN_OFF_CODE = 0;
	private static final int MAIN_ON_CODE = 1;
	/**
	 * Last byte of the horn learning frames.
	 */
	private static final int HORN_CODEWIDTH = 61;
	// screen on and wakeLock

	PowerManager pm;
	/**
	 * Local armed flag. It drives the status icon, the "already armed" check of the all-on button
	 * and the wording of the status SMS.
	 */
	public boolean locisSecurity;
	/**
	 * Partial wake lock taken in onCreate and released in onDestroy, so the CPU keeps running and
	 * Bluetooth replies are handled with the screen off.
	 */
	PowerManager.WakeLock wakeLock;

	// 手势操作

	GestureDetector mGestureDetector;
	/**
	 * The fling must cover more than 80 px horizontally at more than 150 px/s.
	 */
	private static final int FLING_MIN_DISTANCE = 80;// 移动最小距离
	private static final int FLING_MIN_VELOCITY = 150;// 移动最小速度
	static public AudioManager am;

	TelephonyManager tm;
	ITelephony iTelephony;
	private SMSDBObserver smsobserver;
	NotificationManager mNotificationManager;
	private ListView listview;
	private dbHelper db;
	private SceneDBHelper scene_db;
	private WiredbHelper wire_db;
	private TimeDBHelper alarm_db;
	private PhonenumdbHelper phone_db;
	private RecodedbHelper recode_db;
	private TimeThread timethread;
	private List<Map<String, Object>> mData;
	private MyAdapter adapter;
	GridView gridview;
	AlertDialog alarmAlertDialog;
	ImageButton imagestatus;
	SharedPreferencesHelper sp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maingridview);

		// The static copy is read first so that PairingRequest, which can fire very early, sees
		// the saved is1stTime.
		sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		is1stTime = sharedata.getInt("is1stTime", 0);
		myBroadCastReceiver = new PairingRequest();
		IntentFilter intent = new IntentFilter();
		intent.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
		// PairingRequest answers only the first pairing request, using the device picked in
		// REQUEST_CONNECT_DEVICE.
		registerReceiver(myBroadCastReceiver, intent);
		intent.addAction("android.bluetooth.device.action.PAIRING_CANCEL");
		registerReceiver(myBroadCastReceiver, intent);

		// An empty string means the dialog was never saved; GetArrayFormString turns it into all
		// items unchecked.
		SharedPreferences sharedata = this.getSharedPreferences("data", Context.MODE_PRIVATE);
		dev_list = sharedata.getString("dev_list", "");
		set_security = sharedata.getString("set_security", "");
		cancel_security = sharedata.getString("cancel_security", "");
		cancel_alarm = sharedata.getString("cancel_alarm", "");
		emergency = sharedata.getString("emergency", "");
		doorbell = sharedata.getString("doorbell", "");
		imagestatus = (ImageButton) findViewById(R.id.imagestatus);
		// The parser gets mHandler, so parsed replies come back to this activity as handler
		// messages.
		myBuletooth = new ProcessBluetoothData(mHandler, this);

		// listen the system event,such as phone call
		tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE); // 取得相关系统服务
		am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);// 获取系统音乐服务
		// Kept in a static field; telephony can report null here.
		ownPhoneNumString = tm.getLine1Number();

		smsobserver = new SMSDBObserver(this.mHandler, this);
		this.getContentResolver().registerContentObserver(
				Uri.parse("content://sms"), true, smsobserver);
		// Reflection reaches the hidden getITelephony so calls can be ended. If it fails,
		// iTelephony stays null and every endCall below is guarded by a null check.
		try {
			Class<TelephonyManager> c = TelephonyManager.class;
			Method getITelephonyMethod = c.getDeclaredMethod("getITelephony",
					(Class[]) null); // 获取声明的方法
			getITelephonyMethod.setAccessible(true);
			iTelephony = (ITelephony) getITelephonyMethod.invoke(tm,
					(Object[]) null); // 获取实例
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Call-state listener: hang-ups continue the alarm call chain, and a ringing call from a
		// host number toggles arming and is ended.
		PhoneStateListener phonestate = new PhoneStateListener() {
			public void onCallStateChanged(int state, String incomingNumber) {

				super.onCallStateChanged(state, incomingNumber);
				myphonestate = state;
				switch (state) {
				// When an alarm call ends, the next stored number is dialed. AlarmCall dials index
				// 0; each hang-up raises numPhone, and after index 4 it reaches 5 and the chain
				// stops. At most five numbers are called.
				case TelephonyManager.CALL_STATE_IDLE: // 空闲,挂机
					am.setSpeakerphoneOn(false);
					if (alarming) {
						numPhone++;
						String numberString = phone_db.getValue(numPhone);
						// The count limit is checked before the lookup, so a sixth number is never
						// dialed even if one is stored.
						if (numPhone >= 5) {
							alarming = false;
							numPhone = 0;
						} else if (numberString == null) {
							alarming = false;
						} else {
							// Speaker on, alarm sound restarted and a fresh 20 s AlarmTimeThread
							// started, so the next person hears the alarm when they answer.
							am.setSpeakerphoneOn(true);

							alarming = true;
							play(R.raw.alarm);
							(new AlarmTimeThread()).start();
							Intent intent1 = new Intent(
									"android.intent.action.CALL", Uri
											.parse("tel:" + numberString));
							startActivity(intent1);

						}
					}
					break;
				case TelephonyManager.CALL_STATE_RINGING: // 响铃

					// Host numbers are matched by containment: an incoming number that contains a
					// stored number, for instance with an added prefix, counts as a match.
					String[] numStrings = phone_db.getHostValue();
					// 打入来电拦截
					if (numStrings != null && numStrings.length >= 1) {
						for (int i = 0; i < numStrings.length; i++) {
							int indexCount = incomingNumber.indexOf(numStrings[i]);

							try {
								if (indexCount >= 0) {
									Toast.makeText(HomeSecurity.this, "入站呼叫被拦截",
											Toast.LENGTH_LONG).show();
									if (iTelephony != null)
										iTelephony.endCall();
									// Each matching call flips the arming state: 0 or 1 becomes 2,
									// and 2 becomes 1.
									if (isSecuritying == 0
											|| isSecuritying == 1) {
										isSecuritying = 2;
									} else {
										isSecuritying = 1;
									}
									// sendSms is true, so every host number receives a
									// confirmation text.
									SetSecurity(isSecuritying, true); // 切换布防状态，发送短信
								}
							} catch (RemoteException e) {
								e.printStackTrace();
							}

						}
						am.setSpeakerphoneOn(true);
					}
					break;

				case TelephonyManager.CALL_STATE_OFFHOOK: // 摘机（接电话），拨号
					am.setSpeakerphoneOn(true);

					break;

				default:
					break;
				}

			}

		}; // 电话状态监控

		tm.listen(phonestate, PhoneStateListener.LISTEN_CALL_STATE);

		// db holds wireless detectors and wire_db wired ones; both report changes through
		// mHandler. Timer rows in alarm_db are wiped on every start.
		db = new dbHelper(this, mHandler);
		alarm_db = new TimeDBHelper(this);
		alarm_db.ClearAll();
		phone_db = new PhonenumdbHelper(this);
		scene_db = new SceneDBHelper(this);
		sp=new SharedPreferencesHelper(this,"contacts");
		recode_db = new RecodedbHelper(this);
		wire_db = new WiredbHelper(this, mHandler);
		// Uses loc_wire_numb_count, which stays 0 until MESSAGE_WIREDEVCOUNT arrives unless the
		// static value remains from an earlier run.
		installWireSQL();
		// Get local Bluetooth adapter
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// With no Bluetooth adapter the activity finishes, and the button, grid and wake-lock
		// setup below is skipped.
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "蓝牙无效", Toast.LENGTH_LONG).show();
			finish();
		}

		else {
			// Type 0 asks DeviceListActivity to connect to an already paired device.
			if (mBluetoothAdapter.isEnabled() && devliston == 0) {
				// Launch the DeviceListActivity to see devices and do scan
				Intent serverIntent = new Intent(this, DeviceListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", 0);// 登录默认连接已配对的蓝牙
				serverIntent.putExtras(bundle);
				startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
			}
			Button btn_allon = (Button) findViewById(R.id.main_allon);
			Button btn_alloff = (Button) findViewById(R.id.main_alloff);
			Button btn_dail = (Button) findViewById(R.id.main_dail);
			btn_allon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Arming is delayed: when connected, a 30 s PlayTimeThread runs while a tone
					// loops, and only its MESSAGE_PLAY_TIMER calls SetSecurity(2, false).
					if (!actioning) {
						if (locisSecurity) {
							Toast.makeText(HomeSecurity.this, "已经是布防状态", Toast.LENGTH_SHORT)
									.show();
						} else {

							actioning = true;
							// The debounce timer starts before the connection check, so the button
							// unlocks after 800 ms either way.
							timethread = new TimeThread();
							timethread.start();
							if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
								Toast.makeText(HomeSecurity.this,
										R.string.not_connected, Toast.LENGTH_SHORT)
										.show();
							} else {
								// Setting alarming makes play's completion listener repeat the
								// beep until MESSAGE_PLAY_TIMER clears it.
								alarming = true;
								myPlayTimeThread = new PlayTimeThread(30000);// 设定布防时间为30秒
								myPlayTimeThread.start();
								// 先播放一次布防提示音，再循环播放提示音
								playAfterPlayOnce(R.raw.bufang,
										R.raw.di1s, 1);

							}
						}

					}
				}
			});

			btn_alloff.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!actioning) {

						// SetSecurity runs before play, because SetSecurity releases the player
						// and would otherwise cut off the spoken confirmation.
						actioning = true;
						timethread = new TimeThread();
						timethread.start();
						SetSecurity(1, false); // 撤防
						play(R.raw.chefang);
					}
				}
			});
			btn_dail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!actioning) {

						actioning = true;
						timethread = new TimeThread();
						timethread.start();
						// Type 3 clears a running alarm and resets loclevel, but leaves
						// locisSecurity unchanged.
						SetSecurity(3, false); // 解除报警
						play(R.raw.jiechubaojing);
					}
				}
			});

			gridview = (GridView) findViewById(R.id.gridview);
			// Mode 0 seeds four default zones if the current group has none.
			mData = getData(0);
			adapter = new MyAdapter(this);
			gridview.setAdapter(adapter);
			gridview.setOnItemClickListener(new ItemClickListener());
			gridview.setOnItemLongClickListener(new ItemLongClickListener());

			// 保持CPU运行
			pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm
					.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag");
			wakeLock.acquire();

			// 手势识别
			mGestureDetector = new GestureDetector(this);
			gridview.setOnTouchListener(this);
			gridview.setLongClickable(true);
		}

	}


	/**
	 * Reads the current group's zones with flag 1. Only in mode 0 and with an empty result does it
	 * create four defaults with types 0 to 3, which match the first four icon cases in MyAdapter.
	 * In mode 1 an empty group stays empty, so deleting every zone does not reseed.
	 */
	private List<Map<String, Object>> getData(int mode) {
		List<Map<String, Object>> list = scene_db.getAllInGroupFound(
				locgroupcode, 1);

		if (mode == 0 && list.size() < 1) {
			String[] strings = { "客厅", "房间", "厨房", "外墙" };
			for (int i = 0; i < 4; i++) {
				MyScene myscene = new MyScene();
				myscene.name = strings[i];
				myscene.type = i;
				myscene.groupnumb = locgroupcode;
				scene_db.addnew(myscene);
				// 往蓝牙中添加
				if (!addr.equals("")) {
					if (mChatService != null
							&& mChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
						myBuletooth.SendScene(myscene, 1);
					}
				}
			}
			// The list is read again so the rows just added by addnew are returned.
			return scene_db
					.getAllInGroupFound(locgroupcode, 1);
		} else {
			return list;
		}
	}


	/**
	 * A zone's timers can only be edited when it holds at least one wireless or wired detector;
	 * otherwise the user gets a toast.
	 */
	public void SetTime(int roomnumb, String roomname) {
		MyScene scene = scene_db.getValue(locgroupcode, roomnumb);

		String wirelessList = scene.deviceid;
		String wireList = scene.wiredeviceid;
		List<Integer> wirelesslist = GetListFromString(wirelessList);
		List<Integer> wirelist = GetListFromString(wireList);

		if (wirelesslist.size() < 1 && wirelist.size() < 1) {
			Toast.makeText(this, "该防区内没有探头，不能定时", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, SetRoomTime.class);
			Bundle bundle = new Bundle();
			bundle.putInt("roomnumb", roomnumb);
			bundle.putString("roomname", roomname);
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_SET_TIME);
		}

	}

	/**
	 * 从字符串中，转到int集合
	 * 
	 * @param strlist
	 * @return
	 */
	public static List<Integer> GetListFromString(String strlist) {
		// Parses a comma-separated id list: "3,7,12" gives [3, 7, 12], "3," gives [3], and null or
		// "" gives an empty list. An empty item between commas, or a non-numeric one, throws
		// NumberFormatException.
		List<Integer> numIntegerson = new ArrayList<Integer>();
		if (strlist == null || strlist.equals(""))
			return numIntegerson;
		while (strlist.indexOf(",") != -1) {
			String numStr = strlist.substring(0, strlist.indexOf(","));
			strlist = strlist.substring(strlist.indexOf(",") + 1);
			numIntegerson.add(Integer.parseInt(numStr));
		}
		if (strlist != null && !strlist.equals("")) {
			numIntegerson.add(Integer.parseInt(strlist));
		}

		return numIntegerson;
	}

	/**
	 * Toggles a zone. The new state comes from flipping the stored scene.status (1 goes to 0,
	 * anything else to 1), and every detector in the zone is set to match. Nothing happens if the
	 * zone was deleted.
	 */
	private void SetRoomSecurity(int roomnumb, int action) {
		if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
			Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT)
					.show();
		} else {
			MyScene scene = scene_db.getValue(locgroupcode, roomnumb);
			if (scene != null) {
			String idlist = scene.deviceid;
			String wireidlist = scene.wiredeviceid;
			List<Integer> numwireless = GetListFromString(idlist);
			List<Integer> numwire = GetListFromString(wireidlist);

				if (scene.status == 1) {
					Toast.makeText(this, "防区正在撤防，请稍候。。。", Toast.LENGTH_SHORT)
							.show();
					scene.status = 0;
					// 无线
					for (int i = 0; i < numwireless.size(); i++) {

						SetDevStatus(numwireless.get(i), 0, 0);
					}
					// 有线
					if (loc_wire_numb_count > 0) {
						for (int i = 0; i < numwire.size(); i++) {
							SetDevStatus(numwire.get(i), 0, 1);
						}
					}
				} else {
					Toast.makeText(this, "防区正在布防，请稍候。。。", Toast.LENGTH_SHORT)
							.show();
					scene.status = 1;
					// 无线
					for (int i = 0; i < numwireless.size(); i++) {
						SetDevStatus(numwireless.get(i), 1, 0);
					}
					if (loc_wire_numb_count > 0) {
						for (int i = 0; i < numwire.size(); i++) {
							SetDevStatus(numwire.get(i), 1, 1);
						}
					}
				}
				// 本地存储
				scene_db.update(locgroupcode, scene.id, scene);
				// 通过蓝牙发送
				myBuletooth.SendScene(scene, 1);
				// 更新ui
				updataListview();

			}
		}

	}

	/**
	 * 设置防区内探头的状态
	 * 
	 * @param devid
	 * @param action
	 * @param type
	 */
	private void SetDevStatus(int devid, int action, int type) {
		// Type 0 is a wireless detector: its frame comes from SendSwitchData and it is saved after
		// sending. Type 1 is wired: it is saved first, then a 3-byte 0xaa frame is sent.
		if (type == 0) {
			ZsSwitch mySwitch = db.getValue(locgroupcode, devid);
			mySwitch.status = action;
			myBuletooth.SendSwitchData(mySwitch, 1);
			db.update(locgroupcode, devid, mySwitch);
		} else {
			ZsSwitch mySwitch = wire_db.getValue(locgroupcode, devid);
			mySwitch.status = action;
			wire_db.update(locgroupcode, devid, mySwitch);
			byte[] mymsg = new byte[3];
			mymsg[0] = (byte) (0xaa);
			mymsg[1] = (byte) (devid);
			// The type occupies the top bit: wired arm is 1 + 128 = 129 and wired disarm is 128.
			mymsg[2] = (byte) (action + type * 128);
			ProcessBluetoothData.sendMessage(mymsg, 3);
		}

	}


	/**
	 * Builds a 7-byte 0xa6 frame for one detector. The code is split high byte first, so 0x012345
	 * gives 0x01, 0x23, 0x45. Byte 5 adds 64 when armed, so level 2 armed gives 66.
	 */
	private void SetItemSecurity(ZsSwitch mySwitch, int action) {
		if (mySwitch != null) {
			mySwitch.status = action;
			byte[] switchdata = new byte[7];
			switchdata[0] = (byte) (0xa6);
			switchdata[1] = (byte) (mySwitch.id);
			int code = mySwitch.code;
			switchdata[2] = (byte) (code / (256 * 256) % 256);// 高
			switchdata[3] = (byte) (code / (256) % 256);
			switchdata[4] = (byte) (code % 256);
			int level = 0;
			if (mySwitch.status == 1) {
				level = level + 64;
			}
			switchdata[5] = (byte) (level + mySwitch.level);
			switchdata[6] = (byte) (mySwitch.type);
			ProcessBluetoothData.sendMessage(switchdata, 7);
			// The frame is handed to sendMessage before this check, so a missing link only
			// produces a toast.
			if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
				Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
	/**
	 *短信以及布防命令
	 * 
	 * @param type
	 * @param sendSms
	 */
	public void SetSecurity(int type, boolean sendSms) {
		// msg is indexed by type: 1 disarm, 2 arm, 3 clear alarm. Type 0 would send the prefix
		// alone.
		String[] msg = new String[] { "", "撤防", "布防", "解除报警" };

		// Every type except arming stops the alarm sound and hangs up any active call, because
		// those types end an alarm.
		if (type != 2) {
			alarming = false;
			if (mp != null) {
				mp.release();
			}
			if (myphonestate != TelephonyManager.CALL_STATE_IDLE) {
				try {
					if (iTelephony != null)
						iTelephony.endCall();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		// 2是布防Notification
		if (type == 2) {
			locisSecurity = true;
			CreateNotification();
			// 1撤防取消图标
		} else if (type == 1) {
			locisSecurity = false;
			Log.d("tag", "取消图标");
			CancelNotification();
		}

		if (type != 2) {
			alarming = false;
			// Interrupting PlayTimeThread during its sleep means MESSAGE_PLAY_TIMER is never
			// posted, so a pending 30 s arming is abandoned.
			if (myPlayTimeThread != null && !myPlayTimeThread.isInterrupted()) {
				myPlayTimeThread.interrupt();
				myPlayTimeThread = null;

			}
			if (isalarmdialogexist) {
				alarmAlertDialog.cancel();
				isalarmdialogexist = false;
			}
		}
		// 发短信 3为解除报警
		if (sendSms) {
			SMSSend mySend = new SMSSend(this);
			String[] numStrings = phone_db.getHostValue();
			// With no host numbers stored, no SMS is sent.
			if (numStrings != null)
			for (int i = 0; i < numStrings.length; i++) {
				mySend.sendSMS(null, numStrings[i], "已" + msg[type]);// 根据是否发送短信
			}

		}
		// 发送蓝牙信号
		byte[] message1 = { (byte) 0xAD, (byte) type };
		ProcessBluetoothData.sendMessage(message1, 2);

		if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
			Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT)
					.show();
		}

		if (type == 3) {// 解除报警
			loclevel = 0;
		}
		// Screens listening for this action refresh after every state change.
		SendBroadcast(this);
	}

	// 状态图标
	public void CreateNotification() {
		imagestatus.setBackgroundResource(R.drawable.lock50);
	}

	public void CancelNotification() {
		setTitle("状态：撤防");
		
		imagestatus.setBackgroundResource(R.drawable.unlock50);

	}

	/**
	 * Sends the refresh broadcast with the action "cn.abel.action.broadcast" and an "updata"
	 * extra.
	 */
	static void SendBroadcast(Context ctx) {
		Intent i = new Intent();
		i.setAction("cn.abel.action.broadcast");
		i.putExtra("updata", "updata");
		ctx.sendBroadcast(i);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (D)
			Log.e(TAG, "++ ON START ++");
		// If BT is not on, request that it be enabled.
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		} else {
			if (mChatService == null)
				mChatService = new BluetoothChatService(this, mHandler);
		}
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		if (D)
			Log.e(TAG, "+ ON RESUME +");
		if (mChatService != null) {
			// Only if the state is STATE_NONE, do we know that we haven't
			// started already
			if (mChatService.getState() == BluetoothChatService.STATE_NONE) {
				// Start the Bluetooth chat services
				mChatService.start();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		boolean flag;
		// Back asks for confirmation and returns true, so the default finish is suppressed.
		// Confirming stops the service and nulls the static field, so the next launch builds a new
		// one.
		if (keyCoder == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this).setTitle("退出")// 设置对话框标题
					.setMessage("确定退出程序？")// 设置显示的内容
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {// 添加返回按钮
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).setPositiveButton("退出", new DialogInterface.OnClickListener() {// 添加退出按钮

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {

							if (mChatService != null) {
								mChatService.stop();
								mChatService = null;
							}
							System.gc();
							HomeSecurity.this.finish();

						}
					}).show();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCoder, event);
		}
		return flag;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
		CancelNotification();

		// Stop the Bluetooth chat services
		if (mChatService != null)
			mChatService.stop();

		// Ends the whole process, including any sleeping timer threads, after the wake lock is
		// released and the service is stopped.
		System.exit(0);

	}

	/**
	 * Learning dialog with nine items. Unchecking item 2 or 3 sends a 6-byte 0xae delete frame,
	 * items 0 and 1 send the horn sequence, items 2 and 3 send a 0xa9 learn frame, and items 4 to
	 * 8 open StudySecurity modes 0 to 4.
	 */
	private void StudyDialogOtherDev() {
		String[] choices = new String[] { "喇叭开学习", "喇叭关学习", "警灯开学习",
				"警灯关学习", "遥控器撤防学习", "遥控器布防学习", "遥控器解除报警学习", "紧急报警学习",
				"门铃学习" };
		final boolean[] mybool = GetArrayFormString(dev_list);
		// Dialog对话框的实现原理：利用Reflect机制修改Dialog对象mShowing变量，当Dialog对象调用dismiss()方法时，其mShowing变量已经是false，不会再隐藏Dialog。

		final AlertDialog dialog = new AlertDialog.Builder(this).setIcon(
				android.R.drawable.btn_star).setTitle("学习") // 设置标题
				.setMultiChoiceItems(choices, mybool,
						new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {
								if (!isChecked && which < 4 && which > 1) {
									byte[] mycode1 = { (byte) 0xae,
											(byte) which, 0, 0, 0, 0 };
									ProcessBluetoothData.sendMessage(mycode1, 6);
									Toast.makeText(HomeSecurity.this, "删除中...",
											Toast.LENGTH_SHORT).show();
								} else {
									byte[] studycode = new byte[3];
									studycode[0] = (byte) (0xa9);
									studycode[1] = (byte) (0);
									switch (which) {
									case 0:

										byte[] command = new byte[5];
										command[0] = (byte) 0xa1;
										// The two address bytes come from locgroupcode + 300:
										// 1223484 + 300 = 0x12AC68, giving 0x12 and 0xAC. The low
										// byte is not sent.
										int i = locgroupcode + 300;
										command[1] = (byte) (i / 256 / 256 % 256);// 地址
										command[2] = (byte) (i / 256 % 256);// id
										command[3] = (byte) 0x30;
										command[4] = (byte) HORN_CODEWIDTH;
										ProcessBluetoothData.sendMessage(command,
												5);
										// These sleeps run on the UI thread, so the click holds
										// the screen for 1.1 s in total across the sequence.
										SystemClock.sleep(500);
										ProcessBluetoothData.sendMessage(command,
												5);
										SystemClock.sleep(300);

										byte[] mycode = { (byte) 0xae,
												(byte) MAIN_OFF_CODE, command[1],
												command[2], 0x30, HORN_CODEWIDTH };

										ProcessBluetoothData.sendMessage(mycode,
												6);
										SystemClock.sleep(300);
										mycode[1] = (byte) MAIN_ON_CODE;
										mycode[4] = 0x0c;
										mycode[5] = (byte) HORN_CODEWIDTH;
										ProcessBluetoothData.sendMessage(mycode,
												6);
										break;
									case 1:
										byte[] command1 = new byte[5];
										command1[0] = (byte) 0xa1;
										int i1 = locgroupcode + 300;
										command1[1] = (byte) (i1 / 256 / 256 % 256);// 地址
										command1[2] = (byte) (i1 / 256 % 256);// id
										command1[3] = (byte) 0x0c;
										command1[4] = (byte) HORN_CODEWIDTH;
										ProcessBluetoothData.sendMessage(
												command1, 5);
										SystemClock.sleep(500);
										ProcessBluetoothData.sendMessage(
												command1, 5);
										SystemClock.sleep(300);
										byte[] mycode1 = { (byte) 0xae,
												(byte) MAIN_OFF_CODE,
												command1[1], command1[2], 0x30,
												HORN_CODEWIDTH };
										ProcessBluetoothData.sendMessage(mycode1,
												6);
										SystemClock.sleep(300);
										mycode1[1] = (byte) MAIN_ON_CODE;
										mycode1[4] = 0x0c;
										mycode1[5] = (byte) HORN_CODEWIDTH;
										ProcessBluetoothData.sendMessage(mycode1,
												6);
										break;
									case 2:

										Toast.makeText(HomeSecurity.this,
												"警灯开学习中...", Toast.LENGTH_LONG)
												.show();
										studycode[2] = (byte) (5);
										ProcessBluetoothData.sendMessage(studycode,
												3);
										break;
									case 3:
										Toast.makeText(HomeSecurity.this,
												"警灯关学习中...", Toast.LENGTH_LONG)
												.show();
										studycode[2] = (byte) (6);
										ProcessBluetoothData.sendMessage(studycode,
												3);
										break;
									// Remote and doorbell items return here, skipping the
									// connection toast and the keep-open step below.
									case 4:
										StudySecurity(0);
										return;
									case 5:
										StudySecurity(1);
										return;
									case 6:
										StudySecurity(2);
										return;
									case 7:
										StudySecurity(3);
										return;

									case 8:
										StudySecurity(4);
										return;

									}
								}
								if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
									Toast.makeText(HomeSecurity.this,
											R.string.not_connected,
											Toast.LENGTH_SHORT).show();
								}
								// Dialog.dismiss hides the window only while mShowing is true.
								// Setting it false keeps the dialog up after each item click; the
								// positive button sets it back to true so its dismiss really
								// closes. If reflection fails, the exception is ignored.
								try {
									Field field = dialog.getClass()
											.getSuperclass()
											.getDeclaredField("mShowing");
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
						// mybool is the array the dialog toggles, so it holds the current checks.
						// It is saved as a 10-character string even though there are nine items.
						String myString = GetStringFormArray(mybool);
						dev_list = myString;
						SharedPreferences.Editor sharedata = HomeSecurity.this
								.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
						sharedata.putString("dev_list", dev_list);
						sharedata.commit();

						try {
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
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
	 * Always returns ten slots. A '0' character is unchecked and any other character is checked,
	 * so "0110" gives false, true, true, false followed by six false. A string longer than ten
	 * characters throws ArrayIndexOutOfBoundsException.
	 */
	private boolean[] GetArrayFormString(String mystring) {
		boolean[] myboolean = new boolean[10];
		if (mystring != null && !mystring.equals("")) {
			for (int i = 0; i < mystring.length(); i++) {
				if (mystring.substring(i, i + 1).equals("0")) {
					myboolean[i] = false;
				} else {
					myboolean[i] = true;
				}
			}
		}
		return myboolean;
	}

	/**
	 * Inverse of GetArrayFormString: each slot becomes '0' or '1', giving ten characters for
	 * arrays built by that method.
	 */
	private String GetStringFormArray(boolean[] mybool) {
		String mystring = "";
		for (int i = 0; i < mybool.length; i++) {
			if (mybool[i] == false) {
				mystring += "0";
			} else {
				mystring += "1";
			}
		}
		return mystring;
	}

	// 遥控器设置
	private void StudySecurity(int mode) {
		final int mystartint;
		final String[] choices0 = new String[] { "撤防学习1", "撤防学习2", "撤防学习3",
				"撤防学习4", "撤防学习5", "撤防学习6", "撤防学习7", "撤防学习8", "撤防学习9",
				"撤防学习10" };
		final String[] choices1 = new String[] { "布防学习1", "布防学习2", "布防学习3",
				"布防学习4", "布防学习5", "布防学习6", "布防学习7", "布防学习8", "布防学习9",
				"布防学习10" };
		final String[] choices2 = new String[] { "解除报警学习1", "解除报警学习2",
				"解除报警学习3", "解除报警学习4", "解除报警学习5", "解除报警学习6", "解除报警学习7",
				"解除报警学习8", "解除报警学习9", "解除报警学习10" };
		final String[] choices3 = new String[] { "紧急报警学习1", "紧急报警学习2",
				"紧急报警学习3", "紧急报警学习4", "紧急报警学习5", "紧急报警学习6", "紧急报警学习7",
				"紧急报警学习8", "紧急报警学习9", "紧急报警学习10" };
		final String[] choices4 = new String[] { "门铃1", "门铃2", "门铃3", "门铃4",
				"门铃5" };
		final String[] ss;
		final boolean[] zs;
		final String myitem;
		if (mode == 0) {
			mystartint = 100;
			ss = choices0;
			zs = GetArrayFormString(set_security);
			myitem = "set_security";
		} else if (mode == 1) {
			mystartint = 110;
			ss = choices1;
			zs = GetArrayFormString(cancel_security);
			myitem = "cancel_security";

		} else if (mode == 2) {
			mystartint = 120;
			ss = choices2;
			zs = GetArrayFormString(cancel_alarm);
			myitem = "cancel_alarm";

		} else if (mode == 3) {
			mystartint = 130;
			ss = choices3;
			zs = GetArrayFormString(emergency);
			myitem = "emergency";

		} else {
			mystartint = 140;
			ss = choices4;
			zs = GetArrayFormString(doorbell);
			myitem = "doorbell";
		}
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.btn_star)// 设置标题的图片
				.setTitle("学习") // 设置对话框的标题
				.setMultiChoiceItems(ss, zs,
						new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {
								if (!isChecked) {
									byte[] mycode1 = { (byte) 0xc1,
											(byte) (mystartint + which - 100),
											0, 0, 0 };
									Toast.makeText(
											HomeSecurity.this,
											ss[which] + "删除中...",
											Toast.LENGTH_SHORT).show();
									ProcessBluetoothData
											.sendMessage(mycode1, 5);
								} else {
									byte[] studycode = new byte[3];
									studycode[0] = (byte) (0xa9);
									studycode[1] = (byte) (0);
									Toast.makeText(
											HomeSecurity.this,
											ss[which] + "学习中...",
											Toast.LENGTH_LONG).show();
									studycode[2] = (byte) (mystartint + which);
									ProcessBluetoothData.sendMessage(studycode,
											3);
									if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
										Toast.makeText(HomeSecurity.this,
												R.string.not_connected,
												Toast.LENGTH_SHORT).show();
									}
								}
								try {
									Field field = dialog.getClass()
											.getSuperclass()
											.getDeclaredField("mShowing");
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
						// zs is the dialog's live check array; the matching field and preference
						// key are updated together so the next dialog opens with these states.
						String myString = GetStringFormArray(zs);

						SharedPreferences.Editor sharedata = HomeSecurity.this
								.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
						if (mode == 0) {
							set_security = myString;
						} else if (mode == 1) {
							cancel_security = myString;
						} else if (mode == 2) {
							cancel_alarm = myString;
						} else if (mode == 3) {
							emergency = myString;
						} else {
							doorbell = myString;
						}
						sharedata.putString(myitem, myString);
						sharedata.commit();

						try {
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							// 将mShowing变量设为true，使对话框可以关闭
							field.set(dialog, true);
							dialog.dismiss();
						} catch (Exception e) {
						}
					}
				}).create().show();
	}
	/**
	 * 本地音乐播放
	 * 
	 * @param myplayer
	 *            音乐文件
	 */
	private void play(final int myplayer) {
		// Loops by recreation rather than setLooping: on completion the player is released and,
		// after 50 ms, the sound starts again while alarming is true. Clearing alarming or
		// releasing mp ends the loop.
		try {
			if (mp != null) {
				mp.release();
			}
			mp = MediaPlayer.create(HomeSecurity.this, myplayer);
			try {
				mp.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mp.start();

			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
					SystemClock.sleep(50);
					if (alarming) {// 重新播放
						play(myplayer);
					}
				}
			});

		} catch (Exception e) {
			// On failure the error is shown and the player released; the caller's flags are left
			// as they were.
			Toast.makeText(this, "音乐播放发生错误了:" + e.getMessage(),
					Toast.LENGTH_LONG).show();
			if (mp != null)
				mp.release();
		}
	}

	/**
	 * 本地音乐播放
	 * 
	 * @param myplayer
	 */
	private void play(final Uri myplayer) {
		// Same loop for a sound given by Uri, used for a detector's own ring music.
		try {
			if (mp != null) {
				mp.release();
			}
			mp = MediaPlayer.create(HomeSecurity.this, myplayer);
			mp.start();
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
					SystemClock.sleep(50);
					if (alarming) {// 重新播放
						play(myplayer);
					}
				}
			});

		} catch (Exception e) {
			Toast.makeText(this, "音乐播放发生错误了:" + e.getMessage(),
					Toast.LENGTH_LONG).show();
			if (mp != null)
				mp.release();
		}
	}

	/**
	 * @param mponce
	 *            play once
	 * @param mploop
	 *            循环播放
	 * 
	 */
	private void playAfterPlayOnce(final int mponce, final int mploop,
			final int mode) {
		// Plays mponce a single time. With mode 1 it then hands over to play(mploop), which keeps
		// repeating while alarming is true.
		try {

			if (mp != null) {
				mp.release();
			}
			mp = MediaPlayer.create(HomeSecurity.this, mponce);
			mp.start();
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
					SystemClock.sleep(50);
					if (mode == 1) {// 重新播放
						play(mploop);
					}
				}
			});
		} catch (Exception e) {
			Toast.makeText(this, "音乐播放发生错误了:" + e.getMessage(),
					Toast.LENGTH_LONG).show();
			if (mp != null)
				mp.release();
		}

	}

	/**
	 * type selects the text: 2 power loss, 3 case opened, 4 emergency, 5 doorbell. The dialog
	 * cannot be cancelled, so only its button stops the sound, clears the alarm with
	 * SetSecurity(3) and hangs up any call.
	 */
	private void DisplayDialog(int type, int devid) {
		String[] showString = new String[] { "无线探头报警", "有线探头报警", "系统停电",
				"主机盒被打开", "紧急报警", "有人敲门" };
		alarming = true;
		play(R.raw.alarm);
		if (!isalarmdialogexist) {
			isalarmdialogexist = true;

			alarmAlertDialog = new AlertDialog.Builder(this).setTitle("显示")
					.setMessage(showString[type])// 设置显示的内容
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {// 添加确定按钮
						@Override
						public void onClick(DialogInterface dialog, int which) {// 确定按钮的响应事件
							alarming = false;
							isalarmdialogexist = false;
							if (mp != null) {
								mp.release();
							}
							SetSecurity(3, false);

							if (myphonestate != TelephonyManager.CALL_STATE_IDLE) {
								try {
									if (iTelephony != null)
										iTelephony.endCall();
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
						}
					}).setCancelable(false).show();
		}
	}

	/**
	 * The detector row, wireless for type 0 and wired otherwise, supplies the ring music; null
	 * falls back to the built-in alarm. AlarmTimeThread stops the sound after 20 s even if nobody
	 * answers, and the confirm button clears the alarm like DisplayDialog.
	 */
	private void AlarmDialog(int devid, int type) {
		int alarmtype;// 报警类型
		String musicPath;
		if (type == 0) {
			 alarmtype = db.getValue(locgroupcode, devid).type;
			 musicPath = db.getValue(locgroupcode, devid).ringmusic;
		} else {
			 alarmtype = wire_db.getValue(locgroupcode, devid).type;
			 musicPath = wire_db.getValue(locgroupcode, devid).ringmusic;

		}
		alarming = true;
		if (musicPath == null) {
			play(R.raw.alarm);
		} else {
			play(Uri.parse(musicPath));
		}
		(new AlarmTimeThread()).start();
		if (!isalarmdialogexist) {
			isalarmdialogexist = true;
			alarmAlertDialog = new AlertDialog.Builder(this).setTitle("解除")
					.setMessage("解除报警？")// 设置显示的内容
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {// 添加确定按钮
						@Override
						public void onClick(DialogInterface dialog, int which) {// 确定按钮的响应事件
							isalarmdialogexist = false;
							alarming = false;
							if (mp != null) {
								mp.release();
							}
							SetSecurity(3, false);

							if (myphonestate != TelephonyManager.CALL_STATE_IDLE) {
								try {
									if (iTelephony != null)
										iTelephony.endCall();
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
						}
					}).setCancelable(false).show();
		}
	}

	private void DeleteDialog(final int roomnumb) {

		new AlertDialog.Builder(this).setTitle("删除")// 设置对话框标题
				.setMessage("确定删除当前项？")// 设置显示的内容
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {// 确定按钮的响应事件
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The scene is read and sent for deletion before the local delete, because
						// SendScene needs the row's data.
						MyScene myScene = scene_db.getValue(locgroupcode, roomnumb);
						// 蓝牙
						myBuletooth.SendScene(myScene, 0);// delete

						// 本地
						scene_db.delete(locgroupcode, roomnumb);
						// 删除相应的定时
						List<MyAlarm> mylist = alarm_db
								.getRoomAlarmInRoom(roomnumb);
						if (mylist != null) {
							for (int i = 0; i < mylist.size(); i++) {
								myBuletooth
										.sendDeleAlarmItem(mylist.get(i).id);
							}
							alarm_db.deleteRoomAlarm(roomnumb);
						}

						updataListview();

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}
	

	/**
	 * 将有线探头加入数据库中
	 */
	private void installWireSQL() {
		// Tops the wired table up to loc_wire_numb_count and never removes extra rows. Each new
		// row takes the lowest free id: with ids 0 and 1 stored and a count of 4, it adds ids 2
		// and 3 named with the numbers 3 and 4.
		int count = wire_db.getAllCountInGroup(locgroupcode);
		if (count < loc_wire_numb_count) {
			for (int i = 0; i < (loc_wire_numb_count - count); i++) {
				int id = 0;
				while (wire_db.getValue(locgroupcode, id) != null) {
					id++;
				}
				ZsSwitch mySwich = new ZsSwitch();
				mySwich.name = "有线探头" + (count + i + 1);
				mySwich.groupnumb = locgroupcode;
				mySwich.id = id;
				mySwich.type = 0;
				mySwich.isfound = 1;
				wire_db.insert(mySwich);
			}
		}

	}


	/**
	 * When armed, the SMS lists every enabled zone; when disarmed, it holds only the status. It
	 * goes to every host number.
	 */
	public void sendSystmStatus() {
		String temp;
		List<MyScene> list = scene_db.getAllEnable(locgroupcode, 1);
		if (locisSecurity) {
			temp = "防盗器状态： 布防  ";
			for (int i = 0; i < list.size(); i++) {
				temp = temp + "防区 " + list.get(i).name + " 布防;  ";
			}
		} else {
			temp = "防盗器状态： 撤防  ";
		}
		SMSSend mySend = new SMSSend(this);
		String[] numStrings = phone_db.getHostValue();
		for (int i = 0; i < numStrings.length; i++) {
			mySend.sendSMS(null, numStrings[i], temp);
		}

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE:// 连接设备
			// When DeviceListActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK) {
				// Get the device MAC address
				Toast.makeText(getApplicationContext(), "正在连接设备 ...",
						Toast.LENGTH_SHORT).show();
				// For a MAC address ending "12:AB:3C", the last 8 characters lose their colons and
				// give "12AB3C", which parsed as hex gives group 1223484.
				String address = data.getExtras().getString(
						DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				addr = address.substring(address.length() - 8);
				addr = addr.substring(0, 2) + addr.substring(3, 5)
						+ addr.substring(6);
				// 获取当前组别
				locgroupcode = Integer.parseInt(addr, 16);

				Toast.makeText(this, "当前组：" + addr, Toast.LENGTH_SHORT).show();
				// Get the BluetoothDevice object
				device = mBluetoothAdapter.getRemoteDevice(address);

				// Attempt to connect to the device
				mChatService.connect(device);
			}
			break;
		case REQUEST_ENABLE_BT:// 打开手机蓝牙
			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK) {
				// Bluetooth is now enabled, so set up a chat session
				mChatService = new BluetoothChatService(this, mHandler);
				if (devliston != 1) {
					// Launch the DeviceListActivity to see devices and do scan
					Intent serverIntent = new Intent(this,
							DeviceListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("type", 0);// 登录默认连接已配对的蓝牙
					serverIntent.putExtras(bundle);
					startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
				}

			} else {
				// User did not enable Bluetooth or an error occurred
				Toast.makeText(this, R.string.bt_not_enabled_leaving,
						Toast.LENGTH_SHORT).show();
				finish();
			}
			break;
		case REQUEST_CHANGE_NAME:// 场景命名
			if (resultCode == Activity.RESULT_OK) {
				String name = data.getExtras().getString("roomname");
				int id = data.getExtras().getInt("roomnumb");
				int type = data.getExtras().getInt("roomicon");
				MyScene myScene = scene_db.getValue(locgroupcode, id);
				// The zone may have been deleted while the rename screen was open. Names are cut
				// to six characters, so "Bedroom" becomes "Bedroo".
				if (myScene != null) {// 场景未被删除
					if (name.length() >= 6) {
						myScene.name = name.substring(0, 6);
					} else {
						myScene.name = name;
					}
					myScene.type = type;
					scene_db.update(locgroupcode, id, myScene);
					// 蓝牙
					myBuletooth.SendScene(myScene, 1);// update
					updataListview();
				}
			}
			break;
		// Any return from the timer screen, whatever its result code, resends the full timer list.
		case REQUEST_SET_TIME:// 定时设置返回
			myBuletooth.SendAlarmDataList();
			break;
		case REQUEST_SET_PASSWORD:// 密码设置
			if (resultCode == Activity.RESULT_OK) {
				String newpassword = data.getExtras().getString("password");

				// Only a 4-character password is sent, as 0xa8 followed by its four bytes in the
				// default charset; other lengths are dropped.
				if (newpassword.length() == 4) {
					byte[] psw = newpassword.getBytes();
					byte[] command = new byte[5];
					command[0] = (byte) 0xa8;
					command[1] = psw[0];
					command[2] = psw[1];
					command[3] = psw[2];
					command[4] = psw[3];
					ProcessBluetoothData.sendMessage(command, 5);
					if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
						Toast.makeText(this, R.string.not_connected,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		case REQUEST_SET_PASSWORD_SEC:
			if (resultCode == Activity.RESULT_OK) {
				String newpassword = data.getExtras().getString("password");
				if (newpassword.length() == 4) {
					byte[] psw = newpassword.getBytes();
					// Character codes are packed in pairs as second + first × 16, cut to a byte:
					// "1234" gives 50 + 49 × 16 = 834, sent as 66, and 52 + 51 × 16 = 868, sent as
					// 100.
					int pas1 = psw[1] + psw[0] * 16;
					int pas2 = psw[3] + psw[2] * 16;
					byte[] command = new byte[4];
					command[0] = (byte) 0xaf;
					command[1] = (byte) 0x78;
					command[2] = (byte) pas1;
					command[3] = (byte) pas2;
					ProcessBluetoothData.sendMessage(command, 4);
					if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
						Toast.makeText(this, R.string.not_connected,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;

		}
	}

	/**
	 * 延时后向Handler发送指定消息
	 */
	public class AutoSecurityThread extends Thread {
		/**
		 * Sleeps times milliseconds and then posts what. Interrupting it during the sleep swallows
		 * the message, which is how Alarm and Trigger cancel timers.
		 */
		int times;
		int what;

		AutoSecurityThread(int mytime, int id) {
			times = mytime;
			what = id;
		}

		public void run() {
			try {
				Thread.sleep(times);
				Message msg = new Message();
				msg.what = what;
				mHandler.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public class AutoPairThread extends Thread {
		/**
		 * Four seconds after the first pairing, posts MESSAGE_AUTOPAIR so the user is asked to
		 * change the password.
		 */
		public void run() {
			try {
				Thread.sleep(4000);
				Message msg = new Message();
				msg.what = MESSAGE_AUTOPAIR;
				mHandler.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 报警一段时间后停止播放
	 */
	public class AlarmTimeThread extends Thread {
		/**
		 * After 20 s, posts MESSAGE_ALARM_TIMER, which releases and nulls the player and so ends
		 * the looping alarm sound.
		 */
		public void run() {
			try {
				Thread.sleep(20000);
				Message msg = new Message();
				msg.what = MESSAGE_ALARM_TIMER;
				mHandler.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 按键操作后短时间内不响应重复操作
	 * 
	 */
	public class TimeThread extends Thread {
		/**
		 * Posts MESSAGE_TIMER after 800 ms to clear actioning.
		 */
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
	 * Handler:用于从BluetoothChatService回调数据
	 */
	private final Handler mHandler = new Handler() {
		// Created on the main thread, so every branch runs there, including the ones posted by the
		// sleeping threads.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_STATE_CHANGE:
				if (D)
					Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
				break;
			case MESSAGE_WRITE:

				break;
			case MESSAGE_READ:// 接收返回数据
				byte[] readByte = (byte[]) msg.obj;
				int readLength = msg.arg1;
				// The parser may post further messages back to this handler, such as MESSAGE_ALARM
				// or MESSAGE_DOWNBACK.
				myBuletooth.ProcessDataCommand(readByte, readLength);
				break;

			case MESSAGE_DEVICE_NAME:
				// save the connected device's name
				mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
				Toast.makeText(getApplicationContext(),
						"连接到设备： " + mConnectedDeviceName, Toast.LENGTH_SHORT)
						.show();
				HomeSecurity.this.openOptionsMenu();
				// After connecting, every zone is marked as not yet found, and the phone's clock
				// is sent as a 9-byte 0xa5 frame.
				scene_db.setAllFound(locgroupcode, 0);
				Calendar c = Calendar.getInstance();
				byte[] time = new byte[9];
				time[0] = (byte) (0xa5);
				// The year is split into high and low bytes, the month is made 1-based and the
				// weekday 0-based, so Sunday is 0.
				time[1] = (byte) (c.get(Calendar.YEAR) / 256 % 256);
				time[2] = (byte) (c.get(Calendar.YEAR) % 256);
				time[3] = (byte) (c.get(Calendar.MONTH) + 1);
				time[4] = (byte) (c.get(Calendar.DAY_OF_WEEK) - 1);
				time[5] = (byte) (c.get(Calendar.DAY_OF_MONTH));
				time[6] = (byte) (c.get(Calendar.HOUR_OF_DAY));
				time[7] = (byte) (c.get(Calendar.MINUTE));
				time[8] = (byte) (c.get(Calendar.SECOND));
				if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
					Toast.makeText(HomeSecurity.this, R.string.not_connected,
							Toast.LENGTH_SHORT).show();
				}
				ProcessBluetoothData.sendMessage(time, 9);

				break;
			case MESSAGE_TOAST:
				// A connection failure reopens the device list in scan mode (type 1) unless
				// devliston is 1.
				if (mChatService != null && devliston != 1) {
					Toast.makeText(getApplicationContext(),
							msg.getData().getString(TOAST), Toast.LENGTH_SHORT)
							.show();

					Intent serverIntent = new Intent(HomeSecurity.this,
							DeviceListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("type", 1);
					serverIntent.putExtras(bundle);
					startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);

				}
				break;
			case UPDATA_LIST:
				mData = getData(msg.arg1);
				// The 100 ms sleep runs on the UI thread before the grid redraws from the new
				// mData.
				SystemClock.sleep(100);
				gridview.invalidateViews();
				SendBroadcast(HomeSecurity.this);
				break;

			case MESSAGE_TIMER:
				actioning = false;
				break;
			case MESSAGE_ALARMTIMER:
				alarming = false;
				mp.release();
				break;
			case MESSAGE_SETSECURITY:
				// 0 to 3 become SetSecurity calls with an SMS to the hosts; 4 replies with the
				// status SMS.
				if (msg.arg1 < 4) {
					SetSecurity(msg.arg1, true);
				} else if (msg.arg1 == 4) {
					sendSystmStatus();
				}
				break;
			case MESSAGE_ALARM:
				Alarm(msg.arg1, msg.arg2, (Integer) (msg.obj));
				break;
			case MESSAGE_MENU:
				if (msg.arg1 == 0) {
					HomeSecurity.this.openOptionsMenu();
				} else {
					HomeSecurity.this.closeOptionsMenu();
				}
				break;
			// End of the 30 s arming delay: the beep loop is stopped first, then the system is
			// armed without an SMS.
			case MESSAGE_PLAY_TIMER:
				alarming = false;
				SetSecurity(2, false);
				break;
			case MESSAGE_TRIGGER:// 红外触发
				Trigger(msg.arg1, msg.arg2);
				break;
			// No trigger for five minutes: the system disarms and the hosts get an SMS.
			case MESSAGE_AUTOSECURITY:
				SetSecurity(1, true);
				mytimethread = null;
				break;
			case MESSAGE_WIREDEVCOUNT:// 同步获得有线探头数目
				loc_wire_numb_count = msg.arg1;
				// A count of 0 leaves the wired table untouched.
				if (loc_wire_numb_count != 0) {
					installWireSQL();
				}
				break;
			case MESSAGE_ALARM_TIMER:// 停止报警音
				if (mp != null) {
					mp.release();
					mp = null;
				}

				break;
			case MESSAGE_DOWNBACK:// 命令执行结果返回
				int flag = (Integer) msg.obj;
				// Confirmation from the unit. Disarm also runs SetSecurity(1, false), which sends
				// the 0xAD frame again; arm only updates the flag and the icon.
				if (flag <= 1) {
					Toast.makeText(HomeSecurity.this, "撤防命令执行成功！", Toast.LENGTH_SHORT)
							.show();
					locisSecurity = false;
					HomeSecurity.this.CancelNotification();
					SetSecurity(1, false);

				} else if (flag == 2) {
					Toast.makeText(HomeSecurity.this, "布防命令执行成功！", Toast.LENGTH_SHORT)
							.show();
					locisSecurity = true;
					HomeSecurity.this.CreateNotification();
				} else if (flag == 3) {
					Toast.makeText(HomeSecurity.this, "解除报警命令执行成功！",
							Toast.LENGTH_SHORT).show();
					SetSecurity(3, false);
				}
				break;
			// Set one second after the first full alarm; Alarm reads it to tell a new alarm from a
			// repeat.
			case ALARM_COUNTDOWN:
				alarmCountdown = true;
				break;
			// Five minutes without a new alarm clears it, which resets loclevel to 0.
			case MESSAGE_CANCELCOUNTDOWN:
				alarmCountdown = false;
				SetSecurity(3, false);
				break;
			case MESSAGE_AUTOPAIR:
				AlertDialog dialog01 = new AlertDialog.Builder(
						HomeSecurity.this)
						.setIcon(android.R.drawable.dialog_frame)
						.setTitle("为了您的系统安全，请及时修改蓝牙密码！")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										Intent passwordIntent = new Intent(
												HomeSecurity.this,
												SetPassword.class);
										startActivityForResult(passwordIntent,
												REQUEST_SET_PASSWORD);
									}
								}).setNegativeButton("取消", null).create();
				dialog01.show();
				break;

			}
		}
	};

	/**
	 * 报警处理
	 * 
	 * @param level
	 * @param devid
	 * @param type
	 */
	private void Alarm(int level, int devid, int type) {
		MyRecode myRecode = new MyRecode();
		Date now = new Date();
		long nowDate = now.getTime();
		myRecode.time = nowDate;
		myRecode.deviceid = devid;
		myRecode.devicetype = type;
		myRecode.level = level;
		if (type == 2) // 系统停电
		{

			(new AlarmTimeThread()).start();
			myRecode.devicename = "系统停电";
			myRecode.deviceid = 199;
			recode_db.insert(myRecode);
			DisplayDialog(type, 0);

		} else if (type == 3) // 主机盒被打开
		{

			(new AlarmTimeThread()).start();
			myRecode.devicename = "主机盒被打开";
			myRecode.deviceid = 189;
			recode_db.insert(myRecode);
			DisplayDialog(type, 0);
		} else if (type == 4) // 紧急
		{

			(new AlarmTimeThread()).start();
			myRecode.devicename = "紧急报警";
			myRecode.deviceid = 179;
			recode_db.insert(myRecode);
			AlarmCall();
			DisplayDialog(type, 0);
		} else if (type == 5) // 门铃
		{

			(new AlarmTimeThread()).start();
			myRecode.devicename = "门铃";
			myRecode.deviceid = 169;
			recode_db.insert(myRecode);
			DisplayDialog(type, 0);
		} else {
			if (type == 0) {
				myRecode.devicename = db.getValue(locgroupcode, devid).name;
				recode_db.insert(myRecode);
			} else if (type == 1) {
				myRecode.devicename = wire_db.getValue(locgroupcode, devid).name;
				recode_db.insert(myRecode);
			}

			// First level-1 report: loclevel 1, no alarm, and the five-minute reset restarts. A
			// second report within five minutes makes it 2 and raises the alarm. A single
			// higher-level report adds 2 at once. Level 0 adds nothing but re-alarms once loclevel
			// is already 2 or more.
			if (level >= 1) {// 红外报警
				if (level == 1) {
					loclevel++;
					if (myalarmcountdown != null
							&& !myalarmcountdown.isInterrupted()) {
						myalarmcountdown.interrupt();
						myalarmcountdown = null;
					}
					myalarmcountdown = new AutoSecurityThread(5 * 60 * 1000,
							MESSAGE_CANCELCOUNTDOWN);
					myalarmcountdown.start();
				} else {
					loclevel = loclevel + 2;
				}

			}
			if (loclevel >= 2) {// 连续报警状态

				// Both branches dial and show the alarm as the "isDail" and "isVoice" settings
				// allow; only a first alarm also schedules ALARM_COUNTDOWN.
				if (!alarmCountdown) {
					(new AutoSecurityThread(1000, ALARM_COUNTDOWN)).start();
					if(sp.getValueInt("isDail")==1)
					{
						AlarmCall();
					}
					if(sp.getValueInt("isVoice")==1)
					{
						AlarmDialog(devid, type);
					}
				} else {
					if(sp.getValueInt("isDail")==1)
					{
						AlarmCall();
					}
					if(sp.getValueInt("isVoice")==1)
					{
						AlarmDialog(devid, type);
					}
				}

				// Each alarm pushes the five-minute reset further out, so escalation lasts while
				// alarms keep arriving.
				if (myalarmcountdown != null
						&& !myalarmcountdown.isInterrupted()) {
					myalarmcountdown.interrupt();
					myalarmcountdown = null;
				}
				myalarmcountdown = new AutoSecurityThread(5 * 60 * 1000,
						MESSAGE_CANCELCOUNTDOWN);
				myalarmcountdown.start();

			}
		}

	}

	/**
	 * 触发处理
	 * 
	 * @param devid
	 * @param type
	 */
	private void Trigger(int devid, int type) {
		MyRecode myRecode = new MyRecode();
		Date now = new Date();

		if (type == 0) {

			ZsSwitch myswitch = db.getValue(locgroupcode, devid);
		} else {

			ZsSwitch myswitch = db.getValue(locgroupcode, devid);
		}
		// Each trigger restarts the five-minute countdown; only five minutes without a trigger
		// lets MESSAGE_AUTOSECURITY disarm.
		if (mytimethread != null && !mytimethread.isInterrupted()) {
			mytimethread.interrupt();
			mytimethread = null;
		}
		mytimethread = new AutoSecurityThread(5 * 60 * 1000,
				MESSAGE_AUTOSECURITY);
		mytimethread.start();
	}

	/**
	 * 报警拨打电话
	 */
	private void AlarmCall() {
		// Starts the chain at index 0. If no number is stored, alarming is cleared and nothing is
		// dialed; later numbers are dialed by the idle branch of the call listener.
		numPhone = 0;
		String numberString = phone_db.getValue(numPhone);
		if (numberString == null) {
			alarming = false;
		} else {
			alarming = true;
			// 拨打电话
			Intent intent1 = new Intent("android.intent.action.CALL",
					Uri.parse("tel:" + numberString));
			startActivity(intent1);

		}
	}

	/**
	 * 界面更新
	 */
	private void updataListview() {
		// arg1 1 makes getData skip seeding. The 100 ms sleep blocks the calling thread before
		// posting.
		SystemClock.sleep(100);
		Message message = new Message();
		message.what = UPDATA_LIST;
		message.arg1 = 1;
		mHandler.sendMessage(message);
	}

	/**
	 * The result arrives as REQUEST_CHANGE_NAME with the same three extras filled in.
	 */
	public void changeName(int roomnumb, String roomname, int roomicon) {
		Intent intent = new Intent(this, ChangeRoomName.class);
		Bundle bundle = new Bundle();
		bundle.putString("roomname", roomname);
		bundle.putInt("roomnumb", roomnumb);
		bundle.putInt("roomicon", roomicon);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CHANGE_NAME);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.option_menu, menu);
		return (true);
	}

	public void openOptionsMenu() {
		super.openOptionsMenu();
	}

	public void closeOptionsMenu() {
		super.closeOptionsMenu();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		Intent serverIntent = null;
		switch (item.getItemId()) {
		case R.id.scan:
			if (devliston != 1) {
				// Launch the DeviceListActivity to see devices and do scan
				serverIntent = new Intent(this, DeviceListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", 1);
				serverIntent.putExtras(bundle);
				startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
				return (true);
			}
			break;
		// A blank zone is saved for the current group and sent to the unit before the grid is
		// refreshed.
		case R.id.newswitch:// 添加新场景

			MyScene myScene = new MyScene();
			myScene.groupnumb = locgroupcode;
			scene_db.addnew(myScene);
			myBuletooth.SendScene(myScene, 1);
			Toast.makeText(this, "添加新场景成功..", Toast.LENGTH_SHORT).show();
			updataListview();
			return (true);
		case R.id.set_password:
			Intent passwordIntent = new Intent(this, SetPassword.class);
			startActivityForResult(passwordIntent, REQUEST_SET_PASSWORD);

			return (true);

		case R.id.study:
			StudyDialogOtherDev();
			return (true);
		case R.id.dail:
			Intent dailIntent = new Intent(this, DailSetting.class);
			startActivity(dailIntent);
			return (true);
		case R.id.set_password_security:
			// Opened with REQUEST_SET_PASSWORD, so a RESULT_OK carrying a "password" extra goes
			// through the 5-byte password path.
			Intent passwordIntent1 = new Intent(this, reportList.class);
			startActivityForResult(passwordIntent1, REQUEST_SET_PASSWORD);

			return (true);

		case R.id.menu_about:

			View view = LayoutInflater.from(this).inflate(
					R.layout.about, null);
			AlertDialog dialog02 = new AlertDialog.Builder(this)
					.setIcon(R.drawable.shield)
					.setTitle("关于 SmartHome v1.0").setView(view)
					.setNegativeButton("升级", new DialogInterface.OnClickListener() {
						// UpdateManager is started only when LatestVision reports that a newer
						// version exists.
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String uriString = "http://update.example/cn/downcheck.asp?id=53";
							LatestVision mylatest = new LatestVision(uriString,
									HomeSecurity.this);
							if (!mylatest.IsLatestVision()) {
								UpdateManager mUpdateManager = new UpdateManager(
										HomeSecurity.this);
								mUpdateManager.checkUpdateInfo();
							}

						}
					}).setPositiveButton("确定", null).create();
			dialog02.show();
			break;

		case R.id.menu_help:
			View view1 = LayoutInflater.from(this).inflate(
					R.layout.help, null);
			AlertDialog dialog01 = new AlertDialog.Builder(this)
					.setIcon(R.drawable.shield).setTitle("帮助")
					.setView(view1).setPositiveButton("确定", null).create();
			dialog01.show();
			break;
		}
		// About and help dialogs, and the scan item when devliston is 1, fall through to false.
		return (false);
	}

	/**
	 * 手势识别
	 */
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Both directions open tab 1. A drag from x=300 to x=150 at 400 px/s covers 150 px, more than
	 * 80, so it switches.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		if (e1 != null && e2 != null) {
			if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
					&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				MainTab.tabHost.setCurrentTab(1);
			} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
					&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				MainTab.tabHost.setCurrentTab(1);
			}
		}
		return false;
	}

	public void onLongPress(MotionEvent e) {

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Every grid touch passes through the detector; its result decides whether the event is
	 * consumed.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * 第一次连接进行的配对
	 */
	public class PairingRequest extends BroadcastReceiver {
		/**
		 * Acts only on the first pairing request: it sets the PIN on the device picked in
		 * REQUEST_CONNECT_DEVICE, then saves is1stTime = 1 and starts AutoPairThread. A failing
		 * setPin, including a null device, is logged and the flow still continues.
		 */
		@Override
		public void onReceive(Context context, Intent data) {
			if (is1stTime == 0) {
				

				try {
					ClsUtils.setPin(device.getClass(), device, "1999"); // 手机和蓝牙采集器配对
				} catch (Exception e) {
					Log.d("mylog", "setPiN failed!");
					e.printStackTrace();
				}

				is1stTime = 1;
				SharedPreferences.Editor sharedata = HomeSecurity.this
						.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
				sharedata.putInt("is1stTime", is1stTime);
				sharedata.commit();
				AutoPairThread mythread = new AutoPairThread();
				mythread.start();

			}

		}

	}

	/**
	 * Posts MESSAGE_PLAY_TIMER after times milliseconds; SetSecurity interrupts it to cancel a
	 * pending arming.
	 */
	public class PlayTimeThread extends Thread {
		int times;

		PlayTimeThread(int mytime) {
			times = mytime;
		}

		public void run() {
			try {
				Thread.sleep(times);

				Message msg = new Message();
				msg.what = MESSAGE_PLAY_TIMER;
				mHandler.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Holds the icon and label views of a recycled grid cell, so findViewById runs only when a
	 * cell is first inflated.
	 */
	public final class ViewHolder {
		public ImageView img;
		public TextView title;
	}

	/**
	 * Reads mData directly. getItem and getItemId return placeholders, so the click listeners read
	 * ids from mData by position instead.
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * The map's "type" and "id" values are strings and "status" is an Integer; another type
		 * would throw ClassCastException. Status 1 picks the "1" image and anything else the "2"
		 * image, and types above 6 reuse the type-6 icons.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.night_item, null);
				holder.img = (ImageView) convertView
						.findViewById(R.id.ItemImage);
				holder.title = (TextView) convertView
						.findViewById(R.id.ItemText);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String typ = (String) mData.get(position).get("type");
			int type = Integer.parseInt(typ);
			switch (type) {
			case 0:
				if ((Integer) mData.get(position).get("status") == 1) {
					holder.img.setBackgroundResource(R.drawable.keting1);
				} else {
					holder.img.setBackgroundResource(R.drawable.keting2);
				}

				break;
			case 1:
				if ((Integer) mData.get(position).get("status") == 1) {
					holder.img.setBackgroundResource(R.drawable.woshi1);
				} else {
					holder.img.setBackgroundResource(R.drawable.woshi2);
				}

				break;
			case 2:
				if ((Integer) mData.get(position).get("status") == 1) {
					holder.img.setBackgroundResource(R.drawable.chufang1);
				} else {
					holder.img.setBackgroundResource(R.drawable.chufang2);
				}

				break;

			case 3:
				if ((Integer) mData.get(position).get("status") == 1) {
					holder.img.setBackgroundResource(R.drawable.waiqiang1);
				} else {
					holder.img.setBackgroundResource(R.drawable.waiqiang2);
				}

				break;

			case 4:
				if ((Integer) mData.get(position).get("status") == 1) {
					holder.img.setBackgroundResource(R.drawable.shufang1);
				} else {
					holder.img.setBackgroundResource(R.drawable.shufang2);
				}

				break;
			case 5:
				if ((Integer) mData.get(position).get("status") == 1) {
					holder.img.setBackgroundResource(R.drawable.cesuo1);
				} else {
					holder.img.setBackgroundResource(R.drawable.cesuo2);
				}

				break;
			case 6:
				if ((Integer) mData.get(position).get("status") == 1) {
					holder.img.setBackgroundResource(R.drawable.xinfangqu1);
				} else {
					holder.img.setBackgroundResource(R.drawable.xinfangqu2);
				}

				break;
			default:

				if ((Integer) mData.get(position).get("status") == 1) {
					holder.img.setBackgroundResource(R.drawable.xinfangqu1);
				} else {
					holder.img.setBackgroundResource(R.drawable.xinfangqu2);
				}

				break;
			}
			holder.title.setText((String) mData.get(position).get("name"));
			return convertView;

		}

	}

	// 点击直接修改状态
	class ItemClickListener implements AdapterView.OnItemClickListener {

		/**
		 * A tap toggles the zone's arming. The broadcast goes out before the change, and
		 * SetRoomSecurity reads the stored status again to decide the direction.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, // The AdapterView where
														// the click happened
				View view, // The view within the AdapterView that was clicked
				int position, // The position of the view in the adapter
				long rowId
		) {
			String idString = (String) mData.get(position).get("id");
			int roomnumb = Integer.parseInt(idString);
			SendBroadcast(HomeSecurity.this);
			if ((Integer) mData.get(position).get("status") == 0) {
				SetRoomSecurity(roomnumb, 1);
			} else {
				SetRoomSecurity(roomnumb, 0);
			}
		}
	}

	class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
		/**
		 * Returns true so a long press does not also fire the tap toggle. The options open zone
		 * devices, rename, timers, delete or the zone screen.
		 */
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long rowId) {
			String idString = (String) mData.get(position).get("id");
			final int roomnumb = Integer.parseInt(idString);
			final String roomname = (String) mData.get(position).get("name");
			final String iconString = (String) mData.get(position).get("type");
			final int roomicon = Integer.parseInt(iconString);

			String[] choices = new String[] { "防区设置", "改名", "定时", "删除", "进入防区" };

			AlertDialog dialog = new AlertDialog.Builder(HomeSecurity.this)
					.setIcon(android.R.drawable.btn_star)
					.setTitle("菜单")
					.setItems(choices, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {

							case 0:

								Intent intent = new Intent(HomeSecurity.this,
										SceneDeviceListTab.class);
								Bundle bundle = new Bundle();
								bundle.putInt("roomnumb", roomnumb);
								bundle.putString("roomname", roomname);
								intent.putExtras(bundle);
								startActivityForResult(intent,
										REQUEST_CHOOSE_DEVICE);
								break;
							case 1:
								changeName(roomnumb, roomname, roomicon);
								break;
							case 2:
								SetTime(roomnumb, roomname);
								break;
							case 3:
								DeleteDialog(roomnumb);

								break;
							case 4:
								Intent intent1 = new Intent(HomeSecurity.this,
										InRoomSet.class);
								Bundle bundle1 = new Bundle();
								bundle1.putInt("roomnumb", roomnumb);
								bundle1.putString("roomname", roomname);
								intent1.putExtras(bundle1);
								startActivityForResult(intent1,
										REQUEST_CHOOSE_DEVICE);
								break;
							}
						}
					}).create();
			dialog.show();

			return true;
		}
	}

}
