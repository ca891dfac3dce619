/*
 * An Android screen that picks which wired devices in the local group belong to one scene.
 * onCreate first pads the group's wired-device records up to HomeSecurity.loc_wire_numb_count. It
 * then parses the scene's comma-separated device ids into wirelist and builds one row per device,
 * each with a check mark that follows wirelist. Tapping a row toggles its id in wirelist and
 * rebuilds the rows. OK writes wirelist back to the scene record and sends the scene over
 * ProcessBluetoothData, Cancel reloads the stored ids, and both (like the back key) switch
 * SceneDeviceListTab to its first tab. Redraws go through mHandler message 1.
 */
package com.wt.HomeSecurity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wt.Buletooth.ProcessBluetoothData;
import com.wt.database.SceneDBHelper;
import com.wt.database.WiredbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneWireDeviceList extends Activity{
	private MyAdapter adapter;
	private ListView listview;
	/**
	 * Rows from getData, each holding String values under "id", "title" and "status" ("1" when the
	 * id is in wirelist, else "0"); the field is replaced with a fresh list on each refresh.
	 */
	private List<? extends Map<String, ?>> mData;
	private SceneDBHelper scene_db;
	private WiredbHelper db;
	private Intent mIntent;
	/**
	 * Working selection of device ids; row taps edit it, and only the OK button stores it in the
	 * scene record.
	 */
	List<Integer> wirelist;
	int sceneid = 0;
	ProcessBluetoothData myBuletooth;
	/**
	 * Also handed to ProcessBluetoothData and WiredbHelper; here only what == 1 is acted on,
	 * redrawing the list.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter.notifyDataSetChanged();
				listview.invalidateViews();
				break;
			}
		}
	};    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene_device_list);	
		myBuletooth = new ProcessBluetoothData(mHandler,this);
		db = new WiredbHelper(this,mHandler);
		scene_db = new SceneDBHelper(this);
		mIntent = this.getIntent();
		Bundle bundle = mIntent.getExtras();
		bundle.getString("roomname");
		// The scene number arrives under the "roomnumb" key.
		sceneid = bundle.getInt("roomnumb");

		// fill the group up to the configured count, each new switch taking the first free id
		int count = db.getAllCountInGroup(HomeSecurity.locgroupcode);
		if(count<HomeSecurity.loc_wire_numb_count)
		{
			for(int i=0;i<HomeSecurity.loc_wire_numb_count - count;i++)
			{
				int id =0;
				// Scans upward from 0 for the lowest id with no record, rescanning from 0 for each
				// new switch; with ids 0, 1 and 3 present, two passes insert 2 and then 4.
				while(db.getValue(HomeSecurity.locgroupcode,id) !=null)
				{
					id++;
				}
				ZsSwitch mySwich = new ZsSwitch();
				mySwich.groupnumb = HomeSecurity.locgroupcode;
				mySwich.id = id;
				mySwich.type = 0;
				mySwich.isfound = 1;
				db.insert(mySwich);	
			}
		}
		// The scene must already exist, since its wiredeviceid is read without a null check.
		MyScene scene = scene_db.getValue(HomeSecurity.locgroupcode, sceneid);		
		String wireList = scene.wiredeviceid;
		wirelist = HomeSecurity.GetListFromString(wireList);

		listview = (ListView) findViewById(R.id.scene_list_listview);
		mData = getData();	
		adapter = new MyAdapter(SceneWireDeviceList.this);		
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Row values are stored as Strings, so id and status are parsed back to int here.
				String idstrString = (String) mData.get(position).get("id");
				int id = Integer.parseInt(idstrString);
				String statusString = (String) mData.get(position).get("status");
				// A row with status 1 is already selected, so a tap removes it; otherwise it is
				// added only if absent, which keeps wirelist free of duplicates.
				if(Integer.parseInt(statusString) == 1)
				{
					int pos = IsDataInList(id,wirelist);
					if(pos !=-1)
					{
						wirelist.remove(pos);
					}
				}
	  	    	else
	  	    	{
	  	    		if(IsDataInList(id,wirelist) == -1)
					{
	  	    			wirelist.add(id);	  	    			
					}
	  	    	}
				// Rebuilds rows from the database so each check mark reflects the edited wirelist.
				updataListview();
			}			
		});
		Button btnok = (Button) findViewById(R.id.scene_list_ok);
		Button btncancel = (Button) findViewById(R.id.scene_list_cancel);
		btnok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				String listonstr = "";
				// Re-reads the stored scene so only wiredeviceid changes and every other field
				// keeps its stored value.
				MyScene myScene = scene_db.getValue(HomeSecurity.locgroupcode, sceneid);
				// Joins ids with commas and no trailing separator, e.g. [2, 5, 7] becomes "2,5,7";
				// an empty selection stores "".
				if(wirelist.size()>0)
				{
					for(int i=0;i<wirelist.size()-1;i++)
					{
						listonstr = listonstr +wirelist.get(i) +",";	
					}
					listonstr = listonstr +wirelist.get(wirelist.size()-1);			      
				}	 	    	   	    	
				myScene.wiredeviceid= listonstr;
				scene_db.update(HomeSecurity.locgroupcode, sceneid, myScene);
				myBuletooth.SendScene(myScene,1);
				SceneDeviceListTab.tabHost.setCurrentTab(0);   
			}			
		});
		btncancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Discards unsaved taps by parsing the stored id string again.
				wirelist = HomeSecurity.GetListFromString(scene_db.getValue(HomeSecurity.locgroupcode, sceneid).wiredeviceid);
				updataListview();		     	    	 
				SceneDeviceListTab.tabHost.setCurrentTab(0);   
			}			
		});		   	    
	} 
  /**
   * Linear search returning the index of the first element equal to data, or -1; the == unboxes
   * each Integer, so values are compared, not references.
   */
  public int IsDataInList(int data,List<Integer> list)
  {
	  int i = 0;
	  for(i=0;i<list.size();i++)
	  {
		  if(data == list.get(i))
		  {
			  return i;
		  }
	  }
	  return -1;
  }
  /**
   * Builds one row per wired device in the local group, copying id and title and deriving status
   * from wirelist.
   */
  private List<? extends Map<String, ?>> getData() {
      List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();          
	  List<Map<String, Object>> listin = db.getAllInGroup(HomeSecurity.locgroupcode);
	  for(int i=0;i<listin.size();i++)
	  {
		  Map<String, Object> map = new HashMap<String, Object>();
    	  map.put("id",listin.get(i).get("id"));
    	  map.put("title", listin.get(i).get("title"));    	  
    	  // The stored id must be a numeric String, or parseInt throws.
    	  int id = Integer.parseInt((String)listin.get(i).get("id"));
    	  if(IsDataInList(id,wirelist) != -1)
  		  {
  	        map.put("status", "1");
			}
	    else
	    {
	    	map.put("status", "0");
	     }
          list.add(map);
		  }
      return list;
  }
    /**
     * Replaces mData with freshly built rows, waits 100 ms on the calling thread, then posts
     * message 1 so the handler redraws the list.
     */
    private void updataListview()
    {
		mData.clear();
		mData = getData();
		 SystemClock.sleep(100);
	        Message message = new Message();
	        message.what = 1;
	        mHandler.sendMessage(message);
    }
/**
 * Caches a row's views in its convertView tag so recycled rows skip findViewById.
 */
public final class ViewHolder{
        public TextView name;	        
        public TextView id;
        public ImageView img;
    }
/**
 * Reads the outer mData on every call, so the count and rows follow each replacement of that list.
 */
public class MyAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	public MyAdapter(Context context){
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
		   // Inflates only when no recycled view is offered; otherwise it reuses the holder stored
		   // in the tag.
		   if (convertView == null) {	   
		        holder=new ViewHolder();      
		        convertView = mInflater.inflate(R.layout.scene_device_item, null);
		        holder.name = (TextView)convertView.findViewById(R.id.scene_item_top);			       
		        holder.id = (TextView)convertView.findViewById(R.id.scene_item_bottom);
		        holder.img = (ImageView)convertView.findViewById(R.id.scene_item_check);		      
		        convertView.setTag(holder);      		      
		    }else {		    	
		        holder = (ViewHolder)convertView.getTag();		      
		    }		    
		    holder.name.setText((String)mData.get(position).get("title"));
		    holder.id.setText((String)mData.get(position).get("id"));
			String statusString = (String) mData.get(position).get("status");
			if(Integer.parseInt(statusString) == 1)
			{	 	    	  
				holder.img.setBackgroundResource(R.drawable.btn_check_on ); 
			}
  	    	else
  	    	{
				holder.img.setBackgroundResource(R.drawable.btn_check_off ); 
  	    	}
		return convertView;
	}	
}
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Back returns to the first tab instead of closing, and returning true consumes the key.
	if (keyCode == KeyEvent.KEYCODE_BACK)
	{	
		SceneDeviceListTab.tabHost.setCurrentTab(0); 
		return true;
	}   
	return super.onKeyDown(keyCode, event);
}	
	}
