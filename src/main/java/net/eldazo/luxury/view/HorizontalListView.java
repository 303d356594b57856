package net.eldazo.luxury.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out from left to right. All rows are built (the size and colour lists it shows are
 * short), the list scrolls sideways by dragging, and a tap on a row calls the item click listener
 * with the adapter position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	private int touchSlop;
	private float downX, lastX;
	private boolean dragging;

	/**
	 * Any change to the adapter's data rebuilds every row.
	 */
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}

		@Override
		public void onInvalidated() {
			fillViews();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter is unregistered so its later changes no longer rebuild this list.
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		// Every new adapter starts at the first row.
		scrollTo(0, 0);
		fillViews();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void fillViews() {
		removeAllViewsInLayout();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				// No convertView is passed, so rows are never recycled and each rebuild creates
				// new views.
				View child = adapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null)
					params = new LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
				// Adding in layout skips a layout request per row; the single requestLayout below
				// covers them all.
				addViewInLayout(child, -1, params, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An unspecified height is passed on as it is. A bounded height lets each row be at most
		// that tall.
		int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? heightMeasureSpec
				: MeasureSpec.makeMeasureSpec(
						MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Rows get an unbounded width, so each takes its natural width.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					childHeightSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		height += getPaddingTop() + getPaddingBottom();
		// An exact height wins over the tallest row plus padding. Rows of 40 and 60 with 8 padding
		// above and below give 76, unless the height is EXACTLY.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY)
			height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// Re-applies the clamp in scrollTo after the rows moved, for example when the content got
		// narrower.
		scrollBy(0, 0);
	}

	/** Keeps the scroll between the first and the last row. */
	@Override
	public void scrollTo(int x, int y) {
		// The limit is the last row's right edge plus right padding minus the view width. With a
		// right edge of 500, padding 10 and width 300, the scroll stops at 210. Content narrower
		// than the view gives 0.
		int max = 0;
		if (getChildCount() > 0)
			max = Math.max(0, getChildAt(getChildCount() - 1).getRight()
					+ getPaddingRight() - getWidth());
		// The vertical scroll is always 0.
		super.scrollTo(Math.max(0, Math.min(x, max)), 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once a drag starts, this takes the gesture away from the row child that had it.
		return handleTouch(ev, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		handleTouch(ev, true);
		// Always true, so this view keeps getting the MOVE and UP events of the gesture.
		return true;
	}

	/**
	 * Returns true once the touch has become a sideways drag. Only the list's own touch handling
	 * turns a tap into an item click; a row child that took the touch handles it itself.
	 */
	private boolean handleTouch(MotionEvent ev, boolean own) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				// Keeps a parent scroll view from taking over the sideways drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (dragging)
				scrollBy((int) (lastX - ev.getX()), 0);
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			if (own && !dragging)
				clickAt((int) ev.getX() + getScrollX());
			break;
		}
		return dragging;
	}

	private void clickAt(int x) {
		// A tap beyond the last row hits no child and clicks nothing.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight()) {
				performItemClick(child, i, adapter.getItemId(i));
				return;
			}
		}
	}
}
