/*
 * Implements the framed byte protocol spoken with the main controller over
 * HomeSecurity.mChatService. ProcessDataCommand gathers received bytes between a 0x7E start and a
 * 0x7A end in the shared HomeSecurity.port_data_conmand buffer. ProcessCommand unescapes and
 * checksums each frame, and ProcessData dispatches the payload on its first byte to the switch,
 * wired, timer and scene databases, to toasts, and to Handler messages for the UI. Every outgoing
 * command goes through the static sendMessage. It sets waitingback and remembers the payload; a
 * 0xB4 reply clears waitingback, and 0xB6 resends the remembered payload.
 */
package com.wt.Buletooth;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import com.wt.HomeSecurity.HomeSecurity;
import com.wt.HomeSecurity.MyAlarm;
import com.wt.HomeSecurity.MyScene;
import com.wt.HomeSecurity.R;
import com.wt.HomeSecurity.ZsSwitch;
import com.wt.database.PhonenumdbHelper;
import com.wt.database.SceneDBHelper;
import com.wt.database.TimeDBHelper;
import com.wt.database.WiredbHelper;
import com.wt.database.dbHelper;

import java.util.List;

public class ProcessBluetoothData {
	
	/**
	 * The no-argument Handlers passed to dbHelper and WiredbHelper bind to the constructing
	 * thread's Looper, so this must be built on a thread that has one.
	 */
	public ProcessBluetoothData(Handler handler, Context con) {
		ctx = con;
		mHandler = handler;
		db = new dbHelper(ctx, new Handler());
		alarm_db = new TimeDBHelper(ctx);
		phone_db = new PhonenumdbHelper(ctx);
		scene_db = new SceneDBHelper(ctx);
		wire_db = new WiredbHelper(ctx, new Handler());
	}
	
	private TimeDBHelper alarm_db;
	private dbHelper db;
	/**
	 * Payload and length of the most recent sendMessage call, kept unframed so that a 0xB6 request
	 * can frame and send it again.
	 */
	static byte[] lastMsg;
	static int lastLen;
	private Context ctx;
	private final Handler mHandler;
	/**
	 * Number of device slots in a scene frame; SendScene's 13-byte frame is 3 header bytes plus
	 * these 10 slots, and the 0xBF parser reads the same 10.
	 */
	public static final int MOST_COUNT_DEV_INROOM = 10;
	private WiredbHelper wire_db;
	
