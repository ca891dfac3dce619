/*
 * Runs the main screen of a home security controller that talks to a paired device over Bluetooth.
 * The screen shows the current group's rooms in a grid and sends arm, disarm, clear-alarm,
 * room-switch, password, learning and clock frames through ProcessBluetoothData. Received data,
 * the SMS observer and two small timer threads all feed mHandler, so alarm handling, security
 * changes and grid reloads run on the main thread. Call-state callbacks drive an alarm dialing
 * chain through the stored phone numbers, and calls from host numbers toggle arming. The static
 * addr and locgroupcode come from the chosen device address and scope every database query, so no
 * rooms appear until a device has been picked.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.wt.Buletooth.BluetoothChatService;
import com.wt.Buletooth.ProcessBluetoothData;
import com.wt.ReadSMS.SMSDBObserver;
import com.wt.ReadSMS.SMSSend;
import com.wt.database.PhonenumdbHelper;
import com.wt.database.SharedPreferencesHelper;
import com.wt.database.TimeDBHelper;
import com.wt.database.dbHelper;
import com.wt.timer.SetRoomTime;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Keeps its state in instance fields and in static fields (addr, locgroupcode, mChatService, am).
 * onDestroy ends the process with System.exit, which also clears the static fields.
 */
public class CopyOfHomeSecurity extends Activity {

	// Debugging
	private static final String TAG = "HomeSecurity";
	private static final boolean D = true;

	static boolean waitingback = false;
	/**
	 * Empty until onActivityResult stores the last three address bytes without colons. getData and
	 * the new-switch menu item treat the empty value as having no group selected.
	 */
	static String addr = "";
	/**
	 * The hex value of addr. It is the group key passed to every dbHelper lookup, insert and
	 * delete.
	 */
	static public int locgroupcode = 0;

	public static byte port_data_conmand[] = new byte[256];
	public static int port_data_conmand_length = 0;

	// Message types sent from the BluetoothChatService Handler
	public static final int MESSAGE_STATE_CHANGE = 1;
	/**
	 * These what codes are dispatched by mHandler. ProcessBluetoothData, SMSDBObserver, dbHelper
	 * and BluetoothChatService are all constructed with mHandler, and the two timer threads post
	 * MESSAGE_TIMER and MESSAGE_PLAY_TIMER to it.
	 */
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	public static final int UPDATA_LIST = 6;
	public static final int MESSAGE_TIMER = 7;
	public static final int MESSAGE_ALARMTIMER = 8;

	public static final int MESSAGE_SETSECURITY = 9;
	public static final int MESSAGE_ALARM = 10;
	public static final int MESSAGE_MENU = 11;
	public static final int MESSAGE_PLAY_TIMER = 12;

	/**
	 * Stays null if the reflective lookup in onCreate fails, so every endCall site checks for null
	 * first.
	 */
	ITelephony iTelephony;
	public static AudioManager am;

	// Key names received from the BluetoothChatService Handler
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;
	private static final int REQUEST_CHANGE_NAME = 3;
	private static final int REQUEST_SET_TIME = 4;
	private static final int REQUEST_SET_PASSWORD = 5;

	// Opt code
	private static final int MAIN_ON_CODE = 1;
	private static final int MAIN_OFF_CODE = 0;

	// Name of the connected device
	private String mConnectedDeviceName = null;
	// Local Bluetooth adapter
	private BluetoothAdapter mBluetoothAdapter = null;
	// Member object for the chat services
	public static BluetoothChatService mChatService = null;

	BluetoothDevice device;

	/**
	 * One map per room. The readers cast roomnumb and roomicon as Strings, roomname as a String,
	 * and status and isfound as Integers. MyAdapter reads this field on every call, so assigning a
	 * new list and invalidating the grid is enough to refresh it.
	 */
	private List<Map<String, Object>> mData;
	GridView gridview;
	private MyAdapter adapter;
	private ListView listview;

	private dbHelper db;
	private TimeDBHelper alarm_db;
	private PhonenumdbHelper phone_db;

	ProcessBluetoothData myBuletooth;

	/**
	 * Debounce flag for the three main buttons. A button sets it, and TimeThread clears it through
	 * MESSAGE_TIMER after 800 ms.
	 */
	private boolean actioning = false;

	TelephonyManager tm;

	private TimeThread timethread;
	private SMSDBObserver smsobserver;

	/**
	 * True while an alarm sound loop or the dial chain should keep going. It is cleared by
	 * SetSecurity with any type other than 2, by the alarm dialog, by the timer messages and by
	 * the end of the dial chain.
	 */
	private boolean alarming = false;
	/**
	 * Index into phone_db of the alarm number being dialed. AlarmCall resets it to 0, and the IDLE
	 * branch advances it.
	 */
	private int numPhone = 0;

