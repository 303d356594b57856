package net.eldazo.luxury;

import java.util.ArrayList;

import android.app.Activity;
import android.widget.TextView;

import net.eldazo.luxury.utils.PreferenceUtils;

/**
 * Keeps every screen opened since the start, so that the app can be left from anywhere and the
 * bag badges of all screens can follow a change of the bag.
 */
public class ActivityManager {

	private static ActivityManager instance = new ActivityManager();
	private ArrayList<Activity> activities = new ArrayList<Activity>();

	public static ActivityManager getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** Finishes every screen still open, which leaves the app. */
	public void exit() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}

	/** Shows the stored bag count on the badge of every live screen that has one. */
	public void updateBag() {
		int num = PreferenceUtils.getInt("bag_num", 0);
		// Walks over a copy because destroyed screens are removed from the list inside the loop,
		// and removing from the list being walked would throw ConcurrentModificationException.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (activity.isDestroyed()) {
				activities.remove(activity);
				continue;
			}
			TextView badge = (TextView) activity.findViewById(R.id.txt_gwc_num);
			// Screens whose layout has no bag badge are skipped.
			if (badge != null) {
				badge.setText(num + "");
			}
		}
	}
}
