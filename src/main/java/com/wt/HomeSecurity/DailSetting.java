/*
 * Manages a list of phone numbers kept in a SQLite table through PhonenumdbHelper and shown in a
 * ListView through one shared cursor. Two yes/no options are kept in the "contacts" preferences as
 * 1 or 0. The browse button picks a number from contactslist and puts it in the edit box; the add
 * button inserts that number. A long press offers modify or delete, and a tap calls ChangeHost on
 * the row. After each table change the cursor is requeried and the list redrawn. OK saves both
 * options, sends up to five numbers over Bluetooth, and closes the screen.
 */
package com.wt.HomeSecurity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.wt.Buletooth.ProcessBluetoothData;
import com.wt.database.PhonenumdbHelper;
import com.wt.database.SharedPreferencesHelper;

public class DailSetting extends Activity {

	private PhonenumdbHelper phone_db;// 数据库
	private Cursor myCursor;// 游标
	private ListView myListView;// 列表通过列表项显示数据表的内容

	/**
	 * Primary key of the row last acted on, always read from cursor column 0 just before an
	 * update, delete or ChangeHost call.
	 */
	private int _id;// SQLite数据表的主键
	EditText mEditText;
	private RadioButton dailY;
	private RadioButton dailN;
	private RadioButton voiceY;
	private RadioButton voiceN;

	public static final String ISDAIL = "isDail";
	public static final String ISVOICE = "isVoice";
	SharedPreferencesHelper sp;

