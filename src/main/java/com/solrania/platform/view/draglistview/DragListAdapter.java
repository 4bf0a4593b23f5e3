/*
 * Feeds a ListView of HereOrder entries that the user reorders by dragging. The adapter keeps the
 * caller's list itself, not a copy, so exchange, addDragItem and pastList change what the caller
 * sees. copyList snapshots that list into mCopyList, and exchangeCopy and pastList work from the
 * snapshot. getView uses state set from outside through the setters. That state is the hidden drag
 * row, whether the delete image shows, and the last animation direction with its height. getView
 * builds every row from that state: it hides the dragged row and slides the rows it passes over.
 */
package com.solrania.platform.view.draglistview;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.entity.HereOrder;

import java.util.ArrayList;

/**
 * 环境适配器
 * 
 *
 */
public class DragListAdapter extends BaseAdapter {

	private static final String TAG = "DragListAdapter";

	public boolean isHidden = true;// 是否将删除按钮显示隐藏

	private Context context;// 上下文
	private ArrayList<HereOrder> arrayTitles;// 整个集合数据

	/**
	 * Row index drawn invisible while dragging unless ShowItem is true; -1 matches no row.
	 */
	private int invisilePosition = -1;// 需要隐藏的item的position
	private boolean isChanged = true;// 长按item的值是否改变
	private boolean ShowItem = false;// 是否显示拖拽item
	private ArrayList<HereOrder> mCopyList = new ArrayList<HereOrder>();
	private boolean isSameDragDirection = true;// 当前的拖动方向和当前拖到的Item是否在一边,true---一边,反之,不在一边
	/**
	 * Only 0 and 1 start an animation in getView; -1 means no row is moved.
	 */
	private int lastFlag = -1;// 上次动画的类型(0代表向下,1代表向上);
	private int dragPosition = -1;// 拖动的position

	String[] here_custom_array;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param arrayTitles
	 */
	public DragListAdapter(Context context, ArrayList<HereOrder> arrayTitles) {
		this.context = context;
		this.arrayTitles = arrayTitles;
		// The switch in getView reads indexes 0 to 5, so this array needs at least six entries.
		here_custom_array = context.getResources().getStringArray(R.array.here_custom_array);
	}

	/**
	 * 设置是否需要显示拖拽item
	 * 
	 * @param ShowItem
	 *            是否显示
	 */
	public void showDropItem(boolean ShowItem) {
		this.ShowItem = ShowItem;
	}

	/**
	 * 隐藏指定的item
	 * 
	 * @param holdPosition
	 *            指定item的position
	 */
	public void setInvisiblePosition(int holdPosition) {
		invisilePosition = holdPosition;
	}

	/**
	 * 隐藏删除图片
	 * 
	 * @param isHidden
	 *            是否隐藏
	 */
	public void hideImage(boolean isHidden) {
		this.isHidden = isHidden;
	}

	/**
	 * 获取整个集合数据
	 */
	public ArrayList<HereOrder> getList() {
		return arrayTitles;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is ignored, so views are never
		// reused.
		View view = LayoutInflater.from(context).inflate(R.layout.list_item_here_content, null);
		TextView tv_icon = (TextView) view.findViewById(R.id.drag_list_item_icon);
		TextView textView = (TextView) view.findViewById(R.id.drag_list_item_text);
		ImageView imageView = (ImageView) view.findViewById(R.id.drag_list_item_image);
		// Icon and label depend on the item's postion field, not on its place in the list; values
		// outside 0..5 keep the layout's defaults.
		int position2 = arrayTitles.get(position).postion;
		switch (position2) {
		case 0:
			textView.setText(here_custom_array[0]);
			tv_icon.setBackgroundResource(R.drawable.here_set_content_1);
			break;
		case 1:
			textView.setText(here_custom_array[1]);
			tv_icon.setBackgroundResource(R.drawable.here_set_content_2);
			break;
		case 2:
			textView.setText(here_custom_array[2]);
			tv_icon.setBackgroundResource(R.drawable.here_set_content_3);
			break;
		case 3:
			textView.setText(here_custom_array[3]);
			tv_icon.setBackgroundResource(R.drawable.here_set_content_4);
			break;
		case 4:
			textView.setText(here_custom_array[4]);
			tv_icon.setBackgroundResource(R.drawable.here_set_content_5);
			break;
		case 5:
			textView.setText(here_custom_array[5]);
			tv_icon.setBackgroundResource(R.drawable.here_set_content_6);
			break;
		}
		if (isChanged) {
			if (isHidden) {
				imageView.setVisibility(View.GONE);
			} else {
				imageView.setVisibility(View.VISIBLE);
			}
			// When this block runs, the item's name replaces the label chosen in the switch above.
			textView.setText(arrayTitles.get(position).name);

			if (isChanged) {
				Log.i("dragdebug", "position == " + position);
				Log.i("dragdebug", "holdPosition == " + invisilePosition);
				// Hiding the whole row leaves a gap of the right height where the dragged item
				// will land.
				if (position == invisilePosition && !ShowItem) {
					view.findViewById(R.id.drag_list_item_text).setVisibility(View.INVISIBLE);
					view.findViewById(R.id.drag_list_item_image).setVisibility(View.INVISIBLE);
					view.setVisibility(View.INVISIBLE);
				}
				// For an upward move (1), rows below the hidden row slide up by height; for a
				// downward move (0), rows above it slide down by height.
				if (lastFlag != -1) {
					if (lastFlag == 1) {
						if (position > invisilePosition) {
							Animation animation = getFromSelfAnimation(0, -height);
							view.startAnimation(animation);
						}
					} else if (lastFlag == 0) {
						if (position < invisilePosition) {
							Animation animation = getFromSelfAnimation(0, height);
							view.startAnimation(animation);
						}
					}
				}
			}
		}
		return view;

	}