	private SceneDBHelper scene_db;
	private PhonenumdbHelper phone_db;
	/**
	 * Receives only payloads whose checksum and end marker ProcessCommand has already verified, so
	 * data[0] is the command code; each case checks the minimum length it indexes before reading.
	 */
	private void ProcessData(byte[] data) {
		// 处理主控发过来的命令函数
		switch (data[0]) {
		case (byte) 0xB3:
			if (data.length >= 12) {
				Time t = new Time();
				// Bytes 1 to 3 form a 24-bit big-endian value, bytes 4 and 5 a big-endian year,
				// and the remaining bytes one field each.
				int tm = byteToUnsigned(data[1]) * 256 * 256 + byteToUnsigned(data[2]) * 256 + byteToUnsigned(data[3]);
				t.year = byteToUnsigned(data[4]) * 256 + byteToUnsigned(data[5]);
				t.month = byteToUnsigned(data[6]);
				t.monthDay = byteToUnsigned(data[7]);
				t.weekDay = byteToUnsigned(data[8]);
				t.hour = byteToUnsigned(data[9]);
				t.minute = byteToUnsigned(data[10]);
				t.second = byteToUnsigned(data[11]);

			}
			break;
		case (byte) 0xB4:
			if (data.length >= 2) {
				// Any 0xB4 reply releases sendMessage's wait, so a send made inside the branches
				// below goes out without sleeping first.
				waitingback = 0;
				// data[1] carries the code of the command being answered, the same codes this
				// class sends, such as 0xA6 from SendSwitchData or 0xAF from SendAlarmData.
				if (data[1] == (byte) 0xA1) {

					if (!(lastMsg[0]==(byte) 0xA1 && lastMsg[1] == (byte)(HomeSecurity.locgroupcode/256%256)
							&& lastMsg[2] == (byte)(HomeSecurity.locgroupcode%256) && (lastMsg[3] == (byte)0xF5 || lastMsg[3] == (byte)0xFA) && lastMsg[4] == '1')) {
					}
				}

				else if (data[1] == (byte) 0xA2) {
					Toast.makeText(ctx, "开关数据设置成功！", Toast.LENGTH_SHORT).show();

				}

				else if (data[1] == (byte) 0xA3) {
					Toast.makeText(ctx, "定时数据设置成功！", Toast.LENGTH_SHORT).show();

				}

				else if (data[1] == (byte) 0xA4) {
					Toast.makeText(ctx, "定时数据读取成功！", Toast.LENGTH_SHORT).show();
					// When the current group has no switches yet, a default switch with id 0, type
					// 1 and code 0 is stored and also pushed to the controller, so the list is
					// never left empty.
					if (db.getAllInGroup(HomeSecurity.locgroupcode).size() < 1) {
						ZsSwitch zs = new ZsSwitch();
						zs.groupnumb = HomeSecurity.locgroupcode;
						zs.id = 0;
						zs.type = 1;
						zs.isfound = 1;
						zs.name = "大门门磁";
						zs.code = 0;
						db.insert(zs);
						SendSwitchData(zs, 1);
						mHandler.obtainMessage(HomeSecurity.UPDATA_LIST, 1, -1).sendToTarget();
					}
				}

				else if (data[1] == (byte) 0xA5) {
					// Answering 0xA5 with 0xAC starts a chain driven by the replies: the 0xAC
					// reply sends 0xC3, the 0xC3 reply sends 0xC0, and the 0xC0 reply opens the
					// menu.
					byte[] message = { (byte) 0xAC };
					sendMessage(message, 1);
					if (HomeSecurity.mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
						Toast.makeText(ctx, R.string.not_connected, Toast.LENGTH_SHORT).show();
					}
				}

				else if (data[1] == (byte) 0xA6) {
					Toast.makeText(ctx, "写防区数据库成功！", Toast.LENGTH_SHORT).show();
				}

				else if (data[1] == (byte) 0xA7) {
					Toast.makeText(ctx, "开关数据读取成功！", Toast.LENGTH_SHORT).show();

					// After the switch data is read, the timer read (0xA4) is requested next; its
					// reply is handled in the 0xA4 branch above.
					byte[] message = { (byte) 0xA4 };
					sendMessage(message, 1);
					if (HomeSecurity.mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
						Toast.makeText(ctx, R.string.not_connected, Toast.LENGTH_SHORT).show();
					}
				}

				else if (data[1] == (byte) 0xA8) {
					Toast.makeText(ctx, "密码修改成功！重启主控设备后生效！", Toast.LENGTH_LONG).show();
				}

				else if (data[1] == (byte) 0xA9) {
					Toast.makeText(ctx, "学习结束！", Toast.LENGTH_SHORT).show();
				}

				else if (data[1] == (byte) 0xAA) {
					Toast.makeText(ctx, "开关防区命令执行成功！", Toast.LENGTH_SHORT).show();
				}

				else if (data[1] == (byte) 0xAC) {
					byte[] message = { (byte) 0xC3 };
					sendMessage(message, 1);
					mHandler.obtainMessage(HomeSecurity.UPDATA_LIST, 1, -1).sendToTarget();
					if (HomeSecurity.mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
						Toast.makeText(ctx, R.string.not_connected, Toast.LENGTH_SHORT).show();
					}
				}

				else if (data[1] == (byte) 0xC0) {
					Toast.makeText(ctx, "初始化成功！", Toast.LENGTH_SHORT).show();
					mHandler.obtainMessage(HomeSecurity.MESSAGE_MENU, 1, -1).sendToTarget();
					if (db.getAllInGroup(HomeSecurity.locgroupcode).size() < 1) {
						ZsSwitch zs = new ZsSwitch();
						zs.groupnumb = HomeSecurity.locgroupcode;
						zs.id = 0;
						zs.type = 1;
						zs.isfound = 1;
						zs.name = "大门门磁";
						zs.code = 0;
						db.insert(zs);
						SendSwitchData(zs, 1);
						mHandler.obtainMessage(HomeSecurity.UPDATA_LIST, 1, -1).sendToTarget();
					}

				}

				else if (data[1] == (byte) 0xC1) {
					Toast.makeText(ctx, "撤/布防数据库设置成功！", Toast.LENGTH_SHORT).show();
				}

				else if (data[1] == (byte) 0xC3) {
					byte[] message = { (byte) 0xC0 };
					sendMessage(message, 1);
					// The list refresh here passes arg1 0, while the other refreshes in this
					// method pass 1.
					mHandler.obtainMessage(HomeSecurity.UPDATA_LIST, 0, -1).sendToTarget();

					if (HomeSecurity.mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
						Toast.makeText(ctx, R.string.not_connected, Toast.LENGTH_SHORT).show();
					}
				}

				else if (data[1] == (byte) 0xAE) {
					Toast.makeText(ctx, "喇叭/警灯数据库写入成功！", Toast.LENGTH_SHORT).show();
				}

				else if (data[1] == (byte) 0xAF) {
					Toast.makeText(ctx, "防区定时数据设置成功！", Toast.LENGTH_SHORT).show();
				}

			}
			break;
		case (byte) 0xB8:
			if (data.length >= 2) {
				int index = byteToUnsigned(data[1]);
				// The index is boxed into the message's obj field, because this obtainMessage
				// overload takes (what, obj).
				mHandler.obtainMessage(HomeSecurity.MESSAGE_DOWNBACK, index).sendToTarget();

			}
			break;
		case (byte) 0xB6:
			// resend the last frame
			sendMessage(lastMsg, lastLen);
			
			if (HomeSecurity.mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
				Toast.makeText(ctx, R.string.not_connected, Toast.LENGTH_SHORT).show();
			}
			break;
		case (byte) 0xB9:
			if (data.length >= 5) {
				// A zero in byte 4 together with byte 3 below 4 is reported as a trigger, with
				// bytes 2 and 3 as arg1 and arg2. Any other combination becomes an alarm, carrying
				// byte 1, byte 2, and byte 3 boxed as obj.
				if (byteToUnsigned(data[4]) == 0 && byteToUnsigned(data[3]) < 4) {
					mHandler.obtainMessage(HomeSecurity.MESSAGE_TRIGGER, byteToUnsigned(data[2]), byteToUnsigned(data[3])).sendToTarget();
				} else {
					mHandler.obtainMessage(HomeSecurity.MESSAGE_ALARM, byteToUnsigned(data[1]), byteToUnsigned(data[2]), byteToUnsigned(data[3])).sendToTarget();

				}
			}
			break;
		case (byte) 0xB5:
			if (data.length >= 7) {
				int id = byteToUnsigned(data[1]);
				int type = byteToUnsigned(data[2]);

				// Learning result: byte 1 is the id, byte 2 the type, byte 3 a code width and
				// bytes 4 to 6 a 24-bit code. Types below 2 are ignored.
				if (type >= 2) {
					int codewidth = byteToUnsigned(data[3]);
					int setcode = byteToUnsigned(data[4]) * 65536 + byteToUnsigned(data[5]) * 256 + byteToUnsigned(data[6]);
					Log.d("tag", setcode + " " + codewidth);
					ZsSwitch zs = db.getValue(HomeSecurity.locgroupcode, id);
					if (zs == null) {
						zs = new ZsSwitch();
					}
					// Type 99 stores the learned code on this group's switch record and clears the
					// code kept for that id in the timer database through setCodeInDevice.
					if (type == 99) {
						zs.groupnumb = HomeSecurity.locgroupcode;
						zs.id = id;
						zs.isfound = 1;
						zs.code = setcode;
						alarm_db.setCodeInDevice(id, 0);
						Toast.makeText(ctx, "学习成功", Toast.LENGTH_SHORT).show();
						db.update(HomeSecurity.locgroupcode, id, zs);
					} else if (type > 99) {
						byte[] command_set_switch = new byte[5];
						command_set_switch[0] = (byte) 0xC1;
						command_set_switch[1] = (byte) (type - 100);
						command_set_switch[2] = data[4];
						command_set_switch[3] = data[5];
						command_set_switch[4] = data[6];
						Toast.makeText(ctx, "学习成功", Toast.LENGTH_SHORT).show();

						sendMessage(command_set_switch, 5);
					} else if (type >= 3 && type <= 6) {
						byte[] command_set_switch = new byte[6];
						command_set_switch[0] = (byte) 0xAE;
						command_set_switch[1] = (byte) (type - 3);
						command_set_switch[2] = data[4];
						command_set_switch[3] = data[5];
						command_set_switch[4] = data[6];
						command_set_switch[5] = data[3];
						Toast.makeText(ctx, "学习成功", Toast.LENGTH_SHORT).show();

						sendMessage(command_set_switch, 6);

					}
				}
			}
			break;
		case (byte) 0xB7:

		{
			if (data.length >= 7) {
				int id = byteToUnsigned(data[1]);
				int code = byteToUnsigned(data[2]) * 65536 + byteToUnsigned(data[3]) * 256 + byteToUnsigned(data[4]);
				// Byte 5 packs the level in its low nibble, the on/off state in bit 6, and a flag
				// in bit 7 that makes the whole frame ignored. For example, 0x43 gives level 3,
				// status 1, and is stored.
				int level = byteToUnsigned(data[5]) % 16;
				int status = 0;
				if ((data[5] & 0x40) > 0)
					status = 1;
				if ((data[5] & 0x80) <= 0) {

					ZsSwitch zs = db.getValue(HomeSecurity.locgroupcode, id);
					if (zs != null) {
						zs.isfound = 1;
						zs.id = id;
						zs.code = code;
						zs.status = status;// 0 off, 1on
						zs.level = level;

						zs.groupnumb = HomeSecurity.locgroupcode;
						// An existing record is replaced by delete plus insert of the same object,
						// so fields not set here, such as name and type, carry over.
						db.delete(HomeSecurity.locgroupcode, id);
						db.insert(zs);

					}

					else {
						ZsSwitch zs1 = new ZsSwitch();
						zs1.isfound = 1;
						zs1.id = id;
						zs1.code = code;
						zs1.status = status;// 0 off, 1on
						zs1.level = level;
						zs1.groupnumb = HomeSecurity.locgroupcode;
						db.insert(zs1);

					}
					mHandler.obtainMessage(HomeSecurity.UPDATA_LIST, 1, -1).sendToTarget();
				}
			}
		}
			break;

		case (byte) 0xBC:
		{
			if (data.length >= 3) {
				int id = byteToUnsigned(data[1]);
				int status = byteToUnsigned(data[2]);
				int code = 0;
				int level = 2;
				// Wired devices go to wire_db instead; their frame carries only id and status, so
				// code is stored as 0 and level as 2.
				ZsSwitch zs = wire_db.getValue(HomeSecurity.locgroupcode, id);
				if (zs != null) {
					zs.isfound = 1;
					zs.id = id;
					zs.code = code;
					zs.status = status;// 0 off, 1on
					zs.level = level;

					zs.groupnumb = HomeSecurity.locgroupcode;
					wire_db.delete(HomeSecurity.locgroupcode, id);
					wire_db.insert(zs);

				}

				else {
					ZsSwitch zs1 = new ZsSwitch();
					zs1.isfound = 1;
					zs1.id = id;
					zs1.code = code;
					zs1.status = status;// 0 off, 1on
					zs1.level = level;
					zs1.groupnumb = HomeSecurity.locgroupcode;
					wire_db.insert(zs1);

				}
				mHandler.obtainMessage(HomeSecurity.UPDATA_LIST, 1, -1).sendToTarget();
			}
		}
			break;

		case (byte) 0xBB:
		{
			if (data.length >= 2) {
				int action = byteToUnsigned(data[1]);

				mHandler.obtainMessage(HomeSecurity.MESSAGE_WIREDEVCOUNT, action, -1).sendToTarget();
			}
		}
			break;

		case (byte) 0xBD: // 定时器数据返回
		{
			if (data.length >= 15) {
				// Byte 3 is a flag byte: bit 0 deletes the timer with id byte 1; otherwise bit 7
				// picks status 2/3 over 0/1, with bit 1 choosing the odd value, bit 2 sets action
				// and bit 3 sets countdown. For example, 0x86 gives status 3, action 1, countdown
				// 0.
				int del = byteToUnsigned(data[3]);
				if ((del & 1) > 0) {// 删掉
					int id = byteToUnsigned(data[1]);
					if (alarm_db.getValue(id) != null) {
						alarm_db.delete(id);
					}

				} else {
					MyAlarm alarm = new MyAlarm();
					if ((del & 128) == 0) {

						if ((del & 2) > 0) {
							alarm.status = 1;
						} else {
							alarm.status = 0;
						}
					} else {
						if ((del & 2) > 0) {
							alarm.status = 3;
						} else {
							alarm.status = 2;
						}
					}
					if ((del & 4) > 0) {
						alarm.action = 1;
					} else {
						alarm.action = 0;
					}
					if ((del & 8) > 0) {
						alarm.countdown = 1;
					} else {
						alarm.countdown = 0;
					}
					alarm.id = byteToUnsigned(data[1]);
					alarm.roomnumb = byteToUnsigned(data[2]);
					// Undoes the +1 SendAlarmData adds to the high date byte: bytes 2 and 44
					// decode to (2 - 1) * 256 + 44 = 300.
					alarm.date = (byteToUnsigned(data[4]) - 1) * 256 + byteToUnsigned(data[5]);
					alarm.weekday = byteToUnsigned(data[6]);
					alarm.time = (byteToUnsigned(data[7]) * 256 + byteToUnsigned(data[8]));
					// Records that come from the controller are marked unchanged, the same value
					// SendAlarmDataList writes after sending a record, so they are not sent back.
					alarm.changed = 0;
					if (alarm_db.getValue(alarm.id) == null) {
						alarm_db.insert(alarm);
					} else {
						alarm_db.update(alarm.id, alarm);
					}
				}
			}

		}
			break;
		case (byte) 0xBF: // 情景数据接收

		{
			if (data.length < 13)
				break;

			// Byte 2 is a flag byte: bit 7 deletes scene id byte 1, bit 6 sets status, and the low
			// 6 bits are the scene type.
			int del = byteToUnsigned(data[2]);
			if ((del & 128) > 0) {
				int id = byteToUnsigned(data[1]);
				if (scene_db.getValue(HomeSecurity.locgroupcode, id) != null) {
					scene_db.delete(HomeSecurity.locgroupcode, id);
				}

			} else {
				MyScene myscene = new MyScene();
				if ((del & 64) > 0) {
					myscene.status = 1;
				}

				else {

					myscene.status = 0;
				}
				myscene.id = byteToUnsigned(data[1]);
				myscene.type = byteToUnsigned(data[2]) % 64;
				myscene.deviceid = "";
				myscene.wiredeviceid = "";
				for (int i = 0; i < 10; i++) {
					// For example, slot values 5, 102 and 255 give deviceid ",5" and wiredeviceid
					// ",2", and the 255 padding from SendScene is skipped. The leading commas are
					// stripped below.
					int devid = byteToUnsigned(data[3 + i]);
					// ids below 100 are wireless devices, 100..129 are wired devices
					if (devid < 100)
						myscene.deviceid += "," + devid;
					else if (devid < 100 + 30) {
						devid = devid - 100;
						myscene.wiredeviceid += "," + devid;
					}

				}
				if (myscene.deviceid != null && !myscene.deviceid.equals("") && myscene.deviceid.substring(0, 1).equals(",")) {
					myscene.deviceid = myscene.deviceid.substring(1);
				}
				if (myscene.wiredeviceid != null && !myscene.wiredeviceid.equals("") && myscene.wiredeviceid.substring(0, 1).equals(",")) {
					myscene.wiredeviceid = myscene.wiredeviceid.substring(1);
				}

				myscene.groupnumb = HomeSecurity.locgroupcode;
				MyScene sc = scene_db.getValue(HomeSecurity.locgroupcode, myscene.id);
				if (sc == null) {
					scene_db.insert(myscene);
				} else {
					// Keeps the locally stored name, which the frame does not carry, before
					// replacing the record.
					myscene.name = sc.name;
					scene_db.delete(HomeSecurity.locgroupcode, myscene.id);
					scene_db.insert(myscene);
				}

			}

		}

			break;

		default:
			break;

		}
	}
	/**
	 * Set to 1 by every sendMessage call, whether or not the frame is actually written; cleared
	 * only by a 0xB4 reply.
	 */
	private static int waitingback = 0;
	/**
	 * Receives a raw frame including its 0x7E and 0x7A markers. Layout after unescaping: 0x7E, a
	 * 16-bit payload length, the payload, a 16-bit sum of the payload bytes, then 0x7A.
	 */
	private void ProcessCommand(byte[] command, int length) {
		byte[] combackdata = new byte[length];
		int i = 0, j = 0;
		while (i < length) {
			// 0x70 escapes the following byte: original = 0x70 + next
			if (command[i] == (byte) 0x70) {
				// Reverses sendMessage's escape: 0x70 followed by 0x0E decodes to 0x7E, and the
				// escape pair is consumed as one output byte.
				combackdata[j] = (byte) (command[i++] + command[i]);

			} else
				combackdata[j] = command[i];
			i++;
			j++;
		}
		if (length > 5 && combackdata[0] == (byte) 0x7E) {
			int datalen = byteToUnsigned(combackdata[1]) * 256 + byteToUnsigned(combackdata[2]);
			// Bounds are tested against the raw length, which is at least the unescaped length,
			// and the length test requires six bytes of framing. For example, payload {0xB8, 0x03}
			// has length 2 and checksum bytes 0x00, 0xBB (187).
			if (datalen <= length - 6) {
				int check = 0;
				int checksum = byteToUnsigned(combackdata[datalen + 3]) * 256 + byteToUnsigned(combackdata[datalen + 4]);
				byte[] data = new byte[datalen];
				for (j = 0; j < datalen; j++) {
					check += byteToUnsigned(combackdata[j + 3]);
					data[j] = combackdata[j + 3];
				}
				if (check == checksum && combackdata[datalen + 5] == (byte) 0x7A) {
					ProcessData(data);

				} else {
					// A bad checksum or a missing end marker is answered with a 0xAB command, and
					// the payload is dropped.
					byte[] command_back = new byte[1];
					command_back[0] = (byte) 0xAB;

					sendMessage(command_back, 1);
					if (HomeSecurity.mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
						Toast.makeText(ctx, R.string.not_connected, Toast.LENGTH_SHORT).show();
					}
				}

			}
		}

	}

