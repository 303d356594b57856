package net.eldazo.luxury.banner;

import android.view.View;
import android.view.ViewGroup;

/**
 * Repeats the pages of the wrapped adapter without end in both directions. Page START_POSITION
 * shows the first real page, START_POSITION + 1 the second, and so on, wrapping around.
 */
public class InfiniteLoopViewPagerAdapter extends MyPagerAdapter {
	/**
	 * The page the pager starts on. HomePageActivity starts its cur_position here and shows the
	 * first dot there.
	 */
	public static final int START_POSITION = 200000;
	/**
	 * Its count is read afresh on every call, so changes to the wrapped data show after
	 * notifyDataSetChanged.
	 */
	private MyPagerAdapter adapter;

	public InfiniteLoopViewPagerAdapter(MyPagerAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * The position of the wrapped adapter's page shown at the given pager position. The wrapped
	 * count can drop to 0 while old pages are still being destroyed; their position is kept then.
	 */
	private int realPosition(int position) {
		int count = adapter.getCount();
		if (count == 0)
			return position;
		// Java's % keeps the sign, hence the + count. With count 3: 200004 gives (4 % 3 + 3) % 3 =
		// 1, and 199999 gives (-1 % 3 + 3) % 3 = 2.
		return ((position - START_POSITION) % count + count) % count;
	}

	@Override
	public int getCount() {
		// Room on both sides of the start page; no pages when the wrapped adapter has none.
		return adapter.getCount() == 0 ? 0 : START_POSITION * 2;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return adapter.isViewFromObject(view, object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return adapter.instantiateItem(container, realPosition(position));
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		adapter.destroyItem(container, realPosition(position), object);
	}
}