	/**
	 * 交换数据封装类中的值
	 * 
	 * @param startPosition
	 *            要移动的item的position
	 * @param endPosition
	 *            移动以后的位置
	 */
	public void exchange(int startPosition, int endPosition) {
		System.out.println(startPosition + "--" + endPosition);
		Object startObject = getItem(startPosition);// 获得开始的item
		if (startPosition < endPosition) {// 开始的位置小于结束的位置,即向下移动
			// Insert first, then remove. [A,B,C,D] with (1,3) becomes [A,B,C,D,B], then [A,C,D,B].
			// With (3,1) it becomes [A,D,B,C,D], then [A,D,B,C].
			arrayTitles.add(endPosition + 1, (HereOrder) startObject);
			arrayTitles.remove(startPosition);
		} else {
			arrayTitles.add(endPosition, (HereOrder) startObject);
			arrayTitles.remove(startPosition + 1);
		}
		isChanged = true;// 完成以后,改变状态
	}

	/**
	 * 交换数据封装类中的值(复制过的)
	 * 
	 * @param startPosition
	 *            要移动的item的position
	 * @param endPosition
	 *            移动以后的位置
	 */
	public void exchangeCopy(int startPosition, int endPosition) {
		System.out.println(startPosition + "--" + endPosition);
		// copyList must run first: on an empty mCopyList this get throws
		// IndexOutOfBoundsException.
		Object startObject = getCopyItem(startPosition);// 获得开始的item
		System.out.println(startPosition + "========" + endPosition);

		Log.d("ON", "startPostion ==== " + startPosition);
		Log.d("ON", "endPosition ==== " + endPosition);
		if (startPosition < endPosition) {
			mCopyList.add(endPosition + 1, (HereOrder) startObject);
			mCopyList.remove(startPosition);
		} else {
			mCopyList.add(endPosition, (HereOrder) startObject);
			mCopyList.remove(startPosition + 1);
		}
		isChanged = true;
	}

	public HereOrder getCopyItem(int position) {
		return mCopyList.get(position);
	}

	/**
	 * 重写的方法
	 */
	public int getCount() {

		return arrayTitles.size();
	}

	/**
	 * 重写的方法
	 */
	public HereOrder getItem(int position) {
		return arrayTitles.get(position);
	}

	/**
	 * 重写的方法
	 */
	public long getItemId(int position) {
		// The id is the current index, so it changes whenever items move.
		return position;
	}

	/**
	 * 添加item,便于在移动时,item的展示
	 * 
	 * @param start
	 *            start
	 * @param obj
	 *            obj
	 */
	public void addDragItem(int start, HereOrder obj) {
		Log.i(TAG, "start" + start);

		// obj takes the place of the element at start.
		String name = arrayTitles.get(start).name;
		arrayTitles.remove(start);
		arrayTitles.add(start, obj);

	}

	/**
	 * 对数据进行备份
	 */
	public void copyList() {
		// The snapshot holds the same HereOrder objects, so only the order is saved, not their
		// contents.
		mCopyList.clear();
		for (HereOrder object : arrayTitles) {
			mCopyList.add(object);
		}
	}

	/**
	 * 备份的数据重新赋值
	 */
	public void pastList() {
		// The caller's list object is refilled in place from the snapshot, so its order goes back
		// to the one saved by copyList.
		arrayTitles.clear();
		for (HereOrder object : mCopyList) {
			arrayTitles.add(object);
		}
	}

	/**
	 * 标记拖动时,拖动方向是否和Item在同一侧
	 * 
	 * @param isSameDragDirection
	 *            拖动方向是否和Item在同一侧
	 */
	public void setIsSameDragDirection(boolean isSameDragDirection) {
		this.isSameDragDirection = isSameDragDirection;
	}

	/**
	 * 设置上一次的动画是哪一个,用以在item真正的切换界面时,直接把item的位置进行改变
	 */
	public void setLastFlag(int flag) {
		lastFlag = flag;
	}

	private int height;// 要移动的高度

	/**
	 * 设置移动或的高度
	 * 
	 * @param height
	 *            高度
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * 设置当前拖动的position
	 * 
	 * @param dragPosition
	 *            当前position
	 */
	public void setCurrentDragPosition(int dragPosition) {
		this.dragPosition = dragPosition;
	}

	/**
	 * 从自己的位置移动到新的位置
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	public Animation getFromSelfAnimation(int x, int y) {
		// 第一个参数为动画在X轴方向的动画方式 ， 第二个参数为fromXValue，第3个参数为toXValue,后面的参数意义和前面一样
		TranslateAnimation go = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.ABSOLUTE, x, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.ABSOLUTE, y);
		go.setInterpolator(new AccelerateDecelerateInterpolator());
		// fillAfter keeps the view at the end offset after the 100 ms run, until getView inflates
		// a new row.
		go.setFillAfter(true);
		go.setDuration(100);
		// This call replaces the interpolator set two lines above, so the motion only accelerates.
		go.setInterpolator(new AccelerateInterpolator());
		return go;
	}

	/**
	 * 从新位置从新回到自己的位置
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	public Animation getToSelfAnimation(int x, int y) {
		// 第一个参数为动画在X轴方向的动画方式 ， 第二个参数为fromXValue，第3个参数为toXValue,后面的参数意义和前面一样
		TranslateAnimation go = new TranslateAnimation(Animation.ABSOLUTE, x, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, y, Animation.RELATIVE_TO_SELF, 0.0f);
		go.setInterpolator(new AccelerateDecelerateInterpolator());
		go.setFillAfter(true);
		go.setDuration(100);
		go.setInterpolator(new AccelerateInterpolator());
		return go;
	}

}
