package net.eldazo.luxury;

import static org.junit.Assert.assertEquals;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import net.eldazo.luxury.activity.HomePageActivity;
import net.eldazo.luxury.activity.SexChangeActivity;
import net.eldazo.luxury.utils.PreferenceUtils;

/**
 * The app's start: the launcher's site chooser opens the home page, which loads from the back end.
 * Also the start command (README): it saves what the screens show in target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void pickingASiteOpensTheHomePage() throws Exception {
		Steps.backEnd();
		SexChangeActivity chooser = Steps.open(SexChangeActivity.class);
		save(chooser, "target/start.png");
		HomePageActivity home = Steps.home(chooser, 1);
		// The default 2 differs from the site tapped, so a chooser that stores nothing fails here.
		assertEquals(1, PreferenceUtils.getInt("sex", 2));
		save(home, "target/home.png");
	}

	static void save(Activity activity, String file) throws Exception {
		View screen = activity.getWindow().getDecorView();
		// The size comes from the layout done at setup; a width or height of 0 makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// FileOutputStream creates no folders, so target/ must exist beforehand.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
