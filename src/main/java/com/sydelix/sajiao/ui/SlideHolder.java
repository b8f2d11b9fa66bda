package com.sydelix.sajiao.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Side menu holder. Its first child is the menu, laid out at the left with its own width; its
 * second child is the content. open() shows the menu and moves the content right by the menu's
 * width, close() hides the menu and puts the content back.
 */
public class SlideHolder extends FrameLayout {

	private boolean opened = false;
	private boolean allowInterceptTouch = true;

	public SlideHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		getChildAt(0).setVisibility(INVISIBLE);
	}

	/**
	 * When allowed, a touch on the content while the menu is open closes the menu.
	 */
	public void setAllowInterceptTouch(boolean allow) {
		allowInterceptTouch = allow;
	}

	public boolean isOpened() {
		return opened;
	}

	public void open() {
		opened = true;
		getChildAt(0).setVisibility(VISIBLE);
		requestLayout();
	}

	public void close() {
		opened = false;
		getChildAt(0).setVisibility(INVISIBLE);
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (opened) {
			getChildAt(1).offsetLeftAndRight(getChildAt(0).getMeasuredWidth());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return allowInterceptTouch && opened && ev.getX() > getChildAt(0).getWidth();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (allowInterceptTouch && opened && event.getAction() == MotionEvent.ACTION_UP) {
			close();
		}
		return allowInterceptTouch && opened;
	}
}
