package com.sydelix.sajiao.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The "loading more" cell at the end of a grid. setStatus(STATUS_LOADING) (2, the value the
 * adapters pass) shows the spinner and "正在加载..."; any other value hides the cell's contents.
 */
public class FooterView extends LinearLayout {

	public static final int STATUS_LOADING = 2;

	private final ProgressBar progress;
	private final TextView text;

	public FooterView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		progress = new ProgressBar(context);
		text = new TextView(context);
		text.setText("正在加载...");
		addView(progress);
		addView(text);
	}

	public void setStatus(int status) {
		int visibility = status == STATUS_LOADING ? VISIBLE : INVISIBLE;
		progress.setVisibility(visibility);
		text.setVisibility(visibility);
	}
}
