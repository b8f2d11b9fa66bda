package com.sydelix.sajiao.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView that refreshes when pulled down from its top. The pull header is drawn in the top
 * padding rather than added as a header view, so item positions stay the adapter's positions.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int PULL = 0, RELEASE = 1, REFRESHING = 2;

	private OnRefreshListener onRefreshListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int headerHeight;
	private final int touchSlop;
	private int state = PULL;
	private float startY = -1;
	private boolean pulling = false;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		headerHeight = (int) (50 * density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		paint.setTextSize(15 * density);
		paint.setColor(0xff888888);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/**
	 * A footer here is a loading cell, not a row: it takes no item clicks.
	 */
	@Override
	public void addFooterView(View v) {
		super.addFooterView(v, null, false);
	}

	/**
	 * Closes the header after a refresh.
	 */
	public void onRefreshComplete() {
		state = PULL;
		setHeaderTop(0);
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	private void setHeaderTop(int top) {
		setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			startY = isAtTop() ? ev.getY() : -1;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (state == REFRESHING) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = isAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY < 0 && isAtTop()) {
				startY = ev.getY();
			}
			float pull = (ev.getY() - startY) / 2;
			if (startY >= 0 && (pulling || ev.getY() - startY > touchSlop)) {
				if (!pulling) {
					pulling = true;
					// the list lets go of this touch, so a pull is neither a tap nor a scroll
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				setHeaderTop((int) Math.max(0, pull));
				state = pull >= headerHeight ? RELEASE : PULL;
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (pulling) {
				pulling = false;
				if (ev.getAction() == MotionEvent.ACTION_UP && state == RELEASE && onRefreshListener != null) {
					state = REFRESHING;
					setHeaderTop(headerHeight);
					onRefreshListener.onRefresh();
				} else {
					onRefreshComplete();
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int top = getPaddingTop();
		if (top > 0) {
			String text = state == REFRESHING ? "正在刷新..." : state == RELEASE ? "松开刷新" : "下拉刷新";
			canvas.drawText(text, getWidth() / 2f, top / 2f + paint.getTextSize() / 3, paint);
		}
	}
}
