/*
 * Shows one room's wireless and wired switch devices as a grid and lets the user toggle, rename,
 * schedule and teach them over a Bluetooth link. onCreate reads the room number from the launch
 * extras and looks up that room's scene to get two device-id lists. getData turns those lists into
 * row maps tagged with devicetype 0 or 1, and both the adapter and the click listeners index those
 * rows by grid position. Toggling, renaming and deleting each write the record through the
 * matching database helper, send a frame through ProcessBluetoothData, and call updataListview,
 * which rebuilds mData and has mHandler redraw the grid. Renaming and timers run in separate
 * activities whose results return through onActivityResult, keyed by the two request codes; other
 * methods arm, disarm or clear alarms by frame and SMS, and loop an alarm sound while the alarming
 * flag stays set.
 */
package com.wt.HomeSecurity;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.wt.database.SceneDBHelper;
import com.wt.database.SharedPreferencesHelper;
import com.wt.database.TimeDBHelper;
import com.wt.database.WiredbHelper;
import com.wt.database.dbHelper;
import com.wt.timer.SetTime;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InRoomSet extends Activity {
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to tell a
	 * timer return from a rename return.
	 */
	private static final int REQUEST_SETTIMER = 1;
	private static final int REQUEST_CHANGENAME = 2;
	/**
	 * Grid rows in display order, wireless devices first and then wired ones. The adapter and both
	 * listeners read this field by position, so updataListview replaces the list rather than the
	 * adapter.
	 */
	private List<Map<String, Object>> mData;
	private MyAdapter adapter;
	private Intent mIntent;
	private TimeDBHelper alarm_db;
	private SceneDBHelper scene_db;
	private ListView listview;
	private dbHelper db;
	private PhonenumdbHelper phone_db;
	private SMSDBObserver smsobserver;
	private RoomSet.TimeThread timethread;
	private WiredbHelper wire_db;
	public static AudioManager am;
	private boolean actioning = false;
	/**
	 * Loop flag for the alarm sound: play restarts itself only while this is true, and Alarm does
	 * nothing while it is already set.
	 */
	private boolean alarming = false;

	TelephonyManager tm;
	/** IPhone for call */
	ITelephony iTelephony;

	/**
	 * Index into the phone-number table for AlarmCall; it is reset to 0 before every dial.
	 */
	private int numPhone = 0;
	MediaPlayer mp = null;
	/**
	 * Last arm or disarm operation (1 or 2) recorded by SetSecurity; operation 3 leaves it
	 * unchanged.
	 */
	int isSecuritying = 0;

	ProcessBluetoothData myBuletooth;
	SharedPreferencesHelper sp;
	GridView gridview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roomgrid);
		// Both switch helpers are handed mHandler, so any messages they post are handled by this
		// activity's handler.
		db = new dbHelper(this, mHandler);
		wire_db = new WiredbHelper(this, mHandler);
		alarm_db = new TimeDBHelper(this);
		phone_db = new PhonenumdbHelper(this);
		sp = new SharedPreferencesHelper(this, "contacts");
		scene_db = new SceneDBHelper(this);
		tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// getITelephony is not public on TelephonyManager, so it is reached by reflection. If that
		// fails, iTelephony stays null, and the later endCall calls check for null before using
		// it.
		try {
			Method getITelephonyMethod = TelephonyManager.class.getDeclaredMethod("getITelephony");
			getITelephonyMethod.setAccessible(true);
			iTelephony = (ITelephony) getITelephonyMethod.invoke(tm);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mIntent = this.getIntent();// 获取Intent
		Bundle bundle = mIntent.getExtras();// 获取Bundle对象
		// The launch intent must carry extras with roomnumb, or getExtras returns null and this
		// line throws.
		roomnumb = bundle.getInt("roomnumb");// 获取Bundle中的数据，注意类型和key
		roomname = bundle.getString("roomname");// 获取Bundle中的数据，注意类型和key

		//根据房间号查询数据库对应的房间设备列表
		MyScene scene = scene_db.getValue(HomeSecurity.locgroupcode, roomnumb);
		String wirelessList = scene.deviceid;
		String wireList = scene.wiredeviceid;
		// 解析并显示
		wirelesslist = HomeSecurity.GetListFromString(wirelessList);
		wirelist = HomeSecurity.GetListFromString(wireList);

		// With no wired zones configured, the wired list is dropped so that getData adds only
		// wireless rows.
		if (HomeSecurity.loc_wire_numb_count <= 0) {
			wirelist = null;
		}

		myBuletooth = new ProcessBluetoothData(mHandler, this);
		gridview = (GridView) findViewById(R.id.room_gridview);

		mData = getData(roomnumb);
		adapter = new MyAdapter(this);

		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new ItemClickListener());
		gridview.setOnItemLongClickListener(new ItemLongClickListener());

	}

	/**
	 * type 0 is a wireless device kept in db and sent as a whole switch record. Any other type is
	 * a wired device kept in wire_db and sent as a 3-byte frame. In both branches the stored
	 * status is changed before the redraw, so the grid shows the new state.
	 */
	private void SetDevStatus(int devid, int action, int type) {
		if (type == 0) {

			ZsSwitch mySwitch = db.getValue(HomeSecurity.locgroupcode, devid);

			mySwitch.status = action;
			myBuletooth.SendSwitchData(mySwitch, 1);
			db.update(HomeSecurity.locgroupcode, devid, mySwitch);
		} else {
			ZsSwitch mySwitch = wire_db.getValue(HomeSecurity.locgroupcode,
					devid);

			mySwitch.status = action;

			wire_db.update(HomeSecurity.locgroupcode, devid, mySwitch);
			byte[] mymsg = new byte[3];
			mymsg[0] = (byte) 0xaa;
			mymsg[1] = (byte) devid;
			// The third byte packs the action into the low bits and the type into bit 7. For
			// example, action 1 with type 1 gives 1 + 128 = 129, which is stored as byte -127.
			mymsg[2] = (byte) (action + type * 128);

			ProcessBluetoothData.sendMessage(mymsg, 3);
		}

		updataListview();
	}

	/**
	 * Wireless rows come from db with devicetype "0", then wired rows come from wire_db with
	 * devicetype "1"; the room argument is not read, since the lists were set in onCreate. A null
	 * or empty list adds nothing, so a room with no devices yields an empty grid.
	 */
	private List<Map<String, Object>> getData(int room) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		Map<String, Object> map;

		if (wirelesslist != null && wirelesslist.size() > 0) {
			for (int i = 0; i < wirelesslist.size(); i++) {
				map = db.getValueMap(HomeSecurity.locgroupcode,
						wirelesslist.get(i));
				map.put("devicetype", "0");
				list.add(map);
			}
		}
		if (wirelist != null && wirelist.size() > 0) {
			for (int i = 0; i < wirelist.size(); i++) {
				map = wire_db.getValueMap(HomeSecurity.locgroupcode,
						wirelist.get(i));
				map.put("devicetype", "1");
				list.add(map);
			}
		} else {
			return list;
		}

		return list;
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowId) {

			// The row maps hold id and devicetype as Strings and status as an Integer. The casts
			// here and in getView depend on the helpers' getValueMap keeping those types.
			String idString = (String) mData.get(position).get("id");

			int id = Integer.parseInt(idString);

			String typeString = (String) mData.get(position).get("devicetype");

			int type = Integer.parseInt(typeString);
			int action = 0;

			// Status 1 toggles to 0, and any other status, including 0, toggles to 1.
			if ((Integer) mData.get(position).get("status") == 1) {
				action = 0;
			} else {
				action = 1;
			}

			SetDevStatus(id, action, type);
		}

	}

	class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long rowId) {

			String idString = (String) mData.get(position).get("id");
			int id = Integer.parseInt(idString);

			String typeString = (String) mData.get(position).get("devicetype");

			int type = Integer.parseInt(typeString);

			OptionDialog(id, type);
			return true;

		}

	}

	/**
	 * operation indexes myStrings: 1 and 2 also set every wireless switch through setAllOn and are
	 * remembered in isSecuritying, while 3 does neither. Every operation except 2 stops the alarm
	 * sound and tries to end a call. For example, operation 3 clears the alarm and, when IsPhone
	 * is set, texts the index-3 string to each number that phone_db.getHostValue returns.
	 */
	public void SetSecurity(int operation, boolean IsPhone) {
		String[] myStrings = { "", "已撤防", "已布防", "已解除报警" };

		if (operation != 2) {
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

		if (operation == 2 || operation == 1) {
			isSecuritying = operation;
			db.setAllOn(operation);
		}

		if (IsPhone) {
			SMSSend mySend = new SMSSend(this);
			String[] numberString = phone_db.getHostValue();
			for (int i = 0; i < numberString.length; i++) {
				mySend.sendSMS(null, numberString[i], myStrings[operation]);
			}
		}
		// The frame is always sent, even when the link is down. The toast that follows only
		// reports the missing connection after the send attempt.
		byte[] message1 = { (byte) 0xAD, (byte) operation };
		ProcessBluetoothData.sendMessage(message1, 2);

		if (HomeSecurity.mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
			Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT)
					.show();

		}

	}

	/**
	 * The type is passed on as changeName's mode, which picks db for 0 and wire_db otherwise.
	 * Wireless devices get a learning entry as the second item, and wired ones get a timer entry.
	 */
	private void OptionDialog(final int id, final int type) {
		if (type == 0) {
			final String[] myStrings = { "设置", "学习" };
			AlertDialog dialog = new AlertDialog.Builder(this).setIcon(
					android.R.drawable.btn_star).setTitle("菜单").setItems(
					myStrings, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								changeName(id, type);
								break;
							case 1:
								StudyDialog(id);
								break;
							default:
								break;
							}
						}
					}).create();
			dialog.show();
		} else {
			final String[] myStrings = { "设置", "定时" };
			AlertDialog dialog = new AlertDialog.Builder(this).setIcon(
					android.R.drawable.btn_star).setTitle("菜单").setItems(
					myStrings, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								changeName(id, type);
								break;
							case 1:
								SetTime(id, type);
								break;
							default:
								break;
							}
						}
					}).create();
			dialog.show();
		}
	}

	/**
	 * Sends a 3-byte learning frame for switch i each time the list item is tapped. The positive
	 * button resends that switch's stored record before closing.
	 */
	private void StudyDialog(final int i) {
		final String[] myStrings = { "开关功能学习" };
		AlertDialog dialog = new AlertDialog.Builder(this).setIcon(
				android.R.drawable.btn_star).setTitle("学习").setItems(
				myStrings, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						byte[] studycode = new byte[3];
						studycode[0] = (byte) 0xa9;
						studycode[1] = (byte) i;
						studycode[2] = 0x63;
						ProcessBluetoothData.sendMessage(studycode, 3);
						if (HomeSecurity.mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
							Toast.makeText(
									InRoomSet.this,
									R.string.not_connected,
									Toast.LENGTH_SHORT)
									.show();

						}

						try {

							// mShowing is declared on the Dialog superclass of AlertDialog.
							// Clearing it makes the dismiss triggered by the list tap a no-op, so
							// the menu stays open for repeated learning. If the field lookup
							// fails, the exception is swallowed and the dialog closes as usual.
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");

							field.setAccessible(true);

							// 将mShowing变量设为false，表示对话框已关闭

							field.set(dialog, false);

							dialog.dismiss();

						} catch (Exception e) {

						}
					}
				}).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						ZsSwitch mySwich = db.getValue(
								HomeSecurity.locgroupcode, i);
						myBuletooth.SendSwitchData(mySwich, 1);
						try {

							// Restores mShowing so this dismiss really closes the dialog; without
							// it the dialog could never be closed after a list tap.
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
	 * Each list position maps to third byte which + 3, so item 0 sends 3 and item 6 sends 9. The
	 * device byte is fixed at 0.
	 */
	private void StudyDialogOtherDev() {
		final String[] myStrings = { "喇叭开学习", "喇叭关学习", "警灯开学习", "警灯关学习",
				"布防学习", "撤防学习", "解除报警学习" };
		AlertDialog dialog = new AlertDialog.Builder(this).setIcon(
				android.R.drawable.btn_star).setTitle("学习").setItems(
				myStrings, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						byte[] studycode = new byte[3];
						studycode[0] = (byte) 0xa9;
						studycode[1] = (byte) 0;
						switch (which) {
						case 0:
							// 喇叭开学习
							Toast.makeText(InRoomSet.this, "喇叭开学习中...",
									Toast.LENGTH_LONG).show();
							studycode[2] = (byte) 3;
							break;
						case 1:
							// 喇叭关学习
							Toast.makeText(InRoomSet.this, "喇叭关学习中...",
									Toast.LENGTH_LONG).show();
							studycode[2] = (byte) 4;
							break;
						case 2:
							// 警灯开学习
							Toast.makeText(InRoomSet.this, "警灯开学习中...",
									Toast.LENGTH_LONG).show();
							studycode[2] = (byte) 5;
							break;
						case 3:
							// 警灯关学习
							Toast.makeText(InRoomSet.this, "警灯关学习中...",
									Toast.LENGTH_LONG).show();
							studycode[2] = (byte) 6;
							break;
						case 4:
							// 布防学习
							Toast.makeText(InRoomSet.this, "布防学习中...",
									Toast.LENGTH_LONG).show();
							studycode[2] = (byte) 7;
							break;
						case 5:
							// 撤防学习
							Toast.makeText(InRoomSet.this, "撤防学习中...",
									Toast.LENGTH_LONG).show();
							studycode[2] = (byte) 8;
							break;
						case 6:
							// 解除报警学习
							Toast.makeText(InRoomSet.this, "解除报警学习中...",
									Toast.LENGTH_LONG).show();
							studycode[2] = (byte) 9;
							break;
						default:
							break;
						}

						ProcessBluetoothData.sendMessage(studycode, 3);
						if (HomeSecurity.mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
							Toast.makeText(
									InRoomSet.this,
									R.string.not_connected,
									Toast.LENGTH_SHORT)
									.show();

						}

						try {
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");

							field.setAccessible(true);

							// 将mShowing变量设为false，表示对话框已关闭

							field.set(dialog, false);

							dialog.dismiss();
						} catch (Exception e) {

						}
					}
				}).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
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
	 * what 1 only redraws the grid from the current mData. UPDATA_DEV_LIST rebuilds mData from the
	 * databases first.
	 */
	private final Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 1:
				adapter.notifyDataSetChanged();
				gridview.invalidateViews();
				break;

			case HomeSecurity.UPDATA_DEV_LIST:
				updataListview();
				break;
			default:
				break;

			}

		}

	};

	/**
	 * Caches the two child views of a grid cell in the cell's tag, so recycled cells skip the
	 * findViewById calls.
	 */
	public final class ViewHolder {
		public ImageView img;
		public TextView title;
	}

	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// getItem and getItemId return placeholders. Clicks look rows up in mData by position
			// instead.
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
				holder.img = (ImageView) convertView
						.findViewById(R.id.ItemImage);
				holder.title = (TextView) convertView
						.findViewById(R.id.ItemText);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The img field selects the icon family: 0 and 1 share one pair, 2 to 4 each have
			// their own, and any other value falls to the last pair. Within a pair, status 1 picks
			// the first drawable.
			String typ = (String) mData.get(position).get("img");
			int type = Integer.parseInt(typ);

			if (type == 0) {
				if ((Integer) mData.get(position).get("status") == 1) {
					holder.img.setBackgroundResource(R.drawable.menci90);
				} else {
					holder.img.setBackgroundResource(R.drawable.menci90_1);
				}
			} else if (type == 1) {
				if ((Integer) mData.get(position).get("status") == 1) {
					holder.img.setBackgroundResource(R.drawable.menci90);
				} else {
					holder.img.setBackgroundResource(R.drawable.menci90_1);
				}

			} else if (type == 2) {
				if ((Integer) mData.get(position).get("status") == 1) {
					holder.img.setBackgroundResource(R.drawable.renti90);
				} else {
					holder.img.setBackgroundResource(R.drawable.renti90_1);
				}
			} else if (type == 3) {
				if ((Integer) mData.get(position).get("status") == 1) {
					holder.img.setBackgroundResource(R.drawable.zhanlan90);
				} else {
					holder.img.setBackgroundResource(R.drawable.zhanlan90_1);
				}
			} else if (type == 4) {
				if ((Integer) mData.get(position).get("status") == 1) {
					holder.img.setBackgroundResource(R.drawable.yawu90);
				} else {
					holder.img.setBackgroundResource(R.drawable.yawu90_1);
				}

			} else {
				if ((Integer) mData.get(position).get("status") == 1) {
					holder.img.setBackgroundResource(R.drawable.ranqi90);
				} else {
					holder.img.setBackgroundResource(R.drawable.ranqi90_1);
				}

			}
			holder.title.setText((String) mData.get(position).get("title"));

			return convertView;
		}
	}

	/**
	 * Types 1 and 2 or above run the same checks: the isDail setting starts the sound and dialog,
	 * and the isVoice setting dials out. Type 0 or below does nothing.
	 */
	private void Alarm(int type) {
		if (!alarming) {
			if (type == 1) {
				if (sp.getValueInt("isDail") == 1) {
					AlarmDialog();
				}
				if (sp.getValueInt("isVoice") == 1) {
					AlarmCall();
				}
			} else if (type >= 2) {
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
	 * Always dials the first stored number. If there is none, alarming is cleared, which ends the
	 * sound loop. ACTION_CALL needs the CALL_PHONE permission to place the call.
	 */
	private void AlarmCall() {

		numPhone = 0;

		String numberString = phone_db.getValue(numPhone);
		if (numberString == null) {
			alarming = false;
		} else {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri
					.parse("tel:" + numberString));
			startActivity(intent);
		}
	}

	/**
	 * Each pass creates a fresh player from the alarm resource. Its completion listener releases
	 * it, waits 50 ms and starts another pass while alarming is true, so the sound repeats until
	 * something clears the flag.
	 */
	private void play() {
		try {
			mp = MediaPlayer.create(this, R.raw.alarm);

			mp.start();

			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				public void onCompletion(MediaPlayer player) {
					player.release();
					SystemClock.sleep(50);

					if (alarming) {
						play();
					}
				}
			});
		} catch (Exception e) {
			Toast.makeText(this, "发生错误了:" + e.getMessage(), Toast.LENGTH_LONG)
					.show();
			mp.release();

			if (alarming) {
				play();
			}

		}

	}

	private void ChooseDeviceTypeDialog() {
		final String[] myStrings = { "有线防区", "无线防区" };
		AlertDialog dialog = new AlertDialog.Builder(this).setIcon(
				android.R.drawable.btn_star).setTitle("菜单").setItems(myStrings,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:

							break;
						case 1:

							break;

						default:
							break;
						}
					}
				}).create();
		dialog.show();
	}

	/**
	 * alarming is set before play so the completion listener keeps looping. Confirming clears it,
	 * releases the current player and ends any active call.
	 */
	private void AlarmDialog() {
		alarming = true;

		play();
		new AlertDialog.Builder(this).setTitle("解除").setMessage("解除报警？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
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

	private void DeleteDialog(final int i) {
		new AlertDialog.Builder(this).setTitle("删除").setMessage("确定删除当前项？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The record is read and sent with flag 0 before the row is deleted,
						// because after delete getValue would no longer find it.
						ZsSwitch mySwich = db.getValue(
								HomeSecurity.locgroupcode, i);
						myBuletooth.SendSwitchData(mySwich, 0);
						db.delete(HomeSecurity.locgroupcode, i);
						updataListview();
					}
				}).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).show();

	}

	/**
	 * mData is rebuilt from the databases on the calling thread, which then sleeps 100 ms. The
	 * redraw itself is queued as what 1 on mHandler, so notifyDataSetChanged runs on the handler's
	 * thread.
	 */
	private void updataListview() {

		mData.clear();
		mData = this.getData(roomnumb);

		SystemClock.sleep(100);
		Message msg1 = new Message();
		msg1.what = 1;
		mHandler.sendMessage(msg1);

		HomeSecurity.SendBroadcast(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_SETTIMER:
			// The alarm list is resent whatever the timer screen returned.
			myBuletooth.SendAlarmDataList();

			break;
		case REQUEST_CHANGENAME:
			if (resultCode == Activity.RESULT_OK) {
				// These keys match the extras changeName packs, so id and mode select the same
				// record that was opened.
				String newname = data.getExtras().getString("name");
				int _id = data.getExtras().getInt("id");
				int level = data.getExtras().getInt("level");
				int type = data.getExtras().getInt("type");
				int mode = data.getExtras().getInt("mode");

				if (mode == 0) {
					ZsSwitch mySwitch = db.getValue(
							HomeSecurity.locgroupcode, _id);
					if (mySwitch != null) {
						// Appending six spaces guarantees at least six characters, so the name is
						// always padded or cut to exactly six. For example, "Kitchen" becomes
						// "Kitche" and "ab" becomes "ab" plus four spaces.
						newname += "      ";
						if (newname.length() >= 6) {
							mySwitch.name = newname.substring(0, 6);
						} else {
							mySwitch.name = newname;
						}
						mySwitch.type = type;
						mySwitch.level = level;
						db.update(HomeSecurity.locgroupcode, _id, mySwitch);

						myBuletooth.SendSwitchData(mySwitch, 1);
						updataListview();
					}
				} else {
					ZsSwitch mySwitch = wire_db.getValue(
							HomeSecurity.locgroupcode, _id);
					if (mySwitch != null) {
						newname += "      ";
						if (newname.length() >= 6) {
							mySwitch.name = newname.substring(0, 6);
						} else {
							mySwitch.name = newname;
						}
						mySwitch.type = type;
						mySwitch.level = level;
						wire_db.update(HomeSecurity.locgroupcode, _id, mySwitch);

						myBuletooth.SendSwitchData(mySwitch, 1);
						updataListview();
					}
				}
			}
			break;
		}
	}

	/**
	 * The device id and type are handed to the timer screen; its return runs the REQUEST_SETTIMER
	 * branch.
	 */
	public void SetTime(int id, int type) {
		Intent open = new Intent(this, SetTime.class);
		Bundle bundle = new Bundle();// 创建Bundle对象
		bundle.putInt("deviceid", id);// 装入数据
		bundle.putInt("devicetype", type);// 装入数据
		open.putExtras(bundle);
		startActivityForResult(open, REQUEST_SETTIMER);
	}

	/**
	 * mode 0 reads the wireless record from db, and any other mode reads the wired one from
	 * wire_db. A missing record makes these reads throw, since each result is dereferenced
	 * directly.
	 */
	public void changeName(int id, int mode) {

		String str;
		int level;
		int type;

		if (mode == 0) {
			str = db.getValue(HomeSecurity.locgroupcode, id).name;
			level = db.getValue(HomeSecurity.locgroupcode, id).level;
			type = db.getValue(HomeSecurity.locgroupcode, id).type;
		} else {
			str = wire_db.getValue(HomeSecurity.locgroupcode, id).name;
			level = wire_db.getValue(HomeSecurity.locgroupcode, id).level;
			type = wire_db.getValue(HomeSecurity.locgroupcode, id).type;

		}
		Intent open = new Intent(this, changeName.class);
		Bundle bundle = new Bundle();// 创建Bundle对象
		bundle.putString("name", str);// 装入数据
		bundle.putInt("id", id);// 装入数据
		bundle.putInt("level", level);// 装入数据
		bundle.putInt("type", type);// 装入数据
		bundle.putInt("mode", mode);// 装入数据
		open.putExtras(bundle);
		startActivityForResult(open, REQUEST_CHANGENAME);

	}

	/**
	 * Set from the launch extras in onCreate. roomnumb keys the scene lookup in onCreate.
	 */
	int roomnumb = 0;
	String roomname = "";

	/**
	 * Device ids for this room, parsed from the scene's two id strings. wirelist is null when no
	 * wired zones are configured.
	 */
	List<Integer> wirelist;
	List<Integer> wirelesslist;
}
