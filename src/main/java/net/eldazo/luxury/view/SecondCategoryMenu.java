/*
 * Builds a full-screen popup for the second-level category menu from the same allcategory_menu
 * layout, with a horizontal fade animation, and closes it on a rightward swipe over its menu view.
 * setListener creates the detector first. The menu view's touch listener feeds events to it, and
 * the fling callback dismisses and clears the shared popupwindow field.
 */
package net.eldazo.luxury.view;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import net.eldazo.luxury.R;

/**
* 二级分类  二级分类菜单点击事件
*
*/
public class SecondCategoryMenu {
	private Activity activity;
	private PopupWindow popupwindow;
	private LayoutInflater inflater;
	private GestureDetector detector;
	private RelativeLayout rel;                    //手势点击的View

	public SecondCategoryMenu(Activity activity) {
		inflater = LayoutInflater.from(activity);
		this.activity=activity;
	}

	/**
	 * Each call replaces both the window and the detector; the returned window is focusable and
	 * not yet shown.
	 */
	public PopupWindow initmPopupWindowView() {
		setListener();
		View customView = inflater.inflate(R.layout.allcategory_menu, null, false);
		rel = (RelativeLayout) customView.findViewById(R.id.menu);
		rel.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});

		// 未填充的DisplayMetrics宽高为0，减1后即为MATCH_PARENT
		DisplayMetrics dm = new DisplayMetrics();

		// 创建PopupWindow对象，其中：
		// 第一个参数是用于PopupWindow中的View，第二个参数是PopupWindow的宽度，
		// 第三个参数是PopupWindow的高度
		popupwindow =new PopupWindow(customView, dm.widthPixels-1, dm.heightPixels -1);
		popupwindow.setAnimationStyle(R.style.AnimationFadeHorizontal);
		popupwindow.setFocusable(true);
		return popupwindow;
	}

	/**
	 * 手势监听
	 * 
	 */
	private void setListener() {
		GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
					float velocityY) {
				// Velocity is ignored: down at x=50 and lift at x=90 gives 40 > 30 and closes the
				// window.
				if (e2.getX() - e1.getX() > 30) {
					if ((popupwindow != null) && (popupwindow.isShowing())) {
						popupwindow.dismiss();
						// Later flings skip the dismiss because the field is now null.
						popupwindow = null;
					}
				}
				return super.onFling(e1, e2, velocityX, velocityY);
			}
		};
		detector = new GestureDetector(activity,listener);
	}

}
