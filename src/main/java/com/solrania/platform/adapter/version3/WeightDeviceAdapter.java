/*
 * Lists the user's bound devices, choosing one of three row layouts from each Hardware entry's
 * type and wiring the row buttons. Rows for here, Cuptime2 and Seed offer setting, instructions
 * and unbind. Tita rows offer instructions and unbind, and every other type offers only unbind.
 * Setting and unbind clicks go to the DeviceBtClickListener given at construction, while
 * instruction clicks open SharedWeb directly from the DeviceListActivity. Tita labels come from
 * the map passed to setTitaNames, which must be called before any Tita row is drawn.
 */
package com.solrania.platform.adapter.version3;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.activity.MainActivity;
import com.solrania.platform.activity.SharedWeb;
import com.solrania.platform.activity.version3.DeviceListActivity;
import com.solrania.platform.activity.version3.listener.DeviceBtClickListener;
import com.solrania.platform.entity.Hardware;
import com.solrania.platform.util.CheckDeviceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class WeightDeviceAdapter extends BaseAdapter {

	List<Hardware> list;
	LayoutInflater inflater;
	DeviceListActivity mContext;
	String uid;
	DeviceBtClickListener listener;
	
	public WeightDeviceAdapter(String uid, DeviceListActivity mContext, List<Hardware> list,DeviceBtClickListener listener) {
		super();
		this.mContext = mContext;
		this.uid = uid;
		this.list = list;
		inflater = LayoutInflater.from(mContext);
		this.listener = listener;
	}

	
	/**
	 * Maps a Tita device's hardware.name to the label shown on its row. A name with no entry falls
	 * back to the device type.
	 */
	HashMap<String, String> titaNames;
	
	public void setTitaNames(HashMap<String, String> names) {
		this.titaNames = names;
	}
	

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		final Hardware hardware = list.get(position);
		int type = 1;
		if (hardware.type.equalsIgnoreCase("here")
				|| hardware.type.equalsIgnoreCase("Cuptime2")|| hardware.type.equalsIgnoreCase("Seed")) {
			type = 0;
		} else if(hardware.type.equalsIgnoreCase("Tita")){
			type = 2;
		}else{
			type = 1;
		}
		return type;
	}

	
	/**
	 * Must equal the number of types that getItemViewType returns. The list then only hands back a
	 * recycled row of the same type, so the getTag casts in getView match the holder stored there.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	
	
	/**
	 * On first use it inflates and tags the layout for the row's type; otherwise it reads the
	 * holder back. It then fills only that type's holder, and the other two stay null.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		ViewHolder2 viewHolder2 = null;
		ViewHolder3 viewHolder3 = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case 0:
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.version3_list_item_here,null);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
				viewHolder.name = (TextView) convertView.findViewById(R.id.device_name);
				viewHolder.sn = (TextView) convertView.findViewById(R.id.device_sn);
				viewHolder.setting = (Button) convertView.findViewById(R.id.device_list_setting);
				viewHolder.use = (Button) convertView.findViewById(R.id.device_list_use);
				viewHolder.unbind = (Button) convertView.findViewById(R.id.device_list_unbind);
				convertView.setTag(viewHolder);
				break;
			case 1:
				viewHolder2 = new ViewHolder2();
				convertView = inflater.inflate(R.layout.version3_list_item_lemon, null);
				viewHolder2.icon = (ImageView) convertView.findViewById(R.id.device_icon);
				viewHolder2.name = (TextView) convertView.findViewById(R.id.device_name);
				viewHolder2.sn = (TextView) convertView.findViewById(R.id.device_sn);
				viewHolder2.unbind = (Button) convertView.findViewById(R.id.device_list_unbind);
				convertView.setTag(viewHolder2);
				break;
			case 2:
				viewHolder3 = new ViewHolder3();
				convertView = inflater.inflate(R.layout.version3_list_item_tita, null);
				viewHolder3.icon = (ImageView) convertView.findViewById(R.id.device_icon);
				viewHolder3.name = (TextView) convertView.findViewById(R.id.device_name);
				viewHolder3.sn = (TextView) convertView.findViewById(R.id.device_sn);
				viewHolder3.use = (Button) convertView.findViewById(R.id.device_list_use);
				viewHolder3.unbind = (Button) convertView.findViewById(R.id.device_list_unbind);
				convertView.setTag(viewHolder3);
				break;
			}
		} else {
			switch (type) {
			case 0:
				viewHolder = (ViewHolder) convertView.getTag();
				break;
			case 1:
				viewHolder2 = (ViewHolder2) convertView.getTag();
				break;
			case 2:
				viewHolder3 = (ViewHolder3) convertView.getTag();
				break;
			}
		}
		
		
		final Hardware hardware = list.get(position);
		String name = hardware.type;
		String sn = CheckDeviceUtils.checkSn(hardware);
		switch (type) {
		case 0:
			viewHolder.name.setText(name);
			if (name.equalsIgnoreCase("here")) {
				ImageLoader.getInstance().displayImage("drawable://" + R.drawable.icon_here, viewHolder.icon, initImageLoader());
			} else if (name.equalsIgnoreCase("Cuptime2")) {
				ImageLoader.getInstance().displayImage("drawable://" + R.drawable.icon_cuptime2, viewHolder.icon, initImageLoader());
			} else if (name.equalsIgnoreCase("Seed")) {
				// Seed rows start with a default image URL and switch to a style-specific one only
				// once MainActivity.seedStyle has been loaded.
				String imageUrl = "http://assets.vendor.example/image%2F3x%2Fms_white.png";
				if(MainActivity.seedStyle!=null){
					imageUrl = getSeedImage(sn);
				}
				ImageLoader.getInstance().displayImage(imageUrl, viewHolder.icon, initImageLoader());
			}
			
			// The instructions page gets a fixed help URL for here and the value cuptime for the
			// other types in this group, plus the hardware type for SharedWeb to use.
			viewHolder.use.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, SharedWeb.class);
					intent.putExtra("title",mContext.getString(R.string.instructions));
					if(hardware.type.equalsIgnoreCase("here")){
						intent.putExtra("url","http://m.vendor.example/help/here/");
					}else{
						intent.putExtra("url","cuptime");
					}
					intent.putExtra("hardType", hardware.type);
					mContext.startActivity(intent);
				}
			});
			
			viewHolder.setting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicks are ignored when no listener was supplied.
					if(listener != null){
						listener.clickSetting(hardware);
					}
				}
			});
			
			viewHolder.unbind.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null){
						listener.clickUnbind(hardware);
					}
				}
			});
			
			viewHolder.sn.setText(sn);
			break;
		case 1:
			if (name.equalsIgnoreCase("lemon2")) {
				viewHolder2.icon.setImageResource(R.drawable.icon_lemon2);
			} else if (name.equalsIgnoreCase("Cuptime")) {
				viewHolder2.icon.setImageResource(R.drawable.icon_cuptime);
			}
			viewHolder2.unbind.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null){
						listener.clickUnbind(hardware);
					}
				}
			});
			viewHolder2.name.setText(name);
			viewHolder2.sn.setText(sn);
			break;
		case 2:
			String cupTimeName = name;
			viewHolder3.sn.setText(sn);
			viewHolder3.icon.setImageResource(R.drawable.tita_icon);
			// Looks up the label by hardware.name, so titaNames must already be set when a Tita
			// row binds.
			if(titaNames.containsKey(hardware.name)){
				cupTimeName = titaNames.get(hardware.name);
			}
			viewHolder3.name.setText(cupTimeName);
			viewHolder3.use.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, SharedWeb.class);
					intent.putExtra("title",mContext.getString(R.string.instructions));
					intent.putExtra("url","cuptime");
					intent.putExtra("hardType", hardware.type);
					mContext.startActivity(intent);
				}
			});
			viewHolder3.unbind.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null){
						listener.clickUnbind(hardware);
					}
				}
			});
			break;
		}
		return convertView;
	}

	
	/**
	 * Uses characters 2 and 3 of the serial as the seedStyle key, so sn needs at least four
	 * characters; for a serial starting with AB12 the key is 12. Without a match, the default
	 * image URL is returned.
	 */
	private String getSeedImage(String sn){
		String artNo = sn.substring(2, 4);
		String imageUrl = "http://assets.vendor.example/image%2F3x%2Fms_white.png";
		if(MainActivity.seedStyle.containsKey(artNo)){
			imageUrl = MainActivity.seedStyle.get(artNo).image;
		}
		return imageUrl;
	}
	
	/**
	 * Builds new options on each call: a white placeholder while loading, for an empty URI and on
	 * failure, with memory and disk caching on.
	 */
	private DisplayImageOptions initImageLoader(){
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.color.white)
				.showImageForEmptyUri(R.color.white)
				.showImageOnFail(R.color.white)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		return options;
	}
	
	
	/**
	 * Holder for type 0 rows, the only layout with a setting button.
	 */
	private class ViewHolder {
		ImageView icon;
		TextView name;
		TextView sn;
		Button setting,unbind,use;
	}

	/**
	 * Holder for type 1 rows, which have only an unbind button.
	 */
	private class ViewHolder2 {
		ImageView icon;
		TextView name;
		TextView sn;
		Button unbind;
	}

	
	/**
	 * Holder for Tita rows, with instructions and unbind buttons.
	 */
	private class ViewHolder3 {
		ImageView icon;
		TextView name;
		TextView sn;
		Button unbind,use;
	}
	

}