	ProcessBluetoothData myBuletooth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dail_setting);

		// Created before any send; sendPhoneNum later calls the static
		// ProcessBluetoothData.sendMessage.
		myBuletooth = new ProcessBluetoothData(new Handler(), this);



		Button dail_browse = (Button) findViewById(R.id.dail_add1);
		Button dail_add = (Button) findViewById(R.id.dail_add2);
		Button dail_ok = (Button) findViewById(R.id.dail_ok);
		Button dail_cancel = (Button) findViewById(R.id.dail_cancel);

		dailY = (RadioButton) findViewById(R.id.cntdwn_radio0);
		dailN = (RadioButton) findViewById(R.id.cntdwn_radio1);
		voiceY = (RadioButton) findViewById(R.id.cntdwn_radio2);
		voiceN = (RadioButton) findViewById(R.id.cntdwn_radio3);

		mEditText = (EditText) findViewById(R.id.dail_edit1);
		myListView = (ListView) findViewById(R.id.dail_ListView);

		phone_db = new PhonenumdbHelper(this);

		sp = new SharedPreferencesHelper(this, "contacts");

		// A stored 0 checks the "no" button and any other value checks "yes"; the OK handler
		// writes back exactly 1 or 0.
		if (sp.getValueInt(ISDAIL) == 0) {
			dailN.setChecked(true);
		} else {
			dailY.setChecked(true);
		}

		if (sp.getValueInt(ISVOICE) == 0) {
			voiceN.setChecked(true);
		} else {
			voiceY.setChecked(true);
		}
		

		// 操作按钮监听器
		View.OnClickListener browse_OnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到联系人activity
				Intent contactsIntent = new Intent(DailSetting.this,
						contactslist.class);
				startActivityForResult(contactsIntent, 1);
			}
		};

		// 操作按钮监听器
		View.OnClickListener add_OnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断输入框内是否有内容
				if (!mEditText.getText().toString().equals("")) {
					// 插入操作,若数据表中已拥有5组数据则弹出提示
					if (phone_db.insert(mEditText.getText().toString()) >= 5) {
						Toast.makeText(DailSetting.this, "最多添加5组号码！！",
								Toast.LENGTH_SHORT).show();
					} else {
						// 重新获取查询结果的游标
						myCursor.requery();
						myListView.invalidateViews();
						mEditText.setText("");
					}
				}
			}
		};
		// 操作按钮监听器
		View.OnClickListener ok_OnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dailY.isChecked()){
					sp.putValueInt(ISDAIL, 1);
				}else {
					sp.putValueInt(ISDAIL, 0);
				}

				if (voiceY.isChecked()){
					sp.putValueInt(ISVOICE, 1);
				}else {
					sp.putValueInt(ISVOICE, 0);
				}
				
				// Sends at most five rows, stopping early when the list is shorter. For example,
				// with 3 rows, positions 0 to 2 are sent and at i = 3 the screen finishes and
				// returns.
				for (int i = 0; i < 5; i++) {
					if(i>= myListView.getCount()){
						DailSetting.this.finish();
						return;
					}else {
						myCursor.moveToPosition(i);
						// Column 1 of the cursor holds the number text, the same column the modify
						// dialog prefills.
						sendPhoneNum(myCursor.getString(1));
						// Spaces successive Bluetooth frames 100 ms apart; this runs on the click
						// thread, so five numbers take about half a second before the screen
						// closes.
						SystemClock.sleep(100);
					}
				
				}
				DailSetting.this.finish();
			}
		};
		View.OnClickListener cancel_OnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DailSetting.this.finish();
			}
		};

		

		dail_browse.setOnClickListener(browse_OnClickListener);
		dail_add.setOnClickListener(add_OnClickListener);
		dail_ok.setOnClickListener(ok_OnClickListener);
		dail_cancel.setOnClickListener(cancel_OnClickListener);

		// 查询出号码表的游标
		myCursor = phone_db.select();
		// 创建一个SimpleCurosrAdapter来关联数据和View的显示
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
				R.layout.test, myCursor, new String[] { "phone", "host" },
				new int[] { R.id.topTextView, R.id.test_TextView });
		// 设置ListView的显示数据的adpate为上面生成的adpate
		myListView.setAdapter(adapter);
		myListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					// 在listView上长按后触发的事件
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long rowId) {
						OptionDialog(position);
						// Returning true consumes the long press so the tap handler's ChangeHost
						// does not also run.
						return true;
					}
				});
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {

				// The list position equals the cursor position, so the cursor row gives the key
				// passed to ChangeHost; the requery then shows the changed host column.
				myCursor.moveToPosition(position);
				_id = myCursor.getInt(0);
				phone_db.ChangeHost(_id);
				// 重新获取查询结果的游标
				myCursor.requery();
				myListView.invalidateViews();
			}
		});

	}

	// 弹出删除对话框
	private void DeleteDialog(final int i) {
		// The cursor is moved to the row only when deletion is confirmed, using the position
		// captured when the dialog was opened.
		new AlertDialog.Builder(this).setTitle("删除")
				.setMessage("确定删除当前项？").setPositiveButton("确定", // 当一个对话框中有多个按键时，按“确定”按键
				new DialogInterface.OnClickListener() {
					// 按了当前项后，当前项的游标._id则为数据表的id，执行删除操作后，重新获得查询的游标
					public void onClick(DialogInterface dialog, int which) {
						myCursor.moveToPosition(i);
						_id = myCursor.getInt(0);
						phone_db.delete(_id);
						myCursor.requery();
						myListView.invalidateViews();
					}
				}).setNegativeButton("取消", // 当一个对话框中有多个按键时，按“取消”按键
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	// 弹出修改对话框
	private void ModifyDialog(final int i) {
		LayoutInflater factory = LayoutInflater.from(this);
		// 获得自定义提示框的内部view
		View textEntryView = factory.inflate(R.layout.dail_modify, null);
		final EditText mytext = (EditText) textEntryView
				.findViewById(R.id.dail_modifyedit);
		myCursor.moveToPosition(i);
		// Prefills the dialog with the row's current number from column 1.
		mytext.setText(myCursor.getString(1));
		// 构造自定义提示框
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.btn_star)
				.setTitle("修改")
				.setView(textEntryView)
				// 当一个对话框中有多个按键时，按“确定”按键
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// 修改为输入的号码
								if (!mytext.getText().toString().equals("")) {
									myCursor.moveToPosition(i);
									_id = myCursor.getInt(0);
									phone_db.update(_id, mytext.getText()
											.toString());
									// 重新获取查询结果的游标
									myCursor.requery();
									myListView.invalidateViews();
									// Also clears the main entry box, so the add button cannot
									// re-add stale text after the edit.
									mEditText.setText("");
								}
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		dialog.show();
	}

	// 对listView操作的选择
	private void OptionDialog(final int i) {
		new AlertDialog.Builder(this).setTitle("操作").setMessage("请选择要执行的操作")
				.setPositiveButton("修改", // 当一个对话框中有多个按键时，按“修改”按键
						new DialogInterface.OnClickListener() {
							// 按了当前项后，当前项的游标._id则为数据表的id，再弹出新的修改界面
							public void onClick(DialogInterface dialog,
									int which) {
								ModifyDialog(i);
							}
						}).setNegativeButton("删除", // 当一个对话框中有多个按键时，按“删除”按键
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								DeleteDialog(i);
							}
						}).show();
	}

	private void sendPhoneNum(String number) {
		// Builds a frame of the marker byte 0xAE followed by the number's bytes in the default
		// charset. For example, "123" becomes 4 bytes: 0xAE, '1', '2', '3'.
		byte[] message = number.getBytes();
		byte[] myMessage = new byte[message.length + 1];
		myMessage[0] = (byte) 0xAE;
		for (int i = 0; i < message.length; i++) {
			myMessage[i + 1] = message[i];
		}
		ProcessBluetoothData.sendMessage(myMessage, myMessage.length);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 1 matches the browse button's startActivityForResult call.
		switch (requestCode) {
			case 1:
				if (resultCode == Activity.RESULT_OK) {
					// The picked number arrives under "phonenumb" and only fills the edit box; it
					// is stored after the user presses add.
					String number = data.getExtras().getString("phonenumb");
					mEditText.setText(number);
				}
				break;
			default:
				break;
		}
	}
}
