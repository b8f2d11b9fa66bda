package com.sydelix.sajiao.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading animation: a row of three dots whose sizes swell in turn while drawing is on.
 */
public class MetaballView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean draw = true;
	private int step = 0;

	public MetaballView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xffe8587c);
	}

	/**
	 * Starts (true) or stops (false) the animation.
	 */
	public void setDraw(boolean draw) {
		this.draw = draw;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!draw) {
			return;
		}
		float r = Math.min(getWidth() / 8f, getHeight() / 2f);
		for (int i = 0; i < 3; i++) {
			float scale = i == step % 3 ? 1f : 0.6f;
			canvas.drawCircle(getWidth() / 2f + (i - 1) * 2.5f * r, getHeight() / 2f, r * scale, paint);
		}
		step++;
		postInvalidateDelayed(300);
	}
}
