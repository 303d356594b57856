package net.eldazo.luxury;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowToast;

import net.eldazo.luxury.activity.AccountManagementActivity;
import net.eldazo.luxury.activity.HomePageActivity;
import net.eldazo.luxury.activity.LoginActivity;
import net.eldazo.luxury.activity.ProductDetailActivity;
import net.eldazo.luxury.activity.RegistActivity;
import net.eldazo.luxury.activity.SexChangeActivity;
import net.eldazo.luxury.utils.PreferenceUtils;

/** What the order, address and return job tests do as a user would, beyond Steps. */
class OrderSteps {
	private static int users;

	/** The launcher: the women's site, then the home page once its recommended goods are in. */
	static HomePageActivity start() {
		Steps.backEnd();
		SexChangeActivity chooser = Steps.open(SexChangeActivity.class);
		Steps.tap(chooser, R.id.txt_nv);
		final HomePageActivity home = Steps.next(chooser, HomePageActivity.class);
		Steps.waitFor(() -> ((LinearLayout) home.findViewById(R.id.items_tuijian)).getChildCount() > 0);
		return home;
	}

	/** A new member: menu, account settings, log in or register, register; the code is read off the screen. */
	static AccountManagementActivity register(HomePageActivity home) {
		final String phone = "13" + String.format("%09d", (System.currentTimeMillis() * 10 + users++) % 1000000000L);
		Steps.tap(home, R.id.shezhi);
		AccountManagementActivity account = Steps.next(home, AccountManagementActivity.class);
		Steps.tap(account, R.id.logorreg);
		LoginActivity login = Steps.next(account, LoginActivity.class);
		Steps.tap(login, R.id.btn_chuangjianzhanghu);
		final RegistActivity regist = Steps.next(login, RegistActivity.class);
		type(regist, R.id.text_shoujihao, phone);
		Steps.tap(regist, R.id.get_yanzhengma);
		Steps.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(": "));
		String toast = ShadowToast.getTextOfLatestToast();
		type(regist, R.id.text_yanzhengma, toast.substring(toast.indexOf(": ") + 2));
		type(regist, R.id.edit_mima, "secret1");
		type(regist, R.id.repeat_mima, "secret1");
		Steps.tap(regist, R.id.btn_chuangjianzhanghu);
		Steps.waitFor(() -> regist.isFinishing());
		assertTrue(PreferenceUtils.getBoolean("islogin", false));
		assertEquals(phone, PreferenceUtils.getString("username", ""));
		return Steps.next(regist, AccountManagementActivity.class);
	}

	/** Opens the home page's recommended good at this place, waits for it, and adds it to the bag. */
	static ProductDetailActivity addToBag(HomePageActivity home, int place) {
		((LinearLayout) home.findViewById(R.id.items_tuijian)).getChildAt(place).performClick();
		final ProductDetailActivity detail = Steps.next(home, ProductDetailActivity.class);
		Steps.waitFor(() -> ((TextView) detail.findViewById(R.id.txt_proName)).length() > 0);
		ShadowToast.reset();
		Steps.tap(detail, R.id.jiarugouwudai);
		Steps.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(detail.getString(R.string.tjgwdcg), ShadowToast.getTextOfLatestToast().replace("+1", ""));
		return detail;
	}

	/** Back to a screen left open under others: Android restarts it. */
	static void back(Activity activity) {
		new Instrumentation().callActivityOnRestart(activity);
		Steps.idle();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Drags the row to the left until its menu is open, then taps the menu's first button. */
	static void swipeAndTapFirst(ListView list, int row) {
		View child = list.getChildAt(row - list.getFirstVisiblePosition());
		float y = child.getTop() + child.getHeight() / 2f;
		float x = list.getWidth() - 5;
		float left = x - list.getWidth() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, x, y);
		touch(list, MotionEvent.ACTION_MOVE, x - 40, y);
		touch(list, MotionEvent.ACTION_MOVE, left, y);
		touch(list, MotionEvent.ACTION_UP, left, y);
		touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y);
		touch(list, MotionEvent.ACTION_UP, list.getWidth() - 10, y);
		Steps.idle();
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		Steps.idle();
	}
}
