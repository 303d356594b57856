package net.eldazo.luxury.swipemenulistview;

/**
 * SwipeMenuCreator is used to build menu when swipe item.
 */
public interface SwipeMenuCreator {
	/**
	 * Called to fill the given menu with its items for a swiped row.
	 */
	void create(SwipeMenu menu);
}
