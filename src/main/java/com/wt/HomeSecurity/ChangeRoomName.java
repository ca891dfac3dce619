/*
 * Lets the user rename a room and choose its type, then returns the edited values to the launching
 * screen. The launching Intent must carry "roomname", "roomnumb" and "roomicon" extras. The type
 * spinner's position, roomicon and the index into typearr all use the same range 0 to 6. Picking a
 * type updates roomicon and the preview image. The change button writes the new name, the
 * unchanged number and the current icon back into the same Intent, returns RESULT_OK and closes.
 */
package com.wt.HomeSecurity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class ChangeRoomName extends Activity {
	
	/**
	 * Spinner labels indexed by roomicon, so their order must match the drawable cases in both
	 * switch statements.
	 */
	private static String[] typearr = { "客厅", "卧室", "厨房", "外墙", "书房", "厕所","新防区"}; 
	private static String[] levelarr = {"0","1","2"}; 
	
	private Intent mIntent;
	
	String roomname = "";
	int roomnumb = 0;
	int roomicon = 0;
	Spinner mylevel;
	Spinner mytype;
	ArrayAdapter<String> adapter;
	List<String> allnum;
	ImageView myimg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changename);
		
		mIntent = getIntent();
		Bundle bundle = mIntent.getExtras();		
		final EditText mytext = (EditText)findViewById(R.id.newname);
		final TextView myview = (TextView)findViewById(R.id.oldname);
		myview.setText(bundle.getString("roomname"));
		mytext.setText(bundle.getString("roomname"));
		// Selecting the prefilled old name means the first keystroke replaces it instead of
		// appending to it.
		mytext.selectAll();
		
		// 隐藏铃声选择和等级选择
		Button RingChose=(Button)findViewById(R.id.ringname);
		RingChose.setVisibility(View.GONE);
		TextView mytv=(TextView)findViewById(R.id.textView2);
		mytv.setVisibility(View.GONE);
		Spinner mysp=(Spinner)findViewById(R.id.changename_sp_level);
		mysp.setVisibility(View.GONE);
		
		myimg = (ImageView) findViewById(R.id.change_imageView);
		roomname = bundle.getString("roomname");
		roomnumb = bundle.getInt("roomnumb");
		roomicon = bundle.getInt("roomicon");
		myimg.clearAnimation();
		// Maps the stored icon index to its picture, for example 2 gives chufang1; any index
		// outside 0 to 6 falls back to the same picture as 6.
		switch (roomicon) {
		case 0:			
			myimg.setBackgroundResource(R.drawable.keting1);
			break;
		case 1:
			myimg.setBackgroundResource(R.drawable.woshi1);
			break;
		case 2:
			myimg.setBackgroundResource(R.drawable.chufang1);
			break;
		case 3:			
			myimg.setBackgroundResource(R.drawable.waiqiang1);
			break;
		case 4:
			myimg.setBackgroundResource(R.drawable.shufang1);
			break;
		case 5:
			myimg.setBackgroundResource(R.drawable.cesuo1);
			break;
		case 6:
			myimg.setBackgroundResource(R.drawable.xinfangqu1);
			break;
		default:			
			myimg.setBackgroundResource(R.drawable.xinfangqu1);
			break;
		}
		
		Button b2= (Button)findViewById(R.id.change_name);
		b2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reads the name at click time, so an empty edit box is returned as an empty name.
				roomname = mytext.getText().toString();
				Bundle myData = new Bundle();
				myData.putString("roomname", roomname);		
				myData.putInt("roomnumb", roomnumb);
				myData.putInt("roomicon", roomicon);
				// Reuses the incoming Intent, so the caller gets back its own extras with these
				// three keys overwritten; roomnumb passes through untouched and identifies which
				// room changed.
				mIntent.putExtras(myData);			
				ChangeRoomName.this.setResult(RESULT_OK, mIntent);
				ChangeRoomName.this.finish();
			}
		});	
		
		// Must run after roomicon is read from the extras, because the spinner's initial selection
		// is taken from it.
		SpDemo();
	}
	
	private void SpDemo() {
		mytype = (Spinner) findViewById(R.id.changename_sp_type);
		// 将可选内容与ArrayAdapter连接起来
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, typearr);
		// 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到mytype中
		mytype.setAdapter(adapter);
		// Starts the spinner on the room's current type so the displayed label agrees with the
		// preview image.
		mytype.setSelection(roomicon);
		mytype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
				Toast.makeText(ChangeRoomName.this, typearr[position], 10).show();
				// Storing the position here is what makes the change button return the newly
				// chosen type; the switch below keeps the preview in step.
				roomicon = position;
				myimg.clearAnimation();
				switch (roomicon) {
				case 0:			
					myimg.setBackgroundResource(R.drawable.keting1);
					break;
				case 1:
					myimg.setBackgroundResource(R.drawable.woshi1);
					break;
				case 2:
					myimg.setBackgroundResource(R.drawable.chufang1);
					break;
				case 3:			
					myimg.setBackgroundResource(R.drawable.waiqiang1);
					break;
				case 4:
					myimg.setBackgroundResource(R.drawable.shufang1);
					break;
				case 5:
					myimg.setBackgroundResource(R.drawable.cesuo1);
					break;
				case 6:
					myimg.setBackgroundResource(R.drawable.xinfangqu1);
					break;
				default:			
					myimg.setBackgroundResource(R.drawable.xinfangqu1);
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
	}
}
