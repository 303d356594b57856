package net.eldazo.luxury.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the banners. The support library's ViewPager does the paging; its
 * OnPageChangeListener is the one the screens implement as MyViewPager.OnPageChangeListener.
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	/**
	 * Layout inflation uses this two-argument constructor; both constructors only pass on.
	 */
	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
