/*
 * Lets the user pick which wireless devices of the current group belong to one scene, shown as a
 * checkable list. onCreate loads the scene's wireless and wired id lists, and getData marks each
 * group device as checked when its id is in the wireless list. Clicks toggle that list, then
 * updataListview rebuilds the rows and the handler refreshes the view. OK writes the wireless list
 * back as a comma-joined string, sends the scene over Bluetooth and saves it.
 */
package com.wt.HomeSecurity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wt.Buletooth.ProcessBluetoothData;
import com.wt.database.SceneDBHelper;
import com.wt.database.dbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneDeviceList extends Activity {

	Intent mIntent;
	private ListView listview;
	private List<Map<String, Object>> mData;
	private MyAdapter adapter;
	private dbHelper db;
	/**
	 * Ids of wireless devices in the scene; the only list this screen edits and saves, while
	 * wirelist only counts toward the limit.
	 */
	List<Integer> wirelesslist;
	List<Integer> wirelist;
	int sceneid = 0;
	/**
	 * Wireless plus wired count, kept in step with each add or remove so the limit check needs no
	 * recount.
	 */
	int devcount=0;
	ProcessBluetoothData myBuletooth;

	private SceneDBHelper scene_db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.scene_device_list);

		myBuletooth = new ProcessBluetoothData(mHandler, SceneDeviceList.this);

		db = new dbHelper(SceneDeviceList.this, mHandler);
		scene_db = new SceneDBHelper(SceneDeviceList.this);
		mIntent = getIntent();
		Bundle bundle = mIntent.getExtras();
		bundle.getString("roomname");
		// The scene id travels under the "roomnumb" key; the "roomname" value read above is not
		// kept.
		sceneid = bundle.getInt("roomnumb");
		MyScene myscene = scene_db.getValue(HomeSecurity.locgroupcode, sceneid);
		String devicelist = myscene.deviceid;
		String devicelist1 = myscene.wiredeviceid;
		wirelesslist = HomeSecurity.GetListFromString(devicelist);
		wirelist = HomeSecurity.GetListFromString(devicelist1);
		// Example: wireless "2,5" and wired "9" give a devcount of 3.
		devcount=wirelesslist.size()+wirelist.size();

		listview = (ListView) findViewById(R.id.scene_list_listview);
		mData = getData();

		adapter = new MyAdapter(this);
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				String idstr = (String) mData.get(pos).get("id");
				int lv = Integer.parseInt(idstr);
				String status = (String) mData.get(pos).get("status");
				int st = Integer.parseInt(status);
				if (st == 1) {
					// remove(int) here removes by position, which is why the index is looked up
					// first instead of passing lv.
					int index = IsDataInList(lv, wirelesslist);
					if (index != -1) {

						wirelesslist.remove(index);
						devcount--;
					}
				} else {
					// Adding happens only when the id is absent, so duplicates never enter the
					// list.
					int index = IsDataInList(lv, wirelesslist);
					if (index == -1) {
						// wireless and wired devices together are limited to 10 per scene
						if(devcount<ProcessBluetoothData.MOST_COUNT_DEV_INROOM){
							wirelesslist.add(lv);
							devcount++;	
						}
						else {
							Toast.makeText(SceneDeviceList.this, "一个防区最多10个设备", Toast.LENGTH_SHORT).show();
						}
					}
				}
				updataListview();
			}
		});

		Button btnok = (Button) findViewById(R.id.scene_list_ok);
		Button btncancel = (Button) findViewById(R.id.scene_list_cancel);

		btnok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				String listonstr = "";
				// Read again from the database so only deviceid is replaced and the wired list and
				// other fields keep their stored values.
				MyScene _myscene = scene_db.getValue(HomeSecurity.locgroupcode, sceneid);

				// Joins ids with commas and no trailing comma, e.g. [3, 7, 12] gives "3,7,12"; an
				// empty list leaves "".
				if (wirelesslist.size() > 0) {
					for (int k = 0; k < (wirelesslist.size() - 1); k++) {
						listonstr = listonstr + wirelesslist.get(k) + ",";
					}

					listonstr = listonstr
							+ wirelesslist.get(wirelesslist.size() - 1);
				}
				
				_myscene.deviceid=listonstr;
				
				myBuletooth.SendScene(_myscene, 1);
				scene_db.update(HomeSecurity.locgroupcode, sceneid, _myscene);
				
				SceneDeviceList.this.finish();

			}
		});

		btncancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Closing without saving discards the edits, which exist only in wirelesslist.
				SceneDeviceList.this.finish();
			}
		});

	}

	/**
	 * Linear search returning the first position of data or -1; each Integer is unboxed, so values
	 * are compared, not references.
	 */
	public int IsDataInList(int data, List<Integer> data_list) {
		for (int i = 0; i < data_list.size(); i++) {
			if (data == data_list.get(i)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> listall = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> listin = new ArrayList<Map<String, Object>>();

		listin = db.getAllInGroup(HomeSecurity.locgroupcode);

		for (int i = 0; i < listin.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", listin.get(i).get("id"));
			map.put("title", listin.get(i).get("title"));
			// Row ids are stored as strings and must parse as integers, or parseInt throws.
			int st = Integer.parseInt((String) listin.get(i).get("id"));
			if (IsDataInList(st, wirelesslist) != -1) {
				// "1" marks a checked row; the click handler and getView read this flag back.
				map.put("status", "1");
			} else {
				map.put("status", "0");
			}
			listall.add(map);
		}

		return listall;
	}

	private void updataListview() {
		// The adapter reads the mData field on every call, so it picks up the freshly built list.
		mData.clear();
		mData = getData();
		// Blocks the calling thread for 100 ms before posting the refresh.
		SystemClock.sleep(100);

		Message subMsg1 = new Message();
		subMsg1.what = 1;
		mHandler.sendMessage(subMsg1);

	}

	public final class ViewHolder {
		public TextView name;
		public TextView id;
		public ImageView img;
	}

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

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows reuse the ViewHolder stored in their tag instead of searching the
			// views again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.scene_device_item,
						null);
				holder.name = (TextView) convertView
						.findViewById(R.id.scene_item_top);

				holder.id = (TextView) convertView
						.findViewById(R.id.scene_item_bottom);

				holder.img = (ImageView) convertView
						.findViewById(R.id.scene_item_check);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 填充控件
			holder.name.setText((String) (mData.get(position).get("title")));
			holder.id.setText((String) (mData.get(position).get("id")));

			String status = (String) (mData.get(position).get("status"));
			int st = Integer.parseInt(status);
			if (st == 1) {
				holder.img.setBackgroundResource(R.drawable.btn_check_on);
			} else {
				holder.img.setBackgroundResource(R.drawable.btn_check_off);
			}
			return convertView;
		}

	}

	/**
	 * Initialized as a field so it exists before onCreate hands it to ProcessBluetoothData and
	 * dbHelper.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 主线程通知更新listview
				adapter.notifyDataSetChanged();
				listview.invalidateViews();
				break;
			// UPDATA_DEV_LIST rebuilds the rows from the database before refreshing the view.
			case HomeSecurity.UPDATA_DEV_LIST:
				updataListview();
				break;
			default:
				break;

			}

		}

	};
}