	/**
	 * Input may arrive split across calls, so partial frames persist in the static HomeSecurity
	 * buffer of 256 bytes. A 0x7E always starts a fresh buffer, and a 0x7A appends itself and
	 * hands the frame on. Bytes beyond the buffer size are discarded.
	 */
	public void ProcessDataCommand(byte[] data, int length) {
		for (int i = 0; i < length; i++) {
			if (data[i] == (byte) 0x7E) {
				HomeSecurity.port_data_conmand = null;
				HomeSecurity.port_data_conmand = new byte[256];
				HomeSecurity.port_data_conmand[0] = (byte) 0x7E;
				HomeSecurity.port_data_conmand_length = 1;
			} else if (data[i] == (byte) 0x7A) {
				if (HomeSecurity.port_data_conmand != null
						&& HomeSecurity.port_data_conmand_length < HomeSecurity.port_data_conmand.length) {
					HomeSecurity.port_data_conmand[HomeSecurity.port_data_conmand_length++] = (byte) 0x7A;
					ProcessCommand(HomeSecurity.port_data_conmand, HomeSecurity.port_data_conmand_length);
				}
				HomeSecurity.port_data_conmand_length = 0;
			} else if (HomeSecurity.port_data_conmand != null
					&& HomeSecurity.port_data_conmand_length < HomeSecurity.port_data_conmand.length)
				HomeSecurity.port_data_conmand[HomeSecurity.port_data_conmand_length++] = data[i];
		}

	}
	
