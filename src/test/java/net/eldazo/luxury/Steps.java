package net.eldazo.luxury;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.eldazo.luxury.activity.AccountManagementActivity;
import net.eldazo.luxury.activity.HomePageActivity;
import net.eldazo.luxury.activity.LoginActivity;
import net.eldazo.luxury.activity.ProductDetailActivity;
import net.eldazo.luxury.activity.RegistActivity;
import net.eldazo.luxury.activity.SearchProductActivity;
import net.eldazo.luxury.activity.SearchResultActivity;
import net.eldazo.luxury.activity.SexChangeActivity;
import net.eldazo.luxury.standin.BackEnd;
import net.eldazo.luxury.utils.PreferenceUtils;

/** What the job tests do as a user would: start screens, tap, wait for the back end's answer. */
public class Steps {
	/**
	 * Added to the clock in newPhone, so numbers asked for within the same 10 ms still differ.
	 */
	private static int phones;

	/** Starts the stand-in back end once for the whole run. */
	public static void backEnd() {
		try {
			BackEnd.ensureStarted();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts a screen and lets it settle. */
	public static <T extends Activity> T open(Class<T> screen) {
		return open(screen, null);
	}

	/** Starts a screen with this intent and lets it settle. */
	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() takes the screen through create, start and resume and makes it visible; idle
		// then runs what it posted.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	/** The intent of the screen that the given one started last, which must be the expected one. */
	public static Intent started(Activity from, Class<? extends Activity> expected) {
		// This takes the intent off Robolectric's queue, so a second call for the same start finds
		// the next one or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		if (!expected.getName().equals(intent.getComponent().getClassName())) {
			fail("started " + intent.getComponent().getClassName() + ", not " + expected.getName());
		}
		return intent;
	}

	/** Opens the screen that the given one started last, as Android would, with its intent. */
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		return open(expected, started(from, expected));
	}

	/** Hands the result of a closed screen back to the screen that started it for one, as Android would. */
	public static void result(Activity caller, Activity closed) {
		// The shadow finds the request code by closed's own intent, so closed must have been
		// opened with the intent the caller started for a result, as next does.
		shadowOf(caller).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
	}

	/** Taps the view of this id on the screen. */
	public static void tap(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view to tap", view);
		view.performClick();
		idle();
	}

	/** Taps a button the way a finger does: only when it is enabled and clickable. */
	public static void press(Activity screen, int id) {
		View button = screen.findViewById(id);
		// performClick runs the listener even on a disabled view, hence the check; a missing view
		// fails with a NullPointerException instead.
		assertTrue("button can't be tapped", button.isEnabled() && button.isClickable());
		tap(screen, id);
	}

