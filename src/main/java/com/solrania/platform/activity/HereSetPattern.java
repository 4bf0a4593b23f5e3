/*
 * Lets the user either pick one of eleven bundled pattern images from a swipeable pager or draw a
 * pattern on a PatternView grid, then sends that choice to the device as a packet. onCreate builds
 * the pager pages before initView wires the widgets, so the adapter receives a filled list. The
 * isDefault flag is set by the two tab buttons. When the user sends, that flag decides whether
 * picChoose sends the pager index or parsingPicArray packs the drawn grid into 72 bytes for
 * picDonwload. A progress dialog shown on send is closed by the next onReceive call.
 */
package com.solrania.platform.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.bluetooth.BluetoothCmd;
import com.solrania.platform.bluetooth.BluetoothCmdRed;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.common.Packet;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.util.UiCommon;
import com.solrania.platform.view.PatternView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HereSetPattern extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	RelativeLayout here_set_pattern_layout_back;
	Button here_set_pattern_bt_big;
	Button here_set_pattern_bt_small;
	Button here_set_pattern_bt_the;
	Button here_set_pattern_bt_draw;
	TextView here_set_pattern_line_the;
	TextView here_set_pattern_line_draw;
	LinearLayout here_set_pattern_linearLayout_the;
	LinearLayout here_set_pattern_linearLayout_draw;
	ViewPager imageViewPager;

	Button pic_choose;
	Button pic_handle;
	TextView clear;

	PatternView pv = null;
	/**
	 * 1 means the image pager is shown and 0 means the drawing panel is shown; changeLayout keeps
	 * this value in step with the visible layout.
	 */
	public int customType = 1;// 选择显示view

	/**
	 * Zoom factor of the drawing view, kept between 1.0 and 3.0 in steps of 0.5 by the zoom
	 * buttons.
	 */
	float scale = 1.0f;
	private MyPagerAdapter adapter;
	// 显示默认图片
	private List<View> list;
	/**
	 * Eleven drawables; the loop bound of 11 in onCreate must match this length, and a page's
	 * position is the index that picChoose sends.
	 */
	private int[] images = { R.drawable.here_delfaut_0, R.drawable.here_delfaut_1, R.drawable.here_delfaut_2,
			R.drawable.here_delfaut_3, R.drawable.here_delfaut_4, R.drawable.here_delfaut_5, R.drawable.here_delfaut_6,
			R.drawable.here_delfaut_7, R.drawable.here_delfaut_8, R.drawable.here_delfaut_9, R.drawable.here_delfaut_10 };

	private ProgressDialog progressDialog;
	/**
	 * True while the drawing panel is shown; on send it selects the drawn grid over the pager
	 * selection.
	 */
	private boolean isDefault = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_here_set_pattern);
		LayoutInflater mInflater = getLayoutInflater();
		list = new ArrayList<View>();
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
										  .bitmapConfig(Bitmap.Config.ARGB_8888)
										  .build();
		for (int i = 0; i < 11; i++) {
			View view = mInflater.inflate(R.layout.view_pager_item, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.default_image);
			ImageLoader.getInstance().displayImage("drawable://" + images[i], imageView, options);
			list.add(view);
		}

		// initView hands list to the adapter, so the loop above must fill it first.
		initView();
		initProgressDialog();

	}

	/**
	 * 初始化进度条
	 */
	private void initProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(true);
		// Cancelable, so the back key can close the spinner even if no reply comes.
		progressDialog.setCancelable(true);
	}

	@SuppressWarnings("deprecation")
	public void initView() {
		imageViewPager = (ViewPager) findViewById(R.id.default_images);

		here_set_pattern_layout_back = (RelativeLayout) findViewById(R.id.here_set_pattern_layout_back);
		here_set_pattern_layout_back.setOnClickListener(this);
		here_set_pattern_bt_big = (Button) findViewById(R.id.here_set_pattern_bt_big);
		here_set_pattern_bt_small = (Button) findViewById(R.id.here_set_pattern_bt_small);
		here_set_pattern_bt_big.setOnClickListener(this);
		here_set_pattern_bt_small.setOnClickListener(this);
		here_set_pattern_bt_the = (Button) findViewById(R.id.here_set_pattern_bt_the);
		here_set_pattern_bt_draw = (Button) findViewById(R.id.here_set_pattern_bt_draw);
		here_set_pattern_bt_the.setOnClickListener(this);
		here_set_pattern_bt_draw.setOnClickListener(this);
		here_set_pattern_line_the = (TextView) findViewById(R.id.here_set_pattern_line_the);
		here_set_pattern_line_draw = (TextView) findViewById(R.id.here_set_pattern_line_draw);
		here_set_pattern_linearLayout_the = (LinearLayout) findViewById(R.id.here_set_pattern_linearLayout_the);
		here_set_pattern_linearLayout_draw = (LinearLayout) findViewById(R.id.here_set_pattern_linearLayout_draw);
		pic_handle = (Button) findViewById(R.id.pic_handle);
		pic_handle.setOnClickListener(this);
		clear = (TextView) findViewById(R.id.clear);
		clear.setOnClickListener(this);

		// 设置view
		float tb = getResources().getDimension(R.dimen.historyscore_tb);
		// The grid view is sized to the screen width minus one and a half times the
		// historyscore_tb dimension.
		pv = new PatternView(this, CtUtils.getScreenWidth(this) - (int) (1.5f * tb));
		here_set_pattern_linearLayout_draw.addView(pv);

		// Starts on the image pager tab, which matches the initial false value of isDefault.
		changeLayout(1);

		adapter = new MyPagerAdapter(list);
		imageViewPager.setAdapter(adapter);
		imageViewPager.setOnPageChangeListener(this);
	}

	/**
	 * Serves the prebuilt page views directly. Each view is its own key, so isViewFromObject
	 * compares identity, and destroyed pages stay in the list for reuse. saveState returns null,
	 * so no pager state is kept.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	/***
	 * 
	 * changeLayout:(选择自定义view或者推荐图片)
	 * 
	 * @param id
	 */

	public void changeLayout(int id) {
		// 8 and 0 are View.GONE and View.VISIBLE. By default the image layout is shown, the draw
		// layout is hidden, and the first color marks the image tab as active.
		int ischange1 = 0, ischange2 = 8;
		int color1 = 0xBB007AFF, color2 = 0xBBC9C7CD;
		// 0 swaps both visibility and colors so that the drawing panel and its tab are active; any
		// other id gives the image layout.
		if (id == 0) {
			ischange1 = 8;
			ischange2 = 0;
			color1 = 0xBBC9C7CD;
			color2 = 0xBB007AFF;
		}
		// 更改显示状态
		customType = id;
		here_set_pattern_linearLayout_the.setVisibility(ischange1);
		here_set_pattern_linearLayout_draw.setVisibility(ischange2);

		here_set_pattern_bt_the.setTextColor(color1);
		here_set_pattern_line_the.setBackgroundColor(color1);
		here_set_pattern_bt_draw.setTextColor(color2);
		here_set_pattern_line_draw.setBackgroundColor(color2);

		return;
	}

	/**
	 * Flattens the grid row by row, with i outer and j inner, so cell [i][j] lands at index
	 * i*length+j; dispConverse then reads it as row k, column j.
	 */
	private void parsingPicArray() {
		List<Byte> picList = new ArrayList<Byte>();
		for (int i = 0; i < PatternView.length; i++) {
			for (int j = 0; j < PatternView.length; j++) {
				// 解析数组取出逻辑值
				byte x1 = (byte) (pv.rectBool[i][j]);
				picList.add(x1);
			}
		}

		byte[] picArray = new byte[PatternView.length * PatternView.length];
		for (int i = 0; i < picList.size(); i++) {
			picArray[i] = (byte) (picList.get(i));
		}
		// 反转
		byte[] pData = dispConverse(picArray);
		picDonwload(pData);
	}

	/**
	 * Packs a 24×24 cell array into 72 bytes, three per row, so it reads 576 entries and relies on
	 * picArray holding at least that many. For each row it shifts a 24-bit value right and sets
	 * bit 23 for each lit cell, so after 24 steps column j sits at bit j. The value is then stored
	 * low byte first. Example: a row with only column 0 lit gives 1, written as 0x01, 0x00, 0x00;
	 * only column 23 lit gives 0x800000, written as 0x00, 0x00, 0x80.
	 */
	private byte[] dispConverse(byte[] picArray) {
		byte[] pData = new byte[72];
		int orderbase;
		int p;
		int m;
		int temp = 0;
		for (int k = 0; k < 24; k++) {
			orderbase = k * 24;
			m = k * 3;
			for (int j = 0; j < 24; j++) {
				p = j + orderbase;
				temp = temp >> 1;
				if (picArray[p] != 0) {
					temp = temp | 0x800000;
				}

			}
			pData[m] = (byte) temp;
			pData[m + 1] = (byte) (temp >> 8);
			pData[m + 2] = (byte) (temp >> 16);
			temp = 0;
		}
		return pData;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.here_set_pattern_layout_back:
			finish();
			break;
		case R.id.clear:// 清除
			pv.cleanAll();
			break;
		case R.id.here_set_pattern_bt_the:
			isDefault = false;
			changeLayout(1);
			break;
		case R.id.here_set_pattern_bt_draw:
			isDefault = true;
			changeLayout(0);
			break;
		case R.id.here_set_pattern_bt_small:
			// Zoom out stops at 1.0. multiple moves one step for each 0.5 change in scale, so
			// going from 1.0 to 2.0 takes two taps and raises multiple by 2.
			if (scale > 1f) {
				scale -= 0.5f;
				pv.setScaleX(scale);
				pv.setScaleY(scale);
				pv.multiple -= 1;
			}

			break;
		case R.id.here_set_pattern_bt_big:
			// Zoom in stops at 3.0, four steps above 1.0.
			if (scale < 3f) {
				scale += 0.5f;
				pv.setScaleX(scale);
				pv.setScaleY(scale);
				pv.multiple += 1;
			}
			break;
		case R.id.pic_handle: // 图案下载
			progressDialog.setMessage(getString(R.string.send_pic));
			// The dialog stays up until onReceive dismisses it.
			progressDialog.show();
			if (isDefault) {
				parsingPicArray();
			} else {
				picChoose();
			}
			break;
		default:
			break;
		}

		return;
	}

	/**
	 * 图案选择方法
	 */
	public void picChoose() {
		// Sends the pager position tracked by onPageScrolled under the key index, passing the same
		// task argument as picDonwload.
		Packet packet = ObtainPacket();
		HashMap<String, Object> map = new HashMap<String, Object>();
		packet.setCommandtype(BluetoothCmd.HERE_PIC_CHOOSE.getValue());
		map.put("index", viewPagerSelected);
		packet.setMap(map);
		SetTaskStatus(9 * 2, packet);
	}

	/**
	 * 图案下载方法
	 */
	public void picDonwload(byte[] pData) {
		Packet packet = ObtainPacket();
		HashMap<String, Object> map = new HashMap<String, Object>();
		packet.setCommandtype(BluetoothCmd.HERE_PIC_DOWNLOAD.getValue());
		map.put("picData", pData);
		packet.setMap(map);
		SetTaskStatus(9 * 2, packet);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/**
	 * Holds the last position reported by onPageScrolled. That is the page at the left edge while
	 * scrolling and the settled page once scrolling ends. It starts at 0, so an untouched pager
	 * sends the first image.
	 */
	private int viewPagerSelected;

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		viewPagerSelected = position;
	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onReceive(int what, Packet packet) {
		super.onReceive(what, packet);
		if (what == BluetoothCmdRed.MSG_HERE_CHOOSE_PIC.getValue()) {
			// Expects the reply map to hold an Integer under state, where 0 means success; both
			// reply types show the same pair of toasts.
			int state = (Integer) packet.getMap().get("state");
			if (state == 0) {
				// 下载图片命令发送成功
				UiCommon.theToast(this, getString(R.string.here_pic_choose_succus));
			} else {
				// 下载图片命令发送失败
				UiCommon.theToast(this, getString(R.string.here_pic_choose_fail));
			}
		} else if (what == BluetoothCmdRed.MSG_HERE_CHOOSE_DOWNLOAD.getValue()) {
			int state = (Integer) packet.getMap().get("state");
			if (state == 0) {
				// 下载图片命令发送成功
				UiCommon.theToast(this, getString(R.string.here_pic_choose_succus));
			} else {
				// 下载图片命令发送失败
				UiCommon.theToast(this, getString(R.string.here_pic_choose_fail));
			}
		}
		// Runs for every message passed here, not just the two handled above, so any reply closes
		// the spinner.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}
}