	/**
	 * Maps a signed byte to 0 to 255; for example, (byte) 0xB4, which is -76, becomes 180.
	 */
	private static int byteToUnsigned(byte b) {
		int iout = b;
		if (iout < 0) {
			iout = b + 256;
		}
		return iout;

	}
	/**
	 * Builds a 0xA6 frame with the same layout the 0xB7 reply uses: id, 24-bit big-endian code,
	 * then a flag byte with bit 7 set when action is 0, bit 6 for status 1, and the level added
	 * in. The switch type follows last.
	 */
	public void SendSwitchData(ZsSwitch zs, int action) {

		byte[] command = new byte[7];
		int i = 0, j = 0;
		command[i++] = (byte) 0xA6;
		command[i++] = (byte) (zs.id);
		j = zs.code;
		command[i++] = (byte) (j / 256 / 256 % 256);
		command[i++] = (byte) (j / 256 % 256);
		command[i++] = (byte) (j % 256);
		j = 0;
		if (action == 0)
			j += 128;
		if (zs.status == 1)
			j += 64;
		j += zs.level;
		command[i++] = (byte) (j);
		command[i++] = (byte) (zs.type);

		sendMessage(command, 7);
		if (HomeSecurity.mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
			Toast.makeText(ctx, R.string.not_connected, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Builds a 0xC2 scene frame: id, a flag byte of type plus 128 when action is 0 and plus 64 for
	 * status 1, then 10 device slots. Lists longer than MOST_COUNT_DEV_INROOM are rejected with a
	 * toast, and nothing is sent.
	 */
	public void SendScene(MyScene item, int action) {
		byte[] command = new byte[13];
		int i = 0, j = 0;
		command[i++] = (byte) 0xC2;
		command[i++] = (byte) (item.id);
		if (action == 0)
			command[i++] = (byte) (item.type + 128);
		else
			command[i++] = (byte) (item.type + 0);
		if (item.status == 1)
			command[i - 1] += 64;
		String deviceid = item.deviceid;
		String wdeviceid = item.wiredeviceid;
		List<Integer> devlist=HomeSecurity.GetListFromString(deviceid);
		List<Integer> wirelist=HomeSecurity.GetListFromString(wdeviceid);
		if(devlist.size()+wirelist.size()>MOST_COUNT_DEV_INROOM){
			Toast.makeText(ctx, "防区内最多放"+MOST_COUNT_DEV_INROOM+"个探头", Toast.LENGTH_SHORT).show();
			return;
		}
		
		for(i=0;i< devlist.size();i++){
			j=devlist.get(i);
			command[i + 3] = (byte) (j );
		}
		// wired device ids are sent with an offset of 100
		for(int k=0;k<wirelist.size();k++){
			j=wirelist.get(k)+100;
			command[i++ + 3] = (byte) (j );
		}
		
			if(devlist.size()+wirelist.size()<=MOST_COUNT_DEV_INROOM)
		while (i < MOST_COUNT_DEV_INROOM) {
			command[i + 3] = (byte) 0xff;
			i++;
		}
		
		sendMessage(command, 13);
		if (HomeSecurity.mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
			Toast.makeText(ctx, R.string.not_connected, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds a 15-byte 0xA3 timer frame. Byte 7 packs 128, devicetype in bit 6, countdown in bit
	 * 3, action in bit 2 and the low bit of status in bit 1. The date's high byte is sent plus
	 * one; for example, 300 goes out as 2, 44.
	 */
	public static void SendAlarmData(MyAlarm alarm, dbHelper db) {
		byte[] command = new byte[15];
		command[0] = (byte) 0xA3;
		command[1] = (byte) (alarm.id);
		command[2] = (byte) (alarm.deviceid);
		command[3] = (byte) (0);
		command[4] = (byte) (0);
		command[5] = (byte) (0);
		command[6] = (byte) (0);
		command[7] = (byte) (128 + alarm.devicetype * 64 + (alarm.countdown) * 8 + (alarm.action) * 4 + (alarm.status & 1) * 2);
		command[8] = (byte) (alarm.roomalarmnum);
		command[9] = (byte) (alarm.roomnumb);
		command[10] = (byte) (alarm.date / 256 % 256 + 1);
		command[11] = (byte) (alarm.date % 256);
		command[12] = (byte) (alarm.weekday);
		command[13] = (byte) (alarm.time / 256 % 256);
		command[14] = (byte) (alarm.time % 256);

		sendMessage(command, 15);
	}
	
	/**
	 * The shorter 0xAF form holds the same timer fields without the device id and alarm number; it
	 * is the frame whose acknowledgement the 0xB4 handler reports.
	 */
	public static void SendAlarmData(MyAlarm alarm) {
		byte[] command = new byte[9];
		command[0] = (byte) 0xAF;
		command[1] = (byte) (alarm.id);
		command[2] = (byte) (alarm.roomnumb);
		command[3] = (byte) (128 + alarm.devicetype * 64 + (alarm.countdown) * 8 + (alarm.action) * 4 + (alarm.status & 1) * 2);
		command[4] = (byte) (alarm.date / 256 % 256 + 1);
		command[5] = (byte) (alarm.date % 256);
		command[6] = (byte) (alarm.weekday);
		command[7] = (byte) (alarm.time / 256 % 256);
		command[8] = (byte) (alarm.time % 256);

		sendMessage(command, 9);
	}
	
	/**
	 * Sends every timer record that getAllChanged(1) returns and clears its changed mark. This
	 * blocks the calling thread for at least 300 ms per record, plus any wait inside sendMessage.
	 */
	public void SendAlarmDataList() {
		List<MyAlarm> alarm_item = alarm_db.getAllChanged(1);
		int alarmcount = alarm_item.size();
		int i = 0;
		for (i = 0; i < alarmcount; i++) {
			MyAlarm alarm = alarm_item.get(i);
			SendAlarmData(alarm);
			alarm.changed = 0;
			alarm_db.update(alarm.id, alarm);
			SystemClock.sleep(300);
		}
	}

	/**
	 * A 0xAF frame with only the id and a flag byte of 1. Bit 0 is the delete bit that the 0xBD
	 * parser also reads, and every other byte is left zero.
	 */
	public void sendDeleAlarmItem(int id) {

		byte[] command = new byte[9];
		int i = 0;
		command[i++] = (byte) 0xAF;
		command[i++] = (byte) (id );
		i++;
		command[i++] = (byte) (1);
		sendMessage(command, 9);
	}

	/**
	 * Builds the same frame as sendDeleAlarmItem.
	 */
	public void sendDeleAlarmItem1(int id) {

		byte[] command = new byte[9];
		int i = 0;
		command[i++] = (byte) 0xAF;
		command[i++] = (byte) (id );
		i++;
		command[i++] = (byte) (1);
		sendMessage(command, 9);
	}

	/**
	 * Runs on the caller's thread and may sleep it for up to 20 × 40 ms = 800 ms while a previous
	 * send is still unanswered. It then continues without an answer.
	 */
	public static void sendMessage(byte[] message, int msglong) {
		// wait for the previous frame to be acknowledged, at most 20 * 40 ms
		int j = 0;
		while (waitingback == 1 && j++ < 20)
			SystemClock.sleep(40);
		waitingback = 1;

		lastMsg = message;
		lastLen = msglong;

		int i = 0;

		if (HomeSecurity.mChatService.getState() == BluetoothChatService.STATE_CONNECTED && msglong > 0) {
			// frame: 0x7E, length (2 bytes), data, checksum (2 bytes), 0x7A;
			// 0x70, 0x7A and 0x7E are escaped as 0x70 followed by the low nibble
			byte[] tx = new byte[512];
			// The checksum is the plain sum of the unescaped payload bytes, sent as two bytes; a
			// 15-byte frame sums to at most 3825, so it fits.
			int sum = 0;
			tx[0] = (byte) 0x7E;
			j = 1;
			int h = msglong / 256 % 256;
			int l = msglong % 256;
			if (h == 0x70 || h == 0x7A || h == 0x7E) {
				tx[j] = 0x70;
				tx[j + 1] = (byte) (h & 0xF);
				j += 2;
			} else {
				tx[j] = (byte) h;
				j++;
			}
			if (l == 0x70 || l == 0x7A || l == 0x7E) {
				tx[j] = 0x70;
				tx[j + 1] = (byte) (l & 0xF);
				j += 2;
			} else {
				tx[j] = (byte) l;
				j++;
			}
			for (i = 0; i < msglong; i++) {
				int t = byteToUnsigned(message[i]);
				sum += t;
				if (message[i] == 0x70 || message[i] == 0x7A || message[i] == 0x7E) {
					tx[j] = 0x70;
					tx[j + 1] = (byte) (message[i] & 0xF);
					j += 2;
				} else {
					tx[j] = message[i];
					j++;
				}
			}
			int h1 = sum / 256 % 256;
			int l1 = sum % 256;
			if (h1 == 0x70 || h1 == 0x7A || h1 == 0x7E) {
				tx[j] = 0x70;
				tx[j + 1] = (byte) (h1 & 0xF);
				j += 2;
			} else {
				tx[j] = (byte) h1;
				j++;
			}
			if (l1 == 0x70 || l1 == 0x7A || l1 == 0x7E) {
				tx[j] = 0x70;
				tx[j + 1] = (byte) (l1 & 0xF);
				j += 2;
			} else {
				tx[j] = (byte) l1;
				j++;
			}

			byte msg[] = new byte[j];
			for (i = 0; i < j; i++)
				msg[i] = tx[i];
			HomeSecurity.mChatService.write(msg);

			// The end marker is written as a separate write after the frame body, and it is never
			// escaped.
			byte[] command_end = new byte[1];
			command_end[0] = (byte) 0x7A;
			HomeSecurity.mChatService.write(command_end);
		}
	}
}
