package net.eldazo.luxury.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: its background, icon and width in pixels.
 */
public class SwipeMenuItem {
	private Context context;
	private Drawable background;
	private Drawable icon;
	private int width;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	/** Takes a drawable resource id. */
	public void setIcon(int icon) {
		// Resolved at once; an unknown id throws Resources.NotFoundException.
		this.icon = context.getResources().getDrawable(icon);
	}

	/**
	 * Pixels; a width of 0 gives the button no space.
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	Drawable getBackground() {
		return background;
	}

	Drawable getIcon() {
		return icon;
	}

	int getWidth() {
		return width;
	}
}
