/*
 * A screen that edits one device's name, type, level and alarm sound. The launching intent's
 * extras supply name, id, level, type, mode, ringmusic and musicid, and the type picks the icon.
 * Two spinners map their positions directly onto type and level. A ring button lists audio file
 * paths from MediaStore in a single-choice dialog. The confirm button returns every value, with
 * mode passed through unchanged, in the same intent with RESULT_OK.
 */
package com.wt.HomeSecurity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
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

public class changeName extends Activity {
	private Intent mIntent;
	/**
	 * Level equals the chosen spinner index, so an incoming level must be 0 to 2 to preselect a
	 * valid item.
	 */
	private static String[] levelarr = { "0", "1", "2"};
	/**
	 * Type equals the index into this array; types 0 and 1 share the same icon.
	 */
	private static String[] typearr = { "大门门磁", "门磁", "人体感应", "红外栅栏", "烟雾报警器", "燃气探测"};
	ArrayAdapter<String> adapter ;
	Spinner mylevel;
	Spinner mytype;
	ImageView myimg;
	List<String> allnum;
	int id = 0;
	int type =0;
	int level =0;
	int mode = 0;
	String ringmusic = null;
	String musicid = null;
	/**
	 * Index of the checked song in the current dialog's list, with -1 meaning no item is checked;
	 * selectSong holds that song's full path.
	 */
	int selectedSongId = -1;
	String selectSong = "";
    @Override 
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changename);
        mIntent = this.getIntent();
        Bundle bundle = mIntent.getExtras();

        final EditText mytext= (EditText)findViewById(R.id.newname);
        TextView myview = (TextView)findViewById(R.id.oldname);             
        myview.setText(bundle.getString("name"));
        mytext.setText(bundle.getString("name"));
       	mytext.selectAll();
        myimg = (ImageView)findViewById(R.id.change_imageView);
        id = bundle.getInt("id");
        level = bundle.getInt("level");
        type = bundle.getInt("type");
        mode = bundle.getInt("mode");
        ringmusic = bundle.getString("ringmusic");
        musicid = bundle.getString("musicid");
        // Values 0 to 4 pick specific icons, and any other type, including negatives, falls to the
        // last one.
        if (type == 0) 
        	myimg.setBackgroundResource(R.drawable.menci90 );
		else if(type == 1)
			myimg.setBackgroundResource(R.drawable.menci90 );
		else if(type == 2)
			myimg.setBackgroundResource(R.drawable.renti90 );
		else if(type == 3)
			myimg.setBackgroundResource(R.drawable.zhanlan90 );
		else if(type == 4)
			myimg.setBackgroundResource(R.drawable.yawu90 );
		else
			myimg.setBackgroundResource(R.drawable.ranqi90 );
        Button b2 = (Button)findViewById(R.id.change_name);     
        
        b2.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){        		
        		String newname = mytext.getText().toString();
        		// putExtras merges these keys into the intent's existing extras, overwriting the
        		// incoming values with the edited ones.
        		Bundle bundle = new Bundle();
        		bundle.putString("name",newname);
        		bundle.putInt("id",id);
        		bundle.putInt("level",level);
        		bundle.putInt("type",type);
        		bundle.putInt("mode",mode);
        		bundle.putString("ringmusic",ringmusic);
        		bundle.putString("musicid",musicid);
        		mIntent.putExtras(bundle);
        		setResult(RESULT_OK,mIntent);
        		finish();					
        	}
        });
        Button RingChose = (Button)findViewById(R.id.ringname); 
		RingChose.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){	
				// getSongName returns null when the query yields no cursor, and then no dialog
				// opens.
				String[] songs = getSongName();
				if (songs != null)
					showSongs(songs);
			}
		});   
        SpDemo();
    }
    private void SpDemo()
    {
		mytype = (Spinner)findViewById(R.id.changename_sp_type);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, typearr);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);// 设置下拉列表的风格
		mytype.setAdapter(adapter);
		mytype.setSelection(type);
		mytype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long rowId) {
				Toast.makeText(changeName.this, typearr[position],
						10).show();
				 /*设置显示当前选择的项*/
				type = position;
				myimg.clearAnimation();
				if (type == 0) 
					myimg.setBackgroundResource(R.drawable.menci90 );
				else if(type == 1)
					myimg.setBackgroundResource(R.drawable.menci90 );
				else if(type == 2)
					myimg.setBackgroundResource(R.drawable.renti90 );
				else if(type == 3)
					myimg.setBackgroundResource(R.drawable.zhanlan90 );
				else if(type == 4)
					myimg.setBackgroundResource(R.drawable.yawu90 );
				else
					myimg.setBackgroundResource(R.drawable.ranqi90 );
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		mylevel = (Spinner)findViewById(R.id.changename_sp_level);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, levelarr);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);// 设置下拉列表的风格
		mylevel.setAdapter(adapter);
		mylevel.setSelection(level);
		mylevel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long rowId) {
				Toast.makeText(changeName.this, levelarr[position],
						10).show();
				 /*设置显示当前选择的项*/
				level = position;
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
    }
	/**
	 * Returns the full file paths (the DATA column) of external audio, in cursor order, in an
	 * array sized by the row count. The array is empty when there is no audio and null when the
	 * query returns no cursor.
	 */
	private String[] getSongName() {
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media.DATA},
        		null, null, null);
        
        String[] songs = null;
        
        if (cursor != null) {
            songs = new String[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
            	
                songs[i] = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                i++;
            };
            cursor.close();
            return songs;
        } else {
            return songs;
        }
    }
	private void showSongs(final String[] songs) {
		 String[] songsName = new String[songs.length];
		 final String[] tempSongs = songs;
		 // A stored musicid is taken as an index into this dialog's list to preselect a row; it
		 // must be numeric, or parseInt throws.
		 if(musicid != null)
		 {
			 selectedSongId = Integer.parseInt(musicid);
			 selectSong = ringmusic;
		 }
			 
		 for (int i = 0; i < songs.length; i++) {
			 // Strips the directory and the last four characters, which assumes a three-letter
			 // extension. For example, "/music/a/song.mp3" becomes "song"; a name of four characters or
			 // fewer shows empty.
			 songsName[i] = tempSongs[i].substring(tempSongs[i].lastIndexOf("/") + 1, 
					 Math.max(tempSongs[i].lastIndexOf("/") + 1, tempSongs[i].length() - 4));
		 }
		 
		 new AlertDialog.Builder(this)
		 .setTitle("提示语音选择") 
		 .setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Only confirm commits the tapped choice, storing the index as a decimal string
				// and the full path; cancel leaves musicid and ringmusic unchanged.
				musicid = ""+selectedSongId;
				ringmusic = selectSong;
			}
		}).setNegativeButton("取消",  null)
		 .setSingleChoiceItems(songsName, selectedSongId, 
				 new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Keeps the full path from songs, not the shortened display name.
				selectSong = songs[which];
				selectedSongId = which;
			}
		}).show();
	}
}
