/*
 * Pages through the URLs in extra "imgurls" with a ViewPager; each page is a new ImageView filled
 * by the shared ImageLoader. Each image gets its own ZoomListener, which passes every touch to a
 * scale detector and a gesture detector and keeps its scale field in step with a Matrix. While the
 * picture is zoomed, the listener stops the pager from intercepting touches, so a drag pans the
 * picture instead of turning the page.
 */
package net.eldazo.luxury.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.eldazo.luxury.ActivityManager;
import net.eldazo.luxury.R;

/**
 * 商品大图
 * The product's pictures full screen, one page each, starting at extra "position". Pinch or
 * double-tap zooms a picture, a zoomed picture can be dragged, and a single tap closes the screen.
 */
public class ZoomImageViewActivity extends Activity {
	private ArrayList<String> imgurls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.fangdatupian);
		imgurls = getIntent().getStringArrayListExtra("imgurls");
		ViewPager pager = (ViewPager) findViewById(R.id.sc_pager);
		pager.setAdapter(new ZoomPagerAdapter());
		// Called after setAdapter, because before that the pager has no pages to move to; without
		// the extra it starts at 0.
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}

	private class ZoomPagerAdapter extends PagerAdapter {
		/**
		 * Shared by all pages; RGB_565 uses two bytes per pixel instead of four.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		@Override
		public int getCount() {
			return imgurls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is its ImageView itself, as instantiateItem returns it.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView img = new ImageView(ZoomImageViewActivity.this);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			img.setOnTouchListener(new ZoomListener(img));
			ImageLoader.getInstance().displayImage(imgurls.get(position), img, options);
			container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return img;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is dropped when its page leaves the pager's window, along with its zoom
			// state.
			container.removeView((View) object);
		}
	}

	/**
	 * Zooms one picture through its image matrix. Unzoomed the picture keeps FIT_CENTER; while it
	 * is zoomed the pager is kept from taking the drag.
	 */
	private class ZoomListener extends GestureDetector.SimpleOnGestureListener
			implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {
		private ImageView img;
		private Matrix matrix = new Matrix();
		/**
		 * A scale of 1 means unzoomed, with FIT_CENTER in use; the matrix only drives the view
		 * while the scale is above 1.
		 */
		private float scale = 1f;
		private GestureDetector gesture;
		private ScaleGestureDetector scaleGesture;

		ZoomListener(ImageView img) {
			this.img = img;
			gesture = new GestureDetector(ZoomImageViewActivity.this, this);
			scaleGesture = new ScaleGestureDetector(ZoomImageViewActivity.this, this);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			scaleGesture.onTouchEvent(event);
			gesture.onTouchEvent(event);
			// Intercepting is also blocked while two fingers are down, so a pinch that starts
			// unzoomed is not taken over by the pager.
			v.getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
			return true;
		}

		private void zoom(float factor, float x, float y) {
			// On the first zoom step the matrix starts from the one FIT_CENTER computed, so the
			// picture does not jump when MATRIX takes over.
			if (scale == 1f) {
				matrix.set(img.getImageMatrix());
				img.setScaleType(ImageView.ScaleType.MATRIX);
			}
			// Clamps the total scale to 1..4 and turns it back into a step: at scale 3, a factor
			// of 2 would reach 6, so the step becomes 4/3 and the scale ends at 4.
			factor = Math.max(1f, Math.min(4f, scale * factor)) / scale;
			scale *= factor;
			matrix.postScale(factor, factor, x, y);
			img.setImageMatrix(matrix);
			// Back at 1, the matrix is dropped and FIT_CENTER takes over again.
			if (scale <= 1f) {
				reset();
			}
		}

		private void reset() {
			scale = 1f;
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (scale > 1f) {
				reset();
			} else {
				// A double tap on an unzoomed picture zooms it to 2x around the tapped point.
				zoom(2f, e.getX(), e.getY());
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (scale > 1f) {
				// The distances run from the current point back to the last one, so they are
				// negated to move the picture with the finger.
				matrix.postTranslate(-distanceX, -distanceY);
				img.setImageMatrix(matrix);
			}
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// A confirmed single tap waits until a double tap is ruled out, so a double tap zooms
			// instead of closing the screen.
			finish();
			return true;
		}
	}
}
