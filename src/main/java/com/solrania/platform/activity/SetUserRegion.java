/*
 * Runs a two-level region picker that lists provinces and, after one is tapped, replaces the list
 * with that province's cities. The item click listener, the adapter and returnDispose all share
 * addressList and the isCityChoose flag, and each swap of the list is followed by
 * notifyDataSetChanged. When a choice is complete, the screen finishes with RESULT_OK and extras
 * "province", "city" when there is one, and "code" taken from location.getCode.
 */
package com.solrania.platform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.util.SetGetAddressUtil;

import java.util.List;

public class SetUserRegion extends BaseActivity implements View.OnClickListener{
	RelativeLayout set_user_region_layout_back;
	/**
	 * Holds the entries for whichever level is on screen. The adapter reads it on every call, so
	 * replacing it and notifying the adapter switches the page.
	 */
	List<String> addressList=null;
	SetGetAddressUtil location;
	ProvinceAdapter adapter;
	/**
	 * False while provinces are listed, true while the cities of province are listed.
	 */
	boolean isCityChoose=false;
	String province=null;
	String city=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_user_region);
		location=new SetGetAddressUtil(SetUserRegion.this);
		addressList=location.getProvinceList();
		set_user_region_layout_back=(RelativeLayout) findViewById(R.id.set_user_region_layout_back);
		set_user_region_layout_back.setOnClickListener(this);
		ListView listView=(ListView) findViewById(R.id.listview);
		adapter=new ProvinceAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!isCityChoose) {
					// The province name is captured before addressList is replaced, because
					// position indexes the province list.
					province=addressList.get(position);
					addressList=location.getCityList(addressList.get(position));
					// A single-entry city list skips the second level and returns at once. If that
					// entry equals the province name, for example province "X" with list ["X"], no
					// "city" extra is added and the code is looked up by the province.
					if(addressList.size()==1){
						Intent intent=new Intent();
						intent.putExtra("province", province);
						if (!addressList.get(0).equals(province)) {
							intent.putExtra("city", addressList.get(0));
							intent.putExtra("code",location.getCode(addressList.get(0)));
						}else {
							intent.putExtra("code",location.getCode(province));
						}
						SetUserRegion.this.setResult(RESULT_OK, intent);
						SetUserRegion.this.finish();
					}else {
						// The adapter redraws on a later layout pass, by which time isCityChoose
						// is already true, so the rows are drawn without arrows.
						adapter.notifyDataSetChanged();
						isCityChoose=true;
					}
				}else {
					// Second level: the result always carries province, city and the city's code.
					city=addressList.get(position);
					Intent intent=new Intent();
					intent.putExtra("province", province);
					intent.putExtra("city", city);
					intent.putExtra("code",location.getCode(city));
					SetUserRegion.this.setResult(RESULT_OK, intent);
					SetUserRegion.this.finish();
				}
			}
		});
	}


	/**
	 * Renders addressList for both levels. The only difference between levels is whether the arrow
	 * image is shown.
	 */
	class ProvinceAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return addressList.size();
		}

		@Override
		public Object getItem(int position) {
			return addressList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if(convertView==null){
				view = getLayoutInflater().inflate(
						R.layout.list_item_address, null);
				convertView=view;
				// The recycled view is tagged with itself, so getTag returns the same row view on
				// reuse.
				convertView.setTag(view);
			}else {
				view=(View) convertView.getTag();
			}
			
			TextView text=(TextView) view.findViewById(R.id.item_address_city);
			ImageView item_address_img=(ImageView) view.findViewById(R.id.item_address_img);
			// The arrow marks rows that open a further list. It is hidden on the city level and
			// for provinces whose city list has one entry, which means getCityList runs once for
			// each row drawn.
			if (isCityChoose) {
				item_address_img.setVisibility(View.GONE);
			}else {
				item_address_img.setVisibility(View.VISIBLE);
				List<String> list=location.getCityList(addressList.get(position));
				if(list.size()==1){
					item_address_img.setVisibility(View.GONE);
				}
			}
			text.setText(addressList.get(position));
			return convertView;
		}

	}


	/**
	 * Back from the city level restores the province list and stays open. Back from the province
	 * level finishes without setting a result.
	 */
	public void returnDispose(){
		if (isCityChoose) {
			addressList = location.getProvinceList();
			adapter.notifyDataSetChanged();
			isCityChoose=false;
		}else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// A repeat count of 0 makes a held key act once. Returning true consumes the event, so the
		// default back handling cannot close the screen from the city level.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			returnDispose();
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_user_region_layout_back:
			returnDispose();
			break;
		default:
			break;
		}
		
	}
}