	MediaPlayer mp = null;

	SharedPreferencesHelper sp;

	/**
	 * Set only by SetSecurity, to 1 (disarmed) or 2 (armed). The starting 0 is treated like 1 when
	 * a host call toggles the state.
	 */
	int isSecuritying = 0;// current security state

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.maingridview);

		// mHandler is a field initializer, so it already exists when these helpers receive it
		// here.
		myBuletooth = new ProcessBluetoothData(mHandler, CopyOfHomeSecurity.this);

		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		smsobserver = new SMSDBObserver(mHandler, CopyOfHomeSecurity.this);
		// Registered with notifyForDescendants true, so changes anywhere under the SMS provider
		// reach the observer.
		getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, smsobserver);

		try {// Obtain ITelephony through reflection

			Method getITelephonyMethod;
			getITelephonyMethod = TelephonyManager.class.getDeclaredMethod("getITelephony", (Class[]) null);
			getITelephonyMethod.setAccessible(true);
			iTelephony = (ITelephony) getITelephonyMethod.invoke(tm, (Object[]) null);
		}

		catch (Exception e) {
			e.printStackTrace();

		}

		PhoneStateListener phonestate = new PhoneStateListener() {

			@Override
			public void onCallStateChanged(int state, String incomingNumber) {

				super.onCallStateChanged(state, incomingNumber);
				String callstate_str = "NULL";

				switch (state) {

				// Each time a call ends while alarming, the next stored number is dialed. Trace:
				// AlarmCall dials index 0; the first IDLE makes numPhone 1, and so on. When
				// numPhone reaches 5 the chain stops and resets, so at most indices 0 to 4 are
				// called. A null entry also stops the chain early.
				case TelephonyManager.CALL_STATE_IDLE:
					am.setSpeakerphoneOn(false);

					if (alarming) {
						String numberString;

						// Call the next alarm number
						++numPhone;
						numberString = phone_db.getValue(numPhone);

						if (numPhone >= 5) {
							alarming = false;
							numPhone = 0;

							return;

						}

						if (numberString == null) {
							alarming = false;
							return;
						}

						am.setSpeakerphoneOn(true);
						Intent intent1 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + numberString));
						startActivity(intent1);
					}
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					am.setSpeakerphoneOn(true);
					break;
				// The caller matches when any stored host number occurs as a substring of the
				// incoming number. Each match hangs up when possible and flips the state: 2
				// becomes 1, and 0 or 1 becomes 2. The change is then applied with sendSms true,
				// so the host numbers receive an SMS.
				case TelephonyManager.CALL_STATE_RINGING:
					String[] numStrings = phone_db.getHostValue();

					for (int i = 0; i < numStrings.length; i++) {
						int indexOf = incomingNumber.indexOf(numStrings[i]);

						try {
							if (indexOf >= 0) {
								Toast.makeText(CopyOfHomeSecurity.this,
										"\u5165\u7ad9\u547c\u53eb\u88ab\u62e6\u622a", Toast.LENGTH_LONG).show();
								if (iTelephony != null)
									iTelephony.endCall();

								// A call from a host number toggles armed (2) and disarmed (1)
								if ((isSecuritying != 0) && (isSecuritying != 1)) {
									isSecuritying = 1;
								} else {
									isSecuritying = 2;
								}

								SetSecurity(isSecuritying, true);

							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}

					am.setSpeakerphoneOn(true);

					break;
				}

				Toast.makeText(CopyOfHomeSecurity.this, callstate_str, Toast.LENGTH_LONG).show();

			}
		};

		// Without this registration none of the call-state branches above would run, including the
		// alarm dial chain.
		tm.listen(phonestate, PhoneStateListener.LISTEN_CALL_STATE);

		db = new dbHelper(this, mHandler);

		alarm_db = new TimeDBHelper(this);
		// The timer table is emptied every time this activity is created.
		alarm_db.ClearAll();

		phone_db = new PhonenumdbHelper(this);

		sp = new SharedPreferencesHelper(CopyOfHomeSecurity.this, "contacts");

		// Get local Bluetooth adapter
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "\u84dd\u7259\u65e0\u6548", Toast.LENGTH_LONG).show();
			finish();
			return;
		} else {

			// The device picker opens here only if Bluetooth is already on. Otherwise onStart asks
			// for it to be enabled, and the REQUEST_ENABLE_BT result opens the picker instead.
			if (mBluetoothAdapter.isEnabled()) {
				Intent serverIntent = new Intent(this, DeviceListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", 0);
				serverIntent.putExtras(bundle);
				startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
			}

			Button btn_allon = (Button) findViewById(R.id.main_allon);
			Button btn_alloff = (Button) findViewById(R.id.main_alloff);
			Button btn_dail = (Button) findViewById(R.id.main_dail);

			// Arming also starts a 30 s sound window. alarming stays true because SetSecurity(2)
			// does not clear it. The di1s clip loops after the first clip until PlayTimeThread's
			// message clears alarming, and the clip already playing then finishes.
			btn_allon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (actioning == false) {
						actioning = true;

						// Block further actions for a short time
						timethread = new TimeThread();
						timethread.start();

						alarming = true;

						PlayTimeThread myplaythread = new PlayTimeThread(30 * 1000);
						myplaythread.start();

						playAfterPlayOnce(R.raw.bufang, R.raw.di1s, 1);
						SetSecurity(2, false);
					}
				}
			});

			// Type 1 disarms. Because it is not 2, SetSecurity also stops any sound, ends any call
			// and clears alarming.
			btn_alloff.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (actioning == false) {
						actioning = true;

						// Block further actions for a short time
						timethread = new TimeThread();
						timethread.start();

						SetSecurity(1, false);
					}
				}
			});

			// Type 3 clears the alarm. SetSecurity does not store it in isSecuritying or write it
			// to the database.
			btn_dail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (actioning == false) {
						actioning = true;

						// Block further actions for a short time
						timethread = new TimeThread();
						timethread.start();

						SetSecurity(3, false);
					}

				}
			});

			gridview = (GridView) findViewById(R.id.gridview);
			// Mode 0 resets the found flags in both tables, and the list stays empty while addr is
			// empty.
			mData = getData(0);
			adapter = new MyAdapter(this);

			gridview.setAdapter(adapter);

			gridview.setOnItemClickListener(new ItemClickListener());
			gridview.setOnItemLongClickListener(new ItemLongClickListener());

		}
	}

	/**
	 * Mode 0 is used once at startup to reset the found flags. Reloads from UPDATA_LIST use mode
	 * 1, which keeps the flags. The result is an empty list until a group address is known.
	 */
	private List<Map<String, Object>> getData(int mode) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		if (mode == 0) {
			db.setAllFound(0);
			alarm_db.setAllFound(0);
		}

		if (!addr.equals("")) {

			list = db.getAllRoomsInGroup(locgroupcode);

		}

		return list;

	}

	/**
	 * The matching REQUEST_SET_TIME result resends the alarm list whatever the result code.
	 */
	public void SetTime(int roomnumb, String roomname) {

		Intent intent = new Intent(CopyOfHomeSecurity.this, SetRoomTime.class);
		Bundle bundle = new Bundle();

		bundle.putInt("roomnumb", roomnumb);
		bundle.putString("roomname", roomname);

		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_SET_TIME);

	}

	/**
	 * Sends one frame per switch in the room, pausing 10 ms between frames on the calling thread.
	 */
	private void SetRoomSecurity(int roomnumb, int action) {

		List<ZsSwitch> list = db.getAllSwitchInRoom(locgroupcode, roomnumb);

		for (int i = 0; i < list.size(); i++) {

			ZsSwitch mySwitch = list.get(i);
			SetItemSecurity(mySwitch, action);

			SystemClock.sleep(10);
		}
	}

	/**
	 * Builds a 7-byte frame: 0xa6, id, the low three bytes of code in big-endian order, a status
	 * byte, then type. For example, code 0x00555500 gives the bytes 0x55, 0x55, 0x00. The status
	 * byte adds 0x40 for action 1 to the level, so level 3 gives 0x43 and action 0 gives 0x03. A
	 * level of 0x40 or more would overlap that flag.
	 */
	private void SetItemSecurity(ZsSwitch mySwitch, int action) {
		if (mySwitch != null) {

			int select_id = mySwitch.id;
			int select_code = mySwitch.code;
			int select_devcode = mySwitch.type;
			int select_level = mySwitch.level;
			int select_status = action;

			byte message[] = new byte[7];
			int i = 0;

			message[i++] = (byte) 0xa6;

			message[i++] = (byte) select_id;

			message[i++] = (byte) (select_code / (256 * 256) % 256);
			message[i++] = (byte) (select_code / 256 % 256);
			message[i++] = (byte) (select_code % 256);

			message[i++] = (byte) ((select_status == 1 ? 0x40 : 0x00) + select_level);
			message[i++] = (byte) select_devcode;

			ProcessBluetoothData.sendMessage(message, 7);

			// The frame has already been handed off before this check, so the check only warns the
			// user and does not block the send.
			if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
				Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();
			}

			// Updates only this ZsSwitch object. The grid's status values change only when mData
			// is reloaded.
			mySwitch.status = action;

		}
	}

	/**
	 * type indexes msg, so it must be between 0 and 3 when sendSms is true. 1 disarms, 2 arms and
	 * 3 clears the alarm. Only 1 and 2 are stored and written to every switch through setAllOn.
	 * The device always receives the 2-byte frame 0xad followed by type.
	 */
	public void SetSecurity(int type, boolean sendSms) {

		String[] msg = new String[] { "", "\u5df2\u64a4\u9632", "\u5df2\u5e03\u9632",
				"\u5df2\u89e3\u9664\u62a5\u8b66" };

		// Any type other than arming stops the sound loop and the dial chain and hangs up an
		// active call.
		if (type != 2) {
			alarming = false;
			if (mp != null) {
				mp.release();
			}

			try {
				if (iTelephony != null)
					iTelephony.endCall();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		if (type == 2 || type == 1) {
			isSecuritying = type;
			db.setAllOn(type);
		}

		// Notify the host numbers by SMS
		if (sendSms) {
			SMSSend mySend = new SMSSend(this);

			String[] numStrings = phone_db.getHostValue();

			for (int i = 0; i < numStrings.length; i++) {
				mySend.sendSMS(null, numStrings[i], msg[type]);

			}
		}

		int i = 0;
		byte command[] = new byte[2];

		command[i++] = (byte) 0xad;
		command[i++] = (byte) type;

		ProcessBluetoothData.sendMessage(command, 2);

		if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
			Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		if (D)
			Log.e(TAG, "++ ON START ++");

		// If BT is not on, request that it be enabled.
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);

		} else {

			// Creates the service only once, so going through onStart again keeps the existing
			// connection.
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

			// Starts the service again only when it has fallen back to STATE_NONE. A connection
			// that is live or in progress is left alone.
			if (mChatService.getState() == BluetoothChatService.STATE_NONE) {

				mChatService.start();

			}
		}

	}

	/**
	 * Back is consumed and asks for confirmation. Only the positive button stops the service and
	 * finishes the activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Ask for confirmation before leaving
			new AlertDialog.Builder(this).setTitle("\u9000\u51fa")
					.setMessage("\u786e\u5b9a\u9000\u51fa\u7a0b\u5e8f\uff1f")
					.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).setPositiveButton("\u9000\u51fa", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if (mChatService != null) {
								mChatService.stop();
								mChatService = null;
							}
							System.gc();
							CopyOfHomeSecurity.this.finish();
						}
					}).show();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mChatService != null)
			mChatService.stop();

		// Terminating the process means the static fields and the Bluetooth service start fresh
		// the next time the app is launched.
		System.exit(0);
	}

	/**
	 * Each pick sends the 3-byte frame 0xa9, 0 and a code that equals the choice index plus 3,
	 * from 0x03 up to 0x09. The mShowing reflection keeps the list open so several picks can be
	 * sent in a row, until the positive button closes it.
	 */
	private void StudyDialogOtherDev() {
		final String[] choices = new String[] { "\u5587\u53ed\u5f00\u5b66\u4e60", "\u5587\u53ed\u5173\u5b66\u4e60",
				"\u8b66\u706f\u5f00\u5b66\u4e60", "\u8b66\u706f\u5173\u5b66\u4e60", "\u5e03\u9632\u5b66\u4e60",
				"\u64a4\u9632\u5b66\u4e60", "\u89e3\u9664\u62a5\u8b66\u5b66\u4e60" };
		AlertDialog dialog = new AlertDialog.Builder(CopyOfHomeSecurity.this).setIcon(android.R.drawable.btn_star)
				.setTitle("\u5b66\u4e60").setItems(choices, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						byte command[] = new byte[3];
						command[0] = (byte) 0xa9;
						command[1] = (byte) 0;

						switch (which) {
						case 0:
							Toast.makeText(CopyOfHomeSecurity.this, "\u5587\u53ed\u5f00\u5b66\u4e60\u4e2d...",
									Toast.LENGTH_LONG).show();
							command[2] = (byte) 0x03;
							break;
						case 1:
							Toast.makeText(CopyOfHomeSecurity.this, "\u5587\u53ed\u5173\u5b66\u4e60\u4e2d...",
									Toast.LENGTH_LONG).show();
							command[2] = (byte) 0x04;
							break;
						case 2:
							Toast.makeText(CopyOfHomeSecurity.this, "\u8b66\u706f\u5f00\u5b66\u4e60\u4e2d...",
									Toast.LENGTH_LONG).show();
							command[2] = (byte) 0x05;
							break;
						case 3:
							Toast.makeText(CopyOfHomeSecurity.this, "\u8b66\u706f\u5173\u5b66\u4e60\u4e2d...",
									Toast.LENGTH_LONG).show();
							command[2] = (byte) 0x06;
							break;
						case 4:
							Toast.makeText(CopyOfHomeSecurity.this, "\u5e03\u9632\u5b66\u4e60\u4e2d...",
									Toast.LENGTH_LONG).show();
							command[2] = (byte) 0x07;
							break;
						case 5:
							Toast.makeText(CopyOfHomeSecurity.this, "\u64a4\u9632\u5b66\u4e60\u4e2d...",
									Toast.LENGTH_LONG).show();
							command[2] = (byte) 0x08;
							break;
						case 6:
							Toast.makeText(CopyOfHomeSecurity.this, "\u89e3\u9664\u62a5\u8b66\u5b66\u4e60\u4e2d...",
									Toast.LENGTH_LONG).show();
							command[2] = (byte) 0x09;

							break;
						}

						ProcessBluetoothData.sendMessage(command, 3);
						// As elsewhere, the frame has already been queued when this warning
						// appears.
						if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
							Toast.makeText(CopyOfHomeSecurity.this, R.string.not_connected, Toast.LENGTH_SHORT).show();

						}

						// Any reflection failure is swallowed, so a pick still sends its frame
						// either way.
						try {
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
							// Mark the dialog as not showing so dismiss() leaves it open
							field.set(dialog, false);
							dialog.dismiss();
						} catch (Exception e) {
						}
					}
				}).setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
							// Mark the dialog as showing again so dismiss() closes it
							field.set(dialog, true);
							dialog.dismiss();
						} catch (Exception e) {
						}
					}
				}).create();
		dialog.show();
	}

	/**
	 * Sleeps for the given number of milliseconds and then posts MESSAGE_PLAY_TIMER, which clears
	 * alarming. The clip loop then ends after its current clip.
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
	 * Loops a raw resource while alarming is true. Each completion releases the player and calls
	 * play again, which builds a new MediaPlayer. The 50 ms pause runs on the main thread.
	 */
	private void play(final int myplayer) {
		try {
			if (mp != null) {
				mp.release();
			}
			mp = MediaPlayer.create(CopyOfHomeSecurity.this, myplayer);
			mp.start();

			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();

					SystemClock.sleep(50);
					if (alarming) {
						play(myplayer);
					}
				}
			});
		} catch (Exception e) {
			Toast.makeText(CopyOfHomeSecurity.this, "\u97f3\u4e50\u64ad\u653e\u53d1\u751f\u9519\u8bef\u4e86:" + e.getMessage(),
					Toast.LENGTH_LONG).show();
			if (mp != null) {
				mp.release();
			}
		}
	}

	/**
	 * Plays mponce once. With mode 1 it then hands off to play, which loops mploop as long as
	 * alarming is true. Any other mode just stops after the first clip.
	 */
	private void playAfterPlayOnce(final int mponce, final int mploop, final int mode) {
		try {
			if (mp != null) {
				mp.release();
			}
			mp = MediaPlayer.create(CopyOfHomeSecurity.this, mponce);
			mp.start();

			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
					SystemClock.sleep(50);

					if (mode == 1) {
						play(mploop);
					}

				}
			});
		} catch (Exception e) {
			Toast.makeText(CopyOfHomeSecurity.this, "\u97f3\u4e50\u64ad\u653e\u53d1\u751f\u9519\u8bef\u4e86:" + e.getMessage(),
					Toast.LENGTH_LONG).show();
			if (mp != null) {
				mp.release();
			}
		}
	}

	/**
	 * Sets alarming before play, otherwise the alarm clip would not loop. The loop runs until the
	 * dialog is confirmed or SetSecurity with a type other than 2 is called.
	 */
	private void AlarmDialog() {
		alarming = true;
		play(R.raw.alarm);

		new AlertDialog.Builder(CopyOfHomeSecurity.this).setTitle("\u89e3\u9664").setMessage("\u89e3\u9664\u62a5\u8b66\uff1f")
				.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alarming = false;
						if (mp != null) {
							mp.release();
						}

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
	 * The value passed in is used as the switch id for db.getValue and db.delete. The device is
	 * sent the switch with 0 before the row is removed, then the grid is reloaded.
	 */
	private void DeleteDialog(final int i) {
		new AlertDialog.Builder(CopyOfHomeSecurity.this).setTitle("\u5220\u9664")
				.setMessage("\u786e\u5b9a\u5220\u9664\u5f53\u524d\u9879\uff1f")
				.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						ZsSwitch mySwich = db.getValue(locgroupcode, i);
						myBuletooth.SendSwitchData(mySwich, 0);

						db.delete(locgroupcode, i);
						CopyOfHomeSecurity.this.updataListview();
					}
				}).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE:
			// When DeviceListActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK) {
				// Get the device MAC address
				Toast.makeText(getApplicationContext(), "\u6b63\u5728\u8fde\u63a5\u8bbe\u5907 ...", Toast.LENGTH_SHORT)
						.show();

				String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				// Keeps the last three bytes of the MAC address and drops their colons. For
				// example, 00:11:22:33:44:55 gives 33:44:55, then 334455, and locgroupcode becomes
				// 0x334455 = 3359829.
				addr = address.substring(address.length() - 8);

				String front = addr.substring(0, 2);
				String middle = addr.substring(3, 5);
				String back = addr.substring(6);
				addr = front + middle + back;

				locgroupcode = Integer.parseInt(addr, 16);

				Toast.makeText(this, "\u5f53\u524d\u7ec4\uff1a" + addr, Toast.LENGTH_SHORT).show();
				device = mBluetoothAdapter.getRemoteDevice(address);

				// Attempt to connect to the device
				mChatService.connect(device);
			}
			break;
		case REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK) {
				// Bluetooth is now enabled, so set up a session
				mChatService = new BluetoothChatService(this, mHandler);
				Intent serverIntent = new Intent(this, DeviceListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", 0);
				serverIntent.putExtras(bundle);
				startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);

			} else {
				// User did not enable Bluetooth or an error occurred
				Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
				finish();
			}
			break;

		case REQUEST_CHANGE_NAME:
			if (resultCode == Activity.RESULT_OK) {

				// The same request code serves both InRoomSet and ChangeRoomName. Both are
				// expected to return roomname, roomnumb and roomicon.
				String roomname = data.getExtras().getString("roomname");
				int roomnumb = data.getExtras().getInt("roomnumb");
				int roomicon = data.getExtras().getInt("roomicon");
				db.SetInfoAllSwitchInRoom(locgroupcode, roomnumb, roomname, roomicon);
				updataListview();
			}
			break;
		case REQUEST_SET_TIME:

			// The alarm list is resent for every result code, including a cancel.
			myBuletooth.SendAlarmDataList();

			break;
		case REQUEST_SET_PASSWORD:
			if (resultCode == Activity.RESULT_OK) {

				String newpassword = data.getExtras().getString("password");

				// Only exactly four characters are accepted. getBytes uses the platform charset,
				// and only the first four bytes follow 0xa8 in the 5-byte frame.
				if (newpassword.length() == 4) {
					byte psw[] = newpassword.getBytes();
					byte command[] = new byte[] { (byte) 0xa8,
							psw[0], psw[1], psw[2], psw[3] };

					ProcessBluetoothData.sendMessage(command, 5);
					if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
						Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();
					}
				}

			}
			break;

		}

	}

	/**
	 * Both level branches do the same thing. A level below 1 does nothing, and a new alarm is
	 * ignored while one is already running. The isDail and isVoice preferences separately enable
	 * the sound dialog and the dial chain.
	 */
	private void Alarm(int level) {
		if (alarming == false) {
			if (level == 1) {

				if (sp.getValueInt("isDail") == 1) {
					AlarmDialog();
				}

				if (sp.getValueInt("isVoice") == 1) {
					AlarmCall();
				}

			} else if (level >= 2) {

				if (sp.getValueInt("isDail") == 1) {
					AlarmDialog();
				}

				if (sp.getValueInt("isVoice") == 1) {
					AlarmCall();
				}

			}
		}
	}

	/**
	 * Sets alarming so that the IDLE branch of the call listener keeps dialing after this first
	 * call. If no number is stored at index 0, nothing is dialed.
	 */
	private void AlarmCall() {

		numPhone = 0;

		String numberString = phone_db.getValue(numPhone);

		if (numberString == null) {
			alarming = false;
		} else {
			alarming = true;
			Intent intent1 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + numberString));
			startActivity(intent1);
		}
	}

	/**
	 * Empties the grid's data and posts UPDATA_LIST, so the reload runs later on the handler
	 * rather than inside the caller.
	 */
	private void updataListview() {
		mData.clear();
		SystemClock.sleep(100);
		Message message = new Message();
		message.what = UPDATA_LIST;
		CopyOfHomeSecurity.this.mHandler.sendMessage(message);

	}

	// The Handler that gets information back from the BluetoothChatService
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MESSAGE_STATE_CHANGE:
				if (D)
					Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
				break;

			case MESSAGE_WRITE:


				break;
			// The raw buffer and its valid length go to ProcessBluetoothData, which receives
			// mHandler and this activity.
			case MESSAGE_READ:
				byte[] readBuf = (byte[]) msg.obj;

				int length = msg.arg1;
				myBuletooth.ProcessDataCommand(readBuf, length);

				break;
			// After a connection the options menu opens and the device clock is set with a 9-byte
			// frame. The frame holds 0xa5, the year as a high byte (year / 256) and a low byte
			// (year % 256), the month as 1 to 12, the weekday as 0 to 6 with Sunday as 0, then
			// day, hour, minute and second.
			case MESSAGE_DEVICE_NAME:
				// save the connected device's name
				mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
				Toast.makeText(getApplicationContext(), "\u8fde\u63a5\u5230\u8bbe\u5907\uff1a " + mConnectedDeviceName,
						Toast.LENGTH_SHORT).show();

				openOptionsMenu();

				// Send the current date and time to the device
				Calendar c = Calendar.getInstance();
				byte command[] = new byte[] { (byte) 0xa5,
						(byte) (c.get(Calendar.YEAR) / 256 % 256), (byte) (c.get(Calendar.YEAR) % 256),
						(byte) (c.get(Calendar.MONTH) + 1), (byte) (c.get(Calendar.DAY_OF_WEEK) - 1),
						(byte) (c.get(Calendar.DAY_OF_MONTH)), (byte) (c.get(Calendar.HOUR_OF_DAY)),
						(byte) (c.get(Calendar.MINUTE)), (byte) (c.get(Calendar.SECOND)), };

				if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
					Toast.makeText(CopyOfHomeSecurity.this, R.string.not_connected, Toast.LENGTH_SHORT).show();
				}

				ProcessBluetoothData.sendMessage(command, 9);
				break;

			// A toast from the service shows its text and reopens the device picker with type 1.
			// This only happens while a service exists.
			case MESSAGE_TOAST:
				if (null != mChatService) {
					Toast.makeText(getApplicationContext(), msg.getData().getString(TOAST), Toast.LENGTH_SHORT).show();

					Intent serverIntent = new Intent(CopyOfHomeSecurity.this, DeviceListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("type", 1);
					serverIntent.putExtras(bundle);
					startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
				}
				break;

			case MESSAGE_ALARM:
				Alarm(msg.arg1);

				break;
			case MESSAGE_SETSECURITY:

				SetSecurity(msg.arg1, true);
				break;

			case MESSAGE_PLAY_TIMER:
				alarming = false;
				break;

			// Stops the alarm loop by clearing alarming and releasing the current player.
			case MESSAGE_ALARMTIMER:
				alarming = false;
				mp.release();
				break;
			// Mode 1 reloads the rooms without resetting the found flags. invalidateViews works
			// because MyAdapter reads the new mData.
			case UPDATA_LIST:
				mData.clear();
				SystemClock.sleep(100);
				mData = getData(1);
				gridview.invalidateViews();// reload the room grid

				break;

			case MESSAGE_TIMER:
				actioning = false;
				break;

			case MESSAGE_MENU:
				if (msg.arg1 == 0) {
					openOptionsMenu();
				}
				break;
			}

		}
	};

	/**
	 * Fixed 800 ms delay, then MESSAGE_TIMER re-enables the main buttons.
	 */
	public class TimeThread extends Thread {
		public void run() {
			try {
				Thread.sleep(800);
				Message msg = new Message();
				msg.what = MESSAGE_TIMER;
				CopyOfHomeSecurity.this.mHandler.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void changeName(int roomnumb, String roomname, int roomicon) {
		Intent intent = new Intent(CopyOfHomeSecurity.this, ChangeRoomName.class);
		Bundle bundle = new Bundle();

		bundle.putString("roomname", roomname);
		bundle.putInt("roomnumb", roomnumb);
		bundle.putInt("roomicon", roomicon);

		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CHANGE_NAME);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.option_menu, menu);
		return true;
	};

	@Override
	public void openOptionsMenu() {
		super.openOptionsMenu();
	}

	@Override
	public void closeOptionsMenu() {
		super.closeOptionsMenu();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent serverIntent = null;
		switch (item.getItemId()) {
		// Type 1 is passed to the picker here and after a service toast, while startup uses type
		// 0.
		case R.id.scan:
			// Launch the DeviceListActivity to see devices and do scan

			serverIntent = new Intent(this, DeviceListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 1);
			serverIntent.putExtras(bundle);
			startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);

			return true;

		case R.id.newswitch:
			// A device group must be selected first

			int id = 0;

			if (addr.equals("")) {
				Toast.makeText(this, "\u8bf7\u68c0\u67e5\u84dd\u7259\u8fde\u63a5", Toast.LENGTH_SHORT).show();
				return false;
			}

			// Probes ids upward from 0 and takes the first free one. For example, with ids 0, 1
			// and 3 in use, the new switch gets id 2.
			while (db.getValue(locgroupcode, id) != null) {
				id = id + 1;
			}

			ZsSwitch mySwich = new ZsSwitch();

			mySwich.groupnumb = locgroupcode;
			mySwich.id = id;
			mySwich.type = 0;
			mySwich.isfound = 1;

			mySwich.code = 0x00555500;

			int num = 0;
			// Takes the lowest room number not in the current grid. For example, with rooms 0 and
			// 1 shown, the new room gets 2. This depends on mData being loaded.
			while (IsRoomNumbExsit(num)) {
				num++;
			}

			mySwich.roomnumb = num;
			mySwich.roomname = "\u65b0\u533a\u57df";

			db.insert(mySwich);

			// The device learns about the switch after the database insert, with 1 as the second
			// argument. Delete uses 0.
			myBuletooth.SendSwitchData(mySwich, 1);

			updataListview();
			return true;
		case R.id.set_password:

			Intent passwordIntent = new Intent(CopyOfHomeSecurity.this, SetPassword.class);
			startActivityForResult(passwordIntent, REQUEST_SET_PASSWORD);

			return true;

		case R.id.study:

			StudyDialogOtherDev();
			return true;

		case R.id.dail:

			Intent dailIntent = new Intent(CopyOfHomeSecurity.this, DailSetting.class);
			startActivity(dailIntent);
			return true;

		}

		return false;
	}

	/**
	 * A linear scan over mData, parsing each roomnumb string. A non-numeric value would throw
	 * NumberFormatException.
	 */
	private boolean IsRoomNumbExsit(int num) {

		boolean outb = false;
		for (int i = 0; i < mData.size(); i++) {

			int roomnumb1 = Integer.parseInt((String) mData.get(i).get("roomnumb"));

			if (num == roomnumb1) {
				outb = true;
				break;
			}

		}
		return outb;
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		/**
		 * Status 0 switches every device in the room on with action 1, and any other status
		 * switches them off. The grid's status changes only after the next reload.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {

			int roomnumb = Integer.parseInt((String) mData.get(position).get("roomnumb"));

			int status = (Integer) mData.get(position).get("status");
			if (status == 0) {
				SetRoomSecurity(roomnumb, 1);
			} else {
				SetRoomSecurity(roomnumb, 0);
			}

		}

	}

	class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
		/**
		 * The menu items open InRoomSet, rename the room, set its timer or delete it. Their
		 * results come back through onActivityResult or DeleteDialog.
		 */
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long rowId) {
			final int roomnumb = Integer.parseInt((String) mData.get(position).get("roomnumb"));
			final String roomname = (String) mData.get(position).get("roomname");
			final int roomicon = Integer.parseInt((String) mData.get(position).get("roomicon"));
			final String[] choices = new String[] { "\u8bbe\u7f6e", "\u6539\u540d", "\u5b9a\u65f6", "\u5220\u9664" };

			AlertDialog dialog = new AlertDialog.Builder(CopyOfHomeSecurity.this)
					.setIcon(android.R.drawable.btn_star).setTitle("\u83dc\u5355")
					.setItems(choices, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							switch (which) {
							case 0:
								Intent intent = new Intent(CopyOfHomeSecurity.this, InRoomSet.class);
								Bundle bundle = new Bundle();

								bundle.putInt("roomnumb", roomnumb);
								bundle.putString("roomname", roomname);

								intent.putExtras(bundle);
								startActivityForResult(intent, REQUEST_CHANGE_NAME);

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
							}

						}
					}).create();
			dialog.show();
			return true;
		}
	}

	/**
	 * Caches the two child views on each recycled cell, so getView avoids looking them up again.
	 */
	public final class ViewHolder {
		public ImageView img;
		public TextView title;
	}

	/**
	 * getItem and getItemId return placeholders. The click listeners read mData by position
	 * instead.
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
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
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.night_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.ItemImage);
				holder.title = (TextView) convertView.findViewById(R.id.ItemText);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// roomicon 0, 1 or anything else selects one of three icon pairs. isfound equal to 1
			// picks the first drawable of the pair, and any other value picks the second.
			int type = Integer.parseInt((String) mData.get(position).get("roomicon"));

			if (type == 0) {
				if ((Integer) mData.get(position).get("isfound") == 1) {
					holder.img.setBackgroundResource(R.drawable.a1);
				} else {
					holder.img.setBackgroundResource(R.drawable.a2);
				}
			} else if (type == 1) {
				if ((Integer) mData.get(position).get("isfound") == 1) {
					holder.img.setBackgroundResource(R.drawable.k1);
				} else {
					holder.img.setBackgroundResource(R.drawable.k2);
				}
			} else {
				if ((Integer) mData.get(position).get("isfound") == 1) {
					holder.img.setBackgroundResource(R.drawable.b1);
				} else {
					holder.img.setBackgroundResource(R.drawable.b2);
				}
			}

			holder.title.setText((String) mData.get(position).get("roomname"));

			return convertView;
		}
	}
}
