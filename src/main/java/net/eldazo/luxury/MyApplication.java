package net.eldazo.luxury;

import java.util.ArrayList;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import net.eldazo.luxury.entity.Product;
import net.eldazo.luxury.utils.PreferenceUtils;

/**
 * The application object: holds the back end's address and what the bag hands on to the order
 * screens, and sets up the preferences and the image loader that every screen uses.
 */
public class MyApplication extends Application {

	/** The one POST endpoint of every request; pictures come from port 80 of its host. */
	public String httpurl;
	/** True while a finger holds the home page's banner, which pauses its auto-paging. */
	public boolean isDown;
	/** True while a screen with an auto-paging banner is in the foreground. */
	public boolean isRun;

	private ArrayList<String> ids = new ArrayList<String>();
	private ArrayList<Product> checkedProducts = new ArrayList<Product>();
	private ArrayList<Product> uncheckedProducts = new ArrayList<Product>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Set here because the application object exists before any screen, so every screen can
		// read httpurl.
		httpurl = getString(R.string.httpurl);
		// Must run before any screen reads or writes a preference through PreferenceUtils.
		PreferenceUtils.init(this);
		// The disk cache has no size limit and lives in the app's cache directory, so downloaded
		// pictures pile up there.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(StorageUtils.getCacheDirectory(this)))
				.build());
	}

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	public ArrayList<String> getIds() {
		return ids;
	}

	/**
	 * The setters keep the caller's list itself, so later changes the caller makes to that list
	 * show here too.
	 */
	public void setIds(ArrayList<String> ids) {
		this.ids = ids;
	}

	public ArrayList<Product> getCheckedProducts() {
		return checkedProducts;
	}

	public void setCheckedProducts(ArrayList<Product> checkedProducts) {
		this.checkedProducts = checkedProducts;
	}

	public ArrayList<Product> getUncheckedProducts() {
		return uncheckedProducts;
	}

	public void setUncheckedProducts(ArrayList<Product> uncheckedProducts) {
		this.uncheckedProducts = uncheckedProducts;
	}
}
