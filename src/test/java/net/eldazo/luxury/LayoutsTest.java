/*
 * Inflates every layout in R.layout under Robolectric and collects any failures, so one run names
 * every layout that fails rather than stopping at the first.
 */
package net.eldazo.luxury;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/** Every layout inflates: view classes, styles, drawables and strings it names all exist. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	@Test
	public void everyLayoutInflates() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LayoutInflater inflater = LayoutInflater.from(activity);
		List<String> failed = new ArrayList<String>();
		// Layout ids are read by reflection from the static fields of R.layout.
		for (Field f : R.layout.class.getFields()) {
			try {
				// A FrameLayout parent with attachToRoot false lets root layout parameters resolve
				// without adding the view anywhere.
				inflater.inflate(f.getInt(null), new FrameLayout(activity), false);
			} catch (Throwable e) {
				failed.add(f.getName() + ": " + e);
			}
		}
		assertTrue(failed.toString(), failed.isEmpty());
	}
}
