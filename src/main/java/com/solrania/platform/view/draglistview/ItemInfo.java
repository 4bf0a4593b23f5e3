/*
 * Public holder pairing any item object with an ImageView.
 */
package com.solrania.platform.view.draglistview;

import android.widget.ImageView;

/**
 * 封装每个item数据的封装类
 *
 */
public class ItemInfo {
	public Object obj;
	public ImageView dragImgView;
}
