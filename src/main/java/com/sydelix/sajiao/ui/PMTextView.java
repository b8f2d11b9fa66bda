package com.sydelix.sajiao.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that always counts as focused, so a MARQUEE ellipsize scrolls without focus.
 */
public class PMTextView extends TextView {

	public PMTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
