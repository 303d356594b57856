package net.eldazo.luxury.swipemenulistview;

import java.util.ArrayList;

/**
 * The menu of one swiped row: its items from left to right, as the SwipeMenuCreator added them.
 */
public class SwipeMenu {
	private ArrayList<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

	/**
	 * Package-private: only MenuLayout creates menus, and it hands each one to the creator.
	 */
	SwipeMenu() {
	}

	public void addMenuItem(SwipeMenuItem item) {
		menuItems.add(item);
	}

	/**
	 * Returns the list itself, in the order items were added.
	 */
	ArrayList<SwipeMenuItem> getMenuItems() {
		return menuItems;
	}
}
