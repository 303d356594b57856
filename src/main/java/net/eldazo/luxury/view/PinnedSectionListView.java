package net.eldazo.luxury.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list that keeps the header row of the section at the top pinned over the rows. The next
 * header pushes it up as it arrives. Header rows are those whose view type the adapter, a
 * {@link PinnedSectionListAdapter}, marks as pinned. A tap on the pinned header does nothing, so
 * it does not reach the row under it; a drag that starts there still scrolls the list.
 */
public class PinnedSectionListView extends ListView {
	private View pinnedView;
	/**
	 * -1 means no row is pinned.
	 */
	private int pinnedPosition = -1;
	private int pinnedOffset;
	private int touchSlop;
	private float downY;
	private boolean pinnedTouch;

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Adapters of this list tell which row view types are section headers. */
	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private boolean isPinned(int position) {
		ListAdapter adapter = getAdapter();
		return adapter instanceof PinnedSectionListAdapter
				&& ((PinnedSectionListAdapter) adapter)
						.isItemViewTypePinned(adapter.getItemViewType(position));
	}

	/** Finds the header of the first visible row's section and measures it for drawing. */
	private void updatePinnedView() {
		int first = getFirstVisiblePosition();
		int section = -1;
		if (getAdapter() != null && getChildCount() > 0) {
			// Searches back from the first visible row to the nearest header at or above it. The
			// cap keeps the start inside the adapter after it shrank.
			for (int i = Math.min(first, getAdapter().getCount() - 1); i >= 0; i--) {
				if (isPinned(i)) {
					section = i;
					break;
				}
			}
		}
		// With no header at or above the first row, nothing is drawn pinned.
		if (section < 0) {
			pinnedView = null;
			pinnedPosition = -1;
			return;
		}
		// The header view is rebuilt only when the section changes. A new header row at the same
		// position is not redrawn until then.
		if (section != pinnedPosition || pinnedView == null) {
			pinnedView = getAdapter().getView(section, pinnedView, this);
			pinnedPosition = section;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// The header is measured on every draw at the list width minus padding.
		pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		pinnedView.layout(0, 0, width, pinnedView.getMeasuredHeight());
		// The next visible header pushes the pinned one up.
		pinnedOffset = 0;
		// The search starts at 1 because child 0 is the first visible row, which may be the pinned
		// header itself.
		for (int i = 1; i < getChildCount(); i++) {
			if (isPinned(first + i)) {
				int top = getChildAt(i).getTop() - getPaddingTop();
				if (top < pinnedView.getHeight())
					pinnedOffset = top - pinnedView.getHeight();
				break;
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the rows so the pinned header covers them.
		super.dispatchDraw(canvas);
		updatePinnedView();
		if (pinnedView != null) {
			canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
			pinnedView.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The hit area moves with pinnedOffset, so the part of a header that was pushed up out
			// of view does not count.
			pinnedTouch = pinnedView != null
					&& ev.getY() < getPaddingTop() + pinnedOffset + pinnedView.getHeight();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move beyond the slop is a drag, and its UP goes to the list as usual.
			if (Math.abs(ev.getY() - downY) > touchSlop)
				pinnedTouch = false;
			break;
		case MotionEvent.ACTION_UP:
			if (pinnedTouch) {
				// A tap on the pinned header ends as a cancel, so no row is clicked.
				pinnedTouch = false;
				ev.setAction(MotionEvent.ACTION_CANCEL);
				boolean handled = super.dispatchTouchEvent(ev);
				// The action is put back because the caller still holds this event.
				ev.setAction(MotionEvent.ACTION_UP);
				return handled;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
