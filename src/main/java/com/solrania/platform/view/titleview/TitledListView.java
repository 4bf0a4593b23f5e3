/*
 * Draws a section header pinned over a ListView that is not one of the list's children, so the
 * view measures, lays out and draws it itself. onMeasure and onLayout size it at the top-left
 * corner, and dispatchDraw paints it over the rows, shifted up by mTitleOffset. The caller drives
 * it from a scroll listener: moveTitle computes the push-up offset from the top row and sets
 * mMoved, and the updateTitle that follows sets the text and keeps that offset. An updateTitle
 * without a moveTitle before it puts the header back at the top.
 */
package com.solrania.platform.view.titleview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solrania.platform.R;

/**
 * A list whose current section title stays pinned over its top. The scroll listener keeps it
 * current: updateTitle on every scroll, and moveTitle first when the top row is the last one of
 * its section, so the next section's title pushes the pinned one up.
 */
public class TitledListView extends ListView {

	private View mTitle;
	private TextView mTitleText;
	/**
	 * How far the pinned title is drawn above the top of the list, 0 when it is not pushed.
	 */
	private int mTitleOffset;
	/**
	 * Set by moveTitle so that the updateTitle which follows keeps the offset.
	 */
	private boolean mMoved;

	public TitledListView(Context context) {
		super(context);
		init(context);
	}

	public TitledListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TitledListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Inflated with this list as the parent only for its layout parameters; it is never added
		// as a child.
		mTitle = LayoutInflater.from(context).inflate(R.layout.version3_list_item_title, this, false);
		mTitleText = (TextView) mTitle.findViewById(R.id.titled_text);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The header is measured with the list's own specs so it has a size before updateTitle
		// first measures it.
		measureChild(mTitle, widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		mTitle.layout(0, 0, mTitle.getMeasuredWidth(), mTitle.getMeasuredHeight());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the rows so the header lies on top of them.
		super.dispatchDraw(canvas);
		// Nothing is pinned over an empty list or before the first title is known.
		if (getChildCount() > 0 && mTitleText.getText().length() > 0) {
			canvas.save();
			canvas.translate(0, -mTitleOffset);
			mTitle.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Pushes the pinned title up by as much as the top row's bottom edge reaches into it.
	 */
	public void moveTitle() {
		View first = getChildAt(0);
		if (first == null) {
			return;
		}
		int bottom = first.getBottom();
		int height = mTitle.getMeasuredHeight();
		// With a header 60 px high and the top row's bottom at 40 px, the offset is 20, and once
		// that bottom is at or below 60 the offset is 0.
		mTitleOffset = bottom < height ? height - bottom : 0;
		mMoved = true;
		invalidate();
	}

	/**
	 * Shows title in the pinned header, back in place unless moveTitle has just pushed it.
	 */
	public void updateTitle(String title) {
		mTitleText.setText(title);
		if (!mMoved) {
			mTitleOffset = 0;
		}
		mMoved = false;
		// The text may change the header's size, so it is measured and laid out again.
		mTitle.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mTitle.layout(0, 0, mTitle.getMeasuredWidth(), mTitle.getMeasuredHeight());
		invalidate();
	}
}
