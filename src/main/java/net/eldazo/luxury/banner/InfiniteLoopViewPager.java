package net.eldazo.luxury.banner;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import net.eldazo.luxury.MyApplication;

/**
 * The endless banner pager. While a finger is on it, MyApplication.isDown is true and the
 * pending automatic page change (message 0 of the handler) is dropped; when the finger is
 * lifted, message 1 asks the handler to restart its timer.
 */
public class InfiniteLoopViewPager extends MyViewPager {
	/**
	 * Stays null until setInfinateAdapter is called; touches before that only set isDown.
	 */
	private Handler handler;

	public InfiniteLoopViewPager(Context context) {
		super(context);
	}

	public InfiniteLoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the adapter on the next pass of the message loop, after the caller has filled in the
	 * data its pages read (HomePageActivity fills the banner URLs after this call). The first
	 * adapter starts at InfiniteLoopViewPagerAdapter.START_POSITION; a later one keeps the page
	 * the pager is on, so the caller's page counting stays in step.
	 */
	public void setInfinateAdapter(Handler handler,
			final InfiniteLoopViewPagerAdapter adapter) {
		this.handler = handler;
		post(new Runnable() {
			public void run() {
				int position = getAdapter() == null ? InfiniteLoopViewPagerAdapter.START_POSITION
						: getCurrentItem();
				setAdapter(adapter);
				// No animation, so the pager lands on the start page or the kept page at once
				// instead of scrolling there.
				setCurrentItem(position, false);
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		MyApplication app = (MyApplication) getContext().getApplicationContext();
		// ACTION_MASK drops the pointer index, so a second finger's down or up matches neither
		// case.
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			app.isDown = true;
			// Without this a pending message would page under the finger, and the restart on
			// lifting would start a second timer beside it.
			if (handler != null)
				handler.removeMessages(0);
			break;
		case MotionEvent.ACTION_UP:
		// A cancel also restarts the timer, for example when a parent takes the gesture over.
		case MotionEvent.ACTION_CANCEL:
			app.isDown = false;
			if (handler != null)
				handler.sendEmptyMessage(1);
			break;
		}
		// The touch is always passed on, so the pager still drags under the finger.
		return super.dispatchTouchEvent(ev);
	}
}
