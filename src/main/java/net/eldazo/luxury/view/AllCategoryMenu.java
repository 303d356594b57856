/*
 * Builds a full-screen popup from the allcategory_menu layout and closes it when the user swipes
 * right across its menu view. initmPopupWindowView first creates the gesture detector, then sends
 * every touch on the menu view to it. The fling callback reads the shared popupwindow field,
 * dismisses the window and clears the field.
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
* 分类页面  所有分类菜单点击事件
*
*/
public class AllCategoryMenu {
	private Activity activity;
	private PopupWindow popupwindow;
	private LayoutInflater inflater;
	private GestureDetector detector;
	private RelativeLayout rel;                    //手势点击的View

	public AllCategoryMenu(Activity activity) {
		inflater = LayoutInflater.from(activity);
		this.activity=activity;
	}

	public PopupWindow initmPopupWindowView() {
		// The touch listener reads the detector field when each event arrives, so the detector
		// must exist before the window can be touched; calling setListener first ensures this.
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

		popupwindow =new PopupWindow(customView, dm.widthPixels-1, dm.heightPixels -1);
		popupwindow.setAnimationStyle(R.style.AnimationFadeHorizontal);
		popupwindow.setFocusable(true);

		// Each call makes a new focusable window and detector, and the caller must show the
		// window; after a swipe dismissal the field is null, but the caller's reference remains.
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
				// Only horizontal distance counts, not velocity: down at x=100 and lift at x=140
				// gives 40 > 30 and closes the window, while a leftward swipe gives a negative
				// value and does nothing.
				if (e2.getX() - e1.getX() > 30) {
					if ((popupwindow != null) && (popupwindow.isShowing())) {
						popupwindow.dismiss();
						popupwindow = null;
					}
				}
				return super.onFling(e1, e2, velocityX, velocityY);
			}
		};
		detector = new GestureDetector(activity,listener);
	}

}