	/** Runs what the main thread has to do now. */
	public static void idle() {
		// Runs only tasks already due on the paused main looper; delayed ones wait until the clock
		// moves.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the network threads work and delivers their answers until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) {
		// Real time, since the network threads run for real: 15 seconds before the test fails.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					// fail throws an AssertionError, which the catch below lets through unwrapped.
					fail("timed out waiting");
				}
				Thread.sleep(20);
				idle();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Types the text into the field of this id. */
	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
		idle();
	}

	/** The text the view of this id shows. */
	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Whether the view of this id is visible. */
	public static boolean shown(Activity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The text of the toast shown last. */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps and waits for the toast the tap leads to (at once or with the server's answer). */
	public static String answer(Activity screen, int id) {
		return answer(screen.findViewById(id));
	}

	/** Taps the view and waits for the toast the tap leads to; its text. */
	public static String answer(View view) {
		// Counted before the click, so a toast shown by the click itself also counts; a tap that
		// shows none times out.
		final int toasts = ShadowToast.shownToastCount();
		view.performClick();
		idle();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		return toast();
	}

	/** A button of the dialog shown last. */
	public static View dialogButton(int id) {
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	/** The content of the pop-up window shown last. */
	public static View popup(Activity screen) {
		return shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The view of that id and kind under the given one (the menus reuse the screens' ids). */
	public static View find(View view, int id, Class<?> kind) {
		// Depth first in child order: the first match wins, and a view with the id but of another
		// kind is passed over.
		if (view.getId() == id && kind.isInstance(view))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), id, kind);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Taps a menu's entry: the text view of that id under the menu's root. */
	public static void tapEntry(View menu, int id) {
		find(menu, id, TextView.class).performClick();
		idle();
	}

	/** The launcher: the site chooser (site 1 men's, 2 women's), then the home page once its recommended goods are in. */
	public static HomePageActivity home(int site) {
		backEnd();
		return home(open(SexChangeActivity.class), site);
	}

	/** From the site chooser shown, the site's home page once its recommended goods are in. */
	public static HomePageActivity home(SexChangeActivity chooser, int site) {
		// Any site other than 1 taps the women's entry.
		tap(chooser, site == 1 ? R.id.txt_nan : R.id.txt_nv);
		final HomePageActivity home = next(chooser, HomePageActivity.class);
		// Done once the back end's recommended goods are laid out as children.
		waitFor(() -> ((LinearLayout) home.findViewById(R.id.items_tuijian)).getChildCount() > 0);
		return home;
	}

	/** The home page's search box opens the search screen. */
	public static SearchResultActivity search(HomePageActivity home) {
		tap(home, R.id.searchEditText);
		return next(home, SearchResultActivity.class);
	}

	/** Searches the goods for this key from the search screen; the screen of goods found. */
	public static SearchProductActivity searchGoods(SearchResultActivity search, String key) {
		type(search, R.id.searchEditText, key);
		((EditText) search.findViewById(R.id.searchEditText)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return next(search, SearchProductActivity.class);
	}

	/** Opens an entry of the home page's left menu. */
	public static <T extends Activity> T menu(HomePageActivity home, int entry, Class<T> screen) {
		tap(home, R.id.ic_title_menu);
		tapEntry(home.getWindow().getDecorView(), entry);
		return next(home, screen);
	}

	/** The list's row at this position (of those laid out). */
	public static View row(ListView list, int position) {
		idle();
		// Child indexes count from the first row laid out: with row 3 first, position 5 is child
		// 2; a row not laid out gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The text of the view of this id in the list's row. */
	public static String rowText(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	/** Taps the view of this id in the list's row. */
	public static void tapIn(ListView list, int position, int id) {
		row(list, position).findViewById(id).performClick();
		idle();
	}

	/** Picks the row of a list, spinner or grid as a tap on it would. */
	public static void pickRow(AdapterView<?> list, int row) {
		// The row view is a fresh one, outside the list, and the row number serves as the id too.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		idle();
	}

	/** Picks the row of the screen's list of this id. */
	public static void pickRow(Activity screen, int list, int row) {
		pickRow((AdapterView<?>) screen.findViewById(list), row);
	}

	/** Drags a row of a swipe menu list to the left until its menu opens, taps the menu's first button (delete)
	 * and waits for the row to go; the toast shown last. */
	public static String swipeAndTap(final ListView list, int position) {
		final int rows = list.getCount();
		View row = row(list, position);
		// Half way down the row, 5 px in from the list's right edge; on a list 720 px wide the
		// drag runs from 715 to 355.
		float y = row.getTop() + row.getHeight() / 2f;
		float x = list.getWidth() - 5;
		float left = x - list.getWidth() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, x, y);
		// A first short move of 40 px gets past the touch slop, so the move counts as a drag.
		touch(list, MotionEvent.ACTION_MOVE, x - 40, y);
		touch(list, MotionEvent.ACTION_MOVE, left, y);
		touch(list, MotionEvent.ACTION_UP, left, y);
		// The tap lands where the drag began, now over the opened menu.
		touch(list, MotionEvent.ACTION_DOWN, x, y);
		touch(list, MotionEvent.ACTION_UP, x, y);
		// Done once the list has one row fewer; a delete that fails times out.
		waitFor(() -> list.getCount() == rows - 1);
		return toast();
	}

	/** One touch event at this place of the view. */
	public static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		idle();
	}

	/** Opens the home page's recommended good at this place (201, 205, 209...) and waits for its name. */
	public static ProductDetailActivity good(HomePageActivity home, int place) {
		final LinearLayout goods = (LinearLayout) home.findViewById(R.id.items_tuijian);
		// More than place children, so that index place exists: place 201 needs 202.
		waitFor(() -> goods.getChildCount() > place);
		goods.getChildAt(place).performClick();
		final ProductDetailActivity detail = next(home, ProductDetailActivity.class);
		waitFor(() -> text(detail, R.id.txt_proName).length() > 0);
		return detail;
	}

	/** Waits for the good's wish button to say this (R.string.jrxyd: not wished yet, yjrxyd: wished). */
	public static void waitForWish(final ProductDetailActivity detail, final int label) {
		waitFor(() -> detail.getString(label).equals(text(detail, R.id.jiaruxinyuandan)));
	}

	/** Opens the home page's recommended good at this place and adds it to the bag. */
	public static ProductDetailActivity addToBag(HomePageActivity home, int place) {
		ProductDetailActivity detail = good(home, place);
		assertEquals(detail.getString(R.string.tjgwdcg), answer(detail, R.id.jiarugouwudai).replace("+1", ""));
		return detail;
	}

	/** A phone number no member has yet. */
	public static String newPhone() {
		// Ten-millisecond steps plus the counter, kept to 8 digits: at 1700000012345 ms with
		// phones 3, 170000001234 + 3 = 170000001237 gives 00001237, so "13900001237". The same
		// number comes back after 10^8 steps, about 11.6 days.
		return "139" + String.format("%08d", (System.currentTimeMillis() / 10 + phones++) % 100000000);
	}

	/** Asks a screen's button for a code; returns the code, which the stand-in's message tells. */
	public static String code(Activity screen, int button) {
		String sent = answer(screen, button);
		// The code is everything after the first ": "; a message ending ": 042317" gives "042317".
		assertTrue(sent, sent.startsWith("验证码已发送: "));
		return sent.substring(sent.indexOf(": ") + 2);
	}

	/** The login screen, as a guest reaches it from the account screen. */
	public static LoginActivity loginScreen(AccountManagementActivity account) {
		tap(account, R.id.logorreg);
		return next(account, LoginActivity.class);
	}

	/** The registration screen, as a guest reaches it from the account screen. */
	public static RegistActivity regist(AccountManagementActivity account) {
		LoginActivity login = loginScreen(account);
		tap(login, R.id.btn_chuangjianzhanghu);
		return next(login, RegistActivity.class);
	}

	/** A new member from the home page's menu, password "secret1"; returns the account screen it ends on. */
	public static AccountManagementActivity register(HomePageActivity home) {
		return register(home, newPhone(), "secret1");
	}

	/** Registers a new phone from the home page's menu; returns the account screen it ends on. */
	public static AccountManagementActivity register(HomePageActivity home, String phone, String pass) {
		return register(menu(home, R.id.shezhi, AccountManagementActivity.class), phone, pass);
	}

	/** Registers a new phone from the account screen; returns the account screen it ends on. */
	public static AccountManagementActivity register(AccountManagementActivity account, String phone, String pass) {
		return register(regist(account), phone, pass);
	}

	/** Registers a new phone on the registration screen: logged in as it, on the account screen. */
	public static AccountManagementActivity register(final RegistActivity regist, String phone, String pass) {
		type(regist, R.id.text_shoujihao, phone);
		type(regist, R.id.text_yanzhengma, code(regist, R.id.get_yanzhengma));
		type(regist, R.id.edit_mima, pass);
		type(regist, R.id.repeat_mima, pass);
		tap(regist, R.id.btn_chuangjianzhanghu);
		waitFor(() -> regist.isFinishing());
		assertTrue(PreferenceUtils.getBoolean("islogin", false));
		assertEquals(phone, PreferenceUtils.getString("username", ""));
		return next(regist, AccountManagementActivity.class);
	}

	/** Logs in on the login screen and waits for it to close. */
	public static void login(final LoginActivity login, String phone, String pass) {
		type(login, R.id.edit_zhanghao, phone);
		type(login, R.id.edit_mima, pass);
		press(login, R.id.btn_denglu);
		waitFor(() -> login.isFinishing());
	}

	/** Logs out from the account screen. */
	public static void logout(AccountManagementActivity account) {
		tap(account, R.id.logout);
		waitFor(() -> !PreferenceUtils.getBoolean("islogin", false));
	}
}
