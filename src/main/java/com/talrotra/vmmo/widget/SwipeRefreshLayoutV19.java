/*
 * Tracks a downward drag that starts while the first child is scrolled to its top, and takes over
 * the gesture once it passes the touch slop. On release past 64 dp it sets itself refreshing and
 * calls the listener. The refreshing flag blocks new pulls, and it makes dispatchDraw paint a
 * strip of colored segments along the top edge. downY holds the gesture state shared by the touch
 * methods, with -1 meaning no pull is being tracked.
 */
package com.talrotra.vmmo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A layout around one child: a downward pull while the child is scrolled to its top asks the
 * listener for a refresh and shows the refreshing bar until setRefreshing(false).
 */
public class SwipeRefreshLayoutV19 extends FrameLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener listener;
	private final Paint paint = new Paint();
	private int[] colors = { Color.GRAY };
	private boolean refreshing = false;
	private float downY = -1;
	private final int touchSlop;
	private final float pullDistance;

	public SwipeRefreshLayoutV19(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 64 dp in pixels. For example, at density 2 a release must land more than 128 px below
		// the down point.
		pullDistance = 64 * getResources().getDisplayMetrics().density;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setColorScheme(int colorRes1, int colorRes2, int colorRes3, int colorRes4) {
		colors = new int[] { getResources().getColor(colorRes1), getResources().getColor(colorRes2),
				getResources().getColor(colorRes3), getResources().getColor(colorRes4) };
		invalidate();
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		invalidate();
	}

	private boolean canPull() {
		final View child = getChildAt(0);
		return isEnabled() && !refreshing && child != null && child.getScrollY() == 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The down point is remembered only when a pull may begin. Otherwise -1 makes the move
			// and up checks fail.
			downY = canPull() ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true takes the rest of the gesture from the child once the finger has
			// moved down more than the slop. An upward or sideways move never does this.
			return downY >= 0 && event.getY() - downY > touchSlop;
		}
		return false;
	}

	// Gets the rest of a gesture that onInterceptTouchEvent took, or that the child did not handle.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			if (downY >= 0 && event.getY() - downY > pullDistance) {
				setRefreshing(true);
				if (listener != null) {
					listener.onRefresh();
				}
			}
			downY = -1;
		}
		// The events are claimed while a pull is tracked. After an up, downY is already -1, so
		// false is returned.
		return downY >= 0;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (refreshing) {
			// The width is split evenly among the colors, each segment 4 dp tall. For example, 4
			// colors on a 400 px width give four 100 px segments.
			final float segment = (float) getWidth() / colors.length;
			final float height = 4 * getResources().getDisplayMetrics().density;
			for (int i = 0; i < colors.length; i++) {
				paint.setColor(colors[i]);
				canvas.drawRect(i * segment, 0, (i + 1) * segment, height, paint);
			}
		}
	}
}
