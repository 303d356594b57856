package net.eldazo.luxury.banner;

import android.support.v4.view.PagerAdapter;

/**
 * Base of the banner page adapters; the support library's PagerAdapter does the work.
 */
public abstract class MyPagerAdapter extends PagerAdapter {
}
