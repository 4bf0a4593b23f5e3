/*
 * Feeds a list with two row types: position 0 is a status row, and every later position is a
 * device row. The status row shows the first Hardware's responseType text and hides its progress
 * bar once progressState is "1". A device row shows an icon, a display name picked from the
 * Hardware type string, and the Hardware name. Seed devices load an image URL through Universal
 * Image Loader, while other known types use bundled drawables. The owner fills the public list
 * directly and must notify the adapter afterwards for rows to rebind.
 */
package com.solrania.platform.adapter;

import android.os.Handler;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.activity.MainActivity;
import com.solrania.platform.activity.SetHardwareAdd;
import com.solrania.platform.entity.Hardware;
import com.solrania.platform.util.CheckDeviceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AddHardwareListAdapter extends BaseAdapter {
	/**
	 * Index 0 must hold the status entry, because getView treats position 0 as the header and
	 * reads responseType and progressState from that item.
	 */
	public ArrayList<Hardware> list = new ArrayList<Hardware>();
	private LayoutInflater inflater;
	/**
	 * Both holders are fields reassigned on every getView call, so each one refers only to the row
	 * currently being bound.
	 */
	ViewHolderFirst holderFirst = null;
	ViewHolder holder = null;
	private SetHardwareAdd act;

	public AddHardwareListAdapter(SetHardwareAdd act) {
		this.act = act;
		inflater = LayoutInflater.from(act);
	}

	/**
	 * The older form, for the older add-device page (fragment/MenuAddHardware) on activity.Main.
	 */
	public AddHardwareListAdapter(Context context) {
		// Only the inflater is set up here, and act stays null.
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private class ViewHolderFirst {
		ProgressBar list_item_add_hardware_first_progressbar;
		TextView list_item_add_hardware_first_textView;
	}

	private class ViewHolder {
		ImageView list_item_add_hardware_text_icon;
		TextView list_item_add_hardware_text_name;
		TextView list_item_add_hardware_text_sn;
		TextView list_item_add_hardware_text_line;
	}

	/**
	 * View-type ids must lie in 0..getViewTypeCount()-1, so only 0 and 1 are used, matching the
	 * count of 2.
	 */
	public final int ITEM_FIRST = 0;
	public final int ITEM_OTHER = 1;

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Only position 0 is the header; every other position, including 1, uses the device
		// layout.
		if (position == 0) {
			return ITEM_FIRST;
		}
		return ITEM_OTHER;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// The ListView recycles views only within the same view type, so a reused convertView
		// always carries the holder class matching its type.
		if (convertView == null) {
			switch (type) {
			case ITEM_FIRST:
				holderFirst = new ViewHolderFirst();
				convertView = inflater.inflate(R.layout.list_item_add_hardware_first, null);
				holderFirst.list_item_add_hardware_first_progressbar = (ProgressBar) convertView.findViewById(R.id.list_item_add_hardware_first_progressbar);
				holderFirst.list_item_add_hardware_first_textView = (TextView) convertView.findViewById(R.id.list_item_add_hardware_first_textView);
				convertView.setTag(holderFirst);
				break;
			case ITEM_OTHER:
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.list_item_add_hardware, null);
				holder.list_item_add_hardware_text_icon = (ImageView) convertView.findViewById(R.id.list_item_add_hardware_text_icon);
				holder.list_item_add_hardware_text_name = (TextView) convertView.findViewById(R.id.list_item_add_hardware_text_name);
				holder.list_item_add_hardware_text_sn = (TextView) convertView.findViewById(R.id.list_item_add_hardware_text_sn);
				holder.list_item_add_hardware_text_line = (TextView) convertView.findViewById(R.id.list_item_add_hardware_text_line);
				convertView.setTag(holder);
				break;
			}
		} else {
			switch (type) {
			case ITEM_FIRST:
				holderFirst = (ViewHolderFirst) convertView.getTag();
				break;
			case ITEM_OTHER:
				holder = (ViewHolder) convertView.getTag();
				break;
			}
		}

		Hardware data = list.get(position);
		switch (type) {
		case ITEM_FIRST:
			String state = data.responseType;
			holderFirst.list_item_add_hardware_first_textView.setText(state + "");
			// Only "1" touches the bar, hiding it; any other value leaves the visibility that the
			// inflated or reused view already had.
			if (data.progressState.equals("1")) {
				holderFirst.list_item_add_hardware_first_progressbar.setVisibility(View.GONE);
			}
			break;
		case ITEM_OTHER:
			String type_name = list.get(position).type;
			// Unrecognized types keep the launcher icon and an empty display name.
			int id = R.drawable.ic_launcher;
			String url = "";
			String name = "";
			// Matching ignores case, so "cuptime" gets the Cuptime icon and the name "Cuptime".
			if (type_name.equalsIgnoreCase("Cuptime")) {
				id = R.drawable.icon_cuptime;
				name = "Cuptime";
			} else if (type_name.equalsIgnoreCase("Cuptime2")) {
				id = R.drawable.icon_cuptime2;
				name = "Cuptime2";
			} else if (type_name.equalsIgnoreCase("lemon2")) {
				id = R.drawable.icon_lemon2;
				name = "lemon2";
			} else if (type_name.equalsIgnoreCase("here")) {
				id = R.drawable.icon_here;
				name = "here";
			} else if (type_name.equalsIgnoreCase("Seed")) {
				name = "Seed";
				// When the style table is loaded, the icon URL is looked up from the serial;
				// otherwise the fixed fallback URL is used.
				if (MainActivity.seedStyle != null) {
					String sn = CheckDeviceUtils.checkSn(data);
					url = getSeedImage(sn);
				} else {
					url = "http://solrania-oss.oss-cn-hangzhou.aliyuncs.com/image%2F3x%2Fms_white.png";
				}
			} else if (type_name.equalsIgnoreCase("Tita")) {
				name = "Tita";
				id = R.drawable.tita_icon;
			}
			// Seed is the only type loaded from a URL asynchronously; the others set a drawable
			// resource at once.
			if (type_name.equalsIgnoreCase("Seed")) {
				ImageLoader.getInstance().displayImage(url, holder.list_item_add_hardware_text_icon, initImageLoader());
			} else {
				holder.list_item_add_hardware_text_icon.setImageResource(id);
			}
			holder.list_item_add_hardware_text_name.setText(name);
			holder.list_item_add_hardware_text_sn.setText(data.name);
			// Position 1 is the first device row directly under the header, so its separator is
			// hidden. Setting visibility in both branches keeps recycled views correct.
			if (position == 1) {
				holder.list_item_add_hardware_text_line.setVisibility(View.GONE);
			} else {
				holder.list_item_add_hardware_text_line.setVisibility(View.VISIBLE);
			}
			break;
		}
		return convertView;
	}

	/**
	 * Uses the two characters at indexes 2 and 3 of the serial as the style key; for example,
	 * "MS0A12" gives "0A". A serial shorter than 4 characters makes substring throw. A missing key
	 * falls back to the fixed URL.
	 */
	private String getSeedImage(String sn) {
		String url = "";
		String key = sn.substring(2, 4);
		if (MainActivity.seedStyle.containsKey(key)) {
			url = MainActivity.seedStyle.get(key).image;
		} else {
			url = "http://solrania-oss.oss-cn-hangzhou.aliyuncs.com/image%2F3x%2Fms_white.png";
		}
		return url;
	}

	/**
	 * Built on each call. A white color shows while loading, for an empty URI and on failure. The
	 * image is cached in memory and on disc. resetViewBeforeLoading keeps a recycled row from
	 * briefly showing the previous icon. The Handler is created on the calling thread, which is
	 * the UI thread when called from getView.
	 */
	private DisplayImageOptions initImageLoader() {
		DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.color.white).showImageForEmptyUri(R.color.white).showImageOnFail(R.color.white)
				.cacheInMemory(true).cacheOnDisc(true).resetViewBeforeLoading(true)

				.handler(new Handler()).build();
		return options;
	}


}
