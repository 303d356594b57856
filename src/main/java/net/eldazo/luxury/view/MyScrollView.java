package net.eldazo.luxury.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A scroll view that leaves mostly sideways drags to its children, so the picture pager and the
 * horizontal size and colour lists inside it can still be swiped.
 */
public class MyScrollView extends ScrollView {
	private float downX, downY;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Mostly sideways moves are left to the child. A tie, or a mostly vertical move, goes
			// to the ScrollView.
			if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY))
				return false;
			break;
		}
		// DOWN always reaches super so the ScrollView can track the gesture if it later turns
		// vertical.
		return super.onInterceptTouchEvent(ev);
	}
}
