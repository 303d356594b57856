/*
 * Builds a popup from the pulldown_menu layout, sets its flag image from the saved "language"
 * preference and closes it when the user swipes up across its menu view. The gesture detector is
 * created before the layout, so the touch listener on the menu view can pass every event to it.
 * The fling callback dismisses the shared popupwindow field and then clears it.
 */
package net.eldazo.luxury.view;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import net.eldazo.luxury.R;
import net.eldazo.luxury.utils.PreferenceUtils;

/**
* 所有分类页面下拉菜单  及个人信息页面切换语言 兼用菜单
*
*/
public class PullDownMenu {
	private Activity activity;
	private PopupWindow popupwindow;
	private LayoutInflater inflater;
	private GestureDetector detector;
	private RelativeLayout rel;                    //手势点击的View

	public PullDownMenu(Activity activity) {
		inflater = LayoutInflater.from(activity);
		this.activity=activity;
	}

	public PopupWindow initmPopupWindowView() {
		// 获取自定义布局文件pulldown_menu.xml的视图
		setListener();
		View customView = inflater.inflate(R.layout.pulldown_menu, null, false);
		// 根据语言设置对应国旗
		ImageView imageFlag = (ImageView) customView.findViewById(R.id.img_country);
		// A missing preference counts as "cn". A value other than en, ja, ko or cn leaves the
		// image the layout defines. The preference is read again in each branch.
		if("en".equals(PreferenceUtils.getString("language", "cn"))){
			imageFlag.setImageResource(R.drawable.ic_england_big);
		}else if("ja".equals(PreferenceUtils.getString("language", "cn"))){
			// The "ja" setting shows the Japanese flag.
			imageFlag.setImageResource(R.drawable.ic_japan_big);
		}else if("ko".equals(PreferenceUtils.getString("language", "cn"))){
			imageFlag.setImageResource(R.drawable.ic_korea);
		}else if("cn".equals(PreferenceUtils.getString("language", "cn"))){
			imageFlag.setImageResource(R.drawable.ic_china_big);
		}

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
		popupwindow=new PopupWindow(customView, dm.widthPixels-1, dm.heightPixels -1);
		popupwindow.setAnimationStyle(R.style.AnimationFade);               // 动画效果
		// Unlike the category menus, this window is not focusable, so the window below it keeps
		// key input, while touches outside the popup are still delivered to it.
		popupwindow.setFocusable(false);
		popupwindow.setOutsideTouchable(true);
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
				// Distance is measured upward: down at y=300 and lift at y=250 gives 50 > 30 and
				// closes the window, while downward swipes do nothing.
				if (e1.getY() - e2.getY() > 30) {
					if ((popupwindow != null) && (popupwindow.isShowing())) {
						popupwindow.dismiss();
						// Clearing the field means a later fling finds nothing to dismiss.
						popupwindow = null;
					}
				}
				return super.onFling(e1, e2, velocityX, velocityY);
			}
		};
		detector = new GestureDetector(activity,listener);
	}
}
