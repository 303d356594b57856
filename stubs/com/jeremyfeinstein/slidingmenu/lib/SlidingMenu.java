/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu), which no package
 * registry serves. Own code written from its callers in this app (GetSlideMenu and
 * HomePageActivity), with only the members they use: a left menu behind the activity's content
 * that the content slides away from.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * Holds the menu (behind) and the activity's content (above). showMenu slides the content to the
 * right until only the behind offset of it is left on screen; showContent slides it back. While
 * the menu shows, a tap on the content left on screen closes it. With TOUCHMODE_FULLSCREEN a
 * sideways drag on the content, outside the ignored views, opens the menu as well. The menu is
 * darkened by the fade degree while the content covers it.
 */
public class SlidingMenu extends RelativeLayout {
	/** The menu lies at the left. */
	public static final int LEFT = 0;
	/** attachToActivity hosts the activity's content view, below the title and status bars. */
	public static final int SLIDING_CONTENT = 1;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private FrameLayout behind;
	private FrameLayout above;
	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_FULLSCREEN;
	private int behindOffset;
	private float fadeDegree;
	private ArrayList<View> ignoredViews = new ArrayList<View>();
	private boolean menuShowing;
	private int shift;
	private Scroller scroller;
	private int touchSlop;
	private float downX, downY;
	private boolean ignoreTouch;
	private boolean closeOnUp;

	public SlidingMenu(Context context) {
		super(context);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		behind = new FrameLayout(context);
		behind.setVisibility(View.INVISIBLE);
		above = new FrameLayout(context);
		// The menu comes first, so findViewById finds its views before the content's.
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Only LEFT is known. */
	public void setMode(int mode) {
		// The library also lays the menu out on the right for RIGHT and on both sides for
		// LEFT_RIGHT; here any mode but LEFT only stops drags from opening the menu.
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	/** The width of the content that stays on screen while the menu shows. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		LayoutParams lp = (LayoutParams) behind.getLayoutParams();
		lp.rightMargin = behindOffset;
		behind.setLayoutParams(lp);
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	/** Drags that start on this view are left to it. */
	public void addIgnoredView(View view) {
		ignoredViews.add(view);
	}

	/**
	 * Moves the activity's content into this view and puts this view in its place. The content
	 * gets the window background, so the menu does not show through it.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored: the content view is always the one moved, as the library does for
		// SLIDING_CONTENT; its SLIDING_WINDOW moves the window's whole content, title bar
		// included.
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		while (contentParent.getChildCount() > 0) {
			View child = contentParent.getChildAt(0);
			contentParent.removeViewAt(0);
			above.addView(child);
		}
		TypedArray a = activity.getTheme().obtainStyledAttributes(
				new int[] { android.R.attr.windowBackground });
		above.setBackgroundDrawable(a.getDrawable(0));
		a.recycle();
		contentParent.addView(this, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int res) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(res, behind, true);
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		menuShowing = true;
		behind.setVisibility(View.VISIBLE);
		slideTo(menuWidth());
	}

	public void showContent() {
		menuShowing = false;
		slideTo(0);
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - behindOffset);
	}

	private void slideTo(int x) {
		scroller.abortAnimation();
		scroller.startScroll(shift, 0, x - shift, 0, 250);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			setShift(scroller.getCurrX());
			invalidate();
		}
	}

	private void setShift(int x) {
		shift = x;
		above.offsetLeftAndRight(shift - above.getLeft());
		if (shift == 0 && !menuShowing)
			behind.setVisibility(View.INVISIBLE);
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// A new size (the first layout included) puts the content where the state wants it.
		if (changed) {
			scroller.forceFinished(true);
			shift = menuShowing ? menuWidth() : 0;
		}
		above.offsetLeftAndRight(shift - above.getLeft());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int width = menuWidth();
		if (shift > 0 && width > 0 && fadeDegree > 0) {
			// The more of the menu the content still covers, the darker the part that shows.
			int alpha = (int) (255 * fadeDegree * (width - shift) / width);
			canvas.save();
			canvas.clipRect(0, 0, shift, getHeight());
			canvas.drawColor(alpha << 24);
			canvas.restore();
		}
	}

	private boolean onIgnoredView(MotionEvent ev) {
		Rect rect = new Rect();
		for (View view : ignoredViews) {
			if (view.getGlobalVisibleRect(rect)
					&& rect.contains((int) ev.getRawX(), (int) ev.getRawY()))
				return true;
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			ignoreTouch = onIgnoredView(ev);
			// While the menu shows, touches on the content belong to this view.
			closeOnUp = menuShowing && downX >= shift;
			return closeOnUp;
		case MotionEvent.ACTION_MOVE:
			if (isOpeningDrag(ev)) {
				showMenu();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return closeOnUp || (touchModeAbove == TOUCHMODE_FULLSCREEN && !ignoreTouch);
		case MotionEvent.ACTION_MOVE:
			if (isOpeningDrag(ev))
				showMenu();
			return true;
		case MotionEvent.ACTION_UP:
			if (closeOnUp)
				showContent();
			return true;
		}
		return true;
	}

	/** A drag to the right on the closed menu's content, where swiping is allowed. */
	private boolean isOpeningDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		return !menuShowing && mode == LEFT && touchModeAbove == TOUCHMODE_FULLSCREEN
				&& !ignoreTouch && dx > touchSlop && dx > Math.abs(ev.getY() - downY);
	}
}
