/*
 * A plain EditText subclass that adds no behaviour: the three constructors only forward to
 * EditText, so it acts exactly like its parent wherever it is used.
 */
package com.solrania.platform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text field of the Tita settings screen, declared in its layout by full class name.
 */
public class MyEditText extends EditText {

	public MyEditText(Context context) {
		super(context);
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
