package net.eldazo.luxury.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * A list whose rows open a menu when dragged sideways. Each row of the adapter is wrapped in a
 * layout that holds the row and, to its right, the buttons the SwipeMenuCreator built for it.
 * Dragging a row to the left by more than half the menu's width opens the menu; a shorter drag
 * closes it again. A tap on a button calls the OnMenuItemClickListener with the row's position
 * and the button's index; when the listener returns false the menu closes. A touch anywhere but
 * on the open menu only closes it.
 */
public class SwipeMenuListView extends ListView {
	/**
	 * The state of the gesture begun by the last ACTION_DOWN. NONE lasts until a move decides;
	 * SWIPE drags the row; SCROLL leaves the list to scroll; CLOSE swallows the rest of a touch
	 * that closed a menu.
	 */
	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_SWIPE = 1;
	private static final int TOUCH_SCROLL = 2;
	private static final int TOUCH_CLOSE = 3;

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private MenuAdapter menuAdapter;
	private int touchSlop;
	private int touchState;
	private float downX, downY;
	/**
	 * The row's offset when the swipe began, so a drag on an open row continues from its open
	 * position.
	 */
	private int startOffset;
	/**
	 * touchView is the row under the last down, or null if that is no MenuLayout. openView is the
	 * row whose menu is open; there is at most one.
	 */
	private MenuLayout touchView, openView;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old rows go with the old adapter, so no menu stays open.
		openView = null;
		menuAdapter = adapter == null ? null : new MenuAdapter(adapter);
		super.setAdapter(menuAdapter);
	}

	/** Rows built from now on get menus from this creator; the visible rows are rebuilt. */
	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
		if (menuAdapter != null)
			menuAdapter.notifyDataSetChanged();
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			touchState = TOUCH_NONE;
			// Off any row pointToPosition returns -1, getChildAt gets an out-of-range index and
			// returns null, and touchView ends up null.
			View child = getChildAt(pointToPosition((int) downX, (int) downY)
					- getFirstVisiblePosition());
			touchView = child instanceof MenuLayout ? (MenuLayout) child : null;
			// The menu stays open only for a down on the open row inside its visible menu. For
			// width 1080 and offset 300, x from 780 keeps it open; anything less closes it.
			if (openView != null
					&& (touchView != openView || downX < openView.getWidth() - openView.offset)) {
				openView.setOffset(0);
				openView = null;
				touchState = TOUCH_CLOSE;
				// The list never sees this down, so the closing touch neither clicks nor scrolls.
				return true;
			}
		} else if (touchState == TOUCH_CLOSE) {
			return true;
		} else if (touchState == TOUCH_SWIPE) {
			// Dragging left gives a positive offset; setOffset clamps it.
			touchView.setOffset(startOffset + (int) (downX - ev.getX()));
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				// The row snaps open past half the menu. With menuWidth 300, offset 151 opens and
				// 150 closes.
				boolean open = touchView.offset * 2 > touchView.menuWidth();
				touchView.setOffset(open ? touchView.menuWidth() : 0);
				openView = open ? touchView : null;
			}
			return true;
		} else if (touchState == TOUCH_NONE && action == MotionEvent.ACTION_MOVE
				&& touchView != null && touchView.menuWidth() > 0) {
			// Vertical movement is checked first, so a diagonal move past the slop on both axes
			// scrolls.
			if (Math.abs(ev.getY() - downY) > touchSlop) {
				touchState = TOUCH_SCROLL;
			} else if (Math.abs(ev.getX() - downX) > touchSlop) {
				touchState = TOUCH_SWIPE;
				startOffset = touchView.offset;
				// The list and the row get a cancel, so the drag neither scrolls nor clicks.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				// Keeps parents such as a ViewPager from taking over the sideways drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/** Wraps each row of the given adapter in a MenuLayout; everything else is passed on. */
	private class MenuAdapter extends BaseAdapter implements WrapperListAdapter {
		private ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			// Passes the wrapped adapter's changes on, so the list refreshes.
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		public int getCount() {
			return adapter.getCount();
		}

		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Only views made here come back as convertView, so this is a MenuLayout or null.
			MenuLayout layout = (MenuLayout) convertView;
			View oldContent = layout == null ? null : layout.content;
			// A recycled row keeps its menu only if that came from the current creator.
			if (layout == null || layout.creator != menuCreator)
				layout = new MenuLayout(menuCreator);
			// The old content goes back to the wrapped adapter for reuse, even when a new layout
			// is built.
			layout.setContent(adapter.getView(position, oldContent, parent));
			layout.position = position;
			// Recycled rows show closed, and a recycled open row no longer counts as open.
			layout.setOffset(0);
			if (openView == layout)
				openView = null;
			return layout;
		}
	}

	/** One row: the adapter's view, with the menu laid out to its right, both shifted by offset. */
	private class MenuLayout extends ViewGroup {
		private SwipeMenuCreator creator;
		private SwipeMenu menu = new SwipeMenu();
		private LinearLayout menuView;
		private View content;
		private int position;
		private int offset;

		MenuLayout(SwipeMenuCreator creator) {
			super(SwipeMenuListView.this.getContext());
			this.creator = creator;
			if (creator != null)
				creator.create(menu);
			menuView = new LinearLayout(getContext());
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				SwipeMenuItem item = menu.getMenuItems().get(i);
				ImageView button = new ImageView(getContext());
				button.setBackgroundDrawable(item.getBackground());
				button.setImageDrawable(item.getIcon());
				button.setScaleType(ImageView.ScaleType.CENTER);
				final int index = i;
				button.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (onMenuItemClickListener == null
								|| !onMenuItemClickListener.onMenuItemClick(position, menu, index)) {
							setOffset(0);
							if (openView == MenuLayout.this)
								openView = null;
						}
					}
				});
				menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
						LinearLayout.LayoutParams.MATCH_PARENT));
			}
			addView(menuView);
		}

		void setContent(View view) {
			// The same content is left in place; adding it again would throw because it already
			// has a parent.
			if (view == content)
				return;
			if (content != null)
				removeView(content);
			// addView throws IllegalStateException for a view that still has a parent.
			if (view.getParent() != null)
				((ViewGroup) view.getParent()).removeView(view);
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			// Index 0 puts the content before the menu, so the menu draws on top. The width fills
			// the row and the height comes from the row's own params.
			addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT,
					lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
			content = view;
		}

		int menuWidth() {
			// This stays 0 until the first measure.
			return menuView.getMeasuredWidth();
		}

		void setOffset(int offset) {
			// Clamped to the menu: with menuWidth 300, 420 becomes 300 and -50 becomes 0.
			this.offset = Math.max(0, Math.min(offset, menuWidth()));
			place();
			invalidate();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			measureChild(content, widthMeasureSpec, heightMeasureSpec);
			int height = content.getMeasuredHeight();
			// The menu gets its natural width and exactly the row's height.
			menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			// The menu's width is not added, because the menu lies beyond the right edge.
			setMeasuredDimension(getDefaultSize(content.getMeasuredWidth(), widthMeasureSpec),
					height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			place();
		}

		private void place() {
			int width = getWidth();
			// Both shift left by offset, and the menu starts where the content ends. For width
			// 1080 and offset 200, the content spans -200 to 880 and the menu starts at 880.
			content.layout(-offset, 0, width - offset, content.getMeasuredHeight());
			menuView.layout(width - offset, 0, width - offset + menuView.getMeasuredWidth(),
					menuView.getMeasuredHeight());
		}
	}
}
